/*
 * A RecyclerView adapter for a list of fonts. An item whose code is "-1" shows only its name.
 * Every other item shows an icon, plus a progress ring while it downloads or a state icon while it
 * is not yet present. downloadFont starts an asynchronous download and keeps one DownloadProgress
 * per font id in progressMap. The listener callbacks update or remove that entry and refresh the
 * list. When a download finishes, the adapter sets the font's local path, from a plain .ttf or
 * from an unzipped archive, records the font and reports it through onItemClickListener.
 */
package com.dalrivio.publik.fragment.subtitle.adapter;

import android.content.Context;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.vecore.base.downfile.utils.DownLoadUtils;
import com.vecore.base.downfile.utils.IDownListener;
import com.vecore.base.lib.utils.CoreUtils;
import com.vecore.base.lib.utils.FileUtils;
import com.vecore.base.lib.utils.LogUtil;
import com.dalrivio.publik.R;
import com.dalrivio.publik.adapter.BaseRVAdapter;
import com.dalrivio.publik.model.FontItem;
import com.pelvovik.ui.CircleProgressBarView;
import com.pelvovik.ui.ExtListItemStyle;
import com.dalrivio.publik.utils.FileUtils2;
import com.dalrivio.publik.utils.TimeUtils;

import tracker.EventTracker;
import app.imageloader2.ImageLoader2;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class FontAdapter extends BaseRVAdapter<FontAdapter.FontViewHolder> {

    /**
     * Only the progress value is read back, by onBindViewHolder; the position appears only in
     * toString.
     */
    private class DownloadProgress {
        @Override
        public String toString() {
            return "LineProgress [position=" + position + ", progress=" + progress + "]";
        }

        private int position;
        private int progress;

        public DownloadProgress(int pos, int progress) {
            position = pos;
            this.progress = progress;
        }

        public int getProgress() {
            return progress;
        }

        public void setProgress(int progress) {
            this.progress = progress;
        }
    }


    private final ArrayList<FontItem> fonts = new ArrayList<>();
    private final RequestManager glide;
    private final Context context;
    /**
     * Keyed by font.id. The download callbacks look entries up with the id they receive cast to
     * int, which matches the font.id given to DownLoadUtils.
     */
    private SparseArray<DownloadProgress> progressMap = new SparseArray<>();

    public FontAdapter(Context context, RequestManager glide) {
        this.glide = glide;
        this.context = context;
    }

    private void onItemClick(int position, FontItem font, View v) {
        if (onItemClickListener != null) {
            onItemClickListener.onItemClick(position, font);
        }
    }

    /**
     * The position must be within 0..getItemCount()-1, because ArrayList.get throws for any other
     * index.
     */
    public FontItem getFont(int position) {
        FontItem font = fonts.get(position);
        return font;
    }

    @Override
    public void onBindViewHolder(@NonNull FontViewHolder holder, int nPos) {
        FontItem font = fonts.get(nPos);
        // "-1" entries are text-only items, so every download indicator is hidden for them.
        if ("-1".equals(font.code)) {
            holder.name.setVisibility(View.VISIBLE);
            holder.icon.setVisibility(View.GONE);
            holder.stateIcon.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.GONE);
        } else {
            holder.name.setVisibility(View.GONE);
            holder.icon.setVisibility(View.VISIBLE);
            ImageLoader2.displayFontIcon(glide,holder.icon, font.icon);
            if (font.isDownloaded()) {
                holder.stateIcon.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.GONE);
            } else {
                // A font with an entry in progressMap is mid-download and shows the ring with its
                // last reported value.
                DownloadProgress downloadingPro = progressMap.get(font.id);
                if (downloadingPro != null) {
                    holder.stateIcon.setVisibility(View.GONE);
                    holder.progressBar.setVisibility(View.VISIBLE);
                    holder.progressBar.setProgress(downloadingPro.getProgress());
                } else {
                    holder.stateIcon.setVisibility(View.VISIBLE);
                    holder.progressBar.setVisibility(View.GONE);
                }
            }
        }

        holder.border.setSelected(checkedIndex == nPos);

        // A new listener is attached on every bind and captures this bind's position and font, so
        // recycled views report the row they currently show.
        holder.itemView.setOnClickListener(view -> {
            onItemClick(nPos, font, view);
        });
    }

    @NonNull
    @Override
    public FontViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new FontViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.vepub_item_subtitle_font, parent, false));
    }

    /** Marks the font at that position as the chosen one. */
    public void selectPosition(int position) {
        checkedIndex = position;
        selectedPosition = position;
        notifyDataSetChanged();
    }

    /**
     * Returns once more than 3 downloads are tracked, so at most 4 can run at the same time. With
     * no network a toast is shown and nothing starts.
     */
    public void downloadFont(int position) {
        if (progressMap.size() > 3) return;
        if (context != null&&CoreUtils.checkNetworkInfo(context) == 0) {
            TimeUtils.showToast(context, R.string.please_check_network);
            return;
        }
        FontItem font = getFont(position);
        if (font.isDownloaded()) return;
        String destPath;
        // A URL containing neither ".zip" nor "zipp" is treated as a bare font file saved as
        // <code>.ttf in the font directory. For example, code "abc" gives fontDir/abc.ttf. Any
        // other URL is saved to a temporary zip path.
        if(!font.url.contains(".zip") && !font.url.contains("zipp")){
            destPath = new File(FileUtils2.getFontDir(), font.code+".ttf").getAbsolutePath();
        }else {
            destPath = FileUtils2.getTempPath("temp_" + font.code, "zip");
        }
        DownLoadUtils downLoadUtils = new DownLoadUtils(context, font.id, font.url, destPath);
        IDownListener listener = new IDownListener() {
            // The suffix is matched after lowercasing, so "A.TTF" also counts.
            private boolean isTtfFile(File f) {
                String str = f.getAbsolutePath().toLowerCase();
                return str.endsWith("ttf");
            }

            @Override
            public void Canceled(long id) {
                Log.e(TAG, "Canceled: "+id);
                progressMap.remove((int) id);
                notifyDataSetChanged();
            }

            @Override
            public void onFailed(long id, int arg1) {
                progressMap.remove((int) id);
                notifyDataSetChanged();
            }

            // Progress for an id with no map entry, such as one already finished or cancelled, is
            // ignored. Otherwise only the row at the position captured when the download began is
            // refreshed.
            @Override
            public void onProgress(long id, int arg1) {
                LogUtil.i(TAG,"onProgress:"+id+" >"+arg1);
                DownloadProgress p = progressMap.get((int) id);
                if (p != null) {
                    p.setProgress(arg1);
                    notifyItemChanged(position, "" + position);
                    p.setProgress(arg1);
                }

            }

            @Override
            public void Finished(long id, String path) {
                LogUtil.i(TAG,"Finished:"+id+" >"+path+" >"+context);
                progressMap.remove((int) id);
                // A result ending in "ttf" is used as is. Otherwise the archive is unzipped into
                // the font directory and <code>.ttf is expected inside the returned folder.
                if(path.endsWith("ttf")){
                    font.localPath = path;
                }else {
                    try {
                        String newPath = FileUtils.unzip(path, FileUtils2.getFontDir());
                        font.localPath = new File(newPath, font.code + ".ttf").getAbsolutePath();
                        if (!FileUtils.isExist(font.localPath)) {
                            // Fallback when <code>.ttf is missing: the first .ttf file that
                            // listFiles returns is used, and File does not guarantee the order of
                            // that listing.
                            File[] files = new File(newPath).listFiles(f -> isTtfFile(f));
                            if (files != null && files.length > 0) {
                                font.localPath = files[0].getAbsolutePath();
                            }
                        }
                    } catch (IOException e) {
                        // On failure localPath is left as it was, and tracking and the click
                        // callback below are skipped.
                        e.printStackTrace();
                        notifyDataSetChanged();
                        return;
                    }
                }
                // path is kept equal to localPath after every successful finish.
                font.path = font.localPath;
                EventTracker.getInstance().record(font);
                notifyDataSetChanged();
                // Reports the position captured when the download began, which may differ from the
                // current selection.
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(position, font);
                }
            }
        };

        downLoadUtils.DownFile(listener);
        // This entry is what makes the row show the progress ring and what the concurrency cap
        // counts.
        progressMap.put(font.id, new DownloadProgress(position, 0));
    }

    @Override
    public int getItemCount() {
        return fonts.size();
    }

    /**
     * Replaces the list but leaves checkedIndex as it was.
     */
    public void setFonts(ArrayList<FontItem> fonts) {
        this.fonts.clear();
        if (fonts != null) {
            this.fonts.addAll(fonts);
        }
        notifyDataSetChanged();
    }

    static class FontViewHolder extends RecyclerView.ViewHolder {
        private final ImageView icon;
        private final ExtListItemStyle border;
        private final TextView name;
        public ImageView stateIcon;
        public CircleProgressBarView progressBar;

        public FontViewHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon);
            border = itemView.findViewById(R.id.border);
            name = itemView.findViewById(R.id.name);
            stateIcon = TimeUtils.findView(itemView, R.id.ttf_state);
            progressBar = TimeUtils.findView(itemView, R.id.ttf_pbar);
        }
    }
}
