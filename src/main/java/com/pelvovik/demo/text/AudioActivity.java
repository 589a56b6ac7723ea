/*
 * Builds a voice track in one of two modes, kept in the view model's mode value. In mode 0 the
 * typed lines go to speech synthesis with the voice held by TTSViewModel. In mode 1 microphone
 * audio is recorded in segments that can be paused and is then sent to speech recognition.
 * Recording is driven by recordState and a main-thread Handler that feeds MediaRecorder amplitude
 * into the WaveformView every 50 ms; each stopped segment becomes a Music placed right after the
 * previous one. Results reach LiveData observers, which close the loading dialog and launch
 * TextAnimActivity, whose RESULT_OK data is passed back to this screen's caller.
 */
package com.pelvovik.demo.text;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import com.pelvovik.R;
import com.pelvovik.activity.BaseActivity;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.api.TextCallback;
import com.pelvovik.demo.text.fragment.InscriptionLibraryFragment;
import com.pelvovik.demo.text.helper.Audio2TextHelper;
import com.pelvovik.demo.text.vm.AudioActivityViewModel;
import com.pelvovik.demo.text.widget.WaveformView;
import com.pelvovik.demo.textToSpeech.fragment.AnchorListFragment;
import com.pelvovik.demo.textToSpeech.vm.TTSViewModel;
import com.pelvovik.fragment.subtitle.tts.ItemVoice;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.model.TextNode;
import com.pelvovik.ui.LoadingDialog;
import com.vecore.BaseVirtual;
import com.vecore.Music;
import com.vecore.base.lib.utils.CoreUtils;

import app.subtitle2.TtsSubtitleCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.media.TimeUtils;
import app.media.PathUtils2;
import app.media.TimeFormatter;
import app.media.DialogUtils;

/**
 * 字幕配音：输入文字合成语音，或录音后识别为文字
 */
public class AudioActivity extends BaseActivity implements TtsSubtitleCallback {
    private AudioManager audioManager;
    /**
     * Last mute state applied to STREAM_MUSIC; it lets setStreamMuted skip repeated calls, and it
     * starts false, so an unmute before any mute does nothing.
     */
    private boolean muted;
    private AudioActivityViewModel viewModel;
    /**
     * Nodes built by generateTextNodes; they are kept so that onTextNodesGenerated can send them
     * with the synthesized music.
     */
    private ArrayList<TextNode> textNodes;
    private LoadingDialog loadingDialog;
    private ViewGroup inscriptionContainer;
    private InscriptionLibraryFragment inscriptionFragment;
    private AnchorListFragment anchorFragment;
    private EditText subtitleEdit;
    private Dialog libraryDialog;
    @Deprecated
    private final int msgStartRecord = 500;
    private final int msgUpdateRecord = 501;
    private Handler handler;
    /**
     * Only the value 3 is handled by toggleRecording's switch, and every assignment in this class
     * sets 3.
     */
    private int mode = 3;
    /**
     * Cycles 0..20 on each amplitude poll and is set to 1 when recording starts.
     */
    private int amplitudeTick = 0;
    private ImageView recordView;
    private int recordState = 0;//0-未开始录音 1-暂停录音 2-正在录音
    private WaveformView waveform;
    private View deleteView;
    private TextView sureView;
    /**
     * Non-null only between prepareRecorder and the release in stopRecording, in startRecording's
     * error path or in onExitConfirmed.
     */
    private MediaRecorder recorder = null;
    private RadioGroup durationGroup;
    private File recordFile = null;
    /**
     * One Music per kept segment, in recording order; each timeline start is the previous entry's
     * end.
     */
    private final ArrayList<Music> musicList = new ArrayList<>();
    /**
     * Every segment file that has been stopped, including silent ones, so that resetRecording can
     * delete them all.
     */
    private final ArrayList<File> recordFiles = new ArrayList<>();
    private TextView durationView;
    private TextView authorView;
    private TextView typeView;
    /**
     * Wall-clock start of the current segment; stopRecording subtracts it from the stop time to
     * get the segment length.
     */
    private long recordStartTime;
    private ActivityResultLauncher recordResultLauncher;
    private TTSViewModel ttsViewModel;

    /**
     * Run by the loading dialog's own listener: it stops the view model work and drops the dialog
     * so that showLoading builds a fresh one next time.
     */
    private void onLoadingCancelled() {
        viewModel.cancel();
        loadingDialog.dismiss();
        loadingDialog = null;
    }

    /**
     * Cancel path of the loading dialog; the dialog is already going away, so it is only forgotten
     * here and not dismissed.
     */
    private void onLoadingDismissed(DialogInterface dialog) {
        viewModel.cancel();
        loadingDialog = null;
    }

    /**
     * The anchor fragment is created once from the SDK UI config URLs and reused until
     * onBackPressed or onSure removes it and clears the field.
     */
    private void showAnchorList() {
        if (null == anchorFragment) {
            UIConfiguration uiConfiguration = SdkEntry.getSdkService().getUIConfig();
            anchorFragment = AnchorListFragment.newInstance(uiConfiguration.mResTypeUrl, uiConfiguration.filterUrl);
        }

        inscriptionContainer.setVisibility(View.VISIBLE);
        replaceFragment(inscriptionContainer.getId(), anchorFragment);
    }

    private void requestCancel() {
        showCancelDialog();
    }

    /**
     * Asks before discarding all recorded segments; only the confirm button calls
     * onClearConfirmed, and the cancel button does nothing.
     */
    private void showCancelDialog() {
        final Dialog dialog = DialogUtils.createConfirmDialog(this,
                getString(R.string.cancel_all_changed),
                getString(R.string.cancel),
                AudioActivity::ignoreCancelAction,
                getString(R.string.sure),
                (dialogInterface, which) -> onClearConfirmed(dialogInterface, which)
        );
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    private static void ignoreCancelAction(DialogInterface dialog, int which) {
    }

    /**
     * Switches between recording (2) and paused (1). Resuming is refused once the waveform already
     * holds the maximum duration, so a full take cannot grow past the chosen limit. Pausing shows
     * delete and confirm, then stops the current segment.
     */
    private void toggleRecording() {
        switch (mode) {
            case 3: {
                switch (recordState) {
                    case 1: {
                        if (waveform.getDuration() >= getMaxDuration()) {
                            break;
                        }

                        recordState = 2;
                        startRecording();
                        break;
                    }

                    case 2: {
                        recordView.setImageResource(R.drawable.vemultitrack_text_anim_rec_pause);
                        deleteView.setVisibility(View.VISIBLE);
                        sureView.setEnabled(true);
                        sureView.setVisibility(View.VISIBLE);
                        recordState = 1;
                        stopRecording();
                        break;
                    }
                }

                break;
            }
        }
    }

    /**
     * Starts a new segment, muting music playback so that it is not picked up by the microphone.
     * If prepare or start fails, the recorder is freed and playback unmuted. Without earlier
     * segments the whole session resets; otherwise the screen goes back to paused with the
     * previous takes kept.
     */
    private void startRecording() {
        typeView.setVisibility(View.GONE);
        setStreamMuted(true);
        recordView.setImageResource(R.drawable.vemultitrack_text_anim_rec_stop);
        deleteView.setVisibility(View.GONE);
        sureView.setVisibility(View.GONE);

        try {
            prepareRecorder();
            recorder.prepare();
            recorder.start();
            recordStartTime = System.currentTimeMillis();
            // Starts the 50 ms amplitude poll; handleMessage repeats it only while recordState is
            // 2.
            handler.sendEmptyMessage(msgUpdateRecord);
        } catch (Exception e) {
            e.printStackTrace();
            showToastRes(R.string.vemultitrack_error_record_audio_retry);
            if (null != recorder) {
                recorder.release();
                recorder = null;
            }
            setStreamMuted(false);
            if (musicList.size() == 0) {
                resetRecording();
            } else {
                recordState = 1;
                recordView.setImageResource(R.drawable.vemultitrack_text_anim_rec_pause);
                deleteView.setVisibility(View.VISIBLE);
                sureView.setVisibility(View.VISIBLE);
            }
            return;
        }
        // Only reached when the recorder started, so the waveform resumes drawing only for a live
        // segment.
        waveform.setRecordingPause(false);
    }

    /**
     * Ends the current segment. MediaRecorder.stop throws a RuntimeException when no usable data
     * was written (for example, a tap right after start); that file is then deleted and the
     * session either resets or stays paused with the earlier segments.
     */
    private void stopRecording() {
        if (null == recorder) {
            return;
        }

        try {
            recorder.stop();
        } catch (RuntimeException e) {
            e.printStackTrace();
            recorder.release();
            recorder = null;
            recordFile.delete();
            setStreamMuted(false);
            if (musicList.size() == 0) {
                resetRecording();
            } else {
                waveform.setRecordingPause(true);
            }
            return;
        }
        long recordEndTime = System.currentTimeMillis();
        recorder.release();
        recorder = null;
        recordFiles.add(recordFile);

        // The first segment is kept only if the waveform heard sound; later segments are kept even
        // when silent, so the timeline has no holes.
        if (waveform.hasSound() || musicList.size() != 0) {
            Music music = BaseVirtual.createMusic(recordFile.getAbsolutePath());
            // Example: if the last segment ends at 3.5 and the elapsed 2000 ms converts to 2.0,
            // the new segment covers 3.5 to 5.5 on the timeline.
            float timelineStart = musicList.size() > 0 ? musicList.get(musicList.size() - 1).getTimelineEnd() : 0;
            music.setTimelineRange(timelineStart, timelineStart + TimeUtils.msToSeconds(recordEndTime - recordStartTime));
            musicList.add(music);
            setStreamMuted(false);
            waveform.setRecordingPause(true);
        } else {
            showToastRes(R.string.vemultitrack_text_anim_text_null);
            setStreamMuted(false);
            resetRecording();
        }
    }

    /**
     * Turns the typed text into timed nodes for synthesis. A blank text or no network
     * (checkNetworkInfo returning 0) stops with a toast before anything is shown. Each line
     * becomes one node, and each node after the first starts where the last node added so far
     * ends. A line goes in at 0 if nothing has been added yet.
     */
    private void generateTextNodes() {
        String text = subtitleEdit.getText().toString().trim();

        if (text.isEmpty()) {
            showToastRes(R.string.vemultitrack_text_anim_word_empty);
            return;
        }

        int network = CoreUtils.checkNetworkInfo(this);

        if (0 == network) {
            showToastRes(R.string.vecamera_please_check_network);
            return;
        }

        // The dialog opens at 0%; later values come from the view model's progress LiveData
        // through updateProgress.
        showLoading(getString(R.string.vemultitrack_text_text_processing, "0%"));
        String[] array = text.split("\n");
        String[] results = new String[array.length];
        List<String> textList = new ArrayList<>();

        // results is a same-length copy of array, so textList holds each line in input order,
        // empty lines included.
        System.arraycopy(array, 0, results, 0, results.length);
        Collections.addAll(textList, results);
        textNodes = new ArrayList<>();

        for (int i = 0; i < textList.size(); i++) {
            if (0 == i) {
                viewModel.addTextNode(textNodes, textList.get(i), 0);
            } else {
                if (textNodes.size() > 0) {
                    viewModel.addTextNode(textNodes, textList.get(i), textNodes.get(textNodes.size() - 1).getEnd());
                } else {
                    viewModel.addTextNode(textNodes, textList.get(i), 0);
                }
            }
        }

        // The result is not returned here: it arrives through getSynthesizeResult, and failures
        // through getErrorMessage.
        viewModel.synthesize(this, textNodes, ttsViewModel.getVoiceLiveData().getValue());
    }

    /**
     * progress is a fraction; the cast truncates, so 0.375 is shown as 37%. With no dialog open,
     * the update is dropped.
     */
    private void updateProgress(float progress) {
        if (loadingDialog != null) {
            loadingDialog.setProgress(getString(R.string.vemultitrack_text_text_processing, (int) (progress * 100) + "%"));
        }
    }

    /**
     * Synchronized so that the compare-and-set of the muted flag and the AudioManager call happen
     * together.
     */
    public synchronized void setStreamMuted(boolean muted) {
        if (this.muted != muted) {
            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, muted);
            this.muted = muted;
        }
    }

    /**
     * Returns the recording limit in milliseconds from the duration radio group; if none of the
     * three known buttons is checked, it falls back to 5 minutes (300000 ms).
     */
    private int getMaxDuration() {
        int checkId = durationGroup.getCheckedRadioButtonId();

        if (checkId == R.id.rbDuration15) {
            return 15 * 1000;
        } else if (checkId == R.id.rbDuration30) {
            return 30 * 1000;
        } else if (checkId == R.id.rbDuration60) {
            return 60 * 1000;
        }

        return 60 * 5 * 1000;
    }

    private void initHandler() {
        // The Handler takes the current thread's Looper, which is the main thread since onCreate
        // calls this, so polling and UI changes share one thread.
        handler = new Handler((message -> handleMessage(message)));
    }

    /**
     * Each call makes a new temp file and a new recorder. MediaRecorder needs the source set
     * before the output format and the format before the encoder, so these setters must stay in
     * this order.
     */
    private void prepareRecorder() {
        recordFile = new File(PathUtils2.getTempPath("tts", "aac"));
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        // 44.1 kHz sampling at 96 kbps AAC inside an MPEG-4 container.
        recorder.setAudioSamplingRate(44100);
        recorder.setAudioEncodingBitRate(96000);
        recorder.setOutputFile(recordFile.getAbsolutePath());
    }

    private void initViews() {
        inscriptionContainer = (ViewGroup) findView(R.id.ll_inscription);
        findView(R.id.btnClose).setOnClickListener((view) -> onCloseClick(view));
        deleteView = findView(R.id.ivDelete);
        deleteView.setOnClickListener((view) -> onDeleteClick(view));
        sureView = (TextView) findView(R.id.ivSure);
        sureView.setOnClickListener((view) -> onSureClick(view));
        recordView = (ImageView) findView(R.id.ivRecord);
        recordView.setOnClickListener((view) -> onRecordClick(view));
        subtitleEdit = (EditText) findView(R.id.subtitle_et);
        subtitleEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // In speech mode the confirm button is usable only for non-blank text; recording
                // mode manages the button through the record flow instead.
                int type = viewModel.getMode().getValue();

                if (type == 0) {
                    sureView.setEnabled(subtitleEdit.getText().toString().trim().length() >= 1);
                }
            }
        });
        durationView = (TextView) findView(R.id.tvDuration);
        waveform = (WaveformView) findView(R.id.wave);
        findView(R.id.btnExport).setOnClickListener((view) -> onExportClick(view));
        authorView = (TextView) findView(R.id.tvTTSAuthor);
        typeView = (TextView) findView(R.id.tvAudioType);
        typeView.setOnClickListener((e) -> onTypeClick(e));
    }

    /**
     * Reuses one dialog: it is created if absent, shown if hidden, then given the new progress
     * text. The cancel listener is attached on every call, so cancelling always stops the view
     * model work.
     */
    private void showLoading(String progress) {
        if (null == loadingDialog) {
            loadingDialog = new LoadingDialog.Builder(this)
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(true)
                    .setListener(() -> onLoadingCancelled()).create();
        }

        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }

        loadingDialog.setProgress(progress);

        loadingDialog.setOnCancelListener((dialog) -> onLoadingDismissed(dialog));
    }

    /**
     * Both view models are scoped to this activity. The observers must be added after initViews,
     * because the mode observer writes to the views at once.
     */
    private void initViewModels() {
        viewModel = new ViewModelProvider(this).get(AudioActivityViewModel.class);
        ttsViewModel = new ViewModelProvider(this).get(TTSViewModel.class);
        ttsViewModel.loadDefaultVoice(this);
        viewModel.getRecognizeResult().observe(this, (run) -> onTextNodesReady(run));
        viewModel.getRecognizeFailed().observe(this, (run) -> onRecognizeFailed(run));
        viewModel.getSynthesizeResult().observe(this, (run) -> onTextNodesGenerated(run));
        viewModel.getErrorMessage().observe(this, (run) -> onTextError(run));
        viewModel.getMode().observe(this, (run) -> onModeChanged(run));
        ttsViewModel.getVoiceLiveData().observe(this, run -> onVoiceChanged(run));
        viewModel.getProgress().observe(this, (run) -> onProgressChanged(run));
    }

    private void onProgressChanged(Float run) {
        if (run != null) {
            updateProgress(run);
        }
    }

    /**
     * Options: index 0 opens the inscription library, index 1 clears the text; dismissing in any
     * way clears libraryDialog so the export button can open it again.
     */
    private void showLibraryDialog() {
        libraryDialog = DialogUtils.showListDialog(this,
                null,
                getResources().getStringArray(R.array.vemultitrack_text_anim_inscription_library),
                (dialog, which) -> onLibraryOptionSelected(dialog, which)
        );
        libraryDialog.setOnDismissListener((dialog) -> onLibraryDismissed(dialog));
    }

    /**
     * The fragment is added to the container only when first created; its listener writes the
     * chosen lines joined by newlines, then onBackPressed closes the container and removes the
     * fragment.
     */
    private void showInscriptionLibrary() {
        if (null == inscriptionFragment) {
            inscriptionFragment = new InscriptionLibraryFragment();
            inscriptionFragment.setListener(inscription -> {
                subtitleEdit.setText("");
                int size = inscription.size();

                for (int i = 0; i < size; i++) {
                    subtitleEdit.append(inscription.get(i));

                    if (i != size - 1) {
                        subtitleEdit.append("\n");
                    }
                }

                onBackPressed();
            });
            FragmentManager supportFragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = supportFragmentManager.beginTransaction();
            transaction.replace(R.id.ll_inscription, inscriptionFragment);
            transaction.commit();
        }

        findViewById(R.id.ll_inscription).setVisibility(View.VISIBLE);
    }

    /**
     * Always returns false, so the Handler's own handleMessage also runs after this callback.
     */
    private boolean handleMessage(Message message) {
        switch (message.what) {
            case msgStartRecord: {
                mode = 3;
                startRecording();
                amplitudeTick = 1;
                break;
            }

            case msgUpdateRecord: {
                // Polling stops once recording is paused or reset, because no further message is
                // queued.
                if (recordState != 2) {
                    return false;
                }

                handler.sendEmptyMessageDelayed(msgUpdateRecord, 50L);

                if (recorder != null) {
                    // Converts the peak amplitude since the last poll to decibels; for example, an
                    // amplitude of 1000 gives 20 * 3 = 60.
                    int dB = (int) (20 * Math.log10(recorder.getMaxAmplitude()));
                    waveform.addDecibel(dB);
                }

                if (amplitudeTick == 20) {
                    amplitudeTick = 0;
                } else {
                    amplitudeTick++;
                }

                break;
            }

            default:
                return false;
        }

        return false;
    }

    /**
     * Confirm means synthesize the typed text in mode 0, otherwise recognize the recorded
     * segments.
     */
    private void onSureClick(View view) {
        if (viewModel.getMode().getValue() == 0) {
            generateTextNodes();
        } else {
            recognizeAudio();
        }
    }

    /**
     * In speech mode the main button opens the voice (anchor) list; in recording mode it starts
     * the first segment from state 0 or toggles between paused and recording.
     */
    private void onRecordClick(View view) {
        if (viewModel.getMode().getValue() == 0) {
            showAnchorList();
        } else {
            if (recordState == 0) {
                checkPermissionAndRecord();
            } else if (recordState == 1) {
                toggleRecording();
            } else if (recordState == 2) {
                toggleRecording();
            }
        }
    }

    /**
     * Does nothing with no kept segments. The helper's callbacks use postValue, so they may come
     * from any thread while the observers still run on the main thread.
     */
    private void recognizeAudio() {
        if (musicList.size() == 0) {
            return;
        }

        new Audio2TextHelper(this, musicList, new TextCallback() {
            @Override
            public void onSuccess(ArrayList<TextNode> textNodes) {
                viewModel.getRecognizeResult().postValue(textNodes);
            }

            @Override
            public void onFailed(String errorMsg) {
                viewModel.getRecognizeFailed().postValue(errorMsg);
            }
        }).process(true);
    }

    /**
     * With non-blank text, the button toggles the options dialog, and a second tap while it is
     * showing dismisses it; with blank text it opens the library directly.
     */
    private void onExportClick(View view) {
        if (!subtitleEdit.getText().toString().trim().isEmpty()) {
            if (libraryDialog != null && libraryDialog.isShowing()) {
                libraryDialog.dismiss();
                libraryDialog = null;
                return;
            }

            showLibraryDialog();
        } else {
            showInscriptionLibrary();
        }
    }

    private void init() {
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
    }

    /**
     * Flips between mode 0 and 1; the UI change happens in onModeChanged when the posted value is
     * delivered.
     */
    private void onTypeClick(View e) {
        int type = viewModel.getMode().getValue();
        viewModel.getMode().postValue(type == 0 ? 1 : 0);
    }

    private void onCloseClick(View view) {
        onBackPressed();
    }

    private void onDeleteClick(View view) {
        requestCancel();
    }

    /**
     * From API 23 on, a missing RECORD_AUDIO permission is requested with request code 1 and the
     * session is reset; this call then returns without recording.
     */
    private void checkPermissionAndRecord() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permission1 = checkSelfPermission(Manifest.permission.RECORD_AUDIO);
            List<String> listPermissionsNeeded = new ArrayList<>();

            if (permission1 != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(Manifest.permission.RECORD_AUDIO);
            }

            if (!listPermissionsNeeded.isEmpty()) {
                requestPermissions(listPermissionsNeeded.toArray(new String[0]), 1);
                resetRecording();
                return;
            }
        }

        if (recordState == 0) {
            mode = 3;
            // recordState is set to 2 before the queued message runs, so the poll started by
            // startRecording finds the recording state and keeps going.
            handler.sendEmptyMessage(msgStartRecord);
            recordState = 2;
        }
    }

    /**
     * Discards the whole session: deletes every segment file, clears the timeline and waveform and
     * returns to state 0. Re-posting the current mode makes onModeChanged apply that mode's button
     * layout again.
     */
    private void resetRecording() {
        for (File file : recordFiles) {
            if (file.exists()) {
                file.delete();
            }
        }

        recordFiles.clear();
        musicList.clear();
        recordFile = null;
        waveform.reset();
        recordState = 0;
        deleteView.setVisibility(View.GONE);
        sureView.setVisibility(View.GONE);
        typeView.setVisibility(View.VISIBLE);
        viewModel.getMode().postValue(viewModel.getMode().getValue());
    }

    /**
     * Recognition result: a non-empty node list opens TextAnimActivity with the recorded music and
     * those nodes; null or empty shows a failure toast.
     */
    private void onTextNodesReady(ArrayList<TextNode> textNodes) {
        hideLoading();

        if (textNodes != null && textNodes.size() > 0) {
            recordResultLauncher.launch(TextAnimActivity.createLaunchIntent(this, 0.0f, ttsViewModel.getVoiceLiveData().getValue(), musicList, textNodes, null, null));
        } else {
            showToast2(getResources().getString(R.string.vemultitrack_ai_recognition_failed));
        }
    }

    /**
     * Closes the loading dialog; a failure message is shown only when it is non-empty.
     */
    private void onRecognizeFailed(String run) {
        hideLoading();

        if (!TextUtils.isEmpty(run)) {
            showToast2(run);
        }
    }

    /**
     * Synthesis result: the returned music goes with the textNodes field built in
     * generateTextNodes.
     */
    private void onTextNodesGenerated(ArrayList<Music> run) {
        hideLoading();
        recordResultLauncher.launch(TextAnimActivity.createLaunchIntent(this, 0.0f, ttsViewModel.getVoiceLiveData().getValue(), run, textNodes, null, null));
    }

    /**
     * Clears the field even when the dialog was already hidden, so showLoading always builds a new
     * one afterwards.
     */
    private void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }

        loadingDialog = null;
    }

    /**
     * A null message is ignored and leaves the loading dialog open.
     */
    private void onTextError(String run) {
        if (run == null) {
            return;
        }

        hideLoading();
        showToast2(run);
    }

    /**
     * Mode 1 shows the record controls and hides confirm until a segment exists; any other value
     * shows the voice label and ties confirm to non-blank text.
     */
    private void onModeChanged(Integer run) {
        if (run == 1) {
            typeView.setText(R.string.vemultitrack_text_anim_audio_record);
            authorView.setVisibility(View.INVISIBLE);
            recordView.setImageResource(R.drawable.vemultitrack_text_anim_rec_start);
            sureView.setVisibility(View.GONE);
        } else {
            typeView.setText(R.string.vemultitrack_text_anim_audio_zishuo);
            authorView.setVisibility(View.VISIBLE);
            recordView.setImageResource(R.drawable.vemultitrack_text_anim_type_zishuo);
            sureView.setEnabled(subtitleEdit.getText().toString().trim().length() >= 1);
            sureView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Voice changes update the label and confirm button only in speech mode; a null voice shows
     * the label with an empty name.
     */
    private void onVoiceChanged(ItemVoice voice) {
        if (viewModel.getMode().getValue() == 0) {
            authorView.setText(getString(R.string.vemultitrack_text_text_anchor, voice != null ? voice.getName() : ""));
            authorView.setVisibility(View.VISIBLE);
            sureView.setEnabled(subtitleEdit.getText().toString().trim().length() >= 1);
            sureView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Setup order matters: the duration group and views must exist before the view model observers
     * and the waveform listener use them.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vemultitrack_text_anim_record_layout);
        durationGroup = (RadioGroup) findView(R.id.rgDuration);
        init();
        initViews();
        // The launcher is registered during onCreate, which ActivityResult registration requires.
        recordResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onRecordResult(result));
        initViewModels();

        waveform.setListener(new WaveformView.WaveformListener() {
            @Override
            public void onCanRecording(boolean canRecording) {
            }

            // Called with the recorded length; reaching the selected limit calls toggleRecording,
            // which pauses an active segment.
            @Override
            public void onTime(long ms) {
                durationView.setText(TimeFormatter.formatTime(ms));
                int max = getMaxDuration();

                if (ms >= max) {
                    toggleRecording();
                }
            }

            @Override
            public void onDrag() {
            }
        });

        initHandler();
    }

    private void onLibraryOptionSelected(DialogInterface dialog, int which) {
        dialog.dismiss();

        if (which == 0) {
            showInscriptionLibrary();
        } else if (which == 1) {
            subtitleEdit.setText("");
        }
    }

    private void onLibraryDismissed(DialogInterface dialog) {
        libraryDialog = null;
    }

    /**
     * While the overlay container is visible, the anchor fragment and then the inscription
     * fragment may consume the press by returning non-zero. Otherwise both are removed and the
     * container is hidden. With no overlay, leaving needs confirmation.
     */
    @Override
    public void onBackPressed() {
        if (inscriptionContainer.getVisibility() == View.VISIBLE) {
            if (null != anchorFragment && 0 != anchorFragment.onBackPressed()) {
                return;
            }

            if (null != inscriptionFragment && 0 != inscriptionFragment.onBackPressed()) {
                return;
            }

            if (null != anchorFragment) {
                getSupportFragmentManager().beginTransaction().remove(anchorFragment).commitAllowingStateLoss();
                anchorFragment = null;
            }

            if (null != inscriptionFragment) {
                getSupportFragmentManager().beginTransaction().remove(inscriptionFragment).commitAllowingStateLoss();
                inscriptionFragment = null;
            }

            inscriptionContainer.setVisibility(View.GONE);
        } else {
            final Dialog dialog = DialogUtils.createConfirmDialog(this,
                    getString(R.string.cancel_all_changed),
                    getString(R.string.cancel),
                    AudioActivity::ignoreDialogAction,
                    getString(R.string.sure),
                    (dialogInterface, which) -> onExitConfirmed(dialogInterface, which)
            );
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        }
    }

    private static void ignoreDialogAction(DialogInterface dialog, int which) {
    }

    /**
     * Stops all queued Handler messages (which ends polling), frees a live recorder without
     * stopping it, unmutes playback and closes the screen.
     */
    private void onExitConfirmed(DialogInterface dialog, int which) {
        handler.removeCallbacksAndMessages(null);
        if (null != recorder) {
            recorder.release();
            recorder = null;
        }
        recordState = 0;
        setStreamMuted(false);
        finish();
    }

    /**
     * Passes the editor's data up only on RESULT_OK, but this screen finishes either way.
     */
    private void onRecordResult(ActivityResult r) {
        if (r.getResultCode() == RESULT_OK) {
            setResult(RESULT_OK, r.getData());
        }

        finish();
    }

    /**
     * Voice picker confirmation: it removes the anchor fragment and hides the container.
     */
    @Override
    public void onSure() {
        if (null != anchorFragment) {
            getSupportFragmentManager().beginTransaction().remove(anchorFragment).commitAllowingStateLoss();
            anchorFragment = null;
        }

        inscriptionContainer.setVisibility(View.GONE);
    }

    /**
     * Confirm in the delete dialog: all segments and their files are discarded.
     */
    private void onClearConfirmed(DialogInterface dialog, int which) {
        resetRecording();
    }

    @Override
    public ItemVoice getVoice() {
        return ttsViewModel.getVoiceLiveData().getValue();
    }

    /**
     * Preview text for the voice list: the trimmed input, or a built-in preview string when it is
     * blank.
     */
    @Override
    public String getText() {
        String text = subtitleEdit.getText().toString().trim();

        if (TextUtils.isEmpty(text)) {
            text = getString(R.string.vemultitrack_text_text_anchor_preview);
        }

        return text;
    }

    /**
     * Posted so that onVoiceChanged updates the label and getVoice returns the new voice once it
     * is delivered.
     */
    @Override
    public void applyVoice(ItemVoice voice) {
        ttsViewModel.getVoiceLiveData().postValue(voice);
    }
}
