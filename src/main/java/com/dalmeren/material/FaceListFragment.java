/*
 * Shows one category of face materials in a two-column staggered grid with pull-to-refresh and
 * load-more. The category id picks the source: an id starting with the recent prefix reads the
 * locally stored recent list in one unpaged emission; the hot title is sent to the server as an
 * empty category; any other id is sent as it is, with paging. Both paths feed setData, which
 * replaces the list on the start page and appends otherwise, while currentPage and noMoreData
 * track paging. Data is requested only by loadIfEmpty or by a refresh or load-more gesture.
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

import io.reactivex.Observer;
import io.reactivex.Emitter;
import io.reactivex.Observable;

public class FaceListFragment extends LazyFragment {
    private RecyclerView recyclerView;
    private FaceData2ColumnAdapter adapter;
    private RefreshLayout smartRefreshLayout;
    private ArrayList<MaterialData> materialDataList = new ArrayList<>();
    private View emptyView;
    /**
     * The first page index; setData compares currentPage with it to choose between replacing and
     * appending.
     */
    private final int startPage = 0;
    private int currentPage = 0;
    private final int pageSize = 20;
    /**
     * False until a response sets it; the recent path always sets it true.
     */
    private boolean noMoreData;
    private int spanCount = 2;
    private String backgroundColor;
    private MaterialSelectListener itemClickListener;


    public FaceListFragment(MaterialSelectListener listener) {
        super();
        this.itemClickListener = listener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_element_list;
    }

    @Override
    protected void initViews(View view) {
        if(!TextUtils.isEmpty(backgroundColor)) view.setBackgroundColor(Color.parseColor(backgroundColor));
        smartRefreshLayout = (RefreshLayout) view.findViewById(R.id.smartRefreshView);
        recyclerView = (RecyclerView) view.findViewById(R.id.listView);
        ClassicsHeader header = new ClassicsHeader(this.activity);
        header.setPrimaryColor(getResources().getColor(R.color.colora2acc1));
        header.setAccentColor(getResources().getColor(R.color.white));
        ClassicsFooter footer = new ClassicsFooter(this.activity);
        footer.setPrimaryColor(getResources().getColor(R.color.colora2acc1));
        footer.setAccentColor(getResources().getColor(R.color.white));
        smartRefreshLayout.setRefreshHeader(header);
        smartRefreshLayout.setRefreshFooter(footer);
        smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // A refresh always asks for the first page, so setData replaces the list.
                requestFaceList(startPage);
            }
        });
        smartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // noMoreData reflects the last response, so a load-more before any response still
                // asks for the next page.
                if (!noMoreData) {
                    requestFaceList(currentPage + 1);
                } else {
                    Toast.makeText(activity, "没有更多啦~", Toast.LENGTH_LONG).show();
                    refreshLayout.finishLoadMore();
                }
            }
        });
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(null);
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL);
        // Cells all share one height from the adapter, so the layout manager is told not to move
        // items to close gaps.
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        recyclerView.setLayoutManager(layoutManager);
        RecyclerView.ItemDecoration itemDecoration = new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // These are raw pixels, not dp, on every side.
                outRect.set(10, 10, 10, 10);
            }
        };
        recyclerView.addItemDecoration(itemDecoration);
        // The adapter is given this same list instance; setData edits it in place and then
        // notifies, so the field must not be reassigned.
        adapter = new FaceData2ColumnAdapter(getActivity(), materialDataList, itemClickListener);
        recyclerView.setAdapter(adapter);
        // Built on the page's root view and shown or hidden by setData.
        emptyView = new EmptyView(view).setIcon(R.drawable.common_none).setMessage("暂无素材~").getView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void loadData() {

    }

    private void setData(List<MaterialData> list) {
        if (list != null) {
            // currentPage must already hold the page of this response; both request paths set it
            // before calling here.
            if (currentPage == startPage) {
                materialDataList.clear();
                materialDataList.addAll(list);
            } else {
                materialDataList.addAll(list);
            }
            adapter.notifyDataSetChanged();
        }
        // Runs even for a null list, so a failed first load still shows the empty state.
        emptyView.setVisibility(materialDataList.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void requestFaceList(int page) {
        // A prefix match, so the recent tab's full title selects the local path.
        if (getCategoryId().startsWith("最近")) {
            // The source runs loadRecentFaces on subscription and emits one list without
            // completing, so the refresh and load-more indicators are closed in onNext.
            ObservableDecorator.decorateRx2(Observable.<ArrayList<MaterialData>>create(emitter -> loadRecentFaces(emitter))).subscribe(new Observer<ArrayList<MaterialData>>() {
                @Override
                public void onNext(ArrayList<MaterialData> list) {
                    smartRefreshLayout.finishRefresh();
                    smartRefreshLayout.finishLoadMore();
                    setData(list);
                    activity.dismissProgressDialog();
                }

                @Override
                public void onError(Throwable e) {
                    e.printStackTrace();
                    activity.dismissProgressDialog();
                    smartRefreshLayout.finishRefresh();
                    smartRefreshLayout.finishLoadMore();
                }

                @Override
                public void onComplete() {

                }

                @Override
                public void onSubscribe(Disposable d) {

                }

            });
            return;
        }

        String categoryId = getCategoryId();
        if (TextUtils.equals(categoryId, "热门")) {
            // The hot tab asks the server with an empty category.
            categoryId = "";
        }
        ObservableDecorator.decorateRx2(ResourceRequest.get().getFaceList(categoryId, page, pageSize)).subscribe(new ApiObserver<MaterialListResult>() {
            @Override
            public void onResult(MaterialListResult result) {
                ArrayList<MaterialData> list = result.getData();
                PageInfo pageInfo = result.getPageInfo();
                // Treats the page as zero-based: page 0, size 20, 20 items and total 45 gives 20 <
                // 45, so more remain; page 2 with 5 items gives 40 + 5 = 45, which is not below
                // 45, so loading stops.
                if (pageInfo.getPage() * pageInfo.getPageSize() + list.size() < pageInfo.getTotal()) {
                    noMoreData = false;
                } else {
                    noMoreData = true;
                }
                // Stores the server's page so the next load-more asks for the one after it.
                currentPage = pageInfo.getPage();
                setData(list);
                activity.dismissProgressDialog();
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                activity.dismissProgressDialog();
                smartRefreshLayout.finishRefresh();
                smartRefreshLayout.finishLoadMore();
            }

            @Override
            public void onComplete() {
                // The indicators are closed here and in onError rather than in onResult.
                activity.dismissProgressDialog();
                smartRefreshLayout.finishRefresh();
                smartRefreshLayout.finishLoadMore();
            }
            @Override
            public void onSubscribe(Disposable d) {
                super.onSubscribe(d);
            }
        });
    }

    /**
     * Unwraps each RecentMaterial into its MaterialData in stored order; a null store yields an
     * empty list. It sets noMoreData and resets currentPage to 0 before emitting, so setData
     * replaces the list and load-more only shows the no-more toast.
     */
    private void loadRecentFaces(Emitter<ArrayList<MaterialData>> emitter) throws Exception {
        ArrayList<RecentMaterial> recentFaceData = LocalData.get().getRecentFaceData();
        ArrayList<MaterialData> list = new ArrayList<>();
        if (recentFaceData != null) {
            for (int i = 0; i < recentFaceData.size(); i++) {
                list.add(recentFaceData.get(i).getData());
            }
        }
        noMoreData = true;
        currentPage = 0;
        emitter.onNext(list);
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void loadIfEmpty() {
        // Requests only while the page shows nothing, so repeated tab selections after data
        // arrives send no request.
        if(materialDataList==null || materialDataList.isEmpty()){
            requestFaceList(0);
        }
    }

}
