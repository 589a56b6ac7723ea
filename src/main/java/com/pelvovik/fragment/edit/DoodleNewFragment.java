/*
 * Runs a doodle-drawing panel on top of a video editor host that the attaching activity supplies
 * as EditorView. On creation it inflates a pad or phone layout and wires the brush controls: size,
 * alpha and hardness sliders, a shape list, a colour palette, an eyedropper, pen or eraser, and
 * undo and redo. It then requests brush categories for the sort list and ViewPager2 pages, and
 * adds a DoodleView overlay to the host container. Touches on the overlay lazily create one
 * DoodleInfo, register it with the host and draw strokes with the current colour, ratios and
 * shape. Leaving the panel either saves a cover icon in the background or discards an untouched
 * doodle, then clears the container and unlocks the host.
 */
package com.pelvovik.fragment.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.pelvovik.adapter.EditDataPageAdapter;
import com.pelvovik.adapter.ShapeAdapter;
import com.pelvovik.adapter.SortAdapter;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.fragment.subtitle.SubtitleColorFragment;
import com.pelvovik.manager.DataManager;
import com.pelvovik.manager.DoodleManager;
import com.pelvovik.manager.DraftManager;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.manager.layoutmanager.WrapContentLinearLayoutManager;
import com.pelvovik.model.ICategoryApi;
import com.pelvovik.model.ISortApi;
import com.pelvovik.model.SortModelEx;
import com.pelvovik.model.doodle.DoodleInfo;
import com.pelvovik.model.doodle.DoodleInfoConfig;
import com.pelvovik.model.doodle.ShapeInfo;
import com.pelvovik.mvp.model.SortModel;
import com.pelvovik.ui.ColorDragView;
import com.pelvovik.ui.ExtSeekBar2;
import com.pelvovik.ui.StrawColorView;
import com.pelvovik.ui.TextColorpickerView;
import com.pelvovik.ui.edit.DoodleView;
import com.pelvovik.ui.loading.CustomLoadingView;
import com.vecore.BaseVirtualView;
import com.vecore.VirtualVideo;
import com.vecore.base.lib.utils.FileUtils;
import com.vecore.base.lib.utils.ThreadPoolUtils;
import com.vecore.exception.InvalidArgumentException;
import com.vecore.models.Scene;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.edit.callback.EditorView;

import app.media.TimeUtils;
import app.media.PathUtils2;
import app.media.CanvasSizeUtils;
import app.media.DialogUtils;

/**
 * 涂鸦
 */
public class DoodleNewFragment extends BaseFragment {
    /**
     * Assigned in onAttach by casting the Context, so the hosting activity must implement
     * EditorView or attaching throws ClassCastException.
     */
    private EditorView editorHost;
    private ImageView strawButton, swatchesButton, reductionButton, revokeButton;
    private LinearLayout colorSelectLayout,colorPanel;


    private SubtitleColorFragment subtitleColorFragment;
    private StrawColorView strawColorView;
    private TextColorpickerView colorPicker;
    private RecyclerView sortList,shapeList;
    private SortAdapter sortAdapter;
    private ShapeAdapter shapeAdapter;
    private EditDataPageAdapter pageAdapter;
    private ViewPager2 viewPager;
    private ColorDragView colorDragView;
    /**
     * One list instance shared by the sort adapter and the page adapter; each category result
     * clears and refills it instead of replacing it.
     */
    private final ArrayList<ISortApi> sortItems = new ArrayList();

    /**
     * Index of the visible brush page, kept in step with the sort list selection and the
     * ViewPager2 position.
     */
    private int currentPage = 0;
    /**
     * Brush ratios in the range 0..1, taken from seek bar progress divided by its max; with a max
     * of 100 the default size shows as progress 30.
     */
    private float sizeRatio = 0.3f,hardnessRatio = 1.0f,alphaRatio = 1.0f;
    private RadioGroup menuGroup;
    private RadioButton hardnessButton,penButton,eraserButton;
    private ExtSeekBar2 valueSeekBar;
    private CustomLoadingView loadingView;
    private SortModelEx sortModel;
    /**
     * pendingEffectId remembers the last brush item clicked, so the sort list can reselect it
     * after a category reload.
     */
    private String resTypeUrl, effectUrl, selectedEffectId,pendingEffectId;
    private DoodleInfo doodleInfo;
    /**
     * Last brush config applied from the pager; restored when switching from eraser back to pen,
     * and cleared whenever a new DoodleInfo is created.
     */
    private DoodleInfoConfig savedConfig;
    /**
     * previewMessageWhat tags snapshot messages; shapeMode -1 matches the "none" entry of the
     * shape list, meaning freehand.
     */
    private int  previewMessageWhat = 12,selectedColor = Color.WHITE,shapeMode = -1;
    /**
     * True until page 0 first reports its data; reset on every back press so the next opening
     * highlights the selection again.
     */
    private boolean  initialLoad = true;

    /**
     * Bound to the looper of the thread that constructs the fragment, so bitmaps captured on a
     * pool thread are handled there and not on the worker.
     */
    private Handler previewHandler = new Handler(Looper.myLooper(),new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message message) {
            // Only snapshot messages are handled, and only while a host is attached.
            if (message.what == previewMessageWhat && editorHost != null) {
                Bitmap bitmap = (Bitmap) message.obj;
                colorPicker.setVisibility(View.VISIBLE);
                // Hands the picker the whole bitmap (normalised rect 0..1) together with the
                // container's pixel size.
                colorPicker.setOriginalDrawable(bitmap, 0.0f, new RectF(0.0f, 0.0f, 1.0f, 1.0f),
                        editorHost.getContainer().getWidth(),
                        editorHost.getContainer().getHeight());
                //吸色时才显示
                colorSelectLayout.setVisibility(View.VISIBLE);
                // Seeds the eyedropper swatch with the colour under the picker's current position.
                strawColorView.setColor(colorPicker.getColor());
            }
            // Returning false lets Handler.handleMessage run too, which the plain Handler leaves
            // empty.
            return false;
        }
    });


    /**
     * 确保 DoodleInfo 已创建。
     */
    private void ensureDoodleInfo() {
        // Idempotent: only the first call after a reset, or after a back press nulls doodleInfo,
        // builds a new doodle.
        if (doodleInfo != null) {
            return;
        }
        doodleInfo = new DoodleInfo();
        // The new doodle spans 3 s from the playhead, clipped to the video end: a playhead at 2 s
        // with a 10 s video gives 2–5 s, and 8 s gives 8–10 s.
        float start = TimeUtils.ms2s(editorHost.getCurrentPosition());
        float end = Math.min(start + 3f, TimeUtils.ms2s(editorHost.getDuration()));
        doodleInfo.setTimeLine(start, end);
        BaseVirtualView editor = editorHost.getEditor();
        // Gives the doodle the editor's preview size so it has the dimensions of the preview it is
        // drawn over.
        doodleInfo.getDoodle().setPreviewSize(editor.getPreviewWidth(), editor.getPreviewHeight());
        doodleInfo.setConfig(DoodleManager.getInstance().getBaseConfig(getContext()));
        // A fresh doodle starts from the base brush, so a brush chosen for an earlier doodle is no
        // longer restored by the pen button.
        savedConfig = null;
        // Registers the doodle with the edit parameters and pushes it to the player so strokes
        // become visible.
        editorHost.getParamHandler().addDoodle(doodleInfo, true);
        editorHost.getEditorVideo().updateDoodle(doodleInfo.getDoodle());
        // During onCreateView the pager does not exist yet; initPager later picks the selection
        // from the doodle's config.
        if (pageAdapter == null) {
            return;
        }
        // Resets the category list to its first entry and moves the pager and its selection to
        // match.
        sortAdapter.setSelectedPosition(0);
        pageAdapter.switchFragment(currentPage, sortAdapter.getCurrentPosition2());
        currentPage = sortAdapter.getCurrentPosition2();
        viewPager.setCurrentItem(currentPage, false);
        pageAdapter.findSelected(sortAdapter.getSelectedId(), 0);
    }

    /**
     * 统一刷新撤销/恢复按钮的启用状态。
     */
    private void updateRevokeButtons() {
        // With no doodle there is nothing to undo or redo, so both buttons are disabled.
        if (doodleInfo == null) {
            revokeButton.setEnabled(false);
            reductionButton.setEnabled(false);
            return;
        }
        revokeButton.setEnabled(doodleInfo.isRevoke());
        reductionButton.setEnabled(doodleInfo.isReduction());
    }

    /**
     * 将绘制覆盖层加入编辑容器，触控事件驱动涂鸦渲染。
     */
    private void attachDoodleView() {
        // A new overlay is added on each call (creation and every unhide); back press removes all
        // container views, so overlays do not pile up across openings.
        DoodleView view = new DoodleView(getContext());
        view.setListener(new DoodleView.OnDoodleListener() {
            @Override
            public void onDown(float x, float y, float z) {
                // The first touch after a back press recreates the doodle before the stroke is
                // initialised.
                ensureDoodleInfo();
                // The eraser passes shape -1, so it always erases freehand whatever shape is
                // selected.
                if (eraserButton.isChecked()) {
                    doodleInfo.initDoodle(selectedColor, sizeRatio, alphaRatio, hardnessRatio, -1);
                } else {
                    doodleInfo.initDoodle(selectedColor, sizeRatio, alphaRatio, hardnessRatio, shapeMode);
                }
                doodleInfo.startPoint(x, y, z, 0L);
            }

            @Override
            public void onMove(float x, float y, float z) {
                doodleInfo.painting(x, y, z, 0L);
            }

            @Override
            public void onUp() {
                // Hides the host's preview image once a stroke ends.
                editorHost.getPreviewImage().setVisibility(View.GONE);
                doodleInfo.endPoint();
                // A finished stroke can change whether undo or redo is possible.
                updateRevokeButtons();
            }
        });
        editorHost.getContainer().addView(view);
        // Highlights the current colour in the palette when the overlay is re-attached.
        if (null != colorDragView)
            colorDragView.setSelectColor(selectedColor);
        ensureDoodleInfo();
    }


    /**
     * Needs both the resource-type URL and the effect URL; without them an error is shown with no
     * retry, because sortModel stays null and reloadLoading returns false.
     */
    private void loadSortModel() {
        UIConfiguration uiConfig = SdkEntry.getSdkService().getUIConfig();
        resTypeUrl = uiConfig.mResTypeUrl;
        effectUrl = uiConfig.getEffectUrl();
        if (!TextUtils.isEmpty(resTypeUrl) && !TextUtils.isEmpty(effectUrl)) {
            // "doodleeffect" is the same type key later given to EditDataPageAdapter.
            sortModel = new SortModelEx(getContext(), resTypeUrl, effectUrl, "doodleeffect",
                    new SortModel.SortResultCallback() {
                        @Override
                        public void onSortData(ArrayList<ISortApi> apis) {
                            // Refills the shared list in place so the adapters holding it see the
                            // new items.
                            sortItems.clear();
                            if (apis != null && apis.size() > 0) {
                                sortItems.addAll(apis);
                            }
                            sortAdapter.setItems(sortItems, 0);
                            // Reselects the brush category remembered from the last item click
                            // after a reload.
                            sortAdapter.setSelectedById(pendingEffectId);
                            // An empty result is routed to onFailed, showing the error view and
                            // building no pages.
                            if (sortItems.size() <= 0) {
                                onFailed(getString(R.string.data_null));
                            } else {
                                initPager();
                            }
                        }

                        @Override
                        public void onFailed(String message) {
                            // The error view's retry calls reloadLoading, which repeats getApiSort
                            // on this same model.
                            loadingView.setVisibility(View.VISIBLE);
                            loadingView.loadError(message);
                        }
                    }
            );
            sortModel.getApiSort();
        } else {
            loadingView.setVisibility(View.VISIBLE);
            loadingView.loadError(getString(R.string.url_null), false);
        }
    }



    /**
     * 初始化取色器入口并绑定交互。
     */
    private void initColorViews() {
        strawButton = (ImageView) findView(R.id.color_straw);
        swatchesButton = (ImageView) findView(R.id.color_swatches);
        strawColorView = (StrawColorView) findView(R.id.staraw_color);
        colorSelectLayout = (LinearLayout) findView(R.id.ll_color_select);
        strawButton.setOnClickListener(this::onStrawButtonClick);
        swatchesButton.setOnClickListener(this::onSwatchesClick);
        strawColorView.setOnClickListener(this::onStrawColorClick);
    }
    /**
     * Shape codes -1 (none), 0 line, 1 triangle, 2 rect, 3 oval and 4 hexagon become the last
     * argument of initDoodle.
     */
    private void initShapeList() {
        shapeList = (RecyclerView) findView(R.id.rvShape);
        shapeList.setLayoutManager(new WrapContentLinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        shapeAdapter = new ShapeAdapter(getContext(), Glide.with(this));
        shapeList.setAdapter(shapeAdapter);
        // A click only stores the mode; it takes effect when the next stroke starts in onDown.
        shapeAdapter.setOnItemClickListener((position, info) -> onShapeSelected(position, (ShapeInfo) info));
        ArrayList<ShapeInfo> shapes = new ArrayList<>();
        shapes.add(new ShapeInfo(getString(R.string.vemultitrack_none), R.drawable.ic_shape_none, -1));
        shapes.add(new ShapeInfo(getString(R.string.vemultitrack_line), R.drawable.ic_shape_line, 0));
        shapes.add(new ShapeInfo(getString(R.string.vemultitrack_triangle), R.drawable.ic_shape_triangle, 1));
        shapes.add(new ShapeInfo(getString(R.string.vemultitrack_rect), R.drawable.ic_shape_rect, 2));
        shapes.add(new ShapeInfo(getString(R.string.vemultitrack_oval), R.drawable.ic_shape_oval, 3));
        shapes.add(new ShapeInfo(getString(R.string.vemultitrack_hexagon), R.drawable.ic_shape_hexagon, 4));
        shapeAdapter.setShapes(shapes);

    }

    /**
     * The pager is found here, but its adapter is only created in initPager once category data
     * arrives.
     */
    private void initSortList() {
        sortList = (RecyclerView) findView(R.id.rv_sort);
        viewPager = (ViewPager2) findView(R.id.viewpager);
        sortList.setLayoutManager(new WrapContentLinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        sortAdapter = new SortAdapter(Glide.with(this), getContext());
        sortList.setAdapter(sortAdapter);
        sortAdapter.setOnItemClickListener(this::onSortSelected);
    }

    /**
     * Requires rootView to be inflated. colorPicker is not found here; it must be supplied through
     * setColorPicker before any handler that touches it runs.
     */
    private void initMainViews() {
        // -------------------- get views --------------------
        findView(R.id.btnSure).setOnClickListener(this::onSureClick);
        loadingView = (CustomLoadingView) findView(R.id.loading);
        loadingView.setListener(new CustomLoadingView.OnCustomLoadingListener() {
            @Override public void onCancel() {
                onBackPressed2();
            }
            // Returns true only when a new category request was actually started.
            @Override public boolean reloadLoading() {
                if (sortModel != null) {
                    sortModel.getApiSort();
                    return true;
                }
                return false;
            }
        });
        valueSeekBar = (ExtSeekBar2) findView(R.id.barValue);
        valueSeekBar.setOnSeekBarChangeListener(new android.widget.SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(android.widget.SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Example: progress 45 with max 100 gives ratio 0.45, stored in whichever
                    // value the checked menu tab edits.
                    float ratio = progress * 1.0f / seekBar.getMax();
                    int id = menuGroup.getCheckedRadioButtonId();
                    if (id == R.id.btnSize) {
                        sizeRatio = ratio;
                    } else if (id == R.id.btnAlpha) {
                        alphaRatio = ratio;
                    } else if (id == R.id.btnHardness) {
                        hardnessRatio = ratio;
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(android.widget.SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(android.widget.SeekBar seekBar) {

            }
        });
        menuGroup = (RadioGroup) findView(R.id.rgMenu);
        menuGroup.setOnCheckedChangeListener(this::onMenuChecked);
        hardnessButton = (RadioButton) findView(R.id.btnHardness);

        penButton = (RadioButton) findView(R.id.btnPen);
        eraserButton = (RadioButton) findView(R.id.btnPenEraser);
        RadioGroup penGroup = (RadioGroup) findView(R.id.rgPen);
        penGroup.setOnCheckedChangeListener(this::onPenTypeChecked);

        // -------------------- colors --------------------
        colorPanel = (LinearLayout) findView(R.id.hsv_color);
        colorDragView = (ColorDragView) findView(R.id.color);
        colorDragView.setShowSelect(true);
        colorDragView.setColorChangedListener(this::onColorChanged);

        // -------------------- revoke/reduction --------------------
        revokeButton = (ImageView) findView(R.id.btn_revoke);
        reductionButton = (ImageView) findView(R.id.btn_reduction);
        revokeButton.setOnClickListener(this::onRevokeClick);
        reductionButton.setOnClickListener(this::onReductionClick);

        // -------------------- sort --------------------
        initSortList();

        // -------------------- shape --------------------
        initShapeList();

        //取色器
        initColorViews();
    }

    /**
     * The picker itself appears only after the background snapshot reaches previewHandler.
     */
    private void onStrawButtonClick(View v) {
        strawButton.setSelected(true);
        captureSnapshotAsync();
    }


    /**
     * Hides the eyedropper and swaps the edit panel for the colour fragment.
     */
    private void onSwatchesClick(View v) {
        colorPicker.setVisibility(View.GONE);
        strawButton.setSelected(false);
        // 打开字幕颜色面板
        showSubtitleColorPicker();
    }

    /**
     * Makes the eyedropper colour current; the palette gets -2, the value every path uses when the
     * colour comes from outside the palette.
     */
    private void onStrawColorClick(View v) {
        strawColorView.setShowSelect(true);
        colorDragView.setSelectColor(-2);
        selectedColor = strawColorView.getColor();
        colorPicker.setVisibility(View.GONE);
        strawButton.setSelected(false);
    }

    private void onShapeSelected(int position, ShapeInfo info) {
        // Stored only; read when the next pen stroke starts.
        shapeMode = info.getShapeMode() ;

    }

    /**
     * The old page is captured before currentPage is overwritten, so the adapter can switch from
     * it to the new one.
     */
    private void onSortSelected(int position, String id) {
        hideColorPicker();
        selectedEffectId = id;
        int oldPage = currentPage;
        // Scrolls only when the pager is not already on that page.
        if (viewPager.getCurrentItem() != position) {
            viewPager.setCurrentItem(position, true);
        }
        if (pageAdapter != null) {
            pageAdapter.switchFragment(oldPage, position);
            pageAdapter.setFragmentValue(position, 0);
        }
        currentPage = position;
    }

    private void onSureClick(View v) {
        onBackPressed2();
    }

    /**
     * Hides every sub-panel, then shows the one for the checked tab.
     */
    private void onMenuChecked(RadioGroup group, int checkedId) {
        colorPanel.setVisibility(View.GONE);
        shapeList.setVisibility(View.GONE);
        valueSeekBar.setVisibility(View.GONE);
        hideColorPicker();
        // Defaults to max, so tabs without a slider set progress to max while the bar is hidden;
        // for size 0.3 with max 100 gives progress 30, and 0.456 truncates to 45.
        float ratio = valueSeekBar.getMax();
        if (checkedId == R.id.btnSize) {
            ratio = sizeRatio * valueSeekBar.getMax();
            valueSeekBar.setVisibility( View.VISIBLE);
        } else if (checkedId == R.id.btnAlpha) {
            ratio = alphaRatio * valueSeekBar.getMax();
            valueSeekBar.setVisibility(View.VISIBLE);
        } else if (checkedId == R.id.btnHardness) {
            ratio = hardnessRatio * valueSeekBar.getMax();
            valueSeekBar.setVisibility(View.VISIBLE);
        } else if (checkedId == R.id.btnShape) {
            shapeList.setVisibility(View.VISIBLE);
        } else if (checkedId == R.id.btnColor) {
            colorPanel.setVisibility(View.VISIBLE);
        }
        valueSeekBar.setProgress((int) (ratio));
    }

    /**
     * The eraser uses the erase config; the pen restores the last chosen brush, or the base brush
     * if none was chosen since this doodle was created.
     */
    private void onPenTypeChecked(RadioGroup group, int checkedId) {
        ensureDoodleInfo();
        if (checkedId == R.id.btnPenEraser) {
            doodleInfo.setConfig(DoodleManager.getInstance().getEraseConfig(getContext()));
            return;
        }
        if (savedConfig == null) {
            doodleInfo.setConfig(DoodleManager.getInstance().getBaseConfig(getContext()));
        } else {
            doodleInfo.setConfig(savedConfig);
        }
    }

    /**
     * A palette pick replaces any eyedropper colour and clears the swatch's selected state.
     */
    private void onColorChanged(int color, int alpha) {
        selectedColor = color ;
        hideColorPicker();
        strawColorView.setShowSelect(false);
    }

    /**
     * Undo is a no-op without a doodle; afterwards both buttons are refreshed from the doodle's
     * state.
     */
    private void onRevokeClick(View v) {
        if (doodleInfo == null) {
            return;
        }
        doodleInfo.revoke();
        updateRevokeButtons();
    }

    /**
     * Redo is a no-op without a doodle; afterwards both buttons are refreshed from the doodle's
     * state.
     */
    private void onReductionClick(View v) {
        if (doodleInfo == null) {
            return;
        }
        doodleInfo.reduction();
        updateRevokeButtons();
    }

    /**
     * 抓取当前帧截图，便于取色器定位坐标。
     */
    private void captureSnapshot() {
        // Runs on a pool thread. It builds a throwaway VirtualVideo from copies of the host scenes
        // with the host's aspect (1920×1080 gives 1.78), loads the edit data and grabs the frame
        // at the playhead into a container-sized bitmap.
        VirtualVideo video = new VirtualVideo();
        List<Scene> sceneList = editorHost.getSceneList();
        float aspect = editorHost.getEditor().getVideoWidth() * 1.0f / editorHost.getEditor().getVideoHeight();
        video.setPreviewAspectRatio(aspect);
        for (Scene scene : sceneList) {
            video.addScene(scene.copy());
        }
        DataManager.loadPreview(video, editorHost.getParamHandler().getEditData(hostContext), 0, false);
        Bitmap bitmap = Bitmap.createBitmap(editorHost.getContainer().getWidth(),
                editorHost.getContainer().getHeight(), Bitmap.Config.ARGB_8888);
        // Clamps the playhead time so the snapshot time is never negative.
        float startTime = (float) Math.max(0.0, TimeUtils.ms2s(editorHost.getCurrentPosition()));
        // Only a successful snapshot is posted, after a 200 ms delay, to the handler that shows
        // the picker.
        if (video.getSnapshot(hostContext, startTime, bitmap, true)) {
            Message message = previewHandler.obtainMessage(previewMessageWhat, bitmap);
            previewHandler.sendMessageDelayed(message, 200);
        }
        // The temporary video is released whether or not the snapshot succeeded.
        video.release();
    }



    public static DoodleNewFragment newInstance() {
        return new DoodleNewFragment();
    }

    /**
     * 异步抓帧。
     */
    private void captureSnapshotAsync() {
        ThreadPoolUtils.executeEx(this::captureSnapshot);
    }

    /**
     * The colour fragment is created and added once into ll_fragment; later calls only swap panel
     * visibility.
     */
    private void showSubtitleColorPicker() {
        if (subtitleColorFragment == null) {
            subtitleColorFragment = SubtitleColorFragment.newInstance(-2);
            getChildFragmentManager()
                    .beginTransaction()
                    .add(R.id.ll_fragment, subtitleColorFragment)
                    .show(subtitleColorFragment)
                    .commitAllowingStateLoss();

            subtitleColorFragment.setOnSubtitleColorListener(new SubtitleColorFragment.SubtitleColorListener() {
                @Override
                public void onConfirm(boolean custom, int color) {
                    // A custom colour is shown in the eyedropper swatch and deselects the palette;
                    // a preset hides the swatch row.
                    if (custom){
                        colorSelectLayout.setVisibility(View.VISIBLE);
                        strawColorView.setColor(color);
                        strawColorView.setShowSelect(true);
                        colorDragView.setSelectColor(-2);
                    }
                    else {
                        colorSelectLayout.setVisibility(View.GONE);
                    }
                    selectedColor = color;
                    // Confirming swaps back from the colour fragment to the edit panel.
                    findView(R.id.ll_subtitle_edit).setVisibility(View.VISIBLE);
                    findView(R.id.ll_fragment).setVisibility(View.GONE);
                }

                @Override
                public void onColorChanged(int color) {
                    // Live changes apply immediately, even before confirming.
                    selectedColor = color;
                }
            });
        }
        findView(R.id.ll_subtitle_edit).setVisibility(View.GONE);
        findView(R.id.ll_fragment).setVisibility(View.VISIBLE);
    }

    /**
     * Requires the item's archive to exist locally. It unzips it once into the config folder,
     * skipping that when the folder exists, then parses the config and applies it.
     */
    private void applyDoodleConfig(ICategoryApi api) {
        if (api == null) {
            return;
        }
        if (!FileUtils.isExist(api.getLocalPath())) {
            return;
        }
        DoodleInfoConfig config = new DoodleInfoConfig(sortAdapter.getSelectedItem(), api);
        if (!FileUtils.isExist(config.getLocalPath())) {
            try {
                FileUtils.unzip(api.getLocalPath(), config.getLocalPath());
            } catch (IOException e) {
                // An unzip failure is shown as a message and leaves the current brush unchanged.
                showMessage(e.toString());
                return;
            }
        }
        DoodleManager.getInstance().parsingConfig(config);
        ensureDoodleInfo();
        // Checking the pen can fire onPenTypeChecked, which applies the old brush, so the new
        // config must be set after this call.
        penButton.setChecked(true);
        doodleInfo.setConfig(config);
        savedConfig = config;
        // When the brush disables hardness, the tab is hidden and, if active, replaced by size so
        // the slider does not edit a hidden value.
        if (doodleInfo.getConfig().isDisabledHardness()) {
            hardnessButton.setVisibility(View.GONE);
            if (menuGroup.getCheckedRadioButtonId() == R.id.btnHardness) {
                menuGroup.check(R.id.btnSize);
            }
        } else {
            hardnessButton.setVisibility(View.VISIBLE);
        }
    }

    private void hideColorPicker() {
        colorPicker.setVisibility(View.GONE);
        strawButton.setSelected(false);
    }

    /**
     * 初始化数据分页适配并绑定数据选择回调。
     */
    private void initPager() {
        // Runs on each category load; old page fragments are cleared before a new adapter is
        // built.
        if (pageAdapter != null) {
            pageAdapter.clearFragments();
        }
        // An existing doodle reopens on the category of its current brush.
        if (doodleInfo != null) {
            sortAdapter.setSelectedById(doodleInfo.getConfig().getSortApi().getId());
            currentPage = sortAdapter.getCurrentPosition2();
        }
        // A lookup that finds nothing can yield a negative position, which falls back to the first
        // page.
        if (currentPage < 0) {
            currentPage = 0;
        }
        pageAdapter = new EditDataPageAdapter(this, sortItems, effectUrl, "doodleeffect",
                true, 1, new DataSelectionFragment.DataSelectionListener() {
                    @Override
                    public void onDataChanged(int position, ArrayList list) {
                        // Only data from the visible page hides the loading view and updates the
                        // selected category.
                        if (position == currentPage) {
                            loadingView.setVisibility(View.GONE);
                            selectedEffectId = sortItems.get(position).getId();

                            // On the first load, page 0 also highlights the selected item.
                            if (position == 0 && initialLoad) {
                                initialLoad = false;
                                sortAdapter.setSelectedPosition(currentPage);
                                pageAdapter.findSelected(sortAdapter.getSelectedId(), 0);
                            }
                        }
                    }

                    @Override
                    public void onItemClick(int position, Object object, ISortApi sortApi) {
                        // The doodle's start time, or the playhead if there is no doodle, must
                        // fall on a valid scene, otherwise the click is ignored.
                        int time = (doodleInfo == null)
                                ? editorHost.getCurrentPosition()
                                : TimeUtils.s2ms(doodleInfo.getTimeLineStart());
                        if (!editorHost.isSceneValid(time)) {
                            return;
                        }
                        selectedEffectId = sortApi.getId();
                        pendingEffectId = selectedEffectId;
                        applyDoodleConfig((ICategoryApi) object);
                        // Clears the current page's selection after the brush is applied.
                        pageAdapter.clearSelection(currentPage);
                    }
                });
        viewPager.setAdapter(pageAdapter);
        viewPager.setCurrentItem(currentPage, false);
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            // Swiping pages keeps the sort list selection and scroll position in step.
            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                selectedEffectId = sortItems.get(position).getId();
                sortAdapter.setSelectedById(selectedEffectId);
                sortList.scrollToPosition(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

    }

    /**
     * The host must call this before the picker is used; several handlers here call colorPicker
     * unconditionally.
     */
    public void setColorPicker(TextColorpickerView textColorpickerView) {
        this.colorPicker = textColorpickerView;
        colorPicker.setListener(new TextColorpickerView.ColorListener() {
            @Override
            public void onColorSelected(int argb) {
                // A picked colour becomes current and is shown in the eyedropper swatch.
                selectedColor = argb ;
                strawColorView.setColor(argb);
                strawColorView.setShowSelect(true);
                colorDragView.setSelectColor(-2);

            }

            @Override
            public void onUp() {
                // Lifting the finger ends picking and hides the picker.
                strawButton.setSelected(false);
                colorPicker.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Returns 1 when it only closes the colour fragment, and -1 once the doodle is finalised or
     * discarded and the container unlocked.
     */
    @Override
    public int onBackPressed2() {
        initialLoad = true;
        colorPicker.setVisibility(View.GONE);
        if (findView(R.id.ll_fragment).getVisibility() == View.VISIBLE){
            findView(R.id.ll_fragment).setVisibility(View.GONE);
            findView( R.id.ll_subtitle_edit).setVisibility(View.VISIBLE);
            return 1;
        }
        if (doodleInfo != null) {
            // When an undo is possible, a cover icon is rendered in the background and the doodle
            // is kept; otherwise the doodle is removed from the edit data and the player, and an
            // undo step is popped.
            if (doodleInfo.isRevoke()){
                DialogUtils.showLoading(getContext(), getString(R.string.loading));
                ThreadPoolUtils.execute(new ThreadPoolUtils.ThreadPoolRunnable() {
                    @Override
                    public void onBackground() {
                        // Width over height of the canvas, used as the icon's aspect ratio.
                        float ratio = CanvasSizeUtils.width / CanvasSizeUtils.height;
                        String coverPath = PathUtils2.getDoodleIconPath(DraftManager.getInstance().getShortVideoInfoImp().getBasePath(), doodleInfo.getId());
                        try {
                            // Rechecks doodleInfo because this runs on a pool thread.
                            if (doodleInfo != null&&TimeUtils.saveDoodleIcon(doodleInfo, coverPath, ratio)) {
                                doodleInfo.setIcon(coverPath);
                            }
                        } catch (InvalidArgumentException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onEnd() {
                        // Runs after the background work: closes the dialog, selects the saved
                        // doodle's scene, then resets state for the next opening.
                        super.onEnd();
                        DialogUtils.dismissLoading();
                        editorHost.selectScene(doodleInfo.getId());
                        doodleInfo = null;
                        editorHost.getContainer().removeAllViews();
                        editorHost.setLocked(false);
                    }
                });
            }
            else {
                editorHost.getParamHandler().popUndoStep();
                editorHost.getParamHandler().removeDoodle(doodleInfo);
                editorHost.getEditorVideo().deleteDoodle(doodleInfo.getDoodle());
                doodleInfo = null;
                editorHost.getContainer().removeAllViews();
                editorHost.setLocked(false);
            }
        }
        else {
            editorHost.getContainer().removeAllViews();
            editorHost.setLocked(false);
        }
        return -1;
    }

    // ---------------- Fragment lifecycle ----------------

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        editorHost = (EditorView) context;
    }



    /**
     * Order matters: views first, then the category request, then the overlay, so ensureDoodleInfo
     * runs while pageAdapter is still null.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        if (SdkEntry.getSdkService().getUIConfig().isPad()){
            rootView = inflater.inflate(R.layout.fragment_edit_pad_doodle, container, false);

        }else{
            rootView = inflater.inflate(R.layout.fragment_edit_doodle, container, false);
        }
        initMainViews();
        loadSortModel();
        attachDoodleView();
        return rootView;
    }

    /**
     * Showing the fragment again adds a fresh overlay, because leaving removed every view from the
     * host container.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            attachDoodleView();
        }
    }
}
