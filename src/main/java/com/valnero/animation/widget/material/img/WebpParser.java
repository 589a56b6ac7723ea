/*
 * Turns an animated WebP file into per-frame PNG files and a timing summary held in an ApngInfo.
 * process reads the whole file into memory and decodes it with Fresco's WebPImage. It records the
 * frame count, the total duration and an average interval. It then returns at once when every
 * frame file named by ApngConverter.getFramePath already exists. Otherwise it renders each frame,
 * places it at its offset on a bitmap the size of the full image, scales that to 600 pixels wide
 * and saves it. I/O failures are printed, and the partly filled ApngInfo is still returned.
 */
package com.valnero.animation.widget.material.img;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;

import com.facebook.animated.webp.WebPImage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

import com.facebook.animated.webp.WebPFrame;
import com.facebook.imagepipeline.common.ImageDecodeOptions;

import apng.ApngConverter;
import apng.ApngInfo;
import app.io.IoUtils;

public class WebpParser implements Serializable {

    private String path;

    public WebpParser(String path) {
        this.path = path;
    }

    public ApngInfo process(Context context) {
        ApngInfo apngInfo = new ApngInfo(path, ApngInfo.TYPE_WEBP);
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        byte[] buff = new byte[1024];
        InputStream inputStream = null;
        WebPImage webPImage = null;
        try {
            inputStream = new FileInputStream(path);
            int readBytes;
            while ((readBytes = inputStream.read(buff, 0, buff.length)) > 0) {
                data.write(buff, 0, readBytes);
            }
            byte[] bytes = data.toByteArray();
            inputStream.close();
            webPImage = WebPImage.createFromByteArray(bytes, ImageDecodeOptions.defaults());
            int frameCount = webPImage.getFrameCount();
            long totalDuration = webPImage.getDuration();
            // Integer division gives the average interval, so 1000 ms over 3 frames yields 333 ms,
            // and per-frame durations are not kept.
            long durationPerFrame = totalDuration / frameCount;
            apngInfo.setIntervalMs(durationPerFrame);
            apngInfo.setTotalFrameCount(frameCount);
            apngInfo.setTotalTimeMs(totalDuration);

            // The frame files act as a cache: if all of them exist, rendering is skipped, but one
            // missing file causes every frame to be rendered and saved again.
            boolean framesExist = true;
            for (int i = 0; i < frameCount; i++) {
                String fileName = ApngConverter.getFramePath(context, path, i);
                File frameFile = new File(fileName);
                if (!frameFile.exists()) {
                    framesExist = false;
                    break;
                }
            }

            if (framesExist) {
                return apngInfo;
            }

            for (int i = 0; i < frameCount; i++) {
                String fileName = ApngConverter.getFramePath(context, path, i);
                WebPFrame frame = webPImage.getFrame(i);
                // Each frame is rendered at its own size and then drawn at its x and y offset onto
                // a fresh transparent bitmap of the full image size, so earlier frames are not
                // carried into later ones.
                Bitmap frameBitmap = Bitmap.createBitmap(frame.getWidth(), frame.getHeight(), Bitmap.Config.ARGB_8888);
                frame.renderFrame(frame.getWidth(), frame.getHeight(), frameBitmap);

                Bitmap mixedBitmap = Bitmap.createBitmap(webPImage.getWidth(), webPImage.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(mixedBitmap);
                canvas.drawBitmap(frameBitmap, null, new RectF(frame.getXOffset(), frame.getYOffset(), frame.getXOffset() + frame.getWidth(), frame.getYOffset() + frame.getHeight()), null);
                int requestWidth = 600;
                // The height keeps the aspect ratio: a 300 x 200 image gives a scale of 2.0 and a
                // 600 x 400 PNG.
                float scale = requestWidth * 1.0f / mixedBitmap.getWidth();
                Bitmap scaleBitmap = Bitmap.createScaledBitmap(mixedBitmap, requestWidth, (int) (scale * mixedBitmap.getHeight()), false);

                ApngConverter.saveAsPngFile(fileName, scaleBitmap);
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Covers the case where reading fails before the explicit close above; once created,
            // the decoded image is disposed on every path.
            IoUtils.closeQuietly(inputStream);
            if (webPImage != null) {
                webPImage.dispose();
            }
        }
        return apngInfo;
    }
}
