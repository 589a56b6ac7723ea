/*
 * Lets the user search for a song by keyword and pick one whose lyrics are turned into karaoke
 * subtitles on a video. A search runs two requests in turn: the first fills the shared
 * searchResults list, and the second adds its own matches to that list before the adapter shows
 * it. A tapped row opens SongDetailActivity, and a SELECT_LRC event sent back over the event bus
 * supplies the chosen lyric lines. When the activity was opened without an AV, it builds one from
 * the media file at "path", turns the lyrics into subtitles and opens the video subtitle editor.
 * The add button leads to manual subtitle editing instead.
 */
package com.dalmeren.music;

import lyric.LrcLine;
import music.LyricResult;
import model.LyricSearchResult;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrivio.publik.utils.FileUtils2;
import app.resource.ResourceUtils;

import com.dalmeren.common.BaseActivity;
import com.dalmeren.data.MessageEvent;
import com.dalmeren.request.ObservableDecorator;
import com.dalmeren.request.ResourceRequest;
import com.dalmeren.subtitles.SubtitleEditActivity;
import com.dalmeren.subtitles.VideoSubtitleEditActivity;
import com.dalmeren.subtitles.entity.AV;
import com.dalmeren.subtitles.entity.Subtitle;
import com.dalmeren.ui.R;
import com.lansosdk.videoeditor.MediaInfo;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

import rx.functions.Action1;

import keyboard.KeyboardUtils;

import callback.FrameCallback;

import org.greenrobot.eventbus.Subscribe;

import io.reactivex.Observer;

public class SearchSongActivity extends BaseActivity {

    EditText searchInput;
    ImageView clearButton;
    RecyclerView recyclerView;
    TextView emptyText;
    TextView addButton;
    TextView tipText;
    /**
     * The video being captioned. It comes from the "av" extra, or is built in initViews when that
     * extra is absent. It stays null if the file cannot be probed.
     */
    AV media;
    private String mediaPath;
    private SongAdapter adapter;
    /**
     * Request code for SubtitleEditActivity, checked again in onActivityResult.
     */
    private final int requestCode = 100;
    /**
     * Holds both search requests so onDestroy can cancel any that are still running.
     */
    private final CompositeDisposable searchDisposables = new CompositeDisposable();

    private void openSongDetail(LyricResult.SongItem songItem) {
        SongDetailActivity.start(this, mediaPath, songItem);

    }

    /**
     * First stage of a search, started from the keyboard action or the search button. Each
     * outcome, whether success or failure, ends by calling loadSearchResults. The progress dialog
     * therefore stays up on error until the second request finishes.
     */
    private void searchMusic2() {
        String keyword = searchInput.getText().toString().trim();
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        tipText.setVisibility(View.GONE);
        showProgressDialog("正在搜索");
        ObservableDecorator.decorateRx2(ResourceRequest.get().searchMusic(keyword))
                .subscribe(new Observer<LyricSearchResult>() {
                    @Override
                    public void onComplete() {
                        dismissProgressDialog();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // searchResults is cleared on failure too, so results from an earlier
                        // search are not shown under the new keyword.
                        searchResults.clear();
                        loadSearchResults();
                    }

                    @Override
                    public void onNext(LyricSearchResult lyricSearchResult) {
                        dismissProgressDialog();
                        // Clearing here is what starts a fresh list. loadSearchResults only
                        // appends to it.
                        searchResults.clear();
                        if (lyricSearchResult.songs != null && !lyricSearchResult.songs.isEmpty()) {
                            searchResults.addAll(LyricResult.SongItem.convert2(lyricSearchResult.songs));
                        }
                        loadSearchResults();
                    }

                    @Override
                    public void onSubscribe(Disposable disposable) {
                        searchDisposables.add(disposable);
                    }
                });
    }

    /**
     * Shared between the two search stages: searchMusic2 resets and fills it, and
     * loadSearchResults adds to it before it reaches the adapter.
     */
    private List<LyricResult.SongItem> searchResults = new ArrayList<>();


    @Keep
    public static void start(Activity activty, String path, AV media) {
        Intent intent = new Intent(activty, SearchSongActivity.class);
        intent.putExtra("path", path);
        intent.putExtra("av", media);
        activty.startActivity(intent);

    }


    /**
     * Second search stage, asking searchSong for page 0 with the same keyword. Its matches are
     * appended after the first stage's results. If the keyword has been cleared in the meantime,
     * it only closes the dialog and leaves the list as it was.
     */
    private void loadSearchResults() {
        String keyword = searchInput.getText().toString().trim();
        if (TextUtils.isEmpty(keyword)) {
            dismissProgressDialog();
            return;
        }
        ObservableDecorator.decorateRx2(ResourceRequest.get().searchSong(keyword, 0))
                .subscribe(new Observer<LyricResult>() {
                    @Override
                    public void onComplete() {
                        dismissProgressDialog();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        dismissProgressDialog();
                        // A failure here still shows whatever the first stage found.
                        adapter.setData(searchResults);
                        updateEmptyState();
                    }

                    @Override
                    public void onNext(LyricResult baseEntity) {
                        dismissProgressDialog();
                        // The content is appended only when the response reports success and has
                        // at least one item. Otherwise the list keeps just the first-stage
                        // results.
                        if (baseEntity != null && baseEntity.isSuccess() && baseEntity.data != null && baseEntity.data.content != null && !baseEntity.data.content.isEmpty()) {
                            searchResults.addAll(baseEntity.data.content);
                        }

                        adapter.setData(searchResults);
                        updateEmptyState();
                    }

                    @Override
                    public void onSubscribe(Disposable disposable) {
                        searchDisposables.add(disposable);
                    }
                });
    }

    /**
     * The empty message and the add button appear together, only when the adapter has no rows. The
     * add button gives a way to write subtitles by hand.
     */
    private void updateEmptyState() {
        if (adapter.getItemCount() == 0) {
            emptyText.setVisibility(View.VISIBLE);
            addButton.setVisibility(View.VISIBLE);
        } else {
            emptyText.setVisibility(View.GONE);
            addButton.setVisibility(View.GONE);
        }
    }

    /**
     * Turns the selected LRC lines into karaoke subtitles on media, replacing any existing ones.
     * Times are shifted so the first line starts at 0. Nothing happens if the bundle or media is
     * null, but the editor is opened even when the lines are null or empty.
     */
    private void handleLyricsEvent(MessageEvent event) {
        Bundle bundle = event.getData();
        if (bundle != null && media != null) {
            ArrayList<LrcLine> lines = (ArrayList<LrcLine>) bundle.getSerializable("lrc");
            if (lines != null && !lines.isEmpty()) {
                media.getSubtitles().clear();
                long firstTime = lines.get(0).timeMs;
                for (int i = 0; i < lines.size(); i++) {
                    LrcLine lrcLine = lines.get(i);
                    Subtitle subtitle = new Subtitle();
                    subtitle.setText(lrcLine.content);
                    subtitle.setKaraoke(true);
                    subtitle.setKaraokeColors(new String[]{"#FFFFFF", "#5113FF"});
                    // Example with lines at 5000, 8000, 12000 and 20000 ms and a duration of
                    // 10000. The offsets are 0, 3000, 7000 and 15000. The last line starts past
                    // the duration, so it is skipped by the continue before it is added.
                    if (lrcLine.timeMs - firstTime < media.getDuration()) {
                        subtitle.setStartTimeMs(lrcLine.timeMs - firstTime);
                    } else {
                        continue;
                    }
                    if (i < lines.size() - 1) {
                        // Each subtitle ends where the next line begins, capped at the duration.
                        // In the example above, the line at offset 7000 would end at min(15000,
                        // 10000) = 10000.
                        subtitle.setEndTimeMs(Math.min(lines.get(i + 1).timeMs - firstTime, media.getDuration()));
                    } else {
                        // The final line has no successor, so it runs to the end of the media.
                        subtitle.setEndTimeMs(media.getDuration());
                    }
                    media.getSubtitles().add(subtitle);
                }
            }
            VideoSubtitleEditActivity.start(activity, media, lines);
        }
    }

    @Override
    protected void initViews() {
        // With an AV extra, mediaPath comes straight from the intent. Without one, the file is
        // probed and a new AV is built from it.
        media = (AV) getIntent().getSerializableExtra("av");
        if (media == null) {
            String path = getIntent().getStringExtra("path");
            MediaInfo info = new MediaInfo(path);
            // If prepare fails, media and mediaPath stay null. handleLyricsEvent then does
            // nothing, and the song detail screen gets a null path.
            if (info.prepare()) {

                media = new AV();
                media.setType(2);
                // The probed duration is scaled by 1000 and truncated to int before it is stored.
                // This stored value is what lyric offsets are compared against in
                // handleLyricsEvent.
                media.setDuration((int) (info.vDuration * 1000));
                media.setTextEffect(0);
                // A file already inside the AV's root directory is addressed through getFilePath
                // by its file name. Any other path is used as given.
                if (FileUtils2.isInDir(path, media.getRoot())) {
                    media.setVideoPath(media.getFilePath(FileUtils2.getFileName(path)));
                } else {

                    media.setVideoPath(path);
                }
                mediaPath = media.getVideoPath();
            }
        } else {

            mediaPath = getIntent().getStringExtra("path");
        }
        searchInput = findViewById(R.id.input);

        clearButton = findViewById(R.id.clearIv);
        recyclerView = findViewById(R.id.recyclerView);
        emptyText = findViewById(R.id.emptyTv);
        addButton = findViewById(R.id.addTv);

        tipText = findViewById(R.id.tipTv);
        String string = ResourceUtils.getString(R.string.search_song_tip);
        SpannableString spannableString = new SpannableString(string);
        // The last 15 characters of the tip are a clickable link that copies the support contact
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(0xff0000ff);
        spannableString.setSpan(foregroundColorSpan, string.length() - 15, string.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ClipboardCopySpan span = new ClipboardCopySpan();
        spannableString.setSpan(span, string.length() - 15, string.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tipText.setText(spannableString);
        // A ClickableSpan only receives taps when the TextView uses a link movement method.
        tipText.setMovementMethod(LinkMovementMethod.getInstance());

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String keyword = s.toString().trim();
                // The clear icon becomes INVISIBLE rather than GONE, so the input keeps its width
                // as text comes and goes.
                clearButton.setVisibility(keyword.length() == 0 ? View.INVISIBLE : View.VISIBLE);

            }
        });
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action starts a search. Returning false leaves the action
                // unconsumed, so the IME's default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    searchMusic2();
                }
                return false;
            }
        });

        findViewById(R.id.cancelBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.searchTv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchMusic2();
            }
        });
        findViewById(R.id.clearIv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchInput.setText("");
            }
        });
        // Without an AV extra, this button opens manual subtitle editing and waits for its result.
        // With one, it just closes the screen.
        findViewById(R.id.addTv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getIntent().getSerializableExtra("av") == null) {
                    SubtitleEditActivity.start(activity, media, requestCode);
                } else {
                    finish();
                }
            }
        });

        adapter = new SongAdapter();
        // A tapped song opens its detail screen, passing the same media path.
        adapter.setClickListener((songItem) -> {
            openSongDetail(songItem);

        });
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        KeyboardUtils.showKeyboard(searchInput, new FrameCallback<Object, Object>() {

            @Override
            public void call(Object arg1, Object arg2) {

            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The parameter shadows the field, so this.requestCode is needed to compare against 100. A
        // result with no data is ignored, and the screen stays open.
        if (resultCode == RESULT_OK && requestCode == this.requestCode) {
            if (data != null) {
                AV m = (AV) data.getSerializableExtra("av");
                // Subtitles are copied only when the returned AV carries a list, so a missing list
                // keeps media's current subtitles.
                if (m != null && m.getSubtitles() != null) {
                    media.setSubtitles(m.getSubtitles());
                }
                VideoSubtitleEditActivity.start(activity, media, false);
                finish();
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_song_search);
    }

    @Override
    protected void onDestroy() {
        // Disposing before super cancels pending searches, so their callbacks do not touch views
        // or the dialog after the activity is destroyed.
        searchDisposables.dispose();
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotifyEvent(MessageEvent event) {
        if (event.getCode() == MessageEvent.SELECT_LRC) {
            if (getIntent().getSerializableExtra("av") == null) {
                handleLyricsEvent(event);
            }
            finish();
        }
    }

    /**
     * Makes the tip's trailing text copy a fixed value to the clipboard and confirm it with a
     * toast. Any exception from the clipboard service is printed, not thrown.
     */
    private class ClipboardCopySpan extends ClickableSpan {

        @Override
        public void onClick(View widget) {
            try {
                ClipboardManager clipboardManager = (ClipboardManager) SearchSongActivity.this.getSystemService(Context.CLIPBOARD_SERVICE);
                clipboardManager.setText("123456789");
                showToast("客服QQ已复制");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {

        }
    }

    /**
     * Shows each song as "title-artistName" and reports row taps through an optional Action1
     * listener.
     */
    public static class SongAdapter extends RecyclerView.Adapter<SongHolder> {
        private List<LyricResult.SongItem> items;
        private Action1<LyricResult.SongItem> clickListener;

        public SongAdapter() {
            this.items = new ArrayList<>();
        }

        public void setClickListener(Action1<LyricResult.SongItem> clickListener) {
            this.clickListener = clickListener;
        }

        /**
         * Copies the given items into the adapter's own list, so later changes to the caller's
         * list appear only after the next setData. A null argument empties the list.
         */
        public void setData(List<LyricResult.SongItem> items) {
            this.items.clear();
            if (items != null) {
                this.items.addAll(items);
            }
            this.notifyDataSetChanged();
        }

        /**
         * Does nothing until setClickListener has supplied a listener.
         */
        private void dispatchClick(LyricResult.SongItem songItem, View v) {
            if (clickListener != null) {
                clickListener.call(songItem);
            }

        }

        @Override
        public int getItemCount() {
            return this.items != null ? this.items.size() : 0;
        }

        @Override
        public void onBindViewHolder(@NonNull SongHolder songHolder, int i) {
            LyricResult.SongItem song = this.items.get(i);
            songHolder.nameText.setText(song.title + "-" + song.artistName);
            // The listener is set again on every bind, because recycled holders must report the
            // song for their current position, not an earlier one.
            songHolder.itemView.setOnClickListener((v) -> {
                dispatchClick(song, v);
            });
        }

        @NonNull
        @Override
        public SongHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            // Inflated with attachToRoot false, because RecyclerView attaches item views itself.
            return new SongHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_song_search_item, viewGroup, false));
        }
    }

    public static class SongHolder extends RecyclerView.ViewHolder {
        TextView nameText;

        public SongHolder(@NonNull View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.nameTv);
        }
    }
}
