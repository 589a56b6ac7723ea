/*
 * Drives a subtitle timeline editor that keeps a preview player, a seek bar and a scrollable
 * subtitle list in step, with each new position passing through updateProgress. Subtitle data
 * lives in the activity-scoped TextAnimActivityViewModel and changes only through the
 * EditorCallback the host supplies with setListener. That callback must be set before
 * onCreateView, because the duration is read from it there. Editing a node opens
 * SubtitleEditActivity through the result launcher. onEditResult then drops a cancelled new node,
 * removes an emptied one, or applies the new text, first synthesising speech when the text
 * changed. Each removal, clear, restore or applied edit ends with setupPlayer rebuilding the
 * preview.
 */
package com.pelvovik.demo.text.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import com.pelvovik.R;
import com.pelvovik.demo.text.SubtitleEditActivity;
import com.pelvovik.demo.text.vm.CanvasFragmentViewModel;
import com.pelvovik.demo.text.vm.TextAnimActivityViewModel;
import com.pelvovik.demo.text.widget.ObservableScrollView;
import com.pelvovik.demo.text.widget.SubtitleListView;
import com.pelvovik.demo.textToSpeech.vm.TTSViewModel;
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.model.TextNode;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.ui.ExtSeekBar2;
import com.vecore.BaseVirtual;
import com.vecore.Music;
import com.vecore.PlayerControl;
import com.vecore.VirtualAudio;
import com.vecore.VirtualVideo;
import com.vecore.VirtualVideoView;
import com.vecore.exception.InvalidStateException;

import java.util.ArrayList;
import java.util.List;

import app.edit.callback.TimelineCallback;

import app.media.TtsHandler;
import app.media.TimeUtils;
import app.media.TimeFormatter;

/**
 * 字幕列表视图
 */

public class SubtitleListFragment extends BaseFragment {

    private final String TAG = "SubtitleListFragment";
    private LinearLayout contentLayout;
    private ImageView playButton;
    private VirtualVideoView videoView;
    //edit result
    private ActivityResultLauncher<Intent> launcher;
    /**
     * True until playback starts. Scroll-driven progress updates are applied only while this is
     * true, so scrolling caused by playback is not fed back into the seek bar.
     */
    private boolean paused = true;
    private VirtualVideo virtualVideo = null;
    private TextView currentTimeView;
    private TextView durationView;
    /**
     * Project length in seconds. It is first taken from the callback and later from the prepared
     * player. It is the divisor for every conversion between time, seek bar units and scroll
     * offset.
     */
    private float duration;
    private TextAnimActivityViewModel viewModel;
    /**
     * Set through setListener. Most handlers check it for null, but onCreateView and the restore,
     * clear and add buttons call it directly.
     */
    private EditorCallback activityCallback;
    //当前编辑的节点
    private TextNode editingNode;
    //当前编辑的字幕信息
    private WordInfoExt editingWord;
    //字幕在滑动view的布局
    private ObservableScrollView scrollView;
    private SubtitleListView subtitleView;
    //是否是添加字幕
    private boolean addingNode;
    //进度条
    private ExtSeekBar2 progressBar;
    private TTSViewModel ttsViewModel;
    private TimelineCallback loadingCallback;
    private CanvasFragmentViewModel canvasViewModel;

    /**
     * Rebuilds the preview from scratch. It pauses and resets both the view and the VirtualVideo,
     * reloads the content through the view model with the canvas settings, then builds into the
     * view. A build failure is only printed, and the playback listener is attached anew on every
     * call.
     */
    private void setupPlayer() {
        videoView.pause();
        videoView.reset();
        virtualVideo.reset();
        viewModel.loadVirtualVideo(virtualVideo, canvasViewModel, false);
        try {
            virtualVideo.build(videoView);
        } catch (InvalidStateException e) {
            e.printStackTrace();
        }
        videoView.setOnPlaybackListener(new PlayerControl.PlayerListener() {
            // Shadows the field and remembers the length the timeline was last laid out for.
            // Starting at 0 means the first prepare always lays out the timeline, and later
            // prepares do so only when the length changes.
            float duration = 0;

            @Override
            public void onPlayerPrepared() {
                SubtitleListFragment.this.duration = videoView.getDuration();
                viewModel.duration = SubtitleListFragment.this.duration;
                updateTimeLabels();
                if (duration != SubtitleListFragment.this.duration) {
                    duration = SubtitleListFragment.this.duration;
                    refreshTimeline(SubtitleListFragment.this.duration, viewModel.textNodes);
                }
            }

            @Override
            public void onPlayerCompletion() {
                pausePlayback();
            }

            @Override
            public void onGetCurrentPosition(float currentPosition) {
                // Converts seconds to seek bar units; for example, 3 s of a 12 s project on a bar
                // with max 100 gives 25.
                progressBar.setProgress((int) (currentPosition * 1.0f / SubtitleListFragment.this.duration * progressBar.getMax()));
                updateProgress(currentPosition);
            }
        });
    }

    /**
     * Runs only when a callback exists. It lays out the timeline and wires the list gestures.
     * Editing launches SubtitleEditActivity with a copy of the node's word, so the live node stays
     * unchanged until the result is applied.
     */
    private void setupSubtitleList() {
        if (activityCallback != null) {
            refreshTimeline(duration, viewModel.textNodes);
            subtitleView.setListener(new SubtitleListView.ListListener() {
                @Override
                public void onEdit(TextNode editNode) {
                    if (activityCallback != null) {
                        editingNode = editNode;
                        editingWord = editingNode.getWordExt();
                        addingNode = false;
                        launcher.launch(SubtitleEditActivity.newIntent(requireContext(), editingNode.getWordExt().copy(), activityCallback.getFrameRate()));
                    }
                }

                @Override
                public int timeToScrollY(float time) {
                    return SubtitleListFragment.this.timeToScrollY(time);
                }

                @Override
                public void onDisallowIntercept(boolean intercept) {
                    // Any drag inside the list pauses playback before the scroll view is told
                    // whether it may intercept touches.
                    if (videoView.isPlaying()) {
                        pausePlayback();
                    }
                    scrollView.requestDisallowInterceptTouchEvent(intercept);
                }

                @Override
                public void onRemove(TextNode nodeNeedRemove) {
                    removeNode(nodeNeedRemove);
                }
            });
        }
    }

    /**
     * Single sink for a new position in seconds: it moves the list marker, scrolls proportionally
     * and updates the time label. A negative offset, which occurs when the list is shorter than
     * the viewport, skips the scroll.
     */
    private void updateProgress(float currentPosition) {
        subtitleView.setProgress(currentPosition);

        int scrollY = timeToScrollY(currentPosition);
        if (scrollY >= 0) {
            scrollView.smoothScrollTo(0, scrollY);
        }
        currentTimeView.setText(TimeFormatter.formatMillis(currentPosition * 1000));
    }

    private void refreshTimeline(float duration, List<TextNode> nodes) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) contentLayout.getLayoutParams();
        // 200 px per second plus 120 px of padding; for example, 7.5 s gives 1620 px. The same 200
        // scale is passed to the list so that node positions line up with the container height.
        layoutParams.height = (int) (duration * 200.0f) + 120;
        contentLayout.setLayoutParams(layoutParams);
        subtitleView.setDuration(duration, 200.0f);
        subtitleView.setWordInfoList(nodes);
    }

    private void pausePlayback() {
        paused = true;
        videoView.pause();
        playButton.setImageResource(R.drawable.btn_edit_play);
    }

    private void startPlayback() {
        paused = false;
        videoView.start();
        playButton.setImageResource(R.drawable.btn_edit_pause);
    }

    /**
     * Requires editingNode and editingWord to be set. It copies the edited properties into the
     * live word. The node keeps the raw text while the word receives the text wrapped every 8
     * characters. The word then re-registers its caption, remeasures and refreshes before the list
     * is redrawn and the player rebuilt.
     */
    private void applyWordEdit(WordInfoExt wordInfoExt, String str) {
        editingWord.setWordInfoExt(wordInfoExt);
        editingNode.setText(str);
        editingWord.setText(wrapText(str));
        editingWord.registeredCaption();
        editingWord.refreshMeasuring();
        editingWord.refresh(false);
        subtitleView.setWordInfoList(viewModel.textNodes);
        setupPlayer();
    }

    private void removeNode(TextNode nodeNeedRemove) {
        // Ignored without a callback or a node. The host performs the deletion, and the list is
        // then redrawn from the view model's list.
        if (null != activityCallback && null != nodeNeedRemove) {
            activityCallback.deleteNode(nodeNeedRemove);
            subtitleView.setWordInfoList(viewModel.textNodes);
            setupPlayer();
        }
    }

    private int getScrollRange() {
        // Distance the scroll view can travel; this is negative when the list fits inside it.
        return subtitleView.getHeight() - scrollView.getHeight();
    }

    private int timeToScrollY(float currentPosition) {
        // Linear mapping; for example, 2 s of 8 s with a range of 1000 px gives 250.
        return (int) (currentPosition / duration * getScrollRange());
    }

    private void initViews() {
        bindViews();
        // Posted so that the list setup runs on a later main-thread pass rather than inside
        // onCreateView.
        contentLayout.post(this::setupSubtitleList);
    }

    private void updateTimeLabels() {
        // The seek bar proportion is posted to the bar's own queue, while the two labels are set
        // immediately.
        progressBar.post(this::updateSeekBar);
        currentTimeView.setText(TimeFormatter.formatMillis(videoView.getCurrentPosition() * 1000));
        durationView.setText("/" + TimeFormatter.formatMillis(duration * 1000));
    }

    private void bindViews() {
        findView(R.id.ivSure).setOnClickListener(this::onSureClick);
        findView(R.id.btn_cancel).setOnClickListener(this::onCancelClick);
        findView(R.id.btnReduction).setOnClickListener(this::onReductionClick);
        findView(R.id.btnClear).setOnClickListener(this::onClearClick);
        findView(R.id.btnAdd).setOnClickListener(this::onAddClick);

        contentLayout = (LinearLayout) findView(R.id.llContent);
        subtitleView = (SubtitleListView) findView(R.id.list);

        progressBar = (ExtSeekBar2) findView(R.id.bar_position);
        scrollView = (ObservableScrollView) findView(R.id.scroll);
        scrollView.setScrollViewListener(new ObservableScrollView.ScrollListener() {
            @Override
            public void onScrollTime(float time) {
                updateProgress(time);
                progressBar.setProgress((int) (time * 1.0f / duration * progressBar.getMax()));
            }

            @Override
            public void onScrollChanged(ObservableScrollView scrollView0, int x, int y, int oldX, int oldY) {
                // Fraction of the scroll range. It is negative when the list fits, in which case
                // nothing is updated.
                float v = scrollView.getScrollY() * 1.0f / getScrollRange();
                if (v < 0) {
                    return;
                }
                // During playback the player position drives the scroll, so scroll events are not
                // mirrored back to the bar.
                if (paused) {// 仅仅在停止的时候更新，播放区更新
                    progressBar.setProgress((int) (progressBar.getMax() * v));
                    updateProgress(v * duration);
                }
            }
        });
        scrollView.setSubtitleListView(subtitleView);
        progressBar.setHidePrompt();
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Converts bar units to seconds; for example, 50 of 100 over 12 s gives 6 s.
                    // Only user drags seek the player.
                    float currentTime = progress * 1.0f / seekBar.getMax() * duration;
                    updateProgress(currentTime);
                    videoView.seekTo(currentTime);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                pausePlayback();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        updateTimeLabels();
    }

    /**
     * start is in milliseconds. Adding is rejected when any existing node starts within 100 ms
     * either side, so a node at 2000 blocks 1900 through 2100. An empty list always allows adding.
     */
    private boolean canAddAt(int start) {
        ArrayList<TextNode> nodes = viewModel.textNodes;
        for (int i = 0, size = nodes.size(); i < size; i++) {
            if (Math.abs(nodes.get(i).getWordExt().getStart() - start) <= 100) {
                return false;
            }
        }
        return true;
    }

    private void updateSeekBar() {
        progressBar.setProportion((int) (videoView.getCurrentPosition() * 1.0f / duration * progressBar.getMax()));
    }

    private void onSureClick(View view) {
        onBackPressed2();
    }

    private void onCancelClick(View view) {
        onBackPressed2();
    }

    private void onReductionClick(View view) {
        // The host reverts the nodes, the player is rebuilt, and the timeline is laid out again
        // with the initial duration rather than the current one.
        activityCallback.restore();
        setupPlayer();
        refreshTimeline(viewModel.initialDuration, viewModel.textNodes);
    }

    private void onClearClick(View view) {
        // The host empties the nodes, after which the list and the player are rebuilt from the
        // view model.
        activityCallback.clearNodes();
        subtitleView.setWordInfoList(viewModel.textNodes);
        setupPlayer();
    }

    private void onAddClick(View view) {
        if (videoView.isPlaying()) {
            pausePlayback();
        }
        // The seek bar fraction times the duration, converted to milliseconds; for example, 25 of
        // 100 over 12 s gives 3000.
        int after = TimeUtils.secondsToMillis(duration * progressBar.getProgress() * 1.0f / progressBar.getMax());
        addingNode = true;
        if (canAddAt(after)) {
            editingNode = activityCallback.insertNodeAt(after);
            editingWord = editingNode.getWordExt();
            launcher.launch(SubtitleEditActivity.newIntent(requireContext(),
                    editingWord.copy(), activityCallback.getFrameRate()));
        } else {
            showMessage(getResources().getString(R.string.vemultitrack_unable_to_add));
        }
    }

    private void onEditResult(ActivityResult result) {
        int mode = result.getResultCode();
        // A cancelled edit keeps an existing node unchanged but removes a node that was inserted
        // just for this edit.
        if (mode == Activity.RESULT_CANCELED) {// 取消，删除临时添加的字幕
            if (addingNode) {// 取消的，删除新加的字幕(新加)
                addingNode = false;
                removeNode(editingNode);
                editingNode = null;
            }
            return;
        }

        if (mode == Activity.RESULT_OK) {// 确定
            WordInfoExt wordInfoExt = result.getData().getParcelableExtra("wordInfo");
            if (wordInfoExt == null || editingNode == null) {
                return;
            }
            String str = wordInfoExt.getText();
            // Saving empty text deletes the node instead of keeping a blank subtitle.
            if (TextUtils.isEmpty(str)) {// 空，删除
                removeNode(editingNode);
                return;
            }

            // Speech is synthesised only when the text actually changed; otherwise the edit is
            // applied at once.
            if (!TextUtils.equals(editingWord.getText(), str)) {
                loadingCallback.onTitleChanged(getString(R.string.loading));
                // Uses the voice currently selected in the TTS view model. Both the success and
                // the error path end in applyWordEdit, so a speech failure never loses the text
                // edit.
                new TtsHandler(ttsViewModel.getVoiceLiveData().getValue().getVoice(), new TtsHandler.TtsCallback() {
                    @Override
                    public void start() {
                    }

                    @Override
                    public void onSpeechFinished(String path) {
                        // The length is truncated to whole seconds by the int cast, trimmed by 0.4
                        // s, placed at the node's start and clipped to its end. For example, 3.7 s
                        // reads as 3 and becomes 2.6, so a node spanning 10 to 12 s gets timeline
                        // 10 to 12.
                        float duration = (int) VirtualAudio.getMediaInfo(path, null);
                        if (duration > 0) {
                            Music music = BaseVirtual.createMusic(path);
                            duration -= 0.4f;
                            music.setTimeRange(0f, duration);
                            //不超过字幕的结束时间
                            music.setTimelineRange(editingNode.getBegin(), Math.min(duration + editingNode.getBegin(), editingNode.getEnd()));
                            editingNode.setTTSMusic(music);
                        }

                        loadingCallback.onRefresh2();
                        applyWordEdit(wordInfoExt, str);
                    }

                    @Override
                    public void onSpeechError(com.vecore.tts.constant.Error error) {
                        Log.e(TAG, "failed: " + error);
                        loadingCallback.onRefresh2();
                        applyWordEdit(wordInfoExt, str);
                    }
                }).speak(requireContext(), str);
            } else {
                applyWordEdit(wordInfoExt, str);
            }
        }
    }

    /**
     * Resumes from the seek bar position. Within 0.1 s of the end it restarts from 0 instead.
     */
    private void onPlayClick(View view) {
        if (videoView.isPlaying()) {
            pausePlayback();
        } else {
            float p = videoView.getDuration() * progressBar.getProgress() * 1.0f / progressBar.getMax();
            if (p >= videoView.getDuration() - 0.1f) {
                p = 0;
            }
            videoView.seekTo(p);
            startPlayback();
        }
    }

    public static SubtitleListFragment newInstance() {
        return new SubtitleListFragment();
    }

    /**
     * 字符串换行,每行8个字符
     */
    private String wrapText(String text) {
        // A text of exactly 8 characters stays on one line, and empty text returns empty. Length
        // counts UTF-16 units, so a surrogate pair can be split across lines.
        StringBuilder sb = new StringBuilder();
        while (text.length() > 8) {
            sb.append(text.substring(0, 8));
            sb.append("\n");
            text = text.substring(8);
        }
        sb.append(text);
        return sb.toString();
    }

    @Override
    public int onBackPressed2() {
        if (activityCallback != null) {
            activityCallback.onClickSure();
            return -1;
        }
        return super.onBackPressed2();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host context must implement TimelineCallback, or the fragment fails with a
        // ClassCastException on attach.
        loadingCallback = (TimelineCallback) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.vemultitrack_fragment_anim_subtitle, container, false);
        viewModel = new ViewModelProvider(requireActivity()).get(TextAnimActivityViewModel.class);
        ttsViewModel = new ViewModelProvider(requireActivity()).get(TTSViewModel.class);
        canvasViewModel = new ViewModelProvider(requireActivity()).get(CanvasFragmentViewModel.class);

        // The VirtualVideo survives view recreation and is released only in onDestroy.
        if (virtualVideo == null) {
            virtualVideo = new VirtualVideo();
        }
        videoView = (VirtualVideoView) findView(R.id.preview);
        launcher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onEditResult);
        playButton = (ImageView) findView(R.id.ivPlayer);
        playButton.setOnClickListener(this::onPlayClick);
        currentTimeView = (TextView) findView(R.id.tvProgressValue);
        durationView = (TextView) findView(R.id.tvDurationValue);
        // Requires setListener to have been called before the view is created.
        duration = activityCallback.getDuration();
        setupPlayer();
        initViews();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Full teardown of the player and project happens here, after the view is gone.
        if (videoView != null) {
            videoView.stop();
            videoView.reset();
            videoView = null;
        }

        if (virtualVideo != null) {
            virtualVideo.reset();
            virtualVideo.release();
            virtualVideo = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only pauses; the player itself is released later in onDestroy.
        if (videoView != null) {
            pausePlayback();
        }
    }

    /**
     * 设置当前页插入或者更新字幕的数据回调
     */
    public void setListener(EditorCallback back) {
        this.activityCallback = back;
    }


    /**
     * The host owns the subtitle nodes. After each mutating call, the fragment rereads
     * viewModel.textNodes rather than relying on a returned list.
     */
    public interface EditorCallback {
        /**
         * @return 帧率
         */
        float getFrameRate();

        /**
         * @param time 加入字幕的时间点
         * @return 新加入的字幕节点
         */
        TextNode insertNodeAt(int time);

        /**
         * 清除所有字幕
         */
        void clearNodes();

        /**
         * 确定
         */
        void onClickSure();

        /**
         * 删除一条字幕
         */
        void deleteNode(TextNode node);

        /**
         * 还原初始化的字幕
         */
        void restore();

        /**
         * Project length in seconds, read once when the view is created.
         */
        float getDuration();
    }
}
