/*
 * Draws one page at the view's scale and turns touches into selection, text-edit and picture
 * requests, and moves and zooms of a picture. selectPage has to come first: until it gives a page,
 * drawing does nothing, hit tests find nothing and measuring falls back to the default. Each touch
 * event goes to the scale detector and then to the gesture detector. Taps are mapped to page
 * coordinates through findItem, and the listener hears what was hit. The text setters and the drag
 * and pinch handlers read the runtime type of selectedItem and act only on a matching item.
 */
package com.dalmeren.bookae;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.dalmeren.subtitles.entity.Subtitle;
import com.valnero.animation.data.LineInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The editor of one book-list page: its background with the replaceable pictures and texts, scaled
 * to the view's width. A tap selects an item (nothing, on empty space), a tap on the selected
 * picture asks for another one, a double tap on a text opens its text editing; the selected
 * picture is moved by dragging and zoomed by pinching. The text menu's settings go to the selected
 * text.
 */
public class BookNordaNixView extends View {

    /**
     * Callbacks for the host; onItemSelected gets null when a tap lands on empty space, and this
     * view always passes true for refreshList.
     */
    public interface EditViewListener {
        void onItemSelected(ReplaceableItem item, boolean refreshList);

        void onTextEdit(ReplaceableText item);

        void onAddPicture();
    }

    /**
     * Set only by selectPage and null until then; measuring, drawing, scale and findItem all check
     * for null.
     */
    private PageData2 page;
    private EditViewListener listener;
    /**
     * A picture or a text of the current page, or null; each selectPage clears it.
     */
    private ReplaceableItem selectedItem;
    /**
     * Decoded once per selectPage; it is null when the page has no background path or the file
     * cannot be decoded, and then only the items are drawn.
     */
    private Bitmap background;
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;

    public BookNordaNixView(Context context) {
        this(context, null);
    }

    public BookNordaNixView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BookNordaNixView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.parseColor("#FFC107"));
        // onDraw replaces this value with 3 / scale so the frame stays 3 view pixels wide.
        framePaint.setStrokeWidth(3);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Only runs once the double-tap timeout has passed, so a double tap does not also
                // reselect through onTap.
                onTap(e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Pictures are ignored here; a double tap on a picture does nothing.
                ReplaceableItem item = findItem(e.getX(), e.getY());
                if (item instanceof ReplaceableText && listener != null) {
                    // The edited text comes back to the selected one (updateSubtitle).
                    selectedItem = item;
                    invalidate();
                    listener.onTextEdit((ReplaceableText) item);
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (selectedItem instanceof ReplaceablePic) {
                    ((ReplaceablePic) selectedItem).moveBy(-distanceX / scale(), -distanceY / scale());
                    invalidate();
                }
                return true;
            }
        });
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (selectedItem instanceof ReplaceablePic) {
                    ((ReplaceablePic) selectedItem).scaleBy(detector.getScaleFactor());
                    invalidate();
                }
                return true;
            }
        });
    }

    /** Shows a page; nothing is selected on it. */
    public void selectPage(PageData2 page, EditViewListener listener) {
        this.page = page;
        this.listener = listener;
        this.selectedItem = null;
        background = page.getPageBg() == null ? null : BitmapFactory.decodeFile(page.getPageBg());
        // The measured height depends on the page's aspect ratio, so a new page needs a new layout
        // pass, not just a redraw.
        requestLayout();
        invalidate();
    }

    /** Puts a chosen image in the selected picture, or else in the page's first picture. */
    public void addPicture(String path) {
        // With no picture selected, the first picture of the page gets the image; a page without
        // pictures ignores the call.
        ReplaceablePic pic = selectedItem instanceof ReplaceablePic ? (ReplaceablePic) selectedItem
                : page != null && !page.getReplaceablePicList().isEmpty() ? page.getReplaceablePicList().get(0) : null;
        if (pic != null) {
            pic.setImagePath(path);
            invalidate();
        }
    }

    private float scale() {
        // View pixels per page pixel; a page 1080 wide in a 540-wide view gives 0.5. A missing
        // page or zero width gives 1, which keeps the divisions by scale finite.
        return page == null || page.getWidth() == 0 ? 1f : getWidth() * 1f / page.getWidth();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (page == null || page.getWidth() == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // The height follows the page's aspect ratio; a 540-wide view of a 1080x1920 page gets
        // 960.
        int height = (int) (width * 1f * page.getHeight() / page.getWidth());
        // When a bound exists and the height exceeds it, the height takes the bound and the width
        // shrinks to match; with a limit of 800, the example becomes 450x800.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED && height > MeasureSpec.getSize(heightMeasureSpec)) {
            height = MeasureSpec.getSize(heightMeasureSpec);
            width = (int) (height * 1f * page.getWidth() / page.getHeight());
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (page == null) {
            return;
        }
        float scale = scale();
        canvas.save();
        // Everything below draws in page pixels; the canvas scale maps them to the view.
        canvas.scale(scale, scale);
        if (background != null) {
            // The background is stretched over the whole page rectangle, whatever its own size.
            canvas.drawBitmap(background, null, new RectF(0, 0, page.getWidth(), page.getHeight()), bitmapPaint);
        }
        for (ReplaceablePic pic : page.getReplaceablePicList()) {
            // Time -1 makes every text draw regardless of its time on screen; pictures draw the
            // same at any time.
            pic.draw(canvas, -1);
        }
        // Texts are drawn after pictures, matching findItem, where texts win over pictures.
        for (ReplaceableText text : page.getReplaceableTextList()) {
            text.draw(canvas, -1);
        }
        if (selectedItem != null) {
            // The stroke is divided by the canvas scale; at scale 0.5 it is 6 page pixels, which
            // shows as 3 view pixels.
            framePaint.setStrokeWidth(3 / scale);
            canvas.drawRect(selectedItem.getFrame(), framePaint);
        }
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both detectors see every event, and returning true keeps the rest of the gesture coming
        // to this view.
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }

    /** The topmost item under a view point: texts lie over pictures, later items over earlier. */
    private ReplaceableItem findItem(float viewX, float viewY) {
        if (page == null) {
            return null;
        }
        float x = viewX / scale();
        float y = viewY / scale();
        // Pictures first, then texts, the same order onDraw uses; scanning backwards finds the
        // item drawn last.
        List<ReplaceableItem> items = new ArrayList<>(page.getReplaceablePicList());
        items.addAll(page.getReplaceableTextList());
        for (int i = items.size() - 1; i >= 0; i--) {
            if (items.get(i).contains(x, y)) {
                return items.get(i);
            }
        }
        return null;
    }

    private void onTap(float viewX, float viewY) {
        ReplaceableItem item = findItem(viewX, viewY);
        // A second tap on the selected picture asks the host for another image, and the selection
        // stays as it was.
        if (item != null && item == selectedItem && item instanceof ReplaceablePic) {
            if (listener != null) {
                listener.onAddPicture();
            }
            return;
        }
        // A tap on empty space clears the selection, and the listener is told with null.
        selectedItem = item;
        invalidate();
        if (listener != null) {
            listener.onItemSelected(item, true);
        }
    }

    private ReplaceableText selectedText() {
        return selectedItem instanceof ReplaceableText ? (ReplaceableText) selectedItem : null;
    }

    /** Sets the selected text's styles to the given codes ("2,4": bold and shadow). */
    public void setItemSelected(String styleCodes) {
        // setStyles clears all six styles first, so any code not listed ends up off.
        ReplaceableText text = selectedText();
        if (text != null) {
            text.setStyles(styleCodes);
            invalidate();
        }
    }

    /** Turns one style code of the selected text on or off. */
    public void setItemSelected(int styleCode, boolean selected) {
        ReplaceableText text = selectedText();
        if (text != null) {
            text.setStyle(styleCode, selected);
            invalidate();
        }
    }

    /**
     * Like each setter after it, this is ignored unless a text is selected; the value goes into
     * that text's LineInfo and shows on the next draw.
     */
    public void setBorderColor(String color) {
        ReplaceableText text = selectedText();
        if (text != null) {
            text.setBorderColor(color);
            invalidate();
        }
    }

    public void setBorderWidth(int width) {
        ReplaceableText text = selectedText();
        if (text != null) {
            text.setBorderWidth(width);
            invalidate();
        }
    }

    public void setFontPath(String fontPath) {
        ReplaceableText text = selectedText();
        if (text != null) {
            text.setFontPath(fontPath);
            invalidate();
        }
    }

    /** Applies a word style (id and value as the style menu gives them) to the selected text. */
    public void setValueById(int id, String value) {
        ReplaceableText text = selectedText();
        if (text != null) {
            // The id and value are handed unchanged to LineInfo's static helper, which changes the
            // selected text's LineInfo in place.
            LineInfo.setTextWordStyle(text.getLineInfo(), id, value);
            invalidate();
        }
    }

    public void setColor(String color) {
        ReplaceableText text = selectedText();
        if (text != null) {
            text.setColor(color);
            invalidate();
        }
    }

    public void setLineMargin(float lineMargin) {
        ReplaceableText text = selectedText();
        if (text != null) {
            text.setLineMargin(lineMargin);
            invalidate();
        }
    }

    public void setWordMargin(float wordMargin) {
        ReplaceableText text = selectedText();
        if (text != null) {
            text.setWordMargin(wordMargin);
            invalidate();
        }
    }

    public void setMultiLineAlign(int multiLineAlign) {
        ReplaceableText text = selectedText();
        if (text != null) {
            text.setMultiLineAlign(multiLineAlign);
            invalidate();
        }
    }

    /**
     * ReplaceableText keeps only the whole-pixel part, so 23.7 becomes 23.
     */
    public void setTextSize(float textSize) {
        ReplaceableText text = selectedText();
        if (text != null) {
            text.setTextSize(textSize);
            invalidate();
        }
    }

    /** Takes the text edited in the text screen into the selected text. */
    public void updateSubtitle(Context context, Subtitle subtitle) {
        // The subtitle is converted into the text's existing LineInfo object; a null subtitle or
        // no selected text leaves everything unchanged.
        ReplaceableText text = selectedText();
        if (text != null && subtitle != null) {
            Subtitle.subtitle2LineInfo(context, text.getLineInfo(), subtitle);
            invalidate();
        }
    }
}
