/*
 * Shared base for the adapters, holding a single-choice currentPosition, an enabled flag, an
 * IndexedCallback for item clicks, and helpers for toasts, view lookup and large-screen checks.
 */
package com.pelvovik.adapter;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import app.edit.callback.IndexedCallback;

import app.media.DialogUtils;

public abstract class BaseRVAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    /**
     * Always the base class name, even in subclasses, because it reads BaseRVAdapter.class.
     */
    protected String className = BaseRVAdapter.class.getName();

    /**
     * Masks the screen size bucket out of screenLayout; the large and xlarge buckets return true.
     */
    public static boolean isLargeScreen(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    protected <T extends View> T findView(View parent, int id) {
        return parent.findViewById(id);
    }

    protected boolean enabled = false;

    //点击回调
    protected IndexedCallback itemClickListener;


    /**
     * -1 means nothing is selected; subclasses read and write this field directly.
     */
    protected int currentPosition = -1;

    public int getCurrentPosition2() {
        return currentPosition;
    }

    /**
     * 显示Toast
     *
     * @param context 上下文
     * @param msg     待显示信息
     */
    protected void showToast(Context context, String msg) {
        // Shown with an empty title and a short duration.
        DialogUtils.showMessage(context, "", msg, Toast.LENGTH_SHORT);
    }

    /**
     * 设置当前单选项选定位置
     *
     * @param currentPosition 当前位置
     */
    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
        notifyDataSetChanged();
    }

    /**
     * 设置使能
     *
     * @param enabled 是否使能
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * 设置点击事件监听器
     *
     * @param listener 点击事件监听器
     */
    public <T> void setOnItemClickListener(IndexedCallback<T> listener) {
        // The generic type is not kept: the field holds a raw IndexedCallback.
        this.itemClickListener = listener;
    }


}
