/*
 * Runs the canvas panel of a video editor, which sets the current scene's background to a solid
 * color, a style image or a blurred copy of the scene's first media. The host EditorView is the
 * attaching context. Every edit goes through it: pause playback, change the Scene background,
 * mirror the choice into the ExtSceneParam stored as the scene's tag, then call updateScene.
 * onCreateView inflates a pad or phone layout, binds views, wires the listeners and starts loading
 * the style list. The straw picker renders a snapshot on a pool thread and hands the bitmap back
 * through uiHandler. reset drops the cached scene and reloads it from the host.
 */
package com.pelvovik.fragment.edit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.pelvovik.activity.SelectMediaActivity;
import com.pelvovik.adapter.ImageAdapter;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.fragment.subtitle.SubtitleColorFragment;
import com.pelvovik.manager.DataManager;
import com.pelvovik.model.ExtSceneParam;
import com.pelvovik.model.ImageBean;
import com.pelvovik.model.SortModelEx;
import com.pelvovik.mvp.model.SortModel;
import com.pelvovik.ui.ColorDragView;
import com.pelvovik.ui.ExtSeekBar2;
import com.pelvovik.ui.StrawColorView;
import com.pelvovik.ui.TextColorpickerView;
import com.pelvovik.ui.loading.CustomLoadingView;
import com.vecore.VirtualVideo;
import com.vecore.base.lib.utils.CoreUtils;
import com.vecore.base.lib.utils.FileUtils;
import com.vecore.base.lib.utils.ThreadPoolUtils;
import com.vecore.exception.InvalidArgumentException;
import com.vecore.models.AspectRatioFitMode;
import com.vecore.models.MediaObject;
import com.vecore.models.Scene;
import com.dalrivio.camera.manager.layoutmanager.CenterLayoutManager;

import java.util.ArrayList;
import java.util.List;

import app.edit.callback.EditorView;
import app.edit.callback.GestureCallback;
import app.edit.callback.IndexedCallback;

import app.media.AppInitializer;
import app.media.CollectManager;
import app.media.TimeUtils;

/**
 * 画布
 */
public class CanvasFragment extends BaseFragment {
    /**
     * Set in onAttach by casting the context. Every listener below calls it without a null check,
     * except the snapshot message handler.
     */
    private EditorView host; // 宿主编辑控制器
    private Scene currentScene; // 当前场景
    /**
     * First entry of the current scene's media list, refreshed in refreshScene. The blur
     * background is always built from its media path.
     */
    private MediaObject baseMedia; // 当前场景主媒体对象
    /**
     * Background built for blur. Its identity is compared with currentScene.getBackground() to
     * decide whether a blur change needs a full rebuild or only a filter change.
     */
    private MediaObject blurMedia; // 当前场景模糊媒体对象
    private TextView titleView; // 标题
    private LinearLayout colorLayout, blurLayout; // 颜色布局、模糊布局
    private RelativeLayout styleLayout, canvasLayout; // 风格布局、画布布局
    private CustomLoadingView loadingView; // 加载视图
    private RecyclerView styleRecyclerView; // 风格列表
    private ColorDragView colorDragView; // 颜色拖拽视图
    private HorizontalScrollView colorScrollView; // 颜色滚动视图
    private ImageView strawButton, swatchesButton; // 吸色按钮、色板按钮
    private SubtitleColorFragment subtitleColorFragment; // 字幕颜色面板
    private LinearLayout colorSelectLayout; // 颜色选择布局
    private TextColorpickerView colorPickerView; // 颜色选择视图
    private StrawColorView strawColorView; // 吸色视图
    private ImageAdapter imageAdapter; // 图片适配器
    private ExtSeekBar2 blurSeekBar; // 模糊进度条
    private String dataUrl; // 数据资源路径
    /**
     * Tells snapshot bitmap messages apart from message 23, which hides the loading view.
     */
    private final int bitmapMessageWhat = 24; // Bitmap 消息标识
    private SortModelEx backgroundModel; // 背景数据模型
    /**
     * Index 0 is the "none" entry and index 1 the local album entry. Collected canvas paths
     * follow, then the fetched list, so index 2 is the first slot a local image can take.
     */
    private ArrayList<ImageBean> imageBeans = new ArrayList<>(); // 图片列表
    /**
     * The same object as currentScene's tag, so writing to it updates the state kept on the scene.
     * Blur is set to -1 whenever a color or image replaces the blurred background.
     */
    private ExtSceneParam sceneParam; // 场景扩展参数
    /**
     * Any value other than 0, 1 or 2 hides all three panels in updateTabVisibility.
     */
    private int tabIndex = 0; // 当前 tab 索引：0=颜色，1=风格，2=模糊
    /**
     * Cleared each time the fragment is shown again, so the adjust prompt appears at most once per
     * showing.
     */
    private boolean adjustPromptShown = false; // 是否已显示调整提示
    private boolean isPad = false; // 是否为平板设备
    /**
     * On pads this callback is used instead of the album picker when the local entry (position 1)
     * is tapped.
     */
    private GestureCallback collageListener; // 拼图回调
    /**
     * -2 is passed to the color panel when no straw color is on screen.
     */
    private int selectedColor = -2; // 当前选中颜色

    // 更新模糊进度条进度
    private void updateBlurProgress() {
        // Maps the stored blur fraction onto the bar. For example, blur 0.3 with max 100 gives
        // progress 30. A stored -1 gives a negative value, which SeekBar clamps to its minimum of
        // 0.
        blurSeekBar.setProgress((int) (sceneParam.getBgBlur() * blurSeekBar.getMax()));
    }

    // 创建新实例
    public static CanvasFragment newInstance(String url) {
        // The URL travels in the arguments bundle so it survives fragment recreation. onAttach
        // reads it back into dataUrl.
        CanvasFragment fragment = new CanvasFragment();
        Bundle args = new Bundle();
        args.putString("data_url", url);
        fragment.setArguments(args);
        return fragment;
    }

    // 处理消息
    private final Handler.Callback callback = new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            // Runs on the handler's thread after captureSnapshot posts the rendered frame. The
            // picker gets the bitmap mapped over the full unit rect at the container's size, so
            // its coordinates match the preview. Its current color is applied at once.
            if (msg.what == bitmapMessageWhat) {
                if (host == null) return false;
                Bitmap bitmap = (Bitmap) msg.obj;
                colorPickerView.setVisibility(View.VISIBLE);
                // 设置拾色器视图的原始 Drawable
                colorPickerView.setOriginalDrawable(bitmap, 0f, new RectF(0, 0, 1f, 1f), host.getContainer().getWidth(), host.getContainer().getHeight());
                // 获取拾色器视图的颜色并应用
                int color = colorPickerView.getColor();
                applyColor(color);
            } else if (msg.what == 23) {
                // 隐藏加载视图
                if (loadingView != null) {
                    loadingView.setVisibility(View.GONE);
                }
            }
            // Always returns false, so the Handler also runs its own handleMessage after this
            // callback.
            return false;
        }
    };

    /**
     * Built with no Looper argument, so it is bound to the thread that creates the fragment.
     * onDestroy sets it to null, and captureSnapshot and loadData check for that before posting.
     */
    private Handler uiHandler = new Handler(callback);

    // 显示画布提示
    private void showCanvasPrompt() {
        // The flag is stored in AppInitializer and cleared before the message is shown, so the
        // canvas prompt appears only while the flag is still set.
        if (AppInitializer.isShowCanvasPrompt()) {
            AppInitializer.setShowCanvasPrompt(false);
            showMessage(getString(R.string.prompt_canvas));
        }
    }

    // 应用颜色
    private void applyColor(int color) {
        // Shows the adjust prompt once, loads the scene through reset if none is cached, and
        // pauses playback. Then it sets the color background, clears blur and image path in the
        // params, stores the color and pushes the scene to the editor.
        if (!adjustPromptShown) {
            adjustPromptShown = true;
            host.getParamHandler().showPrompt(getString(R.string.prompt_adjust_canvas), 1);
        }
        // reset only refreshes the scene when blurSeekBar exists. Before views are bound,
        // currentScene stays null here.
        if (currentScene == null) reset();
        host.onVideoPause();
        currentScene.setBackground(color);
        sceneParam.setBgBlur(-1);
        sceneParam.setBgPath(null);
        sceneParam.setColor(color);
        host.getEditorVideo().updateScene(currentScene);
        showCanvasPrompt();
    }

    // 异步捕获快照
    private void captureSnapshotAsync() {
        // Snapshot rendering runs off the calling thread. Its result comes back through uiHandler
        // as a bitmapMessageWhat message.
        ThreadPoolUtils.executeEx(this::captureSnapshot);
    }

    // 显示字幕颜色面板
    private void showSubtitleColorPanel(int defaultColor) {
        // The panel is created and added to ll_fragment only once. Later calls only update its
        // color. On confirm, the canvas area shrinks back to 170dp (onSwatchesClick grows it to
        // 360dp), the straw swatch takes the chosen color and the style area returns. Live changes
        // are applied on every onColorChanged.
        if (subtitleColorFragment == null) {
            subtitleColorFragment = SubtitleColorFragment.newInstance(defaultColor);
            getChildFragmentManager().beginTransaction()
                    .add(R.id.ll_fragment, subtitleColorFragment)
                    .show(subtitleColorFragment)
                    .commitAllowingStateLoss();
            subtitleColorFragment.setOnSubtitleColorListener(new SubtitleColorFragment.SubtitleColorListener() {
                @Override
                public void onConfirm(boolean fromUser, int color) {
                    applyColor(color);
                    ViewGroup.LayoutParams layoutParams = canvasLayout.getLayoutParams();
                    layoutParams.height = CoreUtils.dip2px(hostContext, 170);
                    canvasLayout.setLayoutParams(layoutParams);
                    strawColorView.setColor(color);
                    strawColorView.setShowSelect(true);
                    colorDragView.setShowSelect(false);
                    colorSelectLayout.setVisibility(View.VISIBLE);
                    findView(R.id.ll_style).setVisibility(View.VISIBLE);
                    findView(R.id.ll_fragment).setVisibility(View.GONE);
                }

                @Override
                public void onColorChanged(int color) {
                    applyColor(color);
                }
            });
        } else {
            subtitleColorFragment.setColor(defaultColor);
        }
        // Both branches swap the style area out for the panel container.
        findView(R.id.ll_style).setVisibility(View.GONE);
        findView(R.id.ll_fragment).setVisibility(View.VISIBLE);
    }

    // 刷新背景状态
    private void refreshBackgroundState() {
        // Reloads scene and params first and returns if either is missing. The blur bar is updated
        // in a post so it runs on a later pass of the view's message queue, and the color strip
        // scrolls to the x offset returned by setSelectColor.
        refreshScene();
        if (currentScene == null || sceneParam == null) return;
        blurSeekBar.post(this::updateBlurProgress);
        colorScrollView.smoothScrollTo(colorDragView.setSelectColor(sceneParam.getColor()), 0);
        if (imageBeans.size() > 0) {
            String bgPath = sceneParam.getBgPath();
            // With no background image, an entry at index 2 whose URL starts with "/" is removed,
            // and the "none" entry at 0 is selected.
            if (TextUtils.isEmpty(bgPath)) {
                if (imageBeans.size() > 2) {
                    String fileUrl = imageBeans.get(2).getFileUrl();
                    if (fileUrl.startsWith("/")) {
                        imageBeans.remove(2);
                        imageAdapter.setImages(imageBeans, 0);
                    }
                }
                imageAdapter.setCurrentPosition(0);
                styleRecyclerView.smoothScrollToPosition(0);
            } else {
                // selectByLocalPath returns the matching index. Example: a match at 5 while index
                // 2 holds a local path removes index 2 and selects 4. When the list has only the
                // two fixed entries, bgPath is appended and selected at index 2.
                int select = imageAdapter.selectByLocalPath(bgPath);
                if (imageBeans.size() > 2) {
                    if (select == 0) {
                        imageAdapter.selectByLocalPath(bgPath);
                    } else {
                        if (select > 2) {
                            String fileUrl = imageBeans.get(2).getFileUrl();
                            if (fileUrl.startsWith("/")) {
                                imageBeans.remove(2);
                                select--;
                            }
                        }
                    }
                } else {
                    ImageBean imageBean = new ImageBean(bgPath, bgPath);
                    imageBean.setLocalPath(bgPath);
                    imageBeans.add(imageBean);
                    select = imageBeans.size() - 1;
                }
                imageAdapter.setImages(imageBeans, select);
                styleRecyclerView.smoothScrollToPosition(select);
            }
        }
    }

    // 更新 Tab 可见性
    private void updateTabVisibility() {
        // Exactly one of the three panels is shown and the title matches it. For an out-of-range
        // index all are hidden and the title is left unchanged.
        if (tabIndex == 0) {
            colorLayout.setVisibility(View.VISIBLE);
            styleLayout.setVisibility(View.GONE);
            blurLayout.setVisibility(View.GONE);
            titleView.setText(getText(R.string.edit_menu_canvas_color));
        } else if (tabIndex == 1) {
            colorLayout.setVisibility(View.GONE);
            styleLayout.setVisibility(View.VISIBLE);
            blurLayout.setVisibility(View.GONE);
            titleView.setText(getText(R.string.edit_menu_canvas_style));
        } else if (tabIndex == 2) {
            colorLayout.setVisibility(View.GONE);
            styleLayout.setVisibility(View.GONE);
            blurLayout.setVisibility(View.VISIBLE);
            titleView.setText(getText(R.string.edit_menu_canvas_blurry));
        } else {
            colorLayout.setVisibility(View.GONE);
            styleLayout.setVisibility(View.GONE);
            blurLayout.setVisibility(View.GONE);
        }
    }

    // 刷新场景
    private void refreshScene() {
        // With no host or no scene, the method returns early. A null scene still overwrites
        // currentScene, while baseMedia and sceneParam keep their old values.
        if (host == null) return;
        currentScene = host.getCurrentScene();
        if (currentScene == null) return;
        // Requires the scene to hold at least one media object.
        baseMedia = currentScene.getAllMedia().get(0);

        // Reuses the scene's ExtSceneParam tag, or creates one and attaches it, so later writes to
        // sceneParam persist on the scene.
        Object tag = currentScene.getTag();
        if (tag instanceof ExtSceneParam) {
            sceneParam = (ExtSceneParam) tag;
        } else {
            sceneParam = new ExtSceneParam();
            currentScene.setTag(sceneParam);
        }
    }

    // 加载数据
    private void loadData() {
        // An empty URL shows the error state right away. Otherwise the list is rebuilt on each
        // result, with the fixed entries, collected canvases and fetched items in that order.
        if (TextUtils.isEmpty(dataUrl)) {
            loadingView.setVisibility(View.VISIBLE);
            loadingView.loadError(getString(R.string.url_null), false);
        } else {
            backgroundModel = new SortModelEx(getContext(), null, dataUrl, null, new SortModel.ListResultCallback() {
                @Override
                public void onListData(List listData, String nextCursor) {
                    if (imageBeans == null) {
                        imageBeans = new ArrayList<>();
                    } else {
                        imageBeans.clear();
                    }
                    int none = R.drawable.ic_canvas_none_gray;
                    imageBeans.add(new ImageBean("res://drawable-xxhdpi/" + none, none));
                    int local = R.drawable.ic_canvas_local;
                    imageBeans.add(new ImageBean("res://drawable-xxhdpi/" + local, local));
                    List<String> collectList = CollectManager.loadCanvas();
                    for (String path : collectList) {
                        ImageBean imageBean = new ImageBean(path, path);
                        imageBean.setLocalPath(path);
                        imageBeans.add(imageBean);
                    }
                    imageBeans.addAll(listData);
                    imageAdapter.setImages(imageBeans, 0);
                    // Two or fewer items means the fetch added nothing beyond the fixed entries,
                    // so it is reported as no data. Otherwise the selection is synced and the
                    // loader is hidden 500 ms later via message 23. Earlier 23s are removed first,
                    // so only one is pending.
                    if (imageBeans.size() <= 2) {
                        onFailed(getString(R.string.data_null));
                    } else {
                        refreshBackgroundState();
                        if (null == uiHandler) {
                            loadingView.setVisibility(View.GONE);
                        } else {
                            uiHandler.removeMessages(23);
                            uiHandler.sendEmptyMessageDelayed(23, 500);
                        }
                    }
                }

                @Override
                public void onFailed(String desc) {
                    loadingView.setVisibility(View.VISIBLE);
                    loadingView.loadError(desc);
                }
            });
            // Fetches starting from cursor "0". reloadLoading repeats this same call.
            backgroundModel.getBackgroundData("0");
        }
        // The loader is hidden right away outside the style tab. The async callback can still show
        // it again on failure.
        if (tabIndex != 1) {
            loadingView.setVisibility(View.GONE);
        }
    }

    // 初始化控件
    private void initControls() {
        // 设置颜色拖拽视图的颜色变化监听器
        colorDragView.setColorChangedListener((color, x) -> {
            onColorChanged(color, x);
        });

        // 根据设备类型设置风格列表布局
        if (isPad) {
            styleRecyclerView.setLayoutManager(new GridLayoutManager(hostContext, 5, GridLayoutManager.VERTICAL, false));
        } else {
            styleRecyclerView.setLayoutManager(new CenterLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        }

        // 初始化图片适配器
        imageAdapter = new ImageAdapter(getContext(), Glide.with(this));
        imageAdapter.setEnabled(true);

        // 设置图片删除监听器
        imageAdapter.setOnImAgeDeleteListener(new ImageAdapter.OnImageDeleteListener() {
            @Override
            public void onDelete(int position) {
                // Removes the entry from the list and from the collection. If it was the selected
                // one, the background resets to none with white color and selection goes to 0.
                // Otherwise the adapter's current position index is kept.
                CollectManager.removeCanvas(imageBeans.remove(position));
                if (position == imageAdapter.getCurrentPosition2()) {
                    imageAdapter.setImages(imageBeans, 0);
                    currentScene.setBackground(null);
                    sceneParam.setBgBlur(-1);
                    sceneParam.setBgPath(null);
                    sceneParam.setColor(Color.WHITE);
                    host.getEditorVideo().updateScene(currentScene);
                } else {
                    imageAdapter.setImages(imageBeans, imageAdapter.getCurrentPosition2());
                }
            }
        });

        // 设置图片点击监听器
        imageAdapter.setOnItemClickListener(new IndexedCallback<ImageBean>() {
            // Captured on each click, so playback resumes after the background change if it was
            // playing.
            boolean isPlay = false;

            @Override
            public void onItemUpdated(int position, ImageBean item) {
                isPlay = host.getEditor().isPlaying();
                if (currentScene == null) {
                    reset();
                } else {
                    host.onVideoPause();
                }
                // Position 0 clears the background and position 1 opens a source for a local
                // image. The album result comes back through onActivityResult. Any other position
                // applies that image as the background.
                if (position == 0) {
                    currentScene.setBackground(null);
                    sceneParam.setBgBlur(-1);
                    sceneParam.setBgPath(null);
                    sceneParam.setColor(Color.WHITE);
                    host.getEditorVideo().updateScene(currentScene);
                    if (isPlay) {
                        host.onVideoStart();
                    }
                } else if (position == 1) {
                    if (isPad && collageListener != null) {
                        collageListener.onEnd();
                    } else {
                        SelectMediaActivity.startAlbumForResult(getContext(), true, 2, 1, 602);
                    }
                } else {
                    // Style images apply only while active is set. A file not yet on disk starts a
                    // download and returns without touching the scene.
                    if (active) {
                        if (!adjustPromptShown) {
                            adjustPromptShown = true;
                            host.getParamHandler().showPrompt(getString(R.string.prompt_adjust_canvas), 1);
                        }
                        String localPath = item.getLocalPath();
                        if (!FileUtils.isExist(localPath)) {
                            imageAdapter.downloadImage(position);
                            return;
                        }
                        // A media failure is printed and the scene keeps its old background, but
                        // playback still resumes below.
                        try {
                            MediaObject media = new MediaObject(getContext(), item.getLocalPath());
                            media.setAspectRatioFitMode(AspectRatioFitMode.KEEP_ASPECTRATIO_EXPANDING);
                            currentScene.setBackground(media);
                            sceneParam.setBgBlur(-1);
                            sceneParam.setColor(Color.WHITE);
                            sceneParam.setBgPath(media.getMediaPath());
                            host.getEditorVideo().updateScene(currentScene);
                            showCanvasPrompt();
                        } catch (InvalidArgumentException e) {
                            e.printStackTrace();
                        }
                        if (isPlay) {
                            host.onVideoStart();
                        }
                    }
                    styleRecyclerView.smoothScrollToPosition(position);
                }
            }
        });
        styleRecyclerView.setAdapter(imageAdapter);

        // 加载数据
        loadData();

        // Syncs the blur bar and color strip at once when a scene is already cached.
        if (currentScene != null) {
            blurSeekBar.post(this::syncBlurProgress);
            colorScrollView.smoothScrollTo(colorDragView.setSelectColor(sceneParam.getColor()), 0);
        }
        blurSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // isExListener is false while a blur background is being rebuilt. lastTime holds the
            // rebuild time, which gates the fast filter updates.
            boolean isExListener = true;
            long lastTime = 0;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (currentScene == null) {
                    reset();
                }
                if (fromUser) {
                    // Example: progress 40 gives blur 0.4.
                    float blur = progress / 100f;
                    try {
                        // A new blur object is built when none exists or the scene's background
                        // was replaced since. It is made from baseMedia's path, set up at the
                        // container size, and the scene is updated. Otherwise the filter changes
                        // only after 500 ms have passed since the last rebuild.
                        if (blurMedia == null || currentScene.getBackground() != blurMedia) {
                            isExListener = false;
                            blurMedia = new MediaObject(getContext(), baseMedia.getMediaPath());
                            currentScene.setBackground(blurMedia);

                            TimeUtils.setBlurBackground(baseMedia, blurMedia, blur, host.getContainer().getWidth(), host.getContainer().getHeight(), false);
                            host.getEditorVideo().updateScene(currentScene);
                            lastTime = System.currentTimeMillis();
                            isExListener = true;
                        } else {
                            if (isExListener && System.currentTimeMillis() - lastTime > 500) {
                                blurMedia.changeFilter(65548, blur);
                                sceneParam.setBgBlur(blur);
                            }
                        }
                    } catch (InvalidArgumentException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                host.onVideoPause();

                if (!adjustPromptShown) {
                    adjustPromptShown = true;
                    host.getParamHandler().showPrompt(getString(R.string.prompt_adjust_canvas), 1);
                }
                showCanvasPrompt();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (currentScene == null) {
                    reset();
                }
                // Uses getMax, so progress 25 of 100 gives 0.25. The rebuild branch stores the
                // blur before building, and the else branch also clears the image path and sets
                // the color to white.
                float blur = seekBar.getProgress() * 1.0f / seekBar.getMax();
                try {
                    if (blurMedia == null || currentScene.getBackground() != blurMedia) {
                        isExListener = false;
                        blurMedia = new MediaObject(getContext(), baseMedia.getMediaPath());
                        currentScene.setBackground(blurMedia);
                        sceneParam.setBgBlur(blur);

                        TimeUtils.setBlurBackground(baseMedia, blurMedia, blur, host.getContainer().getWidth(), host.getContainer().getHeight(), false);
                        host.getEditorVideo().updateScene(currentScene);
                        lastTime = System.currentTimeMillis();
                        isExListener = true;
                    } else {
                        blurMedia.changeFilter(65548, blur);
                        sceneParam.setBgBlur(blur);
                        sceneParam.setBgPath(null);
                        sceneParam.setColor(Color.WHITE);
                    }
                } catch (InvalidArgumentException e) {
                    e.printStackTrace();
                }
            }
        });
        // Shows the panel that matches tabIndex, which may have been set before the view existed.
        updateTabVisibility();
        // Posted so reset runs on a later pass of the view's message queue, after onCreateView
        // returns, loading scene and selection state through refreshBackgroundState.
        blurSeekBar.post(this::reset);
    }

    // 绑定视图
    private void bindViews() {
        // Only looks up views and attaches click handlers. initControls runs afterwards and
        // depends on these fields.
        canvasLayout = (RelativeLayout) findView(R.id.rl_canvas);
        titleView = findView(R.id.tvTitle);
        colorLayout = findView(R.id.ll_color);
        styleLayout = findView(R.id.rl_style);
        blurLayout = findView(R.id.ll_blur);
        colorScrollView = findView(R.id.hsv_color);
        colorDragView = findView(R.id.color);
        strawButton = findView(R.id.color_straw);
        swatchesButton = findView(R.id.color_swatches);
        colorSelectLayout = findView(R.id.ll_color_select);
        strawColorView = findView(R.id.staraw_color);
        strawButton.setOnClickListener(this::onStrawClick);
        swatchesButton.setOnClickListener(this::onSwatchesClick);
        strawColorView.setOnClickListener(this::onStrawColorClick);
        styleRecyclerView = findView(R.id.rv_style);
        blurSeekBar = findView(R.id.sb_blur);
        findView(R.id.btn_blur_none).setOnClickListener(this::onBlurNoneClick);
        colorDragView.setShowSelect(true);
        findView(R.id.btnApplyAll).setVisibility(View.VISIBLE);
        findView(R.id.btnApplyAll).setOnClickListener(this::onApplyAllClick);

        loadingView = (CustomLoadingView) findView(R.id.loading);
        loadingView.setListener(new CustomLoadingView.OnCustomLoadingListener() {
            @Override
            public void onCancel() {
                // Cancelling the loader leaves the panel through onBackPressed2.
                onBackPressed2();
            }

            @Override
            public boolean reloadLoading() {
                // Retrying only works once loadData has created the model. Otherwise false is
                // returned.
                if (backgroundModel != null) {
                    backgroundModel.getBackgroundData("0");
                    return true;
                }
                return false;
            }
        });
    }

    // 颜色变化监听器
    private void onColorChanged(int color, int x) {
        // Moves the selection marker from the straw swatch to the color strip before applying.
        strawColorView.setShowSelect(false);
        colorDragView.setShowSelect(true);
        applyColor(color);
    }

    // 同步模糊进度条
    private void syncBlurProgress() {
        // Same mapping as updateBlurProgress. For example, stored blur 0.5 with max 100 gives
        // progress 50.
        blurSeekBar.setProgress((int) (sceneParam.getBgBlur() * blurSeekBar.getMax()));
    }

    // 吸色按钮点击事件
    private void onStrawClick(View v) {
        // Starts straw mode: renders a snapshot, marks the button, mutes the host and shows the
        // straw row. The picker's onUp in setColorPickerView undoes the mute and selection.
        captureSnapshotAsync();
        strawButton.setSelected(true);
        colorDragView.setShowSelect(false);
        host.setMuted(true);
        colorSelectLayout.setVisibility(View.VISIBLE);
    }

    // 色板按钮点击事件
    private void onSwatchesClick(View v) {
        ViewGroup.LayoutParams layoutParams = canvasLayout.getLayoutParams();
        // Grows the canvas area to 360dp to fit the color panel. Its onConfirm sets it back to
        // 170dp.
        layoutParams.height = CoreUtils.dip2px(hostContext, 360);
        canvasLayout.setLayoutParams(layoutParams);
        // Seeds the panel with the straw color only while the straw row is visible.
        if (colorSelectLayout.getVisibility() == View.VISIBLE) {
            selectedColor = strawColorView.getColor();
        } else {
            selectedColor = -2;
        }
        showSubtitleColorPanel(selectedColor);
    }

    // 吸色颜色点击事件
    private void onStrawColorClick(View v) {
        colorDragView.setShowSelect(false);
        strawColorView.setShowSelect(true);
        applyColor(strawColorView.getColor());
    }

    // 取消模糊点击事件
    private void onBlurNoneClick(View v) {
        // Clearing blurMedia makes the next blur drag rebuild the background. setProgress(0)
        // reports fromUser as false, so the seek listener does not apply anything.
        blurMedia = null;
        sceneParam.setBgBlur(-1);
        currentScene.setBackground(null);
        host.getEditorVideo().updateScene(currentScene);
        blurSeekBar.setProgress(0);
    }

    // 应用到全部点击事件
    private void onApplyAllClick(View view) {
        // Copies the active tab's setting to every scene from the host. Each scene without an
        // ExtSceneParam tag gets a new one, so the stored params always match the background. The
        // confirmation message shows for any tab value.
        host.onVideoPause();
        if (currentScene == null) reset();
        List<Scene> sceneList = host.getSceneList();
        if (tabIndex == 0) {
            // Reads the color from the scene itself, not from sceneParam.
            int color = currentScene.getBackgroundColor();
            for (Scene scene : sceneList) {
                Object tag = scene.getTag();
                ExtSceneParam param;
                if (tag instanceof ExtSceneParam) {
                    param = (ExtSceneParam) tag;
                } else {
                    param = new ExtSceneParam();
                    scene.setTag(param);
                }
                param.setBgBlur(-1);
                param.setBgPath(null);
                param.setColor(color);
                scene.setBackground(color);
                host.getEditorVideo().updateScene(scene);
            }
        } else if (tabIndex == 1) {
            // The same MediaObject reference is passed to every scene. With no style background,
            // all scenes are reset to none with white color.
            MediaObject media = currentScene.getBackground();
            if (media != null) {
                media.setAspectRatioFitMode(AspectRatioFitMode.KEEP_ASPECTRATIO_EXPANDING);
                for (Scene scene : sceneList) {
                    Object tag = scene.getTag();
                    ExtSceneParam param;
                    if (tag instanceof ExtSceneParam) {
                        param = (ExtSceneParam) tag;
                    } else {
                        param = new ExtSceneParam();
                        scene.setTag(param);
                    }
                    param.setBgBlur(-1);
                    param.setColor(Color.WHITE);
                    param.setBgPath(media.getMediaPath());
                    scene.setBackground(media);
                    host.getEditorVideo().updateScene(scene);
                }
            } else {
                for (Scene scene : sceneList) {
                    Object tag = scene.getTag();
                    ExtSceneParam param;
                    if (tag instanceof ExtSceneParam) {
                        param = (ExtSceneParam) tag;
                    } else {
                        param = new ExtSceneParam();
                        scene.setTag(param);
                    }
                    scene.setBackground(null);
                    param.setBgBlur(-1);
                    param.setBgPath(null);
                    param.setColor(Color.WHITE);
                    host.getEditorVideo().updateScene(scene);
                }
            }
        } else if (tabIndex == 2) {
            // Blur comes from the bar position, e.g. 60 of 100 gives 0.6. Each scene gets its own
            // blur object built from its first media.
            float blur = blurSeekBar.getProgress() * 1.0f / blurSeekBar.getMax();
            for (Scene scene : sceneList) {
                Object tag = scene.getTag();
                ExtSceneParam param;
                if (tag instanceof ExtSceneParam) {
                    param = (ExtSceneParam) tag;
                } else {
                    param = new ExtSceneParam();
                    scene.setTag(param);
                }
                param.setBgBlur(blur);
                param.setBgPath(null);
                param.setColor(Color.WHITE);
                try {
                    MediaObject media = scene.getAllMedia().get(0);
                    MediaObject blurobj = new MediaObject(getContext(), media.getMediaPath());
                    TimeUtils.applyBlurBackground(media, blurobj, param.getBgBlur(), host.getContainer().getWidth(), host.getContainer().getHeight());
                    scene.setBackground(blurobj);
                    host.getEditorVideo().updateScene(scene);
                } catch (InvalidArgumentException e) {
                    e.printStackTrace();
                }
            }
        }
        showMessage(getString(R.string.set_to_all));
    }

    // 确认按钮点击事件
    private void onSureClick(View v) {
        onBackPressed2();
    }

    // 捕获快照
    private void captureSnapshot() {
        // Runs on a pool thread. It renders copies of all scenes into a separate VirtualVideo at
        // the editor's aspect ratio (for example, 1080 / 1920 = 0.5625) and grabs the frame at the
        // current position, clamped to 0 seconds or more.
        VirtualVideo virtualVideo = new VirtualVideo();
        List<Scene> sceneList = host.getSceneList();
        virtualVideo.setPreviewAspectRatio(host.getEditor().getVideoWidth() * 1.0f / host.getEditor().getVideoHeight());
        for (Scene scene : sceneList) {
            virtualVideo.addScene(scene.copy());
        }
        DataManager.loadPreview(virtualVideo, host.getParamHandler().getPreviewConfig(hostContext), 0, false);

        Bitmap bitmap = Bitmap.createBitmap(host.getContainer().getWidth(), host.getContainer().getHeight(), Bitmap.Config.ARGB_8888);
        float time = Math.max(0, TimeUtils.ms2s(host.getCurrentPosition()));
        // uiHandler is read once into a local, because onDestroy can set the field to null
        // meanwhile. The bitmap is posted 200 ms later, only if the snapshot succeeded.
        Handler handler = uiHandler;
        if (handler != null && virtualVideo.getSnapshot(hostContext, time, bitmap, true)) {
            Message message = handler.obtainMessage(bitmapMessageWhat, bitmap);
            handler.sendMessageDelayed(message, 200);
        }
        // Released whether or not a snapshot was posted.
        virtualVideo.release();
    }

    // 添加本地图片
    public void addLocalImage(String url) {
        // A new path is inserted at index 2, after the fixed entries, and saved to the collection.
        // A path already collected is only selected. The image then becomes the background with
        // its audio muted.
        if (!adjustPromptShown) {
            adjustPromptShown = true;
            host.getParamHandler().showPrompt(getString(R.string.prompt_adjust_canvas), 1);
        }
        ImageBean pictureBean = new ImageBean(url, url);
        pictureBean.setLocalPath(url);
        if (!CollectManager.isCanvas(pictureBean)) {
            imageBeans.add(2, pictureBean);
            imageAdapter.setImages(imageBeans, 2);
            CollectManager.addCanvas(pictureBean);
        } else {
            imageAdapter.selectByLocalPath(url);
        }
        if (currentScene == null) reset();
        try {
            MediaObject media = new MediaObject(getContext(), url);
            media.setAspectRatioFitMode(AspectRatioFitMode.KEEP_ASPECTRATIO_EXPANDING);
            media.setAudioMute(true);
            currentScene.setBackground(media);
            sceneParam.setBgBlur(-1);
            sceneParam.setBgPath(url);
            sceneParam.setColor(Color.WHITE);
            host.getEditorVideo().updateScene(currentScene);
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
        showCanvasPrompt();
    }

    // 设置 Tab 索引
    public void setTabIndex(int index) {
        // titleView is null until the view is built. initControls then applies the stored index
        // through updateTabVisibility.
        this.tabIndex = index;
        if (titleView != null && isAdded()) {
            updateTabVisibility();
        }
    }

    // 设置颜色选择视图
    public void setColorPickerView(TextColorpickerView view) {
        colorPickerView = view;
        // Dragging applies colors live. onUp ends straw mode: it hides the picker, unmutes the
        // host and applies the final color to the straw swatch.
        colorPickerView.setListener(new TextColorpickerView.ColorListener() {
            @Override
            public void onColorSelected(int color) {
                applyColor(color);
                strawColorView.setColor(color);
                colorDragView.setShowSelect(false);
            }

            @Override
            public void onUp() {
                strawButton.setSelected(false);
                colorPickerView.setVisibility(View.GONE);
                host.setMuted(false);
                int color = colorPickerView.getColor();
                applyColor(color);
                strawColorView.setShowSelect(true);
                strawColorView.setColor(color);
                colorDragView.setShowSelect(false);
            }
        });
    }

    @Override
    public int onBackPressed2() {
        // Unlocks the host and returns -1.
        host.setLocked(false);
        return -1;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the first path from the album result is used.
        if (resultCode == Activity.RESULT_OK && data != null) {
            ArrayList<String> list = data.getStringArrayListExtra("album_result");
            if (list != null && list.size() > 0) {
                addLocalImage(list.get(0));
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The context must implement EditorView, otherwise the cast throws ClassCastException.
        host = (EditorView) context;
        if (getArguments() != null) dataUrl = getArguments().getString("data_url");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // isPad must be set before initControls, which picks the style list layout manager from
        // it.
        isPad = SdkEntry.getSdkService().getUIConfig().isPad();
        if (isPad) {
            rootView = inflater.inflate(R.layout.fragment_edit_pad_canvas, container, false);
        } else {
            rootView = inflater.inflate(R.layout.fragment_edit_canvas, container, false);
        }
        findView(R.id.btnSure).setOnClickListener(this::onSureClick);
        // Views must be bound before initControls, which uses every bound field.
        bindViews();
        initControls();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops downloads and pending messages, and sets the handler to null so late snapshot
        // threads skip posting.
        if (imageAdapter != null) imageAdapter.cancelAllDownloads();
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
            uiHandler = null;
        }
        if (backgroundModel != null) backgroundModel.recycle();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Allows the adjust prompt again for this showing. On the style tab the loader stays
            // up only while the list is empty.
            adjustPromptShown = false;
            if (tabIndex == 1) {
                if (imageBeans != null && imageBeans.size() > 0) {
                    loadingView.setVisibility(View.GONE);
                } else {
                    loadingView.setVisibility(View.VISIBLE);
                }
            } else {
                loadingView.setVisibility(View.GONE);
            }
        }
    }

    // 设置拼图回调
    public void setOnCollageListener(GestureCallback gestureCallback) {
        this.collageListener = gestureCallback;
    }

    // 重置
    @Override
    public void reset() {
        // Clearing blurMedia makes the next blur change rebuild. currentScene is reloaded from the
        // host only once views exist.
        blurMedia = null;
        currentScene = null;
        if (blurSeekBar != null) {
            host.onVideoPause();
            refreshBackgroundState();
        }
    }
}
