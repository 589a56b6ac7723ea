/*
 * Base for the setting pages shown inside the tabbed panels. It stores the context, title and
 * change listener, and forwards changes either at once or debounced. Subclasses build their layout
 * in init, which the constructor calls after mContext is set.
 */
package com.dalmeren.subtitles.subviews;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.adapter.ActionGridAdapter;

import callback.SettingChangedListener;

/**
 * 效果设置的基类
 **/

public abstract class BaseView extends FrameLayout {

    protected SettingChangedListener mSettingChangedListener;
    /**
     * Set by subclasses that use an action grid; updateSelect does nothing while it is null.
     */
    protected ActionGridAdapter mAdapter;
    private String mTitle;
    protected Context mContext;

    public BaseView(@NonNull Context context) {
        this(context, null);
    }

    public BaseView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        // Runs during super construction, before subclass field initializers. A subclass field
        // assigned here must have no initializer, or the initializer overwrites it afterwards.
        init(context);
    }

    protected abstract void init(Context context);

    public String getTitle() {
        return mTitle;
    }

    // 发送参数改变事件
    public void sendSettingChangedEvent(int code, Object obj) {
        if (mSettingChangedListener != null)
            mSettingChangedListener.onSettingChanged(code, obj);
    }

    private Handler mHandler;

    // 延迟100毫秒发送，期间的新事件会取代之前未发送的事件
    protected void sendSettingChangedEventDelay(final int code, final Object obj) {
        if(mHandler == null){
            // Created lazily on the first calling thread, whose looper then runs the delayed send.
            mHandler = new Handler();
        }
        // Clears every pending post on this handler, so only the last call in a burst fires: calls
        // at 0, 50 and 120 ms send only the third, at 220 ms.
        mHandler.removeCallbacksAndMessages(null);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                sendSettingChangedEvent(code,obj);
            }
        },100);
    }

    public void setSettingChangedListener(SettingChangedListener listener) {
        mSettingChangedListener = listener;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    /**
     * 更新适配器中的选中项
     */
    public void updateSelect(String... actions) {
        // Nothing is forwarded if the caller passes a null array or no adapter exists.
        if (actions != null && mAdapter != null) {
            mAdapter.select(actions);
        }
    }
}
