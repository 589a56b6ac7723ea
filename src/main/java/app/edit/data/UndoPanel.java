/*
 * Maintains bounded undo and redo stacks of UndoInfo steps, each capped at 30, along with parallel
 * label lists that feed a history popup. It also wires tap and long-press gestures on the two
 * buttons. In each deque the newest step is at the head, but in its label list it is at the end,
 * so labels run from oldest to newest. A tap moves one step through callback.applyStep and pushes
 * the returned step onto the opposite stack. A long press opens the popup, where choosing an item
 * or the history button moves several steps through resolveStep and applies only the last one with
 * applyStep. Adding a new step clears redo history, and button states are refreshed after each
 * change.
 */
package app.edit.data;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvovik.R;
import com.pelvovik.adapter.StepAdapter;
import com.pelvovik.manager.layoutmanager.WrapContentLinearLayoutManager;
import com.pelvovik.model.UndoInfo;
import com.vecore.base.lib.utils.CoreUtils;

import java.util.ArrayList;
import java.util.Deque;
import java.util.concurrent.LinkedBlockingDeque;

/**
 * Manages the undo/redo stacks and the history popup UI.
 */
@SuppressLint("ClickableViewAccessibility")
public class UndoPanel {

    public interface UndoCallback {
        boolean isEditable();

        /**
         * Apply the given step (undo or redo) and return the resulting new step
         * for pushing onto the opposite stack.
         */
        UndoInfo applyStep(boolean isUndo, UndoInfo info, boolean notify);

        /**
         * Handle a step that is moved to the opposite stack while jumping over
         * several steps; returns the step to push there.
         */
        UndoInfo resolveStep(UndoInfo old);
    }

    /**
     * Capacity of each deque; LinkedBlockingDeque.offerFirst returns false instead of growing once
     * this is reached.
     */
    private static final int MAX_STEPS = 30;

    private final Deque<UndoInfo> undoList    = new LinkedBlockingDeque<>(MAX_STEPS);
    private final Deque<UndoInfo> redoList    = new LinkedBlockingDeque<>(MAX_STEPS);
    /**
     * Must stay the same length as undoList, in reverse order: index 0 labels the deque's tail
     * (oldest) and the last index labels its head.
     */
    private final ArrayList<String> undoLabels = new ArrayList<>();
    /**
     * Same reversed pairing with redoList.
     */
    private final ArrayList<String> redoLabels = new ArrayList<>();

    private final android.widget.ImageView undoView;
    private final android.widget.ImageView redoView;
    private final GestureDetector undoDetector;
    private final GestureDetector redoDetector;
    private final Context context;
    private final UndoCallback callback;

    /**
     * Created on the first popup and reused afterwards; undoAllSteps and jumpToStep are only
     * reached through that popup.
     */
    private StepAdapter stepAdapter;

    /**
     * Both views must be ImageViews or the casts throw. Each touch is fed to its own
     * GestureDetector, and updateButtons sets the initial disabled look.
     */
    public UndoPanel(Context context,
                     View undoView,
                     View redoView,
                     UndoCallback callback) {
        this.undoView = (android.widget.ImageView) undoView;
        this.redoView = (android.widget.ImageView) redoView;
        this.callback = callback;
        this.context  = context;
        undoDetector  = new GestureDetector(context, new UndoGestureListener());
        redoDetector  = new GestureDetector(context, new RedoGestureListener());
        this.undoView.setOnTouchListener(this::onUndoTouch);
        this.redoView.setOnTouchListener(this::onRedoTouch);
        updateButtons();
    }

    // ── Public API ───────────────────────────────────────────────────────────

    /** Push a completed edit step onto the undo stack. */
    public void addStep(int mode, String name, ArrayList arrayList) {
        // A null list is ignored, and in that case redo history is also left intact.
        if (arrayList == null) return;
        // Any new edit invalidates the redo branch.
        redoList.clear();
        redoLabels.clear();
        // At capacity, the oldest step (the deque tail, label index 0) is evicted to make room.
        if (undoList.size() >= MAX_STEPS) {
            undoList.pollLast();
            undoLabels.remove(0);
        }
        UndoInfo info = new UndoInfo(mode, name, arrayList);
        // If the push still fails, one more step is evicted and the push retried, and a label is
        // added only when a push succeeds, so the two lists stay paired.
        if (!undoList.offerFirst(info)) {
            undoList.pollLast();
            undoLabels.remove(0);
            if (undoList.offerFirst(info)) undoLabels.add(buildLabel(info));
        } else {
            undoLabels.add(buildLabel(info));
        }
        updateButtons();
    }

    /** Remove the last undo step without applying it. */
    public void discardLastStep() {
        // Drops the head (newest) together with the last label, keeping the pairing.
        if (!undoList.isEmpty()) {
            undoList.pollFirst();
            if (undoLabels.size() > 0) undoLabels.remove(undoLabels.size() - 1);
        }
        updateButtons();
    }

    /** Returns the most-recent undo step, or {@code null} if the stack is empty. */
    public UndoInfo getLastStep() {
        return !undoList.isEmpty() ? undoList.getFirst() : null;
    }

    /** Returns the label of the most-recent undo step, or {@code null}. */
    public String getLastLabel() {
        return undoList.size() > 0 ? undoLabels.get(undoLabels.size() - 1) : null;
    }

    public boolean canUndo() {
        return undoList.size() > 0;
    }

    // ── Internal logic ───────────────────────────────────────────────────────

    private String buildLabel(UndoInfo info) {
        // The mode selects a localized prefix. An unmatched mode gets no prefix, so the label is
        // just a tab followed by the step name.
        int mode = info.getMode();
        StringBuilder builder = new StringBuilder();
        if (mode == 1 || mode == 36
                || mode == 37 || mode == 39) {
            builder.append(context.getString(R.string.media));
        } else if (mode == 30) {
            builder.append(context.getString(R.string.edit_menu_text));
        } else if (mode == 3001) {
            builder.append(context.getString(R.string.edit_menu_subtitle_template));
        } else if (mode == 31) {
            builder.append(context.getString(R.string.edit_menu_sticker));
        } else if (mode == 32) {
            builder.append(context.getString(R.string.edit_menu_music));
        } else if (mode == 33) {
            builder.append(context.getString(R.string.edit_menu_sound_effects));
        } else if (mode == 300) {
            builder.append(context.getString(R.string.sub_menu_text_to_speech));
        } else if (mode == 34) {
            builder.append(context.getString(R.string.edit_menu_audio));
        } else if (mode == 5 || mode == 38) {
            builder.append(context.getString(R.string.edit_menu_pip));
        } else if (mode == 12) {
            builder.append(context.getString(R.string.edit_menu_doodle));
        } else if (mode == 9) {
            builder.append(context.getString(R.string.edit_menu_mosaic));
        } else if (mode == 999) {
            builder.append(context.getString(R.string.edit_menu_watermark_delete));
        } else if (mode == 6) {
            builder.append(context.getString(R.string.edit_menu_effect));
        } else if (mode == 35) {
            builder.append(context.getString(R.string.edit_menu_adjust));
        } else if (mode == 7) {
            builder.append(context.getString(R.string.edit_menu_filter));
        } else if (mode == 13) {
            builder.append(context.getString(R.string.edit_menu_cover));
        } else if (mode == 14) {
            builder.append(context.getString(R.string.edit_menu_ending));
        } else if (mode == 15) {
            builder.append(context.getString(R.string.edit_menu_ending));
        } else if (mode == 10) {
            builder.append(context.getString(R.string.edit_menu_watermark_add));
        } else if (mode == 60) {
            builder.append(context.getString(R.string.volume));
        } else if (mode == 2) {
            builder.append(context.getString(R.string.edit_menu_proportion));
        } else if (mode == 61) {
            builder.append(context.getString(R.string.edit_menu_voice_changer));
        } else if (mode == 62) {
            builder.append(context.getString(R.string.edit_menu_voice_changer));
        } else if (mode == 19) {
            builder.append(context.getString(R.string.edit_menu_level));
        }
        builder.append("\t").append(info.getName());
        return builder.toString();
    }

    private void updateButtons() {
        // An empty stack disables its button and fades its background to alpha 50 of 255.
        undoView.setEnabled(!undoList.isEmpty());
        if (undoView.getBackground() != null) {
            undoView.getBackground().setAlpha(undoList.isEmpty() ? 50 : 255);
        }
        redoView.setEnabled(!redoList.isEmpty());
        if (redoView.getBackground() != null) {
            redoView.getBackground().setAlpha(!redoList.isEmpty() ? 255 : 50);
        }
    }

    /**
     * Does nothing when there is no callback, editing is not allowed, or the stack is empty. The
     * popped head is applied, and the step returned is pushed to the redo head. A null result, or
     * a full redo deque, drops it while its undo label is still removed.
     */
    private void undo(boolean notify) {
        if (callback != null && callback.isEditable() && !undoList.isEmpty()) {
            UndoInfo info = callback.applyStep(true, undoList.pollFirst(), notify);
            if (undoLabels.size() > 0) undoLabels.remove(undoLabels.size() - 1);
            if (info != null && redoList.offerFirst(info)) redoLabels.add(buildLabel(info));
            updateButtons();
        }
    }

    /**
     * Mirror of undo: the redo head is applied with isUndo false, and the result goes to the undo
     * head.
     */
    private void redo(boolean notify) {
        if (callback != null && callback.isEditable() && !redoList.isEmpty()) {
            UndoInfo info = callback.applyStep(false, redoList.pollFirst(), notify);
            if (redoLabels.size() > 0) redoLabels.remove(redoLabels.size() - 1);
            if (info != null && undoList.offerFirst(info)) undoLabels.add(buildLabel(info));
            updateButtons();
        }
    }

    /**
     * Moves all but one step through resolveStep, then undoes the last with undo(true), so
     * applyStep runs once at the end. For example, 4 steps give 3 loop passes plus one undo.
     * Position -1 leaves the adapter with no current item.
     */
    private void undoAllSteps(View view) {
        int undoSize = undoList.size();
        for (int i = undoSize - 1; i > 0; i--) {
            UndoInfo info = callback.resolveStep(undoList.pollFirst());
            if (undoLabels.size() > 0) undoLabels.remove(undoLabels.size() - 1);
            if (info != null && redoList.offerFirst(info)) redoLabels.add(buildLabel(info));
        }
        if (undoSize > 0) undo(true);
        updateButtons();
        stepAdapter.setSteps(undoLabels, redoLabels);
        stepAdapter.setCurrentPosition(-1);
    }

    /**
     * Leaves position + 1 steps on the undo stack when every push succeeds. With 5 undo steps,
     * position 2 resolves one step in the loop (i = 4) and then undoes one, leaving 3. Position 4
     * moves nothing. Position 6 takes the else branch, resolves one redo step, then redoes one,
     * reaching 7.
     */
    private void jumpToStep(int position, Object ignored) {
        int undoSize = undoList.size();
        if (position < undoSize) {
            int size = undoSize - 1;
            for (int i = size; i > position + 1; i--) {
                UndoInfo info = callback.resolveStep(undoList.pollFirst());
                if (undoLabels.size() > 0) undoLabels.remove(undoLabels.size() - 1);
                if (info != null && redoList.offerFirst(info)) redoLabels.add(buildLabel(info));
            }
            // The final move goes through undo so the target state is applied; undo also refuses
            // when editing is not allowed.
            if (position < size) undo(true);
        } else {
            int count = position - undoSize;
            for (int i = 0; i < count; i++) {
                UndoInfo info = callback.resolveStep(redoList.pollFirst());
                if (redoLabels.size() > 0) redoLabels.remove(redoLabels.size() - 1);
                if (info != null && undoList.offerFirst(info)) undoLabels.add(buildLabel(info));
            }
            // As on the undo side, only this last step is applied through applyStep.
            redo(true);
        }
        updateButtons();
        stepAdapter.setSteps(undoLabels, redoLabels);
    }

    /**
     * Context must be an Activity, because the window is dimmed to 0.6 alpha while the popup shows
     * and restored when it is dismissed. A background drawable plus outside-touchable lets a tap
     * outside dismiss it, and the negative offsets place it above and to the left of the anchor.
     */
    private void showHistoryPopup(boolean fromUndo) {
        if (!callback.isEditable()) return;
        if (stepAdapter == null) {
            stepAdapter = new StepAdapter(context);
        }
        final PopupWindow popupWindow = new PopupWindow();
        View contentView = LayoutInflater.from(context).inflate(R.layout.popup_undo, null);
        RecyclerView recyclerView = (RecyclerView) contentView.findViewById(R.id.rv_undo);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(context, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(stepAdapter);
        // The listener and labels are reassigned on each show, because the adapter instance is
        // shared across popups.
        stepAdapter.setOnItemClickListener(this::jumpToStep);
        stepAdapter.setSteps(undoLabels, redoLabels);
        contentView.findViewById(R.id.btn_history).setOnClickListener(this::undoAllSteps);
        popupWindow.setContentView(contentView);
        popupWindow.setWidth(CoreUtils.dip2px(context, 140.0f));
        popupWindow.setHeight(CoreUtils.dip2px(context, 200.0f));
        popupWindow.setAnimationStyle(R.style.vemultitrack_popup);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        Window window = ((Activity) context).getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.alpha = 0.6f;
        window.setAttributes(params);
        popupWindow.setOnDismissListener(this::restoreWindowAlpha);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        View anchor = fromUndo ? undoView : redoView;
        // The popup is anchored to whichever button was long-pressed.
        popupWindow.showAsDropDown(anchor,
                -CoreUtils.dip2px(context, 95.0f),
                -CoreUtils.dip2px(context, 225.0f));
    }

    private void restoreWindowAlpha() {
        Window window = ((Activity) context).getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.alpha = 1.0f;
        window.setAttributes(params);
    }

    private boolean onUndoTouch(View view, MotionEvent event) {
        return undoDetector.onTouchEvent(event);
    }

    private boolean onRedoTouch(View view, MotionEvent event) {
        return redoDetector.onTouchEvent(event);
    }

    // ── Gesture listeners ────────────────────────────────────────────────────

    public class UndoGestureListener extends GestureDetector.SimpleOnGestureListener {
        /**
         * Returning true on down keeps the gesture events flowing, without which taps and long
         * presses would not be detected.
         */
        @Override public boolean onDown(MotionEvent e) { return true; }

        /**
         * Single-tap confirmation waits out the double-tap timeout, so undo fires shortly after
         * the tap and not on touch-up.
         */
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            undo(false);
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            super.onLongPress(e);
            // A long press opens the history popup and does not undo.
            showHistoryPopup(true);
        }
    }

    public class RedoGestureListener extends GestureDetector.SimpleOnGestureListener {
        /**
         * Same gesture handling as the undo button, but it drives redo.
         */
        @Override public boolean onDown(MotionEvent e) { return true; }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            redo(false);
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            super.onLongPress(e);
            showHistoryPopup(false);
        }
    }
}
