/*
 * Turns a list of font names into a map from each name to its local file path, downloading any
 * font files not yet on disk before handing the map over. loadFonts fetches FontData for the names
 * from the resource service, records name and path for all of them, and gathers those whose file
 * is missing. If none are missing the map is delivered at once; otherwise downLoadFonts runs them
 * on the instance's NoHttp download queue under a progress dialog, and the map is delivered once
 * every download has ended, whether or not it succeeded. getInstance lazily creates and reuses one
 * static instance, so calls through it share a queue.
 */
package com.dalmeren.fonts;

import android.content.Context;
import android.widget.Toast;

import androidx.annotation.Keep;

import com.dalmeren.common.BaseActivity;
import com.dalmeren.request.ApiObserver;
import com.dalmeren.request.ObservableDecorator;
import com.dalmeren.request.ResourceRequest;
import com.yanzhenjie.nohttp.Headers;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;

import com.yanzhenjie.nohttp.download.DownloadListener;
import com.yanzhenjie.nohttp.download.DownloadQueue;
import com.yanzhenjie.nohttp.download.DownloadRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Keep
public class FontManager {
    private static FontManager mInstance;
    /**
     * Shared by every downLoadFonts call on this instance; a non-empty queue is taken to mean a
     * batch is still running.
     */
    private DownloadQueue queue;

    public FontManager() {
        queue = NoHttp.newDownloadQueue();
    }

    /**
     * Each font is queued with its list index as the request id, so the ids run from 0 to size-1
     * and results gets one key per request. Finish, error and cancel all record an entry, and
     * callback.onFinish fires when the map reaches fonts.size(). With an empty list nothing is
     * queued and onFinish is never reached; loadFonts only passes a non-empty list.
     */
    private void downLoadFonts(Context context, final List<FontData> fonts, final ProgressCallback callback) {
        // Only one batch of downloads may run at a time
        if (queue.size() > 0) {
            // When busy, the method reports finish after the toast without queueing, so the
            // caller of loadFonts still gets its result.
            Toast.makeText(context, "下载任务进行中，请稍后!", Toast.LENGTH_LONG)
                    .show();
            callback.onFinish();
            return;
        }
        final HashMap<Integer, Boolean> results = new HashMap<>();
        for (int i = 0; i < fonts.size(); i++) {
            String path = fonts.get(i)
                    .getPath();
            // The path is split at its last '/', so /sdcard/fonts/a.ttf downloads into the folder
            // /sdcard/fonts as a.ttf. A path with no '/' makes substring(0, -1) throw.
            final DownloadRequest request = new DownloadRequest(
                    fonts.get(i)
                            .getUrl(),
                    RequestMethod.GET,
                    path.substring(0, path.lastIndexOf("/")),
                    path.substring(path.lastIndexOf("/") + 1),
                    true,
                    true);
            queue.add(i, request, new DownloadListener() {
                @Override
                public void onStart(int what, boolean isResume, long rangeSize, Headers responseHeaders, long allCount) {

                }

                @Override
                public void onProgress(int what, int progress, long fileCount, long speed) {
                    // Runs on every progress tick, so onStart is called many times per download;
                    // in loadFonts each call re-shows the progress dialog.
                    callback.onStart();
                }

                @Override
                public void onFinish(int what, String filePath) {
                    results.put(what, Boolean.TRUE);
                    if (results.size() == fonts.size()) {
                        callback.onFinish();
                    }
                }

                @Override
                public void onDownloadError(int what, Exception exception) {
                    exception.printStackTrace();
                    // Failures count toward completion like successes, so one failed font does not
                    // hold back the result; only its entry is false.
                    results.put(what, Boolean.FALSE);
                    if (results.size() == fonts.size()) {
                        callback.onFinish();
                    }
                }

                @Override
                public void onCancel(int what) {
                    results.put(what, Boolean.FALSE);
                    if (results.size() == fonts.size()) {
                        callback.onFinish();
                    }
                }
            });
        }

    }

    /**
     * On error the failure is printed and an empty list is reported, so the caller still gets a
     * result.
     */
    private void getFontsFromFontName(ArrayList<String> fontNames, FontDataCallback callback) {
        // The request goes through decorateRx2 and is handled by an ApiObserver; onResult passes
        // the response's data list unchanged to the callback.
        ObservableDecorator.decorateRx2(ResourceRequest.get()
                        .getFonts(fontNames))
                .subscribe(new ApiObserver<FontResult>() {
                    @Override
                    public void onResult(FontResult fontResult) {
                        callback.onFontsLoaded(fontResult.getData());
                    }

                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable d) {
                        super.onSubscribe(d);
                    }


                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        callback.onFontsLoaded(new ArrayList<FontData>());
                    }
                });


    }

    public static FontManager getInstance() {
        if (mInstance == null) {
            mInstance = new FontManager();
        }
        return mInstance;
    }

    public void loadFonts(BaseActivity activity, ArrayList<String> fontNames, FontPathCallback callback) {
        // A null or empty name list is answered at once with an empty map, and no network request
        // is made.
        if (null == fontNames || fontNames.isEmpty()) {
            callback.onResult2(new HashMap<String, String>());
            return;
        }
        getFontsFromFontName(fontNames, new FontDataCallback() {
            @Override
            public void onFontsLoaded(List<FontData> groups) {

                final HashMap<String, String> fontPathsFromName = new HashMap<>();

                // Keyed by path, so two returned fonts with the same path are queued only once,
                // with the later entry replacing the earlier.
                HashMap<String, FontData> fontPathsFromUrl = new HashMap<>();
                for (int i = 0; i < groups.size(); i++) {
                    fontPathsFromName.put(groups.get(i)
                            .getName(), groups.get(i)
                            .getPath());
                    File file = new File(groups.get(i)
                            .getPath());
                    if (!file.exists()) {
                        fontPathsFromUrl.put(groups.get(i)
                                .getPath(), groups.get(i));
                    }
                }
                if (fontPathsFromUrl.isEmpty()) {
                    callback.onResult2(fontPathsFromName);
                } else {
                    List<FontData> needDownLoadFonts = new ArrayList<>();
                    for (Map.Entry<String, FontData> entry : fontPathsFromUrl.entrySet()) {
                        needDownLoadFonts.add(entry.getValue());
                    }
                    // The dialog shown here is dismissed in onFinish, which also covers the busy
                    // case where downLoadFonts calls onFinish straight after its toast.
                    activity.showProgressDialog("字体下载中...");
                    downLoadFonts(activity, needDownLoadFonts, new ProgressCallback() {
                        @Override
                        public void onStart() {
                            activity.showProgressDialog("字体下载中...");
                        }

                        @Override
                        public void onFinish() {
                            activity.dismissProgressDialog();
                            callback.onResult2(fontPathsFromName);
                        }
                    });
                }

            }
        });

    }

    /**
     * onStart is called on each download progress tick, and onFinish once the batch has ended or
     * was refused as busy.
     */
    public interface ProgressCallback {
        void onStart();

        void onFinish();
    }

    public interface FontDataCallback {
        void onFontsLoaded(List<FontData> groups);
    }

    public interface FontPathCallback {
        void onResult2(HashMap<String, String> result);
    }


}
