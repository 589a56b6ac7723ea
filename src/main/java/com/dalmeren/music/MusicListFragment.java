/*
 * Shows a paged, pull-to-refresh list of recommended music fetched from the server for this
 * fragment's title. loadMusicPage requests a page and turns each MusicItem into a Music. setData
 * then either replaces the list (start page) or appends to it, in both cases through duplicate,
 * which drops any id already in seenMusic. currentPage and isLastPage change only after a response
 * with data, and they drive the load-more listener. The first page is requested in onCreate, and
 * the refresh header and footer are finished in onComplete or onError.
 */
package com.dalmeren.music;

import musicdata.MusicItem;
import musicdata.MusicPage;
import musicdata.MusicListResult;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.dalmeren.common.LazyFragment;
import com.dalmeren.component.EmptyView;
import com.dalmeren.component.player.MusicPlayer;
import com.dalmeren.data.MessageEvent;
import com.dalmeren.music.adapter.MusicListAdapter;
import com.dalmeren.music.entity.Music;
import com.dalmeren.request.ApiObserver;
import com.dalmeren.request.ObservableDecorator;
import com.dalmeren.request.ResourceRequest;
import com.dalmeren.ui.R;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

import org.greenrobot.eventbus.ThreadMode;

import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import org.greenrobot.eventbus.Subscribe;

public class MusicListFragment extends LazyFragment {
    private MusicListAdapter adapter;
    private View emptyView;
    private boolean isLastPage;//服务器返回的是否为最后一页数据
    RefreshLayout refreshLayout;
    ListView listView;
    private ArrayList<Music> musicList = new ArrayList<>();
    /**
     * Ids already shown since the last reload of the start page, keyed to their entries.
     */
    private HashMap<String,Music> seenMusic = new HashMap<>();
    private final int startPage = 0;
    private int currentPage = 0; //当前所在分页
    private final int pageSize = 15;//默认分页的每页的尺寸

    /**
     * Returns, in input order, only the items whose id has not been seen, and records each one. A
     * null or empty input gives an empty list. If page 0 held ids 1, 2 and 3 and page 1 holds 3
     * and 4, only 4 is appended. Repeats within one batch are dropped as well.
     */
    private List<Music> duplicate(List<Music> all) {
        if(all == null || all.isEmpty()) {
            return new ArrayList<>();
        }
        List<Music> rt = new ArrayList<>();
        for(Music ss : all) {
            if(!seenMusic.containsKey(ss.getId())) {
                seenMusic.put(ss.getId(), ss);
                rt.add(ss);
            }
        }
        return rt;
    }

    /**
     * Clears seenMusic when the start page is requested, so a refresh can show items again.
     */
    private void loadMusicPage(int newCurrentPage) {
        if(newCurrentPage == startPage) {
            seenMusic.clear();
        }
        ObservableDecorator.decorateRx2(ResourceRequest.get().getRecommendMusicList(getTitle(),newCurrentPage,pageSize)).subscribe(
                new ApiObserver<MusicListResult>() {
            @Override
            public void onResult(MusicListResult musicListResult) {
                MusicPage data = musicListResult.getData();
                if(data!=null) {
                    isLastPage = data.isLast();
                    // currentPage advances only when data arrives, so a failed load-more asks for
                    // the same next page again.
                    currentPage = newCurrentPage;
                    // This local list shadows the field; setData copies from it into the field.
                    List<Music> musicList = new ArrayList<Music>();
                    List<MusicItem> content = data.getContent();
                    if(content!=null) {
                        for (MusicItem musicItem : content) {
                            Music music = new Music();
                            music.setId(String.valueOf(musicItem.getId()));
                            music.setName(musicItem.getTitle());
                            music.setAuthor(musicItem.getSinger());
                            music.setCover(musicItem.getCover());
                            music.setUrl(musicItem.getDownloadUrl());
                            music.setLyric(musicItem.getLyric());
                            musicList.add(music);
                        }
                    }
                    setData(musicList);
                } else {
                    // With no data, the shown list is left as it is and only a toast appears.
                    showToast("没搜到任何内容哦~");
                }
            }

            @Override
            public void onComplete() {
                // The same observer serves both refresh and load-more, so both indicators are
                // finished and the activity's dialog is closed.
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
        });
    }

    private void setData(List<Music> musicList) {
        if (musicList != null) {
            // On the start page, the shown list and seenMusic are cleared again right before
            // filtering, so only this page's ids count.
            if(currentPage == startPage) {
                this.musicList.clear();
                seenMusic.clear();
                this.musicList.addAll(duplicate(musicList));
            } else {
                this.musicList.addAll(duplicate(musicList));
            }
            adapter.notifyDataSetChanged();
        }
        // Visibility is also set here directly, on top of the ListView's own empty-view handling.
        emptyView.setVisibility(this.musicList.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_music_list;
    }

    @Override
    protected void initViews(View rootView) {
        refreshLayout = rootView.findViewById(R.id.smartRefreshView);
        listView = rootView.findViewById(R.id.listView);

        adapter = new MusicListAdapter(getActivity(), musicList);
        adapter.setListType(0);
        // Reads the "editable" argument, which defaults to false; getArguments must not be null
        // here.
        adapter.setEnabled(getArguments().getBoolean("editable",false));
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
                if(adapter!=null) {
                    adapter.clearSelection();
                }
                MusicPlayer.get().stop();
                // A refresh always goes back to startPage, which makes setData replace the list
                // rather than append.
                loadMusicPage(startPage);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // isLastPage is false until the first response arrives, so an early load-more asks
                // for page 1.
                if(!isLastPage) {
                    loadMusicPage(currentPage + 1);
                }  else {
                    Toast.makeText(activity, "没有更多啦~", Toast.LENGTH_LONG).show();
                    // No request runs on this branch, so the footer has to be finished here.
                    refreshLayout.finishLoadMore();
                }

            }
        });
        listView.setAdapter(adapter);
        emptyView = new EmptyView(rootView).setIcon(R.drawable.music_empty).setMessage("暂无音乐~").getView();
        listView.setEmptyView(emptyView);
    }

    @Override
    protected void loadData() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The first page is requested at creation under the activity's progress dialog, which
        // onComplete or onError closes.
        activity.showProgressDialog("音乐加载中...");
        loadMusicPage(0);
    }

    @Override
    public void onDestroyView() {
        MusicPlayer.get().stop();
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        if(adapter != null) {
            adapter.clearSelection();
        }
        MusicPlayer.get().stop();
        super.onPause();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(!isVisibleToUser) {
            if(adapter != null) adapter.clearSelection();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotifyEvent(MessageEvent message) {

    }
}
