/*
 * Draws caption lines word by word onto an Android Canvas, with the styling picked by the line's
 * render mode: 2 is a multi-stop gradient, 1 is a two-colour vertical gradient, 3 takes per-word
 * styles from WordInfo, and any other value gives a solid colour or a tiled drawable. drawLines
 * translates to the caption bound and calls drawWords once per LineLayout. drawWords works out
 * each word's position and baseline from the layout's rects. It then draws the text itself, hands
 * it to a DrawListener, or renders it once into a cached bitmap and passes that on. The bitmap
 * cache is shared across calls, indexed by word position, and emptied by init. Geometry getters
 * and setters forward to the CaptionFrame.
 */
package com.dalmeren.bookae;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.graphics.Shader;
import android.text.TextUtils;

import com.valnero.animation.captions.CaptionStyle;
import com.valnero.animation.data.LineInfo;
import com.valnero.animation.data.WordInfo;
import com.valnero.animation.utils.EditTextUtils;
import com.valnero.animation.utils.TypefaceUtil;

import java.util.ArrayList;

/**
 * The caller's Paint is reconfigured in place for every word and every stroke or fill pass, so
 * colour, shader, style and alpha set for one word carry into the next unless a later branch
 * overwrites them.
 */
public class WordCaptionStyle extends CaptionStyle {
    protected float outlineWidth = 5F;
    protected int lineIndex = 0;
    /**
     * Holds all geometry (edges, totals, centre, scale, rotation, alignment, mask colour);
     * getScale's value also sets the size of cached word bitmaps.
     */
    protected CaptionFrame caption;
    /**
     * Stored by setListener; drawWords and drawLines use the listener passed to them as an
     * argument rather than this field.
     */
    protected DrawListener listener;
    /**
     * Returned unchanged by getDrawArea.
     */
    protected RectF drawArea;

    /**
     * Starts at -1 and init sets it back to -1.
     */
    protected int currentLine = -1;
    public interface DrawListener{
        /**
         * Called in the cache branch once per word with the new or cached bitmap, the word rect
         * relative to the line bound, the word's top-left x/y and baseline in bound coordinates,
         * and the shared paint as last configured.
         */
        void drawWordBitmap(Canvas canvas, float progress,  String word, Bitmap bitmap, int wordIndex, int wordCount, RectF bounds, float x, float y, float fontBaseline, Paint textPaint);
        /**
         * Asked for every word; true sends the word through the bitmap cache and drawWordBitmap,
         * false through drawWord or a plain drawText.
         */
        boolean useBitmapCache();
        boolean isOverlayEnabled();
        /**
         * Called once per LineLayout, after all its words, with the whole bitmap cache.
         */
        void drawOverlay(Canvas canvas, float progress, LineLayout lineLayout, ArrayList<Bitmap> bitmaps);

        /**
         * Called in the direct branch: first with the stroke-configured paint when the line has a
         * border, then with the fill paint; the lineIndex and totalLines slots receive the word
         * index and word total.
         */
        void drawWord(Canvas canvas, LineInfo lineInfo, float progress, String textLine, int lineIndex, int totalLines, RectF bounds, float x, float y, float fontBaseline, Paint textPaint);
    }

    /**
     * Strips "\n" entries from each line's word list in place; they are gathered first because
     * removing from an ArrayList while a for-each loop walks it throws
     * ConcurrentModificationException, and removeAll then drops every matching entry.
     */
    public WordCaptionStyle(Context context, CaptionFrame caption, ArrayList<LineInfo> lineInfos) {
        super(context, lineInfos);
        this.caption = caption;

        for(int i=0;i<mLineInfos.size();i++){
            ArrayList<WordInfo> wordInfos = mLineInfos.get(i).getWordInfos();
            ArrayList<WordInfo> removeWordInfos= new ArrayList<>();
            for (WordInfo wordInfo : wordInfos) {
                if (TextUtils.equals("\n",wordInfo.getText())){
                    removeWordInfos.add(wordInfo);
                }
            }
            wordInfos.removeAll(removeWordInfos);
        }
    }
    /**
     * Per-word bitmaps keyed by position: entry i is the bitmap for word index i of the line text;
     * it is shared by all lines and modes until init clears it.
     */
    protected  ArrayList<Bitmap> bitmapCache = new ArrayList<>();

    /**
     * Draws the words of one LineLayout, taking indices startIndex..endIndex inclusive. bound is
     * the layout's own bounds, so word rects are offset by bound.left/top. Each mode sets
     * typeface, bold, underline, skew, size and shadow from its source, then per word either
     * renders into a cached bitmap or draws stroke then fill.
     */
    protected void drawWords(Canvas canvas, LineInfo lineInfo, float progress, LineLayout line, Paint paint, RectF bound,int alpha, DrawListener listener) {

        // Mode 2: gradient with any number of stops from the line's colour and position arrays.
        if(lineInfo.getRenderMode() == 2){
            //设置渐变色
            String[] mColors = lineInfo.getGradientColors();
            float[] mPositions = lineInfo.getGradientPosition();
            int[] colors = new int[mColors.length];
            for (int i1 = 0; i1 < mColors.length; i1++) {
                colors[i1] = Color.parseColor(mColors[i1]);
            }

            paint.setTypeface(TypefaceUtil.createTypeface(lineInfo.getFontPath()));
            paint.setFakeBoldText(lineInfo.isBold());
            paint.setUnderlineText(lineInfo.isUnderlined());
            // Slanted text uses a fixed skew of -0.5; otherwise skew is reset to 0 so an earlier
            // slanted line does not carry over.
            paint.setTextSkewX(lineInfo.isSlant() ? -0.5f : 0);
            paint.setStyle(Paint.Style.FILL);
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setTextSize(lineInfo.getTextSize());

            // Removes any shadow left on the shared paint by an earlier line before one is
            // possibly set again.
            paint.clearShadowLayer();
            float shadowRadius = lineInfo.getShadowRadius();
            String shadowColor = lineInfo.getShadowColor();
            // Shadow colour falls back from the shadow colour to the text colour and then to
            // white, so the shadow is decided by shadowRadius > 0 alone.
            if(TextUtils.isEmpty(shadowColor)){
                shadowColor = lineInfo.getTextColor();
            }
            if(TextUtils.isEmpty(shadowColor)){
                shadowColor = "#FFFFFF";
            }

            if(shadowRadius > 0 && !TextUtils.isEmpty(shadowColor)){
                paint.setShadowLayer(shadowRadius, lineInfo.getShadowOffsetX(), lineInfo.getShadowOffsetY(), Color.parseColor(shadowColor));
            }

            // 设置文字垂直居中
            Paint.FontMetricsInt fm = paint.getFontMetricsInt();
            // Newlines are removed so split indices line up with the layout's word indices;
            // getWord fetches unit i from the splitStrWidthEmoji result.
            String textStr = lineInfo.getStr().replace("\n","");
            ArrayList<String> textSplits = EditTextUtils.splitStrWidthEmoji(textStr);
            // Rects are stored per layout, so word i's rect sits at i - startIndex.
            for (int i = line.getStartIndex(); i <= line.getEndIndex(); i++) {
                String word = EditTextUtils.getWord(textSplits, i);

                RectF wordRect = line.getRects().get(i-line.getStartIndex());
                // Centres the glyphs vertically in the word rect. With bound.top 100, centerY 25,
                // fm.top -40 and fm.bottom 10, the int expression (10 + -40)/2 gives -15, so the
                // baseline is 100 + 25 + 15 = 140.
                float baseline = bound.top +wordRect.centerY() - (fm.bottom + fm.top) / 2;
                float x = bound.left + wordRect.left;
                float y = bound.top + wordRect.top;
                if(listener!=null && listener.useBitmapCache()){
                    // A word past the cache's end counts as not yet rendered.
                    Bitmap bitmap =i<bitmapCache.size()?bitmapCache.get(i):null;
                    if(bitmap == null){
                        // Bitmaps are rendered at canvas width / 600 times the caption scale. For
                        // example, a 1200 px wide canvas gives a factor of 2, and with a scale of
                        // 1.5 a 40×50 word rect becomes an 120×150 bitmap. The (int) casts
                        // truncate, and Bitmap.createBitmap rejects a width or height of 0, so
                        // both sizes are kept at least 1.
                        float padding = canvas.getWidth()*1.0f/600f;
                        bitmap = Bitmap.createBitmap(Math.max(1, (int) (wordRect.width() * getScale()*padding)), Math.max(1, (int) (wordRect.height() * getScale()*padding)), Bitmap.Config.ARGB_8888);
                        // The temp canvas is scaled so drawing in word-rect units fills the
                        // enlarged bitmap, and the draw filter turns on anti-aliasing and bitmap
                        // filtering for everything drawn on it.
                        Canvas tempCanvas = new Canvas(bitmap);
                        tempCanvas.scale(getScale()*padding, getScale()*padding);
                        tempCanvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
                        //描边
                        paint.setAlpha(alpha);
                        if(lineInfo.getBorderWidth() > 0 && !TextUtils.isEmpty(lineInfo.getBorderColor())){
                            paint.setStyle(Paint.Style.STROKE);
                            paint.setColor(Color.parseColor(lineInfo.getBorderColor()));
                            paint.setShader(null);
                            paint.setStrokeWidth(lineInfo.getBorderWidth() * lineInfo.getTextSize()/30);
                            paint .setAlpha(alpha);
                            // Inside the bitmap the baseline is relative to the rect top. With
                            // height 50 and fm sum -30 it is 25 - (-15) = 40, which matches the
                            // on-canvas baseline minus the rect's top.
                            tempCanvas.drawText(word, 0, wordRect.height()/2- (fm.bottom + fm.top)/2, paint);

                        }
                        //填充文字
                        paint.setStyle(Paint.Style.FILL);
                        // 渐变相对于单字位图的原点偏移
                        if(!lineInfo.isVertical())
                            paint.setShader(new LinearGradient(-wordRect.left, 0, -wordRect.left + bound.width(), 0, colors, mPositions, Shader.TileMode.CLAMP));
                        else
                            paint.setShader(new LinearGradient(0, -wordRect.top, 0, bound.height() - wordRect.top, colors, mPositions, Shader.TileMode.CLAMP));
                        // The shader starts at -wordRect.left, so bitmap x 0 samples the gradient
                        // where the word sits in the line. A word at left 120 in a 400-wide bound
                        // gets a gradient from -120 to 280; the vertical case offsets by
                        // wordRect.top the same way.
                        tempCanvas.drawText(word, 0, wordRect.height()/2 - (fm.bottom + fm.top)/2, paint);
                        //缓冲字的bitmap
                        bitmapCache.add(i, bitmap);
                    }

                    // The add(i, bitmap) just before inserts at index i, and ArrayList accepts
                    // that only while i is no greater than the current size. The total passed here
                    // is textStr.length(), the newline-stripped string length.
                    listener.drawWordBitmap(canvas,progress,word,bitmap,i,textStr.length(),line.getRects().get(i-line.getStartIndex()), x, y, baseline, paint);
                }else {
                    // Stroke is drawn before fill so the fill sits on top of the outline. The
                    // stroke width scales with text size, so border 2 at size 60 gives 2 * 60 / 30
                    // = 4.
                    if(lineInfo.getBorderWidth() > 0 && !TextUtils.isEmpty(lineInfo.getBorderColor())){
                        paint.setStyle(Paint.Style.STROKE);
                        paint.setColor(Color.parseColor(lineInfo.getBorderColor()));
                        paint.setShader(null);
                        paint.setStrokeWidth(lineInfo.getBorderWidth() * lineInfo.getTextSize()/30);
                        paint .setAlpha(alpha);
                        if(listener!=null){
                            listener.drawWord(canvas,lineInfo,progress,word,i,textStr.length(),line.getRects().get(i-line.getStartIndex()), x, y, baseline, paint);
                        }else {
                            // Without a listener the outline goes straight onto the canvas at the
                            // same x as the fill.
                            canvas.drawText(word, bound.left + line.getRects().get(i-line.getStartIndex()).left, baseline, paint);
                        }
                    }
                    paint.setStyle(Paint.Style.FILL);
                    // The gradient spans the full bound width, or height when vertical, in canvas
                    // coordinates, so all words in the line share one continuous gradient.
                    if(!lineInfo.isVertical())
                        paint.setShader(new LinearGradient(bound.left, bound.top, bound.right, bound.top, colors, mPositions, Shader.TileMode.CLAMP));
                    else
                        paint.setShader(new LinearGradient(bound.left, bound.top, bound.left, bound.bottom, colors, mPositions, Shader.TileMode.CLAMP));
                    //填充
                    paint .setAlpha(alpha);
                    // The listener receives the fill-configured paint in this second call for the
                    // same word.
                    if(listener!=null){
                        listener.drawWord(canvas,lineInfo,progress,word,i,textStr.length(),line.getRects().get(i-line.getStartIndex()), x, y, baseline, paint);
                    }else {
                        canvas.drawText(word, x, baseline, paint);
                    }
                }
            }
        }else if(lineInfo.getRenderMode() == 1) {
            // Mode 1: only the first two gradient colours are used, running top to bottom across
            // the line bound.
            String[] mColors = lineInfo.getGradientColors();
            // Built once per layout and reused for every word's fill on the canvas.
            LinearGradient linearGradient = new LinearGradient(0, bound.top, 0, bound.bottom, Color.parseColor(mColors[0]), Color.parseColor(mColors[1]), Shader.TileMode.CLAMP);

            paint.setTypeface(TypefaceUtil.createTypeface(lineInfo.getFontPath()));
            paint.setFakeBoldText(lineInfo.isBold());
            paint.setUnderlineText(lineInfo.isUnderlined());
            paint.setTextSkewX(lineInfo.isSlant() ? -0.5f : 0);
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setTextSize(lineInfo.getTextSize());

            // Unlike mode 2, this mode does not clear an earlier shadow first; one is only added
            // when the radius is positive.
            float shadowRadius = lineInfo.getShadowRadius();
            String shadowColor = lineInfo.getShadowColor();
            if(TextUtils.isEmpty(shadowColor)){
                shadowColor = lineInfo.getTextColor();
            }
            if(TextUtils.isEmpty(shadowColor)){
                shadowColor = "#FFFFFF";
            }

            if(shadowRadius > 0 && !TextUtils.isEmpty(shadowColor)){
                paint.setShadowLayer(shadowRadius, lineInfo.getShadowOffsetX(), lineInfo.getShadowOffsetY(), Color.parseColor(shadowColor));
            }

            // 设置文字垂直居中
            Paint.FontMetricsInt fm = paint.getFontMetricsInt();
            String textStr = lineInfo.getStr().replace("\n","");
            ArrayList<String> textSplits = EditTextUtils.splitStrWidthEmoji(textStr);
            for (int i = line.getStartIndex(); i <= line.getEndIndex(); i++) {
                String word = EditTextUtils.getWord(textSplits, i);

                RectF wordRect = line.getRects().get(i-line.getStartIndex());
                float baseline = bound.top +wordRect.centerY() - (fm.bottom + fm.top) / 2;
                float x = bound.left + wordRect.left;
                float y = bound.top + wordRect.top;
                if(listener!=null && listener.useBitmapCache()){
                    Bitmap bitmap =i<bitmapCache.size()?bitmapCache.get(i):null;
                    if(bitmap == null){
                        float padding = canvas.getWidth()*1.0f/600f;
                        bitmap = Bitmap.createBitmap(Math.max(1, (int) (wordRect.width() * getScale()*padding)), Math.max(1, (int) (wordRect.height() * getScale()*padding)), Bitmap.Config.ARGB_8888);
                        Canvas tempCanvas = new Canvas(bitmap);
                        tempCanvas.scale(getScale()*padding, getScale()*padding);
                        tempCanvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
                        //描边
                        if(lineInfo.getBorderWidth() > 0 && !TextUtils.isEmpty(lineInfo.getBorderColor())){
                            paint.setStyle(Paint.Style.STROKE);
                            paint.setColor(Color.parseColor(lineInfo.getBorderColor()));
                            paint.setStrokeWidth(lineInfo.getBorderWidth() * lineInfo.getTextSize()/30);
                            paint.setShader(null);
                            paint .setAlpha(alpha);
                            tempCanvas.drawText(word, 0, wordRect.height()/2 - (fm.bottom + fm.top)/2, paint);
                        }
                        //填充文字
                        paint.setStyle(Paint.Style.FILL);
                        // While a shader is set Paint ignores the colour's RGB and keeps only its
                        // alpha, so the gradient set next decides the fill.
                        if(!TextUtils.isEmpty(lineInfo.getTextColor())){
                            paint.setColor(Color.parseColor(lineInfo.getTextColor()));
                        }
                        // Each word bitmap carries the full two-colour gradient over its own rect
                        // height, from 0 to wordRect.height().
                        paint.setShader(new LinearGradient(0, 0, 0, wordRect.height(), Color.parseColor(mColors[0]), Color.parseColor(mColors[1]), Shader.TileMode.CLAMP));
                        //填充
                        paint .setAlpha(alpha);
                        tempCanvas.drawText(word, 0, wordRect.height()/2 - (fm.bottom + fm.top)/2, paint);

                        //缓冲字的bitmap
                        bitmapCache.add(i, bitmap);
                    }

                    // The shared paint is given the line-wide gradient before being passed on,
                    // since the bitmap branch above may have left a per-word shader on it.
                    paint.setShader(linearGradient);
                    listener.drawWordBitmap(canvas,progress,word,bitmap,i,textStr.length(),line.getRects().get(i-line.getStartIndex()), x, y, baseline, paint);
                }else {
                    // Same stroke-then-fill order as mode 2, with the line-wide vertical gradient
                    // as the fill.
                    if(lineInfo.getBorderWidth() > 0 && !TextUtils.isEmpty(lineInfo.getBorderColor())){
                        paint.setStyle(Paint.Style.STROKE);
                        paint.setShader(null);
                        if(!TextUtils.isEmpty(lineInfo.getBorderColor())){
                            paint.setColor(Color.parseColor(lineInfo.getBorderColor()));
                        }
                        paint.setStrokeWidth(lineInfo.getBorderWidth() * lineInfo.getTextSize()/30);
                        paint .setAlpha(alpha);
                        if(listener!=null){
                            listener.drawWord(canvas,lineInfo,progress,word,i,textStr.length(),line.getRects().get(i-line.getStartIndex()), x, y, baseline, paint);
                        }else {
                            canvas.drawText(word, bound.left + line.getRects().get(i-line.getStartIndex()).left, baseline, paint);
                        }
                    }
                    paint.setStyle(Paint.Style.FILL);
                    paint.setShader(linearGradient);
                    //填充
                    paint .setAlpha(alpha);
                    if(listener!=null){
                        listener.drawWord(canvas,lineInfo,progress,word,i,textStr.length(),line.getRects().get(i-line.getStartIndex()), x, y, baseline, paint);
                    }else {
                        canvas.drawText(word, x, baseline, paint);
                    }
                }
            }
        }else if(lineInfo.getRenderMode() == 3){
            // Mode 3: each word carries its own font, size, colours, border and shadow. The list
            // is rebuilt without "\n" entries so index i matches the layout's indices; a null list
            // leaves it empty.
            ArrayList<WordInfo> wordInfos = lineInfo.getWordInfos();
            ArrayList<WordInfo> currentWordInfos = new ArrayList<>();
            if(wordInfos!=null){
                for(WordInfo info:wordInfos){
                    if(TextUtils.equals(info.getText(), "\n")){
                        continue;
                    }
                    currentWordInfos.add(info);
                }
            }
            for(int i = line.getStartIndex(); i <= line.getEndIndex(); i++){
                WordInfo drawText = currentWordInfos.get(i);
                // The shared paint is configured per word, since size and typeface can differ from
                // word to word.
                paint.setTypeface(TypefaceUtil.createTypeface(drawText.getTypeface()));
                paint.setFakeBoldText(drawText.isBold());
                paint.setUnderlineText(drawText.isUnderlined());
                paint.setTextSkewX(drawText.isSlant() ? -0.5f : 0);
                paint.setTextAlign(Paint.Align.LEFT);
                paint.setTextSize(drawText.getSize());

                // A fresh paint per word renders the cached bitmap, so the bitmap pass leaves the
                // shared paint untouched; anti-aliasing for it comes from the temp canvas's draw
                // filter.
                Paint bitmapPaint = new Paint();
                bitmapPaint.setTypeface(TypefaceUtil.createTypeface(drawText.getTypeface()));
                bitmapPaint.setFakeBoldText(drawText.isBold());
                bitmapPaint.setUnderlineText(drawText.isUnderlined());
                bitmapPaint.setTextSkewX(drawText.isSlant() ? -0.5f : 0);
                bitmapPaint.setTextAlign(Paint.Align.LEFT);
                bitmapPaint.setTextSize(drawText.getSize());

                float shadowRadius = drawText.getShadowRadius();
                String shadowColor = drawText.getShadowColor();
                if(TextUtils.isEmpty(shadowColor)){
                    shadowColor = drawText.getColor();
                }
                if(TextUtils.isEmpty(shadowColor)){
                    shadowColor = "#FFFFFF";
                }

                // Cleared per word so one word's shadow does not stay on the next word's shared
                // paint; bitmapPaint starts fresh each time.
                paint.clearShadowLayer();
                if(shadowRadius > 0 && !TextUtils.isEmpty(shadowColor)){
                    paint.setShadowLayer(shadowRadius, drawText.getShadowOffsetX(), drawText.getShadowOffsetY(), Color.parseColor(shadowColor));
                    bitmapPaint.setShadowLayer(shadowRadius, drawText.getShadowOffsetX(), drawText.getShadowOffsetY(), Color.parseColor(shadowColor));
                }
                // Alpha is applied before any stroke or fill is drawn into the bitmap.
                bitmapPaint.setAlpha(alpha);

                // 设置文字垂直居中
                Paint.FontMetricsInt fm = paint.getFontMetricsInt();
                RectF wordRect = line.getRects().get(i-line.getStartIndex());
                float baseline = bound.top +wordRect.centerY() - (fm.bottom + fm.top) / 2;
                float x = bound.left + wordRect.left;
                float y = bound.top + wordRect.top;
                if(listener!=null && listener.useBitmapCache()){
                    Bitmap bitmap =i<bitmapCache.size()?bitmapCache.get(i):null;
                    if(bitmap == null){
                        float padding = canvas.getWidth()*1.0f/600f;
                        bitmap = Bitmap.createBitmap(Math.max(1, (int) (wordRect.width() * getScale()*padding)), Math.max(1, (int) (wordRect.height() * getScale()*padding)), Bitmap.Config.ARGB_8888);
                        Canvas tempCanvas = new Canvas(bitmap);
                        tempCanvas.scale(getScale()*padding, getScale()*padding);
                        tempCanvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
                        //描边
                        if(drawText.getBorderWidth() > 0 && !TextUtils.isEmpty(drawText.getBorderColor())){
                            bitmapPaint.setStyle(Paint.Style.STROKE);
                            bitmapPaint.setColor(Color.parseColor(drawText.getBorderColor()));
                            bitmapPaint.setStrokeWidth(drawText.getBorderWidth() * drawText.getSize()/30);
                            bitmapPaint .setAlpha(alpha);
                            tempCanvas.drawText(drawText.getText(), 0, wordRect.height()/2 - (fm.bottom + fm.top)/2, bitmapPaint);
                        }
                        //填充文字
                        bitmapPaint.setStyle(Paint.Style.FILL);
                        if(drawText.isGradient()){
                            String[] mColors = drawText.getGradientColors();
                            // The per-word bitmap gradient runs from 0 to the whole bound height,
                            // not the word rect height as in mode 1.
                            bitmapPaint.setShader(new LinearGradient(0, 0, 0, bound.height(), Color.parseColor(mColors[0]), Color.parseColor(mColors[1]), Shader.TileMode.CLAMP));
                        }else {
                            if(!TextUtils.isEmpty(drawText.getColor())){
                                bitmapPaint.setColor(Color.parseColor(drawText.getColor()));
                            }
                            bitmapPaint.setShader(null);
                        }
                        tempCanvas.drawText(drawText.getText(), 0, wordRect.height()/2 - (fm.bottom + fm.top)/2, bitmapPaint);
                        //缓冲字的bitmap
                        bitmapCache.add(i, bitmap);

                    }

                    // The listener receives the shared paint, not bitmapPaint, and the total is
                    // the count of non-newline words.
                    listener.drawWordBitmap(canvas,progress,drawText.getText(),bitmap,i,currentWordInfos.size(),line.getRects().get(i-line.getStartIndex()), x, y, baseline, paint);
                }else {
                    if(drawText.getBorderWidth() > 0 && !TextUtils.isEmpty(drawText.getBorderColor())){
                        paint.setStyle(Paint.Style.STROKE);
                        paint.setColor(Color.parseColor(drawText.getBorderColor()));
                        paint.setShader(null);
                        paint.setStrokeWidth(drawText.getBorderWidth() * drawText.getSize()/30);
                        paint .setAlpha(alpha);
                        if(listener!=null){
                            listener.drawWord(canvas,lineInfo,progress,drawText.getText(),i,currentWordInfos.size(),line.getRects().get(i-line.getStartIndex()), x, y, baseline, paint);
                        }else {
                            canvas.drawText(drawText.getText(), bound.left + line.getRects().get(i-line.getStartIndex()).left, baseline, paint);
                        }
                    }

                    // The gradient fill spans the line bound vertically in canvas coordinates.
                    if(drawText.isGradient()){
                        String[] mColors = drawText.getGradientColors();
                        paint.setShader(new LinearGradient(0, bound.top, 0, bound.bottom, Color.parseColor(mColors[0]), Color.parseColor(mColors[1]), Shader.TileMode.CLAMP));
                    }else {
                        if(!TextUtils.isEmpty(drawText.getColor())){
                            // A colour string starting with "g_" is treated as a drawable resource
                            // name in this package and tiled as a repeating BitmapShader instead
                            // of being parsed as a colour.
                            if(drawText.getColor().startsWith("g_")){
                                Bitmap bitmapShade = BitmapFactory.decodeResource(mContext.getResources(), mContext.getResources().getIdentifier(
                                        drawText.getColor(), "drawable", mContext.getPackageName()));
                                //设置着色器
                                paint.setShader(new BitmapShader(bitmapShade, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
                            }else {
                                paint.setColor(Color.parseColor(drawText.getColor()));
                                paint.setShader(null);
                            }
                        }else {
                            // With no colour the shader is cleared and the paint keeps whatever
                            // colour it last had.
                            paint.setShader(null);
                        }
                    }
                    paint.setStyle(Paint.Style.FILL);
                    //填充
                    paint .setAlpha(alpha);
                    if(listener!=null){
                        listener.drawWord(canvas,lineInfo,progress,drawText.getText(),i,currentWordInfos.size(),line.getRects().get(i-line.getStartIndex()), x, y, baseline, paint);
                    }else {
                        canvas.drawText(drawText.getText(), x, baseline, paint);
                    }
                }
            }
        }else {
            // Any other render mode: a single text colour or a "g_" drawable fill per line.
            paint.setTypeface(TypefaceUtil.createTypeface(lineInfo.getFontPath()));
            paint.setFakeBoldText(lineInfo.isBold());
            paint.setUnderlineText(lineInfo.isUnderlined());
            paint.setTextSkewX(lineInfo.isSlant() ? -0.5f : 0);
            paint.setStyle(Paint.Style.FILL);
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setTextSize(lineInfo.getTextSize());

            float shadowRadius = lineInfo.getShadowRadius();
            String shadowColor = lineInfo.getShadowColor();
            if(TextUtils.isEmpty(shadowColor)){
                shadowColor = lineInfo.getTextColor();
            }
            if(TextUtils.isEmpty(shadowColor)){
                shadowColor = "#FFFFFF";
            }
            if(shadowRadius > 0 && !TextUtils.isEmpty(shadowColor)){
                paint.setShadowLayer(shadowRadius, lineInfo.getShadowOffsetX(), lineInfo.getShadowOffsetY(), Color.parseColor(shadowColor));
            }
            // 设置文字垂直居中
            Paint.FontMetricsInt fm = paint.getFontMetricsInt();
            String textStr = lineInfo.getStr().replace("\n","");
            ArrayList<String> textSplits = EditTextUtils.splitStrWidthEmoji(textStr);
            for (int i = line.getStartIndex(); i <= line.getEndIndex(); i++) {
                String word = EditTextUtils.getWord(textSplits, i);

                RectF wordRect = line.getRects().get(i-line.getStartIndex());
                float baseline = bound.top +wordRect.centerY() - (fm.bottom + fm.top) / 2;
                float x = bound.left + wordRect.left;
                float y = bound.top + wordRect.top;
                if(listener!=null && listener.useBitmapCache()){
                    Bitmap bitmap =i<bitmapCache.size()?bitmapCache.get(i):null;
                    if(bitmap == null){
                        float padding = canvas.getWidth()*1.0f/600f;
                        bitmap = Bitmap.createBitmap(Math.max(1, (int) (wordRect.width() * getScale()*padding)), Math.max(1, (int) (wordRect.height() * getScale()*padding)), Bitmap.Config.ARGB_8888);
                        Canvas tempCanvas = new Canvas(bitmap);
                        tempCanvas.scale(getScale()*padding, getScale()*padding);
                        tempCanvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
                        //描边
                        paint.setAlpha(alpha);
                        if(lineInfo.getBorderWidth() > 0 && !TextUtils.isEmpty(lineInfo.getBorderColor())){
                            paint.setStyle(Paint.Style.STROKE);
                            if(!TextUtils.isEmpty(lineInfo.getBorderColor())){
                                paint.setColor(Color.parseColor(lineInfo.getBorderColor()));
                            }
                            paint.setStrokeWidth(lineInfo.getBorderWidth() * lineInfo.getTextSize()/30);
                            paint .setAlpha(alpha);
                            tempCanvas.drawText(word, 0, wordRect.height()/2 - (fm.bottom + fm.top)/2, paint);//描边

                        }
                        //填充文字
                        paint.setStyle(Paint.Style.FILL);
                        // With an empty text colour the fill reuses the paint's current colour,
                        // which may be the border colour set just above.
                        if(!TextUtils.isEmpty(lineInfo.getTextColor())){
                            paint.setColor(Color.parseColor(lineInfo.getTextColor()));
                        }
                        tempCanvas.drawText(word, 0, wordRect.height()/2 - (fm.bottom + fm.top)/2, paint);
                        //缓冲字的bitmap
                        bitmapCache.add(i, bitmap);
                    }

                    // The paint is passed with whatever shader and colour the last pass left on
                    // it.
                    listener.drawWordBitmap(canvas,progress,word,bitmap,i,textStr.length(),line.getRects().get(i-line.getStartIndex()), x, y, baseline, paint);
                }else {
                    // The stroke pass clears the shader so the outline uses the plain border
                    // colour.
                    if(lineInfo.getBorderWidth() > 0 && !TextUtils.isEmpty(lineInfo.getBorderColor())){
                        paint.setStyle(Paint.Style.STROKE);
                        paint.setColor(Color.parseColor(lineInfo.getBorderColor()));
                        paint.setStrokeWidth(lineInfo.getBorderWidth() * lineInfo.getTextSize()/30);
                        paint.setShader(null);
                        if(listener!=null){
                            listener.drawWord(canvas,lineInfo,progress,word,i,textStr.length(),line.getRects().get(i-line.getStartIndex()), x, y, baseline, paint);
                        }else {
                            canvas.drawText(word, bound.left + line.getRects().get(i-line.getStartIndex()).left, baseline, paint);
                        }
                    }
                    paint.setStyle(Paint.Style.FILL);

                    // Same "g_" rule as mode 3: a drawable resource tiled as a shader; otherwise
                    // the colour is parsed and the shader is cleared. An empty colour leaves both
                    // unchanged.
                    if(!TextUtils.isEmpty(lineInfo.getTextColor())){
                        if(lineInfo.getTextColor().startsWith("g_")){
                            Bitmap bitmapShade = BitmapFactory.decodeResource(mContext.getResources(), mContext.getResources().getIdentifier(
                                    lineInfo.getTextColor(), "drawable", mContext.getPackageName()));
                            //设置着色器
                            paint.setShader(new BitmapShader(bitmapShade, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
                        }else {
                            paint.setColor(Color.parseColor(lineInfo.getTextColor()));
                            paint.setShader(null);
                        }
                    }
                    //填充
                    paint.setAlpha(alpha);
                    if(listener!=null){
                        listener.drawWord(canvas,lineInfo,progress,word,i,textStr.length(),line.getRects().get(i-line.getStartIndex()), x, y, baseline, paint);
                    }else {
                        // bound.left + rect.left is the same value as x.
                        canvas.drawText(word, bound.left + line.getRects().get(i-line.getStartIndex()).left, baseline, paint);
                    }
                }
            }
        }
        // The overlay runs once per layout, after every word, with the whole cache, including
        // bitmaps from earlier layouts.
        if(listener!=null && listener.isOverlayEnabled()) {
            listener.drawOverlay(canvas, progress, line, bitmapCache);
        }
    }

    /**
     * Draws every LineLayout of one caption line, then restores the canvas so the translation does
     * not leak to later drawing.
     */
    protected void drawLines(Canvas canvas,LineInfo lineInfo, float progress, ArrayList<LineLayout> layouts, Paint paint, RectF bound,int alpha, DrawListener listener) {
        canvas.save();
        if(bound != null){
            // Layout bounds are relative to the caption bound; a null bound leaves the canvas
            // untranslated.
            canvas.translate(bound.left, bound.top);
        }
        for (int i = 0; i < layouts.size(); i++) {
            LineLayout line = layouts.get(i);
            RectF lineBound = line.getBounds();
            // Each layout's own bounds become drawWords' bound, so word rects are offset by that
            // line's origin.
            drawWords(canvas, lineInfo, progress, line, paint, lineBound,alpha,listener);
            // An optional 1 px guide across the layout's vertical middle, drawn after the words so
            // it lies over them.
            if(!TextUtils.isEmpty(lineInfo.getCenterLineColor())){
                Paint linePaint = new Paint();
                linePaint.setColor(Color.parseColor(lineInfo.getCenterLineColor()));
                linePaint.setStyle(Paint.Style.STROKE);
                linePaint.setStrokeWidth(1);
                canvas.drawLine(lineBound.left, lineBound.centerY(), lineBound.right, lineBound.centerY(), linePaint);
            }
        }
        canvas.restore();
    }

    /**
     * Each read goes to caption at call time, so changes made through the setters or on caption
     * directly show at once.
     */
    public float getBottom() {
        return caption.getBottom();
    }

    public float getCenterX() {
        return caption.getCenterX();
    }

    public float getCenterY() {
        return caption.getCenterY();
    }

    public float getLeft() {
        return caption.getLeft();
    }

    public String getMaskColor() {
        return caption.getMaskColor();
    }

    @Override
    public RectF getDrawArea() {
        return drawArea;
    }

    @Override
    public int getRotateDegree() {
        return caption.getRotateDegree();
    }

    @Override
    public float getScale() {
        // This value also sizes cached word bitmaps; bitmaps already in the cache keep their old
        // size until init clears them.
        return caption.getScale();
    }

    public int getMultiLineAlign() {
        return caption.getMultiLineAlign();
    }

    public float getRight() {
        return caption.getRight();
    }

    @Override
    public void init() {
        currentLine = -1;
        if(bitmapCache==null){
            bitmapCache = new ArrayList<>();
        }else {
            bitmapCache.clear();
        }
    }


    public float getTop() {
        return caption.getTop();
    }

    public float getTotalHeight() {
        return caption.getTotalHeight();
    }

    public float getTotalWidth() {
        return caption.getTotalWidth();
    }

    /**
     * Writes all eight geometry values to caption in a fixed order through the individual setters.
     */
    protected void setAllBounds(float left, float top, float right, float bottom, float totalWidth, float totalHeight, float centerX, float centerY) {
        setLeft(left);
        setTop(top);
        setRight(right);
        setBottom(bottom);
        setTotalWidth(totalWidth);
        setTotalHeight(totalHeight);
        setCenterX(centerX);
        setCenterY(centerY);
    }

    public void setBottom(float bottom) {
        caption.setBottom(bottom);
    }

    public void setCenterX(float centerX) {
        caption.setCenterX(centerX);
    }

    public void setCenterY(float centerY) {
        caption.setCenterY(centerY);
    }

    public void setLeft(float left) {
        caption.setLeft(left);
    }

    public void setMultiLineAlign(int multiLineAlign) {
        caption.setMultiLineAlign(multiLineAlign);
    }

    public void setRight(float right) {
        caption.setRight(right);
    }

    @Override
    public void setRotateDegree(int rotateDegree) {
        caption.setRotateDegree(rotateDegree);
    }

    /**
     * Cached bitmaps are not rebuilt when the scale changes; that happens only after init.
     */
    @Override
    public void setScale(float scale) { caption.setScale(scale);}

    public void setTop(float top) {
        caption.setTop(top);
    }

    public void setTotalHeight(float totalHeight) {
        caption.setTotalHeight(totalHeight);
    }

    public void setTotalWidth(float totalWidth) {
        caption.setTotalWidth(totalWidth);
    }

    /**
     * Only stores the field; drawing methods take their listener as a parameter.
     */
    public void setListener(DrawListener listener) {
        this.listener = listener;
    }
}
