/*
 * Turns a list of template replacement slots into RecyclerView rows, with a layout chosen per slot
 * type: title header, word, watermark, scene or picture-in-picture media, ending and cover. The
 * adapter keeps its own list of the slots and a selection list of row positions stored as decimal
 * strings. In select mode the user ticks ungrouped, unlocked rows that share one locking type, and
 * groupSelected gives them a fresh group number. Outside select mode, rows toggle their lock, open
 * limit editing or open the group arrow through OnTrackItemListener. The template type string can
 * hide the group and limit sections. Most model changes end in notifyDataSetChanged so every row
 * rebinds from the model.
 */
package com.pelvovik.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.pelvovik.R;
import com.pelvovik.model.template.LockingType;
import com.pelvovik.model.template.ReplaceMedia;
import com.pelvovik.model.template.ReplaceType;
import com.vecore.base.lib.utils.CoreUtils;

import java.util.ArrayList;

import app.edit.callback.IndexedClickListener;

import app.media.TimeFormatter;

import app.imageloader2.ImageLoader2;

/**
 * Adapter for the track-info list; rows are recycled across slot types, so each bind method sets
 * the visibility of the views it uses.
 */
@SuppressLint("NotifyDataSetChanged")
public class TrackInfoAdapter extends BaseRVAdapter<TrackInfoAdapter.TrackViewHolder> {
    /**
     * Template type values compared with templateType in bindMediaItem; either one hides the group
     * and limit sections of media rows.
     */
    private final static String Book_KEY = "templateapi_books";
    private final static String Theme_KEY = "templateapi_theme";
    /**
     * Backing list; every position held by a listener or by selectedPositions indexes into it.
     */
    private final ArrayList<ReplaceMedia> mediaList = new ArrayList<>();
    /**
     * 3dp in pixels, passed as the last argument of every ImageLoader2.loadImage call here.
     */
    private final int itemSpacing;
    /**
     * 48dp in pixels, used as both width and height of every loaded cover image.
     */
    private final int imageSize;
    /**
     * When true, groupSelected also forms a group from a single selected row.
     */
    private final boolean allowSingleGroup;
    private final RequestManager imageLoader;
    /**
     * Selected row positions as decimal strings, in click order; the first entry fixes the locking
     * type that later selections must match.
     */
    private final ArrayList<String> selectedPositions = new ArrayList<>();
    private OnTrackItemListener listener;
    /**
     * The default matches neither Book_KEY nor Theme_KEY, so media rows show both the group and
     * limit sections.
     */
    private String templateType = "templateapi";
    private boolean selectMode = false;
    private final Context context;

    public TrackInfoAdapter(Context context, boolean allowSingleGroup, RequestManager imageLoader) {
        this.context = context;
        this.allowSingleGroup = allowSingleGroup;
        itemSpacing = CoreUtils.dip2px(context, 3);
        imageSize = CoreUtils.dip2px(context, 48.f);
        this.imageLoader = imageLoader;
    }

    /**
     * Puts the selected rows into a new group one above the highest existing group number, with 1
     * as the minimum; for groups 0, 2 and 1 the new group is 3. With two or more selected rows, or
     * one row when allowSingleGroup is set, it returns true and rebinds. Otherwise it returns
     * false and changes nothing. The selection list is left as it is.
     */
    public boolean groupSelected() {
        if (selectedPositions.size() > 1) {
            int group = 1;
            //获取最大的組编号，
            for (ReplaceMedia replaceMedia : mediaList) {
                if (replaceMedia.getGroup() >= group) {
                    group = replaceMedia.getGroup() + 1;
                }
            }
            //生成新编号，
            for (String index : selectedPositions) {
                // Entries are stored with String.valueOf, so parsing them back gives the original
                // positions.
                int idx = Integer.parseInt(index);
                mediaList.get(idx).setGroup(group);
            }
            notifyDataSetChanged();
            return true;
        } else if (allowSingleGroup && selectedPositions.size() == 1) {
            int group = 1;
            //获取最大的組编号，
            for (ReplaceMedia replaceMedia : mediaList) {
                if (replaceMedia.getGroup() >= group) {
                    group = replaceMedia.getGroup() + 1;
                }
            }
            int idx = Integer.parseInt(selectedPositions.get(0));
            mediaList.get(idx).setGroup(group);
            notifyDataSetChanged();
            return true;
        }
        return false;
    }

    public boolean isSelectMode() {
        return selectMode;
    }

    /**
     * Returns true as soon as a selected row is a scene. It returns false only when rows are
     * selected and none is a scene; with an empty selection it returns true.
     */
    public boolean hasSceneSelected() {
        if (selectedPositions.size() > 0) {
            for (String id : selectedPositions) {
                int idx = Integer.parseInt(id);
                if (mediaList.get(idx).getMediaType() == ReplaceType.TypeScene) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    /**
     * Both flags of TimeFormatter.formatTime are set to true for every duration shown in this
     * list.
     */
    private String formatDuration(int duration) {
        return TimeFormatter.formatTime(duration, true, true);
    }

    /**
     * Cover rows show only the cover image and duration; grouping, locking, limit and
     * embedded-text views are hidden.
     */
    private void bindCoverItem(@NonNull TrackViewHolder holder, ReplaceMedia replaceMedia) {
        holder.groupLayout.setVisibility(View.GONE);

        holder.titleLayout.setVisibility(View.GONE);
        holder.editLayout.setVisibility(View.VISIBLE);

        holder.wordText.setVisibility(View.GONE);

        holder.lockingIcon.setVisibility(View.GONE);

        holder.pipTextLayout.setVisibility(View.GONE);

        holder.limitText.setVisibility(View.GONE);
        holder.limitArrow.setVisibility(View.GONE);

        ImageLoader2.loadImage(imageLoader, holder.coverImage, replaceMedia.getCover(), false , imageSize, imageSize, itemSpacing);

        holder.durationText.setVisibility(View.VISIBLE);
        holder.durationText.setText(formatDuration(replaceMedia.getDuration()));
    }

    /**
     * Ending rows match cover rows except that the duration is hidden too.
     */
    private void bindEndingItem(@NonNull TrackViewHolder holder, ReplaceMedia replaceMedia) {
        holder.groupLayout.setVisibility(View.GONE);

        holder.titleLayout.setVisibility(View.GONE);
        holder.editLayout.setVisibility(View.VISIBLE);

        holder.wordText.setVisibility(View.GONE);

        holder.durationText.setVisibility(View.GONE);

        holder.lockingIcon.setVisibility(View.GONE);

        holder.pipTextLayout.setVisibility(View.GONE);

        holder.limitText.setVisibility(View.GONE);
        holder.limitArrow.setVisibility(View.GONE);

        ImageLoader2.loadImage(imageLoader, holder.coverImage, replaceMedia.getCover(), false , imageSize, imageSize, itemSpacing);
    }

    /**
     * Binds scene and picture-in-picture rows in a fixed order: base visibility, cover, group
     * label, limit label, then select-mode or normal-mode controls, then template-type overrides,
     * then the embedded-text panel. The template block runs after the mode block, so for book and
     * theme templates its icon, listener and visibility settings replace the earlier ones.
     */
    private void bindMediaItem(@NonNull TrackViewHolder holder, int position, ReplaceMedia replaceMedia) {
        holder.titleLayout.setVisibility(View.GONE);
        holder.editLayout.setVisibility(View.VISIBLE);

        holder.wordText.setVisibility(View.GONE);
        holder.durationText.setVisibility(View.VISIBLE);

        holder.pipTextLayout.setVisibility(View.GONE);

        if (replaceMedia.getMediaType() == ReplaceType.TypePip) {
            // A picture-in-picture row shows its original image when getAddTextOriginalImageUrl is
            // non-null, and its cover otherwise.
            ImageLoader2.loadImage(imageLoader, holder.coverImage, replaceMedia.getAddTextOriginalImageUrl() != null ? replaceMedia.getAddTextOriginalImageUrl() : replaceMedia.getCover(), false , imageSize, imageSize, itemSpacing);
        } else {
            ImageLoader2.loadImage(imageLoader, holder.coverImage, replaceMedia.getCover(), false , imageSize, imageSize, itemSpacing);
        }

        holder.durationText.setText(formatDuration(replaceMedia.getDuration()));

        // Group 0 means ungrouped: the label says none, the group arrow is made INVISIBLE so it
        // keeps its space, and the limit arrow is shown. A grouped row shows its number and hides
        // the limit arrow, because limit editing is refused for grouped rows.
        if (0 == replaceMedia.getGroup()) {
            holder.groupText.setText(context.getString(R.string.group_none));
            holder.groupArrow.setVisibility(View.INVISIBLE);
            holder.limitArrow.setVisibility(View.VISIBLE);
        } else {
            holder.groupText.setText(context.getString(R.string.group_num, replaceMedia.getGroup()));
            holder.groupArrow.setVisibility(View.VISIBLE);
            holder.limitArrow.setVisibility(View.GONE);
        }

        holder.limitText.setVisibility(View.VISIBLE);
        // Maps the locking type to the limit label; any type other than LockingImage, LockingVideo
        // and LockingNone_video, including LockingNone and Locking, gets the none-picture text.
        String str = replaceMedia.getLockingType() == LockingType.LockingImage ? context.getString(R.string.limit_picture) :
                replaceMedia.getLockingType() == LockingType.LockingVideo ? context.getString(R.string.limit_video) : replaceMedia.getLockingType() == LockingType.LockingNone_video ? context.getString(R.string.limit_none_video) : context.getString(R.string.limit_none_picture);
        holder.limitText.setText(str);

        // Select mode swaps the lock icon for the selection checkbox; lockingIcon2 marks rows that
        // cannot be chosen because they are locked.
        if (selectMode) {
            holder.lockingIcon.setVisibility(View.GONE);
            holder.groupImage.setVisibility(View.VISIBLE);

            //已经参与分组的，不允许选择
            if (replaceMedia.isLocking() || replaceMedia.getLockingType() == LockingType.Locking) {
                holder.lockingIcon2.setVisibility(View.VISIBLE);
            } else {
                holder.lockingIcon2.setVisibility(View.GONE);
            }
            // Only ungrouped, unlocked rows get a click listener, and their checked state is read
            // from selectedPositions for this position.
            if (replaceMedia.getGroup() == 0 && !replaceMedia.isLocking()) {
                GroupClickListener clickListener = new GroupClickListener(position);
                holder.groupImage.setOnClickListener(clickListener);
                holder.groupImage.setVisibility(View.VISIBLE);
                if (selectedPositions.contains(String.valueOf(position))) {
                    holder.groupImage.setImageResource(R.drawable.ic_select_p);
                } else {
                    holder.groupImage.setImageResource(R.drawable.ic_select_n);
                }
            } else {
                // The listener is cleared so a recycled holder cannot select this row through a
                // listener from an earlier bind.
                holder.groupImage.setOnClickListener(null);
                ImageLoader2.loadResource(imageLoader, holder.groupImage, R.drawable.ic_select_enabled, 0);
                holder.groupImage.setVisibility(View.GONE);
            }
        } else {
            // Normal mode shows the lock icon in one of three states: grouped (fixed icon, clicks
            // ignored by LockClickListener), locked (with the lockingIcon2 overlay), or unlocked.
            holder.lockingIcon.setVisibility(View.VISIBLE);
            holder.groupImage.setVisibility(View.GONE);

            if (replaceMedia.getGroup() > 0) {
                holder.lockingIcon.setImageResource(R.drawable.ic_locking_enabled);
                holder.lockingIcon2.setVisibility(View.GONE);
            } else if (replaceMedia.isLocking() || replaceMedia.getLockingType() == LockingType.Locking) {
                holder.lockingIcon.setImageResource(R.drawable.ic_locking_un);
                holder.lockingIcon2.setVisibility(View.VISIBLE);
            } else {
                holder.lockingIcon.setImageResource(R.drawable.ic_locking);
                holder.lockingIcon2.setVisibility(View.GONE);
            }
            // The limit listener is only attached while ungrouped and is cleared otherwise, so a
            // recycled holder cannot keep one bound to an earlier position.
            if (0 == replaceMedia.getGroup()) {
                LimitClickListener listener = new LimitClickListener(position, holder.limitArrow);
                holder.limitText.setOnClickListener(listener);
                holder.limitArrow.setOnClickListener(listener);
            } else {
                holder.limitText.setOnClickListener(null);
                holder.limitArrow.setOnClickListener(null);
            }
            // Attached for every row; GroupArrowListener itself ignores clicks on ungrouped or
            // locked rows.
            GroupArrowListener abcListener = new GroupArrowListener(position, holder.groupArrow);
            holder.groupText.setOnClickListener(abcListener);
            holder.groupArrow.setOnClickListener(abcListener);
            LockClickListener lockClickListener = new LockClickListener(position, holder);
            holder.lockingIcon.setOnClickListener(lockClickListener);
        }

        // Book templates hide grouping and limits, always show the fixed lock icon and drop its
        // click listener, so rows cannot be unlocked.
        if (Book_KEY.equals(templateType)) {
            //相册电子书隐藏提拉箭头  图片不可锁定，固定编辑状态，不可解锁。
            holder.groupLayout.setVisibility(View.GONE);
            holder.limitLayout.setVisibility(View.GONE);
            holder.lockingIcon.setImageResource(R.drawable.ic_locking_enabled);
            holder.lockingIcon2.setVisibility(View.GONE);
            holder.lockingIcon.setOnClickListener(null);
        } else if (Theme_KEY.equals(templateType)) {
            //主题相册隐藏提拉箭头
            holder.groupLayout.setVisibility(View.GONE);
            holder.limitLayout.setVisibility(View.GONE);

            if (replaceMedia.getMediaType() == ReplaceType.TypePip) {//固定编辑
                holder.lockingIcon.setImageResource(R.drawable.ic_locking_enabled);
                holder.lockingIcon2.setVisibility(View.GONE);
                holder.lockingIcon.setOnClickListener(null);

                holder.limitLayout.setVisibility(View.VISIBLE);
                String str1 = replaceMedia.getLockingType() == LockingType.LockingImage ? context.getString(R.string.vemultitrack_opening_title) :
                        replaceMedia.getLockingType() == LockingType.LockingVideo ? context.getString(R.string.vemultitrack_end_credits) : context.getString(R.string.vemultitrack_cycle);
                holder.limitText.setText(str1);
            }
        } else {
            holder.groupLayout.setVisibility(View.VISIBLE);
            holder.limitLayout.setVisibility(View.VISIBLE);
        }

        // The embedded-text panel is bound only for picture-in-picture rows whose add-text list is
        // non-empty; other rows keep it hidden from the start of this method.
        if (replaceMedia.getMediaType() == ReplaceType.TypePip && replaceMedia.getAddTextList() != null && replaceMedia.getAddTextList().size() > 0) {
            bindPipText(holder, replaceMedia, position);
        }
    }

    /**
     * Shows the embedded texts of a picture-in-picture row in a nested vertical list. The layout
     * manager and nested adapter are created once per holder and reused when the holder is
     * recycled. The toggle icon reflects isAddTextReplaceType, and the small image shows the slot
     * cover.
     */
    private void bindPipText(TrackViewHolder holder, ReplaceMedia replaceMedia, int position) {
        holder.pipTextLayout.setVisibility(View.VISIBLE);
        if (holder.pipAdapter == null) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            layoutManager.setOrientation(RecyclerView.VERTICAL);
            holder.pipRecycler.setLayoutManager(layoutManager);
            holder.pipAdapter = new TrackInfoPipTextAdapter();
            holder.pipRecycler.setAdapter(holder.pipAdapter);
        }
        holder.pipAdapter.setTexts(replaceMedia.getAddTextList());
        showAddTextToggle(holder, replaceMedia.isAddTextReplaceType());
        ImageLoader2.loadImage(imageLoader, holder.pipCoverImage, replaceMedia.getCover(), false , imageSize, imageSize, itemSpacing);
        //内嵌文字 取代原画面可开启关闭
        AddTextToggleListener togglelistener = new AddTextToggleListener(position, holder);
        holder.pipToggle.setOnClickListener(togglelistener);
    }

    /**
     * Binds watermark rows. The limit label always reads as a picture and has no click listener or
     * arrow, so it cannot open limit editing. Select mode and lock icons follow the same rules as
     * media rows. Template-type overrides are not applied here.
     */
    private void bindWaterItem(@NonNull TrackViewHolder holder, int position, ReplaceMedia replaceMedia) {
        holder.groupLayout.setVisibility(View.GONE);
        holder.titleLayout.setVisibility(View.GONE);
        holder.editLayout.setVisibility(View.VISIBLE);

        holder.wordText.setVisibility(View.GONE);
        holder.durationText.setVisibility(View.GONE);

        holder.pipTextLayout.setVisibility(View.GONE);

        ImageLoader2.loadImage(imageLoader, holder.coverImage, replaceMedia.getCover(), false , imageSize, imageSize, itemSpacing);

        holder.limitText.setVisibility(View.VISIBLE);//单独列出，用于选择编辑
        holder.limitText.setOnClickListener(null);
        holder.limitArrow.setVisibility(View.GONE);

        String str = context.getString(R.string.limit_picture);
        holder.limitText.setText(str);

        if (selectMode) {
            holder.lockingIcon.setVisibility(View.GONE);
            holder.groupImage.setVisibility(View.VISIBLE);
            if (replaceMedia.getGroup() == 0 && !replaceMedia.isLocking()) {
                GroupClickListener clickListener = new GroupClickListener(position);
                holder.groupImage.setOnClickListener(clickListener);
                // This branch is reached only when isLocking is false, so the overlay here depends
                // only on LockingType.Locking.
                if (replaceMedia.isLocking() || replaceMedia.getLockingType() == LockingType.Locking) {
                    holder.lockingIcon2.setVisibility(View.VISIBLE);
                } else {
                    holder.lockingIcon2.setVisibility(View.GONE);
                }
                holder.groupImage.setVisibility(View.VISIBLE);
                if (selectedPositions.contains(String.valueOf(position))) {
                    // The checkbox image is loaded through ImageLoader2 here, while media rows set
                    // the drawable directly.
                    ImageLoader2.loadResource(imageLoader, holder.groupImage, R.drawable.ic_select_p, 0);
                } else {
                    ImageLoader2.loadResource(imageLoader, holder.groupImage, R.drawable.ic_select_n, 0);
                }
            } else {
                holder.groupImage.setOnClickListener(null);
                ImageLoader2.loadResource(imageLoader, holder.groupImage, R.drawable.ic_select_enabled, 0);
                holder.groupImage.setVisibility(View.GONE);
            }
        } else {
            holder.lockingIcon.setVisibility(View.VISIBLE);
            holder.groupImage.setVisibility(View.GONE);

            if (replaceMedia.getGroup() > 0) {
                holder.lockingIcon.setImageResource(R.drawable.ic_locking_enabled);
                holder.lockingIcon2.setVisibility(View.GONE);
            } else if (replaceMedia.isLocking() || replaceMedia.getLockingType() == LockingType.Locking) {
                holder.lockingIcon.setImageResource(R.drawable.ic_locking_un);
                holder.lockingIcon2.setVisibility(View.VISIBLE);
            } else {
                holder.lockingIcon.setImageResource(R.drawable.ic_locking);
                holder.lockingIcon2.setVisibility(View.GONE);
            }
            GroupArrowListener abcListener = new GroupArrowListener(position, holder.groupArrow);
            holder.groupText.setOnClickListener(abcListener);
            holder.groupArrow.setOnClickListener(abcListener);
            LockClickListener lockClickListener = new LockClickListener(position, holder);
            holder.lockingIcon.setOnClickListener(lockClickListener);
        }
    }

    /**
     * Word rows show the replacement text next to the cover, with duration, lock and limit views
     * hidden.
     */
    private void bindWordItem(@NonNull TrackViewHolder holder, ReplaceMedia replaceMedia) {
        holder.groupLayout.setVisibility(View.GONE);
        holder.titleLayout.setVisibility(View.GONE);
        holder.editLayout.setVisibility(View.VISIBLE);
        holder.durationText.setVisibility(View.GONE);
        holder.lockingIcon.setVisibility(View.GONE);
        holder.limitText.setVisibility(View.GONE);
        holder.limitArrow.setVisibility(View.GONE);
        holder.wordText.setVisibility(View.VISIBLE);

        holder.pipTextLayout.setVisibility(View.GONE);

        holder.wordText.setText(replaceMedia.getText());
        ImageLoader2.loadImage(imageLoader, holder.coverImage, replaceMedia.getCover(), false , imageSize, imageSize, itemSpacing);
    }

    /**
     * Picks the bind method from the slot type. Title rows show only the header with the slot
     * name, and any other unhandled type hides the whole row.
     */
    @Override
    public void onBindViewHolder(@NonNull TrackViewHolder holder, int position) {
        // Resets visibility first, because a holder hidden for an unhandled type may be reused for
        // a normal row.
        holder.itemView.setVisibility(View.VISIBLE);
        ReplaceMedia replaceMedia = mediaList.get(position);
        ReplaceType type = replaceMedia.getMediaType();
        if (type == ReplaceType.TypeTitle) {
            holder.titleLayout.setVisibility(View.VISIBLE);
            holder.editLayout.setVisibility(View.GONE);
            holder.wordText.setVisibility(View.INVISIBLE);
            holder.pipTextLayout.setVisibility(View.GONE);
            holder.nameText.setText(replaceMedia.getName());
        } else if (type == ReplaceType.TypeWord) {
            bindWordItem(holder, replaceMedia);
        } else if (type == ReplaceType.TypeWater) {
            bindWaterItem(holder, position, replaceMedia);
        } else if (type == ReplaceType.TypeScene || type == ReplaceType.TypePip) {
            bindMediaItem(holder, position, replaceMedia);
        } else if (type == ReplaceType.TypeEnding) {
            bindEndingItem(holder, replaceMedia);
        } else if (type == ReplaceType.TypeCover) {
            bindCoverItem(holder, replaceMedia);
        } else {
            holder.itemView.setVisibility(View.GONE);
        }
    }

    /**
     * Inflates one row layout for every slot type; the bind methods choose which parts are shown.
     */
    @NonNull
    @Override
    public TrackViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_track_info, parent, false);
        // The row click listener is kept as the view tag so its index can follow the bound
        // position. On click it sets the current position and reports that row's media, or null
        // when the index is out of range, to itemClickListener.
        IndexedClickListener clickListener = new IndexedClickListener() {

            @Override
            protected void onSafeClick(View view) {
                setCurrentPosition(this.index);
                if (itemClickListener != null) {
                    itemClickListener.onItemUpdated(this.index, getMedia(this.index));
                }
            }
        };
        view.setOnClickListener(clickListener);
        view.setTag(clickListener);
        return new TrackViewHolder(view);
    }

    /**
     * Entering select mode clears any earlier selection; leaving it keeps the selection. Every row
     * is rebound to swap lock icons and checkboxes.
     */
    public void setSelectMode(boolean mode) {
        this.selectMode = mode;
        if (mode) {
            selectedPositions.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * Out-of-range positions are ignored; otherwise the new type changes that row's limit label
     * when rows rebind.
     */
    public void setLockingType(LockingType type, int currentPosition) {
        if (currentPosition >= 0 && currentPosition < mediaList.size()) {
            ReplaceMedia replaceMedia = mediaList.get(currentPosition);
            replaceMedia.setLockingType(type);
            notifyDataSetChanged();
        }
    }

    public void setOnTrackItemListener(OnTrackItemListener listener) {
        this.listener = listener;
    }

    public void setTemplateType(String type) {
        this.templateType = type;
        notifyDataSetChanged();
    }

    /**
     * Sets every slot to LockingType.LockingNone and leaves isLocking and group numbers unchanged,
     * so media rows then show the none-picture limit label.
     */
    public void resetLocking() {
        for (ReplaceMedia replaceMedia : mediaList) {
            replaceMedia.setLockingType(LockingType.LockingNone);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mediaList.size();
    }

    /**
     * Replaces the contents of the adapter's own list with the given references; a null or empty
     * argument leaves the list empty.
     */
    public void setData(ArrayList<ReplaceMedia> replaceMedias) {
        mediaList.clear();
        if (replaceMedias != null && replaceMedias.size() > 0) {
            mediaList.addAll(replaceMedias);
        }
        notifyDataSetChanged();
    }

    /**
     * Removes the row from its group, then counts the rows still in that group. If one or none is
     * left, that row is reset to 0 too, so no group keeps a single member. Example: group 2 holds
     * A and B; ungrouping A leaves a count of 1, so B also returns to group 0. Out-of-range
     * positions do nothing.
     */
    public void ungroup(int currentPosition) {
        if (currentPosition >= 0 && currentPosition < mediaList.size()) {
            ReplaceMedia replaceMedia = mediaList.get(currentPosition);
            int group = replaceMedia.getGroup();
            replaceMedia.setGroup(0);
            int count = 0;
            for (ReplaceMedia pr : mediaList) {
                if (pr.getGroup() == group) {
                    count++;
                }
            }
            if (count <= 1) {
                for (ReplaceMedia pr : mediaList) {
                    if (pr.getGroup() == group) {
                        pr.setGroup(0);
                    }
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Returns null for any out-of-range index instead of throwing.
     */
    public ReplaceMedia getMedia(int i) {
        if (i >= 0 && i < mediaList.size()) {
            return mediaList.get(i);
        }
        return null;
    }

    /**
     * Returns the position of the first title row whose name equals the argument, or -1 for a null
     * or empty name or when no row matches.
     */
    public int findTitlePosition(String name) {
        if (TextUtils.isEmpty(name)) {
            return -1;
        }
        for (int i = 0; i < mediaList.size(); i++) {
            ReplaceMedia replaceMedia = mediaList.get(i);
            if (ReplaceType.TypeTitle == replaceMedia.getMediaType()
                    && name.equals(replaceMedia.getName())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Both callbacks receive the view to anchor any follow-up UI: the limit arrow for edits and
     * the group arrow for group actions.
     */
    public interface OnTrackItemListener {
        void onEditClick(View v, ReplaceMedia replaceMedia, int position);

        void onGroupArrowClick(View v, int position);
    }

    /**
     * Caches every child view of a row; pipAdapter stays null until the row is first bound as a
     * picture-in-picture slot with embedded texts.
     */
    static class TrackViewHolder extends RecyclerView.ViewHolder {

        LinearLayout titleLayout;
        TextView nameText;
        LinearLayout editLayout;

        RelativeLayout groupLayout;


        ImageView coverImage;
        ImageView pipCoverImage;//用于画中画的 显示
        ImageView lockingIcon, lockingIcon2;
        TextView durationText;
        TextView wordText;
        TextView groupText;
        ImageView groupArrow, groupImage;
        TextView limitText;
        ImageView limitArrow;

        LinearLayout pipTextLayout;
        /**
         * pipToggle is bound to iv_locking2 and lockingIcon22 is its overlay; showAddTextToggle
         * drives both.
         */
        ImageView pipToggle, lockingIcon22;
        RelativeLayout limitLayout;
        RecyclerView pipRecycler;
        TrackInfoPipTextAdapter pipAdapter;

        TrackViewHolder(View view) {
            super(view);
            titleLayout = itemView.findViewById(R.id.rl_title);
            nameText = itemView.findViewById(R.id.tv_name);
            editLayout = itemView.findViewById(R.id.rl_edit);

            lockingIcon2 = itemView.findViewById(R.id.iv_locking_2);
            lockingIcon22 = itemView.findViewById(R.id.iv_locking_22);
            coverImage = itemView.findViewById(R.id.iv_icon);
            pipCoverImage = itemView.findViewById(R.id.iv_icon2);

            lockingIcon = itemView.findViewById(R.id.iv_locking);
            pipToggle = itemView.findViewById(R.id.iv_locking2);

            durationText = itemView.findViewById(R.id.tv_time);
            wordText = itemView.findViewById(R.id.tv_word);
            groupLayout = itemView.findViewById(R.id.rlGroup);
            groupText = itemView.findViewById(R.id.tv_group);
            groupArrow = itemView.findViewById(R.id.iv_group_arrow);
            groupImage = itemView.findViewById(R.id.iv_group);

            limitLayout = itemView.findViewById(R.id.rlLimit);
            limitArrow = itemView.findViewById(R.id.iv_limit_arrow);
            limitText = itemView.findViewById(R.id.tv_limit);
            pipTextLayout = itemView.findViewById(R.id.rl_pip_text);
            pipRecycler = itemView.findViewById(R.id.rv_word);

        }
    }

    /**
     * Reports group-arrow clicks only when a listener is set, select mode is off and the row is
     * grouped and unlocked.
     */
    private class GroupArrowListener implements View.OnClickListener {
        private final int index;
        private final View groupArrow;

        public GroupArrowListener(int index, View groupArrow) {
            this.index = index;
            this.groupArrow = groupArrow;
        }

        @Override
        public void onClick(View v) {
            if (listener != null && !selectMode) {
                // The index was captured at bind time; rows rebind after data changes, so it
                // points to the row currently shown.
                ReplaceMedia replaceMedia = mediaList.get(index);
                if (0 == replaceMedia.getGroup() || replaceMedia.isLocking()) {
                    return;
                }
                listener.onGroupArrowClick(groupArrow, index);
            }
        }
    }

    /**
     * Toggles the row's lock flag and updates this holder's icons directly without notifying the
     * adapter, so no other row rebinds. Clicks are ignored in select mode and on grouped rows,
     * whose locks are fixed.
     */
    private class LockClickListener implements View.OnClickListener {
        private final int index;
        private final TrackViewHolder holder;

        public LockClickListener(int index, TrackViewHolder holder) {
            this.index = index;
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            if (selectMode) {
                return;
            }
            ReplaceMedia replaceMedia = mediaList.get(index);
            if (replaceMedia.getGroup() > 0) {
                return;
            }
            replaceMedia.setLocking(!replaceMedia.isLocking());
            if (replaceMedia.isLocking()) {
                holder.lockingIcon.setImageResource(R.drawable.ic_locking_un);
                holder.lockingIcon2.setVisibility(View.VISIBLE);
            } else {
                holder.lockingIcon.setImageResource(R.drawable.ic_locking);
                holder.lockingIcon2.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Handles checkbox clicks in select mode. Clicking a selected row deselects it. A new row is
     * added only when its locking type equals that of the first selected row, so every selection
     * shares one type; with a LockingImage row selected first, clicking a LockingVideo row only
     * rebinds. Grouped or locked rows are ignored.
     */
    private class GroupClickListener implements View.OnClickListener {
        private final int index;

        public GroupClickListener(int index) {
            this.index = index;
        }

        @SuppressLint("NotifyDataSetChanged")
        @Override
        public void onClick(View v) {
            ReplaceMedia replaceMedia = mediaList.get(index);
            //已经参与分组的，不允许选择
            if (replaceMedia.getGroup() > 0 || replaceMedia.isLocking()) {
                return;
            }
            if (selectedPositions.size() > 0) {
                if (selectedPositions.contains(String.valueOf(index))) {
                    // Passing a String selects remove(Object), which removes the matching entry
                    // rather than an element at that index.
                    selectedPositions.remove(String.valueOf(index));
                    notifyDataSetChanged();
                    return;
                }
                //取第一个id，查找类型
                int firstInt = Integer.parseInt(selectedPositions.get(0));
                //不同类型不能选择
                if (replaceMedia.getLockingType() == mediaList.get(firstInt).getLockingType()) {
                    selectedPositions.add(String.valueOf(index));
                }
            } else {
                selectedPositions.add(String.valueOf(index));
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Flips whether embedded text replaces the original picture and refreshes the toggle icons in
     * place.
     */
    private class AddTextToggleListener implements View.OnClickListener {
        private final int index;
        private final TrackViewHolder holder;

        public AddTextToggleListener(int index, TrackViewHolder holder) {
            this.index = index;
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            ReplaceMedia replaceMedia = mediaList.get(index);
            replaceMedia.setAddTextReplaceType(!replaceMedia.isAddTextReplaceType());
            showAddTextToggle(holder, replaceMedia.isAddTextReplaceType());
        }
    }

    /**
     * On shows the unlocked icon with the lockingIcon22 overlay; off shows the plain icon and
     * hides the overlay.
     */
    private static void showAddTextToggle(TrackViewHolder holder, boolean on) {
        holder.pipToggle.setImageResource(on ? R.drawable.ic_locking_un : R.drawable.ic_locking);
        holder.lockingIcon22.setVisibility(on ? View.VISIBLE : View.GONE);
    }

    /**
     * Opens limit editing only when a listener is set and select mode is off. Grouped rows, rows
     * with embedded texts and locked rows return early.
     */
    private class LimitClickListener implements View.OnClickListener {
        private final View limitArrow;
        private final int index;

        public LimitClickListener(int index, View limitArrow) {
            this.index = index;
            this.limitArrow = limitArrow;
        }

        @Override
        public void onClick(View view) {
            if (listener != null && !selectMode) {
                ReplaceMedia replaceMedia = mediaList.get(index);
                if (replaceMedia.getGroup() > 0) {
                    return;
                }
                //内嵌文字容器不能编辑。
                if (replaceMedia.getAddTextList() != null && replaceMedia.getAddTextList().size() > 0) {
                    return;
                }
                if (replaceMedia.isLocking()) {
                    return;
                }
                listener.onEditClick(limitArrow, replaceMedia, index);
            }
        }
    }
}
