/*
 * Shows two server lists in one two-column grid: hand-drawing tutorials first, then hand-drawing
 * cases, each fetched as page 0 with up to 50 entries. request loads the tutorials and, after a
 * non-empty reply or an error, chains requestVideo, which appends the cases. Each section becomes
 * a header item of type 1 followed by entries of type 0 for tutorials or type 2 for cases.
 * mSingleCount is set before the cases arrive and tells the span lookup how many leading positions
 * fill a whole row.
 */
package com.dalmeren.handdraw;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalmeren.common.BaseFragment;
import com.dalmeren.handdraw.adapter.HandrawCourseAdapter;
import com.dalmeren.request.ApiObserver;
import com.dalmeren.request.ObservableDecorator;
import com.dalmeren.request.ResourceRequest;
import com.dalmeren.subtitles.entity.Background;
import com.dalmeren.subtitles.entity.BackgroundListData;
import com.dalmeren.subtitles.entity.BackgroundListResult;
import com.dalmeren.ui.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;

import element.ElementListItem;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

@Keep
public class HandrawCourseFragment extends BaseFragment {
    private RecyclerView mRecyclerView;
    private SmartRefreshLayout mRefreshLayout;
    private HandrawCourseAdapter mAdapter;
    /**
     * Positions below this value span both columns; every later position takes one column.
     */
    private int mSingleCount = 0;

    public HandrawCourseFragment() {
        setTitle("手绘教程");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With a null parent, the layout params on the inflated root are not applied.
        return inflater.inflate(R.layout.fragment_handraw_course, null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRefreshLayout = view.findViewById(R.id.refresh_layout);
        ClassicsHeader mClassicsHeader = new ClassicsHeader(activity);
        mClassicsHeader.setPrimaryColor(getResources().getColor(R.color.colora2acc1));
        mClassicsHeader.setAccentColor(getResources().getColor(R.color.white));
        ClassicsFooter mClassicsFooter = new ClassicsFooter(activity);
        mClassicsFooter.setPrimaryColor(getResources().getColor(R.color.colora2acc1));
        mClassicsFooter.setAccentColor(getResources().getColor(R.color.white));

        mRefreshLayout.setRefreshHeader(mClassicsHeader);
        mRefreshLayout.setRefreshFooter(mClassicsFooter);
        // Only fires if refresh is enabled again; it then reloads both sections through request.
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                request();
            }
        });
        mRefreshLayout.setEnableRefresh(false);

        mRecyclerView = view.findViewById(R.id.recyclerView);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, 2);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Example: with 3 tutorials mSingleCount is 5, so positions 0 to 4 (tutorial
                // header, three tutorials, case header) are full width and case entries from
                // position 5 sit two per row.
                if (position < mSingleCount) {
                    return 2;
                }
                return 1;
            }
        });
        mRecyclerView.setLayoutManager(gridLayoutManager);

        mAdapter = new HandrawCourseAdapter(activity);
        mRecyclerView.setAdapter(mAdapter);

        request();
    }

    private void request() {
        // The empty onComplete leaves the refresh indicator to requestVideo.
        ObservableDecorator.decorateRx2(ResourceRequest.get().getVideoBackgroundList("手绘教程", 0, 50)).subscribe(new ApiObserver<BackgroundListResult>() {
            @Override
            public void onComplete() {
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                // With no tutorials the case header becomes position 0, so it is the only
                // full-width item.
                mSingleCount = 1;
                mAdapter.setData(null);
                // Cases are still requested after the tutorial request fails.
                requestVideo();
            }

            @Override
            public void onResult(@NonNull BackgroundListResult r) {
                BackgroundListData data = r.getData();
                if (data != null) {
                    List<Background> list = data.getContent();
                    // An empty or missing tutorial list changes nothing and does not start the
                    // case request.
                    if (list != null && !list.isEmpty()) {
                        List<ElementListItem> list2 = new ArrayList<>();
                        ElementListItem item0 = new ElementListItem();
                        item0.type = 1;
                        item0.setTitle("手绘教程");
                        list2.add(item0);
                        // Sorts the reply's list in place using Background's own natural ordering.
                        Collections.sort(list);

                        for (Background t : list) {
                            ElementListItem item = new ElementListItem();
                            item.type = 0;
                            item.setId(t.getId());
                            item.setCategory(t.getCategory());
                            item.setCover(t.getCover());
                            item.setRank(t.getRank());
                            item.setTitle(t.getTitle());
                            item.setSmallCover(t.getSmallCover());
                            item.setUrl(t.getUrl());
                            list2.add(item);
                        }
                        // Header plus tutorials plus one more, so the case header that
                        // requestVideo appends next is full width too.
                        mSingleCount = list2.size() + 1;
                        // The tutorials are set first so that addData places the cases after them.
                        mAdapter.setData(list2);
                        requestVideo();
                    }
                }
            }

            @Override
            public void onSubscribe(Disposable d) {

            }
        });
    }

    private void requestVideo() {
        ObservableDecorator.decorateRx2(ResourceRequest.get().getVideoBackgroundList("手绘案例", 0, 50)).subscribe(new ApiObserver<BackgroundListResult>() {
            @Override
            public void onComplete() {
                // Both onComplete and onError end the refresh indicator, so it stops whether or
                // not cases arrived.
                mRefreshLayout.finishRefresh();
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                mRefreshLayout.finishRefresh();
            }

            @Override
            public void onResult(BackgroundListResult r) {
                BackgroundListData data = r.getData();
                if (data != null) {
                    List<Background> list = data.getContent();
                    if (list != null && !list.isEmpty()) {
                        List<ElementListItem> list2 = new ArrayList<>();
                        ElementListItem item0 = new ElementListItem();
                        item0.type = 1;
                        item0.setTitle("手绘案例");
                        list2.add(item0);
                        Collections.sort(list);

                        for (Background t : list) {
                            ElementListItem item = new ElementListItem();
                            // Case entries use type 2 and take one column each, since they sit
                            // past mSingleCount.
                            item.type = 2;
                            item.setId(t.getId());
                            item.setCategory(t.getCategory());
                            item.setCover(t.getCover());
                            item.setRank(t.getRank());
                            item.setTitle(t.getTitle());
                            item.setSmallCover(t.getSmallCover());
                            item.setUrl(t.getUrl());
                            list2.add(item);
                        }
                        // Appended after the tutorial section instead of replacing it.
                        mAdapter.addData(list2);
                    }
                }
            }

            @Override
            public void onSubscribe(Disposable d) {
                super.onSubscribe(d);
            }
        });
    }
}
