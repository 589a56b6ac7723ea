/*
 * Lists groups, each row holding a label and a nested horizontal list of fragment covers. The
 * constructor flag turns on narrator mode. In that mode each row shows a switch that flips the
 * group between character and narrator and relabels it, and a tap on a cover makes it the group's
 * default fragment. Outside narrator mode the label shows the group number, or the "none" text for
 * ids of zero or less. One scroll offset is shared across rows: a detaching row saves its
 * horizontal scroll distance, and a holder shifts its list by that amount on its first scroll
 * event. Edits write straight into the GroupInfo and GroupFragment objects that getGroups returns.
 */
package com.pelvovik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.pelvovik.R;
import com.pelvovik.manager.layoutmanager.WrapContentLinearLayoutManager;
import com.pelvovik.model.template.group.GroupFragment;
import com.pelvovik.model.template.group.GroupInfo;
import com.pelvovik.ui.ExtListItemStyle;
import com.pelvovik.ui.SwitchButton;
import com.vecore.base.lib.utils.CoreUtils;

import java.util.ArrayList;

import app.edit.callback.IndexedClickListener;
import app.imageloader2.ImageLoader2;

public class GroupAdapter extends BaseRVAdapter<GroupAdapter.GroupViewHolder> {
    private final Context context;
    private final boolean narratorMode;
    /**
     * The last horizontal scroll distance saved by a detaching row, shared by all rows.
     */
    private int scrollOffset = 0;

    private final ArrayList<GroupInfo> groups = new ArrayList<>();

    public GroupAdapter(Context context, boolean isTTSAuto) {
        this.context = context;
        this.narratorMode = isTTSAuto;
    }

    @NonNull
    @Override
    public GroupViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_group_info, parent, false);
        IndexedClickListener listener = new IndexedClickListener() {
            @Override
            protected void onSafeClick(View v) {
                setCurrentPosition(index);
            }
        };
        view.setOnClickListener(listener);
        view.setTag(listener);
        return new GroupViewHolder(view);
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull GroupViewHolder holder) {
        holder.recycle();
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }

    class GroupViewHolder extends RecyclerView.ViewHolder {
        private final SwitchButton narratorSwitch;
        private final TextView groupLabel;
        private final RecyclerView fragmentList;
        private final View borderView;
        private final ArrayList<GroupFragment> fragments = new ArrayList<>();

        /**
         * false until the first scroll event after creation or recycle; scrollX sums horizontal
         * movement since then.
         */
        private boolean scrolled = false;
        private int scrollX;

        public GroupViewHolder(@NonNull View itemView) {
            super(itemView);

            narratorSwitch = itemView.findViewById(R.id.sw_narrator);
            groupLabel = itemView.findViewById(R.id.tv_group);
            fragmentList = itemView.findViewById(R.id.rv_media);
            borderView = itemView.findViewById(R.id.border);

            fragmentList.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int x, int y) {
                    // The flag is set before scrollBy, so the shift by the saved offset happens
                    // once per holder and not on the scroll events it causes.
                    if (!scrolled) {
                        scrolled = true;
                        fragmentList.scrollBy(scrollOffset, 0);
                    }
                    scrollX += x;
                }
            });

            // Starts checked; the switch is hidden outside narrator mode.
            narratorSwitch.toggle(true);
            narratorSwitch.setShadowEffect(false);
            narratorSwitch.setEnableEffect(true);

            if (!narratorMode) {
                narratorSwitch.setVisibility(View.GONE);
            }
        }

        public void bind(@NonNull GroupInfo info, int position) {
            String groupLabelStr;
            if (narratorMode) {
                // isNarrator 0 means character and any other value narrator; the label adds the
                // 1-based position, e.g. position 2 as a character gives the character text
                // followed by 3.
                String roleLabel = context.getString((info.isNarrator == 0) ? R.string.character : R.string.narrator);
                // Cleared before setChecked so a reused holder's old listener does not write into
                // the previously bound GroupInfo.
                narratorSwitch.setOnCheckedChangeListener(null);
                narratorSwitch.setChecked(info.isNarrator == 0);
                narratorSwitch.setOnCheckedChangeListener((button, isChecked) -> {
                    // Checked stores 0 (character), unchecked stores 1 (narrator), and the label
                    // is rebuilt to match.
                    info.setIsNarrator(isChecked ? 0 : 1);
                    groupLabel.setText(context.getString((info.isNarrator == 0) ? R.string.character : R.string.narrator) + (position + 1));
                });
                groupLabelStr = roleLabel + (position + 1);
            } else {
                if (info.groupId <= 0) {
                    groupLabelStr = context.getString(R.string.group_none);
                } else {
                    groupLabelStr = context.getString(R.string.group_num, info.groupId);
                }
            }
            groupLabel.setText(groupLabelStr);

            fragments.clear();
            // Copies references only, so choosing a default fragment changes the GroupInfo's own
            // fragment objects.
            fragments.addAll(info.fragmentList);
            // A new layout manager and inner adapter on each bind; the inner adapter reads this
            // holder's fragments list.
            fragmentList.setLayoutManager(new WrapContentLinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
            fragmentList.setAdapter(new FragmentAdapter2(Glide.with(context)));
            // The divider is hidden on the last row, e.g. position 2 of 3 groups.
            borderView.setVisibility(position >= groups.size() - 1 ? View.GONE : View.VISIBLE);
        }

        public void recycle() {
            scrollOffset = scrollX;
            scrolled = false;
            scrollX = 0;
        }

        class FragmentAdapter2 extends RecyclerView.Adapter<FragmentAdapter2.FragmentViewHolder> {
            private final int coverSize;
            private final int iconSize;
            private RequestManager imageLoader;

            public FragmentAdapter2(RequestManager imageLoader) {
                this.imageLoader = imageLoader;
                // Pixel sizes from dp: 48dp for the cover width and height, and 3dp passed as the
                // last argument to loadUrlFull.
                iconSize = CoreUtils.dip2px(context, 3);
                coverSize = CoreUtils.dip2px(context, 48);
            }

            @NonNull
            @Override
            public FragmentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_group_info_2, parent, false);
                return new FragmentViewHolder(view);
            }

            @Override
            public void onBindViewHolder(@NonNull FragmentViewHolder holder, int position) {
                GroupFragment fragment = fragments.get(position);

                ImageLoader2.loadUrlFull(imageLoader, holder.icon, fragment.coverPath, false, coverSize, coverSize, iconSize);
                // The border shows only in narrator mode, and only on the default fragment.
                holder.border.setSelected(narratorMode && fragment.isDefaultFragment);
                holder.border.setVisibility(narratorMode && fragment.isDefaultFragment ? View.VISIBLE : View.GONE);

                if (narratorMode) {
                    // Only narrator mode makes covers clickable; the position is captured at bind
                    // time.
                    holder.itemView.setOnClickListener(v -> selectFragment(position, v));
                }
            }

            private void selectFragment(int position, View view) {
                for (int i = 0, size = fragments.size(); i < size; ++i) {
                    // Makes only the tapped fragment the default and clears the rest, then rebinds
                    // so the borders follow.
                    fragments.get(i).setDefaultFragment(position == i);
                    notifyDataSetChanged();
                }
            }

            @Override
            public int getItemCount() {
                return fragments.size();
            }

            private class FragmentViewHolder extends RecyclerView.ViewHolder {
                private final ImageView icon;
                private final ExtListItemStyle border;

                public FragmentViewHolder(@NonNull View itemView) {
                    super(itemView);
                    icon = itemView.findViewById(R.id.icon);
                    border = itemView.findViewById(R.id.item_border);
                    // Gives every cover border the same transparent black background.
                    border.setBackColor(ContextCompat.getColor(context, R.color.transparent_black));
                }
            }
        }
    }

    public void setGroups(@NonNull ArrayList<GroupInfo> groupInfos) {
        groups.clear();
        // Replaces the contents with the given references and rebinds all rows.
        groups.addAll(groupInfos);
        notifyDataSetChanged();
    }

    public ArrayList<GroupInfo> getGroups() {
        // Returns the live list, so switch and cover edits are visible to the caller.
        return groups;
    }

    @Override
    public void onBindViewHolder(@NonNull GroupViewHolder holder, int position) {
        holder.bind(groups.get(position), position);
    }
}
