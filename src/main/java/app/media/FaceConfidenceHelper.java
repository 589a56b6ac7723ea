/*
 * Loads a bitmap for a media object and runs Android's FaceDetector on an RGB_565 copy, looking
 * for at most one face. Returns that face's confidence, or 0 when there is no bitmap, no face or a
 * runtime error. Both bitmaps are recycled before returning.
 */
package app.media;

import android.graphics.Bitmap;
import android.media.FaceDetector;

import com.vecore.base.lib.utils.LogUtil;
import com.vecore.models.MediaObject;
import com.vecore.utils.MiscUtils;

/**
 * 描述<b>探测人脸置信度</b>
 */

public class FaceConfidenceHelper {

    public static float detectFaceConfidence(MediaObject src) {
        Bitmap bitmapByMedia = MiscUtils.getBitmapByMedia(src, 640);
        if (bitmapByMedia == null) {
            return 0.0f;
        }
        // if the copy fails, the source bitmap is the one recycled below
        Bitmap copy = bitmapByMedia;
        float faceConfidence = 0.0f;
        try {
            // FaceDetector only accepts RGB_565 bitmaps, so a converted mutable copy is analysed
            // instead of the loaded bitmap.
            copy = bitmapByMedia.copy(Bitmap.Config.RGB_565, true);
            int width = copy.getWidth();
            int height = copy.getHeight();
            // maxFaces is 1, so only one face is ever reported and only face[0] is read.
            FaceDetector faceDetector = new FaceDetector(width, height, 1);
            FaceDetector.Face face[] = new FaceDetector.Face[1];
            int findFaces = faceDetector.findFaces(copy, face);
            LogUtil.i("FaceDetectorHelper", "getFace: 找到脸部数量:" + findFaces + " tmp:" + copy.getWidth() + "*" + copy.getHeight());
            if (findFaces > 0) {
                faceConfidence = face[0].confidence();
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            if (copy != null) {
                copy.recycle();
            }
            bitmapByMedia.recycle();

        }
        return faceConfidence;
    }

}
