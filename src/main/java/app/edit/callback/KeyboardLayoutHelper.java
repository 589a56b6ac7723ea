/*
 * Moves a panel above the soft keyboard while it is open and back to a resting Y when it closes,
 * reporting through a KeyboardCallback. It does this only when keepInitialPosition is true. Each
 * global layout pass takes keyboard height as the root height minus the visible frame height and
 * treats more than 200 as open. The target Y also subtracts a dimension resource and the caller's
 * bottomOffset. isKeyboardShown limits the upward move and onShow to the first open pass, and the
 * move back to the first closed pass.
 */
package app.edit.callback;

import android.graphics.Rect;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;

import com.pelvovik.R;

public class KeyboardLayoutHelper implements ViewTreeObserver.OnGlobalLayoutListener {

    private final Rect visibleFrame = new Rect();
    private final View anchorView;
    private final View panelView;
    private final View inputView;
    private final int parentHeight;
    private final int bottomOffset;
    private final boolean keepInitialPosition;
    private Rect lastVisibleRect = new Rect();
    private boolean isKeyboardShown;
    private KeyboardCallback listener;
    private boolean autoHide = true;
    /**
     * Last target Y computed while the keyboard was open; it is not cleared when the keyboard
     * closes.
     */
    private int keyboardTop = 0;
    private int initialTop;
    private boolean positionLocked = false;

    public KeyboardLayoutHelper(@NonNull View anchorView,
                                @NonNull View panelView,
                                @NonNull View inputView,
                                int bottomOffset,
                                boolean keepInitialPosition) {
        this.anchorView = anchorView;
        this.keepInitialPosition = keepInitialPosition;
        this.panelView = panelView;

        anchorView.getGlobalVisibleRect(lastVisibleRect);
        this.inputView = inputView;
        this.isKeyboardShown = false;
        this.parentHeight = anchorView.getResources().getDimensionPixelSize(R.dimen.input_edit_parent_height);
        this.bottomOffset = bottomOffset;

        // Example: an anchor visible bottom of 2000 and a panel height of 300 give 1700; a panel
        // not yet measured gives the bottom itself.
        initialTop = lastVisibleRect.bottom - panelView.getHeight();
    }

    public int getKeyboardTop() {
        return keyboardTop;
    }

    public int getInitialTop() {
        return initialTop;
    }

    public void resetPanelPosition() {
        // A resting Y of 0 or less skips both hiding the input view and moving the panel.
        if (initialTop > 0) {
            if (autoHide) {
                inputView.setVisibility(View.GONE);
            }

            if (panelView != null && !positionLocked && keepInitialPosition) {
                panelView.setY(initialTop);
                isKeyboardShown = false;
            }
        }
    }

    public void setInitialTop(int initialTop) {
        this.initialTop = initialTop;
    }

    public void setAutoHide(boolean autoHide) {
        this.autoHide = autoHide;
    }

    public void setListener(KeyboardCallback listener) {
        this.listener = listener;
    }

    public void setTracking(boolean tracking) {
    }

    @Override
    public void onGlobalLayout() {
        anchorView.getWindowVisibleDisplayFrame(visibleFrame);
        final int screenHeight = anchorView.getRootView().getHeight();
        // Example: root height 2400 and visible frame height 1400 give a keyboard height of 1000.
        final int keypadHeight = screenHeight - visibleFrame.height();

        Log.e("OnSubGlobalLayoutListen", "onGlobalLayout: " + keypadHeight + " " + initialTop + " " + keypadHeight);

        if (keepInitialPosition) {
            if (keypadHeight > 200) {
                inputView.setVisibility(View.VISIBLE);

                int[] locationOnScreen = new int[2];
                inputView.getLocationInWindow(locationOnScreen);
                // 计算面板目标位置：屏幕高度减去键盘高度、输入框父布局高度、底部偏移
                int targetY = screenHeight - keypadHeight - parentHeight - bottomOffset;
                // Example: 2400 - 1000 - parentHeight 150 - bottomOffset 50 = 1200. The value is
                // stored before the move check, so getKeyboardTop follows each open pass even when
                // the panel stays put.
                keyboardTop = targetY;

                if (panelView != null && locationOnScreen[1] > targetY && !isKeyboardShown) {
                    isKeyboardShown = true;

                    if (!positionLocked) {
                        panelView.setY(targetY);
                    }

                    if (listener != null) {
                        listener.onShow();
                    }
                }

                // Fires on every open pass, after onShow on the first one.
                if (listener != null) {
                    listener.onResize();
                }
            } else {
                // Fires on every closed pass, not only when the keyboard has just been hidden.
                if (listener != null) {
                    listener.onHide();
                }

                // With autoHide off, the input view stays visible after the keyboard closes.
                if (autoHide) {
                    inputView.setVisibility(View.GONE);
                }

                if (panelView != null && isKeyboardShown && !positionLocked) {
                    panelView.setY(initialTop);
                    isKeyboardShown = false;
                }
            }
        }
    }
}
