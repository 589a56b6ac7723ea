/*
 * Shows a vertically paged feed of templates, either search results or one category, where each
 * item has a video player. onAttach reads the arguments, and onCreateView builds the views and
 * adapter, then the PageScrollLoader and SortModel, then asks for page 1. SortModel's callback
 * replaces or appends the adapter items and switches the up-page arrow and the mask. Page state is
 * kept in PageScrollLoader, whose scroll listener is attached in onResume and detached in onPause.
 * Playback goes through GSYVideoManager: it is paused when a page toggle starts and resumed or
 * restarted when the page changes. initViews must run before initLoaders, which uses the adapter,
 * and loadTemplates needs the loader.
 */
package com.pelvovik.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.pelvovik.activity.TemplateDetailActivity;
import com.pelvovik.adapter.BasePageAdapter;
import com.pelvovik.adapter.TemplateDetailAdapter;
import com.pelvovik.base.BaseV4Fragment;
import com.pelvovik.manager.layoutmanager.LinearManager;
import com.pelvovik.model.template.TemplateShowInfo;
import com.pelvovik.mvp.model.SortModel;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

import java.util.ArrayList;
import java.util.List;

import app.edit.callback.DualToggleListener;

import app.editor.PageScrollLoader;

/**
 * ae模板搜索界面
 */
public class TemplateExtSearchFragment extends BaseV4Fragment {
    private LinearManager layoutManager;

    private RecyclerView recyclerView;
    private View hintView;
    private View upPageView;

    /**
     * Handed to adapter.resetItems as the starting list before any page arrives.
     */
    private final ArrayList<TemplateShowInfo> templates = new ArrayList<>();

    /**
     * Position that initViews scrolls to and playCurrentVideo plays; this class only reads it.
     */
    private int currentPosition;
    private SortModel loader;
    private TemplateDetailAdapter adapter;
    private String searchText;
    private String dataUrl;
    private String categoryId;
    /**
     * Chooses between the "templateapi_books" and "templateapi" sources in loadTemplates.
     */
    private boolean isBook;

    /**
     * 获取参数
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Arguments are read here, before onCreateView, so the first loadTemplates call sees
        // searchText, categoryId and dataUrl.
        Bundle bundle = getArguments();
        // Without arguments all four fields keep their defaults, which means null strings and
        // isBook false.
        if (bundle != null) {
            searchText = (bundle.getString("param_search_text"));//搜索文字
            categoryId = bundle.getString("param_category_id");
            isBook = bundle.getBoolean("is_book", false);
            dataUrl = bundle.getString("data_url");//模板路径
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.vemultitrack_fragment_template_details_search_layout, container, false);
        upPageView = findView(R.id.ivUpPage2);
        initViews();
        initLoaders();
        loadTemplates(1);
        return rootView;
    }

    /**
     * 播放当前
     */
    private void playCurrentVideo() {
        // Returns null when the item is not laid out yet, and then nothing plays. The view is
        // wrapped in a new DetailHolder to reach its player.
        View view = layoutManager.findViewByPosition(currentPosition);
        if (view != null) {
            TemplateDetailAdapter.DetailHolder holder = new TemplateDetailAdapter.DetailHolder(view);
            StandardGSYVideoPlayer player = holder.player;
            if (player != null) {
                player.startPlayLogic();
            }
        }
    }

    /**
     * 更新翻页
     *
     * @param up 是否有数据
     */
    private void updateUpPage(boolean up) {
        // With data the arrow is shown and the mask hidden; without data the arrow stops
        // animating, is hidden, and the mask is shown.
        if (up) {
            showUpPage();
        } else {
            upPageView.clearAnimation();
            upPageView.setVisibility(View.GONE);
        }
        findView(R.id.mask).setVisibility(!up ? View.VISIBLE : View.GONE);
    }

    /**
     * 加载模板
     *
     * @param page 当前页
     */
    private void loadTemplates(final int page) {
        // A non-empty searchText wins over categoryId. For example, searchText "cat" and
        // categoryId "12" queries "cat" with isSearch true. The result arrives later in
        // onPageData.
        boolean isSearch = !TextUtils.isEmpty(searchText);
        String id = isSearch ? searchText : categoryId;
        loader.getTemplate(id, isBook ? "templateapi_books" : "templateapi", isSearch, page);
        adapter.setLoadState(BasePageAdapter.LoadState.LOADING_ING);
    }

    /**
     * 显示箭头
     */
    private void showUpPage() {
        // The animation starts only on the change to visible, so repeated calls do not restart it.
        if (upPageView.getVisibility() != View.VISIBLE) {
            upPageView.setVisibility(View.VISIBLE);
            final Animation loadAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.vemultitrack_template_up_page);
            upPageView.startAnimation(loadAnimation);
        }
    }

    private void initLoaders() {
        // The pager asks for pages through loadTemplates. While its load-more footer shows, the up
        // arrow is hidden.
        pager = new PageScrollLoader(adapter, new PageScrollLoader.PageLoadListener() {
            @Override
            public void onPageRequested(int page) {
                loadTemplates(page);
            }

            @Override
            public void onLoadMoreState(boolean isShow) {//显示加载更多
                if (isShow) {
                    upPageView.clearAnimation();
                    upPageView.setVisibility(View.GONE);
                } else {
                    showUpPage();
                }
            }
        });
        // Starting page counts, used until the first response replaces them.
        pager.setPages(1, 1);
        adapter.resetItems(templates, pager.getLoadState());

        loader = new SortModel(getContext(), null, dataUrl, "videoae", new SortModel.PagedResultCallback<TemplateShowInfo>() {
            @Override
            public void onPageData(List<TemplateShowInfo> list, String sort, int currentPage, int totalPage) {
                // Loading is reset first so the pager can ask for the next page; the server's
                // current and total page counts are then stored.
                pager.resetLoading();
                pager.setPages(currentPage, totalPage);

                // Page 1 replaces the items and later pages append. An empty list on any page
                // shows the mask and hides the arrow.
                if (list.size() > 0) {
                    if (currentPage == 1) {//当前页
                        adapter.resetItems(list, pager.getLoadState());
                    } else {
                        adapter.appendItems(list, pager.getLoadState());
                    }
                    updateUpPage(true);
                } else {
                    updateUpPage(false);
                }
            }

            @Override
            public void onFailed(String error) {
                // Clears the pager's loading flag so another request can be made, and sets the
                // adapter to the LOADING state.
                pager.resetLoading();
                adapter.setLoadState(BasePageAdapter.LoadState.LOADING);
            }
        });
    }

    private PageScrollLoader pager;

    private void initViews() {
        recyclerView = (RecyclerView) findView(R.id.rv_ae);
        hintView = findView(R.id.view);
        // Setting a click listener makes the view consume clicks, so taps on it do not reach the
        // list below.
        hintView.setOnClickListener(v -> onOverlayClick(v));

        // 布局管理器（垂直线性布局）
        layoutManager = new LinearManager(getContext(), RecyclerView.VERTICAL, false);
        // 设置滑动监听
        layoutManager.setOnViewPagerListener(new DualToggleListener() {

            // Set by onToggle and cleared by the next onChange, so onChange only acts after a
            // toggle has paused playback.
            boolean isPlay = false;

            private void applyPosition(int position) {
                adapter.setCurrentPosition(position);
            }

            @Override
            public void onToggle(boolean isToPrevious, int position) {
                isPlay = true;
                GSYVideoManager.instance().pause();

            }

            @Override
            public void onChange(final int position, boolean isToPrevious) {
                if (isPlay) {
                    int playPosition = GSYVideoManager.instance().getPlayPosition();
                    // Starts the shown item's player unless GSYVideoManager.instance().getPlayPosition() already returns this
                    // position, in which case start() is called instead.
                    if (position != playPosition) {
                        View view = layoutManager.findViewByPosition(position);
                        if (view != null) {
                            TemplateDetailAdapter.DetailHolder holder = new TemplateDetailAdapter.DetailHolder(view);
                            StandardGSYVideoPlayer player = holder.player;
                            if (player != null) {
                                player.startPlayLogic();
                            }
                        }
                    } else {
                        GSYVideoManager.instance().start();
                    }
                    // The adapter's current position is updated on the UI thread.
                    getActivity().runOnUiThread(() -> applyPosition(position));
                    isPlay = false;
                }
            }
        });

        recyclerView.setLayoutManager(layoutManager);

        // Glide.with(this) ties image requests to this fragment's lifecycle.
        adapter = new TemplateDetailAdapter(requireContext(), Glide.with(this));
        adapter.setListener(new TemplateDetailAdapter.OnTemplateClickListener() {
            @Override
            public void onTemplateClick(int position, TemplateShowInfo info) {
                // A template that exists locally opens in the detail screen. For one that does
                // not, a negative position shows the hint overlay and any other position starts
                // its download.
                if (info.isExists()) {
                    openDetail(info);
                    hintView.setVisibility(View.GONE);
                } else {
                    if (position < 0) {
                        hintView.setVisibility(View.VISIBLE);
                    } else {
                        adapter.requestDownload(position);
                    }
                }
            }
        });
        recyclerView.setAdapter(adapter);

        // The scroll happens first and playback is posted, so it runs after layout, when the item
        // view can exist.
        recyclerView.scrollToPosition(currentPosition);
        recyclerView.post(this::playCurrentVideo);
    }

    /**
     * 空点击，拦截遮罩上的触摸
     */
    private static void onOverlayClick(View v) {

    }

    /**
     * 查看模板详情
     *
     * @param template 模板
     */
    public void openDetail(TemplateShowInfo template) {
        // Only acts when the host is TemplateDetailActivity; other hosts are ignored.
        if (template == null) {
            return;
        }
        if (requireActivity() instanceof TemplateDetailActivity) {
            ((TemplateDetailActivity) requireActivity()).applyLocalTemplate(template);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases every player after the fragment is destroyed.
        GSYVideoManager.releaseAllVideos();

        if (adapter != null) {
            adapter.release();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (pager != null) {
            // Detached here and attached again in onResume, so paging only reacts to scrolls while
            // the fragment is resumed.
            pager.detachScrollListener(recyclerView);
        }
        GSYVideoManager.onPause();
    }

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    public void onResume() {
        super.onResume();
        if (pager != null) {
            pager.attachScrollListener(recyclerView);
        }

        GSYVideoManager.onResume();
    }
}
