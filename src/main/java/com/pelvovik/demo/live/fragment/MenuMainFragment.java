/*
 * Drives the live-room control overlay: it binds the menu buttons, forwards most taps to the host
 * activity through SceneController, and keeps the views in step with a LiveRoomViewModel shared at
 * activity scope. LiveData observers push music, recorded-clip count and recorder-mode changes
 * back into the views. Local toggles (pip, camera, mute, record panel) write to the view model or
 * to a view flag first, then mirror that state in the selected or enabled flags. The host must be
 * attached before taps arrive, since the forwarding handlers call callback directly.
 */
package com.pelvovik.demo.live.fragment;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModelProvider;

import com.pelvovik.R;
import com.pelvovik.base.BaseFragment;
import com.pelvovik.demo.live.LiveRoomViewModel;
import com.pelvovik.model.SoundInfo;
import com.vecore.recorder.api.RecorderCore;
import com.dalrivio.camera.ui.CameraMenu;
import com.dalrivio.camera.utils.ViewAnimator;

import app.media.DialogUtils;

/**
 * @description 主菜单
 */
public class MenuMainFragment extends BaseFragment {

    /**
     * Host activity, set in onAttach only when it implements SceneController; it stays null
     * otherwise.
     */
    private SceneController callback;
    /**
     * Obtained at activity scope, so other fragments of the same activity share its pip, camera,
     * mute and music state.
     */
    private LiveRoomViewModel viewModel;

    private ViewGroup rootMenu;
    private CameraMenu menuRecorder;
    private Button deleteButton;
    private View clearSoundView;
    private ImageView recordButton;
    private Button sureButton;
    private ViewGroup recordShowLayout;
    private TextView fpsText;
    private TextView durationText;
    private LinearLayout allMenuLayout;
    private ImageView openButton;
    private ImageView cancelButton;
    private CameraMenu menuPip;
    private CameraMenu menuSegment;
    private CameraMenu menuCamera;
    private CameraMenu menuSwitch;
    private CameraMenu menuFilter;
    private CameraMenu menuBeauty;
    private CameraMenu menuBackground;
    private CameraMenu menuSubtitle;
    private CameraMenu menuSoundMute;
    private CameraMenu menuHide;
    private TextView musicText;

    public static MenuMainFragment newInstance(){
        return new MenuMainFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_live_room_menu;
    }


    @Override
    public void initView(View view) {
        // Must come first: the pip selection below reads viewModel, which observeViewModel
        // creates.
        observeViewModel();
        rootMenu = findViewById(R.id.rootMenu);
        musicText=findViewById(R.id.tv_music);
        clearSoundView = findViewById(R.id.tvClearSound);
        allMenuLayout=findViewById(R.id.menu_live_all);
        openButton=findViewById(R.id.menu_iv_open);
        openButton.setOnClickListener(view1 -> toggleMenuOpen(view1));
        cancelButton=findViewById(R.id.menu_cancel);
        menuHide = findViewById(R.id.menu_hide);
        menuHide.setOnClickListener(view1 -> onHideClick(view1));
        menuPip=findViewById(R.id.menu_pip);
        // Selected means picture-in-picture is on, so the flag is the inverse of isPipClosed.
        menuPip.setSelected(!viewModel.isPipClosed());
        menuPip.setOnClickListener(view1 -> onPipClick(view1));
        menuSegment=findViewById(R.id.menu_segment);
        // Segment starts highlighted; later changes come from the getSegmentEnabled observer
        // below.
        menuSegment.setSelected(true);
        menuCamera=findViewById(R.id.iv_camera);
        menuCamera.setOnClickListener(view1 -> onCameraClick(view1));
        menuSoundMute=findViewById(R.id.menu_sound_mute);
        menuSoundMute.setOnClickListener(view1 -> onSoundMuteClick(view1));
        menuSwitch=findViewById(R.id.menu_switch);
        menuFilter=findViewById(R.id.menu_filter);
        menuBeauty=findViewById(R.id.menu_beauty);
        cancelButton.setOnClickListener(view1 -> onCancelClick(view1));
        menuSegment.setOnClickListener(view1 -> onSegmentClick(view1));
        menuSwitch.setOnClickListener(view1 -> onSwitchClick(view1));
        menuFilter.setOnClickListener(view1 -> onFilterClick(view1));
        menuBeauty.setOnClickListener(view1 -> onBeautyClick(view1));
        menuBackground =findViewById(R.id.menu_background);
        menuBackground.setOnClickListener(view1 -> onBackgroundClick(view1));
        menuSubtitle=findViewById(R.id.menu_subtitle);
        menuSubtitle.setOnClickListener(view1 -> onSubtitleClick(view1));
        musicText.setOnClickListener(view1 -> onMusicClick(view1));
        clearSoundView.setOnClickListener(view1 -> onClearSoundClick(view1));
        // Updates go through updateSegmentSelected, which ignores them while the camera is closed.
        viewModel.getSegmentEnabled().observe(this, aBoolean -> updateSegmentSelected(aBoolean));
        initViews();
    }



    /**
     * Returns 0 to mark the back press as consumed. A hidden menu is restored first, then an
     * ongoing recording is stopped; only when neither applies does the base class handle it.
     */
    @Override
    public int onBackPressed() {
        if (rootMenu.getVisibility() == View.GONE) {
            toggleMenuHidden(false);
            return 0;
        }
        if (RecorderCore.isRecording()) {
            callback.toggleRecord();
            return 0;
        }
        return super.onBackPressed();
    }

    /**
     * Binds the recorder panel, marks its menu selected and routes delete, confirm and record taps
     * to their handlers.
     */
    private void initViews() {
        menuRecorder=findViewById(R.id.menu_recorder);
        deleteButton = findViewById(R.id.btnDelete);
        recordButton = findViewById(R.id.btnRecord);
        sureButton = findViewById(R.id.btnSure);
        recordShowLayout = findViewById(R.id.rlRecordShow);
        fpsText = findViewById(R.id.tvFps);
        durationText = findViewById(R.id.tvRecorderDuration);
        menuRecorder.setSelected(true);
        menuRecorder.setOnClickListener(this::toggleRecorderPanel);
        deleteButton.setOnClickListener(this::onDeleteClick);
        sureButton.setOnClickListener(this::onSureClick);
        recordButton.setOnClickListener(this::onRecordClick);
    }
    private void observeViewModel() {
        viewModel = new ViewModelProvider(requireActivity()).get(LiveRoomViewModel.class);

        // The action observer receives strings; updateMusicText only reacts to "music".
        viewModel.getActionLiveData().observe(this, action -> {
            updateMusicText(action);
        });

        // The clip count decides whether delete, confirm and the duration/fps row are shown.
        viewModel.getMediaCount().observe(this, recordCount -> updateRecordViews(recordCount));

        viewModel.getModeLiveData().observe(this, this::onRecordStateChanged);
    }


    /**
     * 录屏面板的显示与隐藏
     */
    private void toggleRecorderPanel(View view) {
        // The record button's visibility is the panel's state. Hiding the panel also stops an
        // ongoing recording via toggleRecord.
        if (recordButton.getVisibility() == View.VISIBLE) {
            recordButton.setVisibility(View.GONE);
            menuRecorder.setSelected(false);
            if (RecorderCore.isRecording()) {
                callback.toggleRecord();
            }
        } else {
            recordButton.setVisibility(View.VISIBLE);
            menuRecorder.setSelected(true);
        }

        // Re-syncs the pip highlight with the view model after either branch.
        menuPip.setSelected(!viewModel.isPipClosed());
    }

    private void onDeleteClick(View view) {
        viewModel.removeLastMedia();
    }

    private void onSureClick(View view) {
        callback.onRecordSure();
    }

    private void onRecordClick(View view) {
        callback.toggleRecord();
    }

    private void updateRecordButton(boolean isRecording) {
        if (isRecording) {
            // updateRecordViews(0) hides delete, confirm and the info row; the info row is then
            // shown again, so while recording only the duration/fps row stays visible of the
            // three.
            updateRecordViews(0);
            recordButton.setImageResource(R.drawable.vecamera_record_start);
            recordShowLayout.setVisibility(View.VISIBLE);
        } else {
            recordButton.setImageResource(R.drawable.vecamera_record_stop);
        }
    }

    /**
     * Any positive count, e.g. 1 clip, shows delete, confirm and the info row and fills duration
     * and fps from the view model; 0 or a negative count hides all three.
     */
    private void updateRecordViews(int recordCount) {

        if (recordCount > 0) {
            deleteButton.setVisibility(View.VISIBLE);
            sureButton.setVisibility(View.VISIBLE);
            recordShowLayout.setVisibility(View.VISIBLE);
            durationText.setText(viewModel.getDurationText());
            fpsText.setText(viewModel.getFpsText());
        } else {
            deleteButton.setVisibility(View.GONE);
            sureButton.setVisibility(View.GONE);
            recordShowLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Mode 2 only refreshes the duration and fps text; any other mode redraws the record button
     * from RecorderCore's current recording state.
     */
    private void onRecordStateChanged(Integer type) {
        if (type == 2) {
            durationText.setText(viewModel.getDurationText());
            fpsText.setText(viewModel.getFpsText());
        } else {
            updateRecordButton(RecorderCore.isRecording());
        }
    }

    /**
     * The open button's selected flag records whether the full menu is expanded. Any pending
     * auto-restore is cancelled first, so repeated taps never stack timers.
     */
    private void toggleMenuOpen(View view){
        openButton.clearAnimation();
        openButton.removeCallbacks(hideRunnable);
        boolean isShow = !openButton.isSelected();
        if (isShow){
            allMenuLayout.setVisibility(View.VISIBLE);
            ViewAnimator.show(allMenuLayout);
            // Expanding the full menu hides the individual menu items via setShown(false).
            setMenusEnabled(false);
            // restore the menus automatically after three seconds
            openButton.postDelayed(hideRunnable,3000);
        }else {
            openButton.clearAnimation();
            // Collapsing brings the items back at once; the 3000 ms timer was already cancelled
            // above.
            ViewAnimator.hide(allMenuLayout);
            setMenusEnabled(true);
        }
        openButton.setSelected(isShow);
    }

    private void onHideClick(View view) {
        toggleMenuHidden(true);
    }

    private void onPipClick(View view) {
        // The view model holds the pip state; the highlight mirrors it and the host redraws the
        // preview.
        viewModel.togglePip();
        menuPip.setSelected(!viewModel.isPipClosed());
        callback.updatePreview();
    }

    private void onCameraClick(View view) {
        // Flips the camera state: when it becomes closed, switch, filter, beauty, pip and segment
        // are disabled and the closed icon is shown; reopening re-enables them and restores the
        // open icon.
        boolean isCloseCamera = !viewModel.isCameraClosed();
        viewModel.setCameraClosed(isCloseCamera);
        menuSwitch.setEnabled(!isCloseCamera);
        menuFilter.setEnabled(!isCloseCamera);
        menuBeauty.setEnabled(!isCloseCamera);
        menuPip.setEnabled(!isCloseCamera);
        menuSegment.setEnabled(!isCloseCamera);
        if (isCloseCamera){
            menuCamera.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_live_room_camera_close, 0, 0);
        }else {
            menuCamera.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_live_room_camera_open, 0, 0);
        }
    }

    private void onSoundMuteClick(View view) {
        // The button's selected flag is the mute state: selected means muted, and the view model
        // is updated before the flag flips.
        boolean isMute = !menuSoundMute.isSelected();
        if (isMute){
            viewModel.setMuted(true);
        }else {
            viewModel.setMuted(false);
        }
        menuSoundMute.setSelected(isMute);
    }

    private void onCancelClick(View view) {
        callback.onCancel();
    }


    private void onSegmentClick(View view) {
        callback.onSegment();
    }

    private void onSwitchClick(View view) {
        // Re-checks the camera state even though onCameraClick disables this menu, so a tap while
        // the camera is closed does nothing; filter and beauty follow the same rule.
        if (!viewModel.isCameraClosed()) {
            callback.onSwitchCamera();
        }

    }

    private void onFilterClick(View view) {
        if (!viewModel.isCameraClosed()) {
            callback.onFilter();
        }
    }



    private void onBeautyClick(View view) {
        if (!viewModel.isCameraClosed()) {
            callback.onBeauty();

        }

    }

    private void onBackgroundClick(View view) {
        callback.onBackground();
    }

    private void onSubtitleClick(View view) {
        callback.onSubtitle();
    }



    private void onMusicClick(View view) {
        callback.onMusic();
    }


    private void onClearSoundClick(View view) {
        // Clears music only when a sound is set; setMusic(null, null) removes it.
        if (viewModel.getDataManager().getSoundInfo() != null) {
            viewModel.setMusic(null, null);
        }
    }
    private void updateMusicText(String action) {
        // The action observer is registered in observeViewModel before initView looks up
        // musicText, hence the null guard.
        if (musicText == null) {
            return;
        }
        // No sound shows the select-music prompt and hides the clear button; a chosen sound shows
        // its name with the clear button beside it.
        if ("music".equals(action)) {
            SoundInfo val = viewModel.getDataManager().getSoundInfo();
            if (val == null) {
                musicText.setBackgroundResource(R.drawable.vecamera_bg_select_music);
                musicText.setText(R.string.vemultitrack_select_music);
                clearSoundView.setVisibility(View.GONE);

            } else {
                musicText.setBackgroundResource(R.drawable.vecamera_bg_select_music_left);
                clearSoundView.setVisibility(View.VISIBLE);
                musicText.setText(val.getName());
            }
        }
    }

    /**
     * Kept in one field so removeCallbacks in toggleMenuOpen cancels the exact runnable posted
     * earlier. It only brings the items back; the full menu and the open button's selected flag
     * stay as they are.
     */
    private Runnable hideRunnable = () -> hideMenuAuto();
    private void hideMenuAuto(){
        setMenusEnabled(true);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof  SceneController){
            callback =(SceneController)context;
        }
    }

    private void updateSegmentSelected(Boolean isSegment){
        // While the camera is closed, segment changes are ignored and the highlight keeps its last
        // value.
        boolean isCOpen=!viewModel.isCameraClosed();
        if (isCOpen){
            menuSegment.setSelected(isSegment);
        }
    }

    /**
     * Shows or hides eleven menu items with setShown; the open and cancel buttons are left alone.
     */
    private void setMenusEnabled(boolean enabled) {
        menuCamera.setShown(enabled);
        menuSwitch.setShown(enabled);
        menuFilter.setShown(enabled);
        menuBeauty.setShown(enabled);
        menuSegment.setShown(enabled);
        menuPip.setShown(enabled);
        menuBackground.setShown(enabled);
        menuSubtitle.setShown(enabled);
        menuHide.setShown(enabled);
        menuRecorder.setShown(enabled);
        menuSoundMute.setShown(enabled);
    }

    /**
     * Hiding removes the whole menu, refreshes the preview and shows a prompt; onBackPressed
     * brings the menu back by calling this with false.
     */
    public void toggleMenuHidden(boolean isHidden) {
        if (isHidden) {
            rootMenu.setVisibility(View.GONE);
            callback.updatePreview();
            DialogUtils.showPrompt(getContext(), null, getString(R.string.vemultitrack_double_prompt), 0);
        } else {
            rootMenu.setVisibility(View.VISIBLE);
        }

    }
    public boolean isMenuShown() {
        // False before initView has bound rootMenu.
        return rootMenu != null && rootMenu.getVisibility() != View.GONE;
    }
}
