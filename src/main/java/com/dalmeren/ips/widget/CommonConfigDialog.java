/*
 * Builds a dialog that loads a shared frame layout, puts a subclass-supplied content view into
 * rl_content, sizes the window to 260dp wide and centered, and makes btn_close dismiss it.
 * Subclasses set the left and right button labels and a DialogButtonListener, and set
 * systemOverlay before show(), which then switches the window to an overlay type.
 */
package com.dalmeren.ips.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dalmeren.ui.R;

import util.DisplayUtil;

public class CommonConfigDialog extends Dialog {
    protected DialogButtonListener listener;
    /**
     * Read only in show(), so it must be set before show() is called; nothing in this class sets
     * it, so it stays false unless a subclass changes it.
     */
    protected boolean systemOverlay;

    public interface DialogButtonListener{
        public abstract void onLeftClick();
        public abstract void onRightClick(Object obj);
    }
    public CommonConfigDialog(@NonNull Context context) {
        super(context, R.style.NoTitleCommonDialog);
        setContentView(R.layout.ips_dialog_common_config);

        // createContentView() runs from this constructor, before any subclass field initializers
        // or constructor body; when it returns non-null it is called a second time, and only that
        // second view is added, full width with wrapped height.
        if(createContentView()!=null){
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            RelativeLayout rlContent = (RelativeLayout)findViewById(R.id.rl_content);
            rlContent.addView(createContentView(),layoutParams);
        }

        //修改dialog的布局，重要属性
        Window window = getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        // Width is fixed at 260dp converted to pixels for the screen density, while the height
        // wraps the content.
        attributes.width = DisplayUtil.dpToPx(context, 260);
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        attributes.gravity = Gravity.CENTER;
        window.setAttributes(attributes);

        findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    protected void setButtonTexts(String leftText,String rightText) {
        ((TextView)findViewById(R.id.btn_left)).setText(leftText);
        ((TextView)findViewById(R.id.btn_right)).setText(rightText);
    }

    /**
     * 设置dialog的回调
     * @param listener
     */
    public void  setDialogListener(DialogButtonListener listener){
        this.listener = listener;
    }

    @Override
    public void show() {
        // From API 26 (O) a window drawn over other apps must use TYPE_APPLICATION_OVERLAY, and
        // older versions use TYPE_SYSTEM_ALERT; the type is set again on each show while the flag
        // is on.
        if(systemOverlay){
            Window window = getWindow();
            if(window!=null){
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
                }
                else {
                    window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                }
            }
        }
        super.show();
    }

    //子类必须重写
    protected View createContentView(){
        // throw null raises a NullPointerException, so a subclass that does not override this
        // makes the base constructor fail at the check above.
        throw null;
    }
}
