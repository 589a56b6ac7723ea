/*
 * Holds one picture, video or GIF file path with its crop settings and video volume and duration,
 * and is Serializable. crop derives a centred crop of a given width-to-height ratio, stored as
 * fractions of a small thumbnail. getBitmap supplies that thumbnail from a shared cache, or
 * decodes it by media type and caches it. getCropRect maps the stored fractions back onto that
 * thumbnail's pixels. replacePath swaps the file, recomputes the crop at the stored ratio and
 * clears area.
 */
package com.valnero.animation;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;

import com.lansosdk.videoeditor.MediaInfo;
import com.lansosdk.videoeditor.VideoEditor;
import com.valnero.animation.utils.BitmapUtils;
import com.valnero.animation.widget.chat.ChatBitmapCacheLoader;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;

import pl.droidsonroids.gif.GifDrawable;

/**
 * 保存媒体文件裁剪信息
 */

public class MediaCropInfo implements Serializable {
    /**
     * Media type codes kept in type; getBitmap picks its decoder by them and returns null for any
     * other value.
     */
    public static final int PIC_TYPE = 0;
    public static final int VIDEO_TYPE = 1;
    public static final int GIF_TYPE = 2;

    private String path;
    private int type = PIC_TYPE;
    /**
     * Fractions rather than pixels, so the same crop fits thumbnails of any size; it stays null
     * until crop or setCropPercentArea runs, and getCropPercentArea and getCropRect need it set.
     */
    private float[] cropPercentArea;// area: 左上，右下两点坐标与原图的比例。 顺序：左，上，右，下
    private float whRatio = 1;//宽高的比例
    private boolean cut2Grid = false;

    /**
     * Set only through setArea and reset to null by replacePath, so getArea needs setArea to have
     * run since construction or the last path replacement.
     */
    private float[] area = null;// 顺序：左，上，右，下

    private float videoVoice = 1;
    private float videoDurationS = 0;

    public MediaCropInfo(String path, int type) {
        this.path = path;
        this.type = type;
    }

    /**
     * 对文件进行裁剪
     *
     * @param whRatio 图片：裁剪区域，wh的比例
     */
    public void crop(float whRatio) {
        this.whRatio = whRatio;
        // A zero ratio means the whole frame is kept, and it also avoids the division 1f / whRatio
        // below.
        if (whRatio == 0) {
            cropPercentArea = new float[]{0, 0, 1, 1};
            return;
        }
        // A missing file or failed decode also falls back to the whole frame.
        Bitmap bitmap = getBitmap();
        if (bitmap == null) {
            cropPercentArea = new float[]{0, 0, 1, 1};
            return;
        }
        float rightW = bitmap.getWidth();
        float rightH = bitmap.getHeight();
        // Wider than the target: keep full height and trim width, e.g. 300x200 at ratio 1 gives a
        // 200x200 crop, left 50, fractions {0.1667, 0, 0.8333, 1}.
        if (bitmap.getWidth() * 1f / bitmap.getHeight() > whRatio * 1f) {
            rightW = bitmap.getHeight() * whRatio;
            rightH = bitmap.getHeight();
        } else if (bitmap.getHeight() * 1f / bitmap.getWidth() > 1f / whRatio) {
            rightH = bitmap.getWidth() / whRatio;
            rightW = bitmap.getWidth();
        }

        // Centres the kept region by splitting the trimmed margin evenly on both sides.
        float left = (bitmap.getWidth() - rightW) / 2;
        float top = (bitmap.getHeight() - rightH) / 2;

        cropPercentArea = new float[]{left / bitmap.getWidth(), top / bitmap.getHeight(), (left + rightW) / bitmap.getWidth(), (top + rightH) / bitmap.getHeight()};
    }

    public RectF getArea() {
        return new RectF(area[0], area[1], area[2], area[3]);
    }

    public Bitmap getBitmap() {
        // With no file, crop falls back to the whole frame and getCropRect returns null.
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            return null;
        }
        Bitmap bitmap = null;
        if (type == PIC_TYPE) {
            // The cache key includes the requested size, so lookup and store must use the same
            // 300x300 pair.
            bitmap = ChatBitmapCacheLoader.getInstance().getCacheBitmap(path, 300, 300);
            if (bitmap == null) {
                bitmap = BitmapUtils.decodeBitmap(path, 300, 300);
                ChatBitmapCacheLoader.getInstance().putCacheBitmap(bitmap, path, 300, 300);
            }
        } else if (type == VIDEO_TYPE) {
            bitmap = ChatBitmapCacheLoader.getInstance().getCacheBitmap(path, 400, 400);
            if (bitmap == null) {
                MediaInfo mediaInfo = new MediaInfo(path);
                // If the video metadata cannot be read, 400x400 is assumed, which is not above the
                // long-side limit and is used as is.
                float w = 400;
                float h = 400;
                if (mediaInfo.prepare()) {
                    w = mediaInfo.getWidth();
                    h = mediaInfo.getHeight();
                }
                float needW = w;
                float needH = h;
                // Scales the longer side down to 400 and keeps the aspect ratio, e.g. 1920x1080
                // gives 400x225; smaller videos keep their size.
                float longside = 400;
                if (w > h) {
                    if (w > longside) {
                        needW = longside;
                        needH = h * longside / w;
                    }
                } else {
                    if (h > longside) {
                        needH = longside;
                        needW = w * longside / h;
                    }
                }
                bitmap = VideoEditor.createVideoThumbnail(path, (int) needW, (int) needH);
                // Stored under the 400x400 key whatever size was computed, matching the lookup
                // above.
                ChatBitmapCacheLoader.getInstance().putCacheBitmap(bitmap, path, 400, 400);
            }
        } else if (type == GIF_TYPE) {
            bitmap = ChatBitmapCacheLoader.getInstance().getCacheBitmap(path, 300, 300);
            if (bitmap == null) {
                try {
                    GifDrawable gifDecoder = new GifDrawable(path);
                    // Only the first frame is kept, and the decoder is recycled afterwards; on an
                    // IOException the result stays null and nothing is cached.
                    bitmap = gifDecoder.seekToFrameAndGet(0);
                    gifDecoder.recycle();
                    ChatBitmapCacheLoader.getInstance().putCacheBitmap(bitmap, path, 300, 300);

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }

    public RectF getCropPercentArea() {
        return new RectF(cropPercentArea[0], cropPercentArea[1], cropPercentArea[2], cropPercentArea[3]);
    }

    public Rect getCropRect() {
        Bitmap bitmap = getBitmap();
        if (bitmap == null) {
            return null;
        }
        // The int casts truncate, e.g. 0.1667 x 300 gives 50.
        int left = (int) (cropPercentArea[0] * bitmap.getWidth());
        int top = (int) (cropPercentArea[1] * bitmap.getHeight());
        int right = (int) (cropPercentArea[2] * bitmap.getWidth());
        int bottom = (int) (cropPercentArea[3] * bitmap.getHeight());
        return new Rect(left, top, right, bottom);
    }

    public String getPath() {
        return path;
    }

    public int getType() {
        return type;
    }

    public float getVideoDurationS() {
        return videoDurationS;
    }

    public float getVideoVoice() {
        return videoVoice;
    }

    public float getWhRatio() {
        return whRatio;
    }

    public boolean isCut2Grid() {
        return cut2Grid;
    }

    public boolean isPic() {
        return type == PIC_TYPE;
    }

    public void replacePath(String path) {
        // The path must change before crop so that the new file's thumbnail is measured, keeping
        // the previous ratio.
        this.path = path;
        crop(whRatio);
        area = null;
    }

    public void setArea(RectF area) {
        this.area = new float[]{area.left, area.top, area.right, area.bottom};
    }

    public void setCropPercentArea(RectF rectF) {
        this.cropPercentArea = new float[]{rectF.left, rectF.top, rectF.right, rectF.bottom};//必须是left，top，right，bottom。 = getCropPercentArea
    }

    public void setCut2Grid(boolean cut2Grid) {
        this.cut2Grid = cut2Grid;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setVideoDurationS(float videoDuration) {
        this.videoDurationS = videoDuration;
    }

    public void setVideoVoice(float videoVoice) {
        this.videoVoice = videoVoice;
    }

}
