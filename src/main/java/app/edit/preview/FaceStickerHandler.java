/*
 * Places face stickers on preview frames by detecting and recognizing faces in each drawn frame.
 * init stores the screen and output sizes and the data source. refreshFaces then registers each
 * sticker's face image with the TimelineController and saves the returned key on the sticker.
 * processFrame, called per frame, renders the frame to a bitmap, crops it to the media's clip rect
 * and passes it to detectFaces. detectFaces maps each face into normalized screen space, follows
 * the media's rotation and flip, and moves stickers onto faces through
 * VirtualVideo.syncRendererData or hides them with alpha 0.
 */
package app.edit.preview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Build;
import android.util.Log;

import com.pelvovik.model.StickerInfo;
import com.vecore.VirtualVideo;
import com.vecore.face.FaceDetector;
import com.vecore.models.ExtraDrawFrame;
import com.vecore.models.FlipType;
import com.vecore.models.MediaObject;
import com.vecore.models.caption.CaptionLiteObject;

import java.nio.ByteBuffer;
import java.util.ArrayList;

import app.edit.data.ParamHandler;
import app.media.TimeUtils;

/**
 * 人脸识别,事件处理类
 */

public class FaceStickerHandler {

    private FaceDetector faceDetector;
    private TimelineController recognizer;
    private String tag = "FaceHandelr";
    private Context context;
    private int screenWidth, screenHeight,outputWidth,outputHeight;
    private VirtualVideo virtualVideo;
    private ParamHandler dataSource;

    /**
     * Replaced by refreshFaces with the data source's list; processFrame compares its size with
     * the source to decide whether to reload.
     */
    private ArrayList<StickerInfo> stickers;
    /**
     * Set to true by refreshFaces once any stickers exist and never reset in this class;
     * processFrame also checks that the list is non-empty.
     */
    private boolean hasFaces = false;
    private RectF defaultRect = new RectF(0, 0, .2f, .2f);//默认的位置坐标
    private RectF tempRect = new RectF();

    private static volatile FaceStickerHandler instance;
    /**
     * Output width divided by height, passed to detectFaces as the box aspect.
     */
    private float scale = 1.0f;
    /**
     * While true, processFrame skips detection, so stickers keep their last position and alpha.
     */
    private boolean paused;

    /**
     * Draws the frame into a new ARGB_8888 bitmap of the given size; the caller recycles it.
     */
    private Bitmap createFrameBitmap(ExtraDrawFrame frame, int width, int height) {
        Bitmap bm = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        frame.asBitmap(bm);
        return bm;
    }

    public static FaceStickerHandler getInstance() {
        if (instance == null) {
            synchronized (FaceStickerHandler.class) {
                if (instance == null) {
                    // Same double-checked creation as the other singletons; the constructor is
                    // public, so separate instances can also exist.
                    instance = new FaceStickerHandler();
                }
            }
        }
        return instance;
    }

    public FaceStickerHandler() {
        stickers = new ArrayList<>();
        faceDetector = new FaceDetector();
    }

    /**
     * bitmap 转byte[]
     */
    private byte[] bitmapToBytes(Bitmap bitmap) {
        // Four bytes per pixel, copied in the bitmap's own pixel order for the detector.
        ByteBuffer buffer = ByteBuffer.allocate(bitmap.getByteCount());
        bitmap.copyPixelsToBuffer(buffer);
        return buffer.array();
    }

    /**
     * 裁剪矩形Mapping
     */
    private void scaleClipRect(RectF clipRect, MediaObject mediaObject, ExtraDrawFrame frame) {
        // Converts the clip rect in place from media pixels to frame pixels; null or empty rects
        // are left as they are.
        if (clipRect == null || clipRect.width() <= 0 || clipRect.height() <= 0)
            return;
        float l = clipRect.left / mediaObject.getWidth();
        float r = clipRect.right / mediaObject.getWidth();
        float t = clipRect.top / mediaObject.getHeight();
        float b = clipRect.bottom / mediaObject.getHeight();
        // Example: media 1920x1080 with clip (480,270)-(1440,810) and a 960x540 frame gives
        // (240,135)-(720,405).
        int width = frame.width;
        int height = frame.height;

        clipRect.set(l * width, t * height, r * width, b * height);
    }

    /**
     * Has two branches. With several faces, each face is matched to stickers by key. With a single
     * face, every sticker follows it with no key comparison. With no face or a null result neither
     * branch runs, and stickers keep their earlier state.
     */
    private void detectFaces(long timestamp, Bitmap currsMutBitmap, RectF coreShowRectF, int angle, float aspect, FlipType flipType) {
        FaceResult faceResult = new FaceResult(TimeUtils.frameTime(timestamp));
        byte[] currsbg = bitmapToBytes(currsMutBitmap);
        int[] datas = faceDetector.faceDetect(currsbg, currsMutBitmap.getWidth(), currsMutBitmap.getHeight(), 4);
        // Multi-face branch: needs a count above one.
        if (null != datas && datas.length > 1 && datas[0] > 1) {
            //多人脸识别
            for (int j = 0; j < datas[0]; j++) {
                RectF rectf = new RectF(datas[j * 4 + 1], datas[j * 4 + 2], datas[j * 4 + 3], datas[j * 4 + 4]);//当前结果人脸rect
                Bitmap face = Bitmap.createBitmap(currsMutBitmap, (int) rectf.left, (int) rectf.top, (int) rectf.width(), (int) rectf.height());
                String key = recognizer.recognize(face);
                // A key of "false" is treated as no match and yields an empty FaceItem.
                if (face != null && !key.equals("false")) {
                    RectF coverRect = new RectF(rectf.left * 1.0f / currsMutBitmap.getWidth(), rectf.top * 1.0f / currsMutBitmap.getHeight(), rectf.right * 1.0f / currsMutBitmap.getWidth(), rectf.bottom * 1.0f / currsMutBitmap.getHeight());
                    if (coreShowRectF != null && coreShowRectF.width() > 0 && coreShowRectF.height() > 0) {
                        // Maps the 0..1 position within the frame into the coreShowRectF area of
                        // the screen; with coreShowRectF (0.25,0)-(0.75,1) a face left edge of 0.2
                        // lands at 0.2×0.5+0.25 = 0.35.
                        coverRect.left = coverRect.left * coreShowRectF.width() + coreShowRectF.left;
                        coverRect.right = coverRect.right * coreShowRectF.width() + coreShowRectF.left;
                        coverRect.top = coverRect.top * coreShowRectF.height() + coreShowRectF.top;
                        coverRect.bottom = coverRect.bottom * coreShowRectF.height() + coreShowRectF.top;
                    }
                    if (angle != 0 && coreShowRectF != null) {
                        Matrix matrix = new Matrix();
                        // Only the box center is rotated, by -angle around the center of
                        // coreShowRectF, and in screen pixels so a non-square screen does not skew
                        // it; width and height keep their normalized size.
                        matrix.postRotate(-angle, coreShowRectF.centerX() * screenWidth, coreShowRectF.centerY() * screenHeight);
                        float[] center = {coverRect.centerX() * screenWidth, coverRect.centerY() * screenHeight};
                        matrix.mapPoints(center, center);
                        float hw = coverRect.width() / 2.0f;
                        float hh = coverRect.height() / 2.0f;
                        coverRect.left = center[0] / screenWidth - hw;
                        coverRect.right = center[0] / screenWidth + hw;
                        coverRect.top = center[1] / screenHeight - hh;
                        coverRect.bottom = center[1] / screenHeight + hh;
                    }
                    float cx = coverRect.centerX();
                    float cy = coverRect.centerY();
                    float oh = coverRect.height() / 2.0f;
                    float ow = coverRect.width() / 2.0f;
                    // Sizes a box that is square in output pixels: with aspect 0.5625 (1080x1920
                    // output) and a tall face of height 0.1, ow ≈ 0.089 and oh = 0.05, so the box
                    // is about 0.178×1080 ≈ 192 by 0.1×1920 = 192 pixels.
                    if (rectf.width() > rectf.height()) {
                        ow = coverRect.height() / 2.0f;
                        oh = coverRect.height() * aspect / 2.0f;
                    } else {
                        ow = coverRect.height() / aspect / 2.0f;
                    }
                    //同步脸部旋转后，许需要检测其中心点以来判断用户移除脸部区域，需要同步脸部镜像
                    RectF rect = flipRect(flipType, coreShowRectF, new RectF(cx - ow, cy - oh, cx + ow, cy + oh));
                    FaceResult.FaceItem item = new FaceResult.FaceItem(key, rect, null);
                    faceResult.addItem(item);
                } else {
                    // The empty item keeps the item count equal to the face count, so the
                    // completion check below still fires.
                    FaceResult.FaceItem item = new FaceResult.FaceItem();
                    faceResult.addItem(item);

                }
                //匹配，全部完成
                if (datas[0] == faceResult.getItems().size()) {
                    // Every face adds exactly one item, so this block runs only in the last loop
                    // pass, once all faces are in the result.
                    for (int i = 0; i < stickers.size(); i++) {
                        StickerInfo sticker = stickers.get(i);
                        ArrayList<FaceResult.FaceItem> items = faceResult.getItems();
                        // flag stays true when no item carries this sticker's key, and the sticker
                        // is then hidden.
                        boolean flag = true;
                        for (int k = 0; k < items.size(); k++) {
                            FaceResult.FaceItem item = items.get(k);
                            // Only the first item with a matching key moves the sticker; the break
                            // ends the search.
                            if (item.getKey() != null && sticker.getFaceKey().equals(item.getKey())) {
                                flag = false;
                                for (CaptionLiteObject obj : sticker.getList()) {
                                    RectF faceRect = new RectF(item.getRect());
                                    //贴纸的大小需要尽量的覆盖住人脸，所以需要放大rect
                                    if (sticker.getDisf() != 1.0f) {
                                        float disf = sticker.getDisf();
                                        Matrix matrix1 = new Matrix();
                                        // Scales the box about its center; disf 1.5 turns
                                        // (0.4,0.4)-(0.6,0.6) into (0.35,0.35)-(0.65,0.65).
                                        matrix1.postScale(disf, disf, faceRect.centerX(), faceRect.centerY());
                                        matrix1.mapRect(faceRect);
                                    }
                                    // Alpha 1 shows the caption object over the face box at the
                                    // media's angle.
                                    virtualVideo.syncRendererData(obj, faceRect, angle, 1.0f);
                                    // The sticker also keeps the box in screen pixels: a
                                    // 0.35..0.65 box on a 1080-wide screen spans 378 to 702.
                                    RectF rectValue = new RectF(faceRect.left * screenWidth, faceRect.top * screenHeight, faceRect.right * screenWidth, faceRect.bottom * screenHeight);
                                    sticker.setRotateAngle(angle);
                                    sticker.setRectOriginal(rectValue);
                                    sticker.setAlpha(1.0f);
                                }
                                break;
                            }

                        }
                        if (flag) {
                            for (CaptionLiteObject obj : sticker.getList()) {
                                // A hidden sticker keeps its current show rect and only gets alpha
                                // 0.
                                virtualVideo.syncRendererData(obj, obj.getShowRectF(), angle, 0.0f);
                            }
                            sticker.setAlpha(0.0f);
                        }
                    }
                }
                // Each face crop is recycled in its own pass, after the stickers are synced.
                face.recycle();
            }

        } else if (null != datas && datas.length > 1 && datas[0] == 1) {
            // Single-face branch: the only face sits at indices 1 to 4.
            RectF rectf = new RectF(datas[1], datas[2], datas[3], datas[4]);//当前结果人脸rect
            Bitmap face = Bitmap.createBitmap(currsMutBitmap, (int) (rectf.left), (int) (rectf.top), (int) rectf.width(), (int) rectf.height());
            // The key is stored on the item but never compared, so every sticker moves onto this
            // face whatever key comes back.
            String key = recognizer.recognize(face);
            if (face != null) {
                //映射到[0,1]值域中
                RectF coverRect = new RectF(rectf.left * 1.0f / currsMutBitmap.getWidth(), rectf.top * 1.0f / currsMutBitmap.getHeight(), rectf.right * 1.0f / currsMutBitmap.getWidth(), rectf.bottom * 1.0f / currsMutBitmap.getHeight());
                if (coreShowRectF != null && coreShowRectF.width() > 0 && coreShowRectF.height() > 0) {
                    coverRect.left = coverRect.left * coreShowRectF.width() + coreShowRectF.left;
                    coverRect.right = coverRect.right * coreShowRectF.width() + coreShowRectF.left;
                    coverRect.top = coverRect.top * coreShowRectF.height() + coreShowRectF.top;
                    coverRect.bottom = coverRect.bottom * coreShowRectF.height() + coreShowRectF.top;
                }
                if (angle != 0 && coreShowRectF != null) {
                    Matrix matrix = new Matrix();
                    matrix.postRotate(-angle, coreShowRectF.centerX() * screenWidth, coreShowRectF.centerY() * screenHeight);
                    float[] center = {coverRect.centerX() * screenWidth, coverRect.centerY() * screenHeight};
                    matrix.mapPoints(center, center);
                    float hw = coverRect.width() / 2.0f;
                    float hh = coverRect.height() / 2.0f;
                    coverRect.left = center[0] / screenWidth - hw;
                    coverRect.right = center[0] / screenWidth + hw;
                    coverRect.top = center[1] / screenHeight - hh;
                    coverRect.bottom = center[1] / screenHeight + hh;
                }
                float cx = coverRect.centerX();
                float cy = coverRect.centerY();
                float oh = coverRect.height() / 2.0f;
                float ow = coverRect.width() / 2.0f;

                if (rectf.width() > rectf.height()) {
                    ow = coverRect.height() / 2.0f;
                    oh = coverRect.height() * aspect / 2.0f;
                } else {
                    ow = coverRect.height() / aspect / 2.0f;
                }
                //同步脸部旋转后，需要检测其中心点位置到用户移除脸部区域，需要同步脸部镜像
                RectF rect = flipRect(flipType, coreShowRectF, new RectF(cx - ow, cy - oh, cx + ow, cy + oh));
                FaceResult.FaceItem item = new FaceResult.FaceItem(key, rect, null);
                faceResult.addItem(item);
            } else {
                FaceResult.FaceItem item = new FaceResult.FaceItem();
                faceResult.addItem(item);
            }

            for (int i = 0; i < stickers.size(); i++) {
                StickerInfo sticker = stickers.get(i);
                ArrayList<FaceResult.FaceItem> items = faceResult.getItems();
                if (items.size() > 0) {
                    FaceResult.FaceItem item = items.get(0);
                    RectF faceRect = item.getRect();
                    //匹配
                    if (faceRect != null && faceRect.width() > 0 && faceRect.height() > 0) {
                        // Stores the face center in normalized screen coordinates on the sticker.
                        sticker.setCenterxy(new float[]{faceRect.centerX(), faceRect.centerY()});
                        for (CaptionLiteObject obj : sticker.getList()) {
                            RectF objRect = new RectF(faceRect);
                            if (sticker.getDisf() != 1.0f) {
                                float disf = sticker.getDisf();
                                Matrix matrix1 = new Matrix();
                                matrix1.postScale(disf, disf, objRect.centerX(), objRect.centerY());
                                matrix1.mapRect(objRect);
                            }
                            virtualVideo.syncRendererData(obj, objRect, angle, 1.0f);
                            RectF rectValue = new RectF(objRect.left * screenWidth, objRect.top * screenHeight, objRect.right * screenWidth, objRect.bottom * screenHeight);
                            sticker.setRotateAngle(angle);
                            sticker.setRectOriginal(rectValue);
                            sticker.setAlpha(1.0f);
                        }
                    } else {
                        //隐藏
                        for (CaptionLiteObject obj : sticker.getList()) {
                            virtualVideo.syncRendererData(obj, obj.getShowRectF(), angle, 0.0f);
                        }
                        sticker.setAlpha(0.0f);
                    }
                }

            }
            face.recycle();
        }
    }

    /**
     * Mirrors rect about the center of coreShowRectF: horizontal negates x, vertical negates y,
     * and the combined type does both. With center x 0.5, a horizontal flip turns 0.2..0.4 into
     * 0.6..0.8. Any other type returns an unchanged copy, and coreShowRectF must be non-null
     * whenever a flip is set.
     */
    private RectF flipRect(FlipType value, RectF coreShowRectF, RectF rect) {
        Matrix matrix = new Matrix();
        RectF realYRect = new RectF(rect);
        if (value == FlipType.FLIP_TYPE_HORIZONTAL) {
            matrix.postScale(-1, 1, coreShowRectF.centerX(), coreShowRectF.centerY());
        } else if (value == FlipType.FLIP_TYPE_VERTICAL) {
            matrix.postScale(1, -1, coreShowRectF.centerX(), coreShowRectF.centerY());
        } else if (value == FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL) {
            matrix.postScale(-1, 1, coreShowRectF.centerX(), coreShowRectF.centerY());
            matrix.postScale(1, -1, coreShowRectF.centerX(), coreShowRectF.centerY());
        }
        matrix.mapRect(realYRect, rect);
        return realYRect;
    }

    /**
     * Removes only from this handler's list. Because processFrame compares sizes with the data
     * source, the next frame reloads the full list if the source still holds the sticker.
     */
    public void removeSticker(StickerInfo stickerInfo) {
        if (stickers.size() > 0) {
            if (stickerInfo != null) {
                stickers.remove(stickerInfo);
            }
        }
    }

    /**
     * Until this runs, stickers is empty and hasFaces is false, so processFrame does nothing. The
     * data source is set before refreshFaces, which reads it.
     */
    public void init(Context context, int width, int height, ParamHandler handler, VirtualVideo virtualVideo, int outputWidth, int outputHeight) {
        this.context = context;
        this.screenWidth = width;
        this.screenHeight = height;
        this.dataSource = handler;
        faceDetector.prepare(context, Build.VERSION.SDK_INT >= Build.VERSION_CODES.O);
        this.virtualVideo = virtualVideo;
        this.outputWidth = outputWidth;
        this.outputHeight = outputHeight;
        this.scale = outputWidth * 1.0f / outputHeight;
        if (recognizer == null) {
            recognizer = new TimelineController(context);
        }
        //importBitmap stickerData and faceKey
        refreshFaces();
    }

    /**
     * Replaces the sticker list, clears all registered faces and registers each sticker's face
     * image under the key prefix plus its index. A sticker whose image cannot be decoded keeps
     * whatever face key it already had.
     */
    public void refreshFaces() {
        //更换 face
        this.stickers = dataSource.getFaceStickers();
        recognizer.clear();
        for (int i = 0; i < stickers.size(); i++) {
            Bitmap bitmap = BitmapFactory.decodeFile(stickers.get(i).getFaceBitmapPath());
            if (bitmap != null) {
                String faceKey = recognizer.register(TimeUtils.getKeyPrefix() + "_" + i, bitmap);
                stickers.get(i).setFaceKey(faceKey);
            } else {
                Log.e(tag, "refreshData====>:bitmap==null ");
            }
        }
        if (stickers.size() > 0) {
            hasFaces = true;
        }
    }

    /**
     * Also reloads the stickers, so init must have set the data source first.
     */
    public void updateSize(int width, int height, int outputWidth, int outputHeight) {
        this.screenWidth = width;
        this.screenHeight = height;
        this.outputWidth = outputWidth;
        this.outputHeight = outputHeight;
        this.scale = outputWidth * 1.0f / outputHeight;

        refreshFaces();
    }

    public void setPaused(boolean isPause) {
        paused = isPause;
    }


    /**
     * Reloads stickers when their count differs from the data source's, then detects faces unless
     * paused, hasFaces is false or no stickers exist. A sticker change that keeps the count needs
     * refreshFaces to be called.
     */
    public void processFrame(long timestamp, MediaObject mediaObject, ExtraDrawFrame extraDraw) {
        if (dataSource != null && stickers.size() != dataSource.getFaceStickers().size()) {
            refreshFaces();
        }
        if (hasFaces && stickers.size() >= 1 && !paused) {
            Bitmap target = createFrameBitmap(extraDraw, extraDraw.width, extraDraw.height);
            if (null == target) {
                return;
            }

            int realAngle = mediaObject.getShowAngle();//旋转

            FlipType realYFlip = mediaObject.getFlipType();
            RectF realZRect = mediaObject.getCoreShowRectF();
            RectF clipRectF = mediaObject.getClipRectF();
            // Brings the clip rect into frame pixels before cropping.
            scaleClipRect(clipRectF, mediaObject, extraDraw);
            if (clipRectF != null && clipRectF.width() > 0 && clipRectF.height() > 0) {
                Bitmap clipBitmap = null;
                try {
                    clipBitmap = Bitmap.createBitmap(target, (int) clipRectF.left, (int) clipRectF.top, (int) clipRectF.width(), (int) clipRectF.height());
                    // Bitmap.createBitmap can return the source itself when the crop covers all of
                    // it, so the full frame is recycled only when a new bitmap came back.
                    if (target != clipBitmap) {
                        target.recycle();
                    }
                    target = clipBitmap;
                } catch (Exception e) {
                    if (clipBitmap != null) {
                        target = clipBitmap;
                    }
                    e.printStackTrace();
                }

            }
            detectFaces(timestamp, target, realZRect, realAngle, scale, realYFlip);
            // The bitmap that detection used, cropped or full, is recycled here.
            target.recycle();
        }
    }

    /**
     * Switches the video that syncRendererData updates.
     */
    public void setVideo(VirtualVideo virtualVideo) {
        this.virtualVideo = virtualVideo;
    }

}
