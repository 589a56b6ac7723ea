package app.edit.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;

import com.dalrivio.publik.fragment.AlphaFragment;
import com.pelvovik.activity.BaseActivity;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.fragment.AdjustFragment;
import com.pelvovik.fragment.EditMenuFragment;
import com.pelvovik.fragment.VolumeNewFragment;
import com.pelvovik.fragment.edit.AudioFragment;
import com.pelvovik.fragment.edit.CutoutFragment;
import com.pelvovik.fragment.edit.RoleFragment;
import com.pelvovik.fragment.edit.SoundFragment;
import com.pelvovik.fragment.edit.TrackFragment;
import com.pelvovik.fragment.edit.WatermarkAddFragment;
import com.pelvovik.fragment.subtitle.IdentifyFragment;
import com.pelvovik.model.ExtEffectInfo;
import com.pelvovik.model.FilterInfo;
import com.pelvovik.model.ISortApi;
import com.pelvovik.model.MOInfo;
import com.pelvovik.mvp.model.SortModel;
import com.vecore.models.MediaObject;
import com.pelvovik.fragment.edit.AnimNewFragment;
import com.pelvovik.fragment.edit.AudioDiluteFragment;
import com.pelvovik.fragment.edit.BeautyFragment;
import com.pelvovik.fragment.edit.BlurryFragment;
import com.pelvovik.fragment.edit.CanvasFragment;
import com.pelvovik.fragment.edit.DoodleFragment;
import com.pelvovik.fragment.edit.DoodleNewFragment;
import com.pelvovik.fragment.edit.EffectsFragment;
import com.pelvovik.fragment.edit.FilterFragment;
import com.pelvovik.fragment.edit.KadianFragment;
import com.pelvovik.fragment.edit.LevelFragment;
import com.pelvovik.fragment.edit.MixedModeFragment;
import com.pelvovik.fragment.edit.MusicFragment;
import com.pelvovik.fragment.edit.NoiseFragment;
import com.pelvovik.fragment.edit.OSDFragment;
import com.pelvovik.fragment.edit.PictureDurationFragment;
import com.pelvovik.fragment.edit.RecordFragment;
import com.pelvovik.fragment.edit.SpeedCurveFragment;
import com.pelvovik.fragment.edit.StickerAnimFragment;
import com.pelvovik.fragment.edit.SubtitleTemplateFragment;
import com.pelvovik.fragment.edit.TransitionFragment;
import com.pelvovik.fragment.mask.MaskFragment;
import com.pelvovik.fragment.particle.ParticleFragment;
import com.pelvovik.fragment.subtitle.SubtitleNewFragment;
import com.pelvovik.fragment.subtitle.TextToSpeechFragment;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.model.WordTemplateInfo;
import com.pelvovik.model.timedata.TimeDataInfo;
import com.pelvovik.ui.TextColorpickerView;
import com.pelvovik.fragment.edit.RulerFragment;
import com.pelvovik.fragment.edit.StickerFragment;
import com.pelvovik.fragment.edit.ToningFragment;
import com.pelvovik.fragment.theme.ThemeFragment;
import com.pelvovik.fragment.edit.WatermarkFragment;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.ui.DragBorderLineView;
import com.pelvovik.ui.TrackView;
import com.pelvovik.ui.edit.DataGroupView;
import com.vecore.models.EffectInfo;
import com.vecore.models.Scene;
import com.vecore.models.Transition;

import app.edit.callback.EditorView;
import app.edit.callback.GestureCallback;
import app.edit.data.EditController;
import app.edit.data.EditPipHandler;
import app.edit.data.ParamHandler;
import app.editor.KeyFrameAdjuster;
import app.media.TimeUtils;
import app.tracking.KeyFrameTracker;
import app.effect.EffectType2;

/**
 * The editor's menus: the bottom edit menu (EditMenuFragment in R.id.ll_menu), the one sub-menu
 * fragment shown over it (R.id.ll_menu_fragment), the selected item and the menu's states. What a
 * menu does to the edit is handed to the screen through its EditMenuHost.
 */
public class EditMenuHandler {

    /** The editor screen as its menus see it. */
    public interface EditMenuHost {
        boolean hasTrackAtPosition();

        void onVolumeClick();

        Object getCurrentObject(boolean current);

        void onSwitchTrack(boolean split);

        EditController getClipController();

        CollageInfo getCurrentCollage();

        void onMirror(boolean horizontal);

        void onRatioSelected(float ratio);

        void onHideControls();

        void onFilterClick();

        void onReplaceClick();

        void onPrepareEdit();

        DataGroupView getDataGroupView();

        void onDelete();

        void onCoverVisible(boolean visible);

        void onAnimationClick();

        void onCopyClick();

        void onClearSelection();

        void onMenuBack();

        Object getSelectedData();

        void onCancelRefresh();

        void onScrollTimeline();

        void onResetAnimation();

        void onRotate();

        void onSegmentPerson();

        void onSpeedClick();

        float getNextSceneDuration();

        void onCropClick();

        void onMorphMenu(int mode);

        void onFreezeFrame();

        void applyToScene();

        void onApplyScene(Scene scene, boolean applyAll, int order);

        void onTransitionChanged();

        void onDurationChanged(float dur);

        Object getCurrent();
    }

    private final Activity activity;
    private final View root;
    private final ParamHandler paramHandler;
    private final FragmentManager fragmentManager;
    private final EditMenuHost host;
    /** Told when a drag on the preview begins, ends or is cancelled. */
    private final GestureCallback gestureCallback;
    private final EditorView editor;

    private EditMenuFragment menuFragment;
    private Fragment currentFragment;
    private DragBorderLineView borderView;
    private TrackView trackView;
    private int selectedIndex = -1;
    private int selectedCollage = -1;
    private int dataType;
    private boolean menuVisible = true;
    private boolean menuHidden;
    private boolean editState;
    private boolean dragEnabled = true;
    private boolean dragging;
    private final EditPipHandler pipHandler;

    public EditMenuHandler(Activity activity, View root, ParamHandler paramHandler,
                           FragmentManager fragmentManager, EditMenuHost host,
                           GestureCallback gestureCallback, EditorView editor) {
        this.activity = activity;
        this.root = root;
        this.paramHandler = paramHandler;
        this.fragmentManager = fragmentManager;
        this.host = host;
        this.gestureCallback = gestureCallback;
        this.editor = editor;
        // The picture-in-picture's own frame (R.id.drag_pip; the screen turns its button off) and edits.
        pipHandler = new EditPipHandler(activity, true, editor);
        pipHandler.bindDragView(root.findViewById(com.pelvovik.R.id.drag_pip), root.findViewById(com.pelvovik.R.id.dbl_view), root.findViewById(com.pelvovik.R.id.btn_lock));
        pipHandler.setListener(new EditPipHandler.EditCallback() {
            @Override
            public void onFrameCaptured(Bitmap frameBitmap) {
            }

            @Override
            public void onCollageAdded() {
                editor.refreshTimeline();
            }

            @Override
            public void onEdited() {
            }

            @Override
            public void onEditVisibilityChanged(boolean show) {
            }
        });
    }

    /** The bottom edit menu, made and shown in R.id.ll_menu at its first use. */
    public EditMenuFragment getMenuFragment() {
        if (menuFragment == null) {
            Fragment shown = fragmentManager.findFragmentById(com.pelvovik.R.id.ll_menu);
            if (shown instanceof EditMenuFragment) {
                menuFragment = (EditMenuFragment) shown;
            } else {
                menuFragment = new EditMenuFragment();
                fragmentManager.beginTransaction().replace(com.pelvovik.R.id.ll_menu, menuFragment).commitAllowingStateLoss();
            }
        }
        return menuFragment;
    }

    /** The sub-menu fragment shown over the menu, or null. */
    public Fragment getCurrentFragment() {
        return currentFragment;
    }

    /** 0 while no sub-menu is open, 1 while one is shown, 2 while it is hidden. */
    public int getCurrentFragmentState() {
        if (currentFragment == null || !currentFragment.isAdded()) {
            return 0;
        }
        return currentFragment.isHidden() ? 2 : 1;
    }

    private void showFragment(Fragment fragment) {
        currentFragment = fragment;
        fragmentManager.beginTransaction().replace(com.pelvovik.R.id.ll_menu_fragment, fragment).commitAllowingStateLoss();
        setViewVisible(com.pelvovik.R.id.ll_menu_fragment, true);
    }

    public void hideFragment() {
        if (currentFragment != null && currentFragment.isAdded()) {
            fragmentManager.beginTransaction().remove(currentFragment).commitAllowingStateLoss();
        }
        currentFragment = null;
        setViewVisible(com.pelvovik.R.id.ll_menu_fragment, false);
    }

    private void setViewVisible(int id, boolean visible) {
        View view = root == null ? null : root.findViewById(id);
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public boolean onBackFragment() {
        if (getCurrentFragmentState() == 0) {
            return false;
        }
        hideFragment();
        host.onMenuBack();
        return true;
    }

    /** Back on the edit menu: what the shown row's own back button does (rb_cancel_4, 3 or 2: a level up, then the main tabs). */
    public void closeMenu() {
        hideFragment();
        View menu = root == null ? null : root.findViewById(com.pelvovik.R.id.ll_menu);
        for (int id : new int[]{com.pelvovik.R.id.rb_cancel_4, com.pelvovik.R.id.rb_cancel_3, com.pelvovik.R.id.rb_cancel_2}) {
            View back = menu == null ? null : menu.findViewById(id);
            if (back != null && back.isShown()) {
                back.performClick();
                return;
            }
        }
    }

    public void resetPanel() {
        hideFragment();
        selectedIndex = -1;
        selectedCollage = -1;
        setMenuVisible(true);
    }

    public void setMenuVisible(boolean visible) {
        menuVisible = visible;
        setViewVisible(com.pelvovik.R.id.ll_menu, visible && !menuHidden);
    }

    public void setMenuHidden(boolean hidden) {
        menuHidden = hidden;
        setMenuVisible(menuVisible);
    }

    public void refreshMenu() {
        if (menuFragment != null && menuFragment.isAdded()) {
            menuFragment.refreshMenu();
        }
    }

    /** A button of the edit menu was tapped (its layout's onClick reaches the screen's onLevelMenu). */
    public void onLevelMenu(int viewId) {
        getMenuFragment().dispatchMenuClick(viewId);
    }

    public void showSubMenu() {
        setMenuVisible(true);
        refreshMenu();
    }

    public void toggleSubtitleMenu(boolean show) {
        if (show) {
            showSubMenu();
        } else {
            hideFragment();
        }
    }

    public void performMenuClick(int id) {
        View view = root == null ? null : root.findViewById(id);
        if (view != null) {
            view.performClick();
        }
    }

    public void selectIndex(int index) {
        selectedIndex = index;
        DataGroupView groupView = host.getDataGroupView();
        if (groupView != null) {
            groupView.setIndex(index);
        }
    }

    public void setSelectedIndex(int index) {
        selectIndex(index);
    }

    public void updateItemSelection(int index) {
        selectIndex(index);
    }

    public void setCheckedIndex(int index) {
        selectIndex(index);
    }

    public void selectItem(int index) {
        selectIndex(index);
    }

    public void selectCaption(int index) {
        selectIndex(index);
    }

    public void selectDataType(int type) {
        dataType = type;
    }

    public void selectCollage(int index) {
        selectedCollage = index;
        pipHandler.selectCollage(index);
        if (index < 0) {
            host.onClearSelection();
        }
        CollageInfo collage = host.getCurrentCollage();
        if (collage != null && menuFragment != null && menuFragment.isAdded()) {
            menuFragment.bindPipInfo(collage);
        }
    }

    /** The copy of the selected picture-in-picture (the copy menu's mode 5): the copy, at the playhead, takes the selection. */
    public void clearPipSelection() {
        pipHandler.copyCollage();
    }

    public CollageInfo getPip() {
        return selectedCollage < 0 ? null : host.getCurrentCollage();
    }

    /** Deletes the selected picture-in-picture (the delete menu's mode 5); true when one was deleted, whose effects then go too. */
    public boolean hasPipEffects() {
        return pipHandler.deleteCollage();
    }

    public void setEditState(boolean edit) {
        editState = edit;
        if (edit) {
            host.onPrepareEdit();
        }
    }

    public void editText(boolean edit) {
        setEditState(edit);
    }

    public void editSticker() {
        setEditState(true);
    }

    public void editScrawl(boolean edit) {
        setEditState(edit);
    }

    public void showStickerEditor() {
        setEditState(true);
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
        if (!enabled && dragging) {
            dragging = false;
            gestureCallback.onCancel();
        }
    }

    public boolean isDragging() {
        return dragEnabled && dragging;
    }

    public void setBorderView(DragBorderLineView view) {
        borderView = view;
    }

    public RectF getCropRect() {
        if (borderView == null || borderView.getWidth() == 0 || borderView.getHeight() == 0) {
            return null;
        }
        return new RectF(0, 0, 1, 1);
    }

    public TrackView getTrackView() {
        return trackView;
    }

    /** The watermark panel; its Sure closes it, then the listener is told (the host then shows the menu it came from). */
    public void addWatermark(WatermarkFragment.WatermarkListener listener) {
        WatermarkFragment fragment = WatermarkFragment.newInstance();
        fragment.setListener(new WatermarkFragment.WatermarkListener() {
            @Override
            public void onSure() {
                hideFragment();
                listener.onSure();
            }

            @Override
            public void onLoadingChanged(boolean show) {
                listener.onLoadingChanged(show);
            }
        });
        showFragment(fragment);
    }

    public void showTheme() {
        showFragment(ThemeFragment.newInstance());
    }

    public void showRuler() {
        showFragment(RulerFragment.newInstance());
    }

    public void showSticker() {
        showFragment(StickerFragment.newInstance(false));
    }

    /**
     * The adjust panel; on the selected effect a KeyFrameAdjuster lists its values (or its key frame's) and takes the
     * changes; otherwise the toning panel adjusts the clip (edit mode 1), the selected picture-in-picture (5) or a new
     * adjust layer (7).
     */
    public void showAdjust() {
        showAdjust(null);
    }

    /** The adjust panel of the selected effect, or the toning panel: on filter (a tapped adjustment, or the filter panel's, given toning values) when given, else a new one. */
    public void showAdjust(FilterInfo filter) {
        Object current = host.getCurrentObject(false);
        if (current instanceof EffectInfo) {
            AdjustFragment fragment = AdjustFragment.newInstance(true);
            KeyFrameAdjuster adjuster = new KeyFrameAdjuster(activity, (EffectInfo) current, fragment, editor, host.getDataGroupView());
            fragment.setActionListener(adjuster);
            adjuster.bindAdjustListener(this::onBackFragment);
            showFragment(fragment);
            return;
        }
        ToningFragment fragment = ToningFragment.newInstance(false);
        if (filter != null) {
            fragment.bindFilterInfo(filter);
        }
        fragment.setFilterListener(panelSwitch);
        if (current instanceof CollageInfo) {
            fragment.setToningMedia(((CollageInfo) current).getMediaObject());
        }
        showFragment(fragment);
    }

    /** The text panel: word is edited on its mode's tab, or, when null, a new caption at the playhead. */
    public void showSubtitle(WordInfoExt word, EffectType2 mode) {
        UIConfiguration config = SdkEntry.getSdkService().getUIConfig();
        SubtitleNewFragment fragment = SubtitleNewFragment.newInstance(config.mResTypeUrl, config.subUrl, config.fontUrl, config.mMinVerSub, false);
        fragment.setContainers(root.findViewById(com.pelvovik.R.id.ll_menu_fragment), null);
        fragment.setSubtitleController(host.getClipController());
        fragment.setColorPicker((TextColorpickerView) root.findViewById(com.pelvovik.R.id.text_color_picker));
        if (word != null) {
            fragment.editWord(word, mode, false);
        }
        showFragment(fragment);
    }

    /** The music panel: the picked music is added to the timeline at the playhead. */
    public void showMusic() {
        UIConfiguration config = SdkEntry.getSdkService().getUIConfig();
        showFragment(MusicFragment.newInstance(config.soundTypeUrl, config.soundUrl, config.mCloudAuthorizationInfo));
    }

    /** The volume panel of the selected picture-in-picture or song, or else of the scene. */
    public void showVolume(Scene scene, CollageInfo collage, SoundInfo sound, VolumeNewFragment.VolumeListener listener) {
        VolumeNewFragment fragment = VolumeNewFragment.newInstance();
        if (collage != null) {
            fragment.setCollage(collage);
        } else if (sound != null) {
            fragment.setSound(sound);
        } else {
            fragment.setScene(scene);
        }
        fragment.setListener(listener);
        showFragment(fragment);
    }

    /** The speed curve of the selected picture-in-picture or sound, or else of the current scene. */
    public void showSpeedCurve(Object current) {
        SpeedCurveFragment fragment = SpeedCurveFragment.newInstance();
        if (current instanceof CollageInfo) {
            fragment.setCollage((CollageInfo) current);
        } else if (current instanceof SoundInfo) {
            fragment.setSound((SoundInfo) current);
        }
        showFragment(fragment);
    }

    /** The animation panel (1 in, 2 out, 3 group) of the selected picture-in-picture, or else of the scene. */
    public void showAnim(int type, CollageInfo collage) {
        UIConfiguration config = SdkEntry.getSdkService().getUIConfig();
        AnimNewFragment fragment = AnimNewFragment.newInstance(config.mResTypeUrl, config.mEffectUrl);
        fragment.setAnimType(type);
        if (collage != null) {
            fragment.setCollageInfo(collage);
        }
        showFragment(fragment);
    }

    public void showStickerAnim(StickerInfo sticker) {
        UIConfiguration config = SdkEntry.getSdkService().getUIConfig();
        StickerAnimFragment fragment = StickerAnimFragment.newInstance(config.mResTypeUrl, config.stickerUrl);
        fragment.setStickerInfo(sticker);
        showFragment(fragment);
    }

    public void showSubtitleTemplate() {
        UIConfiguration config = SdkEntry.getSdkService().getUIConfig();
        SubtitleTemplateFragment fragment = SubtitleTemplateFragment.newInstance(config.mResTypeUrl, config.subUrl);
        fragment.setTimelineController(host.getClipController());
        showFragment(fragment);
    }

    public void showLevel() {
        showFragment(LevelFragment.newInstance());
    }

    /** The text to speech panel of the selected text template or text. */
    public void showTextToSpeech(WordTemplateInfo template, WordInfoExt word) {
        TextToSpeechFragment fragment = TextToSpeechFragment.newInstance();
        fragment.setContainer(root.findViewById(com.pelvovik.R.id.ll_menu_fragment));
        fragment.setSource(template, word, null);
        showFragment(fragment);
    }

    /** The mosaic panel: a new mosaic at the playhead. */
    public void showMosaic() {
        OSDFragment fragment = OSDFragment.newInstance();
        fragment.setTitleMode(true);
        showFragment(fragment);
    }

    /** The doodle panel: its brush paints a doodle over the preview from the playhead. */
    public void showDoodle() {
        DoodleNewFragment fragment = DoodleNewFragment.newInstance();
        fragment.setColorPicker((TextColorpickerView) root.findViewById(com.pelvovik.R.id.text_color_picker));
        showFragment(fragment);
    }

    /** The graffiti panel: it draws on the screen's canvas (R.id.paint_view) and keeps the drawing as graffiti. */
    public void showGraffiti() {
        DoodleFragment fragment = DoodleFragment.newInstance();
        fragment.setDoodleView(root.findViewById(com.pelvovik.R.id.paint_view));
        showFragment(fragment);
    }

    /** The fade in and out panel of the selected sound. */
    public void showDilute(SoundInfo sound) {
        AudioDiluteFragment fragment = AudioDiluteFragment.newInstance();
        fragment.updateSoundInfo(sound);
        showFragment(fragment);
    }

    /** The noise panel of the selected sound or picture-in-picture, or else of the scene. */
    public void showNoise(Object current) {
        NoiseFragment fragment = NoiseFragment.newInstance();
        if (current instanceof CollageInfo) {
            fragment.bindCollage((CollageInfo) current);
        } else if (current instanceof SoundInfo) {
            fragment.bindSound((SoundInfo) current);
        }
        showFragment(fragment);
    }

    /** The blend panel of the picture-in-picture. */
    public void showMixedMode(CollageInfo collage) {
        MixedModeFragment fragment = MixedModeFragment.newInstance();
        fragment.bindMediaObject(collage.getMediaObject());
        showFragment(fragment);
    }

    /** The beauty panel (or the face shape panel) of the selected picture-in-picture, or else of the scene. */
    public void showBeauty(boolean beauty, CollageInfo collage) {
        BeautyFragment fragment = BeautyFragment.newInstance();
        fragment.setBeautyMode(beauty);
        if (collage != null) {
            fragment.setCollageInfo(collage);
        }
        showFragment(fragment);
    }

    /** The mask panel of the selected picture-in-picture, or else of the scene. */
    public void showMask(CollageInfo collage) {
        MaskFragment fragment = MaskFragment.newInstance();
        if (collage != null) {
            fragment.setCollageInfo(collage);
        }
        // The text mask edits its caption through the preview's controller.
        fragment.bindCallbacks(host.getClipController(), borderView);
        showFragment(fragment);
    }

    /** The opacity slider of the selected sticker or picture-in-picture, starting at its alpha. */
    public void showAlpha(float alpha, AlphaFragment.AlphaListener listener) {
        AlphaFragment fragment = AlphaFragment.newInstance();
        fragment.setProgress(alpha);
        fragment.setSelectAllHidden(true);
        fragment.setListener(listener);
        showFragment(fragment);
    }

    /** The blur panel of the selected picture-in-picture, or else of the scene. */
    public void showBlurry(CollageInfo collage) {
        BlurryFragment fragment = BlurryFragment.newInstance();
        if (collage != null) {
            fragment.setCollageInfo(collage);
        }
        showFragment(fragment);
    }

    /** The picture duration panel of the selected picture-in-picture, or else of the scene. */
    public void showPictureDuration(CollageInfo collage) {
        PictureDurationFragment fragment = PictureDurationFragment.newInstance();
        if (collage != null) {
            fragment.setCollageInfo(collage);
        }
        showFragment(fragment);
    }

    /** The beat points panel of the selected sound's block. */
    public void showKadian(TimeDataInfo data) {
        KadianFragment fragment = KadianFragment.newInstance();
        fragment.setTimeData(data);
        showFragment(fragment);
    }

    /** The special effects panel: the picked effect is applied at the playhead. */
    public void showEffects() {
        UIConfiguration config = SdkEntry.getSdkService().getUIConfig();
        showFragment(EffectsFragment.newInstance(config.mResTypeUrl, config.mEffectUrl, config.mMinVerFilter));
    }

    /** The camera panel: the clips recorded become pictures-in-picture when it closes. */
    public void showRecord() {
        showFragment(RecordFragment.newInstance());
    }

    public void showParticle() {
        showFragment(ParticleFragment.newInstance());
    }

    /** The canvas panel on its tab: 0 colour, 1 style, 2 blur. */
    public void showCanvas(int tab) {
        CanvasFragment fragment = CanvasFragment.newInstance(SdkEntry.getSdkService().getUIConfig().backgroundUrl);
        fragment.setTabIndex(tab);
        fragment.setColorPickerView((TextColorpickerView) root.findViewById(com.pelvovik.R.id.text_color_picker));
        showFragment(fragment);
    }

    /** The cut-out panel of the media: in its pick mode the colour is picked on a snapshot of the preview. */
    public void showCutout(MediaObject media) {
        CutoutFragment fragment = CutoutFragment.newInstance();
        TextColorpickerView picker = root.findViewById(com.pelvovik.R.id.text_color_picker);
        picker.setListener(new TextColorpickerView.ColorListener() {
            @Override
            public void onColorSelected(int color) {
                fragment.setPickColor(color);
            }

            @Override
            public void onUp() {
                picker.setVisibility(View.GONE);
            }
        });
        fragment.setMediaObject(media);
        fragment.setPickListener(isNeedPick -> {
            picker.setVisibility(isNeedPick ? View.GONE : View.VISIBLE);
            if (!isNeedPick) {
                View container = editor.getContainer();
                Bitmap bitmap = Bitmap.createBitmap(container.getWidth(), container.getHeight(), Bitmap.Config.ARGB_8888);
                editor.getEditorVideo().getSnapshot(activity, TimeUtils.ms2s(editor.getCurrentPosition()), bitmap);
                picker.setOriginalDrawable(bitmap, 0f, new RectF(0, 0, 1f, 1f), container.getWidth(), container.getHeight());
            }
        });
        showFragment(fragment);
    }

    /** The recognition panel: its choice of sound is handed to the listener. */
    public void showIdentify(boolean audioEnabled, IdentifyFragment.IdentifyListener listener) {
        IdentifyFragment fragment = IdentifyFragment.newInstance();
        fragment.setAudioEnabled(audioEnabled);
        fragment.setListener(listener);
        showFragment(fragment);
    }

    /** The tracking panel of the selected sticker or text. */
    public void showTrack(KeyFrameTracker tracker) {
        TrackFragment fragment = TrackFragment.newInstance();
        fragment.setTracker(tracker);
        showFragment(fragment);
    }

    /** The voice recording panel: each recording is added to the editor's sounds. */
    public void showAudio(AudioFragment.AudioRecordListener listener) {
        AudioFragment fragment = AudioFragment.newInstance();
        fragment.setOnAudioListener(listener);
        showFragment(fragment);
    }

    /** The sound effects panel, on the sound categories the server lists. */
    public void showSoundEffects() {
        UIConfiguration config = SdkEntry.getSdkService().getUIConfig();
        new SortModel(activity, config.soundTypeUrl, config.soundUrl, "audio", new SortModel.SortResultCallback() {
            @Override
            public void onSortData(ArrayList<ISortApi> items) {
                showFragment(SoundFragment.newInstance(config.soundTypeUrl, config.soundUrl, items));
            }

            @Override
            public void onFailed(String msg) {
            }
        }).getApiSort();
    }

    /** The panel that picks the picture-in-picture an effect applies to. */
    public void showRole(ExtEffectInfo effect) {
        RoleFragment fragment = RoleFragment.newInstance();
        fragment.setEffectInfo(effect);
        showFragment(fragment);
    }

    /** The panel of the selected item, opened on it for editing. */
    public void editCurrent(Object current) {
        UIConfiguration config = SdkEntry.getSdkService().getUIConfig();
        if (current instanceof StickerInfo) {
            StickerFragment fragment = StickerFragment.newInstance(false);
            fragment.setEditingSticker((StickerInfo) current);
            showFragment(fragment);
        } else if (current instanceof ExtEffectInfo) {
            EffectsFragment fragment = EffectsFragment.newInstance(config.mResTypeUrl, config.mEffectUrl, config.mMinVerFilter);
            fragment.setEffectInfo((ExtEffectInfo) current);
            showFragment(fragment);
        } else if (current instanceof MOInfo) {
            OSDFragment fragment = OSDFragment.newInstance();
            fragment.setInfo((MOInfo) current);
            showFragment(fragment);
        } else if (current instanceof WordTemplateInfo) {
            SubtitleTemplateFragment fragment = SubtitleTemplateFragment.newInstance(config.mResTypeUrl, config.subUrl);
            fragment.setTimelineController(host.getClipController());
            fragment.setWordTemplate((WordTemplateInfo) current);
            showFragment(fragment);
        }
    }

    /** The picture watermark panel, shown at its first use (it then opens on the watermark or the album). */
    public WatermarkAddFragment getWatermarkAdd(WatermarkAddFragment.WatermarkListener listener) {
        if (!(currentFragment instanceof WatermarkAddFragment)) {
            WatermarkAddFragment fragment = new WatermarkAddFragment();
            fragment.setWatermarkListener(listener);
            showFragment(fragment);
        }
        return (WatermarkAddFragment) currentFragment;
    }

    /** The local music panel: its extract entry takes the music out of a video. */
    public void showExtractMusic() {
        UIConfiguration config = SdkEntry.getSdkService().getUIConfig();
        showFragment(MusicFragment.newInstanceLocal(config.soundTypeUrl, config.soundUrl, true, false));
    }

    /** Asks again only where the media access is partial: hasAllPermissions answers whether images or videos are still not granted (API 34 and up), as the album reads it. */
    public void requestMediaPermission() {
        if (activity instanceof BaseActivity && ((BaseActivity) activity).hasAllPermissions()) {
            ((BaseActivity) activity).requestMediaPermission();
        }
    }

    public void showTransition(float duration, Transition transition) {
        host.onDurationChanged(duration);
        host.onTransitionChanged();
        UIConfiguration config = SdkEntry.getSdkService().getUIConfig();
        TransitionFragment fragment = TransitionFragment.newInstance(config.transitionUrl, config.mResTypeUrl, config.mMinVerTransition);
        fragment.setTransitionData(duration, transition);
        showFragment(fragment);
    }

    /** The word being edited in the open text panel is removed. */
    public void deleteSubtitleItem() {
        ((SubtitleNewFragment) currentFragment).discardWord();
    }

    /** The sticker being edited in the open sticker panel is removed. */
    public void deleteStickerItem() {
        if (paramHandler.removeSticker(((StickerFragment) currentFragment).getCurrentSticker())) {
            paramHandler.refreshStickers();
        }
    }

    /** The selected doodle is removed from the edit and from the video. */
    /** The delete of menu mode 10, the watermark menu's (showWatermarkMenu): the watermark being edited is removed. */
    public void deleteDoodle() {
        if (currentFragment instanceof WatermarkAddFragment) {
            ((WatermarkAddFragment) currentFragment).deleteWatermark();
        }
    }

    /** Splits the selected picture-in-picture at the playhead (the split menu's mode 5). */
    public void splitCurrentData() {
        pipHandler.splitCollage();
    }

    public void applyEffect() {
        host.applyToScene();
    }

    public void applyFaceEffect() {
        host.applyToScene();
    }

    public void showFilter() {
        showFilter(null);
    }

    /** The filter panel: the picked filter is set on the clip, on the selected picture-in-picture's media, or on filter (a tapped one) when given. */
    public void showFilter(FilterInfo filter) {
        UIConfiguration config = SdkEntry.getSdkService().getUIConfig();
        FilterFragment fragment = FilterFragment.newInstance(config.mResTypeUrl, config.filterUrl, config.mMinVerFilter);
        fragment.setFilterInfoWithProgress(filter);
        fragment.setListener(panelSwitch);
        Object current = host.getCurrentObject(false);
        if (current instanceof CollageInfo) {
            fragment.setMediaObject(((CollageInfo) current).getMediaObject());
        }
        showFragment(fragment);
    }

    /** The toning panel's Filter shows the filter panel, and the filter panel's Adjust the toning panel, on the filter the tapped panel hands on. */
    private final FilterFragment.FilterChangeListener panelSwitch = new FilterFragment.FilterChangeListener() {
        @Override
        public void onFilterUpdate(FilterInfo filterInfo) {
            showFilter(filterInfo);
        }

        @Override
        public void onFilterRemove(FilterInfo filterInfo) {
            showAdjust(filterInfo);
        }
    };

    /** The adjust tab's toning panel for a new adjustment. */
    public void showFilterToning() {
        showAdjust();
    }

    public void closeAnimPaint() {
        hideFragment();
    }

    public void onTaskCanceled() {
        gestureCallback.onCancel();
    }

    public void onPlaybackPaused() {
        host.onCancelRefresh();
    }

    public void loadingStop() {
        gestureCallback.onEnd();
    }

    public void refreshTrack() {
        editor.refreshTimeline();
    }

    public void dispatchActivityResult(int requestCode, int resultCode, Intent data) {
        if (currentFragment != null) {
            currentFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void release() {
        currentFragment = null;
        menuFragment = null;
    }
}
