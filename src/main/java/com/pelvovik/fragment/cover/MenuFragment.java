/*
 * A cover menu with two modes chosen by a radio group. Video-frame mode shows a scrollable
 * thumbnail timeline for choosing a frame, and import mode shows an imported photo. All data and
 * actions pass through the MenuHost and EditorView given to bind, which must run before
 * onCreateView because initViews reads the host's scene list. Scrolling the timeline pauses
 * playback and seeks the host. Edit, replace and import actions go to the host's
 * CoverResultCallback, while setCoverPath and ensureFrameChecked let the owner report the outcome.
 * Mode switches and the first duration read are posted with a 100 ms delay.
 */
package com.pelvovik.fragment.cover;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.model.MediaCoverInfo;
import com.pelvovik.ui.edit.ThumbHorizontalScrollView;
import com.pelvovik.ui.edit.ThumbNailLineGroup;
import com.vecore.models.MediaObject;
import com.vecore.models.Scene;
import com.vecore.models.caption.CaptionLiteObject;

import java.util.ArrayList;
import java.util.List;

import app.edit.callback.PositionListener;
import app.edit.callback.EditorView;

import listener.CoverResultCallback;

import app.media.TimeUtils;
import app.media.DialogUtils;
import app.media.TimelineConstants;

import app.imageloader2.ImageLoader2;

public class MenuFragment extends BaseFragment implements View.OnClickListener {

    private RadioGroup radioGroup;
    private ImageView importImage;
    private ThumbHorizontalScrollView timelineScroll;
    private ThumbNailLineGroup thumbnailGroup;
    private MenuHost menuHost;
    private View timelineContainer;
    private EditorView player;
    /**
     * The container width in pixels, which stays 0 until the layout has been measured.
     * layoutTimeline measures it itself if the posted update has not run yet.
     */
    private int timelineWidth;
    /**
     * The callback always returns false, so the handler is used only for the delayed runnables
     * below.
     */
    private Handler handler = new Handler(MenuFragment::handleMessage);

    //--------------------------------onClick----------------------------//
    private void onScrollChanged(int scrollX, boolean scroll, boolean isIdle) {
        if (scroll) {
            player.onVideoPause();
        }

        if (!player.isPlaying()) {
            menuHost.seekTo(timelineScroll.getProgress());
            if (isIdle)
                thumbnailGroup.startLoadPictureSeek();
            else
                thumbnailGroup.startLoadPicture(2);
            menuHost.updateProgress(player.getCurrentPosition());
        }
    }

    /**
     * Posted from initViews so the container has been laid out and getWidth returns its real size.
     */
    private void updateScreenWidth() {
        timelineWidth = timelineContainer.getWidth();
        thumbnailGroup.setScreenWidth(timelineWidth);

    }

    /**
     * Passes the current photo path to the host's listener. If there is no listener the click is
     * ignored.
     */
    private void onEditClicked(View unused) {
        String path = menuHost.getCoverInfo().getPhotoPath();
        CoverResultCallback coverListener = menuHost.getCoverListener();
        if (coverListener != null) {
            coverListener.onEditCover(path);
        }
    }

    private void onReplaceClicked(View unused) {
        requestImport();
    }

    private void onAddTextClicked(View unused) {
        menuHost.addText();
    }

    private void onAddStickerClicked(View unused) {
        menuHost.addSticker();
    }

    private void onAddTemplateClicked(View unused) {
        menuHost.openTemplates();
    }

    /**
     * Swaps the visible panel first, then lets the host switch its selection state.
     */
    private void showFrameMode() {
        showThumbnailView();
        menuHost.showFrameSelection();
    }

    private void showImportMode() {
        showImportView();
        menuHost.showImportSelection();
    }

    private void refreshDuration() {
        int duration = player.getDuration();
        updateTimeline(duration);
    }

    public static MenuFragment newInstance() {

        Bundle args = new Bundle();

        MenuFragment fragment = new MenuFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void showImportView() {
        findView(R.id.cover_thumbnail).setVisibility(View.GONE);
        findView(R.id.cover_import).setVisibility(View.VISIBLE);
    }

    private void showThumbnailView() {
        findView(R.id.cover_thumbnail).setVisibility(View.VISIBLE);
        findView(R.id.cover_import).setVisibility(View.GONE);
    }

    private void requestImport() {
        CoverResultCallback coverListener = menuHost.getCoverListener();
        if (coverListener != null) {
            coverListener.onImportMedia();
        }
    }

    /**
     * The line width is the duration in seconds divided by TimelineConstants.itemTime, times
     * itemWidth, rounded up. The thumbnail group is made one container width wider than that line.
     * Its layout params are cast to FrameLayout.LayoutParams, so its parent must be a FrameLayout.
     */
    private void layoutTimeline(int duration) {
        int width = (int) Math.ceil(TimeUtils.msToSecond(duration) / TimelineConstants.itemTime * TimelineConstants.itemWidth);
        if (timelineWidth == 0) {
            timelineWidth = timelineContainer.getWidth();
            thumbnailGroup.setScreenWidth(timelineWidth);
        }
        int groupWidth = width + timelineWidth;
        timelineScroll.setDuration(duration);
        timelineScroll.setLineWidth(width);
        FrameLayout.LayoutParams groupParams = (FrameLayout.LayoutParams) thumbnailGroup.getLayoutParams();
        groupParams.width = groupWidth;
        thumbnailGroup.setLayoutParams(groupParams);
    }

    /**
     * Converts a time position into a scroll offset. It does nothing before initViews has found
     * the scroll view.
     */
    public void scrollToPosition(int position) {
        if (timelineScroll != null) {
            int scrollX = timelineScroll.getScrollX(position);
            timelineScroll.appScrollTo(scrollX, false);
        }
    }

    //--------------------------------------------------------------//
    public void bind(MenuHost menu, EditorView editor) {
        menuHost = menu;
        player = editor;
    }

    /**
     * Both thumbnailGroup.setSceneList and the listener read menuHost, so bind must come first.
     */
    public void initViews() {
        radioGroup = findView(R.id.rgCover);
        importImage = findView(R.id.ivImport);
        timelineContainer = findView(R.id.ll_scroll);
        timelineScroll = findView(R.id.hsv_timeline2);
        thumbnailGroup = findView(R.id.thumbnail2);
        thumbnailGroup.setTips(false);

        findView(R.id.btnVideoFrame).setOnClickListener(this);
        findView(R.id.btnImport).setOnClickListener(this);
        timelineScroll.setScrollViewListener(this::onScrollChanged);
        timelineContainer.post(this::updateScreenWidth);
        thumbnailGroup.setSceneList(menuHost.getSceneList());
        thumbnailGroup.setBase(true);
        // Only a few callbacks act. Long presses and long sorts pause the player, seeks go through
        // the host, and position listeners are registered with the host.
        thumbnailGroup.setListener(new ThumbNailLineGroup.OnThumbNailListener() {

            @Override
            public void onLoad(int duration, boolean isUpdate) {

            }

            @Override
            public List<Scene> getSceneList() {
                return menuHost.getSceneList();
            }

            @Override
            public ArrayList<Float> getTimeList() {
                return null;
            }

            @Override
            public ThumbHorizontalScrollView getScroll() {
                return timelineScroll;
            }

            @Override
            public boolean isShowMenu() {
                return true;
            }

            @Override
            public void onLongSort(int start, int end) {
                player.onVideoPause();
            }

            @Override
            public void onMute(boolean mute) {

            }

            @Override
            public boolean isCanvasCover() {
                return false;
            }

            @Override
            public boolean onLongBegin(int index) {
                player.onVideoPause();
                return false;
            }

            @Override
            public void onLongUp(boolean isImage, int delTime) {
            }


            @Override
            public void onEnding() {
            }

            @Override
            public void onClickCover() {
            }

            @Override
            public int getIndexStartTime(int index) {
                return 0;
            }

            @Override
            public void onScene(int index) {

            }

            @Override
            public void onTransition(int index) {

            }

            @Override
            public void onSaveMediaStep(String datas, int type) {

            }

            @Override
            public void onSeekTo(int msec) {
                menuHost.seekTo(msec);
            }

            @Override
            public void onSaveDraft(int index) {

            }

            @Override
            public void registerPositionListener(PositionListener listener) {
                // Listeners are keyed by hashCode, so register and unregister must pass the same
                // object for removal to match.
                menuHost.addPositionListener(listener.hashCode(), listener);
            }

            @Override
            public void unregisterPositionListener(PositionListener listener) {
                menuHost.remove(listener.hashCode());
            }

            @Override
            public CaptionLiteObject getCover() {
                return null;
            }

            @Override
            public MediaObject getEnding() {
                return null;
            }
        });

        findView(R.id.ivEdit).setOnClickListener(this::onEditClicked);
        findView(R.id.ivReplace).setOnClickListener(this::onReplaceClicked);
        findView(R.id.tvAddText).setOnClickListener(this::onAddTextClicked);
        findView(R.id.tvAddSticker).setOnClickListener(this::onAddStickerClicked);
        findView(R.id.tvAddTemplate).setOnClickListener(this::onAddTemplateClicked);
    }

    /**
     * Returns false before initViews has found the radio group.
     */
    public boolean isImportChecked() {
        return radioGroup != null && radioGroup.getCheckedRadioButtonId() == R.id.btnImport;
    }

    /**
     * Returns early once onDestroyView has cleared rootView, so a late call does not touch a dead
     * view. Otherwise it switches to the import panel and loads the photo path with corner radius
     * 5.
     */
    public void loadCoverPhoto() {
        if (rootView == null) {
            return;
        }
        showImportView();
        ImageLoader2.loadUrlWithRadius(Glide.with(this), importImage, menuHost.getCoverInfo().getPhotoPath(), 5);
        DialogUtils.dismissDialog();
    }

    /**
     * Sizes the timeline for the duration, starts loading thumbnails for the host's scenes, and
     * hides the word hint.
     */
    public void updateTimeline(int duration) {
        if (timelineScroll == null && !isImportChecked()) {
            return;
        }
        layoutTimeline(duration);
        thumbnailGroup.startLoadPicture(menuHost.getSceneList());
        findView(R.id.word_hint_view).setVisibility(View.GONE);
    }

    public void refreshCoverState() {
        ensureFrameChecked();
    }

    /**
     * Falls back to video-frame mode only when no photo path is set. If a photo exists, the
     * current mode is left alone.
     */
    public void ensureFrameChecked() {
        if (menuHost.getCoverInfo().getPhotoPath() == null) {
            radioGroup.check(R.id.btnVideoFrame);
            showThumbnailView();
        }
    }

    /**
     * A non-null path is stored on the host and shown. A null path takes the same fallback as
     * ensureFrameChecked.
     */
    public void setCoverPath(String coverPath) {
        if (coverPath != null) {
            menuHost.setPhotoPath(coverPath);
            loadCoverPhoto();
        } else {
            ensureFrameChecked();
        }
    }

    //--------------------------LifeCycles--------------------------//
    @Override
    public void onClick(View view) {
        // The frame button switches mode after 100 ms. The import button opens the picker at once
        // when there is no photo yet, and otherwise switches to import mode after 100 ms.
        int id = view.getId();
        if (id == R.id.btnVideoFrame) {
            handler.postDelayed(this::showFrameMode, 100);
        } else if (id == R.id.btnImport) {
            if (TextUtils.isEmpty(menuHost.getCoverInfo().getPhotoPath())) {
                requestImport();
            } else {
                handler.postDelayed(this::showImportMode, 100);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.vemultitrack_fragment_cover_menu_layout, container, false);
        initViews();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Clearing rootView here is what makes loadCoverPhoto return early after the view is gone.
        super.onDestroyView();
        rootView = null;
        if (thumbnailGroup != null) {
            thumbnailGroup.recycler();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The first duration read is delayed 100 ms rather than read at once.
        handler.postDelayed(this::refreshDuration, 100);
        // An existing cover that is not a video opens the menu in import mode showing that photo.
        if (menuHost.getCoverInfo().getCover() != null && !menuHost.getCoverInfo().isCoverVideo()) {
            loadCoverPhoto();
            radioGroup.check(R.id.btnImport);
        }
    }


    public void loadThumbnails(int index) {
        // Does nothing before initViews has found the thumbnail group.
        if (null != thumbnailGroup)
            thumbnailGroup.startLoadPicture(index);
    }

    private static boolean handleMessage(Message msg) {
        return false;
    }

    /**
     * The owner's side of the menu: cover state, scenes, seeking, progress and position listeners
     * keyed by hash code, plus the result callback that the menu's import and edit actions go
     * through.
     */
    public interface MenuHost {

        MediaCoverInfo getCoverInfo();

        List<Scene> getSceneList();

        void showImportSelection();

        void showFrameSelection();

        void setPhotoPath(String filePath);

        void addText();

        void addSticker();

        void openTemplates();

        void seekTo(int msec);

        void updateProgress(int position);

        void remove(int hashCode);

        void addPositionListener(int hashCode, PositionListener listener);

        CoverResultCallback getCoverListener();
    }
}
