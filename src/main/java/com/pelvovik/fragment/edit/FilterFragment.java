/*
 * Lets the user pick a filter from categorized, paged lists and applies it in one of three modes
 * read from the editor's param handler. Mode 1 writes an IMediaParamImp kept on the first media of
 * the current scene, mode 5 writes one kept on a single bound MediaObject's tag, and mode 7 builds
 * or updates a FilterInfo added to the editor as a pip with keyframes. Category data arrives
 * asynchronously from SortModelEx: onSortData fills sortList and pageList with a collect tab in
 * front, then initPager builds the ViewPager2 adapter. Item clicks, the strength SeekBar, the
 * strip toggle and the none, reset and contrast buttons all lead into applyConfig or
 * applyFilterList, which rebuild the filter list and refresh the preview. onBackPressed2 commits
 * or removes the mode 7 effect and clears the per-session state.
 */
package com.pelvovik.fragment.edit;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.pelvovik.adapter.EditDataPageAdapter;
import com.pelvovik.adapter.SortAdapter;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.model.FilterInfo;
import com.pelvovik.model.IPip;
import com.pelvovik.model.ISortApi;
import com.pelvovik.model.SortModelEx;
import com.pelvovik.model.VideoOb;
import com.pelvovik.mvp.model.SortModel;
import com.pelvovik.ui.ExtSeekBar2;
import com.pelvovik.ui.loading.CustomLoadingView;
import com.dalrivio.camera.utils.IMediaParamImp;
import com.vecore.base.lib.utils.CoreUtils;
import com.vecore.base.lib.utils.FileUtils;
import com.vecore.exception.InvalidArgumentException;
import com.vecore.models.BaseVisualFilterConfig;
import com.vecore.models.EffectInfo;
import com.vecore.models.MediaObject;
import com.vecore.models.Scene;
import com.vecore.models.VisualFilterConfig;
import com.vecore.models.VisualFilterConfigKeyFrame;
import com.dalrivio.camera.manager.layoutmanager.CenterLayoutManager;
import com.dalrivio.camera.model.FilterItem;
import com.dalrivio.camera.utils.ApiClient;

import app.edit.callback.DebouncedClickListener;
import app.edit.callback.EditorView;
import app.edit.callback.IndexedCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.media.TimeUtils;

import filter.FilterConfigConverter;

/**
 * 滤镜选择页面（基础滤镜、片段滤镜、调节特效）
 * 模式 1：基础滤镜（作用于当前场景）；5：片段滤镜（作用于媒体对象）；7：调节特效
 */
public class FilterFragment extends BaseFragment {
    private EditorView editorView;                      // 编辑器容器
    private String dataUrl;                             // 数据接口地址
    private String typeUrl;                             // 分类接口地址
    private int paramMinVer;                            // 参数最小版本号
    private RecyclerView sortRecyclerView;              // 分类 Tab 列表
    private SortAdapter sortAdapter;                    // 分类 Tab 适配器
    /**
     * sortList and pageList are filled together in onSortData with the same collect tab at index 0
     * followed by the same API list, so a tab position is also a pager page position.
     */
    private final ArrayList<ISortApi> sortList = new ArrayList<>();   // 分类 Tab 数据
    private final ArrayList<ISortApi> pageList = new ArrayList<>();   // 分页数据
    private EditDataPageAdapter pageAdapter;            // 滤镜内容分页适配器
    private ViewPager2 viewPager;
    /**
     * Written by onPageSelected, selectSortItem, restoreSelection and initPager; initPager starts
     * it at -1 and falls back to 1 when no stored filter names a category.
     */
    private int currentPage = 0;                        // 当前分页位置
    private SortModelEx sortModel;                      // 分类数据模型
    private CustomLoadingView loadingView;              // 加载视图
    private String currentSortId;                       // 当前分页的分类 ID
    private String filterSortId;                        // 已选滤镜所属分类 ID
    /**
     * -1 means no item is selected; onContrastTouch and applySelectedItem read the item at this
     * index on currentPage.
     */
    private int filterIndex = -1;                       // 已选滤镜在分页中的位置
    /**
     * In mode 1 this is the param on the scene's first media (loadSceneParam); in mode 5 it is the
     * param on editMedia (bindMediaParam). onBackPressed2 sets it back to null.
     */
    private IMediaParamImp mediaParam;                  // 媒体滤镜参数
    private ExtSeekBar2 strengthBar;                    // 进度条（调节强度）
    private Scene editScene;                            // 基础滤镜当前场景
    /**
     * Target of mode 5 edits, set through setMediaObject; when it is null, mode 5 slider and apply
     * paths return without doing anything.
     */
    private MediaObject editMedia;
    private FilterInfo filterInfo;                      // 调节特效配置
    private FilterItem currentItem;                     // 当前选中的滤镜项（用于对比）
    /**
     * Reset to false by refreshState each time the page is shown again, so the adjust prompt
     * appears at most once per showing.
     */
    private boolean promptShown = false;                // 是否已显示调节提示
    /**
     * Set in restoreSelection: false when a mode 7 effect already existed on entry, which lets
     * applyLookup mark a later change in filterChanged.
     */
    private boolean noFilterInfo = true;                // 是否无调节特效
    private boolean filterChanged = false;              // 调节特效是否已变更
    private TextView applyAllView;
    private TextView stripView;                         // 马赛克条纹切换按钮
    /**
     * Read from the SDK UI config in onCreateView; it picks the layout, whether reset and contrast
     * are wired, and whether a category position maps to the same page or the one before it.
     */
    private boolean isPad = false;                      // 是否为 Pad 版本标记
    private ImageView noneView;
    private FilterChangeListener listener;
    /**
     * 滤镜变更监听器接口，用于将滤镜编辑结果回传给外部
     */
    public interface FilterChangeListener {
        void onFilterUpdate(FilterInfo filterInfo);
        void onFilterRemove(FilterInfo filterInfo);   // 移除调节特效
    }
    /**
     * A Handler built without a Looper argument binds to the looper of the thread that creates the
     * fragment. Message 100 is sent by applyConfig with a 100 ms delay in mode 7, and
     * onBackPressed2 removes pending ones.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 100 && filterInfo != null) {
                // Strength is the bar's progress as a fraction of its max; with a max of 100,
                // progress 50 gives 0.5.
                filterInfo.getLookupConfig().setDefaultValue(strengthBar.getProgress() * 1.0f / strengthBar.getMax()); // 设置滤镜强度
                refreshFilter();
            }
        }
    };

    /**
     * 依据 FilterItem 构建对应的 VisualFilterConfig 配置。
     *
     * @param filterItem 所选滤镜项，若为 null 则返回空配置
     * @return 构建完成的滤镜配置对象
     */
    private VisualFilterConfig buildFilterConfig(FilterItem filterItem) {
        VisualFilterConfig result = null;
        // The strip toggle is hidden first so that it reappears only when the new config is a
        // Pixelate.
        stripView.setVisibility(View.GONE);
        if (filterItem != null) {
            // 将滤镜项转换为滤镜配置
            result = FilterConfigConverter.convert(filterItem);
            if (result instanceof VisualFilterConfig.Pixelate) {
                // 马赛克特效支持条纹模式，显示切换按钮
                stripView.setVisibility(View.VISIBLE);
                stripView.setSelected(true);
            }
            strengthBar.setVisibility(View.VISIBLE);
            strengthBar.setEnabled(true);
            // 将进度条百分比映射到 0~1 区间作为滤镜强度值
            result.setDefaultValue(strengthBar.getProgress() * 1.0f / strengthBar.getMax());
        } else {
            // 未选滤镜：禁用“无”按钮与进度条
            noneView.setEnabled(false);
            // A config with id 0 stands for no filter; applyConfig and applyLookup test getId() !=
            // 0 to tell a real filter from this one.
            result = new VisualFilterConfig(0);
            strengthBar.setEnabled(false);
        }
        return result;
    }

    /**
     * 绑定当前媒体项的参数配置对象。
     * 首次操作某段素材时创建新的 IMediaParamImp 并设置到 MediaObject.tag 上。
     */
    private void bindMediaParam() {
        if (editMedia == null) {
            return;
        }
        // An existing VideoOb tag is reused so repeated edits keep landing on the same param
        // object; a param is created only when the VideoOb has none.
        Object tag = editMedia.getTag();
        if (tag instanceof VideoOb) {
            VideoOb videoOb = (VideoOb) tag;
            mediaParam = videoOb.getMediaParamImp();
            if (mediaParam == null) {
                mediaParam = new IMediaParamImp();
                videoOb.setMediaParamImp(mediaParam);
            }
        } else {
            // Any tag that is not a VideoOb is replaced by a fresh VideoOb wrapping the media, so
            // whatever object was there before is dropped.
            mediaParam = new IMediaParamImp();
            VideoOb videoOb = new VideoOb(editMedia);
            videoOb.setMediaParamImp(mediaParam);
            editMedia.setTag(videoOb);
        }
    }

    /**
     * 从当前场景加载基础滤镜参数
     */
    private void loadSceneParam() {
        // Needs editorView (set in onAttach) and a current scene with at least one media. Setting
        // editScene is what the callers' "editScene == null" checks treat as already loaded.
        editScene = editorView.getCurrentScene();
        Object tag = editScene.getAllMedia().get(0).getTag(); // 基础滤镜的 MediaParamImp 存储在第一个媒体的 tag 中
        if (tag instanceof VideoOb) {
            VideoOb videoOb = (VideoOb) tag;
            mediaParam = videoOb.getMediaParamImp();
            if (mediaParam == null) {
                mediaParam = new IMediaParamImp();
                videoOb.setMediaParamImp(mediaParam);
            }
        } else {
            mediaParam = new IMediaParamImp();
            VideoOb videoOb = new VideoOb(editScene.getAllMedia().get(0));
            videoOb.setMediaParamImp(mediaParam);
            editScene.getAllMedia().get(0).setTag(videoOb);
        }
        // Restores the stored strength onto the bar; a default value of 0.3 with a max of 100
        // gives progress 30. Without a stored config the bar goes back to the midpoint 50.
        if (strengthBar != null && mediaParam.getFilterConfig() != null) {
            // 加载已记录的滤镜强度（0~1 映射到进度百分比）
            strengthBar.setProgress((int) (mediaParam.getFilterConfig().getDefaultValue() * strengthBar.getMax()));
        } else {
            if (strengthBar != null)
                strengthBar.setProgress(50);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initViews() {
        findView(R.id.btnSure).setOnClickListener(this::onSureClick);
        findView(R.id.tvTitle).setVisibility(View.GONE);
        noneView = (ImageView) findView(R.id.sort_none);
        noneView.setOnClickListener(this::onNoneClick);
        sortRecyclerView = (RecyclerView) findView(R.id.filter_sort);
        viewPager = (ViewPager2) findView(R.id.viewpager);
        loadingView = (CustomLoadingView) findView(R.id.loading);
        stripView = (TextView) findView(R.id.btnStrip);
        // The toggle flips strip mode on whichever config is active: mediaParam in modes 1 and 5,
        // otherwise the mode 7 FilterInfo's lookup config. Only a Pixelate config is touched, and
        // the button's selected state follows the new value.
        stripView.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View v) {
                if (mediaParam != null) {
                    VisualFilterConfig fConfig = mediaParam.getFilterConfig();
                    if (fConfig instanceof VisualFilterConfig.Pixelate) {
                        VisualFilterConfig.Pixelate p = (VisualFilterConfig.Pixelate) fConfig;
                        p.setStrip(!p.isStrip());
                        stripView.setSelected(p.isStrip());
                        // Mode 1 rewrites the scene's first media and refreshes the whole scene;
                        // mode 5 rewrites only the bound media.
                        if (editorView.getParamHandler().getMode() == 1) {
                            applyFilterList(editScene.getAllMedia().get(0));
                            TimeUtils.refreshScene(editScene); // 刷新场景
                        } else if (editorView.getParamHandler().getMode() == 5) {
                            applyFilterList(editMedia);
                        }
                    }
                } else if (filterInfo != null) {
                    // 调节特效 - 马赛克条纹模式
                    VisualFilterConfig fConfig = filterInfo.getLookupConfig();
                    if (fConfig instanceof VisualFilterConfig.Pixelate) {
                        VisualFilterConfig.Pixelate p = (VisualFilterConfig.Pixelate) fConfig;
                        p.setStrip(!p.isStrip());
                        stripView.setSelected(p.isStrip());
                        refreshFilter();
                    }
                }
            }
        });
        strengthBar = (ExtSeekBar2) findView(R.id.sb_bar);
        // Starts at the midpoint before any stored strength is known; the checks below then
        // overwrite it from state that was set before the view existed.
        strengthBar.setProgress(50);
        strengthBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser is not checked, so programmatic setProgress calls (from setMediaObject,
                // loadSceneParam, reset and so on) also run this path and reapply the filter.
                if (editorView.getParamHandler().getMode() == 1) {
                    // 基础滤镜模式 - 实时预览
                    if (editScene == null)
                        loadSceneParam();
                    if (mediaParam.getFilterConfig() != null) {
                        mediaParam.getFilterConfig().setDefaultValue(progress * 1.0f / seekBar.getMax());
                    }
                    applyFilterList(editScene.getAllMedia().get(0));
                    TimeUtils.refreshScene(editScene);
                } else if (editorView.getParamHandler().getMode() == 7) {
                    // 调节特效模式 - 记录关键帧
                    if (filterInfo != null) {
                        BaseVisualFilterConfig config = filterInfo.getLookupConfig();
                        if (config != null) {
                            // A keyframe is written only when the new ratio differs from the
                            // config's current default by more than 0.1. With a default of 0.5 and
                            // a max of 100, progress 58 (0.58) is skipped and 65 (0.65) writes a
                            // keyframe; onStopTrackingTouch applies the final value either way.
                            if (Math.abs(config.getDefaultValue() - progress * 1.0f / seekBar.getMax()) > 0.1) {
                                updateKeyFrames(progress * 1.0f / seekBar.getMax());
                                refreshFilter();
                            }
                        }
                    }
                } else if (editorView.getParamHandler().getMode() == 5) {
                    // 滤镜模式 - 实时预览
                    if (editMedia == null)
                        return;
                    if (mediaParam.getFilterConfig() != null) {
                        mediaParam.getFilterConfig().setDefaultValue(progress * 1.0f / seekBar.getMax());
                    }
                    applyFilterList(editMedia);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // The prompt is shown once per showing; in mode 7 it appears only when an effect
                // exists.
                if (!promptShown) {
                    promptShown = true; // 只提示一次
                    if (editorView.getParamHandler().getMode() == 1) {
                        editorView.getParamHandler().showAdjustPrompt(getString(R.string.prompt_adjust_filter), 1);
                    } else if (editorView.getParamHandler().getMode() == 5) {
                        editorView.getParamHandler().showAdjustPrompt(getString(R.string.prompt_adjust_filter), 5);
                    } else if (editorView.getParamHandler().getMode() == 7) {
                        if (filterInfo != null) {
                            editorView.getParamHandler().showAdjustPrompt(getString(R.string.prompt_adjust_filter), 7);
                        }
                    }
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // On release in mode 7 the final ratio is written to the lookup config without the
                // 0.1 threshold, so small drags still take effect.
                if (editorView.getParamHandler().getMode() == 7) {
                    if (filterInfo != null) {
                        filterInfo.getLookupConfig().setDefaultValue(seekBar.getProgress() * 1.0f/ seekBar.getMax());
                        refreshFilter();
                    }
                }
            }
        });
        // Syncs the bar from whatever state was set before the view was created; a mode 7
        // FilterInfo takes precedence over mediaParam.
        if (filterInfo != null) {
            if (filterInfo.getLookupConfig() != null) {
                strengthBar.setProgress((int) (filterInfo.getLookupConfig().getDefaultValue() * strengthBar.getMax()));
            }
        } else if (mediaParam != null && mediaParam.getFilterConfig() != null) {
            strengthBar.setProgress((int) (mediaParam.getFilterConfig().getDefaultValue() * strengthBar.getMax()));
        }
        // Cancelling the loading view closes the page through onBackPressed2. A reload asks for
        // the categories again and returns false when no model exists, which happens when a URL
        // was empty in initSortList.
        loadingView.setListener(new CustomLoadingView.OnCustomLoadingListener() {
            @Override
            public void onCancel() {
                onBackPressed2();
            }

            @Override
            public boolean reloadLoading() {
                if (sortModel != null) {
                    sortModel.getApiSort(paramMinVer);
                    return true;
                }
                return false;
            }
        });

        applyAllView = (TextView) findView(R.id.btnApplyAll);
        applyAllView.setOnClickListener(this::onApplyAllClick);

        // Reset and contrast are wired only on the pad layout.
        if (isPad) {
            findView(R.id.btnRest).setOnClickListener(this::onResetClick);
            findView(R.id.btnContrast).setOnTouchListener(this::onContrastTouch);
        }
    }

    /**
     * 分类 Tab 点击回调。
     * 更新分类选中状态并切换到对应的内容分页。
     *
     * @param position 分类位置
     * @param id 分类 ID
     */
    private void selectSortItem(int position, String id) {
        // The tab is scrolled and the page is switched together so that both show the same
        // category.
        sortRecyclerView.smoothScrollToPosition(position); // 平滑滚动 Tab 到对应位置
        currentSortId = id;
        // Read before setCurrentItem, because onPageSelected overwrites currentPage.
        int oldPage = currentPage;
        // The pager is moved only when it shows another page, to avoid a redundant page change.
        if (viewPager.getCurrentItem() != position) {
            viewPager.setCurrentItem(position, true); // 切换下方内容分页
        }
        if (null != pageAdapter) {
            // switchFragment receives both the old and the new page.
            pageAdapter.switchFragment(oldPage, position);
            pageAdapter.setFragmentValue(position, 0);
        }
        currentPage = position;
        // 若当前选中的是“collect_id”分类, 还需要更新收藏区域的值
        if ("_collect_id".equals(sortAdapter.getSelectedItem().getId())) {
            pageAdapter.setFragmentText(currentPage, currentItem != null ? "" + currentItem.getFile() : null);
        }
    }

    /**
     * “调节”按钮点击：通知监听器移除当前调节特效并清空引用。
     */
    private void onAdjustClick(View v) {
        // The listener gets the effect before the reference is cleared; without a listener the
        // effect is only dropped from this fragment.
        if (listener != null) {
            listener.onFilterRemove(filterInfo);
        }
        filterInfo = null;
    }

    /**
     * 确认按钮点击：执行返回处理。
     */
    private void onSureClick(View v) {
        onBackPressed2();
    }

    /**
     * “无滤镜”按钮点击：清除选中状态并应用空滤镜。
     */
    private void onNoneClick(View v) {
        clearSelection();
    }

    /**
     * “应用到所有片段” 按钮点击：将当前滤镜参数复制到其余场景。
     */
    private void onApplyAllClick(View v) {
        // Same once-per-showing prompt as in applyFilter, shown only in mode 1.
        if (!promptShown) {
            promptShown = true;
            if (editorView.getParamHandler().getMode() == 1) {
                editorView.getParamHandler().showAdjustPrompt(getString(R.string.prompt_adjust_filter), 1);
            }
        }
        // Needs mediaParam, so it relies on mode 1 with a loaded scene; updateApplyAllVisibility
        // shows this button only in mode 1 with more than one scene. The current scene is skipped
        // because it already holds the param.
        for (Scene scene : editorView.getSceneList()) {
            if (scene.equals(editScene)) {
                // 跳过当前场景
                continue;
            }
            // Each other scene's first media gets a new VideoOb holding its own copy of the param,
            // so its old tag is replaced and later edits to the current scene's param do not reach
            // it.
            MediaObject mediaObject = scene.getAllMedia().get(0);
            VideoOb videoOb = new VideoOb(mediaObject);
            videoOb.setMediaParamImp(mediaParam.copy());
            mediaObject.setTag(videoOb);
            // applyFilterList builds the list from this fragment's mediaParam field, not from the
            // copy just stored on the tag.
            applyFilterList(mediaObject);
        }
        showMessage(getString(R.string.set_to_all));
    }

    /**
     * 重置按钮点击：清空调节配置、重置进度条，并移除当前滤镜或关闭特效。
     */
    private void onResetClick(View view) {
        if (null != pageAdapter) {
            // Passing -1 clears the list selection in the current category.
            pageAdapter.findSelected(currentSortId, -1);
        }
        // Half the max; with a max of 100 this is 50.
        strengthBar.setProgress(strengthBar.getMax() / 2); // 恢复进度条到默认值 50%
        // A mode 7 effect is removed from the editor before the reference is dropped.
        if (filterInfo != null) {
            editorView.getParamHandler().removeFilter(filterInfo);
            filterInfo = null;
        }
        // The assignment inside the argument sets filterIndex to -1 before switchFragment receives
        // it.
        pageAdapter.switchFragment(currentPage, filterIndex = -1); // 选中“无”滤镜
        // In mode 7 filterInfo is null by now, so refreshFilter does nothing;
        // buildFilterConfig(null) only resets the views (strip hidden, none button and bar
        // disabled).
        if (editorView.getParamHandler().getMode() == 7) {
            buildFilterConfig(null); // 构造空配置
            refreshFilter();
        } else {
            applyFilter(null);
        }
        editorView.getParamHandler().setFilterAdjusting(true);
    }

    /**
     * 对比按钮触摸监听：按下时临时去除滤镜以对比原图，抬起后恢复所选滤镜。
     */
    private boolean onContrastTouch(View view, MotionEvent event) {
        // On press the selected item is looked up and the preview is shown without a filter.
        // applyConfig(null) sets currentItem to null, so the item is saved and put back for the
        // release branch to reapply.
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                currentItem = filterIndex >= 0 ? (FilterItem) pageAdapter.getFragmentItem(currentPage, filterIndex) : null;
                if (currentItem != null) {
                    FilterItem selectedItem = currentItem;
                    applyConfig(null);
                    currentItem = selectedItem;
                } else {
                    // With no selected item there is nothing to compare, so only a toast is shown.
                    showToast(R.string.toning_diff_msg);
                }
                // Returning true on ACTION_DOWN keeps this view receiving the rest of the gesture.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (currentItem != null) {
                    applyConfig(currentItem);
                }
                // Release or cancel reapplies the saved item, which restores the preview.
                return false;
        }
        return true;
    }

    /**
     * 页面重新显示时刷新选中状态与“应用到所有片段”按钮。
     */
    private void refreshState() {
        // Allows the prompt to show again in this showing, then restores the selection from the
        // stored state.
        promptShown = false;
        restoreSelection();
        if (applyAllView != null) {
            updateApplyAllVisibility();
        }
    }

    /**
     * 关键帧比较器：根据记录时间进行排序。
     */
    private static int compareKeyFrames(VisualFilterConfigKeyFrame o1, VisualFilterConfigKeyFrame o2) {
        if (o1 != null && o2 != null) {
            // Ordered by recorded time. A null on either side compares as equal.
            return Float.compare(o1.getAtTime(), o2.getAtTime());
        }
        return 0;
    }

    /**
     * 创建滤镜页实例并传入资源接口与最低参数版本信息。
     *
     * @param url       分类接口地址
     * @param sortUrl   数据资源接口地址
     * @param paramMinVer 最低参数版本
     * @return FilterFragment 实例
     */
    public static FilterFragment newInstance(String url, String sortUrl, int paramMinVer) {
        // url is stored as type_url and sortUrl as data_url; onAttach reads back these same keys.
        FilterFragment fragment = new FilterFragment();
        Bundle args = new Bundle();
        args.putString("type_url", url);
        args.putString("data_url", sortUrl);
        args.putInt("param_min_ver", paramMinVer);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 清除列表选中状态并应用空滤镜。
     */
    private void clearSelection() {
        // Clears the list selection and applies the id-0 config through the normal apply path.
        if (null != pageAdapter) {
            pageAdapter.findSelected(currentSortId, -1);
        }
        applyFilter(null);
    }

    /**
     * 应用当前选中的滤镜配置，对网络项做联网校验并更新列表选中态。
     */
    private void applySelectedItem() {
        // Keeps the tab strip on the category of the clicked page.
        sortAdapter.setSelectedById(currentSortId);
        FilterItem selected = (FilterItem) pageAdapter.getFragmentItem(currentPage, filterIndex);
        // Nothing happens when no item exists at filterIndex on the current page or when the
        // active flag is not set.
        if (null != selected && active) {
            // An item with no local file but a URL is not applied directly: when checkNetworkInfo
            // returns 0 only a message is shown, otherwise setFragmentOption is called on the
            // page. Items with a local file, or without a URL, are applied at once.
            if (!FileUtils.isExist(selected.getLocalPath()) && !TextUtils.isEmpty(selected.getUrl())) {
                // 本地缓存不存在，且是网络资源，需要校验网络状态
                if (CoreUtils.checkNetworkInfo(hostContext) == 0) {
                    showMessage(getString(R.string.please_open_wifi));
                } else {
                    pageAdapter.setFragmentOption(currentPage, filterIndex);
                }
            } else {
                applyFilter(selected);
            }
        }
    }

    /**
     * 根据当前 UI 状态恢复分类 Tab 与内容列表的选中项。
     * 包含多种场景处理：调节特效模式、基础滤镜模式、片段滤镜模式。
     */
    private void restoreSelection() {
        // 先隐藏马赛克切换按钮
        if (stripView != null) {
            stripView.setVisibility(View.GONE);
        }

        // The three mode branches follow the same steps: a stored category of "0", empty or null
        // leads to the none state; otherwise the tab, page, list item, strength bar and strip
        // toggle are restored from the stored filter.
        if (editorView.getParamHandler().getMode() == 7) {
            // 调节特效模式：需要恢复已应用的滤镜配置
            if (filterInfo != null) {
                noFilterInfo = false;
                // 若当前调节项不存在有效滤镜，直接按“无”状态处理
                if ("0".equals(filterInfo.getLookupID()) || filterInfo.getLookupID() == null) {
                    selectNoneCategory();
                    return;
                }

                noneView.setEnabled(true);

                // 同步分类 Tab 到当前滤镜所属分类
                sortAdapter.setSelectedById(filterInfo.getCategory());

                // Position of the tab that setSelectedById just chose; a negative value leaves
                // currentPage unchanged.
                int position = sortAdapter.getCurrentPosition2();
                if (position >= 0) {
                    pageAdapter.switchFragment(currentPage, position);
                    if (!isPad) {
                        // 非 Pad 版本取前一页
                        currentPage = position - 1;
                    } else {
                        currentPage = position;
                    }
                    if (currentPage < 0) {
                        currentPage = 0;
                    }
                    // Scrolls the tab strip to the same index as the page.
                    sortRecyclerView.scrollToPosition(currentPage);
                }

                // 切换内容分页到对应分类并选中资源
                viewPager.setCurrentItem(currentPage, false);
                pageAdapter.setFragmentSelection(currentPage, filterInfo.getResourceId());
                // Recomputes filterIndex from the resource id so that contrast and later applies
                // find the right item.
                filterIndex = pageAdapter.indexOfItem(currentPage, filterInfo.getResourceId());

                strengthBar.setVisibility(View.VISIBLE);
                strengthBar.setEnabled(true);

                // 马赛克特效时显示条纹开关按钮
                if (filterInfo.getLookupConfig() instanceof VisualFilterConfig.Pixelate) {
                    if (stripView != null) {
                        stripView.setVisibility(View.VISIBLE);
                        stripView.setSelected(((VisualFilterConfig.Pixelate) filterInfo.getLookupConfig()).isStrip());
                    }
                }
            } else {
                noFilterInfo = true;
                selectNoneCategory();
            }
        } else if (editorView.getParamHandler().getMode() == 1) {
            // Mode 1 loads the scene param lazily when no scene has been loaded yet.
            if (editScene == null)
                loadSceneParam();
            // 基础滤镜模式：恢复基础滤镜参数
            if ("0".equals(mediaParam.getCategory()) || TextUtils.isEmpty(mediaParam.getCategory())) {
                selectNoneCategory();
                return;
            }

            strengthBar.setVisibility(View.VISIBLE);
            strengthBar.setEnabled(true);

            sortAdapter.setSelectedById(mediaParam.getCategory());

            int position = sortAdapter.getCurrentPosition2();
            if (position >= 0) {
                pageAdapter.switchFragment(currentPage, position);
                if (isPad) {
                    currentPage = position;
                } else {
                    currentPage = position - 1;
                }
                if (currentPage < 0) {
                    currentPage = 0;
                }
            }

            viewPager.setCurrentItem(currentPage, false);
            pageAdapter.setFragmentSelection(currentPage, mediaParam.getResourceId());
            filterIndex = pageAdapter.indexOfItem(currentPage, mediaParam.getResourceId());

            noneView.setEnabled(true);

            if (mediaParam.getFilterConfig() instanceof VisualFilterConfig.Pixelate) {
                if (stripView != null) {
                    stripView.setVisibility(View.VISIBLE);
                    stripView.setSelected(((VisualFilterConfig.Pixelate) mediaParam.getFilterConfig()).isStrip());
                }
            }
        } else if (editorView.getParamHandler().getMode() == 5) {
            // The bar is disabled first so that it stays disabled when mode 5 has no param.
            strengthBar.setEnabled(false);
            // 片段滤镜模式：恢复选中的滤镜状态
            if (mediaParam == null) {
                return;
            }

            if ("0".equals(mediaParam.getCategory()) || TextUtils.isEmpty(mediaParam.getCategory())) {
                selectNoneCategory();
                return;
            }

            strengthBar.setVisibility(View.VISIBLE);
            strengthBar.setEnabled(true);

            sortAdapter.setSelectedById(mediaParam.getCategory());

            int position = sortAdapter.getCurrentPosition2();
            if (position >= 0) {
                pageAdapter.switchFragment(currentPage, position);
                if (isPad) {
                    currentPage = position;
                } else {
                    currentPage = position - 1;
                }
                if (currentPage < 0) {
                    currentPage = 0;
                }
            }

            viewPager.setCurrentItem(currentPage, false);
            pageAdapter.setFragmentSelection(currentPage, mediaParam.getResourceId());
            filterIndex = pageAdapter.indexOfItem(currentPage, mediaParam.getResourceId());

            noneView.setEnabled(true);

            if (mediaParam.getFilterConfig() instanceof VisualFilterConfig.Pixelate) {
                if (stripView != null) {
                    stripView.setVisibility(View.VISIBLE);
                    stripView.setSelected(((VisualFilterConfig.Pixelate) mediaParam.getFilterConfig()).isStrip());
                }
            }
        }
    }

    /**
     * 切换到无滤镜状态：定位当前分类页并清除列表选中态。
     */
    private void selectNoneCategory() {
        // Guards calls made before the views and adapter exist, such as resetToNone or reset.
        if (sortAdapter == null || strengthBar == null) {
            return;
        }
        strengthBar.setEnabled(false);

        // Stays on the current page and only clears the selection; the tab strip and pager are
        // aligned to currentPage.
        sortAdapter.setSelectedPosition(currentPage);
        sortRecyclerView.scrollToPosition(currentPage);
        viewPager.setCurrentItem(currentPage, true);
        pageAdapter.switchFragment(currentPage, 0);
        // 清除内容列表选中态
        currentSortId = sortAdapter.getSelectedId();
        pageAdapter.findSelected(currentSortId, -1);
        pageAdapter.setFragmentValue(currentPage, 0);
        // 禁用“无”按钮（因为已经是无滤镜状态）
        noneView.setEnabled(false);
    }

    /**
     * 调节特效模式下应用滤镜配置：首次创建 FilterInfo 并添加到编辑器，否则更新已有配置。
     */
    private void applyLookup(VisualFilterConfig filterConfig, FilterItem clickedItem) {
        // First apply: creates the effect from the current filterIndex and filterSortId, spanning
        // from the playhead to 3000 later (same units as getCurrentPosition), clipped to the
        // duration minus the tail offset. With a position of 10000, a duration of 12000 and an
        // offset of 500, the end is min(13000, 11500) = 11500.
        if (filterInfo == null) {
            filterInfo = new FilterInfo(filterConfig, filterIndex, filterSortId);
            int firstTime = editorView.getCurrentPosition();
            filterInfo.setLineTime(firstTime, Math.min(firstTime + 3000, editorView.getDuration() - editorView.getParamHandler().getTailOffset()));
            if (clickedItem != null) {
                filterInfo.setName(clickedItem.getName());
            }
            // The new effect is added to the editor as a pip; the pad also seeks to it.
            addPipToEditor();
            if (isPad) {
                editorView.seekToIndex(filterInfo.getId());
            }
        } else {
            // filterChanged is set only when an effect already existed on entry (noFilterInfo
            // false), and it is set at most once per session.
            if (!noFilterInfo && !filterChanged) {
                // 标记调节特效已变更
                filterChanged = true;
            }
            if (clickedItem != null) {
                // 更新特效名称
                filterInfo.setName(clickedItem.getName());
                editorView.setSceneText(filterInfo.getId(), clickedItem.getName());
            }
            // For an existing effect the config is swapped in place and the pip is refreshed.
            filterInfo.setLookupConfig(filterConfig);
            refreshFilter();
        }
        // 记录网络资源的分类与 id
        if (clickedItem != null) {
            filterInfo.setNetworkId(clickedItem.getCategory(), clickedItem.getResourceId());
        }

        // 记录查找表滤镜 id 与配置索引
        if (filterConfig.getId() != 0) {
            filterInfo.setLookupID(filterSortId);
            filterInfo.setLookupIndex(filterIndex);
        } else {
            filterInfo.setLookupID("0");
            filterInfo.setLookupIndex(-1);
        }
    }

    /**
     * 更新关键帧配置：根据当前时间插入/替换关键帧，并在变更后按时间排序。
     */
    private void updateKeyFrames(float defaultValue) {
        // Playhead in seconds; keyframe times are relative to each EffectInfo's start, so the
        // start is subtracted below. A playhead at 12.5 s with a start of 10 gives 2.5.
        float lineTime = TimeUtils.toSeconds(editorView.getCurrentPosition());
        if (filterInfo.getEffectInfo() != null) {
            for (EffectInfo effectInfo : filterInfo.getEffectInfo()) {
                List<VisualFilterConfigKeyFrame> keyFrames = effectInfo.getFilterConfig().getKeyFrames();
                // An effect without keyframes gets the value as the lookup config's default
                // instead.
                if (keyFrames != null && keyFrames.size() > 0) {
                    // 查找已存在关键帧时判断时间是否接近
                    float time = lineTime - effectInfo.getStartTime();
                    int index = 0;
                    boolean replace = false;
                    for (VisualFilterConfigKeyFrame frame : keyFrames) {
                        // A frame within 0.1 s of the time is replaced, unless it sits at 0 or at
                        // the effect's end time, so those two frames are never replaced and a new
                        // one is added beside them. With frames at 0, 2.45 and 5 and a time of
                        // 2.5, index 1 is replaced.
                        if (Math.abs(frame.getAtTime() - time) < 0.1f && frame.getAtTime() != 0 && frame.getAtTime() != effectInfo.getEndTime()) {
                            replace = true;
                            break;
                        }
                        index++;
                    }
                    // The new frame uses the same filter file as the effect's config.
                    VisualFilterConfigKeyFrame dynamicFilter = new VisualFilterConfigKeyFrame(effectInfo.getFilterConfig().getFilterFilePath());
                    dynamicFilter.setAtTime(time);
                    dynamicFilter.setDefaultValue(defaultValue);

                    if (replace) {
                        keyFrames.set(index, dynamicFilter);
                    } else {
                        keyFrames.add(dynamicFilter);
                    }
                    // Appended frames may be out of order, so the list is sorted by time whenever
                    // it has more than one entry.
                    if (keyFrames.size() > 1) {
                        Collections.sort(keyFrames, (o1, o2) -> compareKeyFrames(o1, o2));
                    }
                    effectInfo.getFilterConfig().setKeyFrames(keyFrames);
                } else {
                    filterInfo.getLookupConfig().setDefaultValue(defaultValue);
                }
            }
        }
    }

    /**
     * The prompt is shown once in modes 1 and 5 only; mode 7 gets it from the slider instead.
     */
    private void applyFilter(FilterItem item) {
        if (!promptShown) {
            promptShown = true; // 只提示一次
            if (editorView.getParamHandler().getMode() == 1) {
                editorView.getParamHandler().showAdjustPrompt(getString(R.string.prompt_adjust_filter), 1);
            } else if (editorView.getParamHandler().getMode() == 5) {
                editorView.getParamHandler().showAdjustPrompt(getString(R.string.prompt_adjust_filter), 5);
            }
        }
        applyConfig(item);
    }

    /**
     * Does nothing without an effect; otherwise the effect rebuilds its config and the editor
     * updates the pip from its effect list.
     */
    private void refreshFilter() {
        if (filterInfo != null) {
            filterInfo.updateConfig();
            editorView.getEditorVideo().updatePip(filterInfo.getEffectMultiple());
        }
    }

    /**
     * 初始化 ViewPager2 分页，根据当前滤镜状态计算默认显示的分类位置。
     */
    private void initPager() {
        FragmentActivity activity = requireActivity();
        if (activity == null) {
            Log.e(instanceTag, "initPager: " + activity);
            return;
        }

        // Fragments from an earlier adapter are cleared before a new adapter replaces it.
        if (pageAdapter != null) {
            pageAdapter.clearFragments();
        }

        // 根据当前滤镜状态确定分页位置
        currentPage = -1;

        // Works out the starting page from the stored filter of the current mode; mode 1 always
        // reloads the scene param here.
        if (editorView.getParamHandler().getMode() == 7) {
            // 调节特效模式
            if (filterInfo != null && !"0".equals(filterInfo.getLookupID())) {
                sortAdapter.setSelectedById(filterInfo.getCategory());
                currentPage = sortAdapter.getCurrentPosition2();
            }
        } else if (editorView.getParamHandler().getMode() == 1) {
            // 基础滤镜模式
            loadSceneParam();
            if (!"0".equals(mediaParam.getCategory()) && !TextUtils.isEmpty(mediaParam.getCategory())) {
                sortAdapter.setSelectedById(mediaParam.getCategory());
                currentPage = sortAdapter.getCurrentPosition2();
            }
        } else if (editorView.getParamHandler().getMode() == 5) {
            if (mediaParam != null && !"0".equals(mediaParam.getCategory()) && !TextUtils.isEmpty(mediaParam.getCategory())) {
                sortAdapter.setSelectedById(mediaParam.getCategory());
                currentPage = sortAdapter.getCurrentPosition2();
            }
        }

        // 若没有预选项默认停留在第一个数据分类
        if (currentPage < 0) {
            // Index 1 is the first API category because index 0 is the collect tab added in
            // onSortData.
            currentPage = 1;
        }

        String cubeType = ApiClient.getFilterCubeType();

        if (isPad) {
            // Pad 端分页适配器
            pageAdapter = new EditDataPageAdapter(this, pageList, dataUrl, cubeType,
                    false, 5, new DataSelectionFragment.DataSelectionListener() {
                @Override
                public void onDataChanged(int position, ArrayList dataList) {
                    if (position == currentPage) {
                        loadingView.setVisibility(View.GONE);
                        currentSortId = pageList.get(position).getId();
                        restoreSelection();
                    }
                }

                @Override
                public void onItemClick(int position, Object item, ISortApi effect) {
                    // Clicks are ignored when the playhead is not on a valid scene.
                    if (!editorView.isSceneValid(editorView.getCurrentPosition())) {
                        return;
                    }
                    // Marks the clicked item in its category and records that category as the
                    // chosen filter's, which applyConfig and applyLookup store later.
                    pageAdapter.findSelected(effect.getId(), position);
                    currentSortId = effect.getId();
                    filterSortId = currentSortId;

                    filterIndex = position;
                    applySelectedItem();
                }
            });
        } else {
            pageAdapter = new EditDataPageAdapter(this, pageList, dataUrl, cubeType, new DataSelectionFragment.DataSelectionListener() {
                @Override
                public void onDataChanged(int position, ArrayList dataList) {
                    // On the phone the loading view hides when the shown page loads, and the bar's
                    // visibility follows whichever page last reported data: hidden for an empty
                    // list.
                    if (position == currentPage) {
                        loadingView.setVisibility(View.GONE);
                        currentSortId = pageList.get(position).getId();
                    }
                    if (dataList.size() == 0) {
                        strengthBar.setVisibility(View.GONE);
                    } else {
                        strengthBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onItemClick(int position, Object item, ISortApi effect) {
                    // A negative position with a null item carries no selection; it only refreshes
                    // the collect page's text.
                    if (position < 0 && item == null) {
                        // 收藏分类下更新收藏区域的文字
                        if ("_collect_id".equals(sortAdapter.getSelectedItem().getId())) {
                            pageAdapter.setFragmentText(currentPage, currentItem != null ? "" + currentItem.getFile() : null);
                        }
                        return;
                    }
                    if (!editorView.isSceneValid(editorView.getCurrentPosition())) {
                        return;
                    }
                    pageAdapter.findSelected(effect.getId(), position);
                    currentSortId = effect.getId();
                    filterSortId = currentSortId;

                    filterIndex = position;
                    applySelectedItem();
                }
            });
        }

        viewPager.setAdapter(pageAdapter);
        // Not smooth: the new adapter's pages are not laid out yet, and a smooth scroll to one is dropped.
        viewPager.setCurrentItem(currentPage, false);
        // The limit equals the page count so every page stays created; initPager runs only when
        // pageList is non-empty, so the value is at least 1.
        viewPager.setOffscreenPageLimit(pageList.size()); // 预加载全部分页
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
                    @Override
                    public void onPageSelected(int position) {
                        // Keeps currentPage, currentSortId and the tab strip tied to the visible
                        // page.
                        currentPage = position;
                        currentSortId = pageList.get(position).getId();

                        sortAdapter.setSelectedById(currentSortId);
                        sortRecyclerView.smoothScrollToPosition(position);

                        // Neighbour pages are refreshed and reset by index, which can be -1 or one
                        // past the last page at the ends.
                        pageAdapter.refreshFragment(position - 1);
                        pageAdapter.resetFragment(position + 1);

                        if (currentPage == 0 && "_collect_id".equals(sortAdapter.getSelectedItem().getId())) {
                            pageAdapter.setFragmentText(currentPage, currentItem != null ? "" + currentItem.getFile() : null);
                        }
                    }
                }
        );
    }

    /**
     * 为当前调节特效创建 Pip 并添加到编辑器。
     */
    private void addPipToEditor() {
        // When createPip returns null, null is passed as the second argument to addPip.
        IPip pip = editorView.getParamHandler().createPip(filterInfo, true);
        editorView.getEditorVideo().addPip(filterInfo.getPip(), pip != null ? pip.getPip() : null);
    }

    /**
     * 统一应用滤镜配置逻辑：根据当前模式刷新模型与预览，并控制 UI 可用状态。
     */
    private void applyConfig(FilterItem item) {
        // buildFilterConfig also updates the strip toggle, the bar and the none button;
        // currentItem records the item for contrast and the collect text.
        VisualFilterConfig filterConfig = buildFilterConfig(item);
        currentItem = item;
        if (filterConfig == null) {
            noneView.setEnabled(false);
            return;
        }
        // The none button is enabled only while a real filter (id not 0) is applied.
        noneView.setEnabled(filterConfig.getId() != 0);
        if (editorView.getParamHandler().getMode() == 1) {
            // 基础滤镜模式：更新 IMediaParamImp 并刷新整个场景
            if (editScene == null)
                loadSceneParam();
            mediaParam.setFilterConfig(filterConfig);
            // The index and category are stored only for a real filter, and the resource id only
            // when an item was given; id 0 resets them to -1 and "0".
            if (filterConfig.getId() != 0) {
                mediaParam.setIndex(filterIndex);
                if (item != null) {
                    mediaParam.setCategory(item.getCategory());
                    mediaParam.setResourceId(item.getResourceId());
                } else {
                    mediaParam.setCategory(filterSortId);
                }
            } else {
                mediaParam.setIndex(-1);
                mediaParam.setCategory("0");
            }
            applyFilterList(editScene.getAllMedia().get(0));
            TimeUtils.refreshScene(editScene); // 刷新整个场景
        } else if (editorView.getParamHandler().getMode() == 7) {
            applyLookup(filterConfig, item);
            // When the selected tab's name equals this literal, message 100 reapplies the bar's
            // strength 100 ms later.
            if (sortAdapter.getSelectedItem().getName().equals("闪光")) {
                handler.sendEmptyMessageDelayed(100,100);
            }
        } else if (editorView.getParamHandler().getMode() == 5) {
            if (editMedia == null)
                return;
            mediaParam.setFilterConfig(filterConfig);
            if (filterConfig.getId() != 0) {
                mediaParam.setIndex(filterIndex);
                mediaParam.setCategory(filterSortId);
                if (item != null) {
                    mediaParam.setCategory(item.getCategory());
                    mediaParam.setResourceId(item.getResourceId());
                } else {
                    mediaParam.setCategory(filterSortId);
                }
            } else {
                mediaParam.setIndex(-1);
                mediaParam.setCategory("0");
            }
            applyFilterList(editMedia);
        }
    }

    /**
     * 将当前 IMediaParamImp 应用到媒体对象，保留原有的美颜、脸部调整与抠像滤镜
     */
    private void applyFilterList(MediaObject mediaObject) {
        if (mediaObject == null) {
            return;
        }
        // Builds the list from mediaParam, so mediaParam must be non-null. SkinBeauty,
        // FaceAdjustment and ChromaKey entries from the old list are appended after the new
        // filters so a filter change does not drop them.
        List<VisualFilterConfig> filterList = TimeUtils.buildFilterList(mediaParam);
        try {
            List<VisualFilterConfig> old = mediaObject.getFilterList();
            if (old != null) {
                for (VisualFilterConfig visualFilterConfig : old) {
                    if (visualFilterConfig instanceof VisualFilterConfig.SkinBeauty || visualFilterConfig instanceof VisualFilterConfig.FaceAdjustment || visualFilterConfig instanceof VisualFilterConfig.ChromaKey) {
                        filterList.add(visualFilterConfig);
                    }
                }
            }
            mediaObject.changeFilterList(filterList);
        } catch (InvalidArgumentException e) {
            // A rejected list is only printed and otherwise ignored.
            e.printStackTrace();
        }
    }

    /**
     * 基础滤镜模式且片段数量大于 1 时显示“应用到所有片段”按钮。
     */
    private void updateApplyAllVisibility() {
        // Only mode 1 with more than one scene offers applying to all.
        if (editorView.getParamHandler().getMode() == 1 && editorView.getSceneList().size() > 1) {
            applyAllView.setVisibility(View.VISIBLE);
        } else {
            applyAllView.setVisibility(View.GONE);
        }
    }

    private void initSortList() {
        // The tab list starts empty and filled with the collect tab, shown until the category data
        // arrives.
        sortRecyclerView.setLayoutManager(new CenterLayoutManager(getContext(), RecyclerView.HORIZONTAL, false, true));
        sortAdapter = new SortAdapter(Glide.with(this), getContext());
        sortRecyclerView.setAdapter(sortAdapter);

        sortList.clear();
        pageList.clear();
        sortAdapter.setItems(sortList, 1);

        // Tab clicks are routed to selectSortItem with the tab's position and id.
        sortAdapter.setOnItemClickListener((IndexedCallback<String>) (position, id) -> selectSortItem(position, id));

        // With either URL empty no request is made, an error is shown, and sortModel stays null.
        if (TextUtils.isEmpty(typeUrl) || TextUtils.isEmpty(dataUrl)) {
            loadingView.setVisibility(View.VISIBLE);
            loadingView.loadError(getString(R.string.url_null), false);
        } else {
            sortModel = new SortModelEx(getContext(), typeUrl, dataUrl, ApiClient.getFilterCubeType(), new SortModel.SortResultCallback() {

                @Override
                public void onSortData(ArrayList<ISortApi> list) {
                    // Both lists are rebuilt from scratch with the same collect tab in front so
                    // that their indices match; the tab of filterSortId is preselected.
                    sortList.clear();
                    pageList.clear();
                    if (list != null && list.size() > 0) {
                        ISortApi value = new ISortApi();
                        value.setName(getResources().getString(R.string.vemultitrack_collect));
                        value.setId("_collect_id");
                        sortList.add(value);
                        sortList.addAll(list);

                        sortAdapter.setSelectedById(filterSortId);

                        pageList.add(value);
                        pageList.addAll(list);
                    }

                    sortAdapter.setItems(sortList, 1);

                    // An empty or null result is reported through the same error path.
                    if (pageList.size() <= 0) {
                        onFailed(getString(R.string.data_null));
                        return;
                    }

                    initPager();
                }

                @Override
                public void onFailed(String msg) {
                    loadingView.setVisibility(View.VISIBLE);
                    loadingView.loadError(msg);
                }
            });
            // The result arrives through onSortData or onFailed above.
            sortModel.getApiSort(paramMinVer);
        }

        // 更新"应用到所有片段"按钮的显示状态
        updateApplyAllVisibility();
    }

    private void bindAdjustButton() {
        // Wired only on the phone layout (see onCreateView).
        findView(R.id.tv_adjust).setOnClickListener(this::onAdjustClick);
    }

    /**
     * 设置调节特效配置，并同步 SeekBar 到配置值。
     *
     * @param adjustConfig 调节特效配置，为 null 时进度条恢复到 50
     */
    public void setFilterInfoWithProgress(FilterInfo adjustConfig) {
        // Can be called before the view exists, when strengthBar is null; initViews then syncs the
        // bar from filterInfo. A default of 0.3 with a max of 100 gives progress 30.
        this.filterInfo = adjustConfig;
        if (adjustConfig != null) {
            BaseVisualFilterConfig visualFilterConfig = adjustConfig.getLookupConfig();
            if (strengthBar != null && visualFilterConfig != null) {
                strengthBar.setProgress((int) (visualFilterConfig.getDefaultValue() * strengthBar.getMax()));
            }
        } else {
            if (strengthBar != null) {
                strengthBar.setProgress(50);
            }
        }
    }

    /**
     * 更新当前调节特效配置。
     *
     * @param adjustConfig 最新的调节特效配置对象（可为 null）
     */
    public void setFilterInfo(FilterInfo adjustConfig) {
        // Unlike setFilterInfoWithProgress, the bar is left as it is.
        this.filterInfo = adjustConfig;
    }

    public void setListener(FilterChangeListener listener) {
        this.listener = listener;
    }

    /**
     * 绑定需要调节滤镜的媒体对象，便于后续写回参数。
     *
     * @param mediaObject 当前受编辑的媒体对象
     */
    public void setMediaObject(MediaObject mediaObject) {
        // The param is bound before the bar reads the stored strength; without a stored config the
        // bar goes back to 50.
        this.editMedia = mediaObject;
        bindMediaParam();
        if (strengthBar != null && mediaParam != null && mediaParam.getFilterConfig() != null) {
            strengthBar.setProgress((int) (mediaParam.getFilterConfig().getDefaultValue() * strengthBar.getMax()));
        } else {
            if (strengthBar != null)
                strengthBar.setProgress(50);
        }
    }

    /**
     * 返回处理：提交或移除当前调节特效，并清理临时状态。
     */
    @Override
    public int onBackPressed2() {
        if (editorView != null) {
            // Unlocks the editor before the mode 7 effect is committed or removed.
            editorView.setLocked(false);
            if (editorView.getParamHandler().getMode() == 7) {
                if (filterInfo != null) {
                    // 未选中任何滤镜且无参数绑定时，从编辑器移除该特效
                    if ("0".equals(filterInfo.getLookupID()) && filterInfo.getMediaParamImp() == null) {
                        editorView.getParamHandler().removeFilter(filterInfo);
                        editorView.getParamHandler().clearSelectionState();
                    } else {
                        if ("0".equals(filterInfo.getLookupID())) {
                            filterInfo.setName(null); // 清除名称
                        }
                        if (!isPad)
                            editorView.selectScene(filterInfo.getId());
                    }
                }
            }
        }
        // All per-session state is cleared so the next showing starts fresh; pending message 100
        // is cancelled so a delayed strength write does not run after closing.
        editScene = null;
        handler.removeMessages(100);
        filterInfo = null;

        currentItem = null;
        editMedia = null;
        filterIndex = -1;
        mediaParam = null;
        filterChanged = false;
        // Always returns -1.
        return -1;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must implement EditorView, otherwise the cast throws
        // ClassCastException. The arguments use the keys written by newInstance.
        editorView = (EditorView) context;
        if (getArguments() != null) {
            typeUrl = getArguments().getString("type_url");
            dataUrl = getArguments().getString("data_url");
            paramMinVer = getArguments().getInt("param_min_ver");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // isPad is read before initViews because it decides which buttons are wired; initViews
        // runs before initSortList, which uses the views it finds.
        isPad = SdkEntry.getSdkService().getUIConfig().isPad();
        if (isPad) {
            rootView = inflater.inflate(R.layout.fragment_pad_edit_filter, container, false);
        } else {
            rootView = inflater.inflate(R.layout.fragment_edit_filter, container, false);
        }
        initViews();
        initSortList();
        if (!isPad) {
            bindAdjustButton();
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // sortModel is null when a URL was empty, so it is recycled only if it was created.
        if (null != sortModel) {
            sortModel.recycle();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Restores the state only when shown and once the pager has an adapter; posting to the
        // pager runs it after the pending layout.
        if (hidden == false) {
            if (pageAdapter != null) {
                viewPager.post(this::refreshState);
            }
        }
    }

    /**
     * Pad 端重置为无滤镜。
     */
    public void resetToNone() {
        // Pad only: flags the editor as adjusting and drops the effect reference before switching
        // to the none state.
        if (isPad) {
            if (filterInfo != null) {
                editorView.getParamHandler().setFilterAdjusting(true);
                filterInfo = null;
            }
            selectNoneCategory();
        }
    }

    /**
     * 恢复分类与内容列表状态，保证切页或重进页面时选中状态正确。
     */
    @Override
    public void reset() {
        super.reset();
        // editScene is cleared so that loadSceneParam reloads from the scene that is current now;
        // it runs in every mode.
        editScene = null;
        if (editorView != null) {
            loadSceneParam();
            if (pageAdapter != null && viewPager != null && sortAdapter != null && mediaParam != null) {
                if ("0".equals(mediaParam.getCategory()) || TextUtils.isEmpty(mediaParam.getCategory())) {
                    // 未选择任何特效，恢复”无“项
                    selectNoneCategory();
                } else {
                    // findSelected returns the page to show for the stored category and index. The
                    // old page is captured first because the pager callback can overwrite
                    // currentPage.
                    int select = pageAdapter.findSelected(mediaParam.getCategory(), mediaParam.getIndex());
                    int oldPage = currentPage;
                    if (viewPager.getCurrentItem() != select) {
                        viewPager.setCurrentItem(select, true);
                    }
                    pageAdapter.switchFragment(oldPage, select);
                    strengthBar.setVisibility(View.VISIBLE);
                    strengthBar.setEnabled(true);
                }
            }
        }
    }
}
