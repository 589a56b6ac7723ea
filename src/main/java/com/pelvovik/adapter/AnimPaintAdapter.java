/*
 * Lists brush styles for an animation, with row 0 as a text-only entry and every other row showing
 * an icon loaded from the style's URL. Tapping a row selects it and either reports it to the item
 * listener at once, when it is row 0 or its files already exist locally, or downloads its zip
 * first. Downloads are tracked by position in downloadingIds; when one finishes, the zip is
 * unpacked, the style's local path is switched to the unpacked folder, and the listener hears
 * about it only if that row is still selected. Failures go into failedIds and clear the selection
 * if they hit the selected row.
 */
package com.pelvovik.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.pelvovik.R;
import com.pelvovik.model.AnimPaint;
import com.pelvovik.ui.ExtListItemStyle;
import com.vecore.base.downfile.utils.DownLoadUtils;
import com.vecore.base.downfile.utils.IDownListener;
import com.vecore.base.http.MD5;
import com.vecore.base.lib.utils.CoreUtils;
import com.vecore.base.lib.utils.FileUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.edit.callback.IndexedClickListener;
import app.imageloader2.ImageLoader2;

import app.media.TimeUtils;
import app.media.PathUtils2;

public class AnimPaintAdapter extends BaseRVAdapter<AnimPaintAdapter.PaintViewHolder> {

    private final Context context;
    private RequestManager requestManager;
    private final ArrayList<AnimPaint> paintList = new ArrayList<>();
    /**
     * Background for unselected rows; selectedBgColor is used for the row at currentPosition.
     */
    private final int itemBgColor;
    private final int selectedBgColor;
    /**
     * Positions, as decimal strings, with a download in progress; startDownload allows at most 10.
     */
    private final ArrayList<String> downloadingIds = new ArrayList<>();
    private final ArrayList<String> failedIds = new ArrayList<>();

    public AnimPaintAdapter(Context context, RequestManager requestManager) {
        this.context = context;
        this.requestManager = requestManager;
        itemBgColor = ContextCompat.getColor(context, R.color.vemultitrack_item_bg);
        selectedBgColor = ContextCompat.getColor(context, R.color.fragment_titlebar_bg);
    }

    private void download(int position, String url, String path) {
        // The position is the download id, and each callback casts its id back to find the row.
        DownLoadUtils utils = new DownLoadUtils(context, position, url, path);
        utils.DownFile(new IDownListener() {
            @Override
            public void onProgress(long id, int progress) {
            }

            @Override
            public void Canceled(long id) {
                removeDownloading((int) id);
            }

            @Override
            public void Finished(long id, String file) {
                onDownloadFinished((int) id, file);
            }

            @Override
            public void onFailed(long id, int failedReason) {
                markFailed((int) id);
                removeDownloading((int) id);
            }
        });
    }

    /**
     * Records the failure once and, if the failing row was selected, sets the selection to -1 so
     * no row is highlighted.
     */
    private void markFailed(int position) {
        String key = String.valueOf(position);
        if (!failedIds.contains(key))
            failedIds.add(key);
        if (currentPosition == position) {
            currentPosition = -1;
        }
    }

    private void onDownloadFinished(int position, String path) {
        failedIds.remove(String.valueOf(position));
        if (position >= 0 && position < paintList.size()) {
            AnimPaint info = getPaint(position);
            String outPath = null;
            try {
                // unzip returns the output folder; on an exception outPath stays null and the
                // existence check below treats it as a failure.
                outPath = FileUtils.unzip(context, path, info.getLocalPath());
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (FileUtils.isExist(outPath)) {
                // From here on getLocalPath points at the unpacked folder, which the click handler
                // checks to skip downloading on the next tap.
                info.setLocalPath(outPath);
                // The zip is deleted only after a successful unpack; a failed unpack leaves it in
                // place.
                FileUtils.deleteAll(path);
                if (currentPosition == position && itemClickListener != null) {
                    itemClickListener.onItemUpdated(currentPosition, getPaint(currentPosition));
                }
            } else {
                markFailed(position);
            }
            removeDownloading(position);
        } else {
            removeDownloading(position);
        }
    }

    private void removeDownloading(int position) {
        downloadingIds.remove(String.valueOf(position));
        // Every download state change redraws all rows.
        notifyDataSetChanged();
    }

    class PaintViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        ImageView iconView;
        ExtListItemStyle itemStyle;

        PaintViewHolder(View view) {
            super(view);
            titleView = (TextView) TimeUtils.findView(view, R.id.tvTitle);
            iconView = (ImageView) TimeUtils.findView(view, R.id.iv_icon);
            itemStyle = (ExtListItemStyle) TimeUtils.findView(view, R.id.item_border);
        }
    }

    @Override
    public void onBindViewHolder(PaintViewHolder holder, int position) {
        IndexedClickListener clickListener = (IndexedClickListener) holder.itemView.getTag();
        clickListener.setIndex(position);
        // The selected row gets selectedBgColor and every other row gets itemBgColor.
        holder.itemStyle.setBackColor(currentPosition == position ? selectedBgColor : itemBgColor);
        // Row 0 shows its text title and no icon; every other row shows only its icon.
        if (position == 0) {
            holder.titleView.setVisibility(View.VISIBLE);
            holder.iconView.setVisibility(View.GONE);
        } else {
            holder.iconView.setVisibility(View.VISIBLE);
            holder.titleView.setVisibility(View.GONE);
            AnimPaint paint = getPaint(position);
            ImageLoader2.loadUrl(requestManager, holder.iconView, paint.getIcon());
        }
        holder.itemStyle.setSelected(currentPosition == position);
    }

    @NonNull
    @Override
    public PaintViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_anim_paint_layout, parent, false);
        PaintViewHolder holder = new PaintViewHolder(view);
        IndexedClickListener clickListener = new IndexedClickListener() {
            @Override
            protected void onSafeClick(View v) {
                // A repeat tap on the already selected row is ignored unless enabled is true.
                if (currentPosition == index && !enabled)
                    return;
                // Written directly, so the base setCurrentPosition is not called for paint
                // selection.
                currentPosition = index;
                AnimPaint paint = getPaint(index);
                if (index == 0) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemUpdated(index, paint);
                    }
                } else if (FileUtils.isExist(paint.getLocalPath())) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemUpdated(index, paint);
                    }
                } else {
                    startDownload(currentPosition);
                }
                // Redraws all rows so the highlight follows the new selection.
                notifyDataSetChanged();
            }
        };
        view.setOnClickListener(clickListener);
        view.setTag(clickListener);
        return holder;
    }

    public void startDownload(int position) {
        if (CoreUtils.checkNetworkInfo(context) == 0) {
            TimeUtils.showToast(context, R.string.please_check_network);
        }
        // Positions already downloading or out of range return at once, as do new requests while
        // 10 downloads are active.
        if (downloadingIds.contains(String.valueOf(position)) || position < 0 || position >= paintList.size())
            return;
        if (downloadingIds.size() >= 10)
            return;
        AnimPaint info = getPaint(position);
        if (info == null) return;
        String url = info.getUrl();
        if (TextUtils.isEmpty(url))
            return;
        downloadingIds.add(String.valueOf(position));
        notifyDataSetChanged();
        // The temporary zip path comes from the MD5 of the URL, so two styles with the same URL
        // use the same file.
        String path = PathUtils2.buildLocalPath(MD5.getMD5(info.getUrl()));
        download(position, url, path);
    }

    @Override
    public int getItemCount() {
        return paintList.size();
    }

    /**
     * selectPos is stored without a range check; a null or empty list leaves the adapter empty.
     */
    public void setPaints(List<AnimPaint> animPaints, int selectPos) {
        paintList.clear();
        if (animPaints != null && animPaints.size() > 0)
            paintList.addAll(animPaints);
        currentPosition = selectPos;
        notifyDataSetChanged();
    }

    public AnimPaint getPaint(int position) {
        // Returns null for any position outside 0 to getItemCount()-1, which is every position
        // when the list is empty.
        if (position >= 0 && position <= getItemCount() - 1) {
            return paintList.get(position);
        }
        return null;
    }
}
