/*
 * Round-trips templates through JSON: a plain Gson writes them, and a Gson with
 * MaterialTemplateJsonDeserializer registered for MaterialTemplate reads them back. A plain
 * template must come back as a MaterialTemplate, a TwoLineBgTemplate must come back as a
 * BaseBgTemplate, and in both a circle must come back as a Circle. A shape whose shapeType is
 * unknown must make reading throw JsonParseException.
 */
package com.dalmeren.util.gsonAdapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalmeren.story.bgTemplate.BaseBgTemplate;
import com.dalmeren.story.bgTemplate.TwoLineBgTemplate;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.valnero.animation.widget.material.shape.Circle;
import com.valnero.animation.widget.material.template.MaterialTemplate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Templates read back from JSON: each shape as its own figure, type 1 as a background template. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MaterialTemplateJsonDeserializerTest {
    /**
     * Only MaterialTemplate goes through the custom deserializer; writing uses a default Gson.
     */
    private final Gson gson = new GsonBuilder()
            .registerTypeAdapter(MaterialTemplate.class, new MaterialTemplateJsonDeserializer()).create();

    @Test
    public void shapesAndBackgroundsComeBackAsTheirOwnClasses() {
        MaterialTemplate template = new MaterialTemplate();
        template.addDrawUnit(Circle.createShape(300, 300));
        MaterialTemplate read = gson.fromJson(new Gson().toJson(template), MaterialTemplate.class);
        assertEquals(MaterialTemplate.class, read.getClass());
        assertTrue(read.getShapes().get(0) instanceof Circle);

        BaseBgTemplate background = new TwoLineBgTemplate();
        background.addDrawUnit(Circle.createShape(100, 100));
        // Read as the base type, so the deserializer must choose the background class from the
        // JSON alone.
        MaterialTemplate readBackground = gson.fromJson(new Gson().toJson(background), MaterialTemplate.class);
        assertTrue(readBackground instanceof BaseBgTemplate);
        assertTrue(readBackground.getShapes().get(0) instanceof Circle);
    }

    @Test(expected = JsonParseException.class)
    public void aShapeOfUnknownTypeIsRefused() {
        // No shape class exists for a shapeType of 99, so reading this must fail.
        gson.fromJson("{\"shapes\":[{\"shapeType\":99}]}", MaterialTemplate.class);
    }
}
