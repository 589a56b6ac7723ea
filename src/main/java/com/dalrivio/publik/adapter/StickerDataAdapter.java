/*
 * Keeps the styles in one list and tracks downloads by position in two places: the set of
 * positions in flight, and the list of downloaders that release cancels. A download runs from
 * startDownload through the downloader's callbacks; a success goes through onDownloaded, and every
 * outcome ends in finished. The bar passed in may be recycled to another row while the download
 * runs, so progress and hiding go through showsPosition. Selection lives in the base adapter;
 * clearSelection and restoreSelection share savedSelection.
 */
package com.dalrivio.publik.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.dalrivio.publik.R;
import com.dalrivio.publik.utils.FileUtils2;
import com.dalrivio.publik.utils.PreviewSizeUtils;
import com.pelvovik.model.StyleInfo;
import com.pelvovik.ui.CircleProgressBarView;
import com.pelvovik.ui.ExtListItemStyle;
import com.vecore.base.downfile.utils.DownLoadUtils;
import com.vecore.base.downfile.utils.IDownListener;
import com.vecore.base.http.MD5;
import com.vecore.base.lib.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.imageloader2.ImageLoader2;
import style.ShelterMediaManager;

/**
 * The sticker styles of a sort in a row: a tap reports the style; a style not yet on the phone is
 * downloaded (startDownload) into the unzip folder, its config read, and the panel told by the
 * local broadcasts "at least 1 downloading" (item_is_downloading) and "Sticker_download_success"
 * (downloaded_item_position, _group_item).
 */
public class StickerDataAdapter extends BaseRVAdapter<StickerDataAdapter.StyleHolder> {

    private final Context context;
    private final RequestManager requestManager;
    private final boolean remote;
    private final ArrayList<StyleInfo> styles = new ArrayList<>();
    /**
     * Positions with a download in flight. The set growing from 0 to 1 sends busy true, and
     * shrinking back to 0 sends busy false.
     */
    private final Set<Integer> downloading = new HashSet<>();
    /**
     * Every downloader started. Entries stay here after they finish, until release cancels and
     * clears them all.
     */
    private final List<DownLoadUtils> downloads = new ArrayList<>();
    /**
     * The selection that clearSelection put aside for restoreSelection; -1 before the first clear.
     */
    private int savedSelection = -1;

    public StickerDataAdapter(Context context, RequestManager requestManager, boolean remote) {
        this.context = context;
        this.requestManager = requestManager;
        this.remote = remote;
    }

    /**
     * A null list leaves the adapter empty. The selected position is not checked against the new
     * size.
     */
    public void setData(List<StyleInfo> list, int selected) {
        styles.clear();
        if (list != null) {
            styles.addAll(list);
        }
        selectedPosition = selected;
        notifyDataSetChanged();
    }

    /** Another sort's styles: nothing selected. */
    public void replaceData(List<StyleInfo> list) {
        setData(list, -1);
    }

    public StyleInfo getStyle(int position) {
        // Gives null for any position outside the list; startDownload and onDownloaded rely on
        // this to drop stale positions.
        return position >= 0 && position < styles.size() ? styles.get(position) : null;
    }

    /** The position of the style with that id (pid), or -1. */
    public int indexOfStyle(int styleId) {
        // Gives the first style whose pid matches, checked in list order.
        for (int i = 0; i < styles.size(); i++) {
            if (styles.get(i).pid == styleId) {
                return i;
            }
        }
        return -1;
    }

    public void selectPosition(int position) {
        setSelectedPosition(position);
    }

    public void setChecked(int position) {
        setSelectedPosition(position);
    }

    /** Nothing selected, until restoreSelection. */
    public void clearSelection() {
        // Two clears in a row save -1 the second time, so the following restore selects nothing.
        savedSelection = selectedPosition;
        setSelectedPosition(-1);
    }

    public void restoreSelection() {
        setSelectedPosition(savedSelection);
    }

    /** Redraws the rows' download state. */
    public void refreshProgress() {
        notifyDataSetChanged();
    }

    /** Downloads the style at position, showing its progress in the bar. */
    public void startDownload(int position, CircleProgressBarView bar) {
        StyleInfo style = getStyle(position);
        // Skips a style that is already on the phone, one whose download is already running, and
        // one with no caption, since the caption is the address that is downloaded.
        if (style == null || style.isdownloaded || downloading.contains(position) || TextUtils.isEmpty(style.caption)) {
            return;
        }
        downloading.add(position);
        // Only the first of several running downloads announces busy; later ones join silently.
        if (downloading.size() == 1) {
            sendDownloading(true);
        }
        if (bar != null) {
            bar.setProgress(0);
            bar.setVisibility(View.VISIBLE);
        }
        // The extension comes from the caption text: one containing "png" gives png, else one
        // containing "gif" gives gif, else zip. A caption holding both words gets png.
        String ext = style.caption.contains("png") ? "png" : style.caption.contains("gif") ? "gif" : "zip";
        // Hashing the caption gives the same temp name each time the same address is downloaded.
        String path = FileUtils2.createTempPath("temp_" + MD5.getMD5(style.caption), ext);
        // The position is handed in as the downloader's id, and each callback casts that id back
        // to the position.
        DownLoadUtils downloader = new DownLoadUtils(context, position, style.caption, path);
        downloads.add(downloader);
        downloader.DownFile(new IDownListener() {
            @Override
            public void onProgress(long id, int progress) {
                // The bar is only updated while it still belongs to this position, not after it
                // was recycled to another row.
                if (bar != null && showsPosition(bar, position)) {
                    bar.setProgress(progress);
                }
            }

            @Override
            public void Canceled(long id) {
                // Cancelled, failed and finished downloads all end in finished, which hides the
                // bar and updates the busy state.
                finished((int) id, bar);
            }

            @Override
            public void Finished(long id, String localPath) {
                // onDownloaded runs before finished, so the style is marked, saved and broadcast
                // before the rows are redrawn.
                onDownloaded((int) id, localPath);
                finished((int) id, bar);
            }

            @Override
            public void onFailed(long id, int code) {
                finished((int) id, bar);
            }
        });
    }

    private void onDownloaded(int position, String localPath) {
        StyleInfo style = getStyle(position);
        File file = new File(localPath);
        // If the list changed and the position is gone, or the file is missing, nothing is marked;
        // finished still clears the position afterwards.
        if (style == null || !file.exists()) {
            return;
        }
        // A picture download is used as is; any other file is treated as a zip.
        if (localPath.endsWith(".png") || localPath.endsWith(".gif")) {
            style.mlocalpath = localPath;
        } else {
            try {
                // Naming the folder by the temp path's hash gives each downloaded archive its own
                // unzip folder.
                File dir = new File(FileUtils2.getUnzipDir(), String.valueOf(localPath.hashCode()));
                String configDir = FileUtils.unzip(FileUtils2.getPath(file), FileUtils2.getPath(dir));
                // An empty unzip result leaves the style not downloaded, so a later tap can try
                // again.
                if (TextUtils.isEmpty(configDir)) {
                    return;
                }
                File config = new File(configDir, "config.json");
                // The parent of configDir/config.json is configDir itself, so the style's local
                // path becomes the unzipped folder.
                style.mlocalpath = config.getParent();
                PreviewSizeUtils.parseConfig(config, style);
                // The zip is deleted only after its config has been parsed; an IOException keeps
                // it.
                FileUtils.deleteAll(file);
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
        }
        style.isdownloaded = true;
        ShelterMediaManager.getInstance().saveStyle(style);
        Intent intent = new Intent("Sticker_download_success");
        intent.putExtra("downloaded_item_position", position);
        intent.putExtra("_group_item", style);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    private void finished(int position, CircleProgressBarView bar) {
        if (bar != null && showsPosition(bar, position)) {
            bar.setVisibility(View.INVISIBLE);
        }
        // remove gives false for a position no longer in the set, for example after release
        // cleared it, so no second idle broadcast is sent.
        if (downloading.remove(position) && downloading.isEmpty()) {
            sendDownloading(false);
        }
        notifyDataSetChanged();
    }

    /** Whether the bar is not bound here or is still bound to that position. */
    private boolean showsPosition(CircleProgressBarView bar, int position) {
        // onBindViewHolder tags each bar with the row it is bound to. A bar recycled to row 7 has
        // tag 7, so position 3's callbacks leave it alone; an untagged bar is always updated.
        Object tag = bar.getTag(R.id.ttf_pbar);
        return tag == null || tag.equals(position);
    }

    private void sendDownloading(boolean busy) {
        LocalBroadcastManager.getInstance(context)
                .sendBroadcast(new Intent("at least 1 downloading").putExtra("item_is_downloading", busy));
    }

    /** Stops the downloads that run. */
    public void release() {
        // Cancelling may call Canceled, which goes through finished; the set and list are cleared
        // after the loop.
        for (DownLoadUtils downloader : downloads) {
            downloader.setCancel();
        }
        downloads.clear();
        downloading.clear();
    }

    @Override
    public int getItemCount() {
        return styles.size();
    }

    @NonNull
    @Override
    public StyleHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new StyleHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.vepub_item_sticker, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull StyleHolder holder, int position) {
        StyleInfo style = styles.get(position);
        // The border shows the selection; the bar's tag is set before its visibility so
        // showsPosition matches this row.
        holder.border.setSelected(position == selectedPosition);
        holder.progressBar.setTag(R.id.ttf_pbar, position);
        holder.progressBar.setVisibility(downloading.contains(position) ? View.VISIBLE : View.INVISIBLE);
        // Remote icons are loaded by address. A local icon is loaded only if its file exists;
        // otherwise the request is cleared and the image emptied so a recycled row shows nothing.
        if (remote) {
            ImageLoader2.load(requestManager, holder.icon, style.icon);
        } else if (style.icon != null && new File(style.icon).exists()) {
            ImageLoader2.load(requestManager, holder.icon, FileUtils2.getPath(new File(style.icon)));
        } else {
            requestManager.clear(holder.icon);
            holder.icon.setImageDrawable(null);
        }
        holder.itemView.setOnClickListener(v -> {
            // The position is read at click time. A holder that has left the list gives -1 and is
            // ignored.
            int at = holder.getAdapterPosition();
            if (at >= 0 && at < styles.size() && itemClickListener != null) {
                itemClickListener.onItemClick(at, styles.get(at));
            }
        });
    }

    static class StyleHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final ExtListItemStyle border;
        final CircleProgressBarView progressBar;

        StyleHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.icon);
            border = view.findViewById(R.id.item_border);
            progressBar = view.findViewById(R.id.ttf_pbar);
        }
    }
}
