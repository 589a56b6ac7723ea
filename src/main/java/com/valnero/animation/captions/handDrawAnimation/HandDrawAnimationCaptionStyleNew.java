/*
 * Builds a single drawable for hand-written captions. On each frame it finds the current line,
 * centres it in a 600-unit-wide preview and reveals it from left to right through a growing clip.
 * While the line is still being written, a gesture bitmap loaded from a resource or a file is
 * drawn at the edge of the revealed part. The placed, unrotated rectangle and the rotation are
 * then recorded as the draw config.
 */
package com.valnero.animation.captions.handDrawAnimation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;

import com.valnero.animation.AnimationDrawConfig;
import com.valnero.animation.captions.CaptionStyle;
import com.valnero.animation.data.LineInfo;
import com.valnero.animation.textstyles.geci.GeciTextAnimationDrawable;
import com.valnero.animation.widget.handdraw.GestureInfo;

import java.io.File;
import java.util.ArrayList;

/**
 * Hand-written captions: the current line, centred plus its offset, is written from left to right
 * over the first half of its span, with the line's gesture (a hand holding a pen, drawn
 * gestureSize times its size, its pen point at pointX, pointY) at the writing point. A line with
 * no gesture, or a gesture id below 0, is written without a hand. The frame shows a gesture
 * handle.
 */
public class HandDrawAnimationCaptionStyleNew extends CaptionStyle {

    public HandDrawAnimationCaptionStyleNew(Context context, ArrayList<LineInfo> lineInfos) {
        super(context, lineInfos);
    }

    @Override
    public void initAnimation() {
        release();
        clearAllDrawables();
        // With no lines, mDrawable1 stays null, so getAllDrawables is empty and getDrawArea
        // returns null.
        if (mLineInfos != null && !mLineInfos.isEmpty()) {
            mDrawable1 = new HandWriteDrawable(mContext, mLineInfos);
        }
    }

    static class HandWriteDrawable extends GeciTextAnimationDrawable {

        HandWriteDrawable(Context context, ArrayList<LineInfo> lineInfos) {
            super(context, lineInfos);
        }

        private Bitmap loadGesture(GestureInfo gestureInfo) {
            if (gestureInfo == null || gestureInfo.getId() < 0) {
                return null;
            }
            if (gestureInfo.isRes()) {
                // getIdentifier returns 0 when no drawable has that name, and the next line maps
                // that to no bitmap.
                int resId = mContext.getResources().getIdentifier(gestureInfo.getIconResName(), "drawable",
                        mContext.getPackageName());
                return resId == 0 ? null : BitmapFactory.decodeResource(mContext.getResources(), resId);
            }
            // A non-empty path is preferred, with the url as the fallback, and the bitmap is
            // decoded only if a file exists at that location.
            String path = !TextUtils.isEmpty(gestureInfo.getPath()) ? gestureInfo.getPath() : gestureInfo.getUrl();
            return path != null && new File(path).exists() ? BitmapFactory.decodeFile(path) : null;
        }

        @Override
        public void draw(Canvas canvas, long timeUs) {
            long timeMs = timeUs / 1000;
            int index = getCurrentLineIndex(timeMs);
            if (index < 0) {
                setDrawConfig(null);
                return;
            }
            LineInfo info = mLineInfos.get(index);
            Rect wh = allLinesWh.get(info.getId());
            // If the line has no measured size, nothing is drawn and the draw config from the last
            // frame is left in place.
            if (wh == null) {
                return;
            }
            // Writing takes half the line's span, at least 1 ms so that a zero duration cannot
            // divide by zero; with a 4000 ms span, 1000 ms in gives progress 0.5.
            float writeMs = Math.max(1, info.getDuration() / 2f);
            float progress = Math.min(1, (timeMs - info.getBeginTime()) / writeMs);
            float unit = canvas.getWidth() / 600f;
            float scale = info.getScale() > 0 ? info.getScale() : 1f;
            float centerX = 300 + info.getOffsetX();
            // The vertical middle of the preview in 600-wide units; on a 1080x1920 canvas, unit is
            // 1.8 and centerY is about 533.3.
            float centerY = canvas.getHeight() * 300f / canvas.getWidth() + info.getOffsetY();
            float left = centerX - wh.width() * scale / 2;
            float top = centerY - wh.height() * scale / 2;
            // The order is to scale to units, rotate about the line's centre, move to its top
            // left, then apply the line scale, so what follows draws in the line's own 0-to-width
            // pixels.
            canvas.save();
            canvas.scale(unit, unit);
            canvas.rotate(info.getRotateDegree(), centerX, centerY);
            canvas.translate(left, top);
            canvas.scale(scale, scale);
            // A nested save so that only the text is clipped; the hand drawn after the restore
            // stays whole.
            canvas.save();
            canvas.clipRect(0, 0, wh.width() * progress, wh.height());
            drawLine(canvas, timeUs, info, wh.width(), wh.height(), 255, Color.WHITE, 0f);
            canvas.restore();
            // The gesture is loaded and drawn only while writing, so it disappears once progress
            // reaches 1.
            Bitmap hand = progress < 1 ? loadGesture(info.getGestureInfo()) : null;
            if (hand != null) {
                GestureInfo gesture = info.getGestureInfo();
                // A gesture size of 0 or below falls back to half size, and the gesture's own
                // width and height, when set, override the bitmap's size.
                float size = info.getGestureSize() > 0 ? info.getGestureSize() : 0.5f;
                float handWidth = (gesture.getWidth() > 0 ? gesture.getWidth() : hand.getWidth()) * size;
                float handHeight = (gesture.getHeight() > 0 ? gesture.getHeight() : hand.getHeight()) * size;
                // The scaled pen point sits at the written edge and at the line's mid-height; with
                // width 400, progress 0.5, pointX 40 and size 0.5, penX is 180.
                float penX = wh.width() * progress - gesture.getPointX() * size;
                float penY = wh.height() / 2f - gesture.getPointY() * size;
                canvas.drawBitmap(hand, null, new RectF(penX, penY, penX + handWidth, penY + handHeight), null);
            }
            canvas.restore();
            AnimationDrawConfig config = new AnimationDrawConfig(
                    new RectF(left, top, left + wh.width() * scale, top + wh.height() * scale), null);
            config.setDegree(info.getRotateDegree());
            setDrawConfig(config);
        }
    }
}
