/*
 * Loads elements for getCategoryId() thirty per page and shows them in a three-column staggered
 * grid through ElementListAdapter. The first load starts in onCreate behind a progress dialog.
 * After that, a pull down reloads page 0 and a pull up requests currentPage+1 until the server
 * says it was the last page. elements is shared by reference with the adapter, and seenElements
 * holds the ids already added since the last page-0 request. setData uses adapter and emptyView
 * from initViews, so responses must be handled after the views exist.
 */
package com.dalmeren.handdraw;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.dalmeren.common.LazyFragment;
import com.dalmeren.component.EmptyView;
import com.dalmeren.data.MessageEvent;
import com.dalmeren.handdraw.adapter.ElementListAdapter;
import com.dalmeren.request.ApiObserver;
import com.dalmeren.request.ObservableDecorator;
import com.dalmeren.request.ResourceRequest;
import com.dalmeren.ui.R;
import com.dalmeren.view.StaggeredDividerItemDecoration;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;

import element.Element;
import element.ElementListData;
import handdraw.HandDrawImageListResult;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

import org.greenrobot.eventbus.ThreadMode;

import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import org.greenrobot.eventbus.Subscribe;

/**
 * 素材列表
 */
public class ElementListFragment extends LazyFragment {
    RefreshLayout refreshLayout;
    RecyclerView recyclerView;
    private ElementListAdapter adapter;

    private ArrayList<Element> elements = new ArrayList<>();
    /**
     * Keyed by String.valueOf(id). Cleared when page 0 is requested and filled again by setData.
     */
    private HashMap<String, Element> seenElements = new HashMap<>();

    final private int firstPage = 0;
    /**
     * Updated only when a response has data, so a failed load-more retries the same page on the
     * next pull.
     */
    private int currentPage = 0;
    final private int pageSize = 30;
    private boolean lastPage;
    private View emptyView;

    /**
     * Returns, in order, the elements whose id has not been seen yet, and records each one. Null
     * or empty input gives a new empty list. Example: seen {4}, input [4,7,7] gives [7].
     */
    private List<Element> duplicate(List<Element> elements) {
        if(elements==null || elements.isEmpty())
            return new ArrayList<>();
        List<Element> list = new ArrayList<>();
        for(Element e : elements) {
            if(!seenElements.containsKey(String.valueOf(e.getId()))) {
                seenElements.put(String.valueOf(e.getId()), e);
                list.add(e);
            }
        }
        return list;
    }

    private void loadPage(int page) {
        if(page==0) {
            seenElements.clear();
        }
        ObservableDecorator.decorateRx2(ResourceRequest.get().getElementList(getCategoryId(), page, pageSize))
                .subscribe(new ApiObserver<HandDrawImageListResult>() {
                    @Override
                    public void onResult(HandDrawImageListResult result) {
                        ElementListData data = result.getData();
                        if(data!=null) {
                            // Unlike the dub list, content is not sorted here, and paging state
                            // changes even when content is null.
                            lastPage = data.isLast();
                            currentPage = page;
                            setData(data.getContent());
                        } else {
                            showToast("没搜到任何内容哦~");
                        }
                    }

                    @Override
                    public void onComplete() {
                        // Completion and error both dismiss the onCreate dialog and finish both
                        // indicators.
                        activity.dismissProgressDialog();
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        throwable.printStackTrace();
                        activity.dismissProgressDialog();
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                    }

                    @Override
                    public void onSubscribe(Disposable disposable) {
                        super.onSubscribe(disposable);
                    }
                });
    }

    private void setData(List<Element> list) {
        if(list!=null) {
            // Page 0 is added as-is without filtering, so repeated ids within the first page all
            // stay. Their ids are still recorded, so later pages drop any match. Example: page 0
            // [5,5] keeps both, and a later 5 is dropped.
            if(currentPage==0) {
                elements.clear();
                elements.addAll(list);
                for(Element e : list) {
                    seenElements.put(String.valueOf(e.getId()), e);
                }
            } else {
                List<Element> news = duplicate(list);
                elements.addAll(news);
            }
            adapter.notifyDataSetChanged();
        }
        // Evaluated even for a null list, so the empty view follows the current contents.
        emptyView.setVisibility(elements.isEmpty()?View.VISIBLE:View.GONE);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_element_list;
    }

    @Override
    protected void initViews(View view) {
        refreshLayout = view.findViewById(R.id.smartRefreshView);
        recyclerView = (RecyclerView)view.findViewById(R.id.listView);

        ClassicsHeader header = new ClassicsHeader(activity);
        header.setPrimaryColor(getResources().getColor(R.color.colora2acc1));
        header.setAccentColor(getResources().getColor(R.color.white));
        ClassicsFooter footer = new ClassicsFooter(activity);
        footer.setPrimaryColor(getResources().getColor(R.color.colora2acc1));
        footer.setAccentColor(getResources().getColor(R.color.white));

        refreshLayout.setRefreshHeader(header);
        refreshLayout.setRefreshFooter(footer);
        // 设置下拉刷新监听
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                loadPage(0);
            }
        });
        // 上拉加载更多
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                if(!lastPage) {
                    loadPage(currentPage+1);
                } else {
                    // No request goes out here, so the footer is finished directly to stop its
                    // spinner.
                    Toast.makeText(activity, "没有更多啦~", Toast.LENGTH_LONG).show();
                    refreshLayout.finishLoadMore();
                }
            }
        });

        recyclerView.setHasFixedSize(true);//用于确保列表内容的更改不会改变RecyclerView的布局大小
        recyclerView.setItemAnimator(null);//不播放刷新时的动画

        final StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        // With gap handling off, items are not rebalanced between columns automatically, which is
        // why the scroll listener below invalidates span assignments itself.
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new StaggeredDividerItemDecoration(activity,0,3));

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // The array size matches the span count of 3; each slot receives the first fully
                // visible position in that column.
                int[] into = new int[3] ;
                layoutManager.findFirstCompletelyVisibleItemPositions(into);
                // 0 is RecyclerView.SCROLL_STATE_IDLE, so the check runs only when scrolling
                // stops.
                if (newState==0){
                    if(into[0]==1||into[1]==1){
                        // 滚动停止时重新计算瀑布流的列分配
                        layoutManager.invalidateSpanAssignments();
                    }
                }
            }
        });

        // The adapter shares the elements list that setData changes in place.
        adapter = new ElementListAdapter(getActivity(), elements);
        recyclerView.setAdapter(adapter);

        // setData toggles this view; it is not attached to the RecyclerView.
        emptyView = new EmptyView(view).setIcon(com.dalmeren.ui.R.drawable.common_none).setMessage("暂无素材~").getView();

    }

    /**
     * Left empty because onCreate already starts the first page.
     */
    @Override
    protected void loadData() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dialog shown here is dismissed in onComplete or onError of the request below.
        activity.showProgressDialog("加载中...");
        loadPage(0);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotifyEvent(MessageEvent messageEvent) {

    }

}
