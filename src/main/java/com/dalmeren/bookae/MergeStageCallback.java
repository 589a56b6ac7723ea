/*
 * Chains the export stages that SaveSubscriber starts and finishes the save. Stage 1's text video
 * path is kept, stage 2 renders the white text mask, and stage 3 feeds both into renderAeLayer.
 * Stages 0 and 3 end the chain by opening the preview or showing a failure toast. Intermediate
 * videos are deleted on completion and on error, and progress from stages 1 to 3 is scaled into
 * one 0 to 100 bar.
 */
package com.dalmeren.bookae;

import android.text.TextUtils;

import com.dalmeren.prev.VideoPreviewActivity;

import java.io.File;
import java.util.ArrayList;

import app.util2.ToastUtils2;

import com.dalrivio.publik.utils.FileUtils2;

// 阶段：0 直接合成AE视频；1 文字视频；2 文字蒙版视频；3 带文字的AE视频
class MergeStageCallback implements BookNordaNixActivity.ExportCallback {
        private final SaveSubscriber saveSubscriber;
        /**
         * Stage-1 text video, passed to stage 3 and deleted at the end.
         */
        private String layerVideoPath;
        /**
         * Stage-2 mask video path, kept only so deleteTempFiles can remove it.
         */
        private String aeVideoPath;
        private final ArrayList<ReplaceableText> textList;

        MergeStageCallback(SaveSubscriber saveSubscriber, ArrayList<ReplaceableText> textList) {
            this.saveSubscriber = saveSubscriber;
            this.textList = textList;
        }

        @Override
        public void onStageComplete(int stage, boolean success, String videoPath) {
            // The success flag is not checked; the result counts only if the returned file exists.
            if (stage == 0 || stage == 3) {
                saveSubscriber.activity.dismissProgressDialog();
                if (!TextUtils.isEmpty(videoPath) && FileUtils2.exists(videoPath)) {
                    // 视频创建成功
                    deleteTempFiles();
                    VideoPreviewActivity.start(saveSubscriber.activity,videoPath,"",10,true);
                } else {
                    deleteTempFiles();
                    saveSubscriber.activity.showToast("视频合成失败，请重试~");
                }
            } else if (stage == 1) {
                this.layerVideoPath = videoPath;
                // 再渲染文字的蒙版视频
                saveSubscriber.activity.renderDrawPad(2, saveSubscriber.activity.configInfo.getDurationS(), this.textList, 1, this);
            } else if (stage == 2) {
                this.aeVideoPath = videoPath;
                // 把文字视频和蒙版视频合入AE视频
                saveSubscriber.activity.renderAeLayer(3, saveSubscriber.audioPath, this.layerVideoPath, videoPath, this);
            }
        }

        /**
         * Removes only the intermediate videos; the final video opened in the preview is kept.
         */
        private void deleteTempFiles() {
            if (!TextUtils.isEmpty(this.layerVideoPath) && new File(this.layerVideoPath).exists()) {
                new File(this.layerVideoPath).delete();
            }
            if (!TextUtils.isEmpty(this.aeVideoPath) && new File(this.aeVideoPath).exists()) {
                new File(this.aeVideoPath).delete();
            }
        }

        @Override
        public void onError() {
            deleteTempFiles();
            saveSubscriber.activity.dismissProgressDialog();
            ToastUtils2.showShort(saveSubscriber.activity, "失败，请重试");
        }

        @Override
        public void onProgress(int stage, int percent) {
            if (stage == 0) {
                saveSubscriber.activity.showProgressDialog("视频合成中，进度" + percent + "%");
            } else if (stage == 1) {
                saveSubscriber.activity.showProgressDialog("视频合成中，进度" + (int) (percent * 0.2f) + "%");
            } else if (stage == 2) {
                saveSubscriber.activity.showProgressDialog("视频合成中，进度" + (int) (percent * 0.2f + 20) + "%");
            } else if (stage == 3) {
                saveSubscriber.activity.showProgressDialog("视频合成中，进度" + (int) (percent * 0.6f + 40) + "%");
            }
        }
    }
