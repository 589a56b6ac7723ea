/*
 * Shows one song from a lyric search and lets the user pick which timed lines to use. start passes
 * the song in the Intent, and initViews parses its lyric into lines that are sorted by time, with
 * a parallel list of picked flags. The adapter toggles a flag when its row is tapped, and useLines
 * sends the picked lines as an event, then closes the screen.
 */
package com.dalmeren.music;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalmeren.common.BaseActivity;
import com.dalmeren.data.MessageEvent;
import com.dalmeren.ui.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import lyric.LrcLine;
import music.LyricResult;

/**
 * One searched song: its title, singer and timed lyric lines. The user ticks the lines to use, and
 * "使用" posts them, in time order, as MessageEvent.SELECT_LRC with the list under "lrc" (the search
 * screen and the subtitle editor turn them into subtitles).
 */
public class SongDetailActivity extends BaseActivity {
    /**
     * lines and picked are parallel lists: index i of picked says whether lines[i] is chosen. Both
     * are filled only in initViews, where they end up the same size.
     */
    private final List<LrcLine> lines = new ArrayList<>();
    private final List<Boolean> picked = new ArrayList<>();

    public static void start(Context context, String mediaPath, LyricResult.SongItem songItem) {
        Intent intent = new Intent(context, SongDetailActivity.class);
        intent.putExtra("path", mediaPath);
        intent.putExtra("song", songItem);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_song_detail);
    }

    @Override
    protected void initViews() {
        LyricResult.SongItem song = (LyricResult.SongItem) getIntent().getSerializableExtra("song");
        if (song != null && song.lyric != null) {
            // Splitting on an optional carriage return followed by a newline handles both CRLF and
            // LF lyric text. A single row may yield several LrcLine objects.
            for (String row : song.lyric.split("\\r?\\n")) {
                for (LrcLine line : LrcLine.parseLine(row)) {
                    // Lines with empty content are dropped, so they never get a row or a flag.
                    if (!TextUtils.isEmpty(line.content)) {
                        lines.add(line);
                    }
                }
            }
            // The sort is stable, so lines with the same timeMs keep the order in which they were
            // parsed. For example, lines at 30000 ms and 12000 ms end up as 12000 first, then
            // 30000.
            Collections.sort(lines, (a, b) -> Long.compare(a.timeMs, b.timeMs));
        }
        // Every line starts unpicked; this must run after the sort so that the flags line up with
        // the sorted order.
        for (int i = 0; i < lines.size(); i++) {
            picked.add(false);
        }
        ((TextView) findViewById(R.id.titleTv)).setText(song == null ? "" : song.title);
        ((TextView) findViewById(R.id.artistTv)).setText(song == null ? "" : song.artistName);
        // When there is no song, no lyric, or no line with content, the empty text is shown over
        // an empty list.
        findViewById(R.id.emptyTv).setVisibility(lines.isEmpty() ? View.VISIBLE : View.GONE);
        RecyclerView list = findViewById(R.id.recyclerView);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(new LineAdapter());
        findViewById(R.id.backBtn).setOnClickListener(v -> finish());
        findViewById(R.id.useBtn).setOnClickListener(v -> useLines());
    }

    private void useLines() {
        ArrayList<LrcLine> chosen = new ArrayList<>();
        // Walking the lists by index keeps the chosen lines in time order, whatever order they
        // were tapped in.
        for (int i = 0; i < lines.size(); i++) {
            if (picked.get(i)) {
                chosen.add(lines.get(i));
            }
        }
        // With nothing picked, the screen stays open and only shows a toast; no event is sent.
        if (chosen.isEmpty()) {
            showToast("请先选择歌词");
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("lrc", chosen);
        sendEvent(MessageEvent.SELECT_LRC, bundle);
        finish();
    }

    private class LineAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_song_lyric_line, parent, false);
            // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass is used to wrap
            // the row view.
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            TextView text = holder.itemView.findViewById(R.id.lineTv);
            text.setText(lines.get(position).content);
            text.setTextColor(picked.get(position) ? Color.parseColor("#5113FF") : Color.parseColor("#212121"));
            holder.itemView.setSelected(picked.get(position));
            holder.itemView.setOnClickListener(v -> {
                // The position is read when the row is tapped, not when it is bound, because the
                // bound position can be stale. NO_POSITION, returned while the adapter is being
                // updated, is ignored.
                int pos = holder.getAdapterPosition();
                if (pos != RecyclerView.NO_POSITION) {
                    picked.set(pos, !picked.get(pos));
                    // Rebinds only this row, which repaints its text colour and selected state
                    // from the new flag.
                    notifyItemChanged(pos);
                }
            });
        }

        @Override
        public int getItemCount() {
            return lines.size();
        }
    }
}
