/*
 * Shows one sort's effects as rows with a cover, a name, a sort header on the first row and a
 * download progress bar. A tap goes through select: a built-in or already registered effect is
 * reported at once; one whose local file exists is registered, then reported; any other is
 * downloaded. The download callback unpacks a zip, registers the effect only while its row is
 * still selected, and then reports it. Only one download runs at a time, and taps are dropped
 * meanwhile. selectedPosition, downloading and progress are shared between these steps and read by
 * binding to mark rows.
 */
package com.dalrivio.publik.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.vecore.VirtualVideoView;
import com.vecore.base.downfile.utils.DownLoadUtils;
import com.vecore.base.downfile.utils.IDownFileListener;
import com.vecore.base.lib.utils.FileUtils;
import com.dalrivio.publik.R;
import com.dalrivio.publik.model.EffectItem;
import com.dalrivio.publik.utils.EffectResourceManager;
import com.dalrivio.publik.utils.FileUtils2;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import app.cache.MusicCache;

/**
 * The effects of one sort of the effect panel (cover from the item's url, its resource from its file):
 * a tapped effect is selected and handed to the listener once it can be used (a time effect at once;
 * another after its file is downloaded, unpacked and registered with the engine, then kept in the
 * session's cache).
 */
public class EffectsDataAdapter extends BaseRVAdapter<EffectsDataAdapter.EffectHolder> {

    public interface ItemSelectListener {
        void onItemSelected(EffectItem item);

        VirtualVideoView getVideoView();
    }

    private final Context context;
    private final RequestManager requestManager;
    private final ArrayList<EffectItem> items = new ArrayList<>();
    private ItemSelectListener listener;
    private boolean showSortHeader;
    /**
     * Set by setSortIndex before setItems, which copies it into currentSort.
     */
    private int sortIndex = -1;
    /** The sort whose effects are shown. */
    private int currentSort = -1;
    /**
     * Row whose file is downloading, -1 when none; while it is set, select ignores every tap.
     */
    private int downloading = -1;
    /**
     * Last value from the downloader; binding writes it to every row's bar, but only the
     * downloading row's bar is visible.
     */
    private int progress;

    public EffectsDataAdapter(Context context, RequestManager requestManager) {
        this.context = context;
        this.requestManager = requestManager;
    }

    /** Freeze-frame sorts are not offered as effects. */
    public static boolean isExcludedSort(String name) {
        // Trims the name and compares it with either of the two names; null is never excluded.
        return name != null && ("Freeze-Frame".equals(name.trim()) || "定格".equals(name.trim()));
    }

    public void setItemSelectListener(ItemSelectListener listener) {
        this.listener = listener;
    }

    public void setShowSortHeader(boolean show) {
        showSortHeader = show;
        notifyDataSetChanged();
    }

    /** The sort chosen: the next items set are its effects. */
    public void setSortIndex(int index) {
        sortIndex = index;
    }

    public int getCurrentSort() {
        return currentSort;
    }

    public void setItems(ArrayList<EffectItem> list) {
        // A selection survives only when the same sort is shown again; a new sort drops it,
        // because its positions belonged to the old list.
        if (currentSort != sortIndex) {
            selectedPosition = -1;
        }
        currentSort = sortIndex;
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        // Clears the downloading mark, so the new list shows no progress bar and accepts taps
        // again.
        downloading = -1;
        notifyDataSetChanged();
    }

    public int getSelectedIndex() {
        return selectedPosition;
    }

    public void clearSelection() {
        selectedPosition = -1;
        notifyDataSetChanged();
    }

    /** Selects the effect registered under that engine id (none when no effect has it). */
    public void selectEffectId(int filterId) {
        // Starts from none, so an id no item has leaves nothing selected; the first matching item
        // wins.
        selectedPosition = -1;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getCoreFilterId() == filterId) {
                selectedPosition = i;
                break;
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public EffectHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new EffectHolder(LayoutInflater.from(context).inflate(R.layout.vepub_item_effect_data, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull EffectHolder holder, int position) {
        EffectItem item = items.get(position);
        holder.name.setText(item.getName());
        // The header is shown only above the first row, and only after setShowSortHeader(true).
        holder.sort.setVisibility(showSortHeader && position == 0 ? View.VISIBLE : View.GONE);
        holder.sort.setText(item.getType());
        // Covers are chosen in order: the url through Glide, else the drawable id held in the file
        // field, else an empty image with Glide's load cleared. The middle branch checks for a
        // non-null file because isBuiltIn is also true for a null file.
        if (!TextUtils.isEmpty(item.getUrl())) {
            requestManager.load(item.getUrl()).into(holder.cover);
        } else if (item.getFile() != null && isBuiltIn(item)) {
            holder.cover.setImageResource(Integer.parseInt(item.getFile()));
        } else {
            requestManager.clear(holder.cover);
            holder.cover.setImageDrawable(null);
        }
        holder.itemView.setSelected(position == selectedPosition);
        holder.progress.setVisibility(position == downloading ? View.VISIBLE : View.GONE);
        holder.progress.setProgress(progress);
        holder.itemView.setOnClickListener(v -> select(position));
    }

    private void select(int position) {
        // One download at a time: while one runs, any tap is dropped, including a tap on another
        // row.
        if (downloading >= 0) {
            return;
        }
        // The row is marked before the effect is ready, so a downloading effect is shown on a
        // selected row.
        selectedPosition = position;
        notifyDataSetChanged();
        EffectItem item = items.get(position);
        // An effect is usable at once when it is built in, or when the resource manager already
        // holds a non-zero filter id for its file.
        if (isBuiltIn(item) || EffectResourceManager.getInstance().getFilterId(item.getFile()) != 0) {
            report(item);
        } else if (FileUtils.isExist(item.getLocalPath()) && register(item)) {
            report(item);
        } else {
            download(position, item);
        }
    }

    /** A time effect: its file is the drawable of its icon, nothing to download. */
    private static boolean isBuiltIn(EffectItem item) {
        // A file of "12345" is all digits and is read as a drawable id; "a/b.zip" is not, and must
        // be fetched.
        return item.getFile() == null || item.getFile().matches("\\d+");
    }

    private void report(EffectItem item) {
        if (listener != null) {
            listener.onItemSelected(item);
        }
    }

    private boolean register(EffectItem item) {
        // The file-to-id mapping is recorded only on success, so the next tap on this effect
        // reports it at once. The item is added to MusicCache's items only once, which the
        // contains check ensures.
        if (EffectResourceManager.getInstance().registerEffect(context, item)) {
            EffectResourceManager.getInstance().putFilterId(item.getFile(), item.getCoreFilterId());
            if (!MusicCache.getInstance().getItems().contains(item)) {
                MusicCache.getInstance().getItems().add(item);
            }
            return true;
        }
        return false;
    }

    private void download(int position, EffectItem item) {
        // The position doubles as the download id, which the callbacks cast back to find the row.
        downloading = position;
        progress = 0;
        notifyItemChanged(position);
        String zip = FileUtils2.getDownloadPath(item.getFile());
        new DownLoadUtils(context, position, item.getFile(), zip).DownFile(new IDownFileListener() {
            @Override
            public void onProgress(long id, int value) {
                progress = value;
                notifyItemChanged((int) id);
            }

            @Override
            public void Finished(long id, String path) {
                downloading = -1;
                // A zip is unpacked into a folder named after it plus "_dir" under the unzip
                // folder, and unzip's result becomes the local path; any other file is used as
                // downloaded. A failed unzip leaves no path, so registering fails.
                File dir = new File(FileUtils2.getUnzipDir(), new File(path).getName() + "_dir");
                try {
                    item.setLocalPath(path.endsWith(".zip") ? FileUtils.unzip(path, dir.getAbsolutePath()) : path);
                } catch (IOException e) {
                    item.setLocalPath(null);
                }
                // Registers and reports only if the downloaded row is still selected. If it is
                // selected but cannot be registered, the selection is dropped so no row looks
                // chosen without a usable effect.
                boolean ready = selectedPosition == id && register(item);
                if (selectedPosition == id && !ready) {
                    selectedPosition = -1;
                }
                notifyDataSetChanged();
                // The listener is called after the list redraws.
                if (ready) {
                    report(item);
                }
            }

            @Override
            public void Canceled(long id) {
                // A cancel only clears the mark; the selection made by the tap stays.
                downloading = -1;
                notifyDataSetChanged();
            }
        });
    }

    static class EffectHolder extends RecyclerView.ViewHolder {
        final ImageView cover;
        final TextView name;
        final TextView sort;
        final ProgressBar progress;

        EffectHolder(View view) {
            super(view);
            cover = view.findViewById(R.id.ivCover);
            name = view.findViewById(R.id.tvName);
            sort = view.findViewById(R.id.tvSort);
            progress = view.findViewById(R.id.pbDownload);
        }
    }
}
