/*
 * Lifts a panel above the soft keyboard while it is open and drops it back to a fixed resting Y
 * when it closes. It acts on each global layout pass once registered with a ViewTreeObserver. The
 * constructor reads the root height and the visible display frame once to fix that resting Y. Each
 * pass then takes keyboard height as the root height minus the visible frame and compares it with
 * 300. isPanelShown limits the upward move and the FocusListener's true to the first pass after
 * the keyboard opens.
 */
package app.edit.callback;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;

import com.vecore.base.lib.utils.CoreUtils;

// 固定其相对于某个定位View的软键盘弹出帮助类
public class AnchoredKeyboardHelper implements ViewTreeObserver.OnGlobalLayoutListener {

    // 阈值：键盘高度判断的基准值（单位：像素）
    private final int thresholdHeight = 300;

    private Rect visibleRect = new Rect();
    private Rect displayFrame = new Rect();
    private View anchorView;
    private FocusListener listener;
    /**
     * Read once in the constructor and reused on every pass, so later changes to the root's height
     * are not picked up.
     */
    private int rootHeight;
    private View panelView;
    private View inputView;

    private boolean isPanelShown = false;
    private int hiddenY = 0;
    private int bottomOffset;
    private int offset;
    private boolean isFullscreen = false;

    public AnchoredKeyboardHelper(@NonNull View anchorView,
                                  @NonNull View inputContainer,
                                  @NonNull View editText,
                                  boolean isInFull,
                                  FocusListener listener) {
        this.anchorView = anchorView;
        this.listener = listener;
        this.panelView = inputContainer;

        anchorView.getGlobalVisibleRect(visibleRect);
        this.inputView = editText;
        isPanelShown = false;
        bottomOffset = CoreUtils.dpToPixel(90);
        offset = 0;
        rootHeight = anchorView.getRootView().getHeight();

        // 获取制定view的可视高度
        anchorView.getWindowVisibleDisplayFrame(displayFrame);
        this.isFullscreen = isInFull;

        // Example: fullscreen, visible frame height 1800 and panel height 200 give a resting Y of
        // 1600; a panel not yet measured has height 0, so the resting Y becomes the frame value
        // itself.
        int panelHeight = inputContainer.getHeight();
        // 计算面板隐藏时的 Y 坐标：可视区高度或可视区底端，减去面板高度
        hiddenY = (isFullscreen ? displayFrame.height() : displayFrame.bottom) - panelHeight;
    }

    /**
     * 隐藏面板
     * 将面板移回隐藏时的位置，并隐藏输入区域
     */
    private void hidePanel() {
        inputView.setVisibility(View.GONE);

        if (panelView != null) {
            if (isPanelShown) {
                if (listener != null) {
                    listener.onKeyboardVisible(false);
                }
            }
            panelView.setY(hiddenY);
            isPanelShown = false;
        }
    }

    /**
     * 恢复面板位置
     */
    public void restorePanel() {
        // A resting Y of 0 or less leaves the panel and the input view untouched.
        if (hiddenY > 0) {
            hidePanel();
        }
    }

    /**
     * 全局布局监听回调实现
     * 每当布局发生变化时（如键盘弹出/收起），执行此方法
     */
    @Override
    public void onGlobalLayout() {
        // 获取当前窗口中可用显示区域（去除状态栏等）
        anchorView.getWindowVisibleDisplayFrame(displayFrame);

        // 根据是否全屏或非全屏模式计算键盘高度
        int keypadHeight = rootHeight - (isFullscreen ? displayFrame.height() : displayFrame.bottom);

        // Example: root height 2400 and frame bottom 1500 give 900, which is above 300, so the
        // keyboard counts as open.
        if (keypadHeight > thresholdHeight) {  // 如果键盘高度超过阈值，说明键盘已弹出
            inputView.setVisibility(View.VISIBLE);
            int[] locationOnScreen = new int[2];
            inputView.getLocationInWindow(locationOnScreen);
            // 目标位置 = 根视图高度 - 键盘高度 - 底部偏移量 - 额外偏移
            final int mainTargetTop = rootHeight - keypadHeight - bottomOffset - offset;

            // Example target: 2400 - 900 - bottomOffset 270 - offset 0 = 1230. The panel moves
            // only when the input sits below the target and the panel is not already up, so later
            // passes with the keyboard open leave it where it is.
            if (panelView != null && locationOnScreen[1] > mainTargetTop && !isPanelShown) {
                isPanelShown = true;
                panelView.setY(mainTargetTop);
                if (listener != null) {
                    listener.onKeyboardVisible(true);
                }
            }
        } else {
            // Runs on every pass with the keyboard closed; the listener hears false only on the
            // change from shown to hidden.
            hidePanel();
        }
    }
}
