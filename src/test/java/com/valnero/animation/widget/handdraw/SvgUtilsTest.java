/*
 * Tests SvgUtils, which parses SVG text, keeps its viewBox, and scales the shapes that have a
 * stroke to a target viewport for hand-drawing. Shapes that are only filled are left out of the
 * traced paths.
 */
package com.valnero.animation.widget.handdraw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Paint;
import android.graphics.RectF;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** SVG import for hand-draw: the viewBox, and only stroked shapes are traced. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SvgUtilsTest {

    @Test
    public void strokedShapesAreTracedAtTheViewportScale() {
        SvgUtils svg = new SvgUtils(new Paint());
        svg.load("<svg xmlns=\"http://www.w3.org/2000/svg\" viewBox=\"0 0 50 50\">"
                + "<rect x=\"0\" y=\"0\" width=\"50\" height=\"50\" fill=\"#FF0000\"/>"
                + "<line x1=\"0\" y1=\"25\" x2=\"50\" y2=\"25\" stroke=\"#000000\" stroke-width=\"2\"/></svg>");

        // Scaling the 50 by 50 viewBox to 100 by 100 doubles everything: the 50-long line becomes
        // 100 and its stroke of 2 becomes 4. The red rectangle has a fill but no stroke, so only
        // the line is traced.
        assertEquals(new RectF(0, 0, 50, 50), svg.getViewBox());
        List<SvgUtils.SvgPath> paths = svg.getPathsForViewport(100, 100);
        assertEquals(1, paths.size());
        assertEquals(100f, paths.get(0).length, 0.5f);
        assertEquals(4f, paths.get(0).paint.getStrokeWidth(), 0.01f);
    }

    @Test
    public void aDocumentWithoutViewBoxOrSizeHasNoViewBox() {
        SvgUtils svg = new SvgUtils(new Paint());
        // With no viewBox and no width or height the view box is null, which callers of getViewBox
        // must allow for.
        svg.load("<svg><path d=\"M0 0 L10 10\" stroke=\"#000\"/></svg>");
        assertNull(svg.getViewBox());
    }
}
