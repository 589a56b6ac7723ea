/*
 * Receives the de-duplicated text list from mergeVideo and starts the export: with texts it begins
 * the three-stage chain, otherwise a single AE render.
 */
package com.dalmeren.bookae;

import java.util.ArrayList;

import rx.Subscriber;

class SaveSubscriber extends Subscriber<Object> {
        final BookNordaNixActivity activity;
        final String audioPath;

        SaveSubscriber(BookNordaNixActivity activity, String audioPath) {
            this.activity = activity;
            this.audioPath = audioPath;
        }

        @Override
        public void onNext(Object result) {
            ArrayList<ReplaceableText> textList = (ArrayList<ReplaceableText>) result;
            MergeStageCallback callback = new MergeStageCallback(this, textList);

            // Without texts, renderAeLayer runs as stage 0 with empty extra video paths.
            if (!textList.isEmpty()) {
                activity.renderDrawPad(1, activity.configInfo.getDurationS(), textList, 0, callback);
            } else {
                activity.renderAeLayer(0, audioPath, "", "", callback);
            }
        }

        @Override
        public void onError(Throwable e) {
            // An error while collecting closes the progress dialog and shows a failure toast.
            activity.dismissProgressDialog();
            activity.showToast("视频合成失败，请重试~");
        }

        @Override
        public void onCompleted() {

        }
    }
