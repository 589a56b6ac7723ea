/*
 * Shows one category of effect items in a two-column staggered grid with pull-to-refresh and
 * load-more paging. onCreate fires the first request, and refresh, load-more and the empty view's
 * button each call doGetAeffectListRequest with a page number. A response passes through setData,
 * which drops ids already seen via aeffectMap, then replaces the list for page 0 or appends for
 * later pages. Only a successful response updates currentPage and isLast, so load-more asks for
 * the page after the last one shown.
 */
package com.dalmeren.effect;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Keep;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.dalmeren.common.LazyFragment;
import com.dalmeren.component.EmptyView;
import com.dalmeren.data.MessageEvent;
import com.dalmeren.effect.adapter.AEffectListAdapter;
import com.dalmeren.request.ApiObserver;
import com.dalmeren.request.ObservableDecorator;
import com.dalmeren.request.ResourceRequest;
import com.dalmeren.ui.R;
import com.dalmeren.view.StaggeredDividerItemDecoration;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;

import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.model.AeItem;
import aeffect.AeffectListResult;
import aeffect.EffectPage;

import org.greenrobot.eventbus.ThreadMode;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

@Keep
public class AEffectListFragment extends LazyFragment {
    SmartRefreshLayout refreshLayout;
    RecyclerView listView;
    private AEffectListAdapter aeffectListAdapter;
    private View emptyView;
    //用于去重
    private HashMap<String, AeItem> aeffectMap = new HashMap<>();
    private List<AeItem> aeffectList;
    private final int FIRST  = 0;
    /**
     * Page of the last successful response; setData reads it to choose between replacing and
     * appending.
     */
    private int currentPage = FIRST;
    private boolean isLast;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_effect_list;
    }

    @Override
    protected void initViews(View view) {
        refreshLayout = view.findViewById(R.id.smartRefreshView);
        listView = view.findViewById(R.id.listView);
        //设置 Header 为 经典样式
        ClassicsHeader header = new ClassicsHeader(activity);
        header.setPrimaryColor(getResources().getColor(R.color.colora2acc1));
        header.setAccentColor(getResources().getColor(R.color.white));
        //设置 Footer 为 经典样式
        ClassicsFooter footer = new ClassicsFooter(activity);
        footer.setPrimaryColor(getResources().getColor(R.color.colora2acc1));
        footer.setAccentColor(getResources().getColor(R.color.white));
        refreshLayout.setRefreshHeader(header);
        refreshLayout.setRefreshFooter(footer);
        refreshLayout.setOnRefreshListener(new OnRefreshListener(){
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                doGetAeffectListRequest(FIRST, true);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // A failed load leaves currentPage unchanged, so the next pull retries the same
                // page number.
                if (!isLast) {
                    doGetAeffectListRequest(currentPage + 1, true);
                } else {
                    showToast("没有更多啦~");
                    // Needed here too, or the footer keeps spinning with no request running.
                    refreshLayout.finishLoadMore();
                }
            }
        });

        //使列表界面有固定高度
        listView.setHasFixedSize(true);
        listView.setItemAnimator(null);
        // 1. 设置布局管理器
        //第一个参数指每行(每列)显示2个数据;
        //第二个参数指布局的摆放方向,传入的是常量值，在这取竖直方向上的摆放顺序
        final StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        //设置Item间隙的处理策略
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        listView.setLayoutManager(layoutManager);
        // 2. 设置分割线
        listView.addItemDecoration(new StaggeredDividerItemDecoration(activity, 10F, 2));
        // 3. 滑动停止时，若某列第一个完整可见的Item位置为1，则重新分配span
        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Reads each column's first fully visible position. When scrolling stops with
                // position 1 at the top of a column, span assignments are reset and the layout is
                // redone, since under GAP_HANDLING_NONE the manager does not close gaps by itself.
                int[] into = new int[2];
                layoutManager.findFirstCompletelyVisibleItemPositions(into);
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && (into[0] == 1 || into[1] == 1)) {
                    layoutManager.invalidateSpanAssignments();
                }
            }
        });
        aeffectListAdapter = new AEffectListAdapter(activity);
        // An empty or missing "titleColor" argument keeps the adapter's default color.
        String titleColor = getArguments().getString("titleColor");
        if (!TextUtils.isEmpty(titleColor)) {
            aeffectListAdapter.setTitleColor(titleColor);
        }

        listView.setAdapter(aeffectListAdapter);
        // The request starts in onCreate, so data may arrive before this view exists; the cached
        // list is replayed into the new adapter here.
        if (aeffectList != null && aeffectListAdapter != null) {
            aeffectListAdapter.replaceAll(aeffectList);
        }
        emptyView = new EmptyView(view)
                .setIcon(R.drawable.common_none)
                .setMessage("没查询到结果~")
                .setButton("手动试试", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        doGetAeffectListRequest(FIRST, true);
                    }
                }).getView();
    }

    @Override
    protected void loadData() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loading starts at creation rather than in loadData, with refresh false; loads started by
        // the user pass true.
        doGetAeffectListRequest(FIRST, false);
    }

    private void doGetAeffectListRequest(int page, boolean refresh) {
        if (aeffectMap == null) {
            aeffectMap = new HashMap<>();
        } else {
            // A page-0 request resets de-duplication at once, before its response arrives, so the
            // new first page may repeat ids shown earlier.
            if (page == FIRST) {
                aeffectMap.clear();
            }
        }
        ObservableDecorator.decorateRx2(ResourceRequest.get().getAeffectList(getTitle(), page, refresh))
                .subscribe(new ApiObserver<AeffectListResult>() {
                    @Override
                    public void onResult(AeffectListResult data) {
                        EffectPage pageData = data.getData();
                        if (pageData != null) {
                            isLast = pageData.isLast();
                            // Set before setData, which uses it to choose between replacing (page
                            // 0) and appending.
                            currentPage = page;
                            setData(pageData.getContent());
                        } else {
                            // With currentPage at 0 this clears the list and shows the empty view;
                            // on a later page it appends nothing.
                            setData(null);
                            showToast("没查询到结果~");
                        }
                    }

                    @Override
                    public void onComplete() {
                        refreshLayout.finishRefresh();//结束下拉刷新
                        refreshLayout.finishLoadMore(); //结束上拉加载
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        // Items already shown stay on screen after an error; the empty view
                        // appears only when nothing is shown.
                        if (aeffectListAdapter == null || aeffectListAdapter.getItemCount() == 0) {
                            setData(null);
                        }
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                    }
                });
    }

    /**
     * Returns a new list of ids not yet in aeffectMap and adds them as it goes, so repeats inside
     * one response are dropped too. E.g. after page 0 with A and B, a page 1 of B and C yields
     * only C. Null or empty input yields an empty list, never null.
     */
    private List<AeItem> duplicate(List<AeItem> list) {
        List<AeItem> temp = new ArrayList<>();
        if (list == null || list.isEmpty()) {
            return temp;
        }
        if (aeffectMap == null) {
            aeffectMap = new HashMap<>();
        }
        for (AeItem item : list) {
            if (!aeffectMap.containsKey(item.getId())) {
                aeffectMap.put(item.getId(), item);
                temp.add(item);
            }
        }
        return temp;
    }

    private void setData(List<AeItem> dataList) {
        if (aeffectListAdapter == null) {
            aeffectListAdapter = new AEffectListAdapter(activity);
        }
        List<AeItem> temp = duplicate(dataList);
        if (temp != null) {
            // Page 0 replaces everything; any other page is appended after the last item.
            if (currentPage == FIRST) {
                aeffectListAdapter.replaceAll(temp);
            } else {
                aeffectListAdapter.addData(aeffectListAdapter.getItemCount(), temp);
            }
        }
        aeffectList = aeffectListAdapter.getItems();
        // The list or the empty view is shown according to the adapter's count after the merge,
        // not the size of this response.
        if (aeffectListAdapter.getItemCount() == 0) {
            refreshLayout.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            refreshLayout.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (aeffectMap != null) {
            aeffectMap.clear();
            aeffectMap = null;
        }
        if (aeffectList != null) {
            aeffectList.clear();
            aeffectList = null;
        }
        aeffectListAdapter.clear();
        aeffectListAdapter = null;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotifyEvent(MessageEvent event) {
    }
}
