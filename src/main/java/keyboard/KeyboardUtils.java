package keyboard;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import callback.FrameCallback;

/** Shows and hides the soft keyboard. */
public final class KeyboardUtils {
    private static final long SHOW_DELAY_MS = 200;

    private KeyboardUtils() {
    }

    /**
     * Focuses the view and shows the keyboard for it once the view is laid out; the callback then
     * gets whether the keyboard was asked up, and the height (px) the keyboard covers.
     */
    public static void showKeyboard(View view, FrameCallback<Object, Object> callback) {
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.postDelayed(() -> {
            InputMethodManager imm = (InputMethodManager) view.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            boolean shown = imm != null && imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
            if (callback != null) {
                view.postDelayed(() -> callback.call(shown, coveredHeight(view)), SHOW_DELAY_MS);
            }
        }, SHOW_DELAY_MS);
    }

    /** Hides the keyboard of the activity's focused view (or its window). */
    public static void hideKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        View focused = activity.getCurrentFocus();
        if (focused == null) {
            focused = activity.getWindow().getDecorView();
        }
        imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);
    }

    private static int coveredHeight(View view) {
        View root = view.getRootView();
        Rect visible = new Rect();
        root.getWindowVisibleDisplayFrame(visible);
        return Math.max(0, root.getHeight() - visible.bottom);
    }
}
