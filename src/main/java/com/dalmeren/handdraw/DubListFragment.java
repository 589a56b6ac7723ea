/*
 * Loads dub backgrounds from ResourceRequest one page at a time and shows them in a ListView
 * through DubListAdapter. A pull-to-refresh layout starts each load: a pull down reloads page 0,
 * and a pull up asks for currentPage+1 until the server reports the last page. The backgrounds
 * list is owned here and shared by reference with the adapter, and seenBackgrounds filters ids
 * across every page since the last page-0 request. initViews must run before any response is
 * handled, because setData uses adapter and emptyView. Music playback and the adapter's selection
 * are cleared on refresh, on stop, when the fragment is hidden and on a matching EventBus event.
 */
package com.dalmeren.handdraw;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.dalmeren.common.LazyFragment;
import com.dalmeren.component.player.MusicPlayer;
import com.dalmeren.data.MessageEvent;
import com.dalmeren.handdraw.adapter.DubListAdapter;
import com.dalmeren.request.ApiObserver;
import com.dalmeren.request.ObservableDecorator;
import com.dalmeren.request.ResourceRequest;
import com.dalmeren.subtitles.entity.Background;
import com.dalmeren.subtitles.entity.BackgroundListData;
import com.dalmeren.subtitles.entity.BackgroundListResult;
import com.dalmeren.ui.R;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

import org.greenrobot.eventbus.ThreadMode;

import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Paged list of dub backgrounds for getTitle(), 30 per page. Every page is passed through
 * duplicate(). Page 0's result replaces the whole list; later pages' results are appended.
 */
public class DubListFragment extends LazyFragment {
    /**
     * Each request ends by calling both finishRefresh and finishLoadMore, whichever gesture
     * started it.
     */
    private RefreshLayout refreshLayout;
    private ListView listView;
    private DubListAdapter adapter;
    /**
     * This same instance is handed to the adapter in initViews and is only changed in place, so
     * notifyDataSetChanged sees every update.
     */
    private ArrayList<Background> backgrounds = new ArrayList<>();

    /**
     * Keys are String.valueOf(id). Entries build up across pages and are cleared only when page 0
     * is requested.
     */
    private HashMap<String, Background> seenBackgrounds = new HashMap<>();

    final private int firstPage = 0;
    /**
     * Set only after a response carrying content, so a failed load-more leaves it unchanged and
     * the next pull retries the same page.
     */
    private int currentPage = 0;
    final private int pageSize = 30;
    /**
     * Starts false, so the first load-more asks for page 1 before any response has set it.
     */
    private boolean lastPage;
    private View emptyView;

    /**
     * Keeps, in input order, only the items whose id is not yet in seenBackgrounds, and records
     * each kept id. Repeats inside one page are dropped as well. Example: with seen {1,2}, raw
     * [2,3,3] gives [3] and seen becomes {1,2,3}.
     */
    private List<Background> duplicate(List<Background> raw) {
        if(raw==null || raw.isEmpty()){
            return new ArrayList<>();
        }
        List<Background> news = new ArrayList<>();
        for(Background item : raw) {
            if(!seenBackgrounds.containsKey(String.valueOf(item.getId()))) {
                seenBackgrounds.put(String.valueOf(item.getId()), item);
                news.add(item);
            }
        }
        return news;
    }

    private void setData(List<Background> list) {
        if(list!=null) {
            // currentPage was already set to the page that just arrived, so this branch tells a
            // reload apart from an append.
            if(currentPage==0) {
                backgrounds.clear();
                backgrounds.addAll(duplicate(list));
            } else {
                List<Background> news = duplicate(list);
                backgrounds.addAll(news);
            }
            adapter.notifyDataSetChanged();
        }
        // This runs even when list is null, so the empty view still matches the current contents.
        emptyView.setVisibility(backgrounds.isEmpty()?View.VISIBLE:View.GONE);
    }

    private void loadPage(int page) {
        // Clearing here lets a refresh admit items that earlier pages had already recorded.
        if(page==0) {
            seenBackgrounds.clear();
        }
        ObservableDecorator.decorateRx2(ResourceRequest.get().getVideoBackgroundList(getTitle(), page, pageSize))
                .subscribe(new ApiObserver<BackgroundListResult>() {
                    @Override
                    public void onResult(BackgroundListResult result) {
                        BackgroundListData data = result.getData();
                        if(data!=null) {
                            List<Background> content = data.getContent();
                            if(content!=null) {
                                // Sorting uses Background's natural order and covers one page
                                // only. The full list is each page's sorted run joined in arrival
                                // order.
                                Collections.sort(content);
                                // When data is present but content is null, paging state and the
                                // list are left unchanged.
                                lastPage = data.isLast();
                                currentPage = page;
                                setData(content);
                            }
                        } else {
                            showToast("没搜到任何内容哦~");
                        }
                    }

                    @Override
                    public void onComplete() {
                        // Both completion and error dismiss the dialog and stop both indicators,
                        // so neither spinner is left running.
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

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_handraw_dub_list;
    }

    @Override
    protected void initViews(View view) {
        refreshLayout = view.findViewById(R.id.smartRefreshView);
        listView = (ListView) view.findViewById(R.id.listView);
        // The adapter reads backgrounds directly, so it shows whatever setData puts there.
        adapter = new DubListAdapter(getActivity(), backgrounds);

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
                if(adapter!=null) {
                    // Selection and playback are cleared before reloading, so nothing stays
                    // selected or playing for an item the reload may drop.
                    adapter.clearSelection();
                }
                MusicPlayer.get().stop();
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
                    // No request is made on this path, so the footer has to be finished here or it
                    // would keep spinning.
                    Toast.makeText(activity, "没有更多啦~", Toast.LENGTH_LONG).show();
                    refreshLayout.finishLoadMore();
                }
            }
        });

        listView.setAdapter(adapter);

        emptyView = view.findViewById(R.id.empty);
        // ListView also toggles this view on its own once the adapter is empty.
        listView.setEmptyView(emptyView);
    }

    @Override
    protected void loadData() {
        loadPage(0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 订阅者将自己注册到事件总线中
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * 本地图文剪辑中相关消息事件回调
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDubEvent(MessageEvent messageEvent) {
        // Only this code stops playback; any other event is ignored.
        if(messageEvent.getCode()== MessageEvent.MUSIC_LOCAL_CUT_HANDRAW) {
            stopPlayback();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        stopPlayback();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Becoming visible adds nothing beyond the superclass behaviour; only hiding stops
        // playback.
        if (!isVisibleToUser) {
            stopPlayback();
        }
    }

    private void stopPlayback() {
        // 页面离开时，停止播放
        MusicPlayer.get().stop();
        // adapter stays null until initViews runs, and these callbacks can arrive before that.
        if(adapter != null) {
            adapter.clearSelection();
        }
    }
}
