package listener;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RadioGroup;

/**
 * Watches the soft keyboard of the subtitle editor by the window's visible frame (a frame more than
 * 300 px shorter than the root means the keyboard is up). When it opens, the edit panel is moved
 * right above it and the callback hears whether the keyboard came back from
 * a menu tab (the tab was checked by hand: setAutoCheck(false)) or opened anew. hideMenu() unchecks
 * the tabs and moves the panel back down, as destroy() does when editing ends.
 */
public class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private static final int THRESHOLD = 300;

    private final Rect frame = new Rect();
    private View contentView;
    private View panelView;
    private View locationView;
    private RadioGroup menuGroup;
    private final boolean fullScreen;
    private LayoutCallback callback;
    private final int rootHeight;
    private final float panelY;
    private boolean showInput;
    private boolean autoCheck = true;

    public LayoutListener(Context context, View contentView, View panelView, View locationView, View sureView,
                          RadioGroup menuGroup, boolean fullScreen, LayoutCallback callback) {
        this.contentView = contentView;
        this.panelView = panelView;
        this.locationView = locationView;
        this.menuGroup = menuGroup;
        this.fullScreen = fullScreen;
        this.callback = callback;
        rootHeight = contentView.getRootView().getHeight();
        panelY = panelView.getY();
    }

    @Override
    public void onGlobalLayout() {
        if (contentView == null) {
            return;
        }
        locationView.getWindowVisibleDisplayFrame(frame);
        int visible = fullScreen ? frame.height() : frame.bottom;
        if (rootHeight - visible > THRESHOLD) {
            if (!showInput) {
                showInput = true;
                panelView.setY(visible - panelView.getHeight());
                boolean backKeyboard = !autoCheck;
                autoCheck = true;
                if (callback != null) {
                    callback.onInputShow(backKeyboard);
                }
            }
        } else {
            showInput = false;
        }
    }

    /** Whether the keyboard is up (the text field is being typed in). */
    public boolean isShowInput() {
        return showInput;
    }

    /** false: a menu tab was checked by hand, so the keyboard's next opening is a way back. */
    public void setAutoCheck(boolean autoCheck) {
        this.autoCheck = autoCheck;
    }

    public void hideMenu() {
        if (menuGroup != null) {
            menuGroup.clearCheck();
        }
        if (panelView != null) {
            panelView.setY(panelY);
        }
        autoCheck = true;
    }

    /** Moves the panel back down and drops the views and the callback; the listener is removed from the tree by its owner. */
    public void destroy() {
        if (panelView != null) {
            panelView.setY(panelY);
        }
        callback = null;
        contentView = null;
        panelView = null;
        locationView = null;
        menuGroup = null;
    }
}
