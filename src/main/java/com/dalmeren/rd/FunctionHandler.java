/*
 * Maps the request codes of single-feature album flows to handlers that take the picked media
 * paths and start the matching SdkEntry editing call. Each handler instance is a ResultHandler
 * that refers to a static method. registerActivityResultHandler puts them into a caller's
 * SparseArray keyed by request code. When a result arrives, the caller can look one up and pass it
 * the context, result code and result Intent. Every handler reads the same album_result string
 * list that AlbumActivity returns.
 */
package com.dalmeren.rd;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.vecore.exception.InvalidArgumentException;
import com.pelvovik.api.SdkEntry;


import java.util.ArrayList;

@Keep
public class FunctionHandler {

    /**
     * 视频转码
     */
    public static final int ALBUM_ALONE_TRANSCODING_REQUEST_CODE = 2000;

    /**
     * 视频裁剪
     */
    public static final int ALBUM_ALONE_CROP_REQUEST_CODE = 2001;

    /**
     * 视频反转
     */
    public static final int ALBUM_ALONE_REVERSE_REQUEST_CODE = 2007;

    /**
     * 视频封面
     */
    public static final int ALBUM_ALONE_COVER_REQUEST_CODE = 2008;


    /**
     * 视频截图
     */
    public static final int ALBUM_ALONE_SCREENSHOT_REQUEST_CODE = 2028;


    /**
     * 视频截取
     */
    public static final int ALBUM_ALONE_INTERCEPT_REQUEST_CODE = 2009;

    /**
     * 视频压缩(视频减肥)
     */
    public static final int ALBUM_ALONE_COMPRESS_REQUEST_CODE = 2017;

    /**
     * 音乐相册
     */
    public static final int ALBUM_ALONE_MUSIC_ALBUM_REQUEST_CODE = 2019;

    /**
     * 视频提取音频
     */
    public static final int ALBUM_ALONE_EXTRACT_SOUND_REQUEST_CODE = 2020;

    /**
     * MV相册
     */
    public static final int ALBUM_MV_REQUEST_CODE = 2023;

    /**
     * 视频抠图
     */
    public static final int ALBUM_ALONE_VIDEO_MATTING_REQUEST_CODE = 2024;



    /**
     * These instance fields hold method references to the static handlers below.
     * registerActivityResultHandler hands out these same objects, so repeated registrations from
     * one FunctionHandler share them.
     */
    private ResultHandler albumExtractSoundResultHandler = FunctionHandler::handleExtractSoundResult;
    private ResultHandler albumMusicAlbumResultHandler = FunctionHandler::handleMusicAlbumResult;
    private ResultHandler albumMVAlbumResultHandler = FunctionHandler::handleMvAlbumResult;
    private ResultHandler albumVideoMattingResultHandler = FunctionHandler::handleVideoMattingResult;

    private ResultHandler albumVideoTranscodResultHandler = FunctionHandler::handleVideoTranscodResult;
    private ResultHandler albumVideoCropResultHandler = FunctionHandler::handleVideoCropResult;
    private ResultHandler albumVideoReverseResultHandler = FunctionHandler::handleVideoReverseResult;
    private ResultHandler albumVideoCoverResultHandler = FunctionHandler::handleVideoCoverResult;
    private ResultHandler albumVideoInterceptResultHandler = FunctionHandler::handleVideoInterceptResult;
    private ResultHandler albumVideoCompressResultHandler = FunctionHandler::handleVideoCompressResult;
    private ResultHandler albumVideoScreenshotResultHandler = FunctionHandler::handleVideoScreenshotResult;


    /**
     * 视频提取音频
     *
     * @param context 上下文对象
     * @param result  返回结果
     */
    private static void handleExtractSoundResult(Context context, int ret, Intent result) {
        // Only RESULT_OK proceeds; any other result code returns without touching the Intent.
        if (ret == Activity.RESULT_OK) {
            // AlbumActivity fills this list with at most one path.
            final ArrayList<String> paths = result.getStringArrayListExtra("album_result");
            // Only the first entry is checked. An empty list, an empty first string or a null
            // first element stops here, because TextUtils.isEmpty treats null as empty.
            if (paths.size() > 0 && !TextUtils.isEmpty(paths.get(0))) {
                try {
                    // Every SdkEntry call in this class receives 202 as its last argument. An
                    // InvalidArgumentException is printed, and the method then returns normally.
                    SdkEntry.extractSound(context, paths.get(0), 202);
                } catch (InvalidArgumentException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 音乐相册
     *
     * @param context 上下文对象
     * @param result  返回结果
     */
    private static void handleMusicAlbumResult(Context context, int ret, Intent result) {
        // Unlike the single-file handlers, this passes the whole list to musicAlbum once its first
        // entry is non-empty, and the call sits outside any try block.
        if (ret == Activity.RESULT_OK) {
            final ArrayList<String> paths = result.getStringArrayListExtra("album_result");
            if (paths.size() > 0 && !TextUtils.isEmpty(paths.get(0))) {
                SdkEntry.musicAlbum(context, paths, 202);
            }
        }
    }

    /**
     * 视频截图
     * @param context    上下文对象
     * @param result     返回结果
     */
    private static void handleVideoScreenshotResult(Context context, int ret, Intent result) {
        if (ret == Activity.RESULT_OK) {
            final ArrayList<String> paths = result.getStringArrayListExtra("album_result");
            if (paths.size() > 0 && !TextUtils.isEmpty(paths.get(0))) {
                try {
                    // Same single-path flow as the extract-sound handler, with videoScreenshot as
                    // the target.
                    SdkEntry.videoScreenshot(context, paths.get(0), 202);
                } catch (InvalidArgumentException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * MV相册
     */
    private static void handleMvAlbumResult(Context context, int ret, Intent result) {
        if (ret == Activity.RESULT_OK) {
            final ArrayList<String> paths = result.getStringArrayListExtra("album_result");
            if (paths.size() > 0 && !TextUtils.isEmpty(paths.get(0))) {
                // Passes the whole list, like the music-album handler.
                SdkEntry.mvAlbum(context, paths, 202);
            }
        }
    }


    /**
     * 视频抠图
     */
    private static void handleVideoMattingResult(Context context, int ret, Intent result) {
        if (ret == Activity.RESULT_OK) {
            final ArrayList<String> paths = result.getStringArrayListExtra("album_result");
            if (paths.size() > 0 && !TextUtils.isEmpty(paths.get(0))) {
                // Also passes the whole list, to videoMattingAlbum, outside a try block.
                SdkEntry.videoMattingAlbum(context, paths, 202);
            }
        }
    }

    /**
     * 视频转码
     *
     * @param context 上下文对象
     * @param result  返回结果
     */
    private static void handleVideoTranscodResult(Context context, int ret, Intent result) {
        if (ret == Activity.RESULT_OK) {
            final ArrayList<String> paths = result.getStringArrayListExtra("album_result");
            if (paths.size() > 0 && !TextUtils.isEmpty(paths.get(0))) {
                try {
                    // Transcoding takes only the first path. If the SDK rejects it with
                    // InvalidArgumentException, the stack trace is printed.
                    SdkEntry.videoTranscod(context, paths.get(0), 202);
                } catch (InvalidArgumentException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 视频裁剪
     *
     * @param context 上下文对象
     * @param result  返回结果
     */
    private static void handleVideoCropResult(Context context, int ret, Intent result) {
        if (ret == Activity.RESULT_OK) {
            final ArrayList<String> paths = result.getStringArrayListExtra("album_result");
            if (paths.size() > 0 && !TextUtils.isEmpty(paths.get(0))) {
                try {
                    // Crop likewise uses paths.get(0) alone; any further paths in the list are
                    // ignored.
                    SdkEntry.videoCrop(context, paths.get(0), 202);
                } catch (InvalidArgumentException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 视频反转
     *
     * @param context 上下文对象
     * @param result  返回结果
     */
    private static void handleVideoReverseResult(Context context, int ret, Intent result) {
        if (ret == Activity.RESULT_OK) {
            final ArrayList<String> paths = result.getStringArrayListExtra("album_result");
            if (paths.size() > 0 && !TextUtils.isEmpty(paths.get(0))) {
                try {
                    // Reverse follows the same first-path-only flow with the same catch-and-print
                    // handling.
                    SdkEntry.videoReverse(context, paths.get(0), 202);
                } catch (InvalidArgumentException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 视频封面
     *
     * @param context 上下文对象
     * @param result  返回结果
     */
    private static void handleVideoCoverResult(Context context, int ret, Intent result) {
        if (ret == Activity.RESULT_OK) {
            final ArrayList<String> paths = result.getStringArrayListExtra("album_result");
            if (paths.size() > 0 && !TextUtils.isEmpty(paths.get(0))) {
                try {
                    // Cover uses the first path only and the same 202 argument as the other calls.
                    SdkEntry.videoCover(context, paths.get(0), 202);
                } catch (InvalidArgumentException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 视频截取
     *
     * @param context 上下文对象
     * @param result  返回结果
     */
    private static void handleVideoInterceptResult(Context context, int ret, Intent result) {
        if (ret == Activity.RESULT_OK) {
            final ArrayList<String> paths = result.getStringArrayListExtra("album_result");
            if (paths.size() > 0 && !TextUtils.isEmpty(paths.get(0))) {
                try {
                    // The checks above ensure the SDK only sees a non-empty first path.
                    SdkEntry.videoIntercept(context, paths.get(0), 202);
                } catch (InvalidArgumentException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 视频压缩(视频减肥)
     *
     * @param context 上下文对象
     * @param result  返回结果
     */
    private static void handleVideoCompressResult(Context context, int ret, Intent result) {
        if (ret == Activity.RESULT_OK) {
            final ArrayList<String> paths = result.getStringArrayListExtra("album_result");
            if (paths.size() > 0 && !TextUtils.isEmpty(paths.get(0))) {
                try {
                    // Compress matches the other single-path handlers except for the SdkEntry
                    // method.
                    SdkEntry.videoCompress(context, paths.get(0), 202);
                } catch (InvalidArgumentException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 注册结果处理
     */
    public void registerActivityResultHandler(@NonNull SparseArray<ResultHandler> actions) {
        // Each put stores a handler under its request code. A code already present in actions is
        // overwritten, but the eleven codes here are all distinct, so no put replaces another.
        // Example: a result for request code 2017 is looked up to the compress handler.
        actions.put(ALBUM_ALONE_TRANSCODING_REQUEST_CODE, albumVideoTranscodResultHandler);
        actions.put(ALBUM_ALONE_CROP_REQUEST_CODE, albumVideoCropResultHandler);
        actions.put(ALBUM_ALONE_REVERSE_REQUEST_CODE, albumVideoReverseResultHandler);
        actions.put(ALBUM_ALONE_COVER_REQUEST_CODE, albumVideoCoverResultHandler);
        actions.put(ALBUM_ALONE_SCREENSHOT_REQUEST_CODE, albumVideoScreenshotResultHandler);
        actions.put(ALBUM_ALONE_INTERCEPT_REQUEST_CODE, albumVideoInterceptResultHandler);
        actions.put(ALBUM_ALONE_COMPRESS_REQUEST_CODE, albumVideoCompressResultHandler);
        actions.put(ALBUM_ALONE_MUSIC_ALBUM_REQUEST_CODE, albumMusicAlbumResultHandler);
        actions.put(ALBUM_ALONE_EXTRACT_SOUND_REQUEST_CODE, albumExtractSoundResultHandler);
        actions.put(ALBUM_MV_REQUEST_CODE, albumMVAlbumResultHandler);
        actions.put(ALBUM_ALONE_VIDEO_MATTING_REQUEST_CODE,albumVideoMattingResultHandler);
    }

    /** Handles the result of the picker or screen started with its request code. */
    public interface ResultHandler {
        /**
         * Every handler here compares resultCode with Activity.RESULT_OK and reads album_result
         * from data only after that check passes.
         */
        void onActivityResult(Context context, int resultCode, Intent data);
    }
}
