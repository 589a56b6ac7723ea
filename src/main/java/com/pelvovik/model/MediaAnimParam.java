package com.pelvovik.model;

import com.vecore.models.AnimationObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The keyframes of an imported media animation: one frame a keyframe, its engine animation
 * object, the angle it was made at and the angle it is shown at.
 */
public class MediaAnimParam {

    public static class IFrame {

        private final AnimationObject mAnimationObject;
        private final float mAngle;
        private float mDstAngle;

        public IFrame(AnimationObject animationObject, float angle) {
            mAnimationObject = animationObject;
            mAngle = angle;
            mDstAngle = angle;
        }

        public AnimationObject getAnimationObject() {
            return mAnimationObject;
        }

        public float getAngle() {
            return mAngle;
        }

        public float getDstAngle() {
            return mDstAngle;
        }

        public void setDstAngle(float dstAngle) {
            mDstAngle = dstAngle;
        }
    }

    private final List<IFrame> mList = new ArrayList<>();

    public List<IFrame> getList() {
        return mList;
    }
}
