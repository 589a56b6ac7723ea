/*
 * Shows one category of material templates in a refreshable, paged staggered grid and hands the
 * chosen item to a selection listener. Pull-to-refresh and reloadIfEmpty request the first page,
 * and load-more requests the next one until noMoreData is set. A category whose id starts with the
 * recent prefix is read from LocalData instead of the server. Both sources end in setData, which
 * replaces or appends to the list that the adapter shares. Views and the adapter are made in
 * initViews, so every request path needs that method to have run first.
 */
package com.dalmeren.material;

import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.dalmeren.common.LazyFragment;
import com.dalmeren.component.EmptyView;
import com.dalmeren.data.LocalData;
import com.dalmeren.request.ApiObserver;
import com.dalmeren.request.ObservableDecorator;
import com.dalmeren.request.ResourceRequest;
import com.dalmeren.ui.R;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import io.reactivex.ObservableEmitter;
import io.reactivex.Observer;

public class MaterialDataListFragment extends LazyFragment {

    /**
     * Page number that marks a fresh load: setData replaces the list rather than appending when
     * currentPage equals it.
     */
    private final int initialPage = 0;
    /**
     * Holds the page most recently returned by the server, or 0 after a recent-list load;
     * load-more asks for this plus one.
     */
    private int currentPage = 0;
    private final int pageSize = 36;
    /**
     * Set after each response; while true, load-more only shows a toast and does not send a
     * request.
     */
    private boolean      noMoreData;
    private RecyclerView recyclerView;
    private View         emptyView;
    /**
     * The same list object is given to the adapter, so it is changed in place and never
     * reassigned.
     */
    private ArrayList<MaterialTemplateData> templates = new ArrayList<>();
    private RefreshLayout   refreshLayout;
    private MaterialDataAdapter adapter;
    /**
     * Only 2 or 3 are possible, and the choice also decides which adapter class initViews builds.
     */
    private int spanCount = 3;
    private MaterialSelectListener listener;
    private String backgroundColor;
    private int  categoryType;//素材类型

    public MaterialDataListFragment(int categoryType, MaterialSelectListener listener) {
        this(categoryType, 3, listener);
    }

    /**
     * Any spanCount other than 2, such as 0 or 4, falls back to 3 columns.
     */
    public MaterialDataListFragment(int categoryType, int spanCount, MaterialSelectListener listener) {
        super();
        this.categoryType = categoryType;
        if (spanCount == 2) {
            this.spanCount = 2;
        } else {
            this.spanCount = 3;
        }
        this.listener = listener;
    }

    /**
     * Does no work. Requests in this class start from the refresh and load-more listeners and from
     * reloadIfEmpty.
     */
    @Override
    protected void loadData() {

    }

    /**
     * Replaces the list on the first page and appends on later ones. currentPage must already be
     * updated by the caller, which both request paths do before calling this. A null list leaves
     * the items unchanged, but the empty view is still updated. Uses adapter and emptyView, so
     * initViews must have run.
     */
    private void setData(List<MaterialTemplateData> data) {
        if (data != null) {
            if (currentPage == initialPage) {
                templates.clear();
                templates.addAll(data);
            } else {
                templates.addAll(data);
            }
            adapter.notifyDataSetChanged();
        }
        emptyView.setVisibility(templates.isEmpty()?View.VISIBLE:View.GONE);
    }

    /**
     * 请求素材数据
     */
    private void requestMaterials(int page) {
        // Recent items come from local storage through a one-shot Observable, so both sources
        // finish the same spinner and refresh state.
        if (getCategoryId().startsWith("最近")) {
            io.reactivex.Observable<ArrayList<MaterialTemplateData>> observable = io.reactivex.Observable.create(this::loadRecentMaterials);
            ObservableDecorator.decorateRx2(observable)
                    .subscribe(new Observer<ArrayList<MaterialTemplateData>>() {

                        @Override
                        public void onNext(ArrayList<MaterialTemplateData> data) {
                            // Both refresh and load-more are finished because either gesture may
                            // have started this request.
                            refreshLayout.finishRefresh();
                            refreshLayout.finishLoadMore();
                            setData(data);
                            activity.dismissProgressDialog();
                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                            activity.dismissProgressDialog();
                            refreshLayout.finishRefresh();
                            refreshLayout.finishLoadMore();
                        }

                        @Override
                        public void onComplete() {

                        }

                        @Override
                        public void onSubscribe(Disposable d) {

                        }
                    });
        } else {
            // Asks the server for the given page with a fixed size of 36.
            ObservableDecorator.decorateRx2(ResourceRequest.get()
                    .getMaterialTemplateList(getCategoryId(), page, pageSize))
                    .subscribe(new ApiObserver<MaterialTemplateListResult>() {

                        @Override
                        public void onResult(MaterialTemplateListResult result) {
                            ArrayList<MaterialTemplateData> templates = result.getData();
                            PageInfo pageInfo = result.getPageInfo();
                            // Checks whether more items remain after this page. For example, page
                            // 0 with 36 items and a total of 100 gives 0*36+36=36, which is less
                            // than 100, so more remains. Page 1 with 20 items and a total of 56
                            // gives 36+20=56, which is not less than 56, so noMoreData becomes
                            // true.
                            if (pageInfo.getPage() * pageInfo.getPageSize() + templates.size() < pageInfo.getTotal()) {
                                noMoreData = false;
                            } else {
                                noMoreData = true;
                            }
                            // Stored before setData so that a response for page 0 replaces the
                            // list instead of appending to it.
                            currentPage = pageInfo.getPage();
                            setData(templates);
                        }

                        @Override
                        public void onComplete() {
                            activity.dismissProgressDialog();
                            refreshLayout.finishRefresh();
                            refreshLayout.finishLoadMore();
                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                            activity.dismissProgressDialog();
                            refreshLayout.finishRefresh();
                            refreshLayout.finishLoadMore();
                        }

                        @Override
                        public void onSubscribe(Disposable d) {
                            super.onSubscribe(d);
                        }
                    });
        }
    }

    /**
     * 加载最近使用了的素材
     */
    private void loadRecentMaterials(final ObservableEmitter<ArrayList<MaterialTemplateData>> emitter) throws Exception {
        // Turns each stored recent entry into its template data. A null result yields an empty
        // list, which makes the empty view appear.
        ArrayList<RecentMaterialTemplate> recentMaterialTemplates = LocalData.get()
                .getRecentMaterialTemplateData(categoryType);
        ArrayList<MaterialTemplateData> templates = new ArrayList<>();
        if (recentMaterialTemplates != null) {
            for (int i=0; i<recentMaterialTemplates.size(); i++) {
                templates.add(recentMaterialTemplates.get(i).getData());
            }
        }

        // The recent list is a single page. These values make load-more show the no-more toast and
        // make setData replace the list.
        noMoreData = true;
        currentPage = 0;
        // Emits exactly one list and never calls onComplete, so the observer's onNext does all the
        // cleanup.
        emitter.onNext(templates);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_element_list;
    }

    @Override
    protected void initViews(View parentView) {
        // Applied only if setBackgroundColor was called before the views were made.
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse.
        if (! TextUtils.isEmpty(backgroundColor)) {
            parentView.setBackgroundColor(Color.parseColor(backgroundColor));
        }

        refreshLayout = (RefreshLayout) parentView.findViewById(R.id.smartRefreshView);
        recyclerView = parentView.findViewById(R.id.listView);

        ClassicsHeader classicsHeader = new ClassicsHeader(activity);
        classicsHeader.setPrimaryColor(getResources().getColor(R.color.colora2acc1));
        classicsHeader.setAccentColor(getResources().getColor(R.color.white));
        ClassicsFooter classicsFooter = new ClassicsFooter(activity);
        classicsFooter.setPrimaryColor(getResources().getColor(R.color.colora2acc1));
        classicsFooter.setAccentColor(getResources().getColor(R.color.white));
        refreshLayout.setRefreshHeader(classicsHeader);
        refreshLayout.setRefreshFooter(classicsFooter);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // A refresh always asks for the first page, so the result replaces the current
                // list.
                requestMaterials(initialPage);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {

            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                if (!noMoreData) {
                    requestMaterials(currentPage + 1);
                } else {
                    Toast.makeText(activity, "没有更多啦~", Toast.LENGTH_LONG).show();
                    // Ends the load-more animation here because no request will end it.
                    refreshLayout.finishLoadMore();
                }
            }
        });
        recyclerView.setHasFixedSize(true);
        // Removing the item animator avoids change animations when notifyDataSetChanged redraws
        // the whole grid.
        recyclerView.setItemAnimator(null);
        StaggeredGridLayoutManager gridLayoutManager = new StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL);
        // GAP_HANDLING_NONE stops the staggered layout from moving items around to fill gaps while
        // scrolling.
        gridLayoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                                       @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Adds 10 px on every side of each item, so neighbouring cells are 20 px apart.
                outRect.set(10, 10, 10, 10);
            }
        });
        // MaterialData2ColumnAdapter can be stored in the MaterialDataAdapter field, so it is a
        // subtype of it. Both adapters share the templates list and the listener.
        if (spanCount == 3) {
            adapter = new MaterialDataAdapter(getActivity(), templates, listener);
        } else {
            adapter = new MaterialData2ColumnAdapter(getActivity(), templates, listener);
        }
        recyclerView.setAdapter(adapter);
        // Built after the recycler view is set up; setData toggles its visibility.
        emptyView = new EmptyView(parentView)
                .setIcon(R.drawable.common_none)
                .setMessage("暂无素材~").getView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    /**
     * 如果列表是空的就重新加载
     */
    public void reloadIfEmpty() {
        // Loads the first page only when nothing is shown yet. Calling this before initViews would
        // fail once the response reaches setData or refreshLayout.
        if (templates == null || templates.isEmpty()) {
            requestMaterials(initialPage);
        }
    }

    /**
     * Does nothing until initViews has created the adapter.
     */
    public void setSelectedIndex(int selectedId) {
        if (adapter != null) {
            adapter.setSelectedId(selectedId);
        }
    }
}
