/*
 * Callbacks reporting, for an image URI and its target view, that loading started, failed with a
 * FailReason, completed with a Bitmap, or was cancelled.
 */
package app.loader;

import android.graphics.Bitmap;
import android.view.View;

import app.imageloader.FailReason;

public interface ImageLoadingListener {

	/**
	 * 加载开始
	 */
    void onLoadingStarted(String imageUri, View view);

	/**
	 * 加载失败
	 */
    void onLoadingFailed(String imageUri, View view, FailReason failReason);

	/**
	 * 加载成功
	 */
    void onLoadingComplete(String imageUri, View view, Bitmap loadedImage);

	/**
	 * 加载取消
	 */
    void onLoadingCancelled(String imageUri, View view);
}
