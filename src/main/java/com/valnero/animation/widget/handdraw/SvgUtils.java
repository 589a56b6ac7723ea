/*
 * load parses an SVG once into a list of shapes, kept in document order, and into mViewBox. Each
 * shape holds its outline in viewBox units, its fill and stroke colours and its stroke width.
 * getPathsForViewport and drawSvgAfter map those shapes through the same centred fit matrix on
 * every call, so one loaded instance can serve any size, and stroke widths are scaled by that
 * matrix so lines keep their proportion. Every Paint made for drawing copies mSourcePaint, so the
 * caller's flags such as anti-aliasing carry over. A new load replaces everything read before.
 */
package com.valnero.animation.widget.handdraw;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.Xml;

import androidx.core.graphics.PathParser;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the shapes of an SVG (a file path, or the SVG text itself) so that they can be drawn at
 * any size, or traced stroke by stroke in hand-draw videos. It keeps the document's viewBox (or its
 * width and height) and each path, rect, circle, ellipse, line, polyline and polygon with its fill,
 * stroke and stroke width; transforms, styles sheets, gradients and text are not read. A document
 * with neither a viewBox nor a size has no viewBox (null).
 */
public class SvgUtils {

    /** One shape, fitted to a viewport: its outline, its paint and its length. */
    public static class SvgPath {
        public final Path path;
        public final Paint paint;
        /**
         * This is the length of the first contour only, as PathMeasure reports it before any call
         * to nextContour.
         */
        public final float length;
        /**
         * getPathsForViewport sets this to false on every path it makes.
         */
        public final boolean fill;

        SvgPath(Path path, Paint paint, boolean fill) {
            this.path = path;
            this.paint = paint;
            this.fill = fill;
            this.length = new PathMeasure(path, false).getLength();
        }
    }

    /**
     * A shape as read, in viewBox units. The colour fields hold 0 whenever their has- flag is
     * false.
     */
    private static class Shape {
        Path path;
        int fillColor;
        boolean hasFill;
        int strokeColor;
        boolean hasStroke;
        float strokeWidth;
    }

    /**
     * Template for each drawing paint; this class only copies it and never changes it.
     */
    private final Paint mSourcePaint;
    private final ArrayList<Shape> mShapes = new ArrayList<>();
    /**
     * Null until an svg tag gives a viewBox or a size. getViewBox hands out a copy, so callers
     * cannot change it.
     */
    private RectF mViewBox;

    /** paint gives the strokes their style (its colour and width when the SVG gives none). */
    public SvgUtils(Paint paint) {
        mSourcePaint = paint;
    }

    /**
     * Text that starts with '<' after trimming is taken as the SVG itself; anything else is a file
     * path read as UTF-8. A missing file throws, and load catches that.
     */
    private static Reader open(String svg) throws Exception {
        if (svg.trim().startsWith("<")) {
            return new StringReader(svg);
        }
        InputStream in = new FileInputStream(new File(svg));
        return new InputStreamReader(in, StandardCharsets.UTF_8);
    }

    /**
     * Trailing lowercase unit letters or a percent sign are stripped before parsing, so "12px"
     * gives 12 and "50%" gives 50, not a fraction. Empty or unparsable text gives defaultValue.
     */
    private static float number(String value, float defaultValue) {
        if (TextUtils.isEmpty(value)) {
            return defaultValue;
        }
        try {
            return Float.parseFloat(value.replaceAll("[a-z%]+$", "").trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * Returns null for no colour (empty, none or transparent). Three-digit hex is widened to six
     * digits before Color.parseColor, so #f0a becomes #ff00aa. A value that parseColor rejects
     * gives black rather than no colour.
     */
    private static Integer color(String value) {
        if (TextUtils.isEmpty(value) || "none".equals(value) || "transparent".equals(value)) {
            return null;
        }
        try {
            if (value.startsWith("#") && value.length() == 4) {
                char r = value.charAt(1), g = value.charAt(2), b = value.charAt(3);
                value = "#" + r + r + g + g + b + b;
            }
            return Color.parseColor(value);
        } catch (IllegalArgumentException e) {
            return Color.BLACK;
        }
    }

    /**
     * Pairs of numbers, separated by spaces or commas, become a move followed by line segments; an
     * odd last number is ignored.
     */
    private static Path points(String list, boolean close) {
        Path path = new Path();
        String[] parts = list.trim().split("[\\s,]+");
        for (int i = 0; i + 1 < parts.length; i += 2) {
            float x = number(parts[i], 0), y = number(parts[i + 1], 0);
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        if (close) {
            path.close();
        }
        return path;
    }

    /**
     * Builds the outline for a supported element in viewBox units. Other elements, and an empty d
     * or points attribute, give null, which load skips.
     */
    private Path readPath(XmlPullParser parser) {
        String name = parser.getName();
        switch (name) {
            case "path": {
                String d = parser.getAttributeValue(null, "d");
                return TextUtils.isEmpty(d) ? null : PathParser.createPathFromPathData(d);
            }
            case "rect": {
                float x = number(parser.getAttributeValue(null, "x"), 0);
                float y = number(parser.getAttributeValue(null, "y"), 0);
                float w = number(parser.getAttributeValue(null, "width"), 0);
                float h = number(parser.getAttributeValue(null, "height"), 0);
                float rx = number(parser.getAttributeValue(null, "rx"), 0);
                // ry defaults to rx, so rx alone gives circular corners; with neither given, the
                // corners are square.
                float ry = number(parser.getAttributeValue(null, "ry"), rx);
                Path path = new Path();
                path.addRoundRect(new RectF(x, y, x + w, y + h), rx, ry, Path.Direction.CW);
                return path;
            }
            case "circle":
            case "ellipse": {
                float cx = number(parser.getAttributeValue(null, "cx"), 0);
                float cy = number(parser.getAttributeValue(null, "cy"), 0);
                float r = number(parser.getAttributeValue(null, "r"), 0);
                // A circle has only r, so rx and ry fall back to it. An ellipse uses its own rx
                // and ry, taking r, or 0 when there is no r, for any that is missing.
                float rx = number(parser.getAttributeValue(null, "rx"), r);
                float ry = number(parser.getAttributeValue(null, "ry"), r);
                Path path = new Path();
                path.addOval(new RectF(cx - rx, cy - ry, cx + rx, cy + ry), Path.Direction.CW);
                return path;
            }
            case "line": {
                Path path = new Path();
                path.moveTo(number(parser.getAttributeValue(null, "x1"), 0), number(parser.getAttributeValue(null, "y1"), 0));
                path.lineTo(number(parser.getAttributeValue(null, "x2"), 0), number(parser.getAttributeValue(null, "y2"), 0));
                return path;
            }
            case "polyline":
            case "polygon": {
                String list = parser.getAttributeValue(null, "points");
                // Only a polygon is closed, which joins its last point back to its first.
                return TextUtils.isEmpty(list) ? null : points(list, "polygon".equals(name));
            }
            default:
                return null;
        }
    }

    /** Reads an SVG file (by path) or SVG text; a document that can't be read leaves no shapes. */
    public void load(String svg) {
        // Cleared first, so an empty or failed load leaves no shapes from the previous document.
        mShapes.clear();
        mViewBox = null;
        if (TextUtils.isEmpty(svg)) {
            return;
        }
        // try-with-resources closes the reader, also when parsing throws.
        try (Reader reader = open(svg)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(reader);
            // Walks every start tag at any depth. Groups are not tracked, so shapes inside them
            // are read like top-level ones, and attributes set on groups are not inherited.
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                // Every svg tag, nested ones too, replaces mViewBox when it gives a viewBox or a
                // size, so the last such tag wins.
                if ("svg".equals(parser.getName())) {
                    String viewBox = parser.getAttributeValue(null, "viewBox");
                    if (!TextUtils.isEmpty(viewBox)) {
                        String[] v = viewBox.trim().split("[\\s,]+");
                        // For example, "0 0 200 100" gives RectF(0, 0, 200, 100). A viewBox with
                        // any other count of numbers is ignored, and then width and height are not
                        // tried either.
                        if (v.length == 4) {
                            float x = number(v[0], 0), y = number(v[1], 0);
                            mViewBox = new RectF(x, y, x + number(v[2], 0), y + number(v[3], 0));
                        }
                    } else {
                        // Used only when there is no viewBox attribute: width 300 and height 150
                        // give RectF(0, 0, 300, 150), with units stripped by number.
                        float w = number(parser.getAttributeValue(null, "width"), 0);
                        float h = number(parser.getAttributeValue(null, "height"), 0);
                        if (w > 0 && h > 0) {
                            mViewBox = new RectF(0, 0, w, h);
                        }
                    }
                    continue;
                }
                Path path = readPath(parser);
                if (path == null) {
                    continue;
                }
                Shape shape = new Shape();
                shape.path = path;
                String fill = parser.getAttributeValue(null, "fill");
                // A missing fill attribute means a black fill, as SVG's default is; fill="none"
                // gives null and so no fill.
                Integer fillColor = fill == null ? Integer.valueOf(Color.BLACK) : color(fill);
                // Lines and polylines never fill, even when they have a fill colour, because they
                // are open.
                shape.hasFill = fillColor != null && !"line".equals(parser.getName())
                        && !"polyline".equals(parser.getName());
                shape.fillColor = fillColor == null ? 0 : fillColor;
                // Stroke has no default. Without a stroke attribute the shape has no line, so
                // getPathsForViewport leaves it out.
                Integer strokeColor = color(parser.getAttributeValue(null, "stroke"));
                shape.hasStroke = strokeColor != null;
                shape.strokeColor = strokeColor == null ? 0 : strokeColor;
                // When not given, the width is 1 in viewBox units; it is scaled at draw time.
                shape.strokeWidth = number(parser.getAttributeValue(null, "stroke-width"), 1);
                mShapes.add(shape);
            }
        } catch (Exception e) {
            // Any failure drops all the shapes read so far, but a viewBox that was already read
            // stays.
            mShapes.clear();
        }
    }

    public RectF getViewBox() {
        return mViewBox == null ? null : new RectF(mViewBox);
    }

    /** Maps the viewBox onto a width x height viewport, keeping proportions, centred. */
    private Matrix getViewportMatrix(int width, int height) {
        Matrix matrix = new Matrix();
        if (mViewBox != null && mViewBox.width() > 0 && mViewBox.height() > 0) {
            matrix.setRectToRect(mViewBox, new RectF(0, 0, width, height), Matrix.ScaleToFit.CENTER);
        }
        return matrix;
    }

    /**
     * The strokes to trace, fitted to the viewport: every shape drawn with a stroke, as the line
     * it strokes. Filled shapes with no stroke are left out (they have no line to trace).
     */
    public List<SvgPath> getPathsForViewport(int width, int height) {
        Matrix matrix = getViewportMatrix(width, height);
        // mapRadius(1) gives the fit's uniform scale (2 in the example above), which is used to
        // scale stroke widths.
        float scale = matrix.mapRadius(1);
        ArrayList<SvgPath> paths = new ArrayList<>();
        for (Shape shape : mShapes) {
            if (!shape.hasStroke) {
                continue;
            }
            Path path = new Path();
            shape.path.transform(matrix, path);
            // Each path gets its own copy of the paint, so stroke settings stay out of the other
            // shapes and out of mSourcePaint.
            Paint paint = new Paint(mSourcePaint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(shape.strokeColor);
            paint.setStrokeWidth(shape.strokeWidth * scale);
            paths.add(new SvgPath(path, paint, false));
        }
        return paths;
    }

    /** Draws the whole picture, fills then strokes, fitted to a width x height viewport. */
    public void drawSvgAfter(Canvas canvas, int width, int height) {
        Matrix matrix = getViewportMatrix(width, height);
        float scale = matrix.mapRadius(1);
        // Shapes are drawn in document order. Within a shape the fill goes first, so its stroke
        // stays on top.
        for (Shape shape : mShapes) {
            Path path = new Path();
            shape.path.transform(matrix, path);
            if (shape.hasFill) {
                Paint paint = new Paint(mSourcePaint);
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(shape.fillColor);
                canvas.drawPath(path, paint);
            }
            if (shape.hasStroke) {
                Paint paint = new Paint(mSourcePaint);
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(shape.strokeColor);
                paint.setStrokeWidth(shape.strokeWidth * scale);
                canvas.drawPath(path, paint);
            }
        }
    }
}
