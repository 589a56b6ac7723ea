/*
 * Searches hand-drawn elements by keyword and shows them in a three-column staggered grid with
 * pull-to-refresh and load-more. A search can start from the editor's search action, the search
 * button or a tapped history suggestion; each calls searchElements with page 0, and load-more asks
 * for the page after the last one that returned data. Replies pass a generation check, so only the
 * latest search updates the list, and showResults drops ids already shown before it replaces or
 * appends. Keywords typed in and searched are stored as one comma-joined string in shared
 * preferences and offered back as auto-complete suggestions.
 */
package com.dalmeren.handdraw;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.dalmeren.common.BaseActivity;
import com.dalmeren.data.MessageEvent;
import com.dalmeren.handdraw.adapter.ElementListAdapter;
import com.dalmeren.request.ApiObserver;
import com.dalmeren.request.ObservableDecorator;
import com.dalmeren.request.ResourceRequest;
import com.dalmeren.ui.R;
import com.dalmeren.view.StaggeredDividerItemDecoration;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;

import element.Element;
import handdraw.ElementSearchResult;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

import org.greenrobot.eventbus.ThreadMode;

import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import org.greenrobot.eventbus.Subscribe;

import ui.search.MusicSearchHistoryAdapter;

//搜索手绘素材界面
public class ElementSearchActivity extends BaseActivity {

    AutoCompleteTextView searchEditText;
    SmartRefreshLayout refreshLayout; //刷新
    RecyclerView recyclerView;
    TextView emptyView;//为空时的显示
    private String keyword;
    private ElementListAdapter elementAdapter;
    private MusicSearchHistoryAdapter historyAdapter;//历史记录
    /**
     * Page numbering is zero-based; page 0 means a fresh search that replaces the list.
     */
    private final int startPage = 0;
    /**
     * Updated only when an accepted reply carries data, so a failed load-more leaves it unchanged
     * and the next load-more asks for the same page again.
     */
    private int page = startPage;//当前页码
    private boolean lastPage;//是否最后一页
    private List<Element> elements = new ArrayList<>();
    /**
     * Keyed by String.valueOf(id). Cleared whenever page 0 is requested and filled only by
     * filterNewElements, so it holds the ids shown for the current search.
     */
    private HashMap<String, Element> elementMap = new HashMap<>();
    /**
     * Each request captures this value; a reply whose captured value differs from the current one
     * belongs to an older search and is ignored.
     */
    private int searchGeneration;//每次从第0页搜索时递增

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_element_search);
    }


    @Override
    protected void initViews() {
        setTitleBar("手绘素材", true);
        searchEditText = findViewById(R.id.searchEdit);
        refreshLayout = findViewById(R.id.smartRefreshView);
        recyclerView = findViewById(R.id.listView);
        emptyView = findViewById(R.id.empty);
        ClassicsHeader mClassicsHeader = new ClassicsHeader(activity);
        mClassicsHeader.setPrimaryColor(getResources().getColor(R.color.colora2acc1));
        mClassicsHeader.setAccentColor(getResources().getColor(R.color.white));
        ClassicsFooter mClassicsFooter = new ClassicsFooter(activity);
        mClassicsFooter.setPrimaryColor(getResources().getColor(R.color.colora2acc1));
        mClassicsFooter.setAccentColor(getResources().getColor(R.color.white));
        refreshLayout.setRefreshHeader(mClassicsHeader);
        refreshLayout.setRefreshFooter(mClassicsFooter);
        // Pull-to-refresh reruns the current keyword from page 0, which clears the shown-id map
        // and starts a new generation.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                int nextPage = startPage;
                searchElements(nextPage);
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // When the last page is already known, the footer is closed at once and no request
                // is sent.
                if (!lastPage) {
                    // Builds on the last page that actually returned data; after pages 0 and 1
                    // have loaded, this asks for page 2.
                    int nextPage = page + 1;
                    searchElements(nextPage);
                } else {
                    Toast.makeText(activity, "没有更多啦~", Toast.LENGTH_LONG).show();
                    refreshLayout.finishLoadMore();
                }

            }
        });


        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(null);
        final StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        // GAP_HANDLING_NONE stops the layout manager from moving items between columns by itself;
        // the scroll listener below triggers that reassignment instead.
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new StaggeredDividerItemDecoration(activity, 0, 3));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Holds one position per column, three here, so reading index 1 is within range.
                int[] first = new int[layoutManager.getSpanCount()];

                layoutManager.findFirstCompletelyVisibleItemPositions(first);
                int firstVisibleItem = first[0];
                // Only an idle list whose first or second column starts with item 1 counts as near
                // the top; stale column assignments there would leave gaps, so they are
                // recomputed.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (firstVisibleItem == 1 || first[1] == 1) {
                        //回到顶部附近时重新分配列
                        layoutManager.invalidateSpanAssignments();
                    }
                }
            }
        });

        // The adapter is handed the elements list, which showResults mutates in place and then
        // signals with notifyDataSetChanged.
        elementAdapter = new ElementListAdapter(this, elements);
        recyclerView.setAdapter(elementAdapter);

        //查找监听
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                keyword = v.getText().toString();
                // An empty field returns false without searching, leaving the action to default
                // handling.
                if (TextUtils.isEmpty(keyword))
                    return false;
                refreshLayout.setEnableLoadMore(true);
                showProgressDialog("正在努力搜索中...");
                searchElements(0);
                saveSearchHistory();
                // Only the IME search action hides the keyboard and returns true to consume the
                // event; any other action still searches but returns false.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {//搜索键
                    if (activity.getCurrentFocus() != null)
                        ((InputMethodManager) searchEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                                .hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(),
                                        InputMethodManager.HIDE_NOT_ALWAYS);
                    return true;
                }
                return false;
            }
        });
        //点击搜索触发
        findViewById(R.id.searchTv).setOnClickListener(v -> {
            keyword = searchEditText.getText().toString();
            if (TextUtils.isEmpty(keyword))
                return;
            refreshLayout.setEnableLoadMore(true);
            showProgressDialog("正在努力搜索中...");
            searchElements(0);
            saveSearchHistory();
        });

        //点击item查找
        searchEditText.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A history pick searches the stored word but does not call saveSearchHistory,
                // because the word came from the stored history.
                keyword = historyAdapter.getItem(position);
                searchEditText.setText(keyword);
                // Puts the cursor after the inserted word.
                searchEditText.setSelection(searchEditText.length());
                refreshLayout.setEnableLoadMore(true);
                showProgressDialog("正在努力搜索中...");
                searchElements(0);
            }
        });

        //历史记录
        initSearchHistory();
    }


    @Keep
    public static void start(Activity context) {
        Intent intent = new Intent(context, ElementSearchActivity.class);
        context.startActivity(intent);
    }

    /**
     * The parameter shadows the page field, which changes only in onResult once a reply is
     * accepted; each request asks for 100 items.
     */
    private void searchElements(int page) {
        // The map is reset and the generation bumped before the request goes out, so replies to
        // any earlier request are discarded.
        if (page == 0) {
            elementMap.clear();
            searchGeneration++;
        }
        final int generation = searchGeneration;
        ObservableDecorator.decorateRx2(ResourceRequest.get().searchElementList(keyword, page, 100))
                .subscribe(new ApiObserver<ElementSearchResult>() {

                    // Runs for stale requests too, so the dialog and the refresh and load-more
                    // indicators close even when the reply was ignored.
                    @Override
                    public void onComplete() {
                        dismissProgressDialog();
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                    }

                    @Override
                    public void onResult(ElementSearchResult result) {
                        // Example: search A sends page 0 with generation 1, then search B sends
                        // page 0 with generation 2; when A's reply arrives late, 1 != 2 and it is
                        // dropped, while B's load-more pages keep generation 2 and are accepted.
                        if (generation != searchGeneration)
                            return;
                        if (result.getData() != null) {
                            // Set before showResults because showResults reads this field to
                            // choose between replacing and appending.
                            ElementSearchActivity.this.page = page;
                            showResults(result.getData());

                        } else {
                            // A reply without data leaves both the list and the page number as
                            // they were.
                            showToast("没搜到任何内容哦~");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        dismissProgressDialog();
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        super.onSubscribe(d);
                    }
                });
    }


    /**
     * Page 0 replaces the list and later pages append; both pass through filterNewElements, so an
     * id appears at most once per search.
     */
    private void showResults(List<Element> newElements) {
        if (newElements != null) {
            if (page == 0) {
                elements.clear();
                elements.addAll(filterNewElements(newElements));
            } else {
                List<Element> elements0 = filterNewElements(newElements);
                elements.addAll(elements0);
            }
            elementAdapter.notifyDataSetChanged();
        }
        // An empty list hides the grid and shows the empty view, including when newElements is
        // null.
        refreshLayout.setVisibility(elements.isEmpty() ? View.GONE : View.VISIBLE);
        emptyView.setVisibility(elements.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Returns the elements whose id is not yet in elementMap and records each one. Example: page 0
     * returns ids 1, 2, 3 and page 1 returns 3, 4, so only 4 is appended; a duplicate inside one
     * reply keeps its first occurrence.
     */
    private List<Element> filterNewElements(List<Element> newElements) {
        if (newElements != null && !newElements.isEmpty()) {
            List<Element> newElements2 = new ArrayList<>();
            for (Element element : newElements) {
                if (!elementMap.containsKey(String.valueOf(element.getId()))) {
                    elementMap.put(String.valueOf(element.getId()), element);
                    newElements2.add(element);
                }
            }
            return newElements2;
        } else {
            return new ArrayList<>();
        }
    }


    //初始化历史纪录
    private void initSearchHistory() {
        SharedPreferences preferences = activity.getSharedPreferences("search_history", Context.MODE_PRIVATE);
        String history = preferences.getString("handraw_history", "");
        // split drops trailing empty strings, so a stored "a,b," gives the two entries "a" and
        // "b".
        String[] histories = history.split(",");
        // New words are appended at the end, so this keeps the last ten, which are the newest.
        // Example: with 12 stored entries, entries 2–11 are kept.
        if (histories.length > 10) {//只保留10条
            String[] latest = new String[10];
            System.arraycopy(histories, histories.length - 10, latest, 0, 10);
            histories = latest;
        }
        // This adapter supplies the auto-complete suggestions, and onItemClick reads the tapped
        // word back from it.
        historyAdapter = new MusicSearchHistoryAdapter(activity, histories);
        searchEditText.setAdapter(historyAdapter);
    }

    //保存历史记录
    private void saveSearchHistory() {
        // Reads the text field again; both callers set keyword from the same text just before
        // calling.
        String searchWord = searchEditText.getText().toString();
        SharedPreferences preferences = activity.getSharedPreferences("search_history", Context.MODE_PRIVATE);
        String history = preferences.getString("handraw_history", "");
        StringBuilder histories = new StringBuilder(history);
        // Every word is stored followed by a comma, so a non-empty store ends with one and a
        // whole-entry match can look for ",word,".
        histories.append(searchWord + ",");
        // A word is skipped when it is already stored as a whole entry.
        if (!("," + history).contains("," + searchWord + ",")) {
            SharedPreferences.Editor edit = preferences.edit();
            edit.putString("handraw_history", histories.toString());
            // commit writes synchronously on the calling thread, here the listener's UI thread.
            edit.commit();
        }
    }


    /**
     * Handled on the main thread; an ELEMENT_SELECTED event closes this search screen, while
     * ElementSelectActivity reacts to the same code by returning the chosen path.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotifyEvent(MessageEvent event) {
        if (event.getCode() == MessageEvent.ELEMENT_SELECTED) {
            Element element = (Element) event.getData().getSerializable("element");
            this.finish();

        }

    }

}
