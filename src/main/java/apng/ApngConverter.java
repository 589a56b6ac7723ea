/*
 * Turns an animated PNG into numbered PNG frame files under the app's external files directory,
 * and returns playback timing for it. processApng first checks isApng. It reads the header and
 * returns early when every frame file already exists. Otherwise it draws each decoded frame onto
 * one shared 600-pixel-wide canvas through drawFrame, using the scale from calculateScale and
 * offsets from FrameAligner. It then saves that canvas to the path from getFramePath. The static
 * helpers read and write images through OpenCV.
 */
package apng;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.Locale;

import org.apache.commons.io.FilenameUtils;
import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;

/**
 * 接口调用者，用来将apng文件转成序列图片
 *
 */
public class ApngConverter implements Serializable {
    private String path;

    public ApngConverter(String path) {
        this.path = path;
    }

    /**
     * 获取apng的缩放比例
     *
     * @param flag      缩放模式
     * @param oriWidth  原宽
     * @param oriHeight 原高
     * @param newWidth  新宽
     * @param newHeight 新高
     * @return
     */
    private float calculateScale(int flag, int oriWidth, int oriHeight, int newWidth, int newHeight) {
        // Any flag other than 1, 16 or 256 leaves the scale at 1.
        float scale = 1;
        switch (flag) {
            case 1: { // 同宽
                scale = newWidth / (float) oriWidth;
                break;
            }
            case 16: { // 同高
                scale = newHeight / (float) oriHeight;
                break;
            }
            // Takes the smaller ratio so the whole image fits, e.g. 400x301 into 600x451 gives
            // scaleX 1.5 and scaleY 451/301 ≈ 1.498, so 1.498 is used.
            case 256: { // 取宽高中较小的比例
                float scaleX = newWidth / (float) oriWidth;
                float scaleY = newHeight / (float) oriHeight;
                if (scaleX <= scaleY) {
                    scale = scaleX;
                }else {
                    scale = scaleY;
                }
                break;
            }
        }
        return scale;
    }


    /**
     * 在画布canvas上绘制来自该缓冲区的帧图像bitmap
     *
     * @param canvas        画布
     * @param frameRenderer apng的缓冲区函数
     * @param frameBitmap   帧图像
     * @param frame         本帧的数据
     * @param scale         缩放比例
     * @param offset        x,y偏离
     */
    private void drawFrame(Canvas canvas, FrameRenderer frameRenderer, Bitmap frameBitmap, FrameData frame, float scale, FrameOffset offset) {
        // With any null input nothing is drawn, so the canvas keeps what it already held and the
        // caller saves that again.
        if (frameRenderer == null || frame == null || frameBitmap == null) {
            return;
        }
        try {
            Matrix matrix = new Matrix();
            matrix.setScale(scale, scale);
            Bitmap rendered = frameRenderer.render(frame, frameBitmap); // 返回当前模式下的一帧
            // CLEAR mode wipes every pixel to transparent, so nothing from the previous frame
            // shows through transparent parts of this one.
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            // Offsets are in canvas pixels and use the rendered size times scale, e.g. a 400x300
            // render at 1.5 on a 600x450 canvas fills it and gets x 0.
            float[] offsets = FrameAligner.computeOffset(canvas, rendered, offset.alignType, scale, offset.offsetYRatio);
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG)); // 过滤位图的常量。抗锯齿打开，位图过滤打开
            matrix.postTranslate(offsets[0], offsets[1]); // x,y拼接上去，相当于把图像放到正中央
            canvas.drawBitmap(rendered, matrix, null);
            // The decoded frame bitmap is released here and must not be used by the caller
            // afterwards.
            frameBitmap.recycle();
        } catch (Exception e) {
            Log.e("tom", "eee");
            // Failures are rethrown unchecked, so in processApng they reach the outer catch and
            // end the frame loop.
            throw new RuntimeException(e);
        }
    }

    /**
     * 根据文件的绝对路径的hash值构造一个文件名
     * @param file
     * @param num
     * @return
     */
    private static String frameFileName(File file, int num) {
        // The name is built from String.hashCode of the absolute path, so it can be negative and
        // is stable for a path, e.g. hash 12345 and num 7 give 12345_src_007.png.
        String hash = "" + file.getAbsolutePath().hashCode();
        hash = FilenameUtils.getBaseName(hash);
        return String.format(Locale.ENGLISH, "%s_src_%03d.%s", hash, num, "png");
    }

    /**
     * 读取文件流
     *
     * @param inputStream
     * @return
     * @throws IOException
     */
    private byte[] readStream(InputStream inputStream) throws IOException {
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = 0;
        int empty = 0;
        // Copies in 1 KB chunks until end of stream, but zero-byte reads are counted over the
        // whole copy and the third one ends the loop early.
        while ((len = inputStream.read(buffer)) != -1) {
            outStream.write(buffer, 0, len);
            if (len == 0) {
                empty++;
                if (empty >= 3) {
                    break;
                }
            }
        }
        outStream.close();
        inputStream.close();
        return outStream.toByteArray();
    }

    /**
     * 获得对应的图像文件路径
     *
     * @param context
     * @param path
     * @param idx
     * @return
     */
    public static String getFramePath(Context context, String path, int idx) {
        final File inFile = new File(path);
        // Creates the apng folder on demand, even when no frame is ever written.
        String dir = context.getExternalFilesDir(null).getPath() + "/apng";
        if (!new File(dir).exists()) {
            new File(dir).mkdirs();
        }
        final File file = new File(dir, frameFileName(inFile, idx)); // dir,name
        return file.getAbsolutePath();
    }

    /**
     * 判断是否是APNG
     *
     * @param filePath
     * @return
     */
    public static boolean isApng(String filePath) {
        boolean flag = false;
        try {
            ApngReader apngReader = new ApngReader(filePath);
            ApngHeader header = apngReader.readHeader(); // 获取apng文件的基本信息
            int cnt = header.getFrameCount(); // 获取图像帧数
            if (cnt > 1) { // 要判断是动图就要至少帧数要大于1
                flag = true;
            } else {
                flag = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * 读图片为Bitmap
     * @param filePath 图片路径
     * @return
     */
    public static Bitmap readAsBitmap(String filePath) {
        // OpenCV loads BGR or BGRA order (IMREAD_UNCHANGED keeps alpha), so channels are swapped
        // to RGB(A) for matToBitmap, and single-channel images pass through as they are.
        Mat mat = Imgcodecs.imread(filePath, Imgcodecs.IMREAD_UNCHANGED);
        if (mat.channels() == 4) {
            Imgproc.cvtColor(mat, mat, Imgproc.COLOR_BGRA2RGBA);
        } else if (mat.channels() == 3) {
            Imgproc.cvtColor(mat, mat, Imgproc.COLOR_BGR2RGB);
        }
        Bitmap bitmap=Bitmap.createBitmap(mat.width(), mat.height(), Bitmap.Config.ARGB_8888);
        Utils.matToBitmap(mat, bitmap);
        return bitmap;
    }

    /**
     * 直接保存bitmap回指定文件中，作为png图片
     * @param file 文件路径
     * @param bitmap 图片
     * @return
     */
    public static boolean saveAsPngFile(String file, Bitmap bitmap) {
        boolean result = false;
        if(TextUtils.isEmpty(file) || bitmap == null) {
            return result;
        } else {
            // bitmapToMat yields RGBA while imwrite expects BGRA, so channels are swapped back,
            // and the file type follows the extension in file.
            Mat mat = new Mat(bitmap.getHeight(), bitmap.getWidth(), org.opencv.core.CvType.CV_8UC4);
            Utils.bitmapToMat(bitmap, mat);
            Imgproc.cvtColor(mat, mat, Imgproc.COLOR_RGBA2BGRA);
            Imgcodecs.imwrite(file, mat);
            result = true;
        }
        return result;
    }

    /**
     * 根据文件路径直接读取apng文件解析成帧图像文件并存放在应用外部文件目录的apng文件夹下
     * @param context
     * @return
     */
    public ApngInfo processApng(Context context) {
        // Files with at most one frame, or whose header fails to read, come back as TYPE_PNG with
        // zero timing and no frame files.
        if (!isApng(path)) {
            return new ApngInfo(path, ApngInfo.TYPE_PNG);
        }
        final ApngInfo info = new ApngInfo(path, ApngInfo.TYPE_APNG);
        float scale = 0;
        boolean flag = true; // 帧图像文件是否都已存在
        FrameData frame;
        FrameOffset offset = new FrameOffset();
        try {
            ApngReader apngReader = new ApngReader(path);
            ApngHeader header = apngReader.readHeader(); // 获取apng文件的基本信息
            apngReader.skipHeader();
            // The first pass only checks the cache, and flag stays true only if every frame file
            // for this path exists.
            for (int i = 0; i < header.getFrameCount(); i++) {
                File file = new File(getFramePath(context, path, i));
                if (!file.exists()) {
                    flag = false;
                }
            }
            Bitmap bitmap = null;
            Canvas canvas = null;
            FrameRenderer frameRenderer = null;
            for (int i = 0; i < header.getFrameCount(); i++) { // 循环次数为本.apng文件帧图像数
                String framePath = getFramePath(context, path,i);
                //耗时操作
                frame = apngReader.nextFrame(); // 取每一帧的帧数据
                if (i == 0) {
                    // The delay is delayNum/delayDen seconds and a zero denominator counts as 100,
                    // e.g. 5/100 gives 50 ms and 1/0 gives 10 ms; the total is this first-frame
                    // delay times the frame count.
                    long intervalTime = Math.round((float) frame.getDelayNum() * 1000 / (float) (frame.getDelayDen() == 0 ? 100 : frame.getDelayDen()));
                    info.setIntervalMs(intervalTime);
                    info.setTotalFrameCount(header.getFrameCount());
                    info.setTotalTimeMs(intervalTime * header.getFrameCount());
                    // With every frame file cached, the method returns here with timing set and
                    // writes nothing.
                    if (flag) {
                        return info;
                    }
                    frameRenderer = new FrameRenderer();
                    // The output is 600 wide and keeps the aspect ratio by integer division, e.g.
                    // a 400x301 frame gives 600x451.
                    scale = calculateScale(256, frame.getWidth(), frame.getHeight(), 600, (frame.getHeight() * 600) / frame.getWidth());
                    frameRenderer.setSize(frame.getWidth(), frame.getHeight());
                    bitmap = Bitmap.createBitmap(600, (frame.getHeight() * 600) / frame.getWidth(), Bitmap.Config.ARGB_8888); // 创建背景图片（布局）
                    // One bitmap and canvas serve all frames, and each saved file is a snapshot of
                    // it after its frame is drawn.
                    canvas = new Canvas(bitmap); // 创建背景图长布局
                    canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG)); // 过滤位图的常量。抗锯齿打开，位图过滤打开
                }
                // 将帧数据通过流读进来
                byte[] bytes = readStream(frame.getDataStream());
                // 把帧数据变成bitmap
                Bitmap frameBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                drawFrame(canvas, frameRenderer, frameBitmap, frame, scale, offset);
                // 做好的图片直接保存到本地中
                saveAsPngFile(framePath, bitmap);
            }
        } catch (Exception e) {
            // After an exception the returned info keeps the timing already set, and the files
            // written so far stay on disk.
            e.printStackTrace();
        }
        return info;
    }
}
