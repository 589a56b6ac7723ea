/*
 * Lets the user choose a preset speed curve or edit one by dragging control points, and applies it
 * to one target: a video MediaObject (taken from a collage or from the current scene's first
 * media) or a SoundInfo. The view model loads presets in the background. updateCurveList hands
 * them to the adapter, then refreshFromTarget or reset picks the target and selects the matching
 * preset. A list click stores a copy of the preset in curveInfo, and applySpeedCurve writes its
 * points to the media, records it in the media's VideoOb tag and refreshes the editor.
 * SpeedCurveView callbacks keep the media speed, the seek position and the speed label in step
 * while dragging. setCollage or setSound must run before the panel is shown; otherwise reset falls
 * back to the current scene, and a confirm with interpolation checked exports and swaps in a
 * frame-interpolated copy.
 */
package com.pelvovik.fragment.edit;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.pelvovik.adapter.SpeedCurveAdapter;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.manager.DataManager;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.CurveInfo;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.model.SpeedCurveInfo;
import com.pelvovik.model.VideoOb;
import com.pelvovik.ui.edit.SpeedCurveView;
import com.pelvovik.vm.SpeedCurveFragmentViewModel;
import com.vecore.models.MediaObject;
import com.vecore.models.MediaType;
import com.vecore.models.Scene;
import com.vecore.models.SpeedCurvePoint;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import app.edit.callback.EditorView;
import app.edit.callback.PanelController;
import app.edit.callback.PlayerListener;

import app.media.TimeUtils;

import app.editor.MediaObjectHelper;

public class SpeedCurveFragment extends BaseFragment implements PlayerListener {
    /**
     * Formats durations and speeds with one decimal and at least one integer digit, for example
     * 2.34 becomes "2.3" and 0.5 stays "0.5".
     */
    private final DecimalFormat decimalFormat = new DecimalFormat("##0.0");
    /**
     * Audio target, used only when mediaObject is null, because every method tests mediaObject
     * first.
     */
    private SoundInfo soundInfo;
    private PanelController parentCallback;
    private RecyclerView curveList;
    private Drawable addIcon, deleteIcon;
    private SpeedCurveView curveView;
    /**
     * Curve being shown and applied; null means no curve, so applySpeedCurve clears the media's
     * speed points.
     */
    private CurveInfo curveInfo;
    private LinearLayout editLayout;
    private EditorView videoHost;
    private TextView durationText, changeText, speedText, nameText;
    private TextView pointButton;
    private ImageView playButton;
    private SpeedCurveAdapter adapter;
    /**
     * Adapter position of the last list click, -1 until the first one; onResetClick only acts on
     * positions above 0.
     */
    private int selectedIndex = -1;
    private Handler handler;
    /**
     * Set the first time a curve is applied to a media, so the adjust-speed prompt shows once per
     * target; it also gates the interpolation export in onSureClick, and resetState clears it.
     */
    private boolean hintShown = false;
    private SpeedCurveFragmentViewModel viewModel;
    /**
     * Video target, either the collage's media or the first media of the scene.
     */
    private MediaObject mediaObject;
    private CollageInfo collage;
    private boolean isPad = false;
    private View mask;
    private Scene scene;
    private CheckBox interpolationBox;

    /**
     * 设置编辑面板是否显示
     *
     * @param backState true:显示曲线列表 false:显示编辑操作面板
     */
    private void setEditPanelVisible(boolean backState) {
        // True returns to the curve list by hiding the editor; false opens the editor, which
        // happens only when a curve is selected.
        if (backState) {
            editLayout.setVisibility(View.GONE);
        } else {
            // Playback is paused before editing; loadCurve then reloads the curve points from the
            // target, so the editor shows the speed actually applied.
            pausePlayback();
            if (null != curveInfo) {
                editLayout.setVisibility(View.VISIBLE);
                nameText.setText(curveInfo.getName());
                curveView.initPoint(curveInfo.getCurveInfos());
                loadCurve();
            }
        }
    }

    /**
     * 初始化曲线列表
     */
    private void initCurveList() {

        // setCompoundDrawables draws nothing unless the drawable has bounds, so both icons get
        // bounds equal to their minimum size here.
        addIcon = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_symbol_add, null);
        if (null != addIcon) {
            addIcon.setBounds(0, 0, addIcon.getMinimumWidth(), addIcon.getMinimumHeight());
        }
        deleteIcon = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_symbol_delete, null);
        if (null != deleteIcon) {
            deleteIcon.setBounds(0, 0, deleteIcon.getMinimumWidth(), deleteIcon.getMinimumHeight());
        }
        curveList.setItemAnimator(new DefaultItemAnimator());
        // The Glide request manager is bound to this fragment, so image loads in the list follow
        // the fragment's lifecycle.
        adapter = new SpeedCurveAdapter(Glide.with(this), hostContext);
        adapter.setEnabled(true);
        adapter.setOnItemClickListener(this::onCurveItemClick);
        curveList.setAdapter(adapter);
    }

    private void initHandler() {
        // Handler used only for message 20, the delayed fade-out of the speed label.
        handler = new Handler(this::handleMessage);
    }

    private void initViews() {
        mask = findView(R.id.mask);
        curveList = (RecyclerView) findView(R.id.rv_curve);
        editLayout = (LinearLayout) findView(R.id.rl_edit);
        nameText = (TextView) findView(R.id.tvName);
        speedText = (TextView) findView(R.id.tv_speed);
        changeText = (TextView) findView(R.id.tv_change);
        durationText = (TextView) findView(R.id.tv_duration);
        pointButton = (TextView) findView(R.id.btn_point);
        playButton = (ImageView) findView(R.id.btn_play);
        curveView = (SpeedCurveView) findView(R.id.scv_curve);
        // The listener keeps state across one drag gesture: onDown captures the play range,
        // onSpeed shows the speed label, onUp applies the curve and schedules the label's fade.
        curveView.setListener(new SpeedCurveView.OnSpeedCurveListener() {

            int[] range;
            boolean speedShowing = false;

            @Override
            public void onChange(ArrayList<SpeedCurveInfo> curveInfoList) {
                // Any point change enables Reset and updates the target's speed at once, so the
                // changed duration follows the drag before onUp applies the full curve.
                findView(R.id.btnReset).setEnabled(true);
                curveInfo.setCurveInfos(curveInfoList);
                if (mediaObject != null) {
                    mediaObject.setSpeed(curveInfo.getSpeedPoint());
                    setChangeTime(mediaObject.getDuration());
                } else if (soundInfo != null) {
                    soundInfo.setCurveInfo(curveInfo);
                    setChangeTime(soundInfo.getDuration());
                }
            }

            @Override
            public void onDown() {
                // range[0] is the offset onProgress adds to every seek while this gesture lasts.
                range = videoHost.getLocation();
                videoHost.onVideoPause();
                playButton.setImageResource(R.drawable.btn_edit_play);
            }

            @Override
            public void onUp() {
                // After the curve is applied, a pending fade is replaced by one 1000 ms later, so
                // only one fade message is ever queued.
                applySpeedCurve();
                videoHost.onVideoPause();
                if (handler != null && speedShowing) {
                    handler.removeMessages(20);
                    handler.sendEmptyMessageDelayed(20, 1000);
                }
                speedShowing = false;

            }

            @Override
            public void onSpeed(float speed) {
                // The first speed report of a gesture cancels any fade still pending from the last
                // gesture before showing the label.
                if (!speedShowing) {
                    if (handler != null) {
                        handler.removeMessages(20);
                    }
                    speedText.setVisibility(View.VISIBLE);
                }
                speedShowing = true;
                String msg = decimalFormat.format(speed);
                speedText.setText(getString(R.string.speed_show, msg));
            }

            @Override
            public void onClickStatus(int status) {
                // Status 1 switches the button to add-point mode and 2 to delete-point mode; any
                // other status disables it while still showing the delete text.
                switch (status) {
                    case 1:
                        pointButton.setEnabled(true);
                        pointButton.setText(getText(R.string.add_point));
                        pointButton.setCompoundDrawables(addIcon, null, null, null);
                        break;
                    case 2:
                        pointButton.setEnabled(true);
                        pointButton.setText(getText(R.string.delete_point));
                        pointButton.setCompoundDrawables(deleteIcon, null, null, null);
                        break;
                    default:
                        pointButton.setEnabled(false);
                        pointButton.setText(getText(R.string.delete_point));
                        pointButton.setCompoundDrawables(deleteIcon, null, null, null);
                        break;
                }
            }

            /**
             * 滑动
             */
            @Override
            public void onProgress(float f) {
                // f times the duration, converted by TimeUtils.secondsToMs, is kept off both ends
                // and offset by range[0]. If the full duration converts to 4000, a value of 30
                // becomes 80, 4000 becomes 3950 and 2000 stays 2000. Sound targets never seek.
                if (null != range && null != mediaObject) {
                    int d = TimeUtils.secondsToMs(f * mediaObject.getDuration());
                    if (d < 50) {
                        d = 50 + d;
                        d += range[0];
                    } else if (d >= TimeUtils.secondsToMs(mediaObject.getDuration())) {
                        d -= 50;
                        d += range[0];
                    } else {
                        d += range[0];
                    }
                    videoHost.onSeekTo(d, true);
                }
            }
        });
        findView(R.id.btnReset).setOnClickListener(this::onResetClick);
        findView(R.id.btnDefine).setOnClickListener(this::onDefineClick);
        playButton.setOnClickListener(this::onPlayClick);
        pointButton.setOnClickListener(this::onPointClick);
        // Reset stays disabled until the curve is changed by a drag or a point edit.
        findView(R.id.btnReset).setEnabled(false);
    }

    /**
     * 点击曲线列表中的某一项
     *
     * @param position 对应的索引
     */
    private void onCurveItemClick(int position, CurveInfo FXData) {
        // Clicking the curve that is already applied (same id) opens the editor, except at
        // position 0. Clicking another one stores FXData.copy() rather than the adapter's object
        // and applies it at once.
        selectedIndex = position;
        if (null != curveInfo && FXData.getId() == curveInfo.getId()) {
            if (position != 0)
                setEditPanelVisible(false);
        } else {
            curveInfo = FXData.copy();
            applySpeedCurve();
        }
    }

    private boolean handleMessage(@NonNull Message message) {
        switch (message.what) {
            case 20:
                // The label fades with the alpha_out animation. Returning false lets the Handler's
                // own handleMessage run too, and that does nothing by default.
                speedText.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.alpha_out));
                speedText.setVisibility(View.INVISIBLE);
                break;
        }
        return false;
    }

    /**
     * 重置，直到用户点击确定返回
     */
    private void onResetClick(View view) {
        // Restores the preset at the clicked position into the current curve, redraws the points,
        // reapplies them to the target and disables Reset until the next change.
        if (selectedIndex > 0 && selectedIndex < adapter.getItemCount()) {
            CurveInfo info = adapter.getCurveAt(selectedIndex);
            curveInfo.setCurveInfo(info);
            curveView.initPoint(curveInfo.getCurveInfos());
            applySpeedCurve();
            findView(R.id.btnReset).setEnabled(false);
        }
    }

    /**
     * 自定义
     */
    private void onDefineClick(View view) {
        // Closes the editor and drops curveInfo, so the next list click always takes the
        // copy-and-apply branch; the curve already on the target stays.
        setEditPanelVisible(true);
        curveInfo = null;
    }

    /**
     * 播放
     */
    private void onPlayClick(View view) {
        // In the editor, play is limited to the target's range by startPlayback; in the list view
        // the whole editor plays.
        if (editLayout.getVisibility() == View.VISIBLE) {
            if (videoHost.getEditor().isPlaying()) {
                videoHost.onVideoPause();
                playButton.setImageResource(R.drawable.btn_edit_play);
            } else {
                startPlayback();
            }
        } else {
            if (videoHost.getEditor().isPlaying()) {
                pausePlayback();
            } else {
                videoHost.onVideoStart();
                playButton.setImageResource(R.drawable.btn_edit_pause);
            }
        }
    }

    /**
     * 添加点或者删除点。用于自定义时添加控制点或者移除控制点
     */
    private void onPointClick(View view) {
        curveView.addOrDelete();
    }

    @Override
    public void onCompletion() {
        pausePlayback();
    }

    @Override
    public void onGetPosition(int currentPosition) {
        // The curve cursor moves only while the panel is active, the editor is visible and the
        // editor is playing.
        if (active && editLayout.getVisibility() == View.VISIBLE
                && videoHost.getEditor().isPlaying()) {
            if (mediaObject != null) {
                curveView.setProgress(mediaObject.getCurrentPosition() / mediaObject.getDurationNoneSpeed());
            } else if (soundInfo != null) {
                // The 1f makes the division floating point: a position of 1500 with an unsped
                // duration of 3 gives 1.5 / 3 = 0.5.
                curveView.setProgress(1f * currentPosition / 1000 / soundInfo.getDurationNoneSpeed());
            }
        }
    }

    /**
     * Result of the frame-interpolation export: null unchecks the box and closes the panel, and a
     * path replaces the target's media.
     */
    private void onMediaPicked(String newPath) {
        if (newPath == null) {
            interpolationBox.setChecked(false);
            onBackPressed2();
        } else {
            replaceMedia(newPath);
        }
    }

    private void onSureClick(View view) {
        videoHost.onVideoPause();
        // The export runs only when the box is enabled and checked and a curve has been applied in
        // this session; otherwise confirm just closes.
        if (interpolationBox.isEnabled() && interpolationBox.isChecked() && hintShown) {
            MediaObject mediaObject = collage != null ? collage.getMediaObject() : scene.getAllMedia().get(0);
            new MediaObjectHelper().exportFrameInterpolated(requireActivity(), mediaObject, this::onMediaPicked);
        } else {
            onBackPressed2();
        }
    }

    private void refreshCurvePoints() {
        curveView.initPoint(curveInfo.getCurveInfos());
    }

    public static SpeedCurveFragment newInstance() {
        return new SpeedCurveFragment();
    }

    /**
     * 开始播放：加载音乐和视频
     */
    private void startPlayback() {
        // For a scene, the editor location is narrowed by 50 at each end, so [1000, 5000] becomes
        // [1050, 4950]; collages and sounds play their own start and end.
        curveView.setProgress(0);
        int[] range = null;
        if (scene != null) {
            range = videoHost.getLocation();
            range[0] = range[0] + 50;
            range[1] = range[1] - 50;
        } else if (null != collage) {
            range = new int[]{collage.getStart(),
                    collage.getEnd()};
        } else if (null != soundInfo) {
            range = new int[]{soundInfo.getStart(), soundInfo.getEnd()};
        }
        // With no target there is nothing to play, and the play icon is left as it is.
        if (range == null) return;
        videoHost.updateRange(-1, range[0], range[1]);
        playButton.setImageResource(R.drawable.btn_edit_pause);
    }

    private void updateCurveList(ArrayList<CurveInfo> curveList) {
        // The presets are replaced and the selection passed as 0; the target then chooses which
        // preset is really selected.
        adapter.setCurves(curveList, 0);
        if (collage != null || soundInfo != null) {
            refreshFromTarget();
        } else {
            reset();
        }
    }

    /**
     * Copies the old media's settings onto the file at newPath and swaps it into the collage or
     * the scene; if the copy fails, the panel closes.
     */
    private void replaceMedia(String newPath) {
        if (collage != null) {
            final MediaObject newMedia;
            MediaObject mOld = collage.getMediaObject();
            newMedia = MediaObjectHelper.copyMediaObjectToPath(requireContext(), mOld, newPath);
            if (newMedia != null) {
                // The old picture-in-picture media is deleted before the collage takes the new one
                // and is upserted, so the editor holds only the new media.
                videoHost.getEditorVideo().deletePIPMediaObject(mOld, false);
                collage.setMedia(newMedia, collage.getThumbPath());
                mediaObject = newMedia;
                DataManager.upInsertCollage(videoHost.getEditorVideo(), collage);
                videoHost.updateBounds(true, null);
                videoHost.setLocked(true);
                parentCallback.setEnabled2(true);
            } else {
                onBackPressed2();
            }
        } else if (this.scene != null) {
            Scene s = scene;
            MediaObject mOld = s.getAllMedia().get(0);
            final MediaObject newMedia;
            newMedia = MediaObjectHelper.copyMediaObjectToPath(requireContext(), mOld, newPath);
            if (newMedia != null) {
                // The new media goes back to index 0, where reset and onSureClick look for the
                // scene's media.
                s.getAllMedia().remove(mOld);
                s.getAllMedia().add(0, newMedia);
                mediaObject = newMedia;
                videoHost.getEditorVideo().updateScene(s);
                videoHost.updateBounds(false, null);
                videoHost.setLocked(true);
                parentCallback.onPanelReset();
                parentCallback.setEnabled2(false);
            } else {
                onBackPressed2();
            }
        }
    }

    /**
     * Called only while curveInfo is set. A sound's own curve replaces it; for media, the point
     * list is rebuilt from the media's actual speed curve points.
     */
    private void loadCurve() {
        if (null != soundInfo) {
            curveInfo = soundInfo.getCurveInfo();
        }
        if (null != mediaObject) {
            List<SpeedCurvePoint> points = mediaObject.getSpeedCurvePoints();
            ArrayList<SpeedCurveInfo> sList = viewModel.convertPoints(points);
            curveInfo.setCurveInfos(sList);
        }
        if (null != curveInfo) {
            editLayout.setVisibility(View.VISIBLE);
            nameText.setText(curveInfo.getName());
            // Posted to the view's queue, so initPoint runs after the current UI pass.
            curveView.post(this::refreshCurvePoints);
        }
    }

    /**
     * Rebuilds curveInfo and the list selection from the target. A curve saved in the media's
     * VideoOb tag wins; otherwise the presets are searched for one matching the media's speed
     * points.
     */
    private void refreshFromTarget() {

        curveInfo = null;
        if (mediaObject != null) {
            showDurations(mediaObject.getDurationNoneSpeed(),
                    mediaObject.getDuration());
            // Interpolation is offered only when the speed curve has made the media longer than
            // its unsped duration.
            interpolationBox.setEnabled(mediaObject.getDuration() > mediaObject.getDurationNoneSpeed());
            Object tag = mediaObject.getTag();
            List<SpeedCurvePoint> points = mediaObject.getSpeedCurvePoints();
            if (tag instanceof VideoOb) {
                curveInfo = ((VideoOb) tag).getCurveInfo();
                if (null != curveInfo) {
                    curveInfo.setSpeedPoint(points);
                    curveView.initPoint(curveInfo.getCurveInfos());
                    if (adapter != null) {
                        adapter.selectById(curveInfo.getId());
                        curveList.scrollToPosition(adapter.getCurrentPosition2());
                    }
                    return;
                }
            }
            // The search runs from the last preset down to index 2 and stops at 1 if none matches.
            // With 6 items and no match, 5, 4, 3 and 2 are checked and index 1 is used. With no
            // points, position 0 is selected.
            if (points != null && points.size() > 0) {
                int i = adapter.getItemCount() - 1;
                while (i > 1) {
                    if (adapter.getCurveAt(i).isCurveInfo(points)) {
                        break;
                    }
                    i--;
                }
                curveInfo = adapter.getCurveAt(i).copy();
                curveInfo.setSpeedPoint(points);
                curveView.initPoint(curveInfo.getCurveInfos());
                adapter.selectById(i);
            } else {
                adapter.selectById(0);
            }
            curveList.scrollToPosition(adapter.getCurrentPosition2());
        } else if (soundInfo != null) {
            // Sounds have no interpolation option. Without a curve on the sound, points is null,
            // so position 0 is selected.
            interpolationBox.setVisibility(View.GONE);
            curveInfo = soundInfo.getCurveInfo();
            showDurations(soundInfo.getDurationNoneSpeed(), soundInfo.getDuration());
            // Reads through soundInfo's own curve; a sound with no curve has no points.
            ArrayList<SpeedCurvePoint> points = curveInfo != null ? curveInfo.getSpeedPoint() : null;
            if (this.curveInfo == null && adapter != null) {
                if (points != null && points.size() > 0) {
                    int i = adapter.getItemCount() - 1;
                    while (i > 1) {
                        if (adapter.getCurveAt(i).isCurveInfo(points)) {
                            break;
                        }
                        i--;
                    }
                    adapter.selectById(i);

                } else {
                    adapter.selectById(0);
                }
            } else {
                // The sound's curve gets its own points set back and is selected by id.
                this.curveInfo.setSpeedPoint(points);
                curveView.initPoint(curveInfo.getCurveInfos());
                if (adapter != null) {
                    adapter.selectById(this.curveInfo.getId());
                }
            }
            curveList.scrollToPosition(adapter.getCurrentPosition2());
        }

    }

    /**
     * Shows the duration after the speed curve; showDurations shows it next to the unsped one.
     */
    private void setChangeTime(float duration) {
        changeText.setText(getString(R.string.time_show, decimalFormat.format(duration)));
    }

    /**
     * For media, playback pauses, speed is reset to constant 1.0, then the curve's points (or
     * none) are set. The curve is stored in the VideoOb tag, creating one from the trim range if
     * needed, so refreshFromTarget can find it again. Finally the scene or the collage is pushed
     * back to the editor. Prompt codes are 1 for a scene and 5 for a collage.
     */
    private void applySpeedCurve() {
        if (mediaObject != null) {
            pausePlayback();
            if (!hintShown) {
                hintShown = true;
                if (scene != null) {
                    videoHost.getParamHandler().showPrompt(getString(R.string.prompt_adjust_speed), 1);
                } else if (collage != null) {
                    videoHost.getParamHandler().showPrompt(getString(R.string.prompt_adjust_speed), 5);
                }
            }
            mediaObject.setSpeed(1.0f);
            if (curveInfo == null) {
                mediaObject.setSpeed((List<SpeedCurvePoint>) null);
            } else {
                List<SpeedCurvePoint> curvePoints = curveInfo.getSpeedPoint();
                mediaObject.setSpeed(curvePoints);
                float duration = mediaObject.getDuration();
                setChangeTime(duration);
                // The box is enabled only if the curve has points and lengthens the media.
                interpolationBox.setEnabled(duration > mediaObject.getDurationNoneSpeed()
                        && curvePoints != null && curvePoints.size() > 0);
            }
            Object tag = mediaObject.getTag();
            if (tag instanceof VideoOb) {
                ((VideoOb) tag).setCurveInfo(curveInfo);
            } else {
                // The trim start and end fill all three range pairs, and the type flag is 1 for
                // images and 0 otherwise.
                VideoOb videoOb = new VideoOb(mediaObject.getTrimStart(), mediaObject.getTrimEnd(), mediaObject.getTrimStart(),
                        mediaObject.getTrimEnd(), mediaObject.getTrimStart(), mediaObject.getTrimEnd(),
                        mediaObject.getMediaType() == MediaType.MEDIA_IMAGE_TYPE ? 1 : 0, null, 1);
                videoOb.setCurveInfo(curveInfo);
                mediaObject.setTag(videoOb);
            }
            if (scene != null) {
                videoHost.getEditorVideo().updateScene(scene);
                int[] location = videoHost.getLocation();
                // The same 50-unit narrowing as startPlayback, so the bounds match the play range.
                location[0] = location[0] + 50;
                location[1] = location[1] - 50;
                videoHost.updateBounds(false, location);
            } else if (collage != null) {
                // The collage's timing is recomputed from the new speed before it is upserted and
                // its start and end are used as bounds.
                collage.updateSpeed();
                DataManager.upInsertCollage(videoHost.getEditorVideo(), collage);
                int[] s = new int[]{collage.getStart(), collage.getEnd()};
                videoHost.updateBounds(true, s);
            }
        } else if (soundInfo != null) {
            soundInfo.setCurveInfo(curveInfo);
            setChangeTime(soundInfo.getDuration());
        }
    }

    /**
     * rowDuration is the unsped length and newDuration the length after the speed curve.
     */
    private void showDurations(float rowDuration, float newDuration) {
        durationText.setText(getString(R.string.time_show, decimalFormat.format(rowDuration)));
        setChangeTime(newDuration);
    }

    /**
     * Clears every target and the prompt flag and unlocks the editor, so the next reset falls back
     * to the current scene.
     */
    private void resetState() {
        curveInfo = null;
        hintShown = false;
        collage = null;
        soundInfo = null;
        mediaObject = null;
        scene = null;
        videoHost.setLocked(false);
    }

    private void pausePlayback() {
        videoHost.onVideoPause();
        playButton.setImageResource(R.drawable.btn_edit_play);
    }

    @Override
    public void onPrepared() {
    }

    @Override
    public void onBuffering(boolean isBuffering) {
        // The pause icon stays while buffering and the play icon returns when it ends.
        if (isBuffering) {
            playButton.setImageResource(R.drawable.btn_edit_pause);
        } else {
            playButton.setImageResource(R.drawable.btn_edit_play);
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The hosting activity must implement both EditorView and PanelController, or these casts
        // throw ClassCastException. The position listener registered here is removed in onDestroy.
        videoHost = (EditorView) context;
        videoHost.registerPositionListener(this);
        parentCallback = (PanelController) context;
    }

    @Override
    public int onBackPressed2() {
        // The first back closes the editor and the second clears the target; both return -1.
        if (editLayout.getVisibility() == View.VISIBLE) {
            setEditPanelVisible(true);
            return -1;
        }
        resetState();
        return -1;
    }

    @Override
    public void reset() {
        // A collage target, or a media being edited, is kept. Otherwise, once the list exists, the
        // current scene's first media becomes the target. Images only get the mask and no curve
        // refresh.
        if (collage != null || (mediaObject != null && editLayout.getVisibility() == View.VISIBLE)) {
            return;
        }
        mediaObject = null;
        if (adapter != null) {
            scene = videoHost.getCurrentScene();
            mediaObject = scene.getAllMedia().get(0);
            if (mediaObject.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
                mask.setVisibility(View.VISIBLE);
            } else {
                mask.setVisibility(View.GONE);
                refreshFromTarget();
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each time the panel is shown, an explicit collage or sound is refreshed; otherwise the
        // current scene is taken.
        if (!hidden) {
            if (collage != null || soundInfo != null) {
                refreshFromTarget();
            } else {
                reset();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropping pending messages stops a queued fade from touching the label after destroy.
        if (null != handler) {
            handler.removeCallbacksAndMessages(null);
        }
        videoHost.unregisterPositionListener(this);
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container, Bundle savedInstanceState) {

        // The observer uses the view's lifecycle, so it receives the list only once the view is
        // started. By then initCurveList has created the adapter that updateCurveList needs.
        viewModel = new ViewModelProvider(this).get(SpeedCurveFragmentViewModel.class);
        viewModel.getCurveList().observe(getViewLifecycleOwner(), this::updateCurveList);
        isPad = SdkEntry.getSdkService().getUIConfig().isPad();
        if (isPad)
            rootView = inflater.inflate(R.layout.fragment_edit_pad_speed_curve, container, false);
        else
            rootView = inflater.inflate(R.layout.fragment_edit_speed_curve, container, false);
        // findView reads rootView, so these lookups must follow the inflate above.
        interpolationBox = (CheckBox) findView(R.id.cbInterpolation);
        findView(R.id.btnSure).setOnClickListener(this::onSureClick);
        TextView title = (TextView) findView(R.id.tvTitle);
        title.setText(R.string.edit_menu_speed_curve);
        initViews();
        initCurveList();
        initHandler();
        // Loading starts only after the adapter and handler exist.
        viewModel.loadCurvesInBackground(requireContext());
        return rootView;
    }

    /**
     * 设置Collage对象
     */
    public void setCollage(CollageInfo collage) {
        // Null is ignored. The collage's media becomes the target and takes priority over any
        // sound.
        if (collage != null) {
            this.collage = collage;
            this.mediaObject = collage.getMediaObject();
        }
    }

    /**
     * 设置Sound对象
     */
    public void setSound(SoundInfo sound) {
        // Null is ignored. mediaObject is not cleared here, so the sound is used only when no
        // media is set.
        if (sound != null) {
            this.soundInfo = sound;
        }
    }

}
