/*
 * Drives an audio-recording screen with four bottom tabs, overlay panels for noise reduction,
 * effects and volume, and a file-library selection bar. Pressing record runs a permission chain
 * (runtime permissions, then a notification-permission step) before `startRecordingInternal`
 * creates the output target and hands a `RecordConfig` to `RecorderFacade`. `recordListener`
 * receives progress and audio buffers from the recorder. The main-thread `uiHandler` turns these
 * into the duration text and a waveform fed every 50 ms. On success, the output's duration is
 * written to the MediaStore (API 29+ pending row, otherwise a file path). The `MusicEditor`
 * methods let panels read and set the noise level, mic and app factors and the filter.
 */
package com.pelvovik.demo.recorder.activity;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.pelvovik.R;
import com.pelvovik.activity.BaseActivity;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.demo.recorder.fragment.AudioEffectFragment;
import com.pelvovik.demo.recorder.fragment.AudioNSFragment;
import com.pelvovik.demo.recorder.fragment.FileLibraryFragment;
import com.pelvovik.demo.recorder.fragment.MyFragment;
import com.pelvovik.demo.recorder.fragment.ToolboxFragment;
import com.pelvovik.demo.recorder.fragment.VolumeFragment;
import com.pelvovik.demo.recorder.ui.CustomMenuView;
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.manager.ExportConfiguration;
import com.pelvovik.ui.WaveformView;
import com.vecore.BaseVirtual;
import com.vecore.base.lib.utils.FileUtils;
import com.vecore.models.MusicFilterType;
import com.dalrivio.camera.utils.MediaPathUtils;
import com.dalrivio.camera.utils.StoragePaths;

import java.util.ArrayList;
import java.util.List;

import misc.AppFileUtils;
import misc.MediaFileExporter;
import misc.MusicEditor;

import app.media.MediaStoreHelper;
import app.media.TimeUtils;

import app.recording.RecordConfig;
import recording.DurationFormatter;
import app.recording.RecordState;

import app.recorder.RecorderFacade;

import dialog.ToastHelper;

/**
 *
 *  录制主界面
 *
 */
public class RecorderActivityNew extends BaseActivity implements MusicEditor {

    /**
     * Request code for the runtime storage/audio request; `onRequestPermissionsResult` only
     * handles results that carry this code.
     */
    private final int permissionRequestCode = 0x01;
    /**
     * `useMediaStore` tells which form this holds. Both `onRecordFailed` and `onSuccess` branch on
     * that flag to interpret it.
     */
    private String outputPath;//录音输出路径（Android Q 及以上为 Uri 字符串）
    private boolean useMediaStore;
    /**
     * Message codes for `uiHandler`: `messageTick` drives the self-rescheduling waveform loop, and
     * `messageStatus` carries the elapsed milliseconds in `arg1`.
     */
    private final int messageTick = 0x0C9;
    private final int messageStatus = 0x0CA;

    private int recordTime;//录制的时长  单位 ms
    /**
     * Written by the recorder callbacks and read by each waveform tick, which plots the louder of
     * the two levels.
     */
    private int micLevel;//麦克风音量（分贝）
    private int appLevel;//音频视频音量（分贝）

    /**
     * Fragment currently shown in the bottom container. `onActivityResult` uses its type to choose
     * which tab fragment receives results.
     */
    private BaseFragment activeFragment;
    /**
     * Overlay panel placed in `fragmentParent` by `showFragment`. `onBackPressed` closes it before
     * anything else.
     */
    private Fragment shownFragment;
    private AudioEffectFragment audioEffectFragment;
    private AudioNSFragment audioNsFragment;
    private VolumeFragment volumeFragment;
    private ToolboxFragment toolboxFragment;
    private FileLibraryFragment fileLibraryFragment;
    private MyFragment myFragment;

    private LinearLayout administrationLayout;//删除、备份功能所在布局
    /**
     * The select-all icon's selected state is always set to the inverse of this flag.
     */
    private boolean allSelected;
    private ImageView backupsIcon;
    private ImageView selectAllIcon;
    private TextView backupsNameText;
    private TextView selectAllText;

    //tab图标
    private ImageView tapeIcon;
    private ImageView fileLibraryIcon;
    private ImageView toolboxIcon;
    private ImageView myIcon;

    //tab文字
    private TextView tapeText;
    private TextView fileLibraryText;
    private TextView toolboxText;
    private TextView myText;
    private TextView rightText;//设置 右上角按钮
    private ImageView recordButton;
    private ImageView suspendButton;//暂停
    private ImageView stopButton;//停止
    private LinearLayout stopLayout;//暂停 和停止布局
    private WaveformView waveformView; //波形图
    private CustomMenuView audioSourceMenu;//录制音源 混音选项
    private TextView durationText;//当前录制时长 时间显示


    /**
     * Kept so the effect panel can reselect the last chosen effect when it is reopened.
     */
    private int filterIndex = 0;//音效选择过滤器,当前选中的位置
    private MusicFilterType musicFilterType = MusicFilterType.MUSIC_FILTER_NORMAL;

    /**
     * Bound to the main looper, so the view updates in `handleMessage` run on the UI thread even
     * when callbacks post from elsewhere.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what){
                case messageTick:
                    // Each tick pushes one level. If the audio already plotted lags the recorded
                    // time by more than 50 ms, a second value is pushed to catch up. For example,
                    // with `recordTime` 1200 and a pushed duration of 1100, the gap of 100 makes
                    // two values go in on this tick.
                    waveformView.putValue(Math.max(micLevel, appLevel));
                    int time = waveformView.getPushedDuration();  //已经推入波形图内的音频时长
                    if((recordTime-time)>50){  //两者之间的差值大于50ms ,则需再推一次波形值
                        waveformView.putValue(Math.max(micLevel, appLevel));
                    }
                    // The tick reschedules itself. The loop only ends when `messageTick` is
                    // removed (in `stopRecording`, pause and `onDestroy`).
                    uiHandler.sendEmptyMessageDelayed(messageTick, 50);
                    break;
                case messageStatus:
                    durationText.setText(DurationFormatter.format(message.arg1,true,true));
                    break;
            }
        }
    };

    /**
     * Defaults to 1, matching menu item 0 after the +1 shift in `setAudioSource`.
     */
    private int audioSource = 1;//录制音源

    private RecordState.RecordListener recordListener = new RecordState.RecordListener() {
        @Override
        public void onRecordStarted() {
            RecorderActivityNew.this.onRecordStarted();  //开始录音
        }

        @Override
        public void onGetRecordStatus(int time) {//已录制的时长
            // Stored for the tick's catch-up check, and forwarded as a message so the text is
            // updated on the main thread.
            recordTime = time;
            uiHandler.obtainMessage(messageStatus, time, time).sendToTarget();
        }

        @Override
        public void onMICData(short[] buffer, int len) {
            micLevel = computeVolumeDb(buffer, len);
        }

        @Override
        public void onAppData(short[] buffer, int len) {
            appLevel = computeVolumeDb(buffer, len);
        }

        @Override
        public void onRecordFailed(int result, String message) {
            // A failed recording discards its target: on API 29+ the pending MediaStore row is
            // deleted through its Uri string, otherwise the file at the path is removed.
            if(useMediaStore){
                Uri uri = Uri.parse(outputPath);
                ContentResolver contentResolver = getContentResolver();
                contentResolver.delete(uri,null,null);
            }else{
                FileUtils.deleteAll(outputPath);
            }
        }

        @Override
        public void onRecordSaved() {
            recordButton.setImageResource(R.drawable.vemultitrack_ic_recorder_tape_start);
            onSuccess();
        }
    };

    /**
     * Passed unchanged into each new `RecordConfig`, so changes made through `seekTo` take effect
     * only at the next start.
     */
    private int nsLevel = -1;
    private int micFactor = 50;//声音调整 麦克风
    private int appFactor = 50;//声音调整 音频视频
    /**
     * Created in `prepareOutputPath` and reused by `onSuccess` to add the duration and clear
     * `IS_PENDING` on the same row.
     */
    private ContentValues contentValues;

    /**
     *  开始录制；录制中则停止录制。标题上方的暂停和停止不会执行此方法
     */
    private void startRecording(View view) {
        // The same button both stops and starts: when the facade reports ready, it stops instead.
        if (RecorderFacade.isReady()) {
            stopRecording();
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                List<String> list = new ArrayList<>();
                // Storage write permission is only requested below API 29; from 29 on, output goes
                // through the MediaStore instead.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        list.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    }
                }
                if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                    list.add(Manifest.permission.RECORD_AUDIO);
                }
                // Any missing permission is requested first, and the chain resumes in
                // `onRequestPermissionsResult`. With none missing it goes straight to the
                // notification step.
                if (!list.isEmpty()) {
                    String[] items = list.toArray(new String[list.size()]);
                    requestPermissions(items, permissionRequestCode);
                } else {
                    requestRecordPermissions();
                }
            } else {
                requestRecordPermissions();
            }
        }
    }

    /**
     *  录制音源被点击回调
     */
    private void onAudioSourceSelected(int position) {
        // Receives the menu's 0-based position; `setAudioSource` does the mapping.
        setAudioSource(position);
    }

    private void refreshFileLibrary() {
        fileLibraryFragment.refresh();
    }

    /**
     *  通知权限请求结果回调
     */
    private void onRecordPermissionResult(int requestCode) {
        // On API 33+ recording starts only when the callback reports 0. Below that it starts
        // whatever code arrives.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (requestCode == 0)
                startRecordingInternal();
        } else
            startRecordingInternal();
    }

    /**
     * Clears every tab. Callers then mark the one tab they select.
     */
    private void resetTabSelection() {
        myText.setSelected(false);
        toolboxText.setSelected(false);
        fileLibraryText.setSelected(false);
        tapeText.setSelected(false);

        tapeIcon.setSelected(false);
        toolboxIcon.setSelected(false);
        fileLibraryIcon.setSelected(false);
        myIcon.setSelected(false);
    }

    /**
     *   打开美声界面
     */
    private void showAudioEffect() {
        if (audioEffectFragment == null) {
            audioEffectFragment = AudioEffectFragment.newInstance();
        }
        // Preselects the stored effect before showing, since the fragment instance is reused
        // across openings.
        audioEffectFragment.setEffectIndex(filterIndex);
        showFragment(audioEffectFragment);
    }

    /**
     *   打开降噪界面
     */
    private void showAudioNs() {
        if (audioNsFragment == null) {
            audioNsFragment = AudioNSFragment.newInstance();
        }
        showFragment(audioNsFragment);
    }

    /**
     *   文件库界面
     */
    private void showFileLibrary() {
        // The listener is attached only on first creation. Later openings instead refresh the
        // existing list after 200 ms.
        if (fileLibraryFragment == null) {
            fileLibraryFragment = new FileLibraryFragment();
            fileLibraryFragment.setOnManageLinstener(new FileLibraryFragment.ManageListener() {
                @Override
                public void onSelectModeChanged(boolean enable) {
                    backupsIcon.setSelected(enable);
                    backupsNameText.setSelected(enable);
                }

                @Override
                public void onSelectAllChanged(boolean enable) {
                    // Enabling hides the delete/select bar, and disabling restores it with the
                    // "select all" label. Either way the selection flag is reset, leaving the icon
                    // selected.
                    if (!enable) {
                        selectAllText.setText(getResources().getText(R.string.vemultitrack_select_all));
                        administrationLayout.setVisibility(View.VISIBLE);
                    }else{
                        administrationLayout.setVisibility(View.GONE);
                    }
                    allSelected = false;
                    selectAllIcon.setSelected(!allSelected);
                    backupsIcon.setSelected(false);
                    backupsNameText.setSelected(false);
                }
            });
        }else{
            uiHandler.postDelayed(() -> {
                refreshFileLibrary();
            },200);
        }
        showBottomFragment(fileLibraryFragment);
    }

    /**
     *   打开音量界面
     */
    private void showVolume() {
        if (volumeFragment == null) {
            volumeFragment = VolumeFragment.newInstance();
        }
        showFragment(volumeFragment);
    }

    private void hideTapeFragment() {
        // Hides the whole bottom container; `activeFragment` is left as it is.
        findView(R.id.ll_tape_fragment).setVisibility(View.GONE);
    }

    /**
     *   工具箱界面
     */
    private void showToolbox() {
        if (toolboxFragment == null) {
            toolboxFragment = ToolboxFragment.newInstance();
        }
        showBottomFragment(toolboxFragment);
    }

    /**
     * Runs when the recorder reports it has started. It resets the duration to zero and restarts
     * the tick loop; `removeMessages` first prevents two loops from running at once.
     */
    private void onRecordStarted() {
        recordButton.setImageResource(R.drawable.vemultitrack_ic_recorder_tape_stop);
        durationText.setText(DurationFormatter.format(0, true,true));
        uiHandler.removeMessages(messageTick);
        uiHandler.sendEmptyMessage(messageTick);
    }

    private void showRecordingState(boolean isRecording) {
        if (isRecording) {
            stopLayout.setVisibility(View.VISIBLE);
            recordButton.setVisibility(View.GONE);
        } else {
            stopLayout.setVisibility(View.GONE);
            recordButton.setVisibility(View.VISIBLE);
        }
    }

    private void requestRecordPermissions() {
        // Request code 0xCA is the one `onActivityResult` checks to handle a denied notification
        // permission.
        AppFileUtils.requestNotificationPermission(this, 0xCA, this::onRecordPermissionResult);
    }

    /**
     *  停止录制
     */
    private void stopRecording() {
        // Restores the record button, stops waveform ticks and releases the recorder. Saving the
        // output is reported separately through `onRecordSaved`.
        showRecordingState(false);
        uiHandler.removeMessages(messageTick);
        RecorderFacade.releaseRecorder(this);
        waveformView.setRecordingPause(true);
        ToastHelper.show(this,getResources().getString(R.string.vemultitrack_recording_completed));
    }

    private void setAudioSource(int position) {
        // Shifts the menu's 0-based position by one: items 0, 1, 2 become sources 1, 2, 3. Values
        // outside that range leave `audioSource` unchanged.
        position = position + 1;
        if (position == 0) {
            audioSource = 0;
        } else if (position == 1){
            audioSource = 1;
        } else if(position==2){
            audioSource = 2;
        } else if(position==3){
            audioSource = 3;
        }

        // While a recording session is ready, the new source is applied by calling
        // `startWithVerify` on the facade.
        if (RecorderFacade.isReady()) {
            RecorderFacade.startWithVerify(this, audioSource);
        }
    }

    /**
     * `replaceFragment` swaps the panel in `fragmentParent`. The reference is kept so back
     * navigation can remove it.
     */
    private void showFragment(Fragment fragment) {
        shownFragment = fragment;
        replaceFragment(R.id.fragmentParent,fragment);
    }

    private void showBottomFragment(BaseFragment fragment) {
        if (fragment == null)
            return;

        // Only one bottom fragment is visible at a time: the previous one is hidden, not removed,
        // so its state survives tab switches.
        if (activeFragment != null) {
            getSupportFragmentManager().beginTransaction()
                    .hide(activeFragment)
                    .commitAllowingStateLoss();
        }
        // A fragment not yet added goes through a remove transaction before being added and shown
        // in the container. One already added is simply shown again.
        if (!fragment.isAdded()) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .remove(fragment)
                    .commitAllowingStateLoss();

            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.ll_tape_fragment, fragment)
                    .show(fragment)
                    .commitAllowingStateLoss();
        } else {
            getSupportFragmentManager().beginTransaction().show(fragment)
                    .commitAllowingStateLoss();
        }
        findView(R.id.ll_tape_fragment).setVisibility(View.VISIBLE);
        activeFragment = fragment;
    }

    private void removeShownFragment() {
        if (shownFragment != null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .remove(shownFragment)
                    .commitAllowingStateLoss();
            shownFragment = null;
        }
    }

    /**
     * Order matters: `prepareOutputPath` must run before `setPath` reads `outputPath`.
     */
    private void startRecordingInternal() {
        showRecordingState(true);

        {
            prepareOutputPath();

            RecordConfig config = new RecordConfig();

            config.setInSamplerate(44100);//输入，采样率 44100
            // 1 << 16 gives a bitrate of 65536.
            config.setBitrate(1 << 16);
            config.setNumChannels(2);//输出，声道 2
            config.setBitPerSample(16);//输出，采样深度 16
            config.setNsLevel(nsLevel);

            config.setPath(outputPath);            //输出路径
            config.setAudioSource(audioSource);    //音源
            config.setFilterType(musicFilterType); //音效，声效 id  默认normal
            config.setMicFactor(micFactor);//麦克风
            config.setAppFactor(appFactor);//音频视频

            RecorderFacade.startCapture(this, config);
        }
        // Resumes the waveform paused by the last `stopRecording`; the tick loop itself starts in
        // `onRecordStarted`.
        waveformView.setRecordingPause(false);
    }

    private void handlePickedAudio(Uri uri) {
        // Fallback when the direct path lookup fails. An empty result shows a parsing-error toast
        // instead of exporting.
        String path = MediaPathUtils.getPathFromUri(this,uri,"audio");
        if(!TextUtils.isEmpty(path)) {
            MediaFileExporter.saveAudioToMedia(this,path);
        }else {
            Toast.makeText(this, getString(R.string.vecamera_error_parsing),Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns 10·log10 of the mean squared sample. For example, `size` samples all equal to 100
     * give a mean of 10000 and a result of 40. An empty buffer or pure silence makes the sum 0, so
     * the method returns 0 without taking log10 or dividing by zero.
     */
    private int computeVolumeDb(short[] buffer, int size) {
        long v = 0;
        for (int i = 0; i < size; i++) {
            // Each square fits in an int (at most 32768² = 1073741824), and the running sum is
            // kept in a long.
            v += buffer[i] * buffer[i];
        }
        if (v > 0) {
            return (int) (10 * Math.log10((double) v / size));
        }
        return 0;
    }

    private void initAdministrationViews() {
        administrationLayout = findView(R.id.ll_administration);
        backupsNameText = findViewById(R.id.backups_name);
        backupsIcon = findViewById(R.id.icon_backups);
        selectAllIcon = findViewById(R.id.icon_select_all);
        selectAllText = findViewById(R.id.tv_select_all);

        findView(R.id.ll_select_all).setOnClickListener(this::onSelectAllClick);
        findView(R.id.ll_delete).setOnClickListener(this::onDeleteClick);//删除
    }

    private void initTabViews() {
        findView(R.id.iv_left).setOnClickListener(this::onLeftClick);  //返回

        tapeText = findView(R.id.tvTape);               //编辑
        fileLibraryText = findView(R.id.tvFileLibrary); //文件夹
        toolboxText = findView(R.id.tvToolbox);         //工具箱
        myText = findView(R.id.tvMy);                   //我的

        tapeIcon = findView(R.id.ivTape);
        fileLibraryIcon = findView(R.id.ivFileLibrary);
        toolboxIcon = findView(R.id.ivToolbox);
        myIcon = findView(R.id.ivMy);

        // The record ("tape") tab starts out selected.
        tapeIcon.setSelected(true);
        tapeText.setSelected(true);

        findView(R.id.llTape).setOnClickListener(this::onTapeTabClick);               //编辑
        findView(R.id.llFileLibrary).setOnClickListener(this::onFileLibraryTabClick); //文件夹
        findView(R.id.llToolbox).setOnClickListener(this::onToolboxTabClick);         //工具箱
        findView(R.id.llMy).setOnClickListener(this::onMyTabClick);                   //我的
    }

    /**
     *  准备录制需要的环境
     */
    private void prepareOutputPath() {
        // On API 29+ the output is a MediaStore row, otherwise a file path.
        useMediaStore = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
        contentValues = null;
        ExportConfiguration config = SdkEntry.getSdkService().getExportConfig();
        if(useMediaStore){
            // Inserted with duration 0 and `IS_PENDING` 1. `onSuccess` later fills in the real
            // duration and clears the pending flag.
            contentValues = MediaStoreHelper.createMediaValuesWithDuration(0,0,3,config.getArtist(), StoragePaths.newAudioFileName(),0);//时长待更新
            contentValues.put(MediaStore.Audio.AudioColumns.RELATIVE_PATH, config.getRelative_path_audio());
            contentValues.put(MediaStore.Audio.AudioColumns.IS_PENDING,1);
            Uri uri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,contentValues);
            // The row's Uri string becomes the output path given to the recorder.
            outputPath = uri.toString();
        }else{
            outputPath = StoragePaths.newAudioFilePath(config.saveDir);
        }
    }

    /**
     *  录音 ui
     */
    private void initRecordViews() {
        rightText = findView(R.id.iv_right); //设置  右上角按钮
        durationText = findView(R.id.tv_duration); //当前录制时长

        waveformView = findView(R.id.recording_track); //波形图
        waveformView.setTimelineInBottom(true);//波形图底部设置时间轴

        recordButton = findView(R.id.btnAudioRecorder); //录音
        stopLayout = findView(R.id.ll_stop);
        suspendButton = findView(R.id.btnAudioSuspend); //暂停
        stopButton = findView(R.id.btnAudioStop);       //停止

        suspendButton.setOnClickListener(this::onSuspendClick);//暂停录制
        stopButton.setOnClickListener(this::onStopClick);      //停止录制
        rightText.setOnClickListener(this::onVolumeClick);                 //设置

        findView(R.id.btnNs).setOnClickListener(this::onNsClick);   //降噪
        findView(R.id.btnEffect).setOnClickListener(this::onEffectClick); //音效，声效

        recordButton.setOnClickListener(this::startRecording);//开始录制   中间的暂停和继续不执行此方法

        ArrayList<String> list = new ArrayList<>();
        list.add(getString(R.string.vemultitrack_recorder_mic));
        list.add(getString(R.string.vemultitrack_recorder_all));
        list.add(getString(R.string.vemultitrack_recorder_mic_all));

        audioSourceMenu = findView(R.id.cvAudioSource);           //录制音源   默认选第一个
        audioSourceMenu.setUserPoint(false);
        // With three items, `list.size()-3` is 0, so the first item is preselected.
        audioSourceMenu.setItems(list, list.size()-3);

        audioSourceMenu.setListener(this::onAudioSourceSelected);//录制音源被点击

        // Registers the listener that feeds progress, levels and save/failure events back to this
        // activity; `onDestroy` clears it.
        RecorderFacade.setListener(recordListener);
    }

    /**
     *   全选/取消全选 监听
     */
    private void onSelectAllClick(View view) {
        // Toggles between selecting all and none, swaps the label, and pushes the new state to the
        // file library.
        if (allSelected) {
            allSelected = false;
            selectAllText.setText(getResources().getText(R.string.vemultitrack_select_all));
        } else {
            allSelected = true;
            selectAllText.setText(getResources().getText(R.string.vemultitrack_deselect_alls));
        }
        selectAllIcon.setSelected(!allSelected);
        fileLibraryFragment.setSelectAll(allSelected);
    }

    /**
     *  录制成功 ，下面就可找到录制列表的音频文件了
     */
    private void onSuccess() {
        // The duration is read back from the finished output (seconds converted to ms) rather than
        // taken from `recordTime`.
        int duration = TimeUtils.s2ms(BaseVirtual.createMusic(outputPath).getDuration());//录制成功，得到录制的时长
        // On API 29+ the pending row is updated in place. Otherwise a new MediaStore entry is
        // inserted for the file path.
        if(useMediaStore){
            contentValues.put(MediaStore.Audio.AudioColumns.DURATION,duration);
            contentValues.put(MediaStore.Audio.AudioColumns.IS_PENDING,0);
            getContentResolver().update(Uri.parse(outputPath),contentValues,null,null);
        }else{
            ExportConfiguration config = SdkEntry.getSdkService().getExportConfig();
            MediaStoreHelper.insertMediaStoreWithDuration(this, outputPath, 0, 0, 3, config.getArtist(), duration);
        }
        waveformView.deleteAll();//清空波形图
        // Going through the listener sets `recordTime` to 0 and posts a status message, so the
        // displayed duration resets as well.
        recordListener.onGetRecordStatus(0);//重置已录制时长
    }

    /**
     *  文件夹顶部删除点击
     */
    private void onDeleteClick(View view) {
        fileLibraryFragment.deleteBatch();
    }

    /**
     *  工具箱 被点击
     */
    private void onToolboxTabClick(View view) {
        // Switching away from the file library hides its player, if the library has been created.
        resetTabSelection();
        toolboxText.setSelected(true);
        toolboxIcon.setSelected(true);
        showToolbox();
        if(fileLibraryFragment != null){
            fileLibraryFragment.hidePlayer();
        }
    }

    /**
     *  我的 被点击  暂不支持功能
     */
    private void onMyTabClick(View view) {
        // Leaves the tab selection unchanged and only shows a fixed toast.
        if(fileLibraryFragment != null){
            fileLibraryFragment.hidePlayer();
        }
        showToast2("\u8be5\u529f\u80fd\u6682\u672a\u5b9e\u73b0");
    }

    private void onLeftClick(View view) {
        onBackPressed();//返回
    }

    /**
     *  编辑tab 被点击
     */
    private void onTapeTabClick(View view) {
        resetTabSelection();
        tapeText.setSelected(true);
        tapeIcon.setSelected(true);
        // The recording area is revealed by hiding the bottom container rather than by showing a
        // fragment.
        hideTapeFragment();
        if(fileLibraryFragment != null){
            fileLibraryFragment.hidePlayer();
        }
    }

    /**
     *  文件夹 被点击
     */
    private void onFileLibraryTabClick(View view) {
        resetTabSelection();
        fileLibraryText.setSelected(true);
        fileLibraryIcon.setSelected(true);
        showFileLibrary();
    }

    /**
     *   录制状态下，暂停或继续
     */
    private void onSuspendClick(View view) {
        // Acts only within a ready session. If not recording, it resumes and restarts the tick
        // loop; if recording, it pauses and stops the ticks, swapping the icon to match.
        if (RecorderFacade.isReady()) {
            if (!RecorderFacade.isRecording()) {
                RecorderFacade.openRecorder(this);
                suspendButton.setImageResource(R.drawable.vemultitrack_ic_recorder_suspend);//暂停
                uiHandler.sendEmptyMessage(messageTick);
            } else {
                RecorderFacade.pauseRecorder(this);//暂停
                suspendButton.setImageResource(R.drawable.vemultitrack_ic_recorder_continue);//继续
                uiHandler.removeMessages(messageTick);
            }
        }
    }

    private void onStopClick(View view) {
        stopRecording();
    }

    /**
     *  设置 右上角按钮 被点击
     */
    private void onVolumeClick(View view) {
        showVolume();//声音调整
    }

    private void onNsClick(View view) {
        showAudioNs();//降噪
    }

    private void onEffectClick(View view) {
        showAudioEffect();//音效，声效
    }

    //降噪等级
    @Override
    public int getVolume() {
        // Returns `nsLevel`, the noise-reduction level.
        return nsLevel;
    }

    //麦克风音量
    @Override
    public int getDuration2() {
        // Returns `micFactor`.
        return micFactor;
    }

    //设置降噪等级
    @Override
    public void seekTo(int progress) {
        // Sets `nsLevel`, which is read only when the next recording starts.
        nsLevel = progress;
    }

    @Override//设置 -----音频视频音量
    public void setVolume(int volume) {
        // Stored for the next config and, during a ready session, applied right away through
        // `setMode`.
        appFactor = volume;
        if (RecorderFacade.isReady())
            RecorderFacade.setMode(this, appFactor);
    }

    //音频视频音量
    @Override
    public int getFilterIndex() {
        // Returns `appFactor`.
        return appFactor;
    }

    //音效，声效
    @Override
    public void setFilter(MusicFilterType musicFilterType, int filterIndex) {
        // Both values are stored: the type goes into the next `RecordConfig`, and the index
        // preselects the effect when the panel reopens.
        this.filterIndex = filterIndex;
        this.musicFilterType = musicFilterType;
    }

    @Override//设置 -----麦克风音量
    public void setStartTime(int timeOffset) {
        // Stored for the next config and, during a ready session, applied right away through
        // `setOption`.
        micFactor = timeOffset;
        if (RecorderFacade.isReady())
            RecorderFacade.setOption(this, micFactor);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 0xCA is the notification-permission request. On API 33+ a denial shows a toast and
        // closes the screen.
        if (requestCode == 0xCA) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                if ( ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_DENIED) {
                    showToast2(getString(R.string.vemultitrack_ar_post_notifications));
                    finish();
                }
            }
        } else {
            // Other results are forwarded to whichever bottom fragment is active, if it is the
            // file library or the toolbox.
            if (activeFragment instanceof FileLibraryFragment) {
                fileLibraryFragment.onActivityResult(requestCode, resultCode, data);
            } else if (activeFragment instanceof ToolboxFragment) {
                toolboxFragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes a visible overlay panel. Only when none is visible does it stop any
        // ready recording and finish.
        if (shownFragment instanceof AudioEffectFragment && audioEffectFragment.isVisible()) {
            removeShownFragment();//关闭音效界面
        } else if (shownFragment instanceof AudioNSFragment && audioNsFragment.isVisible()) {
            removeShownFragment();//关闭降噪界面
        } else if (shownFragment instanceof VolumeFragment && volumeFragment.isVisible()) {
            removeShownFragment();//关闭音量界面
        } else {
            if (RecorderFacade.isReady())
                stopRecording();//停止
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Audio is included in the startup permission check, before any recorder work.
        permissionHelper.setIncludeAudio(true);
        requestAllPermissions();//检测权限

        // Closes any recorder state left from an earlier session before this screen's listener is
        // registered.
        RecorderFacade.closeRecorder(this);

        setContentView(R.layout.activity_recorder_new);

        // View setup must come before the intent handling below, which selects the file-library
        // tab and its views.
        initTabViews();
        initRecordViews();
        initAdministrationViews();

        // An audio Uri passed in the intent (under the key `flie_audio`) is exported to media, and
        // the screen then opens on the file library.
        Uri pickUri = getIntent().getParcelableExtra("flie_audio");
        if (pickUri != null) {
            try {
                // If taking the persistable permission or resolving the path fails, the `catch`
                // falls back to `handlePickedAudio`.
                getContentResolver().takePersistableUriPermission(pickUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                String path = MediaPathUtils.getRealPath(this,pickUri);
                if(!TextUtils.isEmpty(path) && FileUtils.isExist(path)){
                    MediaFileExporter.saveAudioToMedia(this,path);
                }else{
                    handlePickedAudio(pickUri);
                }
            } catch (Exception e) {
                handlePickedAudio(pickUri);
            }
            resetTabSelection();
            fileLibraryText.setSelected(true);
            fileLibraryIcon.setSelected(true);
            showFileLibrary();//文件库列表 显示
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stops the tick loop, recycles the waveform, and detaches the listener so no late
        // callback touches the destroyed views.
        uiHandler.removeMessages(messageTick);
        waveformView.recycle();
        RecorderFacade.setListener(null);
        RecordState.release(this);
        volumeFragment = null;
        audioEffectFragment = null;
        audioNsFragment = null;
        fileLibraryFragment = null;
        toolboxFragment = null;
        myFragment = null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Any single denial shows an error toast and ends the chain. Only when all are granted
        // does it continue to the notification step.
        if (requestCode == permissionRequestCode) {
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    showToastRes(R.string.permission_audio_error);
                    return;
                }
            }
            requestRecordPermissions();
        } else {
            // Results with other codes go to the base class.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
