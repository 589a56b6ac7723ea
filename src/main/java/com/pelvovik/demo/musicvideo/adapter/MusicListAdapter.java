/*
 * Fills a RecyclerView with rows built from Audio objects. setAudioList copies the given list into
 * the adapter's own list, and setType decides whether the duration cell also carries the file
 * size. Each row's click turns that row's Audio into a SoundInfo through toSoundInfo, then passes
 * it with its position to the listener. Both setters call notifyDataSetChanged, so either can be
 * called after the adapter is attached and every row is rebound.
 */
package com.pelvovik.demo.musicvideo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvovik.R;
import com.pelvovik.demo.musicvideo.mode.Audio;
import com.pelvovik.model.SoundInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The audio files a music video can be made from. A click hands on the row's audio as a SoundInfo
 * (its whole length), which the music video editor takes.
 */
public class MusicListAdapter extends RecyclerView.Adapter<MusicListAdapter.Holder> {

    /** Rows of recommended music. */
    public static final int TYPE_RECOMMEND = 1;
    /** Rows of the device's own music, shown with their size. */
    public static final int TYPE_LOCAL = 2;

    public interface OnItemClickListener {
        void onItemClick(int position, Object item);
    }

    private final Context context;
    private final boolean showAlbum;
    /**
     * Holds the references copied from the caller's list, so clearing or replacing that list later
     * does not change the rows shown.
     */
    private final List<Audio> audioList = new ArrayList<>();
    /**
     * Defaults to recommended rows, which show the duration alone.
     */
    private int type = TYPE_RECOMMEND;
    private OnItemClickListener listener;

    /**
     * @param showAlbum whether a row names the album beside the artist
     */
    public MusicListAdapter(Context context, boolean showAlbum) {
        this.context = context;
        this.showAlbum = showAlbum;
    }

    /**
     * A null list empties the adapter instead of failing.
     */
    public void setAudioList(ArrayList<Audio> list) {
        audioList.clear();
        if (list != null) {
            audioList.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void setType(int type) {
        this.type = type;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * The sound the editor gets for the audio: its file, name and whole length (ms).
     */
    public static SoundInfo toSoundInfo(Audio audio) {
        SoundInfo info = new SoundInfo();
        info.setName(audio.getName());
        info.setPath(audio.getPath());
        info.setTrimStart(0);
        // Trim end is the duration in ms narrowed to int, so a 3:35 song (215000 ms) is trimmed
        // from 0 to 215000 and nothing is cut.
        info.setTrimEnd((int) audio.getDuration());
        return info;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_music_video_audio, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        Audio audio = audioList.get(position);
        holder.name.setText(audio.getName());
        // Secondary line is the artist, then " · album" when showAlbum is set; a null artist with
        // an album gives a line starting with the separator, and both null give an empty line.
        StringBuilder info = new StringBuilder();
        if (audio.getArtist() != null) {
            info.append(audio.getArtist());
        }
        if (showAlbum && audio.getAlbum() != null) {
            info.append(" · ").append(audio.getAlbum());
        }
        holder.info.setText(info);
        String duration = audio.getDurationText();
        if (type == TYPE_LOCAL) {
            // Local rows append the size, formatted as a short readable file size, after two
            // spaces, such as "03:35" followed by a size like "4.2 MB".
            duration = duration + "  " + android.text.format.Formatter.formatShortFileSize(context, audio.getSize());
        }
        holder.duration.setText(duration);
        holder.itemView.setOnClickListener(v -> {
            // The position is read at click time, not at bind time, since rows can move after
            // binding; a negative value means the row has left the adapter, and such clicks are
            // dropped.
            int pos = holder.getAdapterPosition();
            if (pos >= 0 && listener != null) {
                listener.onItemClick(pos, toSoundInfo(audioList.get(pos)));
            }
        });
    }

    @Override
    public int getItemCount() {
        return audioList.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView info;
        final TextView duration;

        Holder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tv_name);
            info = itemView.findViewById(R.id.tv_info);
            duration = itemView.findViewById(R.id.tv_duration);
        }
    }
}
