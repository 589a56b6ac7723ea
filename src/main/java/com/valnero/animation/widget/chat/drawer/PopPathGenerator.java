/*
 * Builds the outline and paints for chat message bubbles. getDirectionPath traces a rounded
 * rectangle with a small triangular tail on the right or left edge near the top, and
 * getSystemMessagePopPath gives a plain rounded rectangle. getPaints maps an integer style to a
 * two-element array: index 0 is the fill paint (solid color or gradient) and index 1 an optional
 * 1-unit stroke outline, and either may be null. The three-argument overload then adjusts the fill
 * for the opened state. Callers draw the same path once with each non-null paint.
 */
package com.valnero.animation.widget.chat.drawer;

import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;

public class PopPathGenerator {

    /**
     * Public, unlike the other colors, so code outside this class can reuse the style 1 bubble
     * color.
     */
    public static final String RED_PACKAGE_POP_BG_COLOR = "#FFA316";
    private static final String SYSTEM_POP_BG_COLOR = "#D7DAE0";
    private static final String POP_DEFAULT_BG_COLOR = "#91EB6C";
    private static final String RED_PACKAGE_OPENED_POP_BG_COLOR = "#FFDBA5";
    private static final String TRANSFER_OPENED_POP_BG_COLOR = "#FFDBA5";
    private static final String TRANSFER_POP_BG_COLOR = "#FFA316";

    /**
     * Each corner box is 20x20, which gives a radius of 10, so every straight edge starts and
     * stops 10 units from a corner. The outline runs clockwise from just right of the top-left
     * corner. The tail tip sticks 8 units outside rect, so callers must leave that much room
     * beside the bubble.
     */
    public static Path getDirectionPath(RectF rect, boolean right){
        Path path = new Path();
        // Corner boxes: rectF1 is top-left, rectF2 top-right, rectF4 bottom-right and rectF3
        // bottom-left.
        RectF rectF1 = new RectF(rect.left, rect.top, rect.left + 20, rect.top + 20);
        RectF rectF2 = new RectF(rect.right - 20, rect.top, rect.right, rect.top + 20);
        RectF rectF4 = new RectF(rect.right - 20, rect.bottom - 20, rect.right, rect.bottom);
        RectF rectF3 = new RectF(rect.left, rect.bottom - 20, rect.left + 20, rect.bottom);

        if (right) {

            path.moveTo(rect.left + 10, rect.top);
            path.lineTo(rect.right - 10, rect.top);
            // arcTo joins the current point to the arc start with a line, then sweeps 90 degrees
            // from the top of the corner to its right side.
            path.arcTo(rectF2, -90, 90);
            // Right-edge tail: with rect.top = 0 the base spans y 15 to 29 and the tip sits at
            // (right + 8, 22).
            path.lineTo(rect.right, rect.top + 15);
            path.lineTo(rect.right + 8, rect.top + 22);
            path.lineTo(rect.right, rect.top + 29);
            path.lineTo(rect.right, rect.bottom - 10);
            path.arcTo(rectF4, 0, 90);
            path.lineTo(rect.left + 10, rect.bottom);
            path.arcTo(rectF3, 90, 90);
            path.lineTo(rect.left, rect.top + 10);
            // The final arc ends at (left + 10, top), the moveTo point, so the outline meets its
            // own start.
            path.arcTo(rectF1, 180, 90);
        } else {


            // Same clockwise order, but the tail goes on the left edge on the way up: out from top
            // + 29 to the tip at top + 22, then back in at top + 15.
            path.moveTo(rect.left + 10, rect.top);
            path.lineTo(rect.right - 10, rect.top);
            path.arcTo(rectF2, -90, 90);
            path.lineTo(rect.right, rect.bottom - 10);
            path.arcTo(rectF4, 0, 90);
            path.lineTo(rect.left + 10, rect.bottom);
            path.arcTo(rectF3, 90, 90);
            path.lineTo(rect.left, rect.top + 29);
            path.lineTo(rect.left + -8, rect.top + 22);
            path.lineTo(rect.left, rect.top + 15);
            path.lineTo(rect.left, rect.top + 10);
            path.arcTo(rectF1, 180, 90);
        }


        return path;
    }

    /**
     * Starts from the base paints. When opened and a fill exists, styles 1 and 2 switch to their
     * opened colors, and every other style keeps its fill at alpha 150 out of 255, which also dims
     * gradient fills. The outline paint at index 1 is never changed.
     */
    public static Paint[] getPaints(RectF rect, int style, boolean isOpen){
        Paint[] paints = getPaints(rect, style);
        if(isOpen){
            // Style -1 and style 17 have no fill, so for them the opened flag changes nothing.
            if(paints[0] != null) {
                if (style ==1 ) {
                    paints[0].setColor(Color.parseColor(RED_PACKAGE_OPENED_POP_BG_COLOR));
                }else  if (style==2) {
                    paints[0].setColor(Color.parseColor(TRANSFER_OPENED_POP_BG_COLOR));
                } else {
                    paints[0].setAlpha(150);
                }
            }

        }
        return paints;
    }

    /**
     * Radius 20 on both axes, twice the corner radius of getDirectionPath, clockwise, with no
     * tail.
     */
    public static Path getSystemMessagePopPath(RectF rect){
        Path path = new Path();
        path.addRoundRect(rect.left, rect.top, rect.right, rect.bottom, 20, 20, Path.Direction.CW);
        return path;
    }

    /**
     * Always returns an array of length 2. Style -1 returns two nulls. Every other style first
     * gets a fill Paint; style 17 then discards it and keeps only an outline. A style missing from
     * the chain keeps a new Paint at its default color.
     */
    public static Paint[] getPaints(RectF rect, int style){
        Paint paint1 = null;
        Paint paint2 = null;
        if(style != -1){
            paint1 = new Paint();
        }

        if(style == 0){
            paint1.setColor(Color.parseColor(POP_DEFAULT_BG_COLOR));
        //气泡颜色
        }else if(style==1){
            paint1.setColor(Color.parseColor(RED_PACKAGE_POP_BG_COLOR));
        }else if(style==2){
            paint1.setColor(Color.parseColor(TRANSFER_POP_BG_COLOR));
        }else if(style==15){
            paint1.setColor(Color.parseColor("#F2EEC8"));
        }else if(style==16){
            // Horizontal gradient along the top edge from left to right. CLAMP repeats the end
            // colors beyond the rect.
            paint1.setShader(new LinearGradient(rect.left, rect.top, rect.right, rect.top, Color.parseColor("#FDD817"), Color.parseColor("#EB2B09"), Shader.TileMode.CLAMP));
        }else if(style==17){
            paint2 = new Paint();
            paint2.setColor(Color.parseColor("#0CFF45"));
            paint1 = null;
        }else if(style==18){
            paint1.setColor(Color.parseColor("#FEDE27"));
            paint2 = new Paint();
            paint2.setColor(Color.parseColor("#BC742C"));
        }else if(style==19){
            paint1.setColor(Color.parseColor("#FFFFFF"));
        }else if(style==20){
            paint1.setColor(Color.parseColor("#000000"));
        }else if(style==21){
            paint1.setColor(Color.parseColor("#FFFFFF"));
        }else if(style==3){
            paint1.setColor(Color.parseColor(POP_DEFAULT_BG_COLOR));
        }else if(style==4){
            paint1.setColor(Color.parseColor("#FFFFFF"));
        }else if(style==5){
            paint1.setColor(Color.parseColor("#D7DAE0"));
        }else if(style==6){
            // Vertical gradients, used here and by styles 7, 8, 10, 13 and 14, run from rect.top
            // to rect.bottom. The shader keeps these coordinates, so the paints must be rebuilt
            // whenever the bubble rect changes.
            paint1.setShader(new LinearGradient(rect.left, rect.top, rect.left, rect.bottom, Color.parseColor("#FFFFFF"), Color.parseColor("#FF5700"),
                    Shader.TileMode.CLAMP));
            paint2 = new Paint();
            paint2.setColor(Color.parseColor("#FF5700"));
        }else if(style==7){
            paint1.setShader(new LinearGradient(rect.left, rect.top, rect.left, rect.bottom, Color.parseColor("#E6FFAC"), Color.parseColor("#FFDE56"),
                    Shader.TileMode.CLAMP));
            paint2 = new Paint();
            paint2.setColor(Color.parseColor("#FFB31E"));
        }else if(style==8){
            paint1.setShader(new LinearGradient(rect.left, rect.top, rect.left, rect.bottom, Color.parseColor("#FFFFFF"), Color.parseColor("#E7E7E7"),
                    Shader.TileMode.CLAMP));
            paint2 = new Paint();
            paint2.setColor(Color.parseColor("#DADADA"));
        }else if(style==9){
            paint1.setColor(Color.parseColor("#60DAFF"));
        }else if(style==10){
            paint1.setShader(new LinearGradient(rect.left, rect.top, rect.left, rect.bottom, Color.parseColor("#C8D8FF"), Color.parseColor("#E4FFD9"),
                    Shader.TileMode.CLAMP));
            paint2 = new Paint();
            // The four stops lie at fractions 0, 0.25, 0.5 and 1 of the width. For a 278-wide rect
            // that is x = 0, 69.5, 139 and 278.
            int[] colors = new int[]{Color.parseColor("#CDFFFB"), Color.parseColor("#FFF193"), Color.parseColor("#8276F9"), Color.parseColor("#FA08FF")};
            float[] pos = new float[]{0.0f, 0.25f, 0.5f, 1.0f};
            paint2.setShader(new LinearGradient(rect.left, rect.top, rect.right, rect.top, colors, pos, Shader.TileMode.CLAMP));
        }else if(style==12){
            paint1.setColor(Color.parseColor("#5A6561"));
            paint2 = new Paint();
            paint2.setColor(Color.parseColor("#FFB31E"));
        }else if(style==13){
            paint1.setShader(new LinearGradient(rect.left, rect.top, rect.left, rect.bottom, Color.parseColor("#FFFFFF"), Color.parseColor("#B3E5FF"),
                    Shader.TileMode.CLAMP));
            paint2 = new Paint();
            paint2.setColor(Color.parseColor("#80DDFF"));
        }else if(style==14){
            paint1.setShader(new LinearGradient(rect.left, rect.top, rect.left, rect.bottom, Color.parseColor("#FFFFFF"), Color.parseColor("#FEFFAF"),
                    Shader.TileMode.CLAMP));
            paint2 = new Paint();
            paint2.setColor(Color.parseColor("#FC481B"));
        }else if(style==11){
            paint1.setColor(Color.parseColor("#1391F0"));
        }



        // The outline is turned into a 1-unit stroke so that drawing the path gives a border
        // instead of a second fill. This width is not scaled by any zoom.
        if(paint2 != null){
            paint2.setStyle(Paint.Style.STROKE);
            paint2.setStrokeWidth(1);
        }
        // Callers read index 0 as the fill and index 1 as the outline, so this order must stay
        // fixed.
        return new Paint[]{paint1, paint2};

    }
}
