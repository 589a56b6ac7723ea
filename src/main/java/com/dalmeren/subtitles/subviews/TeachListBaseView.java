/*
 * Pages through a list of teaching entries for one category, with pull-to-refresh and load-more.
 * The constructor inflates a light or dark layout, wires the refresh controls and list, then binds
 * the adapter to mDatas. doGetTeachListRequest fetches one page. A first-page result replaces the
 * list and later pages append, while isLast and currentPage steer the next load-more. Selections
 * go from the adapter straight to the listener passed in.
 */
package com.dalmeren.subtitles.subviews;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalmeren.material.PageInfo;
import com.dalmeren.material.TeachData;
import com.dalmeren.material.TeachDataSelectListener;
import com.dalmeren.material.TeachListResult;
import com.dalmeren.request.ApiObserver;
import com.dalmeren.request.ObservableDecorator;
import com.dalmeren.request.ResourceRequest;
import com.dalmeren.subtitles.adapter.TeachDataAdapter;
import com.dalmeren.ui.R;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;

@Keep
public class TeachListBaseView extends BaseView {

    private TextView mTitleView;
    private RecyclerView mListView;
    private RefreshLayout refreshLayout;
    private TeachDataAdapter mAdapter;
    /**
     * Set to true once the last fetched page reached the server's total.
     */
    private boolean isLast;


    private ArrayList<TeachData> mDatas;

    /**
     * Page numbers start at 0, and a page-0 result clears the list first.
     */
    private final int FIRST = 0;
    private int currentPage = 0;
    private final int PAGESIZE = 20;
    private String mCategory;
    private TeachDataSelectListener mTeachDataSelectListener;
    private boolean isLight;

    public TeachListBaseView(@NonNull Context context, String category,
            TeachDataSelectListener teachDataSelectListener) {
        this(context, category, false, teachDataSelectListener);
    }

    public TeachListBaseView(@NonNull Context context, String category, boolean light,
            TeachDataSelectListener teachDataSelectListener) {
        super(context);
        this.mCategory = category;
        this.mTeachDataSelectListener = teachDataSelectListener;
        isLight = light;
        // initView must run first, since initData uses the title and list views it finds.
        initView();
        initData();
    }

    private void doGetTeachListRequest(final int page) {
        String category;
        // Categories starting with this prefix are requested with an empty category string.
        if (mCategory.startsWith("全部")) {
            category = "";
        } else {
            category = mCategory;
        }
        ObservableDecorator.decorateRx2(ResourceRequest.get().getTeachList(category, page, 20))
                .subscribe(new ApiObserver<TeachListResult>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        super.onSubscribe(d);
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        // Both the refresh and load-more indicators are stopped, whichever one
                        // started the request.
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                    }

                    @Override
                    public void onComplete() {
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                    }

                    @Override
                    public void onResult(TeachListResult results) {
                        ArrayList<TeachData> teachDataList = results.getData();
                        PageInfo pageInfo = results.getPageInfo();
                        // More pages remain while the items before this page plus this page's
                        // items fall short of the total. With page size 20 and total 45, page 0
                        // gives 0 + 20 < 45 and page 1 gives 20 + 20 < 45. Page 2 gives 40 + 5,
                        // which is not less, so it is last.
                        if (pageInfo.getPage() * pageInfo.getPageSize() + teachDataList.size()
                                < pageInfo.getTotal()) {
                            isLast = false;
                        } else {
                            isLast = true;
                        }
                        // Taken from the response, so the next load-more asks for this page + 1.
                        currentPage = pageInfo.getPage();
                        if (pageInfo.getPage() == FIRST) {
                            mDatas.clear();
                        }
                        mDatas.addAll(teachDataList);
                        mAdapter.notifyDataSetChanged();
                    }
                });
    }

    private void initView() {
        if (isLight) {
            inflate(mContext, R.layout.base_view_teach_list_light, this);
        } else {
            inflate(mContext, R.layout.base_view_teach_list_dark, this);
        }
        refreshLayout = (RefreshLayout)findViewById(R.id.smartRefreshView);

        ClassicsHeader classicsHeader = new ClassicsHeader(mContext);
        classicsHeader.setPrimaryColor(getResources().getColor(R.color.colora2acc1));
        classicsHeader.setAccentColor(getResources().getColor(R.color.white));
        ClassicsFooter classicsFooter = new ClassicsFooter(mContext);
        classicsFooter.setPrimaryColor(getResources().getColor(R.color.colora2acc1));
        classicsFooter.setAccentColor(getResources().getColor(R.color.white));
        refreshLayout.setRefreshHeader(classicsHeader);
        refreshLayout.setRefreshFooter(classicsFooter);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                doGetTeachListRequest(FIRST);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // At the end no request is made, so the footer is closed here because no response
                // will close it.
                if (!isLast) {
                    doGetTeachListRequest(currentPage + 1);
                } else {
                    Toast.makeText(mContext, "没有更多啦~", Toast.LENGTH_LONG).show();
                    refreshlayout.finishLoadMore();
                }
            }
        });


        mTitleView = (TextView)findViewById(R.id.title_view);

        mListView = (RecyclerView)findViewById(R.id.list_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(),
                LinearLayoutManager.VERTICAL, false);
        mListView.setLayoutManager(layoutManager);
        mListView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
                    @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Adds 20 px above and below each item.
                outRect.set(0, 20, 0, 20);
            }
        });
    }

    private void initData() {
        mTitleView.setText(mCategory);
        mDatas = new ArrayList<TeachData>();
        mAdapter = new TeachDataAdapter(mContext, mDatas, isLight, mTeachDataSelectListener);
        mListView.setAdapter(mAdapter);
    }

    public void refresh() {
        // Loads only when nothing is shown yet, so calling it again keeps the loaded pages.
        if (mDatas == null || mDatas.isEmpty()) {
            doGetTeachListRequest(FIRST);
        }
    }

    @Override
    protected void init(Context context) {

    }
}
