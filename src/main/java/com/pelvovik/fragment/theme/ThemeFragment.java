/*
 * Theme picker for the editor: a horizontal sort list whose first entry means no theme, followed
 * by one entry per theme category, kept in step with a ViewPager2 that holds one page per
 * category. Tapping a theme unzips its package if needed, loads it through TemplateManager, and
 * applyTheme then stores it in the host's ParamHandler, sets the preview aspect ratio and lets
 * ThemeManager rebuild the scenes. Sort-list positions are one higher than pager and category
 * indices because of the leading no-theme entry. The first theme tap in a session saves the
 * original aspect ratio and proportion and opens an undo step, and onBackPressed2 commits that
 * step and clears the saved values. Tapping no theme restores them and cancels the step.
 */
package com.pelvovik.fragment.theme;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.pelvovik.adapter.EditDataPageAdapter;
import com.pelvovik.adapter.SortAdapter;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.fragment.edit.DataSelectionFragment;
import com.pelvovik.manager.TemplateManager;
import com.pelvovik.manager.ThemeManager;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.model.CategoryConfig;
import com.pelvovik.model.ICategoryApi;
import com.pelvovik.model.ISortApi;
import com.pelvovik.model.SortModelEx;
import com.pelvovik.model.template.TemplateInfo;
import com.pelvovik.model.theme.ThemeData;
import com.pelvovik.mvp.model.SortModel;
import com.pelvovik.ui.loading.CustomLoadingView;
import com.vecore.base.lib.utils.FileUtils;
import com.vecore.models.Scene;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.edit.data.ParamHandler;

import app.edit.callback.EditorView;
import app.edit.callback.IndexedCallback;
import app.edit.callback.TimelineCallback;

import app.media.DialogUtils;
import app.media.PathUtils2;

/**
 * 主题片段
 * 显示主题分类和主题列表，支持预览和应用
 */
public class ThemeFragment extends BaseFragment {
    
    // ========== Constants ==========
    
    // 主题配置
    private static final String THEME_SOURCE = "templateapi_theme"; // 主题来源标识
    private static final int RESET_ASPECT_MODE = 0; // 重置宽高比值
    private static final int RESET_PARAM_VALUE = 0; // 重置参数值
    
    // UI资源
    private static final int NO_THEME_POSITIVE_RES = R.drawable.none_p; // 无主题正选资源
    private static final int NO_THEME_NEGATIVE_RES = R.drawable.none_n; // 无主题负选资源
    
    // RecyclerView配置
    private static final boolean HORIZONTAL_CATEGORY_LIST = true; // 水平分类列表
    
    // 网格配置
    private static final int SPAN_COUNT = 1; // 网格列数
    private static final boolean HIDE_CATEGORY_NAME = false; // 隐藏分类名称
    
    // 索引配置
    private static final int SELECTION_INDEX_OFFSET = 1; // 选择索引偏移量
    private static final int FIRST_POSITION = 0; // 第一个位置
    private static final int NO_POSITION = -1; // 无位置标识
    private static final float DEFAULT_FLOAT_VALUE = -1.0f; // 默认浮点值
    private static final float ZERO_FLOAT_VALUE = 0f; // 零浮点值
    
    // ========== Fields ==========
    
    // UI组件
    private EditorView host; // 编辑器视图接口
    private RecyclerView sortRecycler; // 排序RecyclerView
    private ViewPager2 viewPager; // 分类ViewPager
    private CustomLoadingView loadingView; // 加载视图
    
    // 监听器
    private TimelineCallback timelineListener;
    
    // 数据适配器
    private SortAdapter sortAdapter; // 排序适配器
    private EditDataPageAdapter pageAdapter; // 分类页面适配器

    // 数据模型
    private SortModelEx sortModel; // 排序模型
    /**
     * Only the fetched categories, without the no-theme entry, so index i here is pager page i and
     * sort-list position i + 1.
     */
    private final ArrayList<ISortApi> categories = new ArrayList<>(); // 分类列表
    
    // 状态管理
    private int currentPosition = FIRST_POSITION; // 当前位置
    /**
     * True once applyTheme has changed the theme since the last commit or cancel, which decides
     * whether an undo step must be cancelled or committed.
     */
    private boolean themeApplied = false; // 主题是否已应用
    
    // 保存的状态
    private float originalPreviewAspectRatio = DEFAULT_FLOAT_VALUE; // 原始预览宽高比
    private float originalParamValue = DEFAULT_FLOAT_VALUE; // 原始参数值
    
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement EditorView, or this cast throws; TimelineCallback is
        // optional and stays null when missing.
        host = (EditorView) context;
        if (context instanceof TimelineCallback) {
            timelineListener = (TimelineCallback) context;
        }
    }
    
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_edit_theme, container, false);
        setupViews();
        return rootView;
    }
    
    /**
     * When the fragment is shown again, the selection is restored from ParamHandler's theme. The
     * restore is posted to the pager so it runs after the current frame, and only once the pager
     * adapter exists.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && pageAdapter != null) {
            // 延迟恢复主题状态
            viewPager.post(() -> restoreSelection());
        }
    }
    
    /**
     * 初始化视图
     */
    private void setupViews() {
        bindViews();
        setupSortAdapter();
        loadThemeSorts();
    }

    /**
     * 绑定视图组件
     */
    private void bindViews() {
        findView(R.id.btnSure).setOnClickListener(this::onSureClick);
        TextView tvTitle = (TextView) findView(R.id.tvTitle);
        tvTitle.setText(R.string.edit_menu_theme);
        
        sortRecycler = (RecyclerView) findView(R.id.rvSort);
        viewPager = (ViewPager2) findView(R.id.viewpager);

        loadingView = (CustomLoadingView) findView(R.id.loading);
        loadingView.setListener(new CustomLoadingView.OnCustomLoadingListener() {
            @Override
            public boolean reloadLoading() {
                // Retrying is possible only after loadThemeSorts has built the model; returning
                // false when it has not tells the loading view that nothing was retried.
                if (sortModel != null) {
                    sortModel.getApiSort();
                    return true;
                }
                return false;
            }

            @Override
            public void onCancel() {
                onBackPressed2();
            }
        });
    }

    /**
     * 设置排序适配器
     */
    private void setupSortAdapter() {
        sortAdapter = new SortAdapter(hostContext, Glide.with(this), true, false);
        sortRecycler.setAdapter(sortAdapter);
        sortAdapter.setFirstItemLocked(true);
        sortAdapter.setFirstItemSpecial(true);
        sortAdapter.setOnItemClickListener((IndexedCallback<String>) this::onSortItemClick);
    }

    /**
     * 加载主题排序数据
     */
    private void loadThemeSorts() {
        UIConfiguration uiConfig = SdkEntry.getSdkService().getUIConfig();
        // Both the resource type URL and the effect URL are needed; if either is empty an error is
        // shown and no fetch starts.
        if (TextUtils.isEmpty(uiConfig.mResTypeUrl) || TextUtils.isEmpty(uiConfig.getEffectUrl())) {
            loadingView.setVisibility(View.VISIBLE);
            loadingView.loadError(getString(R.string.url_null), false);
            return;
        }

        sortModel = new SortModelEx(getContext(), uiConfig.mResTypeUrl, uiConfig.getEffectUrl(), THEME_SOURCE, new SortModel.SortResultCallback() {
            @Override
            public void onSortData(ArrayList<ISortApi> sortData) {
                // The callback rebuilds categories from scratch; a first entry with id "0" and the
                // two no-theme drawables as strings is put in front of the fetched list. For
                // example, 3 categories give 4 sort items and 3 pages.
                categories.clear();
                ArrayList<ISortApi> data = new ArrayList<>();
                // 添加第一项（无主题）
                ISortApi firstEntry = new ISortApi("0",
                        Integer.toString(NO_THEME_POSITIVE_RES),
                        Integer.toString(NO_THEME_NEGATIVE_RES));
                data.add(0, firstEntry);
                for (ISortApi sortApi : sortData) {
                    data.add(sortApi);
                    categories.add(sortApi);
                }

                sortAdapter.setItems(data, 1);

                // With no categories the error view is shown and the pager is never built.
                if (categories.size() <= 0) {
                    onFailed(getString(R.string.data_null));
                    return;
                }

                // 选择有主题
                ThemeData data2 = host.getParamHandler().getThemeData();
                // If a theme is already applied, its category is selected and the pager starts
                // there; for example, a theme in sort position 2 starts the pager on page 1.
                if (data2 != null) {
                    sortAdapter.setFirstItemSpecial(false);
                    sortAdapter.setSelectedById(data2.getSortApi().getId());

                    // 更新位置
                    if (sortAdapter.getCurrentPosition2() >= FIRST_POSITION) {
                        currentPosition = sortAdapter.getCurrentPosition2() - SELECTION_INDEX_OFFSET;
                    }
                }

                initPager();
            }

            @Override
            public void onFailed(String errorMessage) {
                loadingView.setVisibility(View.VISIBLE);
                loadingView.loadError(errorMessage);
            }
        });
        sortModel.getApiSort();
    }

    /**
     * 排序项点击事件
     */
    private void onSortItemClick(int position, String sortId) {
        // Position 0 is the no-theme entry; choosing it while a theme is set removes the theme and
        // puts the saved ratio and proportion back.
        if (position == FIRST_POSITION) {
            // 取消主题
            ParamHandler paramHandler = host.getParamHandler();
            if (paramHandler.getThemeData() == null) {
                // 已经是无主题状态，不需要操作
                return;
            }
            
            // 未保存过原始值时使用 0
            if (originalPreviewAspectRatio < ZERO_FLOAT_VALUE) {
                originalPreviewAspectRatio = RESET_ASPECT_MODE;
                originalParamValue = RESET_PARAM_VALUE;
            }
            
            // 设置无主题状态
            sortAdapter.setCurrentPosition(FIRST_POSITION);
            sortAdapter.setFirstItemSpecial(true);
            
            if (pageAdapter != null) {
                pageAdapter.findSelected("", -1);
            }
            applyTheme(null);
            
            // 只有在应用过主题时才取消撤销记录
            if (themeApplied)
                host.getParamHandler().cancelUndo();
            
            themeApplied = false;
            
            // 恢复原始预览宽高比和参数值
            host.setScale(originalPreviewAspectRatio);
            host.getParamHandler().setProportion(originalParamValue);
        } else {
            // 选择有主题，切换到对应的分类页面
            int targetPosition = position - SELECTION_INDEX_OFFSET;
            // currentPosition is read before setCurrentItem, because the pager's page callback may
            // already have moved it to the target.
            int oldPosition = currentPosition;
            
            if (viewPager.getCurrentItem() != targetPosition) {
                viewPager.setCurrentItem(targetPosition, true);
            }
            
            if (pageAdapter != null) {
                // switchFragment needs the old page index, taken before the pager's page callback
                // moved currentPosition.
                pageAdapter.switchFragment(oldPosition, targetPosition);
                pageAdapter.setFragmentValue(targetPosition, 0);
            }

            currentPosition = targetPosition;
        }
    }

    /**
     * 确定按钮点击事件
     */
    private void onSureClick(View v) {
        onBackPressed2();
    }

    /**
     * 恢复选中状态
     * 在界面重新显示时恢复主题选择状态
     */
    private void restoreSelection() {
        // 通过 syncPageWithTheme 统一处理状态恢复
        syncPageWithTheme();
        // 恢复状态后标记为活跃
        active = true;
    }

    /**
     * 主题加载完成回调
     * @param sortApi 主题排序API
     * @param subId 主题分类API
     * @param path 主题文件路径
     * @param templateInfo 模板信息（可能为null）
     */
    private void onTemplateLoaded(ISortApi sortApi, ICategoryApi subId, String path, TemplateInfo templateInfo) {
        if (templateInfo != null) {
            applyTheme(new ThemeData(sortApi, subId, path));
        } else {
            showMessage(getString(R.string.error_format));
        }
    }

    /**
     * 创建新实例
     */
    public static ThemeFragment newInstance() {
        return new ThemeFragment();
    }

    /**
     * 加载主题文件
     */
    private void applyThemeFile(final ISortApi sortApi, final ICategoryApi subId, String path) {
        // Any missing argument clears the theme instead of applying one.
        if (sortApi == null || subId == null || path == null) {
            applyTheme(null);
            return;
        }
        
        // The theme is applied only in the callback, after TemplateManager has read the template
        // at this path, which is why applyTheme can then fetch its TemplateInfo.
        TemplateManager.getInstance().setLocalPath(path, (templateInfo) -> onTemplateLoaded(sortApi, subId, path, templateInfo));
    }

    /**
     * 同步页面与主题状态
     */
    private void syncPageWithTheme() {
        // Makes the sort list and pager match ParamHandler's theme: with none, everything goes
        // back to page 0 and the no-theme entry; with one, the pager moves to that theme's
        // category and its page selects the theme's item.
        ParamHandler paramHandler = host.getParamHandler();
        ThemeData data2 = paramHandler.getThemeData();
        
        if (data2 == null) {
            // 没有选中主题，默认显示第一个（无主题）
            sortAdapter.setFirstItemSpecial(true);
            sortRecycler.scrollToPosition(FIRST_POSITION);
            viewPager.setCurrentItem(FIRST_POSITION, true);
            pageAdapter.switchFragment(currentPosition, FIRST_POSITION);
            pageAdapter.findSelected(sortAdapter.getSelectedId(), NO_POSITION);
            pageAdapter.setFragmentValue(FIRST_POSITION, 0);

            currentPosition = FIRST_POSITION;
        } else {
            // 有选中的主题，更新排序适配器和页面
            sortAdapter.setFirstItemSpecial(false);
            sortAdapter.setSelectedById(data2.getSortApi().getId());
            
            // A negative position means the theme's category was not found in the sort list; the
            // pager then stays on currentPosition.
            if (sortAdapter.getCurrentPosition2() >= FIRST_POSITION) {
                int targetPosition = sortAdapter.getCurrentPosition2() - SELECTION_INDEX_OFFSET;
                pageAdapter.switchFragment(currentPosition, targetPosition);
                currentPosition = targetPosition;
                sortRecycler.scrollToPosition(currentPosition);
            }
            
            // 恢复选项状态
            viewPager.setCurrentItem(currentPosition, false);
            pageAdapter.setFragmentSelection(currentPosition, data2.getCategoryApi().getId());
        }
    }

    /**
     * 主题项点击事件
     */
    private void onThemeItemClick(ISortApi sortApi, int index) {
        // The item comes from the current page, so index is a position inside that category's
        // page.
        ICategoryApi subId = (ICategoryApi) pageAdapter.getFragmentItem(currentPosition, index);
        if (subId == null) {
            return;
        }

        // An unpacked folder is used as is; otherwise the downloaded archive is unzipped into it
        // first. If neither exists, the index is passed back to the page adapter through
        // setFragmentOption and no theme is applied.
        String desDir = PathUtils2.getUnzipDir(subId.getFile());
        if (PathUtils2.exists(desDir)) {
            applyThemeFile(sortApi, subId, desDir);
        } else {
            String path = subId.getLocalPath();
            if (PathUtils2.exists(path)) {
                try {
                    FileUtils.unzip(path, desDir);
                    applyThemeFile(sortApi, subId, desDir);
                } catch (IOException ex) {
                    showMessage(ex.toString());
                }
            } else {
                pageAdapter.setFragmentOption(currentPosition, index);
            }
        }
    }

    /**
     * 应用主题
     */
    private void applyTheme(final ThemeData themeData) {
        ParamHandler paramHandler = host.getParamHandler();
        if (paramHandler == null) {
            return;
        }

        // 已经是目标主题状态，不需要再次应用
        if (paramHandler.getThemeData() != null && themeData != null) {
            if (paramHandler.getThemeData().getId() == themeData.getId()) {
                return;
            }
        } else if (paramHandler.getThemeData() == null && themeData == null) {
            // 都是null，不需要操作
            return;
        }
        
        // Without a TimelineCallback a loading dialog is shown; with one, the title shows the
        // loading text instead. onEnd dismisses the dialog either way.
        if (timelineListener == null) {
            DialogUtils.showLoading(requireContext(), getString(R.string.loading));
        } else {
            timelineListener.onTitleChanged(getString(R.string.loading));
        }

        ThemeData oldTheme = paramHandler.getThemeData();
        themeApplied = true;
        
        paramHandler.setThemeData(themeData);
        // The previous theme is cancelled on the scenes before any new one is set.
        ThemeManager.getInstance().cancelTheme(host.getParamHandler(), host.getSceneList());

        if (themeData == null) {
            // 无主题状态
            if (paramHandler.getOriginalProportion() > ZERO_FLOAT_VALUE) {
                host.setScale(paramHandler.getOriginalProportion());
                paramHandler.setOriginalProportion(0f);
            }
        } else {
            // 获取模板信息
            TemplateInfo templateInfo = TemplateManager.getInstance().getTemplateInfo();
            if (templateInfo != null) {
                // 之前没有主题时，保存原始比例
                if (oldTheme == null) {
                    paramHandler.setOriginalProportion(paramHandler.getProportion());
                }

                // 设置预览宽高比
                float ratio = templateInfo.getWidth() * 1.0f / templateInfo.getHeight();
                host.setScale(ratio);
            }
        }

        ThemeManager.getInstance().setTheme(new ThemeManager.OnThemeCallback() {
            @Override
            public ParamHandler getParamHandler() {
                return host.getParamHandler();
            }

            @Override
            public List<Scene> getSceneList() {
                return host.getSceneList();
            }

            @Override
            public void onEnd() {
                // Runs when ThemeManager has finished, which is when the timeline is refreshed and
                // the loading state ends.
                host.refreshTimeline();
                DialogUtils.dismissLoading();
                if (timelineListener != null)
                    timelineListener.onRefresh2();
            }
        });
        
        // 关闭"无"项的特殊状态
        if (themeData != null)
            sortAdapter.setFirstItemSpecial(false);
    }

    /**
     * 初始化分类页面
     */
    private void initPager() {
        // A rebuild after a retry drops the old page fragments first.
        if (pageAdapter != null) {
            pageAdapter.clearFragments();
        }
        if (currentPosition < FIRST_POSITION) {
            currentPosition = FIRST_POSITION;
        }

        UIConfiguration uiConfig = SdkEntry.getSdkService().getUIConfig();
        CategoryConfig config = new CategoryConfig();
        config.dataUrl = uiConfig.getEffectUrl();
        config.type = THEME_SOURCE;
        config.isHorizontal = HORIZONTAL_CATEGORY_LIST;
        config.spanCount = SPAN_COUNT;
        config.hideName = HIDE_CATEGORY_NAME;
        
        pageAdapter = new EditDataPageAdapter(this, categories, config, new DataSelectionFragment.DataSelectionListener() {
            private void syncPage() {
                syncPageWithTheme();
            }

            @Override
            public void onDataChanged(int stepIndex, ArrayList categoryList) {
                // Only the first data load for the visible page, while the loading view is still
                // shown, syncs with the theme and hides the loading view.
                if (stepIndex == currentPosition && loadingView.getVisibility() == View.VISIBLE)  {
                    // 延迟同步页面
                    viewPager.post(this::syncPage);
                    loadingView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onItemClick(int index, Object object, ISortApi sortApi) {
                // The -1 check makes the save and prepareUndo happen only on the first theme tap
                // of a session.
                if (originalPreviewAspectRatio < ZERO_FLOAT_VALUE) {
                    // 保存原始预览宽高比和参数值
                    originalPreviewAspectRatio = host.getEditor().getPreviewAspectRatio();
                    originalParamValue = host.getParamHandler().getProportion();

                    // 记录本次编辑
                    host.getParamHandler().prepareUndo(getString(R.string.edit_menu_theme), 18);
                }
                sortAdapter.setSelectedById(sortApi.getId());
                pageAdapter.findSelected(sortApi.getId(), index);
                onThemeItemClick(sortApi, index);
            }
        });
        viewPager.setAdapter(pageAdapter);
        viewPager.setCurrentItem(currentPosition, false);
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                // The sort list is updated by category id, so a swipe also moves the sort
                // selection to the matching entry.
                currentPosition = position;
                sortAdapter.setSelectedById(categories.get(position).getId());
                sortRecycler.scrollToPosition(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Closing commits the undo step only if a theme changed, clears the saved ratio and proportion
     * so the next session saves them again, and unlocks the host.
     */
    @Override
    public int onBackPressed2() {
        // 应用过主题时处理撤销记录
        if (themeApplied) {
            host.getParamHandler().commitUndo(-1);
            themeApplied = false;
        }
        
        // 重置保存的状态
        originalPreviewAspectRatio = DEFAULT_FLOAT_VALUE;
        originalParamValue = DEFAULT_FLOAT_VALUE;
        
        host.setLocked(false);
        active = false;
        return -1;
    }
}
