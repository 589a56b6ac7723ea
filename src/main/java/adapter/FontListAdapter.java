/*
 * Backs a font grid in which each cell is drawn from the list item, the checked position and a
 * per-font progress value kept by font id. startDownload registers a DownLoadUtils task and a
 * starting progress of 0 under the font's id. The listener callbacks update that progress, and
 * end() removes both entries and redraws the grid. A cell that is not yet downloaded therefore
 * shows a progress bar while its id is in progresses, and the download mark otherwise. recycle
 * cancels the running tasks and empties both maps.
 */
package adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.RequestManager;
import com.pelvovik.R;
import com.pelvovik.model.TtfInfo;
import com.pelvovik.ui.CircleProgressBarView;
import com.pelvovik.ui.DownBgView;
import com.pelvovik.ui.ExtListItemStyle;
import com.vecore.base.downfile.utils.DownLoadUtils;
import com.vecore.base.downfile.utils.IDownListener;
import com.vecore.base.lib.utils.CoreUtils;
import com.vecore.base.lib.utils.FileUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.font.FontManager2;
import app.media.PathUtils2;
import app.media.TimeUtils;

/**
 * The font grid of FontGridController (item_font cells): entry 0 is the default font, shown by its
 * name; the others show their icon, with a download mark until their file is on the device. A tap
 * is handled by the grid's item listener, which selects or starts the download here.
 */
public class FontListAdapter extends BaseAdapter {
    private final Context context;
    private final RequestManager glide;
    /**
     * Running tasks keyed by font id. Its size caps how many downloads run at once, and a present
     * key stops a second start for the same font.
     */
    private final SparseArray<DownLoadUtils> downloads = new SparseArray<>();
    /**
     * Last progress keyed by font id. A present key makes getView draw the progress bar instead of
     * the download mark.
     */
    private final SparseArray<Integer> progresses = new SparseArray<>();
    private final List<TtfInfo> ttfList = new ArrayList<>();
    /**
     * -1 marks no cell, since positions start at 0.
     */
    private int checked = -1;

    /** hasCategory: the list is a category's list (FontManager2 keeps the two apart). */
    public FontListAdapter(Context context, boolean hasCategory, RequestManager glide) {
        this.context = context;
        this.glide = glide;
    }

    public void setData(List<TtfInfo> list) {
        // The items are copied into the adapter's own list, so later changes to the caller's list
        // do not reach the grid; a null list leaves the grid empty.
        ttfList.clear();
        if (list != null) {
            ttfList.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return ttfList.size();
    }

    @Override
    public TtfInfo getItem(int position) {
        // An out-of-range position gives null, which startDownload checks for.
        return position >= 0 && position < ttfList.size() ? ttfList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids follow the order of the list last given to setData.
        return position;
    }

    public void setChecked(int position) {
        checked = position;
        notifyDataSetChanged();
    }

    /** Redraws the cells the grid shows now. */
    public void updateGridView(GridView gridView) {
        // invalidateViews makes the grid rebuild the cells it shows now, in addition to the
        // data-change notice.
        notifyDataSetChanged();
        if (gridView != null) {
            gridView.invalidateViews();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // Border, radius and back colour are set only on a newly inflated cell; a recycled
        // convertView keeps them.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_font, parent, false);
            ((ExtListItemStyle) view.findViewById(R.id.bg_style)).setBorder(true);
            DownBgView bg = view.findViewById(R.id.down_bg);
            bg.setRadius(CoreUtils.dip2px(context, 15));
            bg.setBackColor(Color.parseColor("#202020"));
        }
        ImageView stateView = view.findViewById(R.id.ttf_state);
        ImageView imageView = view.findViewById(R.id.ttf_img);
        TextView textView = view.findViewById(R.id.ttf_tv);
        CircleProgressBarView progressBar = view.findViewById(R.id.ttf_pbar);
        ExtListItemStyle styleView = view.findViewById(R.id.bg_style);
        DownBgView bgView = view.findViewById(R.id.down_bg);
        // There is no bounds check here; the grid asks only for positions below getCount.
        TtfInfo ttf = ttfList.get(position);
        // Position 0 is the default font, and its cell shows the text in local_path instead of an
        // icon.
        if (position == 0) {
            textView.setVisibility(View.VISIBLE);
            textView.setText(ttf.local_path);
            imageView.setVisibility(View.GONE);
        } else {
            textView.setText("");
            textView.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
            glide.load(ttf.icon).into(imageView);
        }
        // Every overlay is hidden and the plain background is restored first, because a recycled
        // cell may still show another font's state.
        stateView.setVisibility(View.GONE);
        bgView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        styleView.setSelected(checked == position);
        styleView.setBackColor(ContextCompat.getColor(context, R.color.bg_gray));
        // For example, a font at position 3 that is not downloaded and has progress 40 shows the
        // bar at 40; with no progress entry it shows the down mark over its background. A
        // downloaded font that is checked gets the highlighted colour instead.
        if (!ttf.isdownloaded() && position != 0) {
            Integer progress = progresses.get(ttf.id);
            if (progress != null) {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(progress);
            } else {
                stateView.setImageResource(R.drawable.down);
                stateView.setVisibility(View.VISIBLE);
                bgView.setVisibility(View.VISIBLE);
            }
        } else if (checked == position) {
            styleView.setBackColor(ContextCompat.getColor(context, R.color.fragment_titlebar_bg));
        }
        return view;
    }

    /**
     * Fetches the font at position (a .ttf straight into the font folder, a zip unpacked there),
     * one task a font and at most four at once; the finished path goes to FontManager2 and to the
     * "action_ttf" broadcast.
     */
    public void startDownload(final int position, ImageView view, DownBgView bgView, CircleProgressBarView progressBar) {
        if (downloads.size() > 3) {
            return;
        }
        // A result of 0 from the network check stops the download with a toast.
        if (CoreUtils.checkNetworkInfo(context) == 0) {
            TimeUtils.showToast(context, R.string.please_check_network);
            return;
        }
        final TtfInfo info = getItem(position);
        // A repeated tap on a font that is already downloading, or already downloaded, is ignored.
        if (info == null || info.isdownloaded() || downloads.get(info.id) != null) {
            return;
        }
        // The URL text alone decides the format. A URL containing ".zip" or "zipp" goes to a
        // temporary zip; any other URL is written straight to code.ttf in the font folder.
        boolean zip = info.url.contains(".zip") || info.url.contains("zipp");
        String localPath = zip ? PathUtils2.getTempFilePath("temp_" + info.code, "zip")
                : PathUtils2.getFilePath(PathUtils2.getFontDir(), info.code + ".ttf");
        DownLoadUtils download = new DownLoadUtils(context, info.id, info.url, localPath);
        download.setConfig(0, 10, 500);
        // Both entries are stored before DownFile starts, so the first callbacks find them and
        // further taps are already blocked.
        downloads.put(info.id, download);
        progresses.put(info.id, 0);
        download.DownFile(new IDownListener() {
            @Override
            public void onProgress(long id, int progress) {
                // Progress is stored only while the entry exists, so a late callback after end()
                // does not bring the bar back.
                if (progresses.get((int) id) != null) {
                    progresses.put((int) id, progress);
                }
                notifyDataSetChanged();
            }

            @Override
            public void Finished(long id, String path) {
                // A path ending in "ttf" is used as it is. Otherwise the zip is unpacked into the
                // font folder, and the font is expected at code.ttf inside the folder that unzip
                // returns.
                if (path.endsWith("ttf")) {
                    info.local_path = path;
                } else {
                    try {
                        String dir = FileUtils.unzip(path, PathUtils2.getFontDir());
                        info.local_path = PathUtils2.getFilePath(dir, info.code + ".ttf");
                    } catch (IOException e) {
                        e.printStackTrace();
                        // If unpacking fails, the task is cleared without setting a path, updating
                        // FontManager2 or broadcasting, so the cell goes back to the download
                        // mark.
                        end((int) id);
                        return;
                    }
                }
                // The task is cleared before FontManager2 and the listeners of the "action_ttf"
                // broadcast see the new path and position.
                end((int) id);
                FontManager2.getInstance().updateTtf(info);
                Intent intent = new Intent("action_ttf");
                intent.putExtra("ttf_item", info.local_path);
                intent.putExtra("ttf_item_position", position);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }

            @Override
            public void Canceled(long id) {
                // Cancelling and failing both just clear the task; the font stays not downloaded.
                end((int) id);
            }

            @Override
            public void onFailed(long id, int code) {
                end((int) id);
            }
        });
        // The caller's cell views are switched to progress at once, without waiting for a redraw;
        // each of them may be null.
        if (view != null) {
            view.setVisibility(View.GONE);
        }
        if (bgView != null) {
            bgView.setVisibility(View.GONE);
        }
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(0);
        }
    }

    private void end(int id) {
        // Removing the id from both maps makes getView stop drawing progress for that font.
        downloads.remove(id);
        progresses.remove(id);
        notifyDataSetChanged();
    }

    /** Cancels the running downloads. */
    public void recycle() {
        for (int i = 0; i < downloads.size(); i++) {
            // Each task is cancelled, then the maps are emptied without waiting. A later
            // callback's end() removes ids that are already absent, which SparseArray ignores.
            downloads.valueAt(i).setCancel();
        }
        downloads.clear();
        progresses.clear();
    }
}
