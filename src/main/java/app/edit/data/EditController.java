package app.edit.data;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.pelvovik.model.IPip;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.ui.DragBorderLineView;
import com.pelvovik.utils.face.FaceView;
import com.vecore.models.MaskObject;

import java.util.ArrayList;
import java.util.List;

import app.edit.callback.EditorView;

/**
 * The edit frame over an editor's preview: which text, text template or sticker is selected for
 * editing, shown by the frame view while one is (and while the playhead lies inside it), and
 * what the screen hears of it (FrameListener): an edit asked for on the selected item, the frame
 * becoming empty or not, a tap outside the items, the delete button, a cancelled selection. The
 * screens' text input tells its KeyListener of the keyboard, of typed text and of deletes.
 * Items are found in the host's ParamHandler by index or id and by type: TYPE_STICKER,
 * TYPE_WORD_TEMPLATE, TYPE_WORD.
 */
public class EditController {

    public static final int TYPE_STICKER = 31;
    public static final int TYPE_WORD_TEMPLATE = 3001;
    public static final int TYPE_WORD = 3002;

    /** What the screen hears of the frame. */
    public interface FrameListener {

        /** The selected item's frame was tapped: open its editor, the text one when isText. */
        void onEdit(boolean isText);

        /** The frame lost its item (isEmpty) or got one. */
        void onEmptyChanged(boolean isEmpty);

        /** A tap on the preview outside the selected item, in the preview's pixels. */
        void onClickPosition(float x, float y);

        /** The frame's delete button. */
        void onDelete();

        /** The selection was dropped without a delete. */
        default void onCancel() {
        }

        /** The selected item changed on the preview: the timeline redraws it. */
        default void onRedraw() {
        }
    }

    /** What the screen hears of the text input. */
    public interface KeyListener {

        default void onKeyboardChanged(boolean opened) {
        }

        /** A key changed the text; hasText tells whether any is left. */
        default void onKeyChanged(boolean hasText) {
        }

        default void onDelete() {
        }
    }

    /** Hears that a sticker of the sticker list was deleted. */
    public interface OnDeleteListener {
        void onDelete(Object item);
    }

    private final EditorView host;
    private FrameListener frameListener;
    private KeyListener keyListener;
    private OnDeleteListener deleteListener;
    private View frameView;
    private DragBorderLineView borderView;
    private FaceView faceView;
    /** Told when the selected text's caption is measured: the frame shows again over it. */
    private final BroadcastReceiver captionArea = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showEditFrame();
            refresh();
        }
    };

    /** The selected text, or null. */
    public WordInfoExt selectedWord;
    /** The selected sticker, or null. */
    public StickerInfo selectedSticker;
    /** The selected item of any type, or null. */
    public IPip editingItem;

    /** The mask whose text is edited (the mask panel's text), or null. */
    public MaskObject editingMask;

    private final List<StickerInfo> stickerList = new ArrayList<>();
    private int currentIndex = -1;
    private boolean editable = true;

    public EditController(Context context, EditorView host, View inputLayout, boolean pad, boolean cover) {
        this.host = host;
    }

    public void setFrameListener(FrameListener listener) {
        frameListener = listener;
    }

    public void setKeyListener(KeyListener listener) {
        keyListener = listener;
    }

    public KeyListener getKeyListener() {
        return keyListener;
    }

    public void setOnDeleteListener(OnDeleteListener listener) {
        deleteListener = listener;
    }

    /**
     * The frame view that shows over the selected item (a tap on it asks for the item's edit) and
     * the guide lines; extra is a further view the frame leaves alone.
     */
    public void bindViews(View frameView, DragBorderLineView borderView, Object extra) {
        this.frameView = frameView;
        this.borderView = borderView;
        if (frameView != null) {
            frameView.setOnClickListener(v -> {
                if (editable && editingItem != null && frameListener != null) {
                    frameListener.onEdit(selectedSticker == null);
                }
            });
        }
        showFrame(false);
    }

    /** The view that marks the faces found in the preview; it redraws with the frame. */
    public void bindFaceView(FaceView faceView) {
        this.faceView = faceView;
    }

    /** The text being edited becomes the selected item. */
    public void bindWord(WordInfoExt word) {
        setSelected(word);
    }

    /** The receiver a caption hands its next measure to (cutoverCaption). */
    public BroadcastReceiver getCaptionArea() {
        return captionArea;
    }

    /** The frame hides while the selected text changes its style, until its caption is measured. */
    public void prepareStyleChange() {
        showFrame(false);
    }

    public void onKeyboardShown() {
        if (keyListener != null) {
            keyListener.onKeyboardChanged(true);
        }
    }

    /** Selects the item at index of that type (a text for an unknown type) and asks for its edit. */
    public void showEdit(int index, int type) {
        selectItem(index, type);
        if (editingItem != null && frameListener != null) {
            frameListener.onEdit(selectedSticker == null);
        }
    }

    /** Selects the item at index of the ParamHandler's list of that type. */
    public void selectItem(int index, int type) {
        List<? extends IPip> list = listOf(type);
        setSelected(index >= 0 && index < list.size() ? list.get(index) : null);
    }

    public void select(int index, int type) {
        selectItem(index, type);
    }

    public void selectByType(int index, int type) {
        selectItem(index, type);
    }

    /** Selects the item of that id, of any type; false (and no selection) when there is none. */
    public boolean selectById(int id) {
        for (int type : new int[]{TYPE_WORD, TYPE_WORD_TEMPLATE, TYPE_STICKER}) {
            for (IPip item : listOf(type)) {
                if (item.getId() == id) {
                    setSelected(item);
                    return true;
                }
            }
        }
        setSelected(null);
        return false;
    }

    /** The screen made or changed the item of that id and type: it becomes the selected one. */
    public void notifyItem(int id, int type) {
        for (IPip item : listOf(type)) {
            if (item.getId() == id) {
                setSelected(item);
                return;
            }
        }
    }

    public void onStickerSelected(StickerInfo sticker) {
        setSelected(sticker);
    }

    /** Drops the selection: the frame empties and the screen hears it was cancelled. */
    public void clearSelection() {
        boolean had = editingItem != null;
        setSelected(null);
        if (had && frameListener != null) {
            frameListener.onCancel();
        }
    }

    public void cancelSelect() {
        clearSelection();
    }

    public void clearFrame() {
        clearSelection();
    }

    /** While the video plays the frame is hidden; it shows again over the selected item when it stops. */
    public void setPlaying(boolean playing) {
        showFrame(!playing && editingItem != null);
    }

    /** A sound or mask is selected: the playing video (and its audio) stops. */
    public void stopAudio() {
        if (host.isPlaying()) {
            host.onVideoPause();
        }
    }

    public void clearClipState() {
        clearSelection();
    }

    public void reset() {
        clearSelection();
    }

    /** Off, a tap on the frame asks for no edit (the main editor turns it off when it unlocks). */
    public void setClipEditable(boolean editable) {
        this.editable = editable;
    }

    /** The frame hides while the selected item is split. */
    public void prepareSplit() {
        showFrame(false);
    }

    public void showEditFrame() {
        showFrame(editingItem != null);
    }

    public void hideEditFrame() {
        showFrame(false);
    }

    public void refreshTracking(boolean reDraw) {
        refresh();
    }

    public void onRelease() {
        clearSelection();
    }

    public void release() {
        clearSelection();
        frameListener = null;
        keyListener = null;
        deleteListener = null;
    }

    /** The playhead moved: the frame shows only while the selected item covers it. */
    public void onGetPosition(int position) {
        showFrame(editingItem != null && editingItem.getStart() <= position && position <= editingItem.getEnd());
    }

    /** Redraws the frame over the selected item after it changed. */
    public void refresh() {
        if (frameView != null) {
            frameView.invalidate();
        }
        if (faceView != null) {
            faceView.invalidate();
        }
        if (frameListener != null) {
            frameListener.onRedraw();
        }
    }

    /** The stickers edited together; the current one is the first. */
    public void setStickerList(ArrayList<StickerInfo> stickers) {
        stickerList.clear();
        if (stickers != null) {
            stickerList.addAll(stickers);
        }
        currentIndex = stickerList.isEmpty() ? -1 : 0;
        setSelected(currentIndex < 0 ? null : stickerList.get(currentIndex));
    }

    /** The index of the current sticker in the sticker list, -1 when none is picked. */
    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentSticker(StickerInfo sticker) {
        currentIndex = stickerList.indexOf(sticker);
        setSelected(sticker);
    }

    /** The frame's delete button: the screen deletes the item, the sticker list hears which one. */
    public void delete() {
        IPip item = editingItem;
        if (item == null) {
            return;
        }
        if (item instanceof StickerInfo && stickerList.remove(item)) {
            currentIndex = stickerList.isEmpty() ? -1 : 0;
            if (deleteListener != null) {
                deleteListener.onDelete(item);
            }
        }
        if (frameListener != null) {
            frameListener.onDelete();
        }
    }

    /** The mask's text is edited: the frame shows over it. */
    public void setMask(MaskObject mask) {
        editingMask = mask;
        showFrame(mask != null);
    }

    /** The mask's text changed: the frame redraws over it. */
    public void refreshMask(MaskObject mask) {
        editingMask = mask;
        refresh();
    }

    /** The mask's edit ends: the frame leaves it. */
    public void releaseEdit() {
        editingMask = null;
        showFrame(editingItem != null);
    }

    /** The keyboard closes: the screen's text input hears it. */
    public void resetState() {
        if (keyListener != null) {
            keyListener.onKeyboardChanged(false);
        }
    }

    public void openKeyboard() {
        onKeyboardShown();
    }

    /** Opens the text editor of the selected text or template. */
    public void showTextEditor() {
        if (editingItem != null && selectedSticker == null && frameListener != null) {
            frameListener.onEdit(true);
        }
    }

    private void setSelected(IPip item) {
        boolean wasEmpty = editingItem == null;
        editingItem = item;
        selectedWord = item instanceof WordInfoExt ? (WordInfoExt) item : null;
        selectedSticker = item instanceof StickerInfo ? (StickerInfo) item : null;
        showFrame(item != null);
        if (wasEmpty != (item == null) && frameListener != null) {
            frameListener.onEmptyChanged(item == null);
        }
    }

    private void showFrame(boolean show) {
        if (frameView != null) {
            frameView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
        if (borderView != null && !show) {
            borderView.setVisibility(View.GONE);
        }
    }

    private List<? extends IPip> listOf(int type) {
        ParamHandler data = host == null ? null : host.getParamHandler();
        if (data == null) {
            return new ArrayList<>();
        }
        switch (type) {
            case TYPE_STICKER:
                return data.getStickerList();
            case TYPE_WORD_TEMPLATE:
                return data.getWordTemplateList();
            default:
                return data.getWordList();
        }
    }
}
