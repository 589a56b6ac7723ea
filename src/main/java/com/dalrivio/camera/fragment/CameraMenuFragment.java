/*
 * Builds the camera screen's overlay controls and passes the user's taps on them to an
 * EffectOverlay callback. The host must call setCallback2 before the view is created, because
 * onCreateView and several later methods call the callback without a null check. It shares a
 * CameraViewModel, scoped to the activity, with the rest of the screen. It observes that model's
 * recording state, template and zoom, and writes zoom and proportion back to it. The host drives
 * progress through onRecordProgress, setRecordingUi and related setters, which show or hide
 * buttons from callback.getCount(). Three timers close temporary UI after 3 s: the speed row, the
 * zoom overlay and the hidden menu icons.
 */
package com.dalrivio.camera.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import com.bumptech.glide.Glide;
import com.vecore.base.gallery.IImage;
import com.vecore.base.gallery.ImageManager;
import com.vecore.recorder.api.RecorderCore;
import com.dalrivio.camera.R;
import com.dalrivio.camera.base.AbstractRecordActivity;
import com.dalrivio.publik.fragment.BaseFragment;
import com.dalrivio.publik.model.particle.MideTorInfo;
import com.dalrivio.camera.model.MusicInfo2;
import com.dalrivio.camera.ui.CameraConfig;
import com.dalrivio.camera.ui.CameraMenu;
import com.pelvovik.ui.CustomMenuView;
import com.pelvovik.ui.ExtRadioGroup;
import com.pelvovik.ui.ExtRoundRectSimpleDraweeView;
import com.dalrivio.camera.ui.RecorderProgressViewNew;
import com.dalrivio.camera.ui.ZoomView;
import com.dalrivio.camera.ui.ZoomViewBar;
import app.imageloader2.ImageLoader2;
import app.editor.MediaUtils;
import com.dalrivio.camera.utils.ProportionPopup;
import com.dalrivio.camera.utils.ViewAnimator;
import com.dalrivio.camera.utils.WhiteBalancePopup;
import com.dalrivio.camera.viewmodel.CameraViewModel;

import camera.effect.EffectOverlay;
import melrivan.MelriVanEntry;

import java.util.ArrayList;
import java.util.List;

public class CameraMenuFragment extends BaseFragment {
    /**
     * Message code for the main-thread handler. scheduleHideMenus sends it, onSeekStart cancels
     * it, and when it is handled the zoom overlay closes.
     */
    private final int DELAY_HIDE_MSG = 2;
    /**
     * Shared 3 s delay for closing the speed row and the zoom overlay. The open-menu restore uses
     * its own literal 3000.
     */
    private static final long DELAY_HIDE_MENU_TIME = 3000L;

    /**
     * Speed multipliers, indexed by position in mixSpeedGroup. Index 2 is 1x, which is why
     * onSpeedSelected marks speedMenu selected for any other index and getSpeedIndex falls back to
     * 2.
     */
    private static final double[] SPEED_VALUES = {1 / 3d, 1 / 2d, 1d, 2d, 3d};

    private CameraMenu settingMenu, speedMenu, countDownMenu, flashLampMenu, beautifyMenu, particleMenu, filterMenu;
    private CameraMenu proportionMenu, flipMenu, whiteBalanceMenu;
    private TextView zoomValueText;//zoomValueText：显示当前zoomValue值
    private ZoomViewBar zoomViewBar;//zoomViewBar：标尺，可以拖动改变zoomValue值
    private ViewGroup zoomGroupLayout;//zoomGroupLayout：视图容器，里面包括zoomValueText，zoomViewBar
    private RecorderProgressViewNew recorderProgress;//拍摄按钮
    private ImageView cancelIcon, albumIcon, deleteIcon, completeIcon;//cancelIcon：取消，albumIcon：跳转到本地相册，deleteIcon：删除上一段已经录制的视频，completeIcon：视频录制完成输出成片
    private ViewGroup albumLayout;//albumLayout：视图容器，里面包括albumIcon
    private TextView timeText;//当前录制的视频的时间
    private ExtRadioGroup mixSpeedGroup;//自定义RadioGroup，录制速度选项
    private EffectOverlay callback;//菜单操作的回调
    private CustomMenuView menuView;//“MV，录视频，拍照”菜单
    /**
     * Last value passed to setMode. onCreateView hands it to menuView.setMenus as the item
     * selected at start.
     */
    private int mode = 101;//项目中，默认是录视频

    private ViewGroup templetMenuLayout;//视图容器(templetMenuLayout)里面包括templetIcon
    private ExtRoundRectSimpleDraweeView templetIcon;//模板图标
    private CameraViewModel viewModel;
    /**
     * Starts at 1.0, which equals SPEED_VALUES[2]. It is only ever assigned from that array, so
     * getSpeedIndex can compare doubles exactly.
     */
    private double speedValue = 1.0d;
    /**
     * Read from the MelriVanEntry camera configuration in onCreateView before initViews, which
     * branches on it. Values 0 to 5 are handled.
     */
    private int cameraUIType;
    private ViewGroup bottomLayout;
    /**
     * Posted on openMenuIcon 3000 ms after the live menu expands. It calls showMenus, which brings
     * back the menu icons but neither collapses liveMenuLayout nor clears openMenuIcon's selected
     * state.
     */
    private Runnable hideMenusRunnable = () -> showMenus();
    /**
     * Runs on the main looper, so both the DELAY_HIDE_MSG message and hideSpeedRunnable touch
     * views on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == DELAY_HIDE_MSG) {
                showCameraMain();
            }
        }
    };
    /**
     * Chosen in onCreateView from callback.getIndex(). It must be set before loadAlbumThumbnail,
     * which reads it.
     */
    private ImageManager.ImageListParam albumParam;
    private LinearLayout liveMenuLayout;//可展开的菜单布局
    private ImageView openMenuIcon;//展开/收起菜单
    private MusicSelectPanel menuHelper;//音乐面板
    /**
     * GONE when the configured sound URL is empty, otherwise VISIBLE. The music layout goes back
     * to this value rather than to VISIBLE whenever it is reshown.
     */
    private int musicVisibility;
    private ZoomView zoomView;

    private void onAlbumClick(View view) {
        if (null != callback) {
            callback.clear();
        }
    }

    private void onDeleteClick(View view) {
        if (null != callback) {
            callback.onDelete();
        }
    }


    private void onCompleteClick(View view) {
        if (null != callback) {
            callback.onComplete();
        }
    }

    /**
     * Returning true consumes every event, so the record button's own touch handling never runs.
     * The callback sees the whole down, move and up sequence, and the event is still consumed when
     * no callback is set.
     */
    private boolean onRecordTouch(View view, MotionEvent event) {
        if (null != callback) {
            callback.onTouchEvent(event);
        }
        return true;
    }

    /**
     * The bottom bar is hidden before the callback runs. setBottomHidden(true) also closes the
     * speed row and cancels its timer.
     */
    private void onTemplateClick(View view) {
        if (null != callback) {
            setBottomHidden(true);
            callback.commit();
        }
    }

    /**
     * Passed to MusicSelectPanel.bindViews in initViews as the action for the music panel.
     */
    private void onRecordPressed() {
        if (null != callback) {
            setBottomHidden(true);
            callback.reset();
        }
    }

    /**
     * Called by mixSpeedGroup with the chosen position, which must lie in 0..4. Index 0 gives 1/3
     * and marks speedMenu selected, and index 2 gives 1.0 and clears it. The 3 s close timer
     * restarts on every pick, so the row stays open while the user chooses.
     */
    private void onSpeedSelected(int index) {
        speedMenu.setSelected(index != 2);
        speedValue = SPEED_VALUES[index];
        if (callback != null) {
            callback.setScale(speedValue);
        }
        scheduleHideSpeed();
    }

    /**
     * Removing before posting leaves at most one pending close and restarts the countdown from
     * now.
     */
    private void scheduleHideSpeed() {
        handler.removeCallbacks(hideSpeedRunnable);
        handler.postDelayed(hideSpeedRunnable, DELAY_HIDE_MENU_TIME);
    }

    private Runnable hideSpeedRunnable = () -> hideSpeedMenu();

    //延时隐藏调整速度布局
    private void hideSpeedMenu() {
        setSpeedLayoutShown(false);
    }

    /**
     * Observer of the template LiveData. With no template it shows the default icon, sets button
     * status 101 and clears the music. With a template it loads the template icon, sets status
     * 103, and builds music from the template's music named after the template. In both cases the
     * proportion menu is hidden and the maximum duration is recomputed for the selected mode, so a
     * template's own duration takes effect at once.
     */
    private void onTemplateChanged(MideTorInfo mideTorInfo) {
        if (mideTorInfo == null) {
            Glide.with(this)
                    .load(R.drawable.vecamera_menu_template)
                    .into(templetIcon);
            recorderProgress.setStatue(101);
            setMusicInfo(null);
        } else {
            ImageLoader2.load(Glide.with(this), templetIcon, mideTorInfo.getIconPath());
            recorderProgress.setStatue(103);
            MusicInfo2 entity = new MusicInfo2(mideTorInfo.getMusic());
            entity.setName(mideTorInfo.getName());
            setMusicInfo(entity);
        }

        hideProportionMenu();
        updateMaxDuration(menuView.getMenuId(menuView.getIndex()));
    }

    /**
     * Toggles the expandable menu. Pending animation and restore runnable are cleared first, so a
     * restore from an earlier expansion cannot fire mid-toggle. Expanding shows liveMenuLayout,
     * hides the menu icons and restores them after 3 s; collapsing animates the layout out and
     * shows the icons again.
     */
    private void onOpenMenuClick(View view) {
        openMenuIcon.clearAnimation();
        openMenuIcon.removeCallbacks(hideMenusRunnable);
        boolean selected = !openMenuIcon.isSelected();
        if (selected) {
            liveMenuLayout.setVisibility(View.VISIBLE);
            ViewAnimator.show(liveMenuLayout);
            setMenusShown(false);
            openMenuIcon.postDelayed(hideMenusRunnable, 3000);
        } else {
            openMenuIcon.clearAnimation();
            ViewAnimator.hide(liveMenuLayout);
            setMenusShown(true);
        }

        openMenuIcon.setSelected(selected);
    }

    private void setPhotoMode() {
        setMode(102);
    }

    private void setVideoMode() {
        setMode(101);
    }

    /**
     * The menu position is mapped to a mode id through menuView. With cameraUIType 3, position 0
     * is 100; otherwise position 0 is 101 and position 1 is 102.
     */
    private void onMenuItemSelected(int position) {
        int newMode = menuView.getMenuId(position);
        setMode(newMode);
    }

    /**
     * A null zoom is ignored. Whole values drop the decimals, so 2.0 shows "2x" and 1.5 shows
     * "1.5x". zoomView, the bar and the label are all updated from this one observer.
     */
    private void onZoomChanged(Float zoom) {
        if (null != zoom) {
            zoomView.setZoomValue(zoom);
            zoomViewBar.setValue(zoom);
            zoomValueText.setText((zoom % 1 == 0 ? String.valueOf((int) (float) (zoom)) : zoom) + "x");
        }

    }

    private void onMainLayoutClick(View view) {
        showCameraMain();
    }


    public static CameraMenuFragment newInstance() {
        CameraMenuFragment fragment = new CameraMenuFragment();
        return fragment;
    }

    /**
     * Observer of the recording state. While recording, the flash icon is disabled and unselected.
     * Otherwise it is re-enabled and its selection mirrors RecorderCore.getFlashMode(), so the
     * icon matches the real flash after each change.
     */
    private void updateFlashState(boolean isRecording) {
        if (flashLampMenu == null) {
            return;
        }
        if (isRecording) {
            flashLampMenu.setEnabled(false);
            flashLampMenu.setSelected(false);
        } else {
            flashLampMenu.setEnabled(true);
            flashLampMenu.setSelected(RecorderCore.getFlashMode());
        }
    }

    /**
     * Needs rootView inflated and menuHelper created, since it binds the music panel. The template
     * layout and the mode menu are visible for every handled type. The proportion menu shows only
     * for types 0 and 3. Button status starts at 101 for types 0 to 2, at 100 for type 3 and at
     * 103 for types 4 and 5. Any other type leaves these views as the layout defines them.
     */
    private void initViews() {
        zoomValueText = findViewById(R.id.tvZoomValue);
        zoomViewBar = findViewById(R.id.zoomViewBar);
        zoomGroupLayout = findViewById(R.id.groupZoomLayout);

        recorderProgress = findViewById(R.id.btnRecorder);

        cancelIcon = findViewById(R.id.ivCancel);
        albumIcon = findViewById(R.id.ivAlbum);
        albumLayout = findViewById(R.id.linearAlbum);
        deleteIcon = findViewById(R.id.ivDelete);
        completeIcon = findViewById(R.id.ivComplete);
        deleteIcon.setVisibility(View.GONE);//默认不显示"删除片段"功能
        completeIcon.setVisibility(View.GONE);//默认不显示"生成视频"功能

        timeText = findViewById(R.id.tvTime);

        settingMenu = findViewById(R.id.tvSetting);
        speedMenu = findViewById(R.id.tvSpeed);
        countDownMenu = findViewById(R.id.tvCountDown);
        flashLampMenu = findViewById(R.id.tvFlashLamp);
        flipMenu = findViewById(R.id.tvFlip);
        whiteBalanceMenu = findViewById(R.id.tvWhiteBalance);
        beautifyMenu = findViewById(R.id.tvBeautify);
        particleMenu = findViewById(R.id.tvParticle);
        filterMenu = findViewById(R.id.tvFilter);
        proportionMenu = findViewById(R.id.tvProportion);
        mixSpeedGroup = findViewById(R.id.mixRecorderSpeed);
        menuView = findViewById(R.id.cmv_rec_photo);
        templetMenuLayout = findViewById(R.id.aeTempletMenu);
        templetIcon = findViewById(R.id.ivRecorderTemplet);
        menuHelper.bindViews(rootView, () -> onRecordPressed());
        if (cameraUIType == 0) {
            proportionMenu.setVisibility(View.VISIBLE);
            templetMenuLayout.setVisibility(View.VISIBLE);
            menuView.setVisibility(View.VISIBLE);
            recorderProgress.setStatue(101);
        } else if (cameraUIType == 1) {
            proportionMenu.setVisibility(View.GONE);
            templetMenuLayout.setVisibility(View.VISIBLE);
            menuView.setVisibility(View.VISIBLE);
            recorderProgress.setStatue(101);

        } else if (cameraUIType == 2) {
            proportionMenu.setVisibility(View.GONE);
            templetMenuLayout.setVisibility(View.VISIBLE);
            menuView.setVisibility(View.VISIBLE);
            recorderProgress.setStatue(101);

        } else if (cameraUIType == 3) {
            proportionMenu.setVisibility(View.VISIBLE);
            templetMenuLayout.setVisibility(View.VISIBLE);
            menuView.setVisibility(View.VISIBLE);
            recorderProgress.setStatue(100);

        } else if (cameraUIType == 4) {
            proportionMenu.setVisibility(View.GONE);
            templetMenuLayout.setVisibility(View.VISIBLE);
            menuView.setVisibility(View.VISIBLE);
            recorderProgress.setStatue(103);

        } else if (cameraUIType == 5) {
            proportionMenu.setVisibility(View.GONE);
            templetMenuLayout.setVisibility(View.VISIBLE);
            menuView.setVisibility(View.VISIBLE);
            recorderProgress.setStatue(103);

        }

        mixSpeedGroup.setIListener(index -> onSpeedSelected(index));
        // The checked item comes from getSpeedIndex, so the group reflects speedValue: index 2 on
        // first creation.
        mixSpeedGroup.setItems(getSpeedIndex(), getResources().getStringArray(R.array.vecamera_record_speed));

        cancelIcon.setOnClickListener(v -> onCancelClick(v));
        proportionMenu.setOnClickListener(v -> onProportionClick(v));
        settingMenu.setOnClickListener(v -> onSettingClick(v));
        speedMenu.setOnClickListener(v -> onSpeedClick(v));
        countDownMenu.setOnClickListener(v -> onCountDownClick(v));
        flashLampMenu.setOnClickListener(v -> onFlashClick(v));
        flipMenu.setOnClickListener(v -> onFlipClick(v));
        whiteBalanceMenu.setOnClickListener(v -> onWhiteBalanceClick(v));
        beautifyMenu.setOnClickListener(v -> onBeautifyClick(v));
        particleMenu.setOnClickListener(v -> onParticleClick(v));
        filterMenu.setOnClickListener(v -> onFilterClick(v));
        albumLayout.setOnClickListener(v -> onAlbumClick(v));
        deleteIcon.setOnClickListener(v -> onDeleteClick(v));
        completeIcon.setOnClickListener(view -> onCompleteClick(view));
        recorderProgress.setOnTouchListener((v, event) -> onRecordTouch(v, event));
        templetIcon.setOnClickListener(v -> onTemplateClick(v));

    }

    /**
     * Priority is the template's duration, then 15000 ms for mode 100, then
     * CameraConfig.getMaxDuration(). Example: no template and mode 101 gives the config value. The
     * host activity must be an AbstractRecordActivity or the cast throws ClassCastException.
     */
    private void updateMaxDuration(int mode) {
        MideTorInfo info = viewModel.getTemplate().getValue();
        if (info != null) {
            ((AbstractRecordActivity) requireActivity()).setMaxDuration(info.getDurationMs());
        } else if (mode == 100) {
            ((AbstractRecordActivity) requireActivity()).setMaxDuration(15000);
        } else {
            ((AbstractRecordActivity) requireActivity()).setMaxDuration(CameraConfig.getMaxDuration());
        }
    }

    /**
     * Returns the position of speedValue in SPEED_VALUES, or 2 (1x) when nothing matches.
     */
    private int getSpeedIndex() {
        for (int i = 0; i < SPEED_VALUES.length; i++) {
            if (speedValue == SPEED_VALUES[i]) {
                return i;
            }
        }
        return 2;
    }

    private void onCancelClick(View view) {
        if (callback != null) {
            callback.onCancel();
        }
    }

    private void setProportionValue(int index) {
        viewModel.getProportion().setValue(index);
    }

    /**
     * The popup opens on the view model's current proportion index. The user's choice is written
     * back through setProportionValue into that LiveData, where other observers pick it up.
     */
    private void onProportionClick(View view) {
        if (callback != null) {
            callback.isEditable();
        }
        final ProportionPopup popup1 = new ProportionPopup();
        Integer proportionIndex = viewModel.getProportion().getValue();
        popup1.showProportionPopup(getActivity(), proportionMenu, proportionIndex, this::setProportionValue);

    }

    private void hideProportionMenu() {
        proportionMenu.setVisibility(View.GONE);
    }

    private void onSettingClick(View view) {
        if (null != callback) {

            callback.redo();
        }
    }

    /**
     * When callback.isEditable() returns true, the row is always shown and its close timer
     * restarts. Otherwise the row toggles based on the current visibility of ll_speed. Nothing
     * happens without a callback.
     */
    private void onSpeedClick(View view) {
        if (null != callback) {
            if (callback.isEditable()) {
                setSpeedLayoutShown(true);
                return;
            }
            boolean isShow = findViewById(R.id.ll_speed).getVisibility() == View.VISIBLE;
            setSpeedLayoutShown(!isShow);
        }
    }

    /**
     * Hands the recorder button's total time to callback.setDuration after hiding the bottom bar.
     */
    private void onCountDownClick(View view) {
        if (null != callback) {
            setBottomHidden(true);
            callback.setDuration(recorderProgress.getTotalTime());
        }
    }

    /**
     * Pushes the icon's selected state to RecorderCore. It then re-posts the current recording
     * state so the updateFlashState observer runs again and resyncs the icon with
     * RecorderCore.getFlashMode().
     */
    private void applyFlash() {
        RecorderCore.setFlashMode(flashLampMenu.isSelected());
        viewModel.getRecordingState().postValue(viewModel.getRecordingState().getValue());
    }

    /**
     * The icon flips at once for feedback, and the flash mode is applied 50 ms later through
     * applyFlash.
     */
    private void onFlashClick(View view) {
        if (null != callback) {
            flashLampMenu.setSelected(!flashLampMenu.isSelected());

            flashLampMenu.postDelayed(this::applyFlash, 50);
        }
    }

    /**
     * A positive time shows the label, formatted by MediaUtils.formatTime. Zero or a negative time
     * hides it, as resetProgress does by passing 0.
     */
    private void updateTimeText(int time) {
        if (time > 0) {
            if (timeText.getVisibility() != View.VISIBLE) {
                timeText.setVisibility(View.VISIBLE);
            }
            timeText.setText(MediaUtils.formatTime(time, false, false));
        } else {
            timeText.setVisibility(View.GONE);
        }
    }

    private void onFlipClick(View view) {
        if (null != callback) {
            callback.show();
        }
    }

    private void onWhiteBalanceClick(View view) {
        setSpeedLayoutShown(false);
        if (null != callback) {
            callback.isEditable();
        }
        final WhiteBalancePopup popup1 = new WhiteBalancePopup();
        popup1.show2(getActivity(), whiteBalanceMenu, viewModel);
    }

    private void onBeautifyClick(View view) {
        if (null != callback) {
            setBottomHidden(true);
            callback.undo();
        }
    }

    private void onParticleClick(View view) {
        if (null != callback) {
            setBottomHidden(true);
            callback.play();
        }
    }

    private void onFilterClick(View view) {
        if (null != callback) {
            setBottomHidden(true);
            callback.hide();
        }
    }

    /**
     * Called by the host with each progress value. callback.getCount() decides the rest: with at
     * least one clip, delete and complete show, while the zoom view, album, setting menu and
     * template hide. With no clips the reverse holds. The proportion menu is hidden either way,
     * and the callback must be set.
     */
    public void onRecordProgress(int progress) {
        recorderProgress.updateProgress(progress);
        updateTimeText(progress);
        updateRecordButtons(callback.getCount() > 0);
        setZoomShown(callback.getCount() > 0);
        albumLayout.setVisibility(callback.getCount() == 0 ? View.VISIBLE : View.INVISIBLE);
        settingMenu.setVisibility(callback.getCount() != 0 ? View.GONE : View.VISIBLE);
        hideProportionMenu();
    }

    /**
     * Stores the mode, forwards it to callback.setIndex and uses the same code as the record
     * button status. Mode 102 (photo) hides speed and countdown and skips the duration update. Any
     * other mode recomputes the maximum duration and shows them. The time label is hidden in both
     * cases.
     */
    public void setMode(int mode) {
        this.mode = mode;
        if (null != callback) {
            callback.setIndex(mode);
        }
        recorderProgress.setStatue(mode);
        if (mode == 102) {
            speedMenu.setVisibility(View.GONE);
            countDownMenu.setVisibility(View.GONE);
            timeText.setVisibility(View.GONE);
        } else {
            updateMaxDuration(mode);
            speedMenu.setVisibility(View.VISIBLE);
            countDownMenu.setVisibility(View.VISIBLE);
            timeText.setVisibility(View.GONE);
        }
    }

    /**
     * A progress of -1 resets the button, and passing 0 hides the time label. Calls made before
     * the view exists are ignored.
     */
    public void resetProgress() {
        if (null != recorderProgress) {
            recorderProgress.setProgress(-1);
            updateTimeText(0);
        }
    }

    /**
     * Applies only while the zoom overlay is closed, so it never hides the label the overlay is
     * showing.
     */
    public void setZoomVisibility(int visibility) {
        if (null != zoomValueText && null != zoomGroupLayout && zoomGroupLayout.getVisibility() != View.VISIBLE) {
            if (zoomValueText.getVisibility() != visibility) {
                zoomValueText.setVisibility(visibility);
            }
        }
    }

    /** Shows the "delete last clip" button. */
    public void setDeleteEnabled(boolean enabled) {
        if (null != deleteIcon) {
            deleteIcon.setVisibility(enabled ? View.VISIBLE : View.GONE);
        }
    }

    /** Shows the "complete" button. */
    public void setCompleteEnabled(boolean enabled) {
        if (null != completeIcon) {
            completeIcon.setVisibility(enabled ? View.VISIBLE : View.GONE);
        }
    }

    /** Lets the mode switcher (video, photo) show again. */
    public void setMenuEnabled(boolean enabled) {
        updateMenuViewVisibility(enabled);
    }

    public void resetProgressView() {
        recorderProgress.reset();
    }

    /**
     * Recomputes the maximum duration for the mode at menuView's current index. Calls made before
     * initViews are ignored.
     */
    public void refreshMaxDuration() {
        if (menuView != null) {
            updateMaxDuration(menuView.getMenuId(menuView.getIndex()));
        }
    }


    public void setMusicInfo(MusicInfo2 music) {

        menuHelper.setMusic(music);
    }

    /**
     * Must be called before onCreateView, which passes this callback to MusicSelectPanel and calls
     * getIndex on it.
     */
    public void setCallback2(EffectOverlay callback) {
        this.callback = callback;
    }


    public void setRecordProgress(int progress) {
        recorderProgress.setProgress(progress);
        updateTimeText(progress);
    }

    /**
     * The flag is inverted relative to the view: true sets zoomView GONE and false makes it
     * VISIBLE.
     */
    public void setZoomShown(boolean shown) {
        if (null != zoomView) {
            zoomView.setVisibility(shown ? View.GONE : View.VISIBLE);
        }
    }


    public void setTotalTime(int totalTime) {
        if (null != recorderProgress) {
            recorderProgress.setTotalTime(totalTime);
        }
    }

    public void setRecordingState(boolean isRecording) {
        recorderProgress.setRecording(isRecording);
    }

    /**
     * Hiding also closes the speed row and cancels its pending close.
     */
    public void setBottomHidden(boolean hidden) {
        bottomLayout.setVisibility(hidden ? View.GONE : View.VISIBLE);
        if (hidden) {
            setSpeedLayoutShown(false);
        }
    }

    /**
     * Callback index 1 or 2 always keeps the mode menu invisible, matching the single-mode setup
     * in onCreateView. Otherwise types 4 and 5 keep it invisible too. Every other type shows it
     * only when visi is true and the record list is empty, so that list's LiveData must hold a
     * non-null list.
     */
    public void updateMenuViewVisibility(boolean visi) {
        if (callback.getIndex() == 2) {
            menuView.setVisibility(View.INVISIBLE);
        } else if (callback.getIndex() == 1) {
            menuView.setVisibility(View.INVISIBLE);
        } else {
            if (cameraUIType == 3) {

                menuView.setVisibility(visi && viewModel.getRecordList().getValue().size() == 0
                        ? View.VISIBLE : View.INVISIBLE);

            } else if (cameraUIType == 5 || cameraUIType == 4) {
                menuView.setVisibility(View.INVISIBLE);

            } else {
                menuView.setVisibility(visi && viewModel.getRecordList().getValue().size() == 0
                        ? View.VISIBLE : View.INVISIBLE);

            }
        }
    }

    /**
     * onRecordProgress passes whether any clip exists. True shows delete and complete and hides
     * the mode menu. The template shows only while callback.getCount() is 0. completeIcon is set
     * together with deleteIcon in initViews, so only one null check is made.
     */
    public void updateRecordButtons(boolean isRecording) {
        if (null != deleteIcon) {
            deleteIcon.setVisibility(isRecording ? View.VISIBLE : View.GONE);
            completeIcon.setVisibility(isRecording ? View.VISIBLE : View.GONE);
            updateMenuViewVisibility(!isRecording);
            setTemplateShown(callback.getCount() == 0);
        }
    }

    /**
     * While recording, the listed controls go INVISIBLE, keeping their layout space.
     * liveMenuLayout is included only when expanded, so stopping never reveals a collapsed menu.
     * Music returns to musicVisibility, not VISIBLE.
     */
    public void setRecordingUi(boolean isRecording) {
        setRecordingState(isRecording);
        List<View> hiddenViews = new ArrayList<>();
        hiddenViews.add(flashLampMenu);
        hiddenViews.add(settingMenu);
        hiddenViews.add(findViewById(R.id.ivLine));
        hiddenViews.add(countDownMenu);
        hiddenViews.add(beautifyMenu);
        hiddenViews.add(filterMenu);


        if (openMenuIcon.isSelected()) {
            hiddenViews.add(liveMenuLayout);
        }
        hiddenViews.add(openMenuIcon);

        for (View view1 : hiddenViews) {
            view1.setVisibility(isRecording ? View.INVISIBLE : View.VISIBLE);
        }

        cancelIcon.setVisibility(isRecording ? View.INVISIBLE : View.VISIBLE);
        deleteIcon.setVisibility(isRecording ? View.INVISIBLE : View.VISIBLE);
        completeIcon.setVisibility(isRecording ? View.INVISIBLE : View.VISIBLE);
        mixSpeedGroup.setVisibility(isRecording ? View.INVISIBLE : View.VISIBLE);
        findViewById(R.id.musicLayout).setVisibility(isRecording ? View.INVISIBLE : musicVisibility);
        settingMenu.setVisibility(!isRecording && callback.getCount() == 0 ? View.VISIBLE : View.GONE);
        albumLayout.setVisibility(!isRecording && callback.getCount() == 0 ? View.VISIBLE : View.INVISIBLE);
        updateMenuViewVisibility(!isRecording);

        // After stopping with clips, proportion and the mode menu stay hidden and the zoom view is
        // hidden. This second updateMenuViewVisibility(false) overrides the earlier call.
        if (!isRecording && callback.getCount() > 0) {
            setProportionShown(false);
            updateMenuViewVisibility(false);
            setZoomShown(true);
        }
        if (isRecording) {
            setTemplateShown(false);
        } else {
            setTemplateShown(callback.getCount() == 0);
        }

    }

    /**
     * Order matters: menuHelper must exist before initViews binds it, and cameraUIType must be
     * read before initViews branches on it. Observers use the view lifecycle, so they stop when
     * the view is destroyed.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.vecamera_menu_fragment_layout, container, false);
        menuHelper = new MusicSelectPanel(callback);
        bottomLayout = findViewById(R.id.bottomLayout);
        viewModel = new ViewModelProvider(requireActivity()).get(CameraViewModel.class);

        viewModel.getRecordingState().observe(getViewLifecycleOwner(), this::updateFlashState);

        viewModel.getTemplate().observe(getViewLifecycleOwner(), this::onTemplateChanged);
        cameraUIType = MelriVanEntry.getInstance().getCameraConfiguration().cameraUIType;
        initViews();

        liveMenuLayout = findViewById(R.id.menu_live_all);
        openMenuIcon = findViewById(R.id.menu_iv_open);
        openMenuIcon.setOnClickListener(view -> onOpenMenuClick(view));
        // Index 2 limits the album to photos and forces mode 102; index 1 limits it to videos and
        // forces 101. Posting with zero delay runs setMode after onCreateView returns, once the
        // views are set up. Any other index builds the full switcher, adding the 15 s item (100)
        // only for cameraUIType 3.
        if (callback.getIndex() == 2) {
            //相册仅显示图片
            albumParam = ImageManager.allPhotos(true, true);
            menuView.setVisibility(View.INVISIBLE);
            menuView.postDelayed(this::setPhotoMode, 0);
        } else if (callback.getIndex() == 1) {
            //相册仅显示视频
            albumParam = ImageManager.allVideos(true, true);
            menuView.setVisibility(View.INVISIBLE);
            menuView.postDelayed(this::setVideoMode, 0);
        } else {
            //相册显示图片和视频
            albumParam = ImageManager.allMedia(true, true);
            //设置录制，拍照模式
            ArrayList<CustomMenuView.OnMenuSwitchListener> items = new ArrayList<>();
            if (cameraUIType == 3) {
                items.add(new CustomMenuView.OnMenuSwitchListener(getString(R.string.vecamera_menu_MV_15s), 100));
            }
            items.add(new CustomMenuView.OnMenuSwitchListener(getString(R.string.vecamera_menu_videotape), 101));//默认模式是录像
            items.add(new CustomMenuView.OnMenuSwitchListener(getString(R.string.vecamera_menu_photograph), 102));
            menuView.setMenus(items, mode);
            menuView.setListener(position -> onMenuItemSelected(position));
        }

        //设置变焦功能
        zoomView = findViewById(R.id.tvZoom);
        // Tapping the zoom view opens the zoom overlay. The switch sets 1x when selected and 2x
        // otherwise, and every change goes through viewModel.setZoom and comes back through
        // onZoomChanged.
        zoomView.setCallback(new ZoomView.ZoomListener() {
            @Override
            public void onShowZoomBar() {
                showZoomView();
            }

            @Override
            public void onZoomSwitch(boolean selected) {
                if (selected) {
                    viewModel.setZoom(1f);
                } else {
                    viewModel.setZoom(2f);
                }

            }
        });
        viewModel.getZoom().observe(getViewLifecycleOwner(), this::onZoomChanged);
        // Each drag step is pushed to the view model. Starting a drag cancels the pending close so
        // the overlay stays open, and ending it restarts the 3 s timer.
        zoomViewBar.setOnSeekListener(new ZoomViewBar.SeekListener() {
            @Override
            public void onSeek(float value) {
                viewModel.setZoom(value);
            }

            @Override
            public void onSeekEnd(float value) {
                viewModel.setZoom(value);
                scheduleHideMenus();
            }

            @Override
            public void onSeekStart(float value) {
                handler.removeMessages(DELAY_HIDE_MSG);
            }
        });
        musicVisibility = TextUtils.isEmpty(MelriVanEntry.getInstance().getNetWorkConfiguration().mSoundUrl) ? View.GONE : View.VISIBLE;
        findViewById(R.id.musicLayout).setVisibility(musicVisibility);
        loadAlbumThumbnail();
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findViewById(R.id.mainLayout).setOnClickListener(v -> onMainLayoutClick(v));
    }

    /**
     * Reverses showZoomView: menus, cancel and music come back, the callback's touch view is
     * re-enabled, and the full-screen mainLayout that caught the closing tap is hidden.
     */
    private void showCameraMain() {
        zoomValueText.setVisibility(View.GONE);
        zoomView.setVisibility(View.VISIBLE);
        zoomGroupLayout.setVisibility(View.GONE);
        findViewById(R.id.svMenu).setVisibility(View.VISIBLE);
        findViewById(R.id.ivCancel).setVisibility(View.VISIBLE);
        findViewById(R.id.musicLayout).setVisibility(musicVisibility);
        View touchView = callback.getTouchView();
        if (touchView != null) {
            touchView.setEnabled(true);
        }
        findViewById(R.id.mainLayout).setVisibility(View.GONE);
    }

    public void setProportionShown(boolean shown) {
        proportionMenu.setVisibility(shown ? View.VISIBLE : View.GONE);

    }

    public void setSpeedLayoutShown(boolean shown) {
        findViewById(R.id.ll_speed).setVisibility(shown ? View.VISIBLE : View.GONE);
        if (shown) {
            scheduleHideSpeed();
        } else {
            handler.removeCallbacks(hideSpeedRunnable);
        }
    }

    public void setTemplateShown(boolean shown) {
        templetMenuLayout.setVisibility(shown ? View.VISIBLE : View.GONE);
    }


    /**
     * Hides the menus, cancel and music and shows the zoom bar with its label. The callback's
     * touch view is disabled while the overlay is open. mainLayout is shown so a tap anywhere
     * closes the overlay, and the 3 s auto-close starts.
     */
    private void showZoomView() {
        zoomView.setVisibility(View.GONE);
        zoomGroupLayout.setVisibility(View.VISIBLE);
        zoomValueText.setVisibility(View.VISIBLE);
        findViewById(R.id.svMenu).setVisibility(View.GONE);
        findViewById(R.id.ivCancel).setVisibility(View.GONE);
        findViewById(R.id.musicLayout).setVisibility(View.GONE);
        View touchView = callback.getTouchView();
        if (touchView != null) {
            touchView.setEnabled(false);
        }
        scheduleHideMenus();
        findViewById(R.id.mainLayout).setVisibility(View.VISIBLE);
    }

    /**
     * Clears any earlier DELAY_HIDE_MSG so only the newest 3 s countdown closes the overlay.
     */
    private void scheduleHideMenus() {
        handler.removeMessages(DELAY_HIDE_MSG);
        handler.sendEmptyMessageDelayed(DELAY_HIDE_MSG, DELAY_HIDE_MENU_TIME);
    }

    private void setMenusShown(boolean shown) {
        settingMenu.setShown(shown);
        speedMenu.setShown(shown);
        filterMenu.setShown(shown);
        countDownMenu.setShown(shown);
        flashLampMenu.setShown(shown);
        flipMenu.setShown(shown);
        whiteBalanceMenu.setShown(shown);
        beautifyMenu.setShown(shown);
        particleMenu.setShown(shown);
        proportionMenu.setShown(shown);
    }

    private void showMenus() {
        setMenusShown(true);
    }

    /**
     * Loads the item at index 0 of the media list built from albumParam into the album icon.
     * Nothing is loaded when the list has no item there.
     */
    private void loadAlbumThumbnail() {
        Context context = requireActivity();
        if (null != context) {
            IImage image = ImageManager.makeImageList(context.getContentResolver(), albumParam).getImageAt(0);
            if (image != null) {
                ImageLoader2.load(Glide.with(this), albumIcon, image.getDataPath());
            }
        }
    }
}
