/*
 * Previews a video whose path arrives under "album_result" and starts playing it once it is
 * prepared. On confirm it checks that the file has an audio track, extracts that track through
 * ExtractAudioHelper and returns the new path under the same "album_result" key with RESULT_OK.
 * previewView shows the VirtualVideo held in videoProject, and onDestroy releases both.
 */
package com.pelvovik.demo.recorder.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.pelvovik.R;
import com.pelvovik.activity.BaseActivity;
import com.pelvovik.demo.text.helper.ExtractAudioHelper;
import com.vecore.PlayerControl;
import com.vecore.VirtualVideo;
import com.vecore.VirtualVideoView;
import com.vecore.exception.InvalidArgumentException;
import com.vecore.exception.InvalidStateException;
import com.vecore.models.MediaObject;
import com.vecore.models.Scene;
import com.vecore.models.VideoConfig;

public class ExtractAudioActivity extends BaseActivity {

    private VirtualVideoView previewView;
    private VirtualVideo videoProject;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_extract_audio);
        String mediaPath = getIntent().getStringExtra("album_result");
        // Without a path the activity finishes and returns before any view is set up.
        if (TextUtils.isEmpty(mediaPath)) {
            finish();
            return;
        }

        findView(R.id.iv_left).setOnClickListener(this::onClick);

        previewView = (VirtualVideoView) findView(R.id.vvp_video);
        loadVideo(mediaPath);
        previewView.setOnPlaybackListener(new PlayerControl.PlayerListener() {
            @Override
            public void onGetCurrentPosition(float v) {
            }

            @Override
            public void onPlayerCompletion() {
            }

            // Playback starts as soon as the built project is prepared, so the preview plays
            // without a tap.
            @Override
            public void onPlayerPrepared() {
                previewView.start();
            }
        });

        findView(R.id.tv_sure).setOnClickListener(view -> {
            extractAudioFromVideo(this, mediaPath);
        });

    }

    private void onClick(View view) {
        finish();
    }

    @Override
    protected void onDestroy() {
        // Stops the preview and cleans it up before the project is released and cleared.
        if (null != previewView) {
            previewView.stop();
            previewView.cleanUp();
        }
        if (null != videoProject) {
            videoProject.release();
            videoProject = null;
        }
        super.onDestroy();
    }


    private void extractAudioFromVideo(Context context, String inputFile) {
        VideoConfig videoConfig = new VideoConfig();
        videoConfig.setAudioEncodingParameters(1, 16000, 128000);
        // getMediaInfo fills videoConfig from the file so hasAudio can be checked before
        // extracting; a silent video only gets a toast.
        VirtualVideo.getMediaInfo(inputFile, videoConfig);
        if (videoConfig.hasAudio()) {
            new ExtractAudioHelper(context, new ExtractAudioHelper.ExtractListener() {
                @Override
                public void failed(String msg) {


                }

                @Override
                public void onSuccess(String outputPath) {
                    Intent data = new Intent();
                    // The result uses the same key as the input extra, so a caller can read both
                    // with one key.
                    data.putExtra("album_result", outputPath);
                    setResult(RESULT_OK, data);
                    ExtractAudioActivity.this.finish();
                }
            }).extract(inputFile);
        } else {
            showToast2("该视频没有声音");
        }

    }


    /**
     * The project is created once and reused; both resets clear the previous scene, so calling
     * this again replaces the video instead of adding to it.
     */
    public void loadVideo(String directoryPath) {
        if (null == videoProject) {
            videoProject = new VirtualVideo();
        }

        previewView.reset();
        videoProject.reset();

        previewView.setBackgroundColor(Color.BLACK);

        // 视频
        try {
            Scene sceneEntity = VirtualVideo.createScene();
            MediaObject source = new MediaObject(directoryPath);
            sceneEntity.addMedia(source);
            videoProject.addScene(sceneEntity);
            // Building into previewView is what later fires onPlayerPrepared.
            videoProject.build(previewView);
        } catch (InvalidStateException e) {
            e.printStackTrace();
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
    }
}
