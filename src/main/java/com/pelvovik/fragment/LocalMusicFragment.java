/*
 * Lists the device's audio for picking. reload runs the media-store query in a background task
 * that fills its own list, and only the task's completion step replaces the shared musics list and
 * refreshes the adapter and empty view. A pick, from a row tap or from a file chosen in the system
 * picker, always goes through pick to the MusicPickListener. Each item is built from a path, a
 * name, 0 and the duration twice. setListener and setCompactMode should be called before rows are
 * bound, because both are read at bind time.
 */
package com.pelvovik.fragment;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrivio.camera.utils.MediaPathUtils;
import com.pelvovik.R;
import com.pelvovik.base.BaseV4Fragment;
import com.pelvovik.model.AudioMusicInfo;
import com.vecore.base.lib.utils.ThreadPoolUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.audio.AudioScanner;
import app.edit.callback.MusicPickListener;
import app.media.TimeUtils;

/**
 * The local music page: the device's audio files from the media store, newest first. A tap picks
 * the whole file; "more" opens the system picker for an audio file the list does not hold.
 */
public class LocalMusicFragment extends BaseV4Fragment {

    /**
     * The adapter's backing list. It is only replaced as a whole in reload's completion step,
     * never edited item by item.
     */
    private final List<AudioMusicInfo> musics = new ArrayList<>();
    private MusicPickListener listener;
    /**
     * When true, rows hide their duration. It is read in onBindViewHolder, so a change shows only
     * on rows bound after it.
     */
    private boolean compactMode = false;
    private RecyclerView recyclerView;
    private TextView emptyView;
    private ActivityResultLauncher<String> audioPicker;

    public void setCompactMode(boolean compactMode) {
        this.compactMode = compactMode;
    }

    public void setListener(MusicPickListener listener) {
        this.listener = listener;
    }

    public int getMusicCount() {
        return musics.size();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The launcher is registered here, during creation, because activity-result registration
        // must happen before the fragment is started. showMore only launches it, and the result
        // goes to onAudioPicked.
        audioPicker = registerForActivityResult(new ActivityResultContracts.GetContent(), this::onAudioPicked);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_local_music, container, false);
        recyclerView = findView(R.id.rv_music);
        emptyView = findView(R.id.tv_empty);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setAdapter(new MusicAdapter());
        // Loads the list each time the view is created; the results arrive later through the
        // adapter set just above.
        reload();
        return rootView;
    }

    /** Reads the audio files again, off the UI thread. */
    public void reload() {
        // A detached fragment has no content resolver, so nothing is queried.
        if (getContext() == null) {
            return;
        }
        ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {
            // Results are collected apart from musics, so the list the adapter reads does not
            // change while the query runs.
            final List<AudioMusicInfo> list = new ArrayList<>();

            @Override
            public void onBackground() {
                // A null uri and selection query the whole external audio table, newest first.
                list.addAll(queryAudio(null, null));
            }

            @Override
            public void onEnd() {
                super.onEnd();
                // The list is cleared and refilled in one step and then followed by a notify, so
                // the adapter's count matches musics.
                musics.clear();
                musics.addAll(list);
                showList();
            }
        });
    }

    /** Opens the system picker for one audio file. */
    public void showMore() {
        // The result arrives in onAudioPicked, with null if the user backs out.
        audioPicker.launch("audio/*");
    }

    private void onAudioPicked(Uri uri) {
        // A cancelled pick gives a null uri, and a detached fragment cannot query.
        if (uri == null || getContext() == null) {
            return;
        }
        // The picked uri is first queried with the same projection. queryAudio returns an empty
        // list when the row has no path, no positive duration or no existing file, or when the
        // provider throws.
        List<AudioMusicInfo> picked = queryAudio(uri, null);
        if (picked.isEmpty()) {
            // A document uri lists no file path: its file, or a copy in the cache, is used.
            String path = MediaPathUtils.resolvePath(getContext(), uri, "audio");
            // An empty path yields a duration of 0, so the fallback adds nothing.
            int duration = TextUtils.isEmpty(path) ? 0 : (int) AudioScanner.getDuration(path);
            // A file whose duration cannot be read as positive is not picked, and the listener is
            // not called.
            if (duration > 0) {
                picked.add(new AudioMusicInfo(path, new File(path).getName(), 0, duration, duration));
            }
        }
        if (!picked.isEmpty()) {
            // Only the first row is used.
            pick(picked.get(0));
        }
    }

    /**
     * Audio of the media store (or of one content uri) that has a readable file and a duration.
     */
    private List<AudioMusicInfo> queryAudio(Uri uri, String selection) {
        List<AudioMusicInfo> list = new ArrayList<>();
        String[] projection = {MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DURATION};
        // Given a uri, that single item is queried with no sort order; otherwise the external
        // audio table is sorted by DATE_ADDED descending.
        Uri source = uri != null ? uri : MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        // try-with-resources closes the cursor on every path, including the early return below.
        try (Cursor cursor = requireContext().getContentResolver().query(source, projection, selection, null,
                uri != null ? null : MediaStore.Audio.Media.DATE_ADDED + " DESC")) {
            if (cursor == null) {
                return list;
            }
            while (cursor.moveToNext()) {
                // The column indexes follow the projection order: 0 is DATA, 1 is TITLE, 2 is
                // DURATION.
                String path = cursor.getString(0);
                String title = cursor.getString(1);
                int duration = cursor.getInt(2);
                // A row is skipped if it has no path, a duration of zero or less, or a file that
                // no longer exists. For example, a deleted song still indexed by the store is left
                // out.
                if (TextUtils.isEmpty(path) || duration <= 0 || !new File(path).exists()) {
                    continue;
                }
                if (TextUtils.isEmpty(title)) {
                    // A missing title falls back to the file name; for example,
                    // "/sdcard/Music/a.mp3" gives "a.mp3".
                    title = new File(path).getName();
                }
                list.add(new AudioMusicInfo(path, title, 0, duration, duration));
            }
        } catch (RuntimeException e) {
            // No permission to read the media store: the list stays empty.
        }
        return list;
    }

    private void showList() {
        // Before onCreateView the views are null. musics is still updated, and onCreateView's own
        // reload shows the list.
        if (recyclerView == null) {
            return;
        }
        // The whole list is refreshed, because musics is replaced as a whole rather than item by
        // item.
        recyclerView.getAdapter().notifyDataSetChanged();
        emptyView.setVisibility(musics.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void pick(AudioMusicInfo info) {
        // With no listener set, taps and picker results are dropped.
        if (listener != null) {
            listener.onMusicSelected(info);
        }
    }

    private class MusicAdapter extends RecyclerView.Adapter<MusicHolder> {

        @NonNull
        @Override
        public MusicHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new MusicHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_local_music, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull MusicHolder holder, int position) {
            AudioMusicInfo info = musics.get(position);
            holder.nameView.setText(info.getName());
            // getEnd holds the duration for these items, because the constructor was given the
            // duration for it.
            holder.durationView.setText(TimeUtils.formatTime(info.getEnd(), false, false));
            holder.durationView.setVisibility(compactMode ? View.GONE : View.VISIBLE);
            // Each bind captures this row's current item, so after a reload a tap picks the new
            // entry at that position.
            holder.itemView.setOnClickListener(v -> pick(info));
        }

        @Override
        public int getItemCount() {
            return musics.size();
        }
    }

    private static class MusicHolder extends RecyclerView.ViewHolder {
        final TextView nameView;
        final TextView durationView;

        MusicHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_name);
            durationView = itemView.findViewById(R.id.tv_duration);
        }
    }
}
