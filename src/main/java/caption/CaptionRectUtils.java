/*
 * Static helpers for on-screen captions. One builds and registers a WordInfoExt from a recognised
 * text segment, placing it near the bottom centre for that segment's time span. The other maps a
 * caption's normalised show rectangle into the pixel space of a CaptionDrawRect and rotates its
 * four corners by the caption's angle. It returns them in the order left-top, left-bottom,
 * right-bottom, right-top. One static Matrix is shared by every call to computeRectPoints.
 */
package caption;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;

import com.vecore.VirtualVideo;
import com.vecore.VirtualVideoView;
import com.vecore.models.caption.CaptionExtObject;
import com.vecore.utils.MiscUtils;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.model.bean.FindText;
import com.dalrivio.publik.ui.CaptionDrawRect;

import java.util.ArrayList;
import java.util.List;

public class CaptionRectUtils {
    /**
     * Shared by all calls and reset at the start of computeRectPoints, so no earlier rotation
     * carries into a new result.
     */
    private static Matrix matrix = new Matrix();

    /**
     * 根据识别出的文字信息创建字幕
     */
    public static WordInfoExt createCaptionFromFindText(FindText.TextInfo offsetInfo, VirtualVideo mVirtualVideo, VirtualVideoView mVideoView) {
        WordInfoExt mCaptionHolder = new WordInfoExt();
        mCaptionHolder.setTencentAI(true);
        mCaptionHolder.setIsExtractWord(true);
        mCaptionHolder.setVirtualVideo(mVirtualVideo, mVideoView);
        mCaptionHolder.setHintText(offsetInfo.getText());
        //位于视频水平居中，垂直下方 20%
        mCaptionHolder.getCaptionObject().setCenter(new PointF(0.5f, 0.8f));
        //字幕显示时间为 start 至 end，单位转换成毫秒
        mCaptionHolder.setTimeline(MiscUtils.s2ms(offsetInfo.getStart()), MiscUtils.s2ms(offsetInfo.getEnd()));
        mCaptionHolder.setText(offsetInfo.getText());
        // Registration and refresh run only after hint text, centre, timeline and text are set, so
        // the first refresh uses the final values.
        mCaptionHolder.registeredCaption();
        mCaptionHolder.refresh(false);
        return mCaptionHolder;
    }

    /**
     * 根据字幕位置信息计算字幕的顶点
     */
    public static List<PointF> computeRectPoints(CaptionExtObject object, CaptionDrawRect drawRect) {

        float captionAngle = object.getRotateCaption();
        // Copied so that scaling to pixels below leaves the caption object's own rectangle
        // unchanged.
        RectF mCaptionRect = new RectF(object.getShowRectF());

        int w = drawRect.getWidth();
        int h = drawRect.getHeight();

        // The show rectangle is scaled by the draw area's size, e.g. left 0.25 on a width of 800
        // becomes 200 and bottom 0.9 on a height of 600 becomes 540.
        mCaptionRect.set(mCaptionRect.left * w, mCaptionRect.top * h,
                mCaptionRect.right * w, mCaptionRect.bottom * h);

        PointF ptLT = new PointF(mCaptionRect.left, mCaptionRect.top);
        PointF ptLB = new PointF(mCaptionRect.left, mCaptionRect.bottom);
        PointF ptRB = new PointF(mCaptionRect.right, mCaptionRect.bottom);
        PointF ptRT = new PointF(mCaptionRect.right, mCaptionRect.top);

        matrix.reset();
        // The rotation is in degrees about the rectangle's centre, so the corners turn in place
        // rather than about the origin.
        matrix.postRotate(captionAngle, mCaptionRect.centerX(), mCaptionRect.centerY());
        float[] dst = new float[8];
        // Four points are mapped from the packed x,y array, and the output list keeps the same
        // corner order as the input.
        matrix.mapPoints(dst, 0, new float[]{
                ptLT.x, ptLT.y, ptLB.x, ptLB.y,
                ptRB.x, ptRB.y, ptRT.x, ptRT.y}, 0, 4);
        List<PointF> list = new ArrayList<>();
        list.add(new PointF(dst[0], dst[1]));
        list.add(new PointF(dst[2], dst[3]));
        list.add(new PointF(dst[4], dst[5]));
        list.add(new PointF(dst[6], dst[7]));

        return list;
    }

}
