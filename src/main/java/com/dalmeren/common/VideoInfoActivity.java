/*
 * Plays a local video and shows its media details in a bottom dialog. The path comes from the
 * "path" extra set by start; MediaInfo is probed once, and on success the player's aspect ratio is
 * set from the video size and a multi-line details string is built; on failure a fixed message is
 * used instead. The dialog opens automatically and again from the title-bar info icon, and the
 * player follows the activity's pause, resume, stop and destroy callbacks.
 */
package com.dalmeren.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.dalmeren.component.BottomDialog;
import com.dalmeren.component.player.VideoPlayer;
import com.dalmeren.ui.R;
import com.lansosdk.videoeditor.MediaInfo;

import app.util.FileSizeUtils;

public class VideoInfoActivity extends BaseActivity {

    private VideoPlayer player;
    private BottomDialog infoDialog;

    /**
     * Built once in initViews; the title-bar icon shows this same text again.
     */
    private String infoText;

    @Keep
    public static void start(Activity activity, String path){
        Intent intent = new Intent(activity, VideoInfoActivity.class);
        intent.putExtra("path", path);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_info);
    }

    @Override
    protected void initViews() {
        setTitleBar("视频详情", v->onBackPressed()).setRightImage(R.drawable.titlebar_info_ico, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInfoDialog(infoText);
            }
        });
        String videoPath = getIntent().getStringExtra("path");
        player = findViewById(R.id.videoPlayer);
        MediaInfo info = new MediaInfo(videoPath);
        // prepare() must succeed before the width, height and other fields are read; otherwise
        // only the fallback text is set.
        if(info.prepare()){
            int width = info.getWidth();
            int height = info.getHeight();
            ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) player.getLayoutParams();
            // A ConstraintLayout ratio string, so a 1920×1080 video gives "1920:1080" and the
            // player's height follows its width.
            lp.dimensionRatio = width+":"+height;
            player.setLayoutParams(lp);
            // The size goes through FileSizeUtils.formatSize; the other values are added raw as
            // MediaInfo reports them.
            infoText = "名称："+info.fileName+"\n"+
                    "大小："+ FileSizeUtils.formatSize(info.fileLength)+"\n"+
                    "长度："+height+"\n"+
                    "宽度："+width+"\n"+
                    "时长："+info.vDuration+"\n"+
                    "视频码率："+info.vBitRate+"\n"+
                    "视频编码："+info.vCodecName+"\n"+
                    "音频码率："+info.aBitRate+"\n"+
                    "音频编码："+info.aCodecName+"\n"+
                    "像素格式："+info.vPixelFmt+"\n"+
                    "位置："+info.filePath+"\n";
        }else{
            infoText = "文件信息读取失败，请重试";
        }
        // Playback starts whether or not the probe succeeded, with looping off.
        player.setVideoUrl(videoPath).setCyclePlay(false).start();
        showInfoDialog(infoText);
    }

    private void showInfoDialog(String text){
        // A fresh layout is inflated on every call, even when the early return below discards it.
        View mLayoutFilter = LayoutInflater.from(activity).inflate(R.layout.dialog_media_info,null);
        TextView infoText = mLayoutFilter.findViewById(R.id.textView);
        infoText.setText(text);
        ((TextView)mLayoutFilter.findViewById(R.id.labelText)).setText("视频详情");
        mLayoutFilter.findViewById(R.id.okText).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                infoDialog.dismiss();
            }
        });
        // Stops a second tap on the info icon from stacking another dialog on top of one already
        // showing.
        if (infoDialog != null && infoDialog.isShowing()){
            return;
        }
        // Each time the dialog is shown it is a new instance, replacing the field so the OK
        // listener dismisses the current one.
        infoDialog = new BottomDialog(activity, R.style.ActionSheetDialogStyle);
        infoDialog.setContentView(mLayoutFilter);
        infoDialog.show();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the player after the base class teardown; the player must not be used once this
        // runs.
        player.release();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses in step with the activity, and onResume resumes from the same place.
        player.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        player.resume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        player.stop();
    }
}
