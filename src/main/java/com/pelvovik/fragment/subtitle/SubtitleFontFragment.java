/*
 * Subtitle font picker: a one-row strip of font categories (SortAdapter) kept in step with a
 * ViewPager2 of category pages (EditDataPageAdapter), plus importing a local font file through the
 * Storage Access Framework. Arguments come either from newInstance (only a type URL) or from
 * newInstanceWithVersion (type URL, data URL and minimum version). initViews requests the
 * categories; onSortData puts a favourites tab first and initPager then builds the pages. Tab
 * clicks and page swipes both rewrite currentPage and selectedId. Fonts that are picked or
 * imported become a FontInfo, are sent to FontSelectListener and are also used to highlight the
 * matching favourite.
 */
package com.pelvovik.fragment.subtitle;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.pelvovik.adapter.EditDataPageAdapter;
import com.pelvovik.adapter.SortAdapter;
import com.pelvovik.contracts.OpenDocumentRequest;
import com.pelvovik.contracts.SAFContract;
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.fragment.edit.DataSelectionFragment;
import com.pelvovik.model.CategoryConfig;
import com.pelvovik.model.FontInfo;
import com.pelvovik.model.ICategoryApi;
import com.pelvovik.model.ISortApi;
import com.pelvovik.model.SortModelEx;
import com.pelvovik.mvp.model.SortModel;
import com.pelvovik.ui.loading.CustomLoadingView;
import com.vecore.base.lib.utils.FileUtils;
import com.dalrivio.camera.utils.MediaPathUtils;

import java.io.File;
import java.util.ArrayList;

import app.edit.callback.IndexedCallback;

import misc.AppFileUtils;

import app.media.PathUtils2;
import app.media.CollectManager;

import app.font.FontRepository;

import result.ActivityResultData;

/**
 * 字幕字体选择
 */
public class SubtitleFontFragment extends BaseFragment {

    /**
     * Set only by newInstance; initViews uses it as the type URL when type_url is absent.
     */
    private String paramTypeUrl;
    //配置
    private String typeUrl;
    //配置
    private String dataUrl;
    //最低版本
    private int minVersion;

    private FontSelectListener listener;
    private RecyclerView recyclerView;
    private final ArrayList<ISortApi> sortList = new ArrayList<>();
    private ViewPager2 viewPager;
    private SortAdapter sortAdapter;
    private EditDataPageAdapter pageAdapter;
    private CustomLoadingView loadingView;
    private SortModelEx sortModel;
    //选中ID
    private String selectedId;
    private FontInfo fontInfo;
    /**
     * Starts at 1, so the first page shown is the first server category; index 0 is the favourites
     * tab added in onSortData.
     */
    private int currentPage = 1;
    //添加自定义字体
    private ActivityResultLauncher<OpenDocumentRequest> filePicker;

    public interface FontSelectListener {

        void onFontSelected(FontInfo info);

    }

    public static SubtitleFontFragment newInstance(String mParams1) {
        SubtitleFontFragment fragment = new SubtitleFontFragment();
        Bundle args = new Bundle();
        args.putString("param_typeUrl", mParams1);
        fragment.setArguments(args);
        return fragment;
    }

    public static SubtitleFontFragment newInstanceWithVersion(String typeUrl, String dataUrl, int version) {
        SubtitleFontFragment fragment = new SubtitleFontFragment();
        Bundle args = new Bundle();
        args.putString("type_url", typeUrl);
        args.putString("data_url", dataUrl);
        args.putInt("param_min_ver", version);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        if (getArguments() != null) {
            paramTypeUrl = getArguments().getString("param_typeUrl");
            typeUrl = getArguments().getString("type_url");
            dataUrl = getArguments().getString("data_url");
            minVersion = getArguments().getInt("param_min_ver");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_edit_subtitle_font, container, false);
        initViews();

        // Picked documents come back through SAFContract and are handled by onFilePicked.
        filePicker = registerForActivityResult(new SAFContract(), result -> {
            onFilePicked(result);
        });
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A category answer that arrives after the panel is gone is dropped.
        if (sortModel != null) {
            sortModel.recycle();
        }
    }


    private void initViews() {

        loadingView = (CustomLoadingView) findView(R.id.loading);
        viewPager = (ViewPager2) findView(R.id.vp_data);

        Context context = getContext();
        if (context != null) {
            loadingView.setBackgroundColor(ContextCompat.getColor(context, R.color.fragment_bg));
        }
        loadingView.setHideCancel(true);
        loadingView.setListener(new CustomLoadingView.OnCustomLoadingListener() {
            @Override
            public boolean reloadLoading() {
                // Retry repeats the category request with the same minimum version.
                if (sortModel != null) {
                    sortModel.getApiSort(minVersion);
                    return true;
                }
                return false;
            }

            @Override
            public void onCancel() {
            }
        });


        // 初始化排序列表
        recyclerView = (RecyclerView) findView(R.id.rv_font);
        // A single row on a horizontal grid gives a one-line scrolling tab strip.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(hostContext, 1, GridLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(gridLayoutManager);
        sortAdapter = new SortAdapter(
                hostContext, Glide.with(this), true, false, getResources().getColor(R.color.vemultitrack_recorder_new_ffd500)
        );
        sortAdapter.setOnItemClickListener(new IndexedCallback() {
            @Override
            public void onItemUpdated(int position, Object obj) {
                recyclerView.smoothScrollToPosition(position);
                // The clicked item's toString() is used as the category id.
                selectedId = obj.toString();
                int oldPage = currentPage;
                if (viewPager.getCurrentItem() != position) {
                    viewPager.setCurrentItem(position, true);
                }

                if (pageAdapter != null) {
                    // switchFragment receives the previous page first, taken before the pager's
                    // page callback moved currentPage.
                    pageAdapter.switchFragment(oldPage, position);
                    pageAdapter.setFragmentValue(position, 0);
                }
                // Set explicitly because when the pager is already on this position no page
                // callback fires to update it.
                currentPage = position;
            }
        });

        recyclerView.setAdapter(sortAdapter);

        // 获取排序
        CategoryConfig config = new CategoryConfig();
        config.typeUrl = paramTypeUrl;
        config.type = "font_family_2";
        config.isNone = true;
        config.sortApi = new ISortApi("0", "ttf");
        // After newInstance only the config holds the type URL.
        sortModel = new SortModelEx(getContext(), typeUrl != null ? typeUrl : config.typeUrl, dataUrl, "font_family_2", new SortModel.SortResultCallback() {
            @Override
            public void onSortData(ArrayList<ISortApi> result) {
                // Cleared first so that a retry rebuilds the list rather than appending
                // duplicates.
                sortList.clear();

                //添加收藏
                ISortApi collect = new ISortApi();
                collect.setName(getResources().getString(R.string.vemultitrack_collect));
                collect.setId("_collect_id");
                sortList.add(collect);
                sortList.addAll(result);

                sortAdapter.setItems(sortList, 1);
                //初始化
                if (sortList.size() <= 0) {
                    onFailed(getString(R.string.data_null));
                } else {
                    loadingView.setVisibility(View.GONE);
                    initPager();
                }
            }

            @Override
            public void onFailed(String message) {
                // Visibility is restored because an earlier successful load may have hidden the
                // loading view.
                loadingView.setVisibility(View.VISIBLE);
                loadingView.loadError(message);
            }
        });
        sortModel.getApiSort(minVersion);

        findView(R.id.ic_close).setOnClickListener(v -> onCloseTipsClick(v));
    }

    /**
     * 点击关闭tips
     */
    private void onCloseTipsClick(View view) {
        findView(R.id.rl_tips).setVisibility(View.GONE);
    }

    /**
     * 选择了本地文件
     */
    private void onFilePicked(ActivityResultData result) {
        if (result == null) return;

        // Only the first returned URI is used.
        Uri uri = result.getUris().get(0);
        // Keeps only the read and write grant bits from the result flags before persisting them,
        // so access can be taken for exactly what the picker granted.
        int flag = result.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        hostContext.grantUriPermission(hostContext.getPackageName(), uri, flag);
        hostContext.getContentResolver().takePersistableUriPermission(uri, flag);

        ICategoryApi info = new ICategoryApi();
        String path = MediaPathUtils.getPath(getContext(), uri, "ttf");

        info.setLocalPath(path);
        info.setFile(path);
        info.setUpdatetime("" + System.currentTimeMillis());
        info.setName(AppFileUtils.getFileNameWithoutExtension(path));
        // The id is the localized "local" string, the same value the page click handler compares
        // against to recognise the import entry.
        info.setId(getString(R.string.local));

        // Nothing happens when no existing file path could be resolved from the URI.
        if (PathUtils2.exists(info.getLocalPath())) {
            //字体
            fontInfo = new FontInfo(info);
            // A font not already in the favourites is added to them and to the repository once,
            // then page 0 is told to highlight it.
            if (!CollectManager.isFont(info)) {
                CollectManager.addFont(info);
                FontRepository.getInstance().insert(info);
                // 通知收藏列表更新
                pageAdapter.setFragmentText(0, fontInfo != null ? fontInfo.getCategoryApi().getId() : null);
            }

            //检查是否存在
            if (!PathUtils2.exists(fontInfo.getLocalPath())) {
                File source = new File(info.getLocalPath());
                File target = new File(fontInfo.getLocalPath());
                FileUtils.syncCopyFile(source, target, null);
            }
            listener.onFontSelected(fontInfo);
        }
    }

    /**
     * 设置预选字体
     */
    public void setSelectedFont(FontInfo info) {
        // Only stored; it is read when the favourites page highlights the current font.
        fontInfo = info;
    }

    public void setListener(FontSelectListener listener) {
        this.listener = listener;
    }

    /**
     * 初始化ViewPager
     */
    private void initPager() {
        // When the pager is rebuilt after a reload, the old page fragments are cleared first.
        if (pageAdapter != null)
            pageAdapter.clearFragments();
        if (currentPage < 0) {
            currentPage = 1;
        }
        pageAdapter = new EditDataPageAdapter(this, sortList, dataUrl, "font_family_2", false, 4, new DataSelectionFragment.DataSelectionListener() {

            @Override
            public void onItemClick(int position, Object obj, ISortApi sort) {
                ICategoryApi apiItem = (ICategoryApi) obj;

                // A negative position with no object selects nothing; on the favourites page the
                // current font is highlighted again.
                if (position < 0 && obj == null) {
                    //不做处理 显示字体选中
                    //收藏页面需要
                    if (currentPage == 0) {
                        pageAdapter.setFragmentText(0, fontInfo != null ? fontInfo.getCategoryApi().getId() : null);
                    }
                    return;
                }

                // The import entry opens the system document picker for any file type instead of
                // selecting a font.
                if (apiItem.getId() != null && apiItem.getId().equals(getResources().getString(R.string.local))) {
                    filePicker.launch(new OpenDocumentRequest(new String[]{"*/*"}, false));
                    return;
                }
                //默认字体
                if (apiItem.getId() != null && apiItem.getId().equals("默认字体")) {
                    fontInfo = null;
                    listener.onFontSelected(null);
                    return;
                }


                ICategoryApi api = apiItem;
                // Only fonts whose local file exists are reported; for any other item nothing
                // happens here.
                if (PathUtils2.exists(api.getLocalPath())) {
                    fontInfo = new FontInfo(api);
                    if (!PathUtils2.exists(fontInfo.getLocalPath())) {
                        File source = new File(api.getLocalPath());
                        File target = new File(fontInfo.getLocalPath());
                        FileUtils.syncCopyFile(source, target, null);
                    }

                    //字体
                    listener.onFontSelected(fontInfo);
                }
                return;
            }

            @Override
            public void onDataChanged(int page, ArrayList list) {

            }
        });
        viewPager.setAdapter(pageAdapter);
        // The callback is registered after this initial jump, so the jump does not reach it.
        viewPager.setCurrentItem(currentPage, false);
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                // A swipe moves the tab strip selection to match the page.
                selectedId = sortList.get(position).getId();
                sortAdapter.setSelectedById(selectedId);
                recyclerView.smoothScrollToPosition(position);

                //显示tips
                if (currentPage == 0 && "_collect_id".equals(sortAdapter.getSelectedItem().getId())) {
                    pageAdapter.setFragmentText(0, fontInfo != null ? fontInfo.getCategoryApi().getId() : null);
                    findView(R.id.rl_tips).setVisibility(View.VISIBLE);
                } else {
                    findView(R.id.rl_tips).setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public int onBackPressed2() {
        return -1;
    }

}
