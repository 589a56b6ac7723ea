/*
 * Plays one audio or media file, sends it to the SDK text-extraction service, and shows the result
 * either as plain text or as a timed transcript that the user can copy, export or share. Callers
 * launch it with startWithRecord, which passes a RecordAudioInfo, or with startWithPath, which
 * passes a plain path; onCreate resolves mediaPath from these, builds the views, shows the
 * transcription dialog and prepares the player. One VirtualAudio instance serves the play button,
 * the seek bar, the skip buttons and the speed setting; a speed change rebuilds it through
 * setAudioPath. Text export writes a local file first and then copies it into a folder the user
 * picks in onActivityResult. Video sharing builds a still-image video with the audio as its sound
 * track through ExportHelper.
 */
package com.pelvovik.demo.recorder.activity;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.documentfile.provider.DocumentFile;

import com.pelvovik.R;
import com.pelvovik.activity.BaseActivity;
import com.pelvovik.activity.VideoPreviewActivity;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.api.TextCallback;
import com.pelvovik.demo.recorder.bean.RecordAudioInfo;
import com.pelvovik.manager.ExportConfiguration;
import com.pelvovik.model.TextNode;
import com.pelvovik.ui.ExtSeekBar2;
import com.vecore.BaseVirtual;
import com.vecore.Music;
import com.vecore.PlayerControl;
import com.vecore.VirtualAudio;
import com.vecore.VirtualVideo;
import com.vecore.base.lib.utils.FileUtils;
import com.vecore.base.lib.utils.ThreadPoolUtils;
import com.vecore.exception.InvalidArgumentException;
import com.vecore.models.MediaObject;
import com.vecore.models.Scene;
import com.vecore.models.VideoConfig;

import java.util.ArrayList;

import app.edit.callback.VideoCallback;
import app.edit.ui.ExportHelper;
import app.media.BitmapCapture;
import app.media.FileOps;
import app.media.PathUtils2;
import app.media.TimeFormatter;
import app.media.TimeUtils;

import misc.AppFileUtils;

import dialog.AudioTranscriptionDialog;
import dialog.PlaySpeedDialog;
import dialog.ShareDialog2;
import dialog.SpeedDialog;

public class ConvertToTextActivity extends BaseActivity {
    private ImageView iv_play,iv_left;
    private LinearLayout ll_tips,ll_text_btn;
    private TextView tv_title,iv_right,tv_zhuanxie,tv_zhuanxie_tips,tv_total_time,tv_play_time,tv_timeline,tv_text_btn;
    private ExtSeekBar2 sb_play;
    private EditText et_timeline;
    private EditText tv_text;
    /**
     * Checked option id handed back to SpeedDialog so it reopens on the last choice; only
     * applySpeed changes it.
     */
    private int speedType = 3;
    /**
     * Checked option id for the font-size dialog, updated in applyTextSize.
     */
    private int textSize = 1;
    /**
     * Speed picked in the speed dialog; 1 << 0 evaluates to 1, so playback starts at 1.0x.
     */
    private float playSpeed = 1 <<0;
    /**
     * Speed the player was last built with; the play button compares it with playSpeed to decide
     * whether to rebuild.
     */
    private float newPlaySpeed = 1 <<0;
    /**
     * Keeps the first onPlayerPrepared from starting playback, so opening the screen stays silent;
     * later rebuilds start on their own.
     */
    private boolean firstPlay = true;
    private RecordAudioInfo recordInfo;
    private String mediaPath;
     private VirtualAudio audioPlayer;
    /**
     * Local file written by saveTextFile, kept until the folder picker returns so it can be copied
     * there.
     */
    private String outputPath;
    /**
     * Chooses which view getText reads, so copy and export follow the tab that is shown.
     */
    private boolean isTextSelect= true;
    // 文件创建功能
    public void openDocumentTree() {
        // Request code 200 is the only one onActivityResult acts on.
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        startActivityForResult(intent, 200);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // If the picker is cancelled, nothing is copied and the text file stays at outputPath.
        if(requestCode==200 && resultCode==Activity.RESULT_OK){
            Uri treeUri = data.getData();
            saveFileToTree(treeUri,outputPath);
        }
    }
    /**
     * Rebuilds the name from the base name and extension, and maps the extension to a MIME type
     * for createFile, falling back to application/octet-stream when MimeTypeMap has no entry; for
     * example "notes.txt" gives the type text/plain and the name "notes.txt".
     */
    private void saveFileToTree(Uri treeUri,String filePath) {
        DocumentFile tree = DocumentFile.fromTreeUri(this, treeUri);
        String FileName = AppFileUtils.getFileNameWithoutExtension(filePath);
        String mimeType = AppFileUtils.getExtension(filePath);
        String fileName = FileName + "." + mimeType;
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(mimeType);
        DocumentFile newFile = tree.createFile(type != null ? type : "application/octet-stream", fileName);
        FileOps.copyFileToUri(this,filePath,newFile.getUri());
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        pause();
    }
    /**
     * Wraps the single record in a one-element list under "intent_extra_scene", the key onCreate
     * reads when no path extra is present.
     */
    public static void startWithRecord(Activity activity, int Code, RecordAudioInfo info) {
        Intent intent = new Intent(activity,ConvertToTextActivity.class);
        ArrayList<RecordAudioInfo> list = new ArrayList<>();
        list.add(info);
        intent.putParcelableArrayListExtra("intent_extra_scene",list);
        activity.startActivityForResult(intent,Code);
        activity.overridePendingTransition(R.anim.alpha_in,R.anim.alpha_out);
    }
    /**
     * A path under "video_to_text" takes precedence in onCreate over any record list.
     */
    public static void startWithPath(Activity activity, int Code, String path) {
        Intent intent = new Intent(activity,ConvertToTextActivity.class);
        intent.putExtra("video_to_text",path);
        activity.startActivityForResult(intent,Code);
        activity.overridePendingTransition(R.anim.alpha_in,R.anim.alpha_out);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_convert_to_text);
         ArrayList<RecordAudioInfo> list = new ArrayList<>();
        // The path extra is read first; the record list is only read when that path is empty.
        mediaPath = getIntent().getStringExtra("video_to_text");
        if (TextUtils.isEmpty(mediaPath)){
            list  = getIntent().getParcelableArrayListExtra("intent_extra_scene");
        }
        if (TextUtils.isEmpty(mediaPath) && (list==null || list.size()<1)){
            finish();
        }
        // A record's own path replaces mediaPath, so playback, extraction and sharing all use it.
        if (list.size()>0) {
            recordInfo = list.get(0);
            mediaPath = recordInfo.getPath();
        }
        // Views must exist before the dialog and player callbacks touch them, so init runs first.
        init();

        startExtractionFromDialog();
        initAudio(mediaPath);
    }
    private void init(){
        iv_left = (ImageView) findView(R.id.iv_left);
        tv_title = (TextView) findView(R.id.tv_title);
        iv_right = (TextView) findView(R.id.iv_right);
        ll_text_btn = (LinearLayout) findView(R.id.ll_text_btn);
        et_timeline = (EditText) findView(R.id.et_timeline);
        tv_text = (EditText) findView(R.id.tv_text);
        tv_timeline = (TextView) findView(R.id.tv_timeline);
        tv_text_btn = (TextView) findView(R.id.tv_text_btn);
        ll_tips = (LinearLayout) findView(R.id.ll_tips);
        tv_zhuanxie_tips = (TextView) findView(R.id.tv_zhuanxie_tips);
        tv_zhuanxie = (TextView) findView(R.id.tv_zhuanxie);
        sb_play = (ExtSeekBar2) findView(R.id.sb_play);
        sb_play.setHidePrompt(); // 隐藏上面的进度显示
        tv_play_time = (TextView) findView(R.id.tv_play_time);
        tv_total_time = (TextView) findView(R.id.tv_total_time);
        iv_play = (ImageView) findView(R.id.iv_play);
        iv_left.setVisibility(View.VISIBLE);
        iv_right.setVisibility(View.GONE);

        // The record's name is used only when no path was resolved; otherwise the file's base name
        // is the title, and saveTextFile later names the export after it.
        if (TextUtils.isEmpty(mediaPath)){
            tv_title.setText(recordInfo.getName());
        }else {
            tv_title.setText(AppFileUtils.getFileNameWithoutExtension(mediaPath));
        }
        iv_left.setOnClickListener(view -> onBackClick(view));
        tv_timeline.setOnClickListener(view -> onTimelineClick(view));
        tv_text_btn.setOnClickListener(view -> onTextClick(view));
        sb_play.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek; the setProgress calls from the playback listener arrive
                // with fromUser false, so they do not loop back into seekTo.
                if (fromUser){
                    pause();
                    // Progress is a percentage, so dragging to 25 on audio of duration 80 seeks to
                    // 20.
                    float duration = progress/100.0f*audioPlayer.getDuration();
                    seekTo(duration);
                    tv_play_time.setText( TimeFormatter.format(duration));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        et_timeline.setOnTouchListener((v, event) -> {
            // 返回false表示没有消费事件，继续传递给其他组件
            return false;
        });
        tv_text.setOnTouchListener((v, event) -> {
            // 返回false表示没有消费事件，继续传递给其他组件
            return false;
        });
    }
    private void onBackClick(View view) {
        pause();
        finish();
    }

    private void onTimelineClick(View view) {
        pause();
        setTimelineBtn();
    }

    private void onTextClick(View view) {
        pause();
        setTextBtn();
    }
    /**
     * Shows the plain-text editor and marks its tab bold and selected; setTimelineBtn below is the
     * mirror image.
     */
    private void setTextBtn(){
        isTextSelect = true;
        tv_text.setVisibility(View.VISIBLE);
        et_timeline.setVisibility(View.GONE);
        tv_timeline.setSelected(false);
        tv_timeline.setTypeface(null);
        tv_text_btn.setTypeface(Typeface.DEFAULT_BOLD);
        tv_text_btn.setSelected(true);
    }

    private void setTimelineBtn(){
        isTextSelect = false;
        tv_text.setVisibility(View.GONE);
        et_timeline.setVisibility(View.VISIBLE);
        tv_timeline.setSelected(true);
        tv_timeline.setTypeface(Typeface.DEFAULT_BOLD);
        tv_text_btn.setTypeface(null);
        tv_text_btn.setSelected(false);
    }

    /**
     * Puts the status texts into the in-progress state and sets the button label to the refresh
     * string, which makes onClick rerun extraction without the dialog the next time.
     */
    private void startExtraction(String mediaPath) {
        tv_zhuanxie_tips.setText(R.string.vemultitrack_recorder_convert_ing);
        tv_zhuanxie.setText(R.string.vemultitrack_recorder_convert_convert_refresh);
        ArrayList<Music> list = new ArrayList<>();
        Music music = BaseVirtual.createMusic(mediaPath);
        list.add(music);
        // The media is sent as a one-element Music list; the results come back through the
        // callback below.
        SdkEntry.extractText(this, true,list, new TextCallback() {
            @Override
            public void onFailed(String message) {
                // On failure only a toast appears; the tips panel keeps its in-progress text.
                TimeUtils.showToast(ConvertToTextActivity.this,message);
            }

            @Override
            public void onSuccess(ArrayList<TextNode> textList) {
                // 转写成功，显示按钮
                ll_text_btn.setVisibility(View.VISIBLE);
                ll_tips.setVisibility(View.GONE);
                setTextBtn();
                // An empty result still reveals the button bar, but the two text views keep their
                // previous contents.
                if (textList.size()>0){
                    StringBuilder text = new StringBuilder();
                    StringBuilder timeline = new StringBuilder();
                    for (int i = 0; i < textList.size(); i++) {
                        TextNode node = textList.get(i);
                        // Nodes whose text is null or the literal string "null" are left out of
                        // both outputs.
                        if (node.getText()!=null && !node.getText().equals("null")){
                            // Only index 0 is written without a leading newline; every later kept
                            // node starts on a new line.
                            if (i==0) {
                                text.append(node.getText());
                                // Each kept node adds one line to the plain text and two lines to
                                // the timeline, a "begin-end" range and then its text, so two
                                // nodes give 2 and 4 lines.
                                timeline.append(TimeFormatter.format(node.getBegin())+"-"+
                                       TimeFormatter.format(node.getEnd())+"\n"+node.getText());
                            }else{
                                text.append("\n").append(node.getText());
                                timeline.append("\n").append(TimeFormatter.format(node.getBegin()))
                                        .append("-").append(TimeFormatter.format(node.getEnd()))
                                        .append("\n").append(node.getText());
                            }
                        }
                    }
                    tv_text.setText(text.toString());
                    et_timeline.setText(timeline.toString());
                }
            }
        });
    }
    /**
     * 初始化音频
     *
     * @param Path 音频路径
     */
    private void initAudio(String Path) {
        // A new player is built on every call; its listener keeps the time label, seek bar and
        // play icon in step with playback.
        audioPlayer = new VirtualAudio(this);
        audioPlayer.setOnPlaybackListener(new PlayerControl.PlayerListener() {
            @Override
            public void onGetCurrentPosition(float position) {
                tv_play_time.setText(TimeFormatter.format(position));
                // Turns the position into the 0–100 seek-bar scale; position 30 of duration 120
                // gives 25.
                int mprogress = (int) (position / audioPlayer.getDuration() * 100);
                sb_play.setProgress(mprogress);
            }

            @Override
            public void onPlayerCompletion() {
                // Resets the play icon as well as stopping, so the button shows "continue" when
                // the audio ends.
                pause();
            }

            @Override
            public void onPlayerPrepared() {
                tv_total_time.setText(TimeFormatter.format(audioPlayer.getDuration()));
                if (!firstPlay){
                    start();
                }
                firstPlay = false;
            }
        });
        setAudioPath(Path);

    }

    /**
     * Stop and reset clear the old track; the speed is set when the Music is created, which is why
     * a speed change needs this full rebuild, and build() leads to onPlayerPrepared.
     */
    private void setAudioPath(String Path) {
        audioPlayer.stop();
        audioPlayer.reset();
        try {
            Music music = BaseVirtual.createMusic(Path);
            music.setSpeed(playSpeed, true);
            audioPlayer.addMusic(music, true);
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
            TimeUtils.showToast(ConvertToTextActivity.this, e.getMessage());
        }
        audioPlayer.build();
    }

    private boolean isPlaying() {
        if (audioPlayer != null) {
            return audioPlayer.isPlaying();
        }
        return false;
    }
    /**
     * Negative targets are clamped to 0, so rewinding near the start lands at the beginning.
     */
    private void seekTo(float value) {
        if (value < 0) {
            value = 0;
        }
        audioPlayer.seekTo(value);

    }
    /**
     * pause and start both switch the play icon so it always shows the action the next tap will
     * take.
     */
    private void pause() {
        audioPlayer.pause();
        iv_play.setBackgroundResource(R.drawable.vemultitrack_ic_recorder_tape_continue);
    }

    private void start() {
        audioPlayer.start();
        iv_play.setBackgroundResource(R.drawable.vemultitrack_ic_recorder_tape_pause);
    }
    /**
     * Dispatches on the clicked view's id; every id except the play button pauses playback first.
     */
    public void onClick(View view) {
        // 除播放按钮外，点击其他按钮都要暂停播放
        int id = view.getId();
        if (id!=R.id.iv_play){
            pause();
        }
        if (id==R.id.tv_zhuanxie){
            // The label shows which stage extraction is in: the convert label opens the dialog,
            // and the refresh label set by startExtraction reruns extraction at once.
            if (tv_zhuanxie.getText().equals(getString(R.string.vemultitrack_recorder_convert_convert))) {
                startExtractionFromDialog();
            } else if (tv_zhuanxie.getText().equals(getString(R.string.vemultitrack_recorder_convert_convert_refresh))) {
                startExtraction(mediaPath);
            }
        }else if (id==R.id.tvCopy){
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            // Copies the text of whichever tab is showing, through getText.
            ClipData clip = ClipData.newPlainText("Label", getText());
            clipboard.setPrimaryClip(clip);
            showToastRes(R.string.vemultitrack_recorder_image2text_copy_board);
        }else if (id==R.id.tvTranslate){// 翻译
        }else if (id==R.id.tvShadow){// 分享
            showShareMenu();
        }else if (id==R.id.iv_left){
            // Steps back 10 in the player's time units; at position 4 seekTo clamps the target to
            // 0.
            seekTo(audioPlayer.getCurrentPosition() - 10.0F);
            // The bar is refreshed at once because a seek made in code does not move it until the
            // next position callback.
            sb_play.setProgress((int) (audioPlayer.getCurrentPosition()*1.0f / audioPlayer.getDuration()*100));
        }else if (id==R.id.iv_play){
            // A speed changed since the last build triggers a rebuild; firstPlay is already false,
            // so onPlayerPrepared starts playback at the new speed.
            if (playSpeed != newPlaySpeed){
                setAudioPath(mediaPath);
                newPlaySpeed = playSpeed;
            }else {
                if (isPlaying()) {
                    pause();
                } else {
                    start();
                }
            }
        }else if (id==R.id.iv_right){
            // Steps forward 10 and updates the bar the same way as the rewind branch.
            seekTo(audioPlayer.getCurrentPosition() + 10.0F);
            sb_play.setProgress((int) (audioPlayer.getCurrentPosition()*1.0f / audioPlayer.getDuration()*100));
        }else if (id==R.id.tv_zihao){
            showFontSizeDialog();
        }else if (id==R.id.tv_beisu){
            showSpeedDialog();
        }
    }
    private void showFontSizeDialog() {
        // Reuses PlaySpeedDialog for font size; the callback's second value is a size, not a
        // speed.
        PlaySpeedDialog.showSpeedDialog(ConvertToTextActivity.this, textSize,
                (checkedId, newSpeed) -> applyTextSize(checkedId,newSpeed));
    }

    private void applyTextSize(int checkId, int newSpeed) {
        textSize = checkId;
        // The same size is set on both views, so switching tabs keeps one font size.
        tv_text.setTextSize(newSpeed);
        et_timeline.setTextSize(newSpeed);
    }
    private void showSpeedDialog() {
        // newPlaySpeed keeps the built speed, so a choice made here is applied on the next play
        // click.
        SpeedDialog.showSpeedDialog(ConvertToTextActivity.this, speedType,
                (checkedId, newSpeed) -> applySpeed(checkedId,newSpeed));
    }
    /**
     * Only stores the choice; the player is rebuilt with it on the next play click.
     */
    private void applySpeed(int checkId, float newSpeed){
        speedType = checkId;
        playSpeed = newSpeed;
    }

    private void startExtractionFromDialog() {
        // The dialog's result value is ignored; confirming always extracts from mediaPath.
        AudioTranscriptionDialog.showDialog(this, result -> {
            startExtraction(mediaPath);
        });
    }

    private void showShareMenu() {
        ShareDialog2.showDialog(this, new ShareDialog2.ShareListener() {
            @Override
            public void onExportText() {
                // The type string "text" or "word" is passed to PathUtils2 to build the output
                // file path.
                saveTextFile(getText(),"text");
            }

            @Override
            public void onShareAudio() {
                AppFileUtils.shareVideo(ConvertToTextActivity.this,mediaPath);
            }

            @Override
            public void onExportWord() {
                saveTextFile(getText(),"word");
            }

            @Override
            public void onShareVideo() { // 分享视频
                exportVideo(mediaPath);
            }

        });
    }
    /**
     * Writes the shown text under the title's name, then opens the folder picker; the copy into
     * the chosen folder happens in onActivityResult.
     */
    private void saveTextFile(String content, String fileType) {
        outputPath = PathUtils2.getTextFilePath(tv_title.getText().toString(),fileType);
        FileUtils.writeText2File(content, outputPath);
        openDocumentTree();
    }
    private String getText(){
        return isTextSelect? tv_text.getText().toString():et_timeline.getText().toString();
    }
    /**
     * The output settings come from the SDK export configuration; a background task captures a
     * 720-wide cover bitmap, and its onEnd hands that bitmap to ExportHelper and starts the
     * export.
     */
    private void exportVideo(String filePath) {
        // 创建导出配置
        VideoConfig videoConfig = new VideoConfig();

        // 获取导出配置
        ExportConfiguration exportConfiguration = SdkEntry.getSdkService().getExportConfig();

        int outWidth = exportConfiguration.getVideoMinSide();
        videoConfig.setAspectRatio(outWidth, 1.0F);

        // 设置视频编码比特率
        videoConfig.setVideoEncodingBitRate(exportConfiguration.getVideoBitRateBps());

        // 设置视频帧率
        videoConfig.setVideoFrameRate(exportConfiguration.getVideoFrameRate());

        // 设置背景颜色（蓝色）
        videoConfig.setBackgroundColor(Color.BLUE);

        // 创建导出助手实例
        ExportHelper exportHelper = new ExportHelper(this, new ExportHelper.ExportListener2() {
            @Override
            public void onVideoReady(VirtualVideo virtualVideo) {
                Scene scene = VirtualVideo.createScene(); // 创建场景
                try {
                    Music music = new Music(filePath); // 创建音乐
                    MediaObject object = new MediaObject(ConvertToTextActivity.this, "asset://ic_generate_video.png");
                    // The image spans the full music duration, so the video lasts as long as the
                    // audio.
                    object.setTimelineRange(0,music.getDuration());
                    scene.addMedia(object); // 将媒体对象添加到场景
                    // 将场景添加到虚拟视频中
                    virtualVideo.addScene(scene);
                    virtualVideo.addMusic(music); // 添加音乐到视频
                } catch (InvalidArgumentException e) {
                    e.printStackTrace(); // 打印异常信息
                }
            }


            @Override
            public void onSuccess(String outputPath) {
                // The finished file opens in the video preview screen.
                VideoPreviewActivity.launch(ConvertToTextActivity.this,outputPath);
            }

            @Override
            public void onCancel() {
            }
        });

        // 异步执行背景任务
        ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {
            // Field of the runnable so that onEnd can read the bitmap that onBackground captured.
            Bitmap bitmap = null;

            @Override
            public void onBackground() {
                int videoWidth =  720;
                // Height follows the configured aspect ratio; a ratio of 1.0 would give 720 by
                // 720.
                int videoHeight = (int) (videoWidth / videoConfig.getAspectRatio());
                // 捕获位图
                bitmap = BitmapCapture.capture( ConvertToTextActivity.this, videoWidth, videoHeight, new VideoCallback() {
                    @Override
                    public void onVideoReady(VirtualVideo virtualVideo) {
                        Scene scene = VirtualVideo.createScene(); // 创建场景
                        try {
                            MediaObject object = new MediaObject(ConvertToTextActivity.this, "asset://ic_generate_video.png");
                            // This scene only feeds the bitmap capture, so a short range of 3 is
                            // enough.
                            object.setTimelineRange(0,3);
                            scene.addMedia(object); // 将媒体对象添加到场景
                            // 将场景添加到虚拟视频中
                            virtualVideo.addScene(scene);
                        } catch (InvalidArgumentException e) {
                            e.printStackTrace(); // 打印异常信息
                        }
                    }
                });
            }

            @Override
            public void onEnd() {
                super.onEnd();
                exportHelper.setBitmap(bitmap);
                // 启动导出流程
                exportHelper.startExport(false, videoConfig, false, 0);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Stopping and resetting the player frees its track when the screen is destroyed.
        super.onDestroy();
        if (audioPlayer != null) {
            audioPlayer.stop();
            audioPlayer.reset();
        }
    }
}
