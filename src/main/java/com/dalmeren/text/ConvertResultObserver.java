/*
 * Handles one poll response for a long-text task. A non-empty download URL ends polling, downloads
 * the audio to targetPath and hands the file to onAudioReady with the forSave flag.
 */
package com.dalmeren.text;

import android.text.TextUtils;

import c8.AudioDownloader;

import com.dalmeren.request.ApiObserver;
import com.dalmeren.text.entity.LongTextVoiceConvertResult;

import io.reactivex.disposables.Disposable;

class ConvertResultObserver extends ApiObserver<LongTextVoiceConvertResult> {

    final TextChangeVoiceActivity activity;
    final String targetPath;
    final boolean forSave;

    ConvertResultObserver(TextChangeVoiceActivity activity, String pathSpec, boolean forSave) {
        this.activity = activity;
        this.targetPath = pathSpec;
        this.forSave = forSave;
    }

    @Override
    public void onSubscribe(Disposable d) {
        super.onSubscribe(d);
    }

    @Override
    public void onResult(LongTextVoiceConvertResult longTextVoiceConvertResult) {
        String downUrl = longTextVoiceConvertResult.getData();
        //处理downUrl
        if (!TextUtils.isEmpty(downUrl)) {
            this.activity.onConvertFinished();
            AudioDownloader.download(downUrl, targetPath, new AudioDownloader.DownloadCallback() {
                @Override
                public void onSuccess(String path) {
                    activity.dismissProgressDialog();

                    activity.onAudioReady(path, forSave);
                }

                @Override
                public void onFailure() {
                    activity.dismissProgressDialog();
                }
            });
        }
    }

    @Override
    public void onError(Throwable error) {
        this.activity.onConvertFinished();
        error.printStackTrace();
        activity.dismissProgressDialog();
    }

    @Override
    public void onComplete() {

    }

}
