/*
 * Lets the user search music by keyword and return one chosen track to the caller as an activity
 * result. The search button, the keyboard action and a history suggestion each set keywork and
 * call loadSearchPage(0), and the load-more gesture calls it with page + 1. Each response is
 * turned into Music objects and handed to showSearchResults, which replaces the list on page 0 and
 * afterwards appends only ids not yet shown. Keywords are kept as one comma-joined string in
 * SharedPreferences and offered as autocomplete suggestions.
 */
package com.dalmeren.music;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.resource.ResourceUtils;

import com.dalmeren.common.BaseActivity;
import com.dalmeren.component.player.MusicPlayer;
import com.dalmeren.data.MessageEvent;
import com.dalmeren.music.adapter.MusicListAdapter;
import com.dalmeren.music.entity.Music;
import com.dalmeren.request.ObservableDecorator;
import com.dalmeren.request.ResourceRequest;
import com.dalmeren.text.view.MusicClipDialog;
import com.dalmeren.ui.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import model.LyricSearchResult;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ui.search.MusicSearchHistoryAdapter;

public class MusicSearchActivity extends BaseActivity {

    AutoCompleteTextView searchInput;

    SmartRefreshLayout refreshLayout;

    ListView listView;

    /**
     * Current search term, sent by loadSearchPage; set by each search path before it calls
     * loadSearchPage.
     */
    private String keywork;
    /**
     * Set after each successful response; while true, load-more shows a toast instead of
     * requesting.
     */
    private boolean noMoreData;
    private final int firstPage = 0;
    /**
     * Page of the last successful response; showSearchResults reads it to choose between replacing
     * and appending rows.
     */
    private int page = 0;
    private MusicListAdapter musicAdapter;
    private List<Music> musicList = new ArrayList<>();
    /**
     * Ids already in musicList since the last page-0 load, used to drop repeats from later pages.
     */
    private HashMap<String, Music> musicById = new HashMap<>();
    /**
     * Holds only the latest subscription, so onDestroy disposes only the most recent search.
     */
    private Disposable searchDisposable;
    private TextView tipText;

    /**
     * Request code 3067 is the one MusicSelectActivity.onActivityResult accepts; the editable flag
     * is passed on to the list adapter.
     */
    public static void start(Activity activity, boolean editable) {
        Intent intent = new Intent(activity, MusicSearchActivity.class);
        intent.putExtra("editable", editable);
        activity.startActivityForResult(intent, 3067);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_search);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (searchDisposable != null) {
            searchDisposable.dispose();
        }
        // Releases the shared player singleton; onPause only pauses it.
        MusicPlayer.get().release();
    }

    @Override
    protected void initViews() {
        setTitleBar("搜索音乐", true);
        searchInput = (AutoCompleteTextView) findViewById(R.id.searchEdit);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.smartRefreshView);
        listView = (ListView) findViewById(R.id.listView);
        tipText = (TextView) findViewById(R.id.tipText);
        String text = ResourceUtils.getString(R.string.search_song_tip);
        // The last 15 characters of the tip act as a link that copies the customer service number
        SpannableString spannableString = new SpannableString(text);
        // Needs a tip of at least 15 characters, otherwise the negative start index makes setSpan
        // throw IndexOutOfBoundsException.
        spannableString.setSpan(new ForegroundColorSpan(Color.BLUE), text.length() - 15, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new CustomerServiceSpan(), text.length() - 15, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tipText.setText(spannableString);

        // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpan.
        tipText.setMovementMethod(LinkMovementMethod.getInstance());

        musicAdapter = new MusicListAdapter(this, musicList);
        musicAdapter.setListType(2);
        // The extra defaults to false when the activity is started without it.
        musicAdapter.setEnabled(getIntent().getBooleanExtra("editable", false));

        ClassicsHeader header = new ClassicsHeader(activity);
        header.setPrimaryColor(getResources().getColor(R.color.colora2acc1));
        header.setAccentColor(getResources().getColor(R.color.white));

        ClassicsFooter footer = new ClassicsFooter(activity);
        footer.setPrimaryColor(getResources().getColor(R.color.colora2acc1));
        footer.setAccentColor(getResources().getColor(R.color.white));

        refreshLayout.setRefreshHeader(header);
        refreshLayout.setRefreshFooter(footer);

        // A refresh clears the row selection and stops playback before reloading page 0.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                if (musicAdapter != null) {
                    musicAdapter.clearSelection();
                }
                MusicPlayer.get().stop();
                loadSearchPage(0);
            }
        });
        // The pull-down gesture is switched off; the footer's load-more becomes active only once a
        // search enables it.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Example: page 0 showed 20 songs and page 1 adds none, so noMoreData becomes true
                // and the next pull shows the toast and closes the footer at once.
                if (!noMoreData) {
                    loadSearchPage(page + 1);
                } else {
                    Toast.makeText(MusicSearchActivity.this.activity, "没有更多啦~", Toast.LENGTH_LONG).show();
                    refreshLayout.finishLoadMore();
                }
            }
        });
        listView.setAdapter(musicAdapter);

        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Runs a search for any editor action, but consumes the event and hides the
                // keyboard only for IME_ACTION_SEARCH; other actions return false so default
                // handling still runs.
                keywork = v.getText().toString();
                tipText.setVisibility(View.GONE);
                refreshLayout.setEnableLoadMore(true);
                showProgressDialog("正在努力搜索中...");
                loadSearchPage(0);
                // Saves the text box contents, which here equal keywork.
                saveSearchHistory();
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (activity.getCurrentFocus() != null) {
                        InputMethodManager manager = (InputMethodManager) searchInput.getContext()
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        manager.hideSoftInputFromWindow(activity.getCurrentFocus()
                                .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                    return true;
                }
                return false;
            }
        });
        findViewById(R.id.searchTv).setOnClickListener(this::onSearchClick);
        searchInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A suggestion pick searches right away but does not save the keyword to history
                // again.
                keywork = historyAdapter.getItem(position);
                searchInput.setText(keywork);
                searchInput.setSelection(searchInput.length());
                tipText.setVisibility(View.GONE);
                refreshLayout.setEnableLoadMore(true);
                showProgressDialog("正在努力搜索中...");
                loadSearchPage(0);
            }
        });
        // The suggestion adapter is built only here, so keywords saved later appear only after the
        // activity is created again.
        loadSearchHistory();
    }

    private class CustomerServiceSpan extends ClickableSpan {

        /**
         * An empty override stops ClickableSpan from applying its default link color and
         * underline, so the blue ForegroundColorSpan shows without an underline.
         */
        @Override
        public void updateDrawState(TextPaint ds) {
        }

        @Override
        public void onClick(View widget) {
            try {
                ClipboardManager manager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                manager.setText("123456789");
                showToast("客服QQ已复制");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Page 0 forgets all previously seen ids, so the next pages filter only against results loaded
     * from that page 0 onward.
     */
    private void loadSearchPage(int page) {
        if (page == 0) {
            musicById.clear();
        }
        // The request carries only the keyword; the page number is used only for merging the
        // response on this side.
        ObservableDecorator.decorateRx2(ResourceRequest.get().searchMusic(keywork))
                .subscribe(new Observer<LyricSearchResult>() {
                    @Override
                    public void onNext(LyricSearchResult result) {
                        // Must be set before showSearchResults, which reads the field to decide
                        // between replacing and appending.
                        MusicSearchActivity.this.page = page;
                        List<Music> musics = new ArrayList<>();
                        // Null or empty items give an empty list; on page 0 that clears the rows
                        // and shows the tip text.
                        if (result.items != null && !result.items.isEmpty()) {
                            for (LyricSearchResult.Item item : result.items) {
                                Music music = new Music();
                                music.setId(item.id);
                                music.setName(item.name);
                                music.setUrl(item.url);
                                music.setLyric(item.lyric);
                                music.setAuthor(item.author);
                                music.setCover(item.cover);
                                musics.add(music);
                            }
                        }
                        int shown = musicList.size();
                        showSearchResults(musics);
                        // The search answers all its results at once, so a later page that adds
                        // nothing new ends load-more; page 0 starts it again.
                        noMoreData = page > 0 && musicList.size() == shown;
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Sends an empty list through showSearchResults, then closes the
                        // indicators and the dialog just as onComplete does.
                        showSearchResults(new ArrayList<>());
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                        dismissProgressDialog();
                    }

                    @Override
                    public void onComplete() {
                        // One request serves both gestures, so both the refresh and load-more
                        // indicators are finished along with the progress dialog.
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                        dismissProgressDialog();
                    }

                    @Override
                    public void onSubscribe(Disposable disposable) {
                        searchDisposable = disposable;
                    }
                });
    }

    // Keeps only the items whose id has not been shown yet
    private List<Music> filterNewMusic(List<Music> musics) {
        // Null or empty input gives a new empty list and leaves musicById unchanged.
        if (musics == null || musics.isEmpty()) {
            return new ArrayList<>();
        }
        List<Music> result = new ArrayList<>();
        for (Music item : musics) {
            // Putting each id before adding its item also drops repeats inside one response: ids
            // [a, b, a] with a and b unseen give [a, b].
            if (!musicById.containsKey(item.getId())) {
                musicById.put(item.getId(), item);
                result.add(item);
            }
        }
        return result;
    }

    private MusicSearchHistoryAdapter historyAdapter;

    private void loadSearchHistory() {
        SharedPreferences preferences = activity.getSharedPreferences("search_history", Context.MODE_PRIVATE);
        String searchHistory = preferences.getString("history", "");
        // An empty stored string splits to one empty entry; split drops the empty piece after the
        // trailing comma.
        String[] searchHistoryArray = searchHistory.split(",");
        // Keeps the first ten entries in stored order, which are the earliest saved because
        // saveSearchHistory appends to the end.
        if (searchHistoryArray.length > 10) {
            String[] limitedHistory = new String[10];
            System.arraycopy(searchHistoryArray, 0, limitedHistory, 0, 10);
            searchHistoryArray = limitedHistory;
        }
        historyAdapter = new MusicSearchHistoryAdapter(activity, searchHistoryArray);
        searchInput.setAdapter(historyAdapter);
    }

    private void onSearchClick(View view) {
        keywork = searchInput.getText().toString();
        if (TextUtils.isEmpty(keywork)) {
            return;
        }
        tipText.setVisibility(View.GONE);
        refreshLayout.setEnableLoadMore(true);
        showProgressDialog("正在努力搜索中...");
        loadSearchPage(0);
        saveSearchHistory();
    }

    /**
     * Expects the clicked view's tag to hold a Music; a null tag finishes without setting a
     * result.
     */
    private void onMusicItemClick(View view) {
        Music music = (Music) view.getTag();
        returnMusicResult(music);
    }

    /**
     * Reads the text box rather than keywork. The duplicate check looks for the keyword as a whole
     * comma-separated entry: with "rain," stored, saving "rain" writes nothing.
     */
    private void saveSearchHistory() {
        String newKeywork = searchInput.getText().toString();
        SharedPreferences preferences = activity.getSharedPreferences("search_history", Context.MODE_PRIVATE);
        String searchHistory = preferences.getString("history", "");
        // Each keyword is stored with a trailing comma: starting from "", saving "rain" gives
        // "rain,", then "snow" gives "rain,snow,".
        StringBuilder sb = new StringBuilder(searchHistory).append(newKeywork + ",");
        // The leading comma lets the first entry match too: "rain," becomes ",rain,", which
        // contains ",rain,".
        if (!("," + searchHistory).contains("," + newKeywork + ",")) {
            SharedPreferences.Editor edit = preferences.edit();
            edit.putString("history", sb.toString());
            edit.commit();
        }
    }

    private void showSearchResults(List<Music> musics) {
        // Clears the adapter's selection before the rows change.
        clearAdapter();
        if (page == 0) {
            musicList.clear();
        }
        if (musics != null) {
            // Page 0 keeps every item, including repeats within the response, and records each id
            // so later pages can filter against them.
            if (page == 0) {
                musicList.addAll(musics);
                for (Music item : musics) {
                    musicById.put(item.getId(), item);
                }
            } else {
                musicList.addAll(filterNewMusic(musics));
            }
        }
        musicAdapter.notifyDataSetChanged();
        // An empty result hides the list container and shows the tip text with its copy link
        // instead.
        if (musicList.size() == 0) {
            refreshLayout.setVisibility(View.GONE);
            tipText.setVisibility(View.VISIBLE);
        } else {
            refreshLayout.setVisibility(View.VISIBLE);
            tipText.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only pauses here; onDestroy releases the player.
        MusicPlayer.get().pause();
    }

    /**
     * Handled on the main thread; a search pick ends the activity, while a cut request stops
     * playback and opens the clip dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotifyEvent(MessageEvent event) {
        if (event.getCode() == MessageEvent.MUSIC_SEARCH_SELECTED) {
            Bundle bundle = event.getData();
            Music music = (Music) bundle.getSerializable("music");
            returnMusicResult(music);
        } else if (event.getCode() == MessageEvent.MUSIC_SEARCH_CUT) {
            MusicPlayer.get().stop();
            Music music = (Music) event.getData().getSerializable("music");
            if (music != null) {
                MusicClipDialog musicClipDialog = new MusicClipDialog(this, music);
                musicClipDialog.setOnClickListener(view -> onMusicItemClick(view));
                musicClipDialog.show();
            }
        }
    }

    /**
     * A null Music finishes without calling setResult, so the caller gets the default
     * RESULT_CANCELED.
     */
    private void returnMusicResult(Music music) {
        if (music != null) {
            Intent intent = new Intent();
            intent.putExtra("music", music);
            setResult(Activity.RESULT_OK, intent);
        }
        finish();
    }

    public void clearAdapter() {
        if (musicAdapter != null) {
            musicAdapter.clearSelection();
        }
    }

}
