/*
 * Edits the background ("canvas") of the scene the host is currently editing, through three
 * sub-panels: a solid color, a style image (none, a locally picked file, or a downloaded network
 * image), and a blurred copy of the scene's own first media. loadSceneState reloads the current
 * scene and its ExtSceneParam tag on each panel switch and after the style list loads. Every
 * change writes both the Scene background and that tag, then pushes the scene to the host's
 * VirtualVideo with updateScene. Apply-all copies the open panel's setting to every scene in the
 * host's list. The host activity must implement Host.
 */
package com.pelvovik.demo.beats;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.FrameLayout;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.pelvovik.adapter.ImageAdapter;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.base.BaseFragment;
import com.pelvovik.contracts.SelectMediaContract;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.model.ExtSceneParam;
import com.pelvovik.model.ImageBean;
import com.pelvovik.model.SortModelEx;
import com.pelvovik.mvp.model.SortModel;
import com.pelvovik.ui.ColorDragView;
import com.pelvovik.ui.ExtSeekBar2;
import com.pelvovik.ui.loading.CustomLoadingView;
import com.vecore.base.lib.utils.FileUtils;
import com.vecore.exception.InvalidArgumentException;
import com.vecore.models.AspectRatioFitMode;
import com.vecore.models.MediaObject;
import com.vecore.models.Scene;
import com.vecore.VirtualVideo;

import java.util.ArrayList;
import java.util.List;

import app.edit.callback.IndexedCallback;

import app.media.TimeUtils;
import app.media.AppInitializer;
import app.media.DialogUtils;


/**
 * 画布
 */
public class CanvasFragment extends BaseFragment {
    /**
     * Host activity, set in onAttach; it supplies the current scene, the scene list, the player,
     * and the preview container whose size drives blur rendering.
     */
    private Host editor;
    private LinearLayout menuLayout;
    private LinearLayout colorLayout;
    private RelativeLayout styleLayout;
    private LinearLayout blurLayout;
    private HorizontalScrollView colorScrollView;
    private ColorDragView colorDragView;
    private RecyclerView styleRecyclerView;
    private ImageAdapter styleAdapter;
    /**
     * Style list layout: index 0 is "none" and index 1 opens the media picker. Index 2 may hold a
     * locally picked file, marked by a file URL starting with "/". The remaining entries are the
     * fetched network images.
     */
    private ArrayList<ImageBean> styleItems = new ArrayList<>();
    private ExtSeekBar2 blurSeekBar;
    private TextView applyAllButton;
    private ImageView sureButton;
    /**
     * Open sub-panel: -1 is the main menu, 0 color, 1 style and 2 blur; onApplyAllClick and
     * onBackPressed branch on it.
     */
    private int selectedMode = -1;
    private SortModelEx sortModel;
    private CustomLoadingView loadingView;
    /**
     * Scene being edited; sceneParam is its tag and records the background so it can be restored.
     * In the tag, bgBlur is -1 when there is no blur, color is -1 when there is no color, and
     * bgPath is null when there is no image.
     */
    private Scene canvasScene;
    private ExtSceneParam sceneParam;
    /**
     * First media of canvasScene, used as the source for the blurred background.
     */
    private MediaObject sourceMedia;
    /**
     * Blurred background currently set on canvasScene, or null when the background is anything
     * else. The seek bar creates it on first use and afterwards only changes its filter strength.
     */
    private MediaObject blurMedia;
    /**
     * Hides the loading view when message 23, posted by loadData's list callback, arrives;
     * onDestroy clears and nulls this handler.
     */
    private Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            if (msg.what == 23 && loadingView != null) {
                loadingView.setVisibility(View.GONE);
            }
            return false;
        }
    });
    private ActivityResultLauncher<SelectMediaContract.SelectMediaInput> mediaPicker;

    private void initMenu() {
        menuLayout = (LinearLayout) findViewById(R.id.llMenu);
        colorLayout = (LinearLayout) findViewById(R.id.ll_color);
        styleLayout = (RelativeLayout) findViewById(R.id.rl_style);
        blurLayout = (LinearLayout) findViewById(R.id.ll_blur);

        findViewById(R.id.btnCanvasColor).setOnClickListener(this::onColorMenuClick);
        findViewById(R.id.btnCanvasStyle).setOnClickListener(this::onStyleMenuClick);
        findViewById(R.id.btnCanvasBlurry).setOnClickListener(this::onBlurMenuClick);

        colorScrollView = (HorizontalScrollView) findViewById(R.id.hsv_color);
        colorDragView = (ColorDragView) findViewById(R.id.color);
        colorDragView.setColorChangedListener(this::onColorChanged);

        styleRecyclerView = (RecyclerView) findViewById(R.id.rv_style);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        styleRecyclerView.setLayoutManager(layoutManager);

        styleAdapter = new ImageAdapter(getContext(), Glide.with(this));
        styleAdapter.setEnabled(true);
        styleAdapter.setOnItemClickListener((IndexedCallback<ImageBean>) this::onStyleItemClick);
        styleRecyclerView.setAdapter(styleAdapter);
        loadData();

        blurSeekBar = (ExtSeekBar2) findViewById(R.id.sb_blur);
        findViewById(R.id.btn_blur_none)
                .setOnClickListener(this::onBlurNoneClick);
        blurSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // flag is false while the blur background is being built, and oldTime marks when it
            // was built; together they drop drag steps that arrive during creation or within 500
            // ms after it.
            boolean flag = true;
            long oldTime = 0;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Progress maps to a 0..1 strength by dividing by 100, e.g. 35 becomes 0.35.
                    float value = progress / 100f;
                    try {
                        // The first drag on a non-blurred scene builds the blurred copy from the
                        // source media path, sized to the preview container, and installs it as
                        // the background.
                        if (blurMedia == null) {
                            flag = false;
                            blurMedia = new MediaObject(getContext(), sourceMedia.getMediaPath());
                            canvasScene.setBackground(blurMedia);
                            TimeUtils.setBlurBackground(sourceMedia, blurMedia, value, editor.getContainer().getWidth(), editor.getContainer().getHeight(), false);
                            editor.getVirtualVideo().updateScene(canvasScene);
                            oldTime = System.currentTimeMillis();
                            flag = true;
                        } else if (flag && System.currentTimeMillis() - oldTime > 500) {
                            // blur filter
                            blurMedia.changeFilter(65548, value);
                            sceneParam.setBgBlur(value);
                        }
                    } catch (InvalidArgumentException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                editor.onVideoPause();
                showFirstUsePrompt();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The release reads progress against the bar's max, e.g. 40 of 100 gives 0.4.
                float value = seekBar.getProgress() * 1.0f / seekBar.getMax();

                try {
                    if (blurMedia == null) {
                        flag = false;
                        blurMedia = new MediaObject(getContext(), sourceMedia.getMediaPath());
                        canvasScene.setBackground(blurMedia);
                        sceneParam.setBgBlur(value);
                        TimeUtils.setBlurBackground(sourceMedia, blurMedia, value, editor.getContainer().getWidth(), editor.getContainer().getHeight(), false);
                        editor.getVirtualVideo().updateScene(canvasScene);
                        oldTime = System.currentTimeMillis();
                        flag = true;
                    } else {
                        // Switching to blur clears any stored image path and color, so the tag
                        // describes only the blur.
                        blurMedia.changeFilter(65548, value);
                        sceneParam.setBgBlur(value);
                        sceneParam.setBgPath(null);
                        sceneParam.setColor(-1);
                    }
                } catch (InvalidArgumentException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void initActions() {
        sureButton = (ImageView) findViewById(R.id.btnSure);
        sureButton.setOnClickListener(this::onSureClick);
        applyAllButton = (TextView) findViewById(R.id.btnApplyAll);
        applyAllButton.setOnClickListener(this::onApplyAllClick);

        loadingView = (CustomLoadingView) findViewById(R.id.loading);
        // Cancel backs out of the sub-panel. Retry refetches the style list for category "0" and
        // reports true only when the model exists.
        loadingView.setListener(new CustomLoadingView.OnCustomLoadingListener() {
            @Override
            public void onCancel() {
                onBackPressed();
            }

            @Override
            public boolean reloadLoading() {
                if (sortModel != null) {
                    sortModel.getBackgroundData("0");
                    return true;
                }
                return false;
            }
        });
    }

    private void onColorMenuClick(View view) {
        switchMenu(0);
    }

    private void onStyleMenuClick(View view) {
        switchMenu(1);
    }

    private void onBlurMenuClick(View view) {
        switchMenu(2);
    }

    /**
     * A picked color replaces any blur or image: blurMedia is dropped and the tag keeps only the
     * color.
     */
    private void onColorChanged(int color, int position) {
        editor.onVideoPause();
        canvasScene.setBackground(color);
        blurMedia = null;
        sceneParam.setBgBlur(-1f);
        sceneParam.setBgPath(null);
        sceneParam.setColor(color);
        editor.getVirtualVideo().updateScene(canvasScene);
        showFirstUsePrompt();
    }

    /**
     * Handles a style tap by list slot. Slot 0 clears the background, and slot 1 opens the media
     * picker, whose result arrives in onMediaPicked. A network image not yet on disk starts its
     * download instead of being applied. Any other entry with a local file becomes the background,
     * scaled to fill while keeping its aspect ratio.
     */
    private void onStyleItemClick(int pos, ImageBean item) {
        editor.onVideoPause();
        if (pos == 0) { //无
            canvasScene.setBackground(null);
            blurMedia = null;
            sceneParam.setBgBlur(-1f);
            sceneParam.setBgPath(null);
            sceneParam.setColor(-1);
            editor.getVirtualVideo().updateScene(canvasScene);
        } else if (pos == 1) {  //本地
            mediaPicker.launch(new SelectMediaContract.SelectMediaInput(2, false));
        } else  if (!FileUtils.isExist(item.getLocalPath())) {   //点击网络未下载图片
            styleAdapter.downloadImage(pos);
        } else {    //选中网络素材
            try {
                MediaObject mediaObject = new MediaObject(getContext(), item.getLocalPath());
                mediaObject.setAspectRatioFitMode(AspectRatioFitMode.KEEP_ASPECTRATIO_EXPANDING);
                canvasScene.setBackground(mediaObject);
                blurMedia = null;
                sceneParam.setBgBlur(-1f);
                sceneParam.setColor(-1);
                sceneParam.setBgPath(mediaObject.getMediaPath());
                editor.getVirtualVideo().updateScene(canvasScene);
                showFirstUsePrompt();
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Resets the blur panel: the background is removed, the tag is marked as having no blur, and
     * the bar goes back to 0; the tag's color and bgPath are left as they were.
     */
    private void onBlurNoneClick(View view) {
        blurMedia = null;
        sceneParam.setBgBlur(-1f);
        canvasScene.setBackground(null);
        editor.getVirtualVideo().updateScene(canvasScene);
        blurSeekBar.setProgress(0);
    }

    /**
     * Only the first result is used, and a null or empty result changes nothing. The picked file
     * goes into slot 2, replacing an earlier local pick (file URL starting with "/") so at most
     * one local entry exists; otherwise it is inserted before the network images and selected.
     */
    private void onMediaPicked(List<String> result) {
        if (result != null && result.size() > 0) {
            String localPath = result.get(0);
            ImageBean bean = new ImageBean(localPath, localPath);
            bean.setLocalPath(localPath);
            if (styleItems.size() > 2 && styleItems.get(2).getFileUrl().startsWith("/")) {
                styleItems.set(2, bean);
            } else {
                styleItems.add(2, bean);
            }
            styleAdapter.setImages(styleItems, 2);

            try {
                MediaObject mediaObject = new MediaObject(getContext(), localPath);
                mediaObject.setAspectRatioFitMode(AspectRatioFitMode.KEEP_ASPECTRATIO_EXPANDING);
                // The picked background's audio track is muted.
                mediaObject.setAudioMute(true);
                canvasScene.setBackground(mediaObject);
                blurMedia = null;
                sceneParam.setBgBlur(-1f);
                sceneParam.setBgPath(localPath);
                sceneParam.setColor(-1);
                editor.getVirtualVideo().updateScene(canvasScene);
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
            showFirstUsePrompt();
        }
    }

    private void onSureClick(View view) {
        onBackPressed();
    }

    /**
     * Copies the open panel's setting to every scene from the host, creating an ExtSceneParam tag
     * where a scene has none. In the main menu (-1) no scene changes, but the toast still shows.
     */
    private void onApplyAllClick(View view) {
        editor.onVideoPause();
        List<Scene> sceneList = editor.getSceneList();
        Object tag;
        if (selectedMode == 0) {
            // Color mode reads the color from the current scene's background, not from its tag.
            final int color = canvasScene.getBackgroundColor();

            ExtSceneParam param;
            for (Scene scene : sceneList) {
                tag = scene.getTag();
                if (tag instanceof ExtSceneParam) {
                    param = (ExtSceneParam) tag;
                } else {
                    param = new ExtSceneParam();
                    scene.setTag(param);
                }
                param.setColor(color);
                param.setBgBlur(-1f);
                param.setBgPath(null);
                scene.setBackground(color);
                editor.getVirtualVideo().updateScene(scene);
            }
        } else if (selectedMode == 1) {
            // Style mode sets the same MediaObject instance as every scene's background; with no
            // background set, every scene's background is cleared.
            MediaObject mediaObject = canvasScene.getBackground();

            ExtSceneParam param;
            if (mediaObject != null) {

                mediaObject.setAspectRatioFitMode(AspectRatioFitMode.KEEP_ASPECTRATIO_EXPANDING);
                for (Scene scene : sceneList) {
                    tag = scene.getTag();
                    if (tag instanceof ExtSceneParam) {
                        param = (ExtSceneParam) tag;
                    } else {
                        param = new ExtSceneParam();
                        scene.setTag(param);
                    }

                    param.setBgBlur(-1f);
                    param.setColor(-1);
                    param.setBgPath(mediaObject.getMediaPath());
                    scene.setBackground(mediaObject);
                    editor.getVirtualVideo().updateScene(scene);
                }
            } else {
                for (Scene scene : sceneList) {
                    tag = scene.getTag();
                    if (tag instanceof ExtSceneParam) {
                        param = (ExtSceneParam) tag;
                    } else {
                        param = new ExtSceneParam();
                        scene.setTag(param);
                    }
                    scene.setBackground(null);
                    param.setBgBlur(-1f);
                    param.setBgPath(null);
                    param.setColor(-1);
                    editor.getVirtualVideo().updateScene(scene);
                }
            }
        } else if (selectedMode == 2) {
            // Blur mode reads the strength from the bar, e.g. 60 of 100 gives 0.6. Each scene gets
            // its own blurred copy of its own first media.
            float value = blurSeekBar.getProgress() * 1.0f / blurSeekBar.getMax();

            for (Scene scene : sceneList) {
                tag = scene.getTag();

                ExtSceneParam param;
                if (tag instanceof ExtSceneParam) {
                    param = (ExtSceneParam) tag;
                } else {
                    param = new ExtSceneParam();
                    scene.setTag(param);
                }

                param.setBgBlur(value);
                param.setBgPath(null);
                param.setColor(-1);
                try {
                    MediaObject backgroundMedia = scene.getAllMedia().get(0);
                    MediaObject mediaObject = new MediaObject(getContext(), backgroundMedia.getMediaPath());
                    TimeUtils.applyBlurBackground(backgroundMedia, mediaObject, param.getBgBlur(), editor.getContainer().getWidth(), editor.getContainer().getHeight());
                    scene.setBackground(mediaObject);
                    editor.getVirtualVideo().updateScene(scene);
                } catch (InvalidArgumentException e) {
                    e.printStackTrace();
                }
            }
        }
        showToast(getString(R.string.set_to_all));
    }

    /**
     * 进来之前设置高斯模糊处理进度
     */
    private void restoreBlurProgress() {
        // Restores the bar from the tag, e.g. a bgBlur of 0.4 with a max of 100 gives 40;
        // loadSceneState runs this through post on the bar.
        blurSeekBar.setProgress((int) (sceneParam.getBgBlur() * blurSeekBar.getMax()));
    }

    public static CanvasFragment newInstance() {
        return new CanvasFragment();
    }

    /**
     * Shows the canvas hint only once, because the flag in AppInitializer is cleared before the
     * toast.
     */
    private void showFirstUsePrompt() {
        if (AppInitializer.isShowCanvasPrompt()) {
            AppInitializer.setShowCanvasPrompt(false);
            showToast(getString(R.string.prompt_canvas));
        }
    }

    private void showToast(String str) {
        DialogUtils.showPrompt(getContext(), "", str, 0);
    }


    /**
     * 切换子菜单<br>
     * mode=0为画布颜色<br>
     * mode=1为画布样式<br>
     * mode=2为高斯模糊<br>
     * 其他值切换到主菜单<br>
     */
    private void switchMenu(int type) {
        // If loadSceneState could not bind a scene, its tag and its source media, the mode falls
        // back to -1 and panel visibility is left unchanged.
        selectedMode = type;
        loadSceneState();
        if (canvasScene == null || sceneParam == null || sourceMedia == null) {
            selectedMode = -1;
            return;
        }
        colorLayout.setVisibility(View.GONE);
        styleLayout.setVisibility(View.GONE);
        blurLayout.setVisibility(View.GONE);
        menuLayout.setVisibility(View.GONE);
        sureButton.setVisibility(View.VISIBLE);
        applyAllButton.setVisibility(View.VISIBLE);
        if (selectedMode == 0) {
            colorLayout.setVisibility(View.VISIBLE);
        } else if (selectedMode == 1) {
            styleLayout.setVisibility(View.VISIBLE);
        } else if (selectedMode == 2) {
            blurLayout.setVisibility(View.VISIBLE);
        } else {
            menuLayout.setVisibility(View.VISIBLE);
            sureButton.setVisibility(View.GONE);
            applyAllButton.setVisibility(View.GONE);
        }
    }

    private void loadData() {
        UIConfiguration configuration = SdkEntry.getSdkService().getUIConfig();
        // Fetches the "bg_style" list from the configured URLs; each result rebuilds styleItems as
        // the two fixed entries followed by the fetched items.
        sortModel = new SortModelEx(getContext(), configuration.mResTypeUrl, configuration.backgroundUrl, "bg_style", new SortModel.ListResultCallback() {
            @Override
            public void onListData(List list, String SortID) {
                if (null == styleItems)
                    styleItems = new ArrayList<ImageBean>();
                else
                    styleItems.clear();
                styleItems.add(new ImageBean("res://drawable-xhdpi/" + R.drawable.none_gray, R.drawable.none_gray));
                styleItems.add(new ImageBean("res://drawable-xhdpi/" + R.drawable.bg_style_local, R.drawable.bg_style_local));
                styleItems.addAll(list);
                styleAdapter.setImages(styleItems, 0);

                // Having only the two fixed entries means nothing was fetched, and the loading
                // view shows this as an error.
                if (styleItems.size() <= 2) {
                    onFailed(getString(R.string.data_null));
                } else {
                    // Reselects the current scene's background in the freshly loaded list.
                    loadSceneState();
                    //延迟隐藏加载视图
                    if (uiHandler == null)
                        loadingView.setVisibility(View.GONE);
                    else {
                        // Removes any pending hide first, so repeated loads leave only one, then
                        // hides after 500 ms. Once onDestroy has nulled uiHandler, the view is
                        // hidden at once instead.
                        uiHandler.removeMessages(23);
                        uiHandler.sendEmptyMessageDelayed(23, 500);
                    }
                }
            }

            @Override
            public void onFailed(String msg) {
                loadingView.setVisibility(View.VISIBLE);
                loadingView.loadError(msg);
            }
        });
        sortModel.getBackgroundData("0");
        // While the style panel is open, the loading view stays up for the list callback to hide.
        if (selectedMode != 1) {
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * 重新加载当前场景的画布数据
     */
    public void loadSceneState() {
        // applyAllButton is bound in initActions; before that, or with no host attached, there is
        // nothing to load into.
        if (applyAllButton == null || editor == null) {
            return;
        }
        Scene scene = editor.getScene();
        // blurMedia belongs to the previous scene's background; dropping it makes the next blur
        // drag build a new one for this scene.
        if (scene != canvasScene) {
            blurMedia = null;
        }
        canvasScene = scene;
        if (canvasScene == null) {
            return;
        }
        sourceMedia = canvasScene.getAllMedia().get(0);

        Object tag = canvasScene.getTag();
        if (tag instanceof ExtSceneParam) {
            sceneParam = (ExtSceneParam) tag;
        } else {
            sceneParam = new ExtSceneParam();
            canvasScene.setTag(sceneParam);
        }
        if (canvasScene == null || sceneParam == null) {
            return;
        }

        colorDragView.setShowSelect(true);
        blurSeekBar.post(this::restoreBlurProgress);
        // The offset returned by setSelectColor is used to scroll the color strip to the stored
        // color.
        int scrollX = colorDragView.setSelectColor(sceneParam.getColor());
        colorScrollView.smoothScrollTo(scrollX, 0);
        if (styleItems.size() > 0) {
            String localPath = sceneParam.getBgPath();
            // With no stored image path, any local pick in slot 2 is removed and "none" is
            // selected.
            if (TextUtils.isEmpty(localPath)) {
                if (styleItems.size() > 2 && styleItems.get(2).getFileUrl().startsWith("/")) {
                    styleItems.remove(2);
                    styleAdapter.setImages(styleItems, 0);
                }
                styleAdapter.setCurrentPosition(0);
                styleRecyclerView.scrollToPosition(0);
            } else {
                // A result of 0 from selectByLocalPath is treated as no match. The stored path is
                // then placed as the local entry at slot 2, replacing an older one, and selected.
                int adapterPosition = styleAdapter.selectByLocalPath(localPath);
                if (styleItems.size() > 2) {
                    if (adapterPosition == 0) {
                        //添加本地路径
                        ImageBean bean = new ImageBean(localPath, localPath);
                        bean.setLocalPath(localPath);
                        if (styleItems.get(2).getFileUrl().startsWith("/")) {
                            styleItems.set(2, bean);
                        } else {
                            styleItems.add(2, bean);
                        }
                        adapterPosition = 2;
                    } else if (adapterPosition > 2 && styleItems.get(2).getFileUrl().startsWith("/")) {
                        styleItems.remove(2);
                        adapterPosition = adapterPosition - 1;
                    }
                } else {
                    //无网络素材，添加本地路径
                    ImageBean bean = new ImageBean(localPath, localPath);
                    bean.setLocalPath(localPath);
                    styleItems.add(bean);
                    // With only the fixed entries, the path is appended and selected, e.g. size 2
                    // grows to 3 and slot 2 is selected.
                    adapterPosition = styleItems.size() - 1;
                }

                styleAdapter.setImages(styleItems, adapterPosition);
                styleRecyclerView.scrollToPosition(adapterPosition);
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_beats_canvas;
    }

    @Override
    public void initView(View rootView) {

        // registerForActivityResult must be called before the fragment is started, so the picker
        // is registered while the view is built.
        mediaPicker = registerForActivityResult(new SelectMediaContract(), this::onMediaPicked);

        // initActions binds applyAllButton and loadingView first, because loadSceneState's guard
        // and loadData's visibility calls use them.
        initActions();
        initMenu();
        switchMenu(-1);
    }

    @Override
    public int onBackPressed() {
        // Back from a sub-panel returns to the main menu; -1 is returned in either case.
        if (selectedMode != -1) {
            switchMenu(-1);
            return -1;
        }
        return -1;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host activity must implement Host, or this cast throws.
        editor = (Host) context;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops style downloads and drops pending hide messages. The handler is then nulled, so
        // later list callbacks hide the loading view directly, and finally the model is released.
        if (styleAdapter != null) {
            styleAdapter.cancelAllDownloads();
        }
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
            uiHandler = null;
        }
        if (sortModel != null)
            sortModel.recycle();
    }

    /** The beats screen that hosts this panel. */
    public interface Host {
        ArrayList<Scene> getSceneList();

        /**
         * Scene currently shown in the editor; loadSceneState rereads it on every call.
         */
        Scene getScene();

        VirtualVideo getVirtualVideo();

        /**
         * Its width and height size the blurred backgrounds.
         */
        FrameLayout getContainer();

        void onVideoPause();
    }
}
