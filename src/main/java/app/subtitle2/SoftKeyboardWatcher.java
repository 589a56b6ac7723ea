/*
 * Tells a listener whether the soft keyboard is shown by watching layout passes of an activity's
 * content view. On every global layout pass it compares the root view height with the height of
 * the visible window frame. A gap above 300 pixels counts as shown, anything else as hidden, and
 * the listener is called on every pass.
 */
package app.subtitle2;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;

public class SoftKeyboardWatcher {
    private View contentView;
    private Rect visibleRect;
    private SoftKeyBoardListener listener;

    public SoftKeyboardWatcher(Activity activity) {
        visibleRect = new Rect();
        contentView = activity.findViewById(android.R.id.content);
        // 添加全局监听器
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(() -> checkKeyboardVisibility());
    }

    /**
     * 是否显示键盘
     */
    private void checkKeyboardVisibility() {
        contentView.getWindowVisibleDisplayFrame(visibleRect);
        int screenHeight = contentView.getRootView().getHeight();
        int keyboardHeight = screenHeight - visibleRect.height();
        // 键盘显示
        if (keyboardHeight > 300) {
            // This passes the visible frame height, not the gap. For example, a root of 2000 and a
            // visible frame of 1200 give a gap of 800, which counts as shown, and 1200 is
            // reported.
            listener.onKeyboardShown(visibleRect.height());
        } else {
            // 键盘隐藏
            listener.onKeyboardHidden();
        }
    }

    /**
     * The listener is set right after construction. The layout listener registered in the
     * constructor holds the watcher, so the caller keeps no reference.
     */
    public static void attach(Activity activity, SoftKeyBoardListener listener) {
        SoftKeyboardWatcher softKeyboardWatcher = new SoftKeyboardWatcher(activity);
        softKeyboardWatcher.setOnSoftKeyBoardChangeListener(listener);
    }

    private void setOnSoftKeyBoardChangeListener(SoftKeyBoardListener listener) {
        this.listener = listener;
    }

    public interface SoftKeyBoardListener {
        void onKeyboardShown(int keyboardHeight);

        void onKeyboardHidden();
    }
}
