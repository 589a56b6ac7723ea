/*
 * Shows the product list as a two-column staggered grid with pull-to-refresh and load-more.
 * initViews sets up the refresh header and footer, the grid, item spacing and the adapter, then
 * requests page 0. Every request goes through loadProductPage. Its callback clears the shared
 * products list for page 0 or appends to it otherwise, updates currentPage and noMoreData from the
 * response's page info, and stops both refresh indicators. The load-more listener reads those two
 * fields to decide whether to ask for another page.
 */
package com.dalmeren.donghua;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.dalmeren.common.BaseActivity;
import com.dalmeren.material.PageInfo;
import com.dalmeren.ui.R;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;

import java.util.ArrayList;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class AllVideoProductActivity extends BaseActivity {

    private RefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private VideoProduct2ColumnAdapter adapter;
    /**
     * The list handed to the adapter; loadProductPage changes it in place and then calls
     * notifyDataSetChanged.
     */
    private ArrayList<VideoProductData> products;
    /**
     * The page number reported by the last successful response, not the one requested; load-more
     * asks for currentPage + 1.
     */
    private int currentPage;
    /**
     * Set once the loaded count reaches the server's total. It is false by default, so load-more
     * sends requests until a response says otherwise.
     */
    private boolean noMoreData;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_video_product);
        setTitleBar("作品", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void initViews() {
        refreshLayout = findViewById(R.id.smartRefreshView);

        ClassicsHeader header = new ClassicsHeader(activity);
        header.setPrimaryColor(getResources().getColor(R.color.colora2acc1));
        header.setAccentColor(getResources().getColor(R.color.white));

        ClassicsFooter footer = new ClassicsFooter(activity);
        footer.setPrimaryColor(getResources().getColor(R.color.colora2acc1));
        footer.setAccentColor(getResources().getColor(R.color.white));

        refreshLayout.setRefreshHeader(header);
        refreshLayout.setRefreshFooter(footer);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Refresh restarts at page 0, which the callback treats as the signal to clear the
                // list before adding.
                loadProductPage(0);
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // No request is made when noMoreData is set, so the footer has to be finished here
                // or its loading indicator would keep running.
                if (!noMoreData) {
                    loadProductPage(currentPage + 1);
                } else {
                    Toast.makeText(activity, "没有更多啦~", Toast.LENGTH_LONG).show();
                    refreshLayout.finishLoadMore();
                }
            }
        });

        recyclerView = findViewById(R.id.list_view);
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        // Stops the layout manager from moving items between columns to fill gaps, so items keep
        // their positions while scrolling.
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                                       @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Each item gets 10px on every side, so neighbouring items end up 20px apart and
                // edge items 10px from the list border.
                outRect.set(10, 10, 10, 10);
            }
        });
        products = new ArrayList<>();
        adapter = new VideoProduct2ColumnAdapter(AllVideoProductActivity.this, products, new VideoProduct2ColumnAdapter.OnProductClickListener() {
            @Override
            public void onItemClick(VideoProductData productData) {
                VideoProductDetailActivity.start2(AllVideoProductActivity.this, productData);
            }
        });
        recyclerView.setAdapter(adapter);

        loadProductPage(0);
    }

    private void loadProductPage(final int page) {
        // Requests 30 products per page.
        DongHuaProductUtils.getVideoProductList(page, 30, new DongHuaProductUtils.ProductListCallback() {
            @Override
            public void onProductListLoaded(VideoProductListResult result) {
                if (result != null) {
                    PageInfo pageInfo = result.getPageInfo();
                    // Uses the page number in the response rather than the page argument, and page
                    // 0 is what triggers the clear below.
                    currentPage = pageInfo.getPage();
                    if (currentPage == 0) {
                        products.clear();
                    }
                    products.addAll(result.getData());
                    // With a total of 45: page 0 brings the size to 30, and 30 < 45 keeps loading
                    // enabled; page 1 adds 15, and 45 >= 45 sets noMoreData.
                    if (products.size() >= pageInfo.getTotal()) {
                        noMoreData = true;
                    } else {
                        noMoreData = false;
                    }
                    adapter.notifyDataSetChanged();
                }
                // Both indicators are finished whichever gesture started the load. A null result
                // from the error path therefore still stops them and leaves the list unchanged.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }
        });
    }

}
