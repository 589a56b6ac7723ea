/*
 * Tests three pieces of the material templates. MaterialTextDrawer computes where a LineInfo is
 * drawn, and a MaterialTextLineInfo wrapped around that same LineInfo sets its alignment.
 * DrawUnits sort with the voice-over list first. ImgAnimateConfig turns the animation types it is
 * given into timed picture animations.
 */
package com.valnero.animation.widget.material;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Rect;
import android.graphics.RectF;

import org.robolectric.RuntimeEnvironment;

import com.valnero.animation.data.LineInfo;
import com.valnero.animation.widget.material.img.ImgAnimate;
import com.valnero.animation.widget.material.img.ImgAnimateConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Where template text lands, how units sort, and when picture animations run. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MaterialTextLayoutTest {

    @Test
    public void textIsPlacedByItsAlignmentAndScaledAboutItsCentre() {
        LineInfo info = new LineInfo();
        info.setStr("2023");
        info.setScale(1f);
        // Alignment set on the unit shows up in the area the drawer computes from info, so the
        // unit and the drawer act on the same LineInfo.
        MaterialTextLineInfo unit = new MaterialTextLineInfo(info, null, 0);
        MaterialTextDrawer drawer = new MaterialTextDrawer(RuntimeEnvironment.getApplication(),
                new ArrayList<>(Collections.singletonList(info)));
        Rect wh = new Rect(0, 0, 100, 40);

        unit.setAlignLeft(46);
        assertEquals(46f, drawer.getLineArea(info, wh).left, 0f);
        // The right edge is the two arguments added: 444 + 92 = 536.
        unit.setAlignRight(444, 92);
        assertEquals(536f, drawer.getLineArea(info, wh).right, 0f);
        info.setAlignX(1);
        info.setOffsetX(0);
        info.setOffsetY(10);
        // Scale 2 about the centre turns the 100 by 40 box into 200 by 80 with an unchanged
        // centre; the vertical centre is 30, the box's 20 plus offsetY 10, giving -10 to 70.
        info.setScale(2f);
        assertEquals(new RectF(200, -10, 400, 70), drawer.getLineArea(info, wh));
    }

    @Test
    public void voiceOversSortFirstAndSpanAllTheirSounds() {
        // The list's begin is the earliest of its sounds (500,000 µs, from b, although b is added
        // second) and its end is the latest (3,000,000 µs). It still sorts ahead of a unit built
        // with -5.
        PeiYinListDrawUnit voices = new PeiYinListDrawUnit();
        voices.addPeiYin(new PeiYinDrawUnit("a", "a.mp3", 2_000_000, 3_000_000));
        voices.addPeiYin(new PeiYinDrawUnit("b", "b.mp3", 500_000, 1_000_000));
        DrawUnit picture = new DrawUnit(-5);
        ArrayList<DrawUnit> units = new ArrayList<>(Arrays.asList(picture, voices));
        Collections.sort(units);

        assertEquals(voices, units.get(0));
        assertEquals(500_000, voices.getBeginTimeUs());
        assertEquals(3_000_000, voices.getEndTimeUs());
    }

    @Test
    public void pictureAnimationsRunAtTheStartTheEndAndInBetween() {
        ImgAnimateConfig config = new ImgAnimateConfig();
        // With no type set there is no appear animation at all.
        assertNull(config.getAppearAnimate());
        config.setAppearAnimateType(ImgAnimate.ANIMATE_TYPE_APPEAR_EASY_IN);
        config.setDisappearAnimateType(ImgAnimate.ANIMATE_TYPE_DISAPPEAR_EASY_OUT);
        config.setCircleAnimateType(ImgAnimate.ANIMATE_TYPE_CIRCLE_ROTATE);

        // The appear animation lasts the first 500,000 µs, and the disappear animation starts
        // 500,000 µs before the 4,000,000 µs total. The circling animation fills the gap between
        // them, from 500,000 to 3,500,000.
        assertEquals(500_000, config.getAppearAnimate().getEndTimeUs());
        assertEquals(3_500_000, config.getDisappearAnimate(4_000_000).getBeginTimeUs());
        assertEquals(500_000, config.getImgCircleAnimate(4_000_000).getBeginTimeUs());
        assertEquals(3_500_000, config.getImgCircleAnimate(4_000_000).getEndTimeUs());
    }
}
