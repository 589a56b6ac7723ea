/*
 * Lets the user cover faces in the edited video with downloadable overlay styles. Arguments give a
 * category URL, a data URL and a minimum version; SortModelEx loads the categories, and a
 * ViewPager2 shows one page of items per category, kept in step with the horizontal category list
 * through currentPage and currentCategory. FaceExtractor detects faces in the current frame, and
 * faces already covered by a sticker are moved into selectedStickers. Picking an item builds a
 * StyleInfo on a worker thread, then restyles stickers or creates new ones, and StickerExporter
 * writes each one into the host's VirtualVideo. onBackPressed2 resets all of this state.
 */
package com.pelvovik.fragment.edit;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.pelvovik.R;
import com.pelvovik.adapter.EditDataPageAdapter;
import com.pelvovik.adapter.SortAdapter;
import com.pelvovik.model.ISortApi;
import com.pelvovik.model.SortModelEx;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.StyleInfo;
import com.pelvovik.mvp.model.SortModel;
import com.pelvovik.ui.loading.CustomLoadingView;
import com.vecore.VirtualVideo;
import com.vecore.base.lib.utils.ThreadPoolUtils;
import com.vecore.exception.InvalidArgumentException;
import com.vecore.models.MediaObject;
import com.dalrivio.camera.manager.layoutmanager.CenterLayoutManager;

import app.edit.ui.StickerExporter;

import java.io.File;
import java.util.ArrayList;

import app.edit.data.EditController;

import app.edit.callback.EditorView;

import dialog.AlertDialogHelper;

import app.media.TimeUtils;
import app.media.PathUtils2;

import app.edit.preview.FaceResult;
import app.edit.preview.FaceExtractor;


import style.ShelterMediaManager;

/**
 * 人脸替换对象
 */
public class ShelterFromFragment extends BaseFragment {


    /**
     * Bundle keys shared by newInstance, which writes the arguments, and onAttach, which reads
     * them back.
     */
    private static final String P_DATA_URL = "param_data_url";
    private static final String P_TYPE_URL = "param_type_url";
    private static final String P_VERSION = "param_min_ver";
    /**
     * Host activity cast in onAttach; it supplies the player, preview container, timeline location
     * and the sticker store (getParamHandler).
     */
    private EditorView editorHost;
    private RecyclerView sortList;
    /**
     * Category to re-highlight when the category list reloads in onSortData; it is updated
     * whenever an item or sticker category is chosen.
     */
    private String lastCategory;
    private SortAdapter sortAdapter;
    private CustomLoadingView loadingView;
    private ViewPager2 viewPager;
    private String typeUrl;
    private String dataUrl;
    private int minVersion;
    /**
     * Categories shared by the sort list, the page adapter and the page callbacks, which index it
     * by page position. It is refilled on each successful category load.
     */
    private final ArrayList<ISortApi> sortItems = new ArrayList<>();
    /**
     * Index of the visible page, which is also the category index in sortItems and in the sort
     * list.
     */
    private int currentPage = 0;
    /**
     * Items per row or page handed to EditDataPageAdapter; the adapter decides how it is used.
     */
    private int pageSize = 4;
    private EditDataPageAdapter pageAdapter;
    /**
     * Item index inside the current page's list; -1 means nothing is highlighted.
     */
    private int selectedPosition;
    private String currentCategory;

    /**
     * Highlights the current category, fetches the StyleInfo at (currentPage, selectedPosition)
     * from the page adapter and hands it to the asynchronous style builder. The caller must set
     * both indices first, as onItemClick and the download receiver do.
     */
    private void applySelectedStyle() {
        sortAdapter.setSelectedById(currentCategory);
        StyleInfo styleInfo = (StyleInfo) pageAdapter.getFragmentItem(currentPage, selectedPosition);
        createStickerFromStyle(styleInfo);
    }

    /**
     * singleEditMode is true while one existing sticker, pendingSticker, is being restyled on its
     * own, set through setEditingSticker; createStickerFromStyle then skips the multi-sticker
     * path.
     */
    private boolean singleEditMode = false;
    private StickerInfo pendingSticker;
    /**
     * Puts the pager and lists back on the pending sticker's category and item, or, with no
     * pending sticker, on the first category with nothing selected. It runs when the panel is
     * shown again and when a sticker is handed in for editing.
     */
    private void restoreSelection() {
        if (pendingSticker != null) {
            lastCategory = pendingSticker.getCategory();
            sortAdapter.setSelectedById(pendingSticker.getCategory());
            // Position of the sticker's category in the sort list; a negative value leaves the
            // page unchanged.
            int sortPosition = sortAdapter.getCurrentPosition2();

            if (sortPosition >= 0) {
                // switchFragment is passed the page being left and the new page, so it is called
                // before currentPage is overwritten.
                pageAdapter.switchFragment(currentPage, sortPosition);
                currentPage = sortPosition;
                sortList.smoothScrollToPosition(sortPosition);
            }

            viewPager.setCurrentItem(currentPage, false);
            pageAdapter.setFragmentSelection(currentPage, pendingSticker.getShelterId());
            // Re-derives selectedPosition from the sticker's resource id so a later click or
            // download applies to the right item.
            selectedPosition = pageAdapter.indexOfItem(currentPage, pendingSticker.getResourceId());
        } else {
            sortAdapter.setCurrentPosition(0);
            sortList.smoothScrollToPosition(0);
            if (viewPager != null) {
                viewPager.setCurrentItem(0, true);
            }
            // Resets the page fragments to the first category and, through findSelected with -1,
            // clears any item highlight in it.
            pageAdapter.switchFragment(currentPage, 0);
            currentCategory = sortAdapter.getSelectedId();
            pageAdapter.findSelected(currentCategory, -1);
            pageAdapter.setFragmentValue(0, 0);
            currentPage = 0;
        }
    }

    /**
     * Stickers that a chosen style is applied to: those created here for new faces, those matched
     * to faces already covered, or all stickers at the playhead when there are no free faces.
     */
    private ArrayList<StickerInfo> selectedStickers = new ArrayList<>();

    /**
     * Applies a built style in one of three ways. With no selected stickers and free faces, it
     * records an undo step and creates one sticker per face. With no selected stickers and no free
     * faces, it loads the stickers at the playhead for the user to pick. With selected stickers,
     * it restyles either the one focused in stickerPanel or all of them.
     */
    private void applyStyleToStickers(StyleInfo styleInfo) {
        if (styleInfo == null)
            return;
        if (selectedStickers.size() == 0){
            if (faceKeys.size() > 0){
                // Saves an undo point before any sticker is added, so the whole batch can be
                // undone as a single step.
                editorHost.getParamHandler().saveStep(getResources().getString(R.string.prompt_add), 31);
                StickerInfo info = new StickerInfo();
                // Timeline range at the current location; index 0 is used as the start and index 1
                // as the end of every new sticker.
                int[] range = editorHost.getLocation();
                info.setStickerType(1);
                info.setTimelineRange(range[0], range[1]);
                info.setStyleId(styleInfo.pid);
                info.setCategory(styleInfo.category, styleInfo.icon);
                info.setResourceId(styleInfo.resourceId);
                info.setShelterId(styleInfo.shelterId);
                // One copy of the template per face. Index i is used for both faceKeys and
                // faceData's items, and the key and bitmap path come from the face item.
                for (int i = 0; i < faceKeys.size(); i++){
                    StickerInfo stickerInfo = info.copy();
                    stickerInfo.setId(TimeUtils.createId());
                    stickerInfo.setFaceKey(faceData.getItems().get(i).getKey());
                    stickerInfo.setFaceBitmapPath(faceData.getItems().get(i).getPath());
                    editorHost.setSceneText(stickerInfo.getId(), styleInfo.icon);
                    editorHost.getParamHandler().addSticker(stickerInfo, false);//添加到自己的集合中
                    // The face rect is in fractions of the preview size. For example, left 0.25 in
                    // a 1080-pixel-wide container becomes 270 px. The sticker centre keeps the
                    // fractional values.
                    RectF rectFPadding = faceData.getItems().get(i).getRect();
                    stickerInfo.setCenterxy(new float[]{rectFPadding.centerX(), rectFPadding.centerY()});
                    RectF rectF = new RectF(
                            rectFPadding.left * previewContainer.getWidth(),
                            rectFPadding.top * previewContainer.getHeight(),
                            rectFPadding.right * previewContainer.getWidth(),
                            rectFPadding.bottom * previewContainer.getHeight()
                    );
                    stickerInfo.setRectOriginal(rectF);
                    applyStickerToVideo(stickerInfo);
                    // The rect set before export is stored again as the sticker's original rect,
                    // after applyStickerToVideo has run on it.
                    stickerInfo.setOriginalRectF(stickerInfo.getRectOriginal());
                    selectedStickers.add(stickerInfo);
                }
                stickerPanel.setStickerList(selectedStickers);
            }else{
                // No free face is left, so every sticker at the playhead becomes the target set
                // and the item highlight is cleared. The user then has to pick a sticker in the
                // panel before the next click restyles only that one.
                ArrayList<StickerInfo> infos = editorHost.getParamHandler().getStickerList(editorHost.getLocation());
                stickerPanel.setStickerList(infos);
                selectedStickers.clear();
                selectedStickers.addAll(infos);
                selectedPosition = -1;
                currentCategory = sortAdapter.getSelectedItem().getId();
                lastCategory = currentCategory;
                pageAdapter.findSelected(currentCategory, selectedPosition);
                showMessage("请选中希望替换的目标");
            }
        } else {
            // -1 means no sticker is focused in the panel, so the style goes to every selected
            // sticker instead of one.
            int currentPosition = stickerPanel.getCurrentIndex();
            if (currentPosition != -1) {
                StickerInfo current = selectedStickers.get(currentPosition);
                current.setStyleId(styleInfo.pid);
                current.setCategory(styleInfo.category, styleInfo.icon);
                current.setResourceId(styleInfo.resourceId);
                current.setShelterId(styleInfo.shelterId);
                // setDisf(1f) is applied only when a single focused sticker is restyled, not in
                // the all-stickers loop below.
                current.setDisf(1f);
                applyStickerToVideo(current);
            } else {
                for (int i = 0; i < selectedStickers.size(); i++) {
                    StickerInfo sticker = selectedStickers.get(i);

                    sticker.setStyleId(styleInfo.pid);
                    sticker.setCategory(styleInfo.category, styleInfo.icon);
                    sticker.setResourceId(styleInfo.resourceId);
                    sticker.setShelterId(styleInfo.shelterId);

                    applyStickerToVideo(sticker);
                }
            }
        }
    }
    /**
     * Result of the last face detection. Its item list is trimmed in the detection callback, so it
     * holds only faces not yet covered by an existing sticker.
     */
    private FaceResult faceData;

    /**
     * Rebuilds the pager from sortItems after the categories load. It hides the category list when
     * there are none, drops the old page fragments and opens on the pending sticker's category
     * when there is one.
     */
    private void initPager() {
        sortList.setVisibility(sortItems.size() > 0 ? View.VISIBLE : View.GONE);
        if (pageAdapter != null) {
            pageAdapter.clearFragments();
        }
        if (pendingSticker != null) {
            sortAdapter.setSelectedById(pendingSticker.getCategory());
            currentPage = sortAdapter.getCurrentPosition2();
        }
        // A negative position from the category lookup, for example -1, falls back to the first
        // page.
        if (currentPage < 0) {
            currentPage = 0;
        }

         pageAdapter = new EditDataPageAdapter(this,
                this.sortItems, this.dataUrl, "effect_faceblock", false,
                this.pageSize, new DataSelectionFragment.DataSelectionListener() {
            @Override
            public void onDataChanged(int loadedPage, ArrayList data) {
                // Only the visible page's load is handled. It hides the spinner and, if a pending
                // sticker belongs to this category, restores its page and item the same way
                // restoreSelection does.
                if (loadedPage == currentPage) {
                    loadingView.setVisibility(View.GONE);
                    currentCategory = sortItems.get(loadedPage).getId();
                    if (pendingSticker != null && pendingSticker.getCategory().equals(currentCategory)) {
                        lastCategory = pendingSticker.getCategory();
                        sortAdapter.setSelectedById(pendingSticker.getCategory());
                        int pageIndex = sortAdapter.getCurrentPosition2();
                        if (pageIndex >= 0) {
                            pageAdapter.switchFragment(currentPage, pageIndex);
                            currentPage = pageIndex;
                            sortList.smoothScrollToPosition(pageIndex);
                        }
                        viewPager.setCurrentItem(currentPage, false);
                        pageAdapter.setFragmentSelection(currentPage, pendingSticker.getShelterId());
                        selectedPosition = pageAdapter.indexOfItem(currentPage, pendingSticker.getResourceId());
                    }
                }
            }

            @Override
            public void onItemClick(int position, Object item, ISortApi category) {
                currentCategory = category.getId();
                lastCategory = currentCategory;
                selectedPosition = position;
                pageAdapter.findSelected(currentCategory, selectedPosition);
                // A style is only built when detection has run and there is a free face, a
                // selected sticker or a single sticker under edit; otherwise the user is told that
                // no face was found.
                if (faceData != null && (faceData.getItems().size() > 0 || selectedStickers.size() > 0 || singleEditMode)){
                    //替换合成图
                    applySelectedStyle();
                }else {
                    //如果没检测到人脸，先提示用户检测人脸
                    showNoFaceAlert();
                }
            }
        });

        viewPager.setAdapter(pageAdapter);
        viewPager.setCurrentItem(currentPage, false);
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps currentPage, currentCategory and the sort list's highlight and scroll in
                // step when the user swipes between pages.
                currentPage = position;
                currentCategory = sortItems.get(position).getId();
                sortAdapter.setSelectedById(sortItems.get(position).getId());
                sortList.smoothScrollToPosition(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Builds a playable style from the item's downloaded file (mlocalpath) on a worker thread and
     * registers it with ShelterMediaManager. onEnd then applies it to the selected stickers or to
     * the single pending sticker.
     */
    public void createStickerFromStyle(StyleInfo styleInfo) {
        ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {
            StyleInfo temStyleInfo;

            @Override
            public void onBackground() {
                try {
                    MediaObject mediaObject = new MediaObject(getContext(), styleInfo.mlocalpath);
                    temStyleInfo = ShelterMediaManager.getInstance().createStyle(getContext(), mediaObject, new File(PathUtils2.getShelterPath()));
                    // The new style's shelterId is set to the source item's resourceId.
                    // restoreSelection later uses getShelterId to select the item in the page
                    // fragment.
                    temStyleInfo.shelterId = styleInfo.resourceId;
                    ShelterMediaManager.getInstance().getStyleList().add(temStyleInfo);
                    ShelterMediaManager.getInstance().put(temStyleInfo);
                } catch (InvalidArgumentException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onEnd() {
                super.onEnd();
                // temStyleInfo stays null when the MediaObject or style creation threw, so nothing
                // is applied.
                if (temStyleInfo == null)
                    return;

                if (!singleEditMode)
                    applyStyleToStickers(temStyleInfo);
                else
                    applyStyleToSticker(pendingSticker, temStyleInfo);
            }
        });
    }

    /**
     * Restyles one sticker in single-edit mode and re-exports it, with no undo step and no change
     * to selectedStickers.
     */
    private void applyStyleToSticker(StickerInfo sticker, StyleInfo styleInfo) {
        sticker.setStyleId(styleInfo.pid);
        sticker.setCategory(styleInfo.category, styleInfo.icon);
        sticker.setResourceId(styleInfo.resourceId);
        sticker.setShelterId(styleInfo.shelterId);
        applyStickerToVideo(sticker);
    }

    @Override
    public int onBackPressed2() {
        if (editorHost.isPlaying()) {
            editorHost.onVideoPause();
        }
        selectedStickers.clear();
        editorHost.setLocked(false);
        pendingSticker = null;
        singleEditMode = false;
        active = false;
        faceData = null;
        faceKeys.clear();
        FaceExtractor.getInstance().release();
        return -1;
    }

    /**
     * Registers the download receiver, which onDestroyView unregisters, sets up the centred
     * horizontal category list, and starts the category request when both URLs are present;
     * otherwise it shows the loading view's URL error.
     */
    private void initSortView() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("Sticker_download_success");
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(stickerDownloadReceiver, intentFilter);
        CenterLayoutManager centerLayoutManager = new CenterLayoutManager(getContext(),
                RecyclerView.HORIZONTAL, false, false);
        sortList.setLayoutManager(centerLayoutManager);
        sortAdapter = new SortAdapter(com.bumptech.glide.Glide.with(this), getContext());
        sortList.setAdapter(sortAdapter);
        sortAdapter.enableBadge();
        sortAdapter.setOnItemClickListener((index, id) -> onSortSelected(index, id));
        if (!TextUtils.isEmpty(typeUrl) && !TextUtils.isEmpty(dataUrl)) {
            sortModel = new SortModelEx(getContext(), typeUrl, dataUrl, "effect_faceblock", new SortModel.SortResultCallback() {
                @Override
                public void onSortData(ArrayList<ISortApi> inCategories) {
                    sortItems.clear();
                    // The adapter gets its own copy of the list, so sortItems can be cleared and
                    // refilled without touching the adapter's data.
                    ArrayList<ISortApi> temData = new ArrayList<>();
                    temData.addAll(inCategories);
                    sortAdapter.setItems(temData, 0);
                    sortAdapter.setSelectedById(lastCategory);
                    loadingView.setVisibility(View.GONE);
                    sortItems.addAll(inCategories);
                    // An empty category list is treated like a failed load, so the loading view
                    // shows the data_null message and the pager is never built.
                    if (sortItems.size() <= 0) {
                        onFailed(getString(R.string.data_null));
                    } else {
                        initPager();
                    }
                }

                @Override
                public void onFailed(String error) {
                    loadingView.setVisibility(View.VISIBLE);
                    loadingView.loadError(error);
                }
            });

            // minVersion from the arguments is sent with the request; reloadLoading repeats the
            // same call.
            sortModel.getApiSort(minVersion);
        } else {
            loadingView.setVisibility(View.VISIBLE);
            loadingView.loadError(getString(R.string.url_null), false);
        }
    }

    /**
     * Handles a tap in the category list by moving the pager and page fragments to that category
     * and opening the new page on its first entry.
     */
    private void onSortSelected(int position, String categoryId) {
        sortList.smoothScrollToPosition(position); // 将滚动到当前选中位置
        currentCategory = categoryId;
        // setCurrentItem can run onPageSelected, which rewrites currentPage, so the old value is
        // captured first.
        int oldPage = currentPage;
        if (viewPager.getCurrentItem() != position) {
            viewPager.setCurrentItem(position, true);
        }
        if (pageAdapter != null) {
            // switchFragment gets the old page, taken before the pager's page callback moved
            // currentPage.
            pageAdapter.switchFragment(oldPage, position);
            pageAdapter.setFragmentValue(position, 0);
        }
        currentPage = position;
    }

    private void onConfirmClick(View view) {
        //编辑结束
        onBackPressed2();
    }

    /**
     * Removes every selected sticker from the sticker store and the video, refreshes the editor,
     * clears the item highlight, then runs face detection again so the freed faces can get new
     * stickers.
     */
    private void onNoneClick(View view) {
        for (StickerInfo sticker : selectedStickers) {
            editorHost.getParamHandler().removeSticker(sticker);
            sticker.removeListLiteObject(editorHost.getEditorVideo());
            editorHost.getEditorVideo().deletePIP(sticker.getPip(), true);
        }
        editorHost.getEditor().refresh();
        pageAdapter.findSelected(currentCategory, -1);
        editorHost.getParamHandler().notifyStickersChanged();
        selectedStickers.clear();
        startFaceDetection();
    }

    /**
     * Called by stickerPanel when a sticker is deleted. In single-edit mode the panel closes at
     * once; otherwise the sticker leaves the target set and the panel closes when none remain.
     */
    private void onStickerDelete(Object inStickerObject) {
        pageAdapter.findSelected(currentCategory, -1);
        if (singleEditMode)
            onBackPressed2();
        else {
            selectedStickers.remove((StickerInfo) inStickerObject);
            if (selectedStickers.size() == 0)
                onBackPressed2();
        }
    }

    /**
     * Factory that stores the category URL, data URL and minimum version in the arguments, where
     * onAttach reads them.
     */
    public static ShelterFromFragment newInstance(String typeUrl, String dataUrl, int minVersion) {
        ShelterFromFragment fragment = new ShelterFromFragment();
        Bundle bundle = new Bundle();
        bundle.putString(P_TYPE_URL, typeUrl);
        bundle.putString(P_DATA_URL, dataUrl);
        bundle.putInt(P_VERSION, minVersion);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Preview view from the host; its width and height scale face rects, feed the face detector
     * and size exported stickers.
     */
    private FrameLayout previewContainer;
    /**
     * Keys of detected faces that no existing sticker covers yet; applyStyleToStickers creates one
     * new sticker per entry.
     */
    private ArrayList<String> faceKeys = new ArrayList<>();
    /**
     * Receives the detector's result. Each sticker at the playhead is checked by recognising its
     * stored face bitmap, and a match removes that face from faceKeys and faceData and adds the
     * sticker to selectedStickers.
     */
    private FaceExtractor.FaceExtractCallback faceDetectCallback = new FaceExtractor.FaceExtractCallback() {
        @Override
        public void onFacesReady(ArrayList<String> faces, FaceResult faceResult) {
            faceKeys.clear();
            if (faces.size() > 0) {
                faceKeys.addAll(faces);
                faceData = faceResult;
                ArrayList<StickerInfo> stickers = editorHost.getParamHandler().getStickerList(editorHost.getLocation());
                for (int i = 0; i < stickers.size(); i++) {
                    StickerInfo stickerInfo = stickers.get(i);
                    Bitmap bitmap = BitmapFactory.decodeFile(stickerInfo.getFaceBitmapPath());
                    String key = FaceExtractor.getInstance().recognize(bitmap);
                    // Stickers whose face bitmap cannot be decoded, or that the recognizer answers
                    // with "false", are skipped and stay out of selectedStickers.
                    if (bitmap == null || key.equals("false"))
                        continue;
                    faceKeys.remove(key);
                    selectedStickers.add(stickerInfo);
                    // Faces already covered by a sticker are no longer offered for new stickers
                    for (FaceResult.FaceItem faceItem : faceData.getItems()) {
                        if (faceItem.getKey().equals(key)) {
                            faceData.getItems().remove(faceItem);
                            break;
                        }
                    }
                }
            } else {
                // No face was found in the frame; faceData keeps its previous value.
                showToast(R.string.vemultitrack_face_not_found);
            }
        }
    };
    private SortModelEx sortModel;

    /**
     * Prepares the shared FaceExtractor with the aspect ratio, preview size and scenes, then
     * captures the frame at the current play position. Results arrive in faceDetectCallback. It
     * runs on view creation, when the panel is shown again and after clearing stickers.
     */
    private void startFaceDetection() {
        FaceExtractor.getInstance().prepare(
                hostContext, editorHost.getParamHandler().getProportion(),
                previewContainer.getWidth(), previewContainer.getHeight(),
                editorHost.getCurrentScene(), editorHost.getSceneList(), faceDetectCallback);
        FaceExtractor.getInstance().startCapture(TimeUtils.convertTime(editorHost.getCurrentPosition()));
    }

    private void initViews() {
        previewContainer = editorHost.getContainer();
        sortList = (RecyclerView) findView(R.id.sticker_sort);
        viewPager = (ViewPager2) findView(R.id.viewpager);
        loadingView = (CustomLoadingView) findView(R.id.loading);
        // Cancel on the loading view closes the panel. Retry re-requests the categories and
        // returns false when no model exists yet, for example when the URLs were missing.
        CustomLoadingView.OnCustomLoadingListener loadListener = new CustomLoadingView.OnCustomLoadingListener() {
            @Override
            public void onCancel() {
                onBackPressed2();
            }

            @Override
            public boolean reloadLoading() {
                if (sortModel != null) {
                    sortModel.getApiSort(minVersion);
                    return true;
                }
                return false;
            }
        };
        loadingView.setListener(loadListener);
    }

    /**
     * Reads the arguments and casts the host context to EditorView; attaching to an activity that
     * does not implement it throws ClassCastException here.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Bundle bundle = getArguments();
        if (bundle != null) {
            typeUrl = bundle.getString(P_TYPE_URL);
            dataUrl = bundle.getString(P_DATA_URL);
            minVersion = bundle.getInt(P_VERSION);
        }
        editorHost = (EditorView) context;
    }

    /**
     * Order matters: initViews must set previewContainer and the loading view before
     * startFaceDetection reads the container size and initSortView uses the loading view.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_edit_shelter_from, container, false);
        findView(R.id.btnSure).setOnClickListener(view -> onConfirmClick(view));
        findView(R.id.sort_none).setOnClickListener(view -> onNoneClick(view));
        initViews();
        startFaceDetection();
        initSortView();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (sortModel != null) {
            sortModel.recycle();
        }
    }

    /**
     * Pairs with the registration in initSortView, which runs from onCreateView, so the receiver
     * lives exactly as long as the view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(stickerDownloadReceiver);
    }

    /**
     * When the panel becomes visible again, faces are re-detected, the selection is restored, the
     * pending sticker is focused in stickerPanel, and downloads are handled again through active.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            startFaceDetection();
            restoreSelection();
            if (pendingSticker != null) {
                stickerPanel.setCurrentSticker(pendingSticker);
            }
            active = true;
        }
    }

    /**
     * Switches to single-edit mode for the given sticker. If the lists are already built, the
     * selection is restored at once; otherwise onDataChanged restores it once the sticker's
     * category page loads.
     */
    public void setEditingSticker(StickerInfo sticker) {
        pendingSticker = sticker;
        singleEditMode = true;

        if (sticker != null && sortAdapter != null) {
            if (pageAdapter != null) {
                restoreSelection();
            }
            active = true;
        }
    }

    private static void onAlertConfirm(DialogInterface dialog, int which) {

    }

    /**
     * Shows the no-face dialog, whose button does nothing, and clears the item highlight in the
     * current category so no item looks applied.
     */
    private void showNoFaceAlert() {
       AlertDialogHelper.showAlert(hostContext,
                        "", hostContext.getString(R.string.vemultitrack_face_not_found_msg),
                        hostContext.getString(R.string.sure))
                .setPositiveButton((dialog, which) -> ShelterFromFragment.onAlertConfirm(dialog, which));
        selectedPosition = -1;
        currentCategory = sortAdapter.getSelectedItem().getId();
        lastCategory = currentCategory;
        pageAdapter.findSelected(currentCategory, selectedPosition);
    }

    /**
     * Sticker panel supplied by the host. It reports deletions and the focused sticker index, and
     * displays the target stickers.
     */
    private EditController stickerPanel;

    public void setStickerPanel(EditController stickerPanel) {
        this.stickerPanel = stickerPanel;
        this.stickerPanel.setOnDeleteListener((v) -> onStickerDelete(v));
    }

    /**
     * Handles the download broadcast only while active. The item position comes from the
     * "downloaded_item_position" extra, -1 if absent, and then follows the same checks as an item
     * click.
     */
    private final BroadcastReceiver stickerDownloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (active && TextUtils.equals("Sticker_download_success", action)) {
                selectedPosition = intent.getIntExtra("downloaded_item_position", -1);
                currentCategory = sortAdapter.getSelectedItem().getId();
                lastCategory = currentCategory;
                pageAdapter.findSelected(currentCategory, selectedPosition);
                if (faceData != null && (faceData.getItems().size() > 0 || selectedStickers.size() > 0 || singleEditMode)){
                    //替换合成图
                    applySelectedStyle();
                }else {
                    //如果没检测到人脸，先提示用户检测人脸
                    showNoFaceAlert();
                }
            }
        }
    };

    /**
     * Exports one sticker into the host's video at the preview size, for example 1080x1920, which
     * gives an aspect of 0.5625. The sticker's earlier objects are removed from the video first,
     * then StickerExporter writes it again. A zero-height container gives an infinite aspect,
     * since this is float division.
     */
    private void applyStickerToVideo(StickerInfo sticker) {
        if (sticker == null)
            return;

        View view = editorHost.getContainer();
        int containerWidth = view.getWidth();
        int containerHeight = view.getHeight();
        sticker.setPreviewAsp((float) containerWidth / containerHeight);
        sticker.setParent(containerWidth, containerHeight);

        VirtualVideo virtualVideo = editorHost.getEditorVideo();
        sticker.removeListLiteObject(virtualVideo);
        new StickerExporter(hostContext, sticker, containerWidth, containerHeight).exportTo(virtualVideo);
    }

}
