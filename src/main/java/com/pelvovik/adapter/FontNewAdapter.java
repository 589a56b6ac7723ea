/*
 * Lists a category's fonts plus one footer row at the end, and fetches a font's file when it is
 * tapped and not yet on the device. A tap selects the row at once and then either reports it to
 * the item listener or calls loadFont. loadFont copies an asset or downloads the file to a local
 * path and marks the row index as loading. Download and copy results pass through onFontDownloaded
 * or onFontFailed, which update the failed marks and the selection, and then onDownloadDone, which
 * clears the loading mark and redraws. Bind reads currentPosition and both mark lists to draw the
 * border, spinner and retry icon, and a long press toggles the favourite state.
 */
package com.pelvovik.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.RequestManager;
import com.google.android.material.imageview.ShapeableImageView;
import com.pelvovik.R;
import com.pelvovik.model.CategoryConfig;
import com.pelvovik.model.ICategoryApi;
import com.pelvovik.ui.loading.LoadingView;
import com.vecore.base.downfile.utils.DownLoadUtils;
import com.vecore.base.downfile.utils.IDownListener;
import com.vecore.base.lib.utils.CoreUtils;
import com.vecore.base.lib.utils.FileUtils;
import com.vecore.base.lib.utils.ThreadPoolUtils;

import java.util.ArrayList;
import java.util.List;

import app.media.CollectManager;
import app.media.PathUtils2;
import app.media.TimeUtils;

import app.imageloader2.ImageLoader2;

/**
 * - 字体
 */
@SuppressLint("NotifyDataSetChanged")
public class FontNewAdapter extends BaseRVAdapter<FontNewAdapter.BaseViewHolder2> {
    /**
     * isNone decides whether a reset selection falls back to row 0 or to no row (-1). sortApi's id
     * picks the footer text.
     */
    private final CategoryConfig config;

    private final Context context;
    /**
     * Holds font rows only. The footer is not stored here, so any adapter position below
     * items.size() indexes this list directly.
     */
    private final List<ICategoryApi> items = new ArrayList<>();

    /**
     * The row index is also the DownLoadUtils task id, so each callback casts its id back to the
     * row. A cancel only clears the loading mark and does not mark the row failed.
     */
    private void downloadFile(int index, String file, String download) {
        DownLoadUtils downLoadUtils = new DownLoadUtils(context, index, file, download);
        downLoadUtils.DownFile(new IDownListener() {
            @Override
            public void Canceled(long l) {
                onDownloadDone((int) l);
            }

            @Override
            public void onProgress(long l, int i) {

            }

            @Override
            public void Finished(long l, String res) {
                onFontDownloaded((int) l, res);
            }

            @Override
            public void onFailed(long l, int i) {
                onFontFailed((int) l);
            }
        });
    }

    /**
     * Marks the row failed for the retry icon, adding no duplicate. If it was the selected row,
     * the selection moves to 0 when config.isNone is set and to -1 otherwise, and then the loading
     * mark is cleared.
     */
    private void onFontFailed(int index) {
        String positionByKey = String.valueOf(index);
        if (!failedPositions.contains(positionByKey)) {
            failedPositions.add(positionByKey);
        }
        if (currentPosition == index) {
            currentPosition = config.isNone ? 0 : -1;
        }
        onDownloadDone(index);
    }

    /**
     * Rows are stored as the decimal string of their index, so row 4 is kept as "4". These marks
     * are keyed by index, not by font.
     */
    private final ArrayList<String> loadingPositions = new ArrayList<>();
    private final ArrayList<String> failedPositions = new ArrayList<>();

    /**
     * Clears any failed mark first. The item path is set and the selected row is reported only
     * when the row exists and its local path equals the reported file. loadFont sets that path
     * beforehand, so a result for a row whose path has since changed is not applied.
     */
    private void onFontDownloaded(int index, String file) {
        failedPositions.remove(String.valueOf(index));
        if (index >= 0 && index < items.size() && TextUtils.equals(items.get(index).getLocalPath(), file)) {
            ICategoryApi item = items.get(index);
            item.setLocalPath(file);
            // For a tap on a missing font, this is the point where the listener finally hears
            // about the selected row.
            if (currentPosition == index) {
                if (itemClickListener != null) {
                    itemClickListener.onItemUpdated(index, getItemAt(index));
                }
            }
            onDownloadDone(index);
        } else {
            onDownloadDone(index);
        }
    }


    /**
     * Every finished, failed or cancelled load ends here. The whole list is redrawn because the
     * spinner, retry icon and border may all change.
     */
    private void onDownloadDone(int index) {
        loadingPositions.remove(String.valueOf(index));
        notifyDataSetChanged();
    }

    private final RequestManager glideManager;

    public FontNewAdapter(Context context, CategoryConfig config, RequestManager glideManager) {
        this.context = context;
        this.config = config;
        this.glideManager = glideManager;
    }

    private String getFontPath(ICategoryApi font) {
        return PathUtils2.getLocalPath(font.getFile());
    }

    private void onItemClick(int index, View view) {
        // A repeat tap on the selected row is ignored unless the inherited enabled flag is set.
        if (currentPosition == index && !enabled) {
            return;
        }
        ICategoryApi font = getItemAt(index);
        // The item is marked selected even while it loads, so its stroke shows at once, and
        // onFontDownloaded (at once for a font already on the device) reports it as selected.
        currentPosition = index;
        // Loads only when the local file is missing and the id is neither the literal "默认字体" nor
        // the R.string.local text. Those two ids are reported at once.
        if (!PathUtils2.fileExists(font.getLocalPath()) && !font.getId().equals("默认字体") && !font.getId().equals(context.getString(R.string.local))) {
            loadFont(index);
        } else {
            if (itemClickListener != null) {
                itemClickListener.onItemUpdated(index, font);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * currentId is stored as a row position and is not matched against item ids. A null or empty
     * list leaves only the footer.
     */
    public void setData(List<ICategoryApi> list, int currentId) {
        items.clear();
        if (list != null && list.size() > 0) {
            items.addAll(list);
        }
        this.currentPosition = currentId;
        Log.e("TAG", "addAll: ===>" + currentPosition);
        notifyDataSetChanged();
    }

    /**
     * Returns null outside the font rows, including at the footer position items.size().
     */
    public ICategoryApi getItemAt(int i) {
        return (i >= 0 && i <= getItemCount() - 1) ? items.get(i) : null;
    }

    private final static int TYPE_ITEM = 0;//数据项
    private final static int TYPE_FOOTER = 1;//底部项

    @Override
    public void onBindViewHolder(BaseViewHolder2 holder, int position) {
        if (holder instanceof ItemViewHolder) {
            ItemViewHolder item = (ItemViewHolder) holder;
            // The click handlers capture the position at bind time. Every change redraws the whole
            // list, so they are re-created with fresh positions.
            item.selectView.setOnClickListener(view -> onItemClick(position, view));
            item.selectView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View view) {
                            // Adding a favourite saves it in CollectManager and FontRepository.
                            // Removing it deletes it from both and reports (-1, null) to the
                            // listener. In both cases the device vibrates and the list redraws, so
                            // the favourite badge updates.
                            ICategoryApi iCategoryApi = items.get(position);
                            if (!CollectManager.isFont(iCategoryApi)) {//收藏
                                CollectManager.addFont(iCategoryApi);
                                app.font.FontRepository.getInstance().addCollect(iCategoryApi);
                                showToast(context, context.getString(R.string.vemultitrack_collection_successful));
                            } else {//取消收藏
                                CollectManager.removeFont(iCategoryApi);
                                showToast(context, context.getString(R.string.vemultitrack_cancel_favorite));
                                app.font.FontRepository.getInstance().removeCollect(iCategoryApi.getFile(), iCategoryApi.getUpdatetime());
                                if (itemClickListener != null)
                                    itemClickListener.onItemUpdated(-1, null);
                            }
                            CollectManager.vibrate();
                            notifyDataSetChanged();
                            return true;
                        }
                    }
            );
            ICategoryApi font = items.get(position);
            item.collectIcon.setVisibility(CollectManager.isFont(font) ? View.VISIBLE : View.GONE);
            item.nameView.setVisibility(View.GONE);
            item.iconView.setVisibility(View.VISIBLE);
            // Covers are tried in order: a non-empty cover URL, then a non-zero resource id, and
            // otherwise the font name is shown as text instead of the icon.
            if (!TextUtils.isEmpty(font.getCover())) {
                ImageLoader2.loadUrl(glideManager, item.iconView, font.getCover());
            } else if (font.getCoverId() != 0) {
                ImageLoader2.loadResource(glideManager, item.iconView, font.getCoverId());
            } else {
                item.nameView.setVisibility(View.VISIBLE);
                item.iconView.setVisibility(View.GONE);
                item.nameView.setText(font.getName());
            }
            // Rows that are not selected get a transparent stroke, so a recycled view loses its
            // old border.
            item.selectView.setStrokeColor(currentPosition == position ? AppCompatResources.getColorStateList(context, R.color.main_orange) : AppCompatResources.getColorStateList(context, R.color.transparent));
            String s = String.valueOf(position);
            // Loading takes priority: the retry icon shows only on a failed row that is not
            // loading.
            if (loadingPositions.contains(s)) {
                item.loadingView.setVisibility(View.VISIBLE);
                item.failIcon.setVisibility(View.GONE);
            } else {
                item.loadingView.setVisibility(View.GONE);
                if (failedPositions.contains(s)) {
                    item.failIcon.setVisibility(View.VISIBLE);
                } else {
                    item.failIcon.setVisibility(View.GONE);
                }
            }

        } else if (holder instanceof FooterViewHolder) {
            FooterViewHolder footerHolder = (FooterViewHolder) holder;
            // 底部项的绑定逻辑
            if ("_collect_id".equals(config.sortApi.getId()) && items.size() < 2) {
                footerHolder.promptView.setText(context.getString(R.string.collect_tipss, context.getString(R.string.subtitle_font_style), context.getString(R.string.subtitle_font_style)));
            } else {
                footerHolder.promptView.setText(context.getString(R.string.collect_tips));
            }
        }
    }


    class BaseViewHolder2 extends RecyclerView.ViewHolder {
        BaseViewHolder2(View itemView) {
            super(itemView);
        }
    }

    @NonNull
    @Override
    public BaseViewHolder2 onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        //根据不同的item布局生成不同的viewholder对象
        if (viewType == TYPE_ITEM) {
            View view;
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_font_new, parent, false);
            return new ItemViewHolder(view);
        } else if (viewType == TYPE_FOOTER) {
            View footerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_collect_foot, parent, false);
            return new FooterViewHolder(footerView);
        } else {
            View footerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_collect_foot, parent, false);
            return new FooterViewHolder(footerView);
        }
    }

    class FooterViewHolder extends BaseViewHolder2 {
        private TextView promptView;

        FooterViewHolder(View itemView) {
            super(itemView);
            promptView = itemView.findViewById(R.id.tv_prompt);
        }
    }

    /**
     * The retry icon drawable and the spinner rounding are set once, when the holder is created.
     */
    class ItemViewHolder extends BaseViewHolder2 {
        ImageView collectIcon;
        ShapeableImageView iconView, selectView;
        LoadingView loadingView;
        ImageView failIcon;
        TextView nameView;

        ItemViewHolder(View itemView) {
            super(itemView);
            collectIcon = (ImageView) TimeUtils.findView(itemView, R.id.iv_collect);
            iconView = itemView.findViewById(R.id.icon);
            selectView = itemView.findViewById(R.id.ic_select);
            loadingView = itemView.findViewById(R.id.loading);
            failIcon = (ImageView) TimeUtils.findView(itemView, R.id.iv_fail_again);
            nameView = (TextView) TimeUtils.findView(itemView, R.id.tv_name);
            ImageLoader2.loadDrawable(glideManager, failIcon, R.drawable.ic_fail_again, 3);
            loadingView.setRound(3f);
        }
    }

    @Override
    public void onViewAttachedToWindow(@NonNull BaseViewHolder2 holder) {
        super.onViewAttachedToWindow(holder);
        ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
        if (layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
            StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams) layoutParams;
            // In a staggered grid the footer spans every column, and font rows are set to a single
            // column.
            lp.setFullSpan(holder.getItemViewType() == TYPE_FOOTER);
            holder.itemView.setLayoutParams(lp);
        }
    }

    /**
     * Selects the first row whose id equals font. A null argument changes nothing. An empty
     * string, or an id with no match, resets the selection to 0 when config.isNone is set and to
     * -1 otherwise.
     */
    public void setChecked(String font) {
        if (font == null) {
            return;
        }
        currentPosition = config.isNone ? 0 : -1;
        if (!TextUtils.isEmpty(font)) {
            for (int i = 0; i < items.size(); i++) {
                if (font.equals(items.get(i).getId())) {
                    currentPosition = i;
                    Log.e("TAG", "setChecked: ===>" + currentPosition);
                    break;
                }
            }
        }
        notifyDataSetChanged();
    }

    public void loadFont(int index) {
        //加入是否有网络连接的判断，增加容错处理
        if (CoreUtils.checkNetworkInfo(context) == 0) {
            TimeUtils.showToast(context, R.string.please_check_network);
        }
        // Skips a row that is already loading or an index outside the font rows.
        if (loadingPositions.contains(String.valueOf(index)) || index < 0 || index >= items.size()) {
            return;
        }
        // While ten rows are loading, further requests are dropped, not queued.
        if (loadingPositions.size() >= 10) { //最多只能同时加载10个字体
            return;
        }
        ICategoryApi font = getItemAt(index);
        if (font == null) {
            return;
        }
        final String download = getFontPath(font);
        // Setting this path before loading lets onFontDownloaded match the path it receives
        // against the item's own path.
        font.setLocalPath(download);//json内没有字段，本地加上字体全路径
        final String file = font.getFile();
        // A font already on the device is reported as a downloaded one; with no source file
        // nothing is queued and no loading mark is set.
        if (FileUtils.isExist(download)) {
            onFontDownloaded(index, download);
        } else if (file != null) {
            //显示正在loading
            loadingPositions.add(String.valueOf(index));
            notifyDataSetChanged();
            if (file.startsWith("asset://")) {
                ThreadPoolUtils.execute(new ThreadPoolUtils.ThreadPoolRunnable() {

                    @Override
                    public void onBackground() {
                        CoreUtils.assetRes2File(context.getAssets(), file.substring(8),
                                download);
                    }

                    @Override
                    public void onEnd() {
                        super.onEnd();
                        if (FileUtils.isExist(download)) {
                            onFontDownloaded(index, download);
                        } else {
                            onFontFailed(index);
                        }
                    }
                });

                return;
            }
            downloadFile(index, file, download);
        }
    }

    @Override
    public int getItemCount() {
        // With 3 fonts the count is 4 and position 3 is the footer. An empty list still shows the
        // footer.
        return items.size() + 1; //返回集合大小以及一个Footer项
    }

    @Override
    public int getItemViewType(int position) {
        if (position + 1 >= getItemCount()) { //最后一个位置为Footer
            return TYPE_FOOTER;
        } else {
            return TYPE_ITEM;
        }
    }


    /**
     * 解决瀑布流在底部时Footer视图左右两侧留有空白的问题
     */
    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            GridLayoutManager gridLayoutManager = (GridLayoutManager) manager;
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // The footer, at position items.size(), takes the full span count. Every font
                    // row takes one column.
                    if (position >= items.size()) {
                        return gridLayoutManager.getSpanCount(); //Balance the specific numbers when setting the width of the footer
                    }
                    return 1;
                }
            });
        }
    }
}
