/*
 * A session starts at the first show*Editor call, which copies the model's lists and adds a
 * full-screen layer to the activity's content view. Further calls only switch the mode, keeping
 * unsaved edits. save and release remove the layer, so the next session copies the model afresh.
 * Texts are placed by their center as fractions of the picture, stickers by a matrix and doodles
 * by points. The layer maps all of them to the screen through the picture's shown rect and the
 * ratio of that rect's width to the model's width.
 */
package editor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.dalrivio.publik.model.EffectInfo2;
import com.pelvovik.R;
import com.pelvovik.demo.picture.model.SubtitleInfo;

import java.util.ArrayList;
import java.util.List;

import app.model.DoodleLine;
import app.picture.PictureInfo;

/**
 * The picture editor's layer of texts, stickers and doodles. A see-through layer over the shown
 * picture takes the edits on copies of the model's lists: texts are typed in and dragged, stickers
 * dragged, doodles drawn (points and width in the picture's own pixels). save(true) writes them into the
 * model and tells onChange; save(false) drops them and tells onUpdate.
 */
public class PictureEditController {

    /** Told after the edits were written into the model (onChange) or dropped (onUpdate). */
    public interface PictureEditListener {
        void onChange();

        void onUpdate();
    }

    /**
     * Sets which edit the layer takes; with NONE every touch passes through.
     */
    private static final int MODE_NONE = 0;
    private static final int MODE_TEXT = 1;
    private static final int MODE_STICKER = 2;
    private static final int MODE_DOODLE = 3;

    private final Activity activity;
    private final LinearLayout root;
    private final PictureInfo model;
    /**
     * Kept in the picture view's coordinates; pictureRect moves it onto the layer.
     */
    private final RectF displayRect = new RectF();
    /**
     * Working copies that reach the model only through save(true).
     */
    private final ArrayList<SubtitleInfo> texts = new ArrayList<>();
    private final ArrayList<EffectInfo2> stickers = new ArrayList<>();
    private final ArrayList<DoodleLine> doodles = new ArrayList<>();
    private PictureEditListener listener;
    /**
     * Non-null exactly while a session is open; open and close use it as the session flag.
     */
    private EditLayer layer;
    private int mode = MODE_NONE;

    public PictureEditController(Activity activity, LinearLayout root, PictureInfo model) {
        this.activity = activity;
        this.root = root;
        this.model = model;
    }

    public void setListener(PictureEditListener listener) {
        this.listener = listener;
    }

    /** Where the picture is shown, in the picture view (px). */
    public void setDisplayRect(RectF rect) {
        // A null rect keeps the last one but still redraws.
        if (rect != null) {
            displayRect.set(rect);
        }
        if (layer != null) {
            layer.invalidate();
        }
    }

    /** Types in a new text, then lets the texts be dragged. */
    public void showTextEditor() {
        // Opened before the dialog so that the layer exists when OK adds the text.
        open(MODE_TEXT);
        final EditText input = new EditText(activity);
        new AlertDialog.Builder(activity)
                .setView(input)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    String text = input.getText().toString().trim();
                    // Blank input adds nothing.
                    if (!text.isEmpty()) {
                        SubtitleInfo info = new SubtitleInfo();
                        info.setText(text);
                        // The size is in picture pixels, a twelfth of the picture's width: 1200
                        // wide gives 100, drawn at 100 × scale.
                        info.setTextSize(Math.max(model.getWidth(), 1) / 12f);
                        info.setTextColor(model.getTextColor());
                        texts.add(info);
                        layer.invalidate();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /** Lets the stickers be dragged. */
    public void showStickerEditor() {
        open(MODE_STICKER);
    }

    /** Lets doodles be drawn on the picture. */
    public void showDoodleEditor() {
        open(MODE_DOODLE);
    }

    /** apply: the edits go into the model (onChange); else they are dropped (onUpdate). */
    public void save(boolean apply) {
        if (apply) {
            // New lists, so later edits to the working lists don't reach the model.
            model.setSubtitles(new ArrayList<>(texts));
            model.setEffects(new ArrayList<>(stickers));
            model.setStickers(new ArrayList<>(doodles));
        }
        // Closed before the listener runs, so a listener that opens an editor again starts a new
        // session from the model just saved.
        close();
        if (listener != null) {
            if (apply) {
                listener.onChange();
            } else {
                listener.onUpdate();
            }
        }
    }

    public void release() {
        // Ends the session without telling the listener and empties the working lists.
        close();
        texts.clear();
        stickers.clear();
        doodles.clear();
    }

    /** Shows the layer over the picture with copies of the model's lists. */
    private void open(int newMode) {
        // Copies only when no session is open, so a second call keeps what was edited.
        if (layer == null) {
            texts.clear();
            for (SubtitleInfo info : model.getSubtitles()) {
                // Texts and doodles are copied one by one, so dragging or drawing leaves the
                // model's objects as they were. Stickers are added as they are, but a drag
                // replaces its list entry with a new EffectInfo2.
                texts.add(new SubtitleInfo(info));
            }
            stickers.clear();
            stickers.addAll(model.getEffects());
            doodles.clear();
            for (DoodleLine line : model.getStickers()) {
                doodles.add(new DoodleLine(line));
            }
            layer = new EditLayer(activity);
            ViewGroup content = activity.findViewById(android.R.id.content);
            // Added to the content frame, filling it and lying over the picture.
            content.addView(layer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        mode = newMode;
        layer.invalidate();
    }

    private void close() {
        // The layer is removed only when attached; the layer field and mode are reset either way.
        if (layer != null && layer.getParent() instanceof ViewGroup) {
            ((ViewGroup) layer.getParent()).removeView(layer);
        }
        layer = null;
        mode = MODE_NONE;
    }

    /** The picture's rect on the layer (px). */
    private RectF pictureRect() {
        // A copy, so offsetting it leaves displayRect as set.
        RectF rect = new RectF(displayRect);
        View picture = root.findViewById(R.id.show_image);
        if (picture != null && layer != null) {
            int[] at = new int[2];
            int[] layerAt = new int[2];
            picture.getLocationInWindow(at);
            layer.getLocationInWindow(layerAt);
            // Shifts by the picture view's window position less the layer's: a display rect top of
            // 100, the view at y 200 and the layer at y 0 give a top of 300.
            rect.offset(at[0] - layerAt[0], at[1] - layerAt[1]);
        }
        return rect;
    }

    /** The see-through layer that shows and takes the edits. */
    private class EditLayer extends View {
        private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        private final float doodleWidth;
        private SubtitleInfo draggedText;
        private int draggedSticker = -1;
        private DoodleLine drawing;
        private float lastX;
        private float lastY;

        EditLayer(Context context) {
            super(context);
            // 4 dp in screen pixels. It is stored divided by scale, so a new line looks 4 dp wide
            // at the current scale.
            doodleWidth = 4 * context.getResources().getDisplayMetrics().density;
            textPaint.setTextAlign(Paint.Align.CENTER);
            linePaint.setStyle(Paint.Style.STROKE);
            linePaint.setStrokeCap(Paint.Cap.ROUND);
            linePaint.setStrokeJoin(Paint.Join.ROUND);
        }

        private float scale(RectF rect) {
            // Screen pixels per picture pixel; the width is taken as at least 1 to avoid dividing
            // by zero.
            return rect.width() / Math.max(model.getWidth(), 1);
        }

        private void styleText(SubtitleInfo info, float scale) {
            textPaint.setColor(info.getTextColor());
            // At least 1 px, so a tiny scale still gives a measurable text. Hit tests and drawing
            // share this styling, so both measure the same.
            textPaint.setTextSize(Math.max(1, info.getTextSize() * scale));
            int style = (info.isBold() ? Typeface.BOLD : 0) | (info.isItalic() ? Typeface.ITALIC : 0);
            textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, style));
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            RectF rect = pictureRect();
            // Returning false lets the touch reach the views below.
            if (mode == MODE_NONE || rect.isEmpty()) {
                return false;
            }
            float x = event.getX();
            float y = event.getY();
            // Fractions of the picture; they fall outside 0..1 when the finger is off the picture.
            float fx = (x - rect.left) / rect.width();
            float fy = (y - rect.top) / rect.height();
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    lastX = x;
                    lastY = y;
                    if (mode == MODE_TEXT) {
                        draggedText = textAt(rect, x, y);
                    } else if (mode == MODE_STICKER) {
                        draggedSticker = stickerAt(rect, x, y);
                    } else if (mode == MODE_DOODLE && rect.contains(x, y)) {
                        // Doodles start only inside the picture. Their width is kept in picture
                        // pixels: 11 px at scale 0.5 becomes 22.
                        drawing = new DoodleLine(Color.RED, doodleWidth / scale(rect));
                        drawing.addPoint(fx * model.getWidth(), fy * model.getHeight());
                        doodles.add(drawing);
                    }
                    // With nothing hit and the touch outside the picture, the gesture goes to the
                    // views below; inside the picture it is kept even when nothing is hit.
                    if (draggedText == null && draggedSticker == -1 && drawing == null && !rect.contains(x, y)) {
                        return false;
                    }
                    invalidate();
                    return true;
                case MotionEvent.ACTION_MOVE:
                    if (draggedText != null) {
                        // Text centers are clamped to the picture's bounds.
                        draggedText.setCenter(Math.max(0, Math.min(1, fx)), Math.max(0, Math.min(1, fy)));
                    } else if (draggedSticker != -1) {
                        EffectInfo2 sticker = stickers.get(draggedSticker);
                        Matrix matrix = sticker.getMatrix(1);
                        float s = scale(rect);
                        // Screen movement divided by scale gives picture pixels: 30 px at scale
                        // 0.5 moves the sticker 60.
                        matrix.postTranslate((x - lastX) / s, (y - lastY) / s);
                        // The entry is replaced with a new EffectInfo2 built from the moved
                        // matrix.
                        stickers.set(draggedSticker, new EffectInfo2(sticker.getName(), sticker.getBitmap(), matrix));
                    } else if (drawing != null) {
                        drawing.addPoint(Math.max(0, Math.min(1, fx)) * model.getWidth(), Math.max(0, Math.min(1, fy)) * model.getHeight());
                    }
                    lastX = x;
                    lastY = y;
                    invalidate();
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // A finished line stays in doodles; only the drag state ends.
                    draggedText = null;
                    draggedSticker = -1;
                    drawing = null;
                    return true;
                default:
                    return super.onTouchEvent(event);
            }
        }

        private SubtitleInfo textAt(RectF rect, float x, float y) {
            float scale = scale(rect);
            // Goes from last to first, since later texts draw on top and so should win the hit.
            for (int i = texts.size() - 1; i >= 0; i--) {
                SubtitleInfo info = texts.get(i);
                styleText(info, scale);
                float width = textPaint.measureText(info.getText() == null ? "" : info.getText());
                float cx = rect.left + info.getCenterX() * rect.width();
                float cy = rect.top + info.getCenterY() * rect.height();
                // The hit box is half the text width to each side and one text size up and down. A
                // width of 200, size 40 and center (500, 400) cover x 400–600 and y 360–440.
                if (Math.abs(x - cx) <= width / 2 && Math.abs(y - cy) <= textPaint.getTextSize()) {
                    return info;
                }
            }
            return null;
        }

        private int stickerAt(RectF rect, float x, float y) {
            float scale = scale(rect);
            for (int i = stickers.size() - 1; i >= 0; i--) {
                EffectInfo2 sticker = stickers.get(i);
                if (sticker.getBitmap() == null) {
                    continue;
                }
                // Maps the bitmap's bounds through its matrix at the current scale, then moves
                // them onto the layer, the same placement onDraw uses.
                RectF bounds = new RectF(0, 0, sticker.getBitmap().getWidth(), sticker.getBitmap().getHeight());
                sticker.getMatrix(scale).mapRect(bounds);
                bounds.offset(rect.left, rect.top);
                if (bounds.contains(x, y)) {
                    return i;
                }
            }
            return -1;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            RectF rect = pictureRect();
            if (rect.isEmpty()) {
                return;
            }
            float scale = scale(rect);
            canvas.save();
            // Clipped so that nothing draws outside the picture.
            canvas.clipRect(rect);
            // Drawn in the order doodles, stickers, texts, so texts are topmost.
            for (DoodleLine line : doodles) {
                List<PointF> points = line.getPoints();
                if (points.isEmpty()) {
                    continue;
                }
                Path path = new Path();
                for (int i = 0; i < points.size(); i++) {
                    float px = rect.left + points.get(i).x * scale;
                    float py = rect.top + points.get(i).y * scale;
                    if (i == 0) {
                        path.moveTo(px, py);
                    } else {
                        path.lineTo(px, py);
                    }
                }
                linePaint.setColor(line.getColor());
                // The width is stored in picture pixels and scaled like the points.
                linePaint.setStrokeWidth(line.getWidth() * scale);
                canvas.drawPath(path, linePaint);
            }
            for (EffectInfo2 sticker : stickers) {
                if (sticker.getBitmap() != null && !sticker.getBitmap().isRecycled()) {
                    Matrix matrix = sticker.getMatrix(scale);
                    matrix.postTranslate(rect.left, rect.top);
                    canvas.drawBitmap(sticker.getBitmap(), matrix, bitmapPaint);
                }
            }
            for (SubtitleInfo info : texts) {
                styleText(info, scale);
                float cx = rect.left + info.getCenterX() * rect.width();
                float cy = rect.top + info.getCenterY() * rect.height();
                canvas.save();
                canvas.rotate(info.getRotation(), cx, cy);
                // A third of the text size lowers the baseline so the glyphs sit about centered on
                // cy.
                canvas.drawText(info.getText() == null ? "" : info.getText(), cx, cy + textPaint.getTextSize() / 3, textPaint);
                canvas.restore();
            }
            canvas.restore();
        }
    }
}
