/*
 * Keeps the book's pages and renders them into a canvas whose width maps to 600 page units, with
 * the height following the canvas's aspect. A single text drawable is built from the text lines of
 * every page and rebuilt by each page or text callback. Decoded pictures are cached by file path.
 * Each text draw records that text's on-page box by line id, which BookEditView reads back to
 * hit-test and frame the selection, so a text can be selected only after it has been drawn once.
 */
package com.valnero.animation.widget.book;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;

import com.valnero.animation.AnimationDrawConfig;
import com.valnero.animation.data.LineInfo;
import com.valnero.animation.textstyles.geci.GeciTextAnimationDrawable;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Draws the pages of a picture book: each page's background (colour or picture), its pictures
 * and its texts, in a page 600 units wide scaled to the canvas. In edit modes (0, and 2 before
 * export) it draws the page being edited; in preview (1) the page of the time, the page before
 * it turning away (a curtain) during the new page's animation time when the page has a
 * transition. Each text is placed by its alignment, offset, scale and turn, and its area is kept
 * (getDrawConfig) for the edit view.
 */
public class BookDrawer {

    public static final int MODE_EDIT = 0;
    public static final int MODE_PREVIEW = 1;
    public static final int MODE_EXPORT = 2;

    /**
     * Width of the page coordinate space; the height follows the canvas, e.g. a 1080x1920 canvas
     * gives scale 1.8 and a page 1066.7 units tall.
     */
    private static final float PAGE_WIDTH = 600f;

    private final Context mContext;
    private final ArrayList<BookPageInfo> mPages;
    private int mPageIndex;
    private int mMode = MODE_EDIT;
    private GeciTextAnimationDrawable mTextDrawable;
    /**
     * Text boxes by line id, filled by drawText; an entry stays until that line is drawn again or
     * its size comes out empty.
     */
    private final HashMap<String, AnimationDrawConfig> mDrawConfigs = new HashMap<>();
    /**
     * Decoded pictures by file path, emptied only by onPicRemoved; a file that fails to decode is
     * not stored, so it is tried again on each draw.
     */
    private final HashMap<String, Bitmap> mBitmaps = new HashMap<>();
    private final Paint mBitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    private final CurtainAnimateDrawHelper mCurtain = new CurtainAnimateDrawHelper();

    public BookDrawer(Context context, ArrayList<BookPageInfo> pages) {
        mContext = context;
        mPages = pages != null ? pages : new ArrayList<>();
        initText();
    }

    /**
     * Gathers the lines of every page, not just the current one, so the one drawable can size and
     * draw a line from any page, including the page drawn under the curtain.
     */
    private void initText() {
        ArrayList<LineInfo> lines = new ArrayList<>();
        for (BookPageInfo page : mPages) {
            lines.addAll(page.getTextLines());
        }
        mTextDrawable = new GeciTextAnimationDrawable(mContext, lines);
    }

    public void changeMode(int mode) {
        mMode = mode;
    }

    public int getMode() {
        return mMode;
    }

    public ArrayList<BookPageInfo> getAllBookPageInfo() {
        return mPages;
    }

    public int getPageIndex() {
        return mPageIndex;
    }

    public void setPageIndex(int pageIndex) {
        mPageIndex = pageIndex;
    }

    /** The page being edited, or null when there is none. */
    public BookPageInfo getBookPageInfo() {
        if (mPageIndex < 0 || mPageIndex >= mPages.size()) {
            return null;
        }
        return mPages.get(mPageIndex);
    }

    public ArrayList<LineInfo> getCurrentPageAllText() {
        BookPageInfo page = getBookPageInfo();
        return page != null ? page.getTextLines() : new ArrayList<>();
    }

    /** Where the text was last drawn, in page units (600 wide). */
    public AnimationDrawConfig getDrawConfig(String lineId) {
        return mDrawConfigs.get(lineId);
    }

    /**
     * The latest page end, not a sum of durations: pages at 0 for 3 s and at 2 s for 4 s give 6 s.
     */
    public long getTotalDurationUs() {
        long total = 0;
        for (BookPageInfo page : mPages) {
            total = Math.max(total, page.getBeginTimeUs() + page.getDurationUs());
        }
        return total;
    }

    public void onPageChanged() {
        initText();
    }

    public void onTextAdd(LineInfo lineInfo) {
        initText();
    }

    public void onTextChange() {
        initText();
    }

    public void onTextRemoved() {
        initText();
    }

    public void onPicRemoved() {
        mBitmaps.clear();
    }

    /**
     * Takes the first page whose begin-inclusive, end-exclusive span holds the time; a gap or a
     * time past every page falls back to the last page, and -1 comes only when there are no pages.
     */
    private int findPageAt(long timeUs) {
        for (int i = 0; i < mPages.size(); i++) {
            BookPageInfo page = mPages.get(i);
            if (timeUs >= page.getBeginTimeUs() && timeUs < page.getBeginTimeUs() + page.getDurationUs()) {
                return i;
            }
        }
        return mPages.isEmpty() ? -1 : mPages.size() - 1;
    }

    public void draw(Context context, Canvas canvas, long timeUs) {
        // An empty canvas is skipped; with width zero the scale would be zero, and
        // Bitmap.createBitmap rejects a zero size.
        if (canvas.getWidth() == 0 || canvas.getHeight() == 0) {
            return;
        }
        if (mMode != MODE_PREVIEW) {
            BookPageInfo page = getBookPageInfo();
            if (page != null) {
                drawPage(canvas, page);
            }
            return;
        }
        int index = findPageAt(timeUs);
        if (index < 0) {
            return;
        }
        BookPageInfo page = mPages.get(index);
        // The new page is drawn first so that the curtain, carrying the previous page, is painted
        // over it.
        drawPage(canvas, page);
        long intoPageUs = timeUs - page.getBeginTimeUs();
        // The curtain runs only from the second page on, for a page with a transition type and a
        // positive animation time, and only during that time after the page begins.
        if (index > 0 && page.getTranslateAnimationType() != 0 && page.getAnimationUs() > 0
                && intoPageUs < page.getAnimationUs()) {
            Bitmap previous = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
            drawPage(new Canvas(previous), mPages.get(index - 1));
            // Progress is the fraction of the animation elapsed: 125000 us into a 500000 us
            // animation passes 0.25.
            mCurtain.drawBitmap(canvas, previous, intoPageUs * 1f / page.getAnimationUs());
        }
    }

    private Bitmap getBitmap(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        Bitmap bitmap = mBitmaps.get(path);
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeFile(path);
            if (bitmap != null) {
                mBitmaps.put(path, bitmap);
            }
        }
        return bitmap;
    }

    /** One page, whole, filling the canvas. */
    private void drawPage(Canvas canvas, BookPageInfo page) {
        float scale = canvas.getWidth() / PAGE_WIDTH;
        float pageHeight = canvas.getHeight() / scale;
        canvas.save();
        canvas.scale(scale, scale);
        drawBackground(canvas, page, pageHeight);
        // Iterates over a copy so a change to the page's list during drawing does not disturb the
        // loop.
        for (BookPicInfo pic : new ArrayList<>(page.getPicList())) {
            Bitmap bitmap = getBitmap(pic.getPath());
            if (bitmap == null) {
                continue;
            }
            RectF crop = pic.getCropRect();
            // Crop fractions become pixels: on an 800x600 picture, a crop of 0.25, 0, 0.75, 1
            // takes pixels 200, 0 to 600, 600.
            Rect src = new Rect((int) (crop.left * bitmap.getWidth()), (int) (crop.top * bitmap.getHeight()),
                    (int) (crop.right * bitmap.getWidth()), (int) (crop.bottom * bitmap.getHeight()));
            RectF area = pic.getArea();
            canvas.save();
            canvas.rotate(pic.getRotateDegree(), area.centerX(), area.centerY());
            canvas.drawBitmap(bitmap, src, area, mBitmapPaint);
            canvas.restore();
        }
        for (LineInfo line : new ArrayList<>(page.getTextLines())) {
            drawText(canvas, line, pageHeight);
        }
        canvas.restore();
    }

    private void drawBackground(Canvas canvas, BookPageInfo page, float pageHeight) {
        if (page.getBgType() == BookPageInfo.BG_TYPE_IMG) {
            Bitmap bitmap = getBitmap(page.getBgValue());
            if (bitmap != null) {
                // Covers the page with the larger of the two scales, centred: a 1200x800 picture
                // on a 600x1066.7 page scales by 1.33 to 1600 wide, left edge at -500.
                float s = Math.max(PAGE_WIDTH / bitmap.getWidth(), pageHeight / bitmap.getHeight());
                float w = bitmap.getWidth() * s;
                float h = bitmap.getHeight() * s;
                canvas.drawBitmap(bitmap, null, new RectF((PAGE_WIDTH - w) / 2, (pageHeight - h) / 2,
                        (PAGE_WIDTH + w) / 2, (pageHeight + h) / 2), mBitmapPaint);
                return;
            }
        }
        // White is also the fallback for a picture background whose file can't be decoded, since
        // that case falls through to here.
        int color = Color.WHITE;
        if (page.getBgType() == BookPageInfo.BG_TYPE_COLOR && !TextUtils.isEmpty(page.getBgValue())) {
            try {
                color = Color.parseColor(page.getBgValue());
            } catch (IllegalArgumentException ignored) {
                // an unreadable colour leaves the page white
            }
        }
        canvas.drawColor(color);
    }

    /**
     * Places the text the way Subtitle.onAlignIndexChange reads it back: its centre at the
     * aligned anchor (left, centre or right; top, middle or bottom) plus its offset, scaled and
     * turned about that centre.
     */
    private void drawText(Canvas canvas, LineInfo line, float pageHeight) {
        Rect size = mTextDrawable.getLineSize(line);
        // A line with no size has its box dropped, so the edit view can no longer select it.
        if (size == null || size.width() <= 0 || size.height() <= 0) {
            mDrawConfigs.remove(line.getId());
            return;
        }
        float w = size.width();
        float h = size.height();
        // Alignment 0 puts the text's edge at the start, 2 at the end, and any other value centres
        // it; for a 200-wide text, 2 gives a centre at x 500.
        float x = line.getAlignX() == 0 ? w / 2 : line.getAlignX() == 2 ? PAGE_WIDTH - w / 2 : PAGE_WIDTH / 2;
        float y = line.getAlignY() == 0 ? h / 2 : line.getAlignY() == 2 ? pageHeight - h / 2 : pageHeight / 2;
        float cx = x + line.getOffsetX();
        float cy = y + line.getOffsetY();
        float scale = line.getScale() > 0 ? line.getScale() : 1f;
        canvas.save();
        // Rotation is set before the translate and scale so it turns the text about its centre on
        // the page, not about its corner.
        canvas.rotate(line.getRotateDegree(), cx, cy);
        canvas.translate(cx - w * scale / 2, cy - h * scale / 2);
        canvas.scale(scale, scale);
        mTextDrawable.drawLine(canvas, 0, line, (int) w, (int) h, 255, Color.BLACK, 0f);
        canvas.restore();
        // The stored box is the unrotated, scaled rectangle in page units; its source rect holds
        // the unscaled text size.
        RectF dest = new RectF(cx - w * scale / 2, cy - h * scale / 2, cx + w * scale / 2, cy + h * scale / 2);
        AnimationDrawConfig config = new AnimationDrawConfig(dest, new RectF(0, 0, w, h));
        config.setDegree(line.getRotateDegree());
        config.setScale(scale);
        mDrawConfigs.put(line.getId(), config);
    }
}
