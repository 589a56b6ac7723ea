/*
 * Lets the user mark beat points on a piece of music, shows its waveform on a scrollable, zoomable
 * timeline, plays it, and turns the beats into scene durations for a template. The music comes
 * from the host through BeatsCallback. reloadAudio rebuilds the VirtualAudio player, and the first
 * prepare, or the first one after onMusicChanged, loads the waveform and starts automatic beat
 * detection. Detection results come back through onMusicPath and onGetCadenceTime. Manual and
 * automatic beat times live in WaveformView, and updateBeatCount merges them into
 * replaceMediaList. Scroll position, player position and the position text are kept in step by the
 * scroll and playback listeners.
 */
package com.pelvovik.demo.beats;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.pelvovik.R;
import com.pelvovik.activity.SelectMediaActivity;
import com.pelvovik.base.BaseFragment;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.model.template.ReplaceMedia;
import com.pelvovik.model.template.ReplaceType;
import com.pelvovik.ui.edit.CenterlineView;
import com.pelvovik.ui.edit.EditZoomRelativeLayout;
import com.pelvovik.ui.edit.ThumbHorizontalScrollView;
import com.pelvovik.ui.edit.TimelineView;
import com.vecore.Music;
import com.vecore.PlayerControl;
import com.vecore.VirtualAudio;
import com.vecore.base.lib.utils.CoreUtils;
import com.vecore.base.lib.utils.ThreadPoolUtils;
import com.vecore.exception.InvalidArgumentException;
import com.vecore.models.AudioWavePointInfo;
import com.vecore.utils.BeatsHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

import app.edit.callback.StatusCallback;
import app.media.DialogUtils;
import app.media.PathUtils2;
import app.media.TimeFormatter;
import app.media.TimeUtils;
import app.media.TimelineConstants;

import effect.random.WavePoint;

import callback.BeatsCallback;
import callback.DiluteCallback;
import callback.VolumeCallback;

/**
 * Implements the BeatsHelper callback so that converted audio paths, detected beat times and
 * errors arrive at onMusicPath, onGetCadenceTime and onError.
 */
public class BeatsFragment extends BaseFragment implements BeatsHelper.CadenceTimeCallback {
    /**
     * Set in onAttach from the host Context; supplies the SoundInfo and handles adding, deleting
     * and closing.
     */
    private BeatsCallback callback;
    private WaveformView waveformView;
    private ThumbHorizontalScrollView thumbScrollView;
    private RelativeLayout loadingLayout;
    private RelativeLayout fragmentContainer;
    private RelativeLayout timelineContainer;
    private LinearLayout timelineLayout;
    private TextView addPointButton;
    private TextView btnAuto;
    private TextView positionText;
    private TextView durationText;
    private TextView beatsText;
    private TextView nextButton;
    private ImageView playButton;
    private Button addMusicButton;
    private LinearLayout pointLayout;
    private View maskView;
    /**
     * Current music, or null when none is loaded; updateViews(true) shows the add-music state for
     * the null case.
     */
    private SoundInfo soundInfo;
    /**
     * Overlay fragment currently shown, or null; showChildFragment skips a transaction when asked
     * for this same instance.
     */
    private BaseFragment childFragment;
    private BeatsHelper beatsHelper;
    private VirtualAudio audioPlayer;
    private TimelineView timelineView;
    /**
     * Time in seconds of the mark last reported by the waveform's selection listener; stays -1
     * until a first selection, and the delete mode of the point button removes this time.
     */
    private float pendingPosition = -1.0F;
    /**
     * Set by scrollToPosition and cleared by the next scroll status callback, so that callback
     * does not push its progress back to the waveform.
     */
    private boolean programmaticScroll = false;
    /**
     * Set while playback drives the scroll, so the settled-scroll branch does not seek the player
     * back onto itself; cleared when a scroll starts.
     */
    private boolean playbackScrolling = false;
    /**
     * Distinct beat times used as scene boundaries inside the trim range; goNext needs at least
     * one.
     */
    private int beatCount = 0;
    /**
     * End time in seconds of the last scene built by updateBeatCount.
     */
    private float lastBeatTime = 0;
    /**
     * Makes the next onPlayerPrepared reload the waveform and rerun detection.
     */
    private boolean musicChanged = false;
    /**
     * Cleared and refilled in place by updateBeatCount, so getReplaceMediaList callers keep seeing
     * the same list instance.
     */
    private ArrayList<ReplaceMedia> replaceMediaList = new ArrayList<>();
    private final Comparator<Float> floatComparator = (a, b) -> compareFloats(a, b);

    /**
     * Positive-button handler of the delete dialog. It does nothing without a host; otherwise
     * soundInfo is cleared, so updateBeatCount sets the count to 0 and the views return to the
     * add-music state before the player is reset.
     */
    private void deleteAudio(DialogInterface dialog, int which) {
        if (callback != null) {
            callback.onDeleteMusic();
            soundInfo = null;
            updateViews(true);
            durationText.setText("/" + formatTime(0));
            positionText.setText(formatTime(0));
            updateBeatCount();
            audioPlayer.reset();
        }
    }

    private void showDeleteDialog(View view) {
        DialogUtils.showDialog(
                requireContext(),
                R.string.vemultitrack_beat_delete_audio,
                R.string.cancel,
                (dialog, which) -> noOpClick(dialog, which),
                R.string.sure,
                (dialog, which) -> deleteAudio(dialog, which)
        );
    }

    /**
     * Cancel handler with an empty body, so cancelling changes nothing in this fragment.
     */
    private static void noOpClick(DialogInterface dialog, int which) {
    }

    /**
     * The volume fragment reads and writes the mix factor directly on soundInfo, so a change
     * applies without any confirm step; onSure only closes the overlay.
     */
    private void showVolumeDialog(View view) {
        VolumeFragment volumeFragment = VolumeFragment.newInstance();
        volumeFragment.setCallback(new VolumeCallback() {
            @Override
            public void setVolume(int volume) {
                soundInfo.setMixFactor(volume);
            }

            @Override
            public int getVolume() {
                return soundInfo.getMixFactor();
            }

            @Override
            public void onSure() {
                hideChildFragment();
            }
        });
        showChildFragment(volumeFragment);
    }

    private void closeEditor(View view) {
        callback.onClose();
    }

    /**
     * Works only with at least one beat. saveBeats pauses playback and stores the beat lists in
     * soundInfo before the template picker opens with request code 200 and the scene list.
     */
    private void goNext(View view) {
        if (beatCount > 0) {
            saveBeats();
            SelectMediaActivity.startTemplateForResult(getContext(), 0, replaceMediaList, 200, null, false);
        }
    }

    private void addMusic(View view) {
        if (callback != null) {
            callback.onAddMusic();
        }
    }

    /**
     * The fade fragment gets duration, fade-in and fade-out as a three-element array and can
     * trigger a player rebuild through onRefresh; playback is paused before it opens.
     */
    private void showDiluteDialog(View view) {
        DiluteFragment diluteFragment = DiluteFragment.newInstance();
        diluteFragment.setEditor(new DiluteCallback() {
            @Override
            public float[] getFadeInfo() {
                return new float[]{soundInfo.getDuration(), soundInfo.getAudioFadeIn(), soundInfo.getAudioFadeOut()};
            }

            @Override
            public void setFade(float fadeIn, float fadeOut) {
                // A negative value leaves that fade unchanged, so either side can be set on its
                // own.
                if (fadeIn >= 0) {
                    soundInfo.setAudioFadeIn(fadeIn);
                }
                if (fadeOut >= 0) {
                    soundInfo.setAudioFadeOut(fadeOut);
                }
            }

            @Override
            public void onRefresh() {
                refreshAudio();
            }

            @Override
            public void onSure() {
                hideChildFragment();
            }
        });
        pauseAudio();
        showChildFragment(diluteFragment);
    }

    private void togglePlay(View view) {
        if (soundInfo != null) {
            if (audioPlayer.isPlaying()) {
                pauseAudio();
            } else {
                playAudio();
            }
        }
    }

    private void onOverlayClick(View view) {
        hideChildFragment();
    }

    private static int compareFloats(Float a, Float b) {
        return Float.compare(a, b);
    }

    /**
     * Player is reset and rebuilt with the current music, which leads to a new prepare. An
     * InvalidArgumentException is only printed, leaving the player reset.
     */
    private void reloadAudio() {
        if (soundInfo == null) {
            return;
        }
        try {
            audioPlayer.reset();
            audioPlayer.addMusic(soundInfo.getMusic());
            audioPlayer.build();
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
    }

    public static BeatsFragment newInstance() {
        return new BeatsFragment();
    }

    /**
     * The position is read before the rebuild because reset drops it; the player then seeks back
     * to the same second.
     */
    private void refreshAudio() {
        if (soundInfo != null && audioPlayer != null) {
            float position = audioPlayer.getCurrentPosition();
            reloadAudio();
            audioPlayer.seekTo(position);
        }
    }

    /**
     * addMusicButton is non-null only after initButtons, so a call before the views exist is
     * ignored.
     */
    private void loadSoundInfo() {
        if (callback != null && addMusicButton != null) {
            soundInfo = callback.getSoundInfo();
            updateViews(soundInfo == null);
        }
    }

    /**
     * Takes milliseconds and clamps negatives to 0. It sets programmaticScroll so the scroll
     * callback caused by this move does not sync the waveform once.
     */
    private void scrollToPosition(int position) {
        position = Math.max(0, position);
        programmaticScroll = true;
        thumbScrollView.appScrollTo(thumbScrollView.getScrollX(position), true);
        positionText.setText(formatTime(position));
    }

    /**
     * Timeline width in pixels is ceil(seconds / zoom * pixelsPerSecond), so higher zoom gives a
     * narrower strip. For example, 30 s at zoom 2 gives 15 times pixelsPerSecond. All four views
     * get the same total width so the waveform and the timeline line up.
     */
    private void updateTimelineWidth(int durationMs) {
        int timelineWidth = (int) Math.ceil(TimeUtils.msToSeconds(durationMs) / waveformView.getZoom() * TimelineConstants.pixelsPerSecond);
        // Half a screen of padding on each side so both ends can reach the centre line
        int totalWidth = CoreUtils.getMetrics(getContext()).widthPixels + timelineWidth;
        thumbScrollView.setDuration(durationMs);
        thumbScrollView.setLineWidth(timelineWidth);

        FrameLayout.LayoutParams containerParams = (FrameLayout.LayoutParams) timelineContainer.getLayoutParams();
        containerParams.width = totalWidth;
        timelineContainer.setLayoutParams(containerParams);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) timelineLayout.getLayoutParams();
        layoutParams.width = totalWidth;
        timelineLayout.setLayoutParams(layoutParams);

        LinearLayout.LayoutParams timelineParams = (LinearLayout.LayoutParams) timelineView.getLayoutParams();
        timelineParams.width = totalWidth;
        timelineView.setLayoutParams(timelineParams);

        LinearLayout.LayoutParams waveformParams = (LinearLayout.LayoutParams) waveformView.getLayoutParams();
        waveformParams.width = totalWidth;
        waveformView.setLayoutParams(waveformParams);
    }

    /**
     * Rebuilds the scene list from the manual and automatic beat points inside the trim range
     * and refreshes the beat counter.
     */
    private void updateBeatCount() {
        replaceMediaList.clear();
        if (soundInfo != null) {
            // Scenes start at the trim start, so the first scene runs from there to the first beat
            // after it.
            lastBeatTime = TimeUtils.msToSeconds(soundInfo.getTrimStart());
            ArrayList<Float> timeList = new ArrayList();
            float startTime = TimeUtils.msToSeconds(soundInfo.getTrimStart());
            float endTime = TimeUtils.msToSeconds(soundInfo.getTrimEnd());
            // A trim end of zero or less is treated as untrimmed, so the full duration in seconds
            // is used.
            if (endTime <= 0) {
                endTime = soundInfo.getDuration();
            }
            HashSet<Float> uniqueTimes = new HashSet<>();
            // Manual and automatic times are merged and then sorted, and the merged list may hold
            // duplicates.
            timeList.addAll(waveformView.getTimeList());
            ArrayList<Float> autoTimes = waveformView.getAutoTimeList();
            for (int i = 0; i < autoTimes.size(); i++) {
                timeList.add(autoTimes.get(i));
            }
            Collections.sort(timeList, floatComparator);
            if (timeList.size() > 0) {
                for (float time : timeList) {
                    // A time at or before the previous boundary is skipped, so duplicates and
                    // beats before the trim start add nothing and each scene has a positive
                    // length. Because the list is sorted, the first time past the end stops the
                    // loop.
                    if (time <= lastBeatTime) {
                        continue;
                    }
                    if (time > endTime) {
                        break;
                    }
                    // Example with trim 0–10 s and times 2.5, 2.5, 6, 12: this builds scenes of
                    // 2500 ms and 3500 ms; the second 2.5 is skipped, 12 breaks the loop, and the
                    // tail adds 4000 ms. beatCount is then 2.
                    ReplaceMedia media = new ReplaceMedia(ReplaceType.TypeScene);
                    media.setDuration(TimeUtils.secondsToMs(time - lastBeatTime));
                    replaceMediaList.add(media);
                    lastBeatTime = time;
                    uniqueTimes.add(time);
                }
                // The tail scene from the last beat to the end is built only when at least one
                // time exists. With no times, the list stays empty even though music is loaded.
                if (endTime - lastBeatTime > 0) {
                    ReplaceMedia media = new ReplaceMedia(ReplaceType.TypeScene);
                    media.setDuration(TimeUtils.secondsToMs(endTime - lastBeatTime));
                    replaceMediaList.add(media);
                }
            }
            // A time of exactly 0 never counts as a beat.
            uniqueTimes.remove(0f);
            // Counts boundaries, not scenes: with a tail scene, the list holds one more entry than
            // beatCount.
            beatCount = uniqueTimes.size();
        } else {
            beatCount = 0;
        }
        // The next button looks active only under the same condition goNext checks.
        if (beatCount > 0) {
            nextButton.setBackgroundResource(R.drawable.vemultitrack_shape_next_bg);
            nextButton.setTextColor(getResources().getColor(R.color.black));
        } else {
            nextButton.setBackgroundResource(R.drawable.vemultitrack_no_kadian_bg);
            nextButton.setTextColor(getResources().getColor(R.color.vemultitrack_recorder_new_727272));
        }
        // The label and the count are joined with a full-width colon.
        String text = getString(R.string.edit_menu_kadian) + "：" + beatCount;
        beatsText.setText(text);
    }

    /**
     * The play button icon follows the player state, because pauseAudio and playAudio are the two
     * paths that switch it.
     */
    private void pauseAudio() {
        audioPlayer.pause();
        playButton.setImageResource(R.drawable.edit_music_play);
    }

    private void playAudio() {
        audioPlayer.start();
        playButton.setImageResource(R.drawable.edit_music_pause);
    }

    /**
     * Both the manual and the automatic lists are written to soundInfo, with 1 as the third
     * argument; playback is paused first.
     */
    private void saveBeats() {
        if (soundInfo == null) {
            return;
        }
        pauseAudio();
        soundInfo.setTimeList(waveformView.getTimeList(), waveformView.getAutoTimeList(), 1);
    }

    /**
     * The overlay view is made visible first. No transaction happens for the same fragment, a null
     * fragment, or when no music is loaded. commitAllowingStateLoss lets the commit go through
     * after the state has been saved.
     */
    private void showChildFragment(BaseFragment fragment) {
        findView(R.id.view).setVisibility(View.VISIBLE);
        if (this.childFragment == fragment || fragment == null || soundInfo == null) {
            return;
        }
        getChildFragmentManager().beginTransaction().replace(R.id.fragment, fragment).commitAllowingStateLoss();
        this.childFragment = fragment;
        fragmentContainer.setVisibility(View.VISIBLE);
    }

    /**
     * true means the no-music state: the mask and add-music button show, the points row and next
     * button hide, and the timeline collapses to zero duration. false shows the reverse, with the
     * timeline sized to the music duration in milliseconds.
     */
    private void updateViews(boolean show) {
        waveformView.setSoundInfo(soundInfo, CoreUtils.getMetrics().widthPixels / 2f);
        if (show) {
            maskView.setVisibility(View.VISIBLE);
            addMusicButton.setVisibility(View.VISIBLE);
            pointLayout.setVisibility(View.GONE);
            nextButton.setVisibility(View.GONE);
            updateTimelineWidth(0);
        } else {
            maskView.setVisibility(View.GONE);
            addMusicButton.setVisibility(View.GONE);
            pointLayout.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.VISIBLE);
            updateTimelineWidth(TimeUtils.secondsToMs(soundInfo.getDuration()));
        }
    }

    /**
     * There are three routes. A stored automatic list is reused at once. An existing converted
     * file goes straight to detection. Otherwise the audio is converted first. The loading layout
     * stays visible until a result or onError hides it.
     */
    private void startBeatDetection() {
        if (soundInfo == null) {
            return;
        }
        loadingLayout.setVisibility(View.VISIBLE);
        if (soundInfo.getInternalPath() == null) {
            // The cache key joins path, trim start, trim end and speed, so each trim and speed
            // combination gets its own cache file.
            String input = soundInfo.getPath() + soundInfo.getTrimStart() + soundInfo.getTrimEnd() + soundInfo.getSpeed();
            soundInfo.setInternalPath(PathUtils2.toCachePath(input));
        }
        ArrayList<Float> autoTimeList = soundInfo.getAutoTimeList();
        // Earlier detection results are shown again without rerunning detection, and auto mode is
        // switched on.
        if (autoTimeList != null && autoTimeList.size() > 0) {
            waveformView.setAutoTimeList(autoTimeList);
            loadingLayout.setVisibility(View.GONE);
            soundInfo.setIsAutoPlanting(true);
            updateBeatCount();
        } else {
            String internalPath = soundInfo.getInternalPath();
            if (PathUtils2.fileExists(internalPath)) {
                beatsHelper.getCadenceTime(getContext(), internalPath, 1);
            } else {
                // Convert the audio first; detection continues in onMusicPath
                Music music = soundInfo.getMusic().copy();
                music.setTimeRange(0, 0);
                music.setTimelineRange(0, 0);
                beatsHelper.convertAudio(getContext(), music, soundInfo.getInternalPath());
            }
        }
    }

    private String formatTime(int milliseconds) {
        return TimeFormatter.format(milliseconds, true, true);
    }

    /**
     * Reads peak values on a background thread in 0.05 steps of the intrinsic duration. Each point
     * keeps the left and right channel maximum, and all points are normalised against the largest
     * channel peak. onEnd dismisses the loading dialog and redraws the waveform.
     */
    private void loadWaveform() {
        if (soundInfo == null) {
            return;
        }
        DialogUtils.showLoading(getContext(), getString(R.string.loading));
        ThreadPoolUtils.execute(new ThreadPoolUtils.ThreadPoolRunnable() {
            @Override
            public void onBackground() {
                float maxHeight = 0;
                Music music = soundInfo.getMusic();
                if (music == null) {
                    return;
                }
                // The point count is the intrinsic duration divided by the 0.05 step, truncated to
                // an int.
                int duration = (int) (music.getIntrinsicDuration() / 0.05f);
                AudioWavePointInfo wavePointInfo = VirtualAudio.getWavePointInfo(soundInfo.getPath(), 0, 0.05f, duration);
                if (wavePointInfo == null) {
                    return;
                }
                ArrayList<WavePoint> waveList = new ArrayList<>();
                List<AudioWavePointInfo.AudioWavePoint> wavePoints = wavePointInfo.getWavePoints();
                for (int i = 0; i < wavePoints.size(); i++) {
                    AudioWavePointInfo.AudioWavePoint point = wavePoints.get(i);
                    float leftHeight = point.getLeftCHMaximum() * 1f;
                    float rightHeight = point.getRightCHMaximum() * 1f;
                    waveList.add(new WavePoint(leftHeight, rightHeight));
                    // maxHeight covers both channels of every point, so the normalisation uses one
                    // shared scale.
                    maxHeight = Math.max(Math.max(maxHeight, leftHeight), rightHeight);
                }
                for (WavePoint wavePoint : waveList) {
                    wavePoint.normalize(maxHeight);
                }
                waveformView.setWaveList(waveList);
            }

            @Override
            public void onEnd() {
                super.onEnd();
                DialogUtils.dismissLoading();
                waveformView.invalidate();
            }
        });
    }

    /**
     * The fragment is hidden, not removed. The reference is cleared so a later showChildFragment
     * with the same instance is not skipped.
     */
    private void hideChildFragment() {
        findView(R.id.view).setVisibility(View.GONE);
        if (childFragment != null) {
            getChildFragmentManager().beginTransaction().hide(childFragment).commitAllowingStateLoss();
        }
        childFragment = null;
        fragmentContainer.setVisibility(View.GONE);
    }

    private void initWaveform() {
        loadingLayout = (RelativeLayout) findView(R.id.loading);
        addPointButton = (TextView) findView(R.id.addKaDian);
        addPointButton.setOnClickListener(v -> onAddPointClick(v));
        addPointButton.setText(getResources().getText(R.string.vemultitrack_add_point));
        addPointButton.setBackgroundResource(R.drawable.ic_beats_add);
        btnAuto = (TextView) findView(R.id.btnAuto);
        btnAuto.setOnClickListener(v -> onAutoClick(v));
        findView(R.id.btnClear).setOnClickListener(v -> onClearClick(v));
        waveformView = (WaveformView) findView(R.id.kadian);
        waveformView.setZoom(TimelineConstants.defaultZoom);
        waveformView.setOnTimeSelectListener((selected, time) -> onTimeSelected(selected, time));
    }

    private void initButtons() {
        findView(R.id.btnClose).setOnClickListener(v -> closeEditor(v));
        nextButton = (TextView) findView(R.id.btnNext);
        nextButton.setOnClickListener(v -> goNext(v));
        positionText = (TextView) findView(R.id.tvPosition);
        durationText = (TextView) findView(R.id.tvDuration);
        beatsText = (TextView) findView(R.id.tvBeats);
        addMusicButton = (Button) findView(R.id.btnAddMusic);
        maskView = findView(R.id.mask);
        pointLayout = (LinearLayout) findView(R.id.llPoint);
        addMusicButton.setOnClickListener(v -> addMusic(v));
        fragmentContainer = (RelativeLayout) findView(R.id.rlFragment);
        findView(R.id.btnDilute).setOnClickListener(v -> showDiluteDialog(v));
        findView(R.id.btnEdit).setOnClickListener(v -> onEditClick(v));
        findView(R.id.btnDelete).setOnClickListener(v -> showDeleteDialog(v));
        findView(R.id.btnVolume).setOnClickListener(v -> showVolumeDialog(v));
    }

    private void initTimeline() {
        timelineContainer = (RelativeLayout) findView(R.id.rl_timeline);
        timelineLayout = (LinearLayout) findView(R.id.ll_timeline);
        thumbScrollView = (ThumbHorizontalScrollView) findView(R.id.hsv_timeline);
        timelineView = (TimelineView) findView(R.id.timeline);
        timelineView.setZoom(TimelineConstants.defaultZoom);
        CenterlineView centerLine = (CenterlineView) findView(R.id.center_line);
        centerLine.setMode(2);

        // Unchanged progress from code is ignored. While scrolling, playback pauses and only
        // scrolls from code seek the player, so a user drag does not seek mid-move. Once settled,
        // the player seeks only when paused and the scroll was not driven by playback.
        thumbScrollView.setScrollViewListener(new StatusCallback() {
            int lastPosition = 0;

            @Override
            public void onStatusChanged(int progress, boolean scrolling, boolean fromUser) {
                if (lastPosition == progress && !fromUser) {
                    return;
                }
                lastPosition = progress;
                if (scrolling) {
                    pauseAudio();
                    playbackScrolling = false;
                    if (fromUser) {
                        return;
                    }
                    seekAudio(thumbScrollView.getProgress());
                } else if (!audioPlayer.isPlaying() && !playbackScrolling) {
                    seekAudio(thumbScrollView.getProgress());
                }
                // Skip syncing the waveform once after a scroll started from code
                if (!programmaticScroll) {
                    int currentProgress = thumbScrollView.getProgress();
                    waveformView.setPosition(currentProgress);
                } else {
                    programmaticScroll = false;
                }
            }
        });

        ((EditZoomRelativeLayout) findView(R.id.rl_thumbnail)).setListener(new EditZoomRelativeLayout.OnZoomListener() {
            // Zoom and progress are captured at touch-down, so each zoom step scales from the
            // starting zoom and not from the previous step.
            int startProgress = 0;
            float startZoom = 1f;

            @Override
            public void onDown() {
                startZoom = waveformView.getZoom();
                startProgress = thumbScrollView.getProgress();
            }

            @Override
            public void onUp() {
            }

            @Override
            public void onSingleDown() {
            }

            @Override
            public void onZoom(double scale) {
                // Zoom is clamped to 0.1–15: starting at 2, a scale of 3 gives 6, while a scale of
                // 10 gives 20, which becomes 15. The width is then recomputed and the view scrolls
                // back to the progress held at touch-down.
                float zoom = (float) (startZoom * scale);
                zoom = Math.max(0.1F, Math.min(15F, zoom));
                waveformView.setZoom(zoom);
                timelineView.setZoom(zoom);
                updateTimelineWidth(TimeUtils.secondsToMs(soundInfo.getDuration()));
                scrollToPosition(startProgress);
            }
        });
    }

    private void initAudio() {
        playButton = (ImageView) findView(R.id.btnPlayer);
        playButton.setOnClickListener(v -> togglePlay(v));
        // Created once in initView and released in onDestroy.
        audioPlayer = new VirtualAudio(getContext());
        audioPlayer.setOnPlaybackListener(new PlayerControl.PlayerListener() {
            boolean firstPrepare = true;

            @Override
            public void onGetCurrentPosition(float position) {
                if (thumbScrollView != null) {
                    playbackScrolling = true;
                    thumbScrollView.appScrollTo(thumbScrollView.getScrollX(TimeUtils.secondsToMs(position)), true);
                }
                positionText.setText(formatTime(TimeUtils.secondsToMs(position)));
            }

            @SuppressLint("SetTextI18n")
            @Override
            public void onPlayerPrepared() {
                // Waveform loading and beat detection run on the first prepare and after the music
                // changes. Other prepares, after each rebuild, refresh just the duration and the
                // beat count.
                if (firstPrepare || musicChanged) {
                    firstPrepare = false;
                    musicChanged = false;
                    loadWaveform();
                    startBeatDetection();
                }
                // Player duration is in seconds and is converted to milliseconds for display.
                durationText.setText("/" + formatTime(TimeUtils.secondsToMs(audioPlayer.getDuration())));
                updateBeatCount();
            }

            @Override
            public void onPlayerCompletion() {
                // Pausing on completion resets the icon to play.
                pauseAudio();
            }
        });
    }

    /**
     * The button label acts as its mode. In add mode, a mark goes at the current scroll progress
     * in seconds, and progress 0 adds nothing. In delete mode, the mark at pendingPosition is
     * removed and the button returns to add mode. updateTimeMark gets false for add and true for
     * delete.
     */
    private void onAddPointClick(View view) {
        if (addPointButton.getText().equals(getResources().getText(R.string.vemultitrack_add_point))) {
            if (thumbScrollView.getProgress() > 0) {
                waveformView.updateTimeMark(false, TimeUtils.msToSeconds(thumbScrollView.getProgress()));
            }
        } else {
            waveformView.updateTimeMark(true, pendingPosition);
            addPointButton.setText(getResources().getText(R.string.vemultitrack_add_point));
            addPointButton.setBackgroundResource(R.drawable.ic_beats_add);
        }
        updateBeatCount();
    }

    /**
     * Turning auto off clears the automatic marks only from the waveform; soundInfo keeps its
     * list, so turning auto on again reuses it through startBeatDetection. When detection runs
     * asynchronously, onGetCadenceTime updates the count again.
     */
    private void onAutoClick(View view) {
        if (soundInfo.isAutoPlanting()) {
            soundInfo.setIsAutoPlanting(false);
            waveformView.setAutoTimeList(null);
            btnAuto.setBackgroundResource(R.drawable.ic_beats_btn_black);
            btnAuto.setTextColor(getResources().getColor(R.color.white));
        } else {
            startBeatDetection();
            btnAuto.setBackgroundResource(R.drawable.ic_beats_btn_white);
            btnAuto.setTextColor(getResources().getColor(R.color.black));
        }
        updateBeatCount();
    }

    /**
     * All marks are cleared from the waveform and auto mode is turned off; the lists stored in
     * soundInfo stay as they are until saveBeats.
     */
    private void onClearClick(View view) {
        waveformView.clearTimes();
        soundInfo.setIsAutoPlanting(false);
        updateBeatCount();
        btnAuto.setBackgroundResource(R.drawable.ic_beats_btn_black);
        btnAuto.setTextColor(getResources().getColor(R.color.white));
    }

    /**
     * The time is stored even on deselection, and the add/delete button switches to match.
     */
    private void onTimeSelected(boolean selected, float time) {
        pendingPosition = time;
        if (selected) {
            addPointButton.setBackgroundResource(R.drawable.ic_beats_delete);
            addPointButton.setText(getResources().getText(R.string.vemultitrack_delete_point));
        } else {
            addPointButton.setText(getResources().getText(R.string.vemultitrack_add_point));
            addPointButton.setBackgroundResource(R.drawable.ic_beats_add);
        }
    }

    /**
     * On confirm, the new trim range is applied, the line time and stored beat lists are reset,
     * the views are resized and the player is rebuilt; playback is paused while the trim fragment
     * is open.
     */
    private void onEditClick(View view) {
        TrimMusicFragment trimFragment = TrimMusicFragment.newInstance();
        trimFragment.setListener(new TrimMusicFragment.TrimMusicListener() {
            @Override
            public void onConfirm(SoundInfo info) {
                if (soundInfo != null) {
                    soundInfo.setTrimStart(info.getTrimStart());
                    soundInfo.setTrimEnd(info.getTrimEnd());
                    soundInfo.setLineTime(0, 0);
                    soundInfo.setTimeList(null, null, 1);
                    updateViews(soundInfo == null);
                    reloadAudio();
                    hideChildFragment();
                }
            }

            @Override
            public void onClose() {
                hideChildFragment();
            }

            @Override
            public SoundInfo getSoundInfo() {
                return null;
            }
        });
        pauseAudio();
        showChildFragment(trimFragment);
    }

    /**
     * Takes milliseconds, clamps negatives to 0, updates the text, then seeks the player in
     * seconds.
     */
    public void seekAudio(int milliseconds) {
        milliseconds = Math.max(0, milliseconds);
        positionText.setText(formatTime(milliseconds));
        audioPlayer.seekTo(TimeUtils.msToSeconds(milliseconds));
    }

    /**
     * The soundInfo is re-read from the host. The rest runs only once the views exist (playButton
     * is set in initAudio) and the fragment is attached: old beat lists are dropped and
     * musicChanged makes the next prepare reload the waveform and rerun detection.
     */
    public void onMusicChanged() {
        loadSoundInfo();
        if (playButton != null && isAdded() && soundInfo != null) {
            soundInfo.setTimeList(null, null, 1);
            musicChanged = true;
            reloadAudio();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_beats_beats;
    }

    @Override
    public void initView(View view) {
        // Views are bound before loadSoundInfo and reloadAudio because updateViews and the player
        // listener use them.
        beatsHelper = new BeatsHelper(this);
        initWaveform();
        initTimeline();
        initButtons();
        initAudio();
        loadSoundInfo();
        reloadAudio();
        findView(R.id.view).setOnClickListener(v -> onOverlayClick(v));
    }

    /**
     * The open child fragment handles back first; a result of -1 means it did not handle it, so
     * the overlay is hidden. Either way 0 is returned while a child is open.
     */
    @Override
    public int onBackPressed() {
        if (childFragment != null) {
            if (childFragment.onBackPressed() == -1) {
                hideChildFragment();
            }
            return 0;
        }
        return super.onBackPressed();
    }

    public ArrayList<ReplaceMedia> getReplaceMediaList() {
        return replaceMediaList;
    }

    /**
     * The host must implement BeatsCallback, or the cast throws ClassCastException.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        callback = (BeatsCallback) context;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        audioPlayer.cleanUp();
    }

    /**
     * Hides the spinner so a failed conversion or detection does not leave it showing; only a
     * non-empty message is shown as a toast.
     */
    @Override
    public void onError(String errorMessage) {
        loadingLayout.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(errorMessage)) {
            Toast.makeText(getContext(), errorMessage, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onGetCadenceTime(String path, List<Float> timeList) {
        // A hidden loading layout means no result is awaited, so late results are dropped.
        if (loadingLayout.getVisibility() == View.GONE || soundInfo == null) {
            return;
        }
        // Ignore results for audio that is no longer loaded
        if (!path.equals(soundInfo.getInternalPath())) {
            return;
        }
        // The detected times are stored on soundInfo so that later startBeatDetection calls reuse
        // them instead of running detection again.
        soundInfo.setAutoTimeList(timeList);
        soundInfo.setIsAutoPlanting(true);
        waveformView.setAutoTimeList(soundInfo.getAutoTimeList());
        loadingLayout.setVisibility(View.GONE);
        updateBeatCount();
    }

    /**
     * The converted file path replaces the internal path, which the path check in onGetCadenceTime
     * then compares against. When the file exists there, the second pass of startBeatDetection
     * goes straight to getCadenceTime.
     */
    @Override
    public void onMusicPath(String path) {
        if (TextUtils.isEmpty(path) || soundInfo == null) {
            return;
        }
        soundInfo.setInternalPath(path);
        startBeatDetection();
    }
}
