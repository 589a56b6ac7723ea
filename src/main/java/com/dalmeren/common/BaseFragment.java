/*
 * Abstract base for fragments that stores a log tag and the hosting activity on creation, holds a
 * title and a category id, and forwards setting changes to an optional listener.
 */
package com.dalmeren.common;

import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.Keep;
import androidx.fragment.app.Fragment;

import callback.SettingChangedListener;

@Keep
public abstract class BaseFragment extends Fragment {
	protected String TAG;// log标志

	protected BaseActivity activity;

	private String title;

	private String categoryId;

	// 参数设置改变监听器
	protected SettingChangedListener mSettingChangedListener;

	/**
	 * Drops the listener so later sendSettingChangedEvent calls do nothing.
	 */
	public void clear() {
		mSettingChangedListener = null;
	}

	public String getCategoryId() {
		return categoryId;
	}

	public String getTitle() {
		return title;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TAG = this.getClass().getSimpleName();
		// The cast throws ClassCastException unless the host is a BaseActivity; activity stays
		// null until onCreate runs.
		activity = (BaseActivity) getActivity();
	}

	public void sendSettingChangedEvent(int what, Object obj) {
		if (mSettingChangedListener != null) {
			mSettingChangedListener.onSettingChanged(what, obj);
		}
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	public void setSettingChangedListener(SettingChangedListener listener) {
		mSettingChangedListener = listener;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Posts to the UI thread so it can be called from any thread; onCreate must have set activity
	 * first.
	 */
	public void showToast(final CharSequence text) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
			}
		});
	}

}
