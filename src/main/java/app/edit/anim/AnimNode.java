package app.edit.anim;

import android.graphics.RectF;

import com.pelvovik.model.TextNode;
import com.pelvovik.model.WordInfoExt;
import com.vecore.models.AnimationObject;

import java.util.List;

/**
 * One line of the text animation: the text node's time (seconds), its measured caption and the
 * rect it shows in (fractions of the video). A new line comes in on the bottom line and pushes
 * the lines before it up; key frame times are seconds from the start of the line they move.
 */
public class AnimNode implements Comparable<AnimNode> {

    private final TextNode textNode;
    private final WordInfoExt wordExt;
    private final RectF rect;

    public AnimNode(TextNode textNode, WordInfoExt wordExt, RectF rect) {
        this.textNode = textNode;
        this.wordExt = wordExt;
        this.rect = new RectF(rect);
    }

    public RectF getRect() {
        return rect;
    }

    public float getStartTime() {
        return textNode.getBegin();
    }

    public float getEndTime() {
        return textNode.getEnd();
    }

    public float getDuration() {
        return getEndTime() - getStartTime();
    }

    /** A line with no text or no time gets no animation. */
    public boolean isSkipped() {
        return textNode.getText() == null || textNode.getText().trim().isEmpty() || getDuration() <= 0;
    }

    /** Moves the rect so that its bottom lies on y. */
    public void alignBottom(float y) {
        rect.offset(0, y - rect.bottom);
    }

    /** The line as it comes in: at its rect, from its own start. */
    public AnimationObject createAnimation() {
        return new AnimationObject(0).setRectPosition(rect);
    }

    /**
     * Where an earlier line goes when this one comes in: up by this line's height, at this line's
     * start counted from the earlier line's start (anchorStart). Style 2 also shrinks it; style 3
     * turns an upright line on its side (the other way with alt) and lifts it by the extra height
     * that its width takes on a video of the aspect ratio (width / height).
     */
    public AnimationObject nextAnimation(AnimationObject prev, int style, boolean alt, float anchorStart, float aspectRatio) {
        AnimationObject next = prev.copy().setAtTime(getStartTime() - anchorStart);
        RectF r = new RectF(prev.getRectPosition());
        r.offset(0, -rect.height());
        if (style == 2) {
            next.setScale(prev.getScale() * 0.8f);
        } else if (style == 3 && prev.getRotate() == 0) {
            next.setRotate(alt ? 90 : -90);
            r.offset(0, -Math.max(0, r.width() * aspectRatio - r.height()) / 2);
        }
        return next.setRectPosition(r);
    }

    /** Puts the caption on the timeline from this line's start to end (s) with the key frames. */
    public WordInfoExt apply(float end, List<AnimationObject> animations) {
        wordExt.setTimeline(Math.round(getStartTime() * 1000), Math.round(end * 1000));
        wordExt.getCaption().setKeyAnimate(animations.isEmpty() ? null : animations);
        return wordExt;
    }

    @Override
    public int compareTo(AnimNode o) {
        return Float.compare(getStartTime(), o.getStartTime());
    }
}
