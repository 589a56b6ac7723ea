/*
 * Checks two ways of getting a background template. One is the built-in two-line template, whose
 * video area and type are fixed and must survive a JSON round trip. The other is conversion of a
 * server MaterialTemplate, where exactly one draw unit, covering the full 600 by 1067 canvas,
 * should come out marked as background. Config swaps in the plain Android Application in place of
 * the one the manifest names.
 */
package com.dalmeren.story.bgTemplate;

import static org.junit.Assert.assertEquals;

import android.graphics.RectF;

import com.valnero.animation.widget.material.DrawUnit;
import com.valnero.animation.widget.material.img.ImgDrawUnit;
import com.valnero.animation.widget.material.template.MaterialTemplate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.util.JsonUtils;

/** The background templates that the story screen places its video in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BgTemplateTest {

    @Test
    public void videoAreaIsGivenAsPlaceAndSizeAndSurvivesTheDraft() {
        BaseBgTemplate template = new TwoLineBgTemplate();
        // RectF takes left, top, right and bottom, so the video area is 600 wide and 638 - 300 =
        // 338 high, starting 300 down.
        assertEquals(new RectF(0, 300, 600, 638), template.getVideoArea());
        assertEquals(1, template.getType());

        // The story draft keeps the template as JSON and reads it back.
        BaseBgTemplate restored = BaseBgTemplate.fromJson(JsonUtils.toJson(template));
        assertEquals(template.getVideoArea(), restored.getVideoArea());
        // Only the number of draw units is compared after the round trip, not the contents of each
        // unit.
        assertEquals(template.getAllDrawUnits().size(), restored.getAllDrawUnits().size());
    }

    @Test
    public void aServerTemplateBecomesABackgroundWhoseFullCanvasUnitsAreBackground() {
        MaterialTemplate server = new MaterialTemplate();
        server.setWidth(600);
        server.setHeight(1067);
        // This image matches the canvas's 600 by 1067 size from the origin, and the next one
        // covers only a small part of it; only this one should come out as background.
        server.addDrawUnit(new ImgDrawUnit("bg.png", 0, 0, 600, 1067, 0));
        server.addDrawUnit(new ImgDrawUnit("1.png", 100, 100, 200, 200, 1));

        BaseBgTemplate bg = BaseBgTemplate.createFromMaterialTemplate(server);

        assertEquals(1, bg.getType());
        // Counting every match, rather than stopping at the first, makes the test fail if more
        // than one unit is marked as background.
        int backgrounds = 0;
        for (DrawUnit unit : bg.getAllDrawUnits()) {
            if (unit.isBg()) {
                backgrounds++;
                assertEquals(new RectF(0, 0, 600, 1067), unit.getArea());
            }
        }
        assertEquals(1, backgrounds);
    }
}
