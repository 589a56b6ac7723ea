package app.download;

import com.yanzhenjie.nohttp.download.DownloadListener;

/**
 * A download queue's listener under the names the screens use: a finished file also comes as
 * onDownloadSucceed, an error as onError and onFail.
 */
public interface DownloadListener2 extends DownloadListener {

    @Override
    default void onFinish(int what, String filePath) {
        onDownloadSucceed(what, filePath);
    }

    default void onDownloadSucceed(int what, String filePath) {
    }

    @Override
    default void onDownloadError(int what, Exception exception) {
        onError(what, exception);
    }

    default void onError(int what, Exception exception) {
        onFail(what, exception);
    }

    default void onFail(int what, Exception exception) {
    }
}
