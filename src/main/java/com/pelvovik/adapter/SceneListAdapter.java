/*
 * Shows an ordered list of editing scenes, one row per scene, built from each scene's first media
 * object: its cover, duration, type icon, 1-based number and the title of the transition into the
 * next scene. Rows can be dragged and swiped through ItemTouchCallback. A move rewrites the
 * backing list in place, while a swipe or a delete tap removes a scene unless the list is already
 * at minCount. Changes go out through OnSceneActionListener.onListChanged with the adapter's own
 * list, and taps go out through onItemClick and onTransitionClick. The needsRefresh flag links
 * onBindItem to onItemClear so that a full redraw and a list report happen once a touch ends.
 */
package com.pelvovik.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.pelvovik.R;
import com.pelvovik.model.VideoOb;
import com.vecore.base.lib.ui.ExtTextView;
import com.vecore.models.MediaObject;
import com.vecore.models.MediaType;
import com.vecore.models.Scene;
import com.vecore.models.Transition;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.edit.callback.ItemTouchCallback;
import app.imageloader2.ImageLoader2;
import app.media.TimeFormatter;
import app.media.TimeUtils;

/**
 * 视频片段的，adapter
 */
@SuppressLint("NotifyDataSetChanged")
public class SceneListAdapter extends RecyclerView.Adapter<SceneListAdapter.SceneViewHolder> implements ItemTouchCallback {
    //是否开启拖拽功能
    @Override
    public boolean isDragEnabled() {
        // Always true, so every row can be dragged.
        return true;
    }

    @Override
    public boolean isSwipeEnabled() {
        // Always true, so every row accepts swipes.
        return true;
    }

    @Override
    public boolean canSwipe(int position) {
        // Answering this question already deletes the scene through removeScene. It still returns
        // true when removeScene refused because the list was at minCount.
        removeScene(position);
        return true;
    }



    /**
     * 列表容器
     */
    private ArrayList<Scene> scenes = new ArrayList<>();
    /**
     * 当前列表正在选择的位置
     */
    private int selectedIndex = -1;
    /**
     * Scene List Listener
     */
    private OnSceneActionListener listener;

    /**
     * Supplied by the caller and shared by every cover load in loadImage.
     */
    private final RequestManager requestManager;

    public SceneListAdapter(RequestManager requestManager) {
        this.requestManager = requestManager;
    }

    private void loadImage(ImageView coverImage, String mediaPath) {
        // Each row's cover goes through ImageLoader2 with this adapter's RequestManager and the
        // same fixed size and fallback arguments.
        ImageLoader2.loadUrlWithOptions(requestManager, coverImage, mediaPath, true, 150, 150, 2, R.drawable.ve_default);
    }

    //内部监听处理一下列表的点击
    private void handleItemClick(SceneViewHolder holder, int position, View v) {
        if (listener != null) {
            // The cover view itself is handed out together with the scene, which is null if the
            // position is no longer in range.
            listener.onItemClick(holder.coverImage, position, getScene(position));
        }
    }

    //内部监听处理一下列表的点击
    private void onDeleteClick(int position, View v) {
        // A delete tap takes the same path as a swipe, including the minCount guard.
        removeScene(position);
    }

    //内部监听处理转场的点击
    private void onTransitionClick(int position, View v) {
        dispatchTransition(position);
    }

    /**
     * Set by onBindItem for position 2 only. onItemClear clears it after it redraws everything and
     * reports the list.
     */
    private boolean needsRefresh = false;

    /**
     * 删除一个
     *
     * @param position 引索
     */
    private void removeScene(int position) {
        // Example with minCount 2 and two scenes: removal is refused silently, with no redraw and
        // no listener call. A minCount of 0 or less turns the guard off.
        if (minCount > 0 && scenes.size() <= minCount) {
            return;
        }
        try {
            // A bad position throws IndexOutOfBoundsException, which is caught and printed. The
            // code then still redraws and reports the unchanged list.
            scenes.remove(position);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A full refresh, not notifyItemRemoved, so every remaining row rebinds its number, its
        // transition visibility and its click lambdas, which captured the old positions.
        notifyDataSetChanged();
        //对外移除监听
        if (listener != null) {
            // The listener receives the adapter's live list, so later edits here show up in what
            // it holds.
            listener.onListChanged(scenes);
        }
    }

    /**
     * 处理转场
     */
    private void dispatchTransition(int position) {
        // Out of range gives a null scene, which is passed to the listener as is.
        Scene scene = getScene(position);
        if (listener != null) {
            listener.onTransitionClick(position, scene);
        }
    }

    public void replaceScene(int index, Scene scene) {
        // A negative index or a null scene is ignored. An index past the end throws inside set, is
        // caught, and so skips the redraw.
        if (index < 0 || scene == null)
            return;
        try {
            scenes.set(index, scene);
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBindItem(RecyclerView.ViewHolder holder, int position) {
        // Only the row at position 2 arms the later full refresh in onItemClear.
        if (position == 2) {
            needsRefresh = true;
        }
        if (holder != null) {
            SceneViewHolder viewHolder = (SceneViewHolder) holder;
            // Shows the drag handle on the row being handled; onItemClear hides it again.
            viewHolder.dragHandle.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        //记录数据移动
        scenes.add(toPosition, scenes.remove(fromPosition));
        // Only the view positions move; row numbers and captured positions stay stale until a full
        // rebind.
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }


    @Override
    public int getItemCount() {
        return scenes.size();
    }


    @Override
    public void onItemClear(RecyclerView.ViewHolder holder) {
        // The redraw and the list report happen only when onBindItem armed the flag; otherwise the
        // new order is not reported here.
        if (needsRefresh) {
            notifyDataSetChanged();
            needsRefresh = false;
            if (listener!=null){
                listener.onListChanged(scenes);
            }
        }
        //取消拖拽
        if (holder != null) {
            SceneViewHolder viewHolder = (SceneViewHolder) holder;
            // Hides the handle even on the selected row, which onBindViewHolder would otherwise
            // show.
            viewHolder.dragHandle.setVisibility(View.GONE);
        }
    }

    /**
     * The smallest list size removeScene will shrink from. It starts at 2 and nothing in this
     * class changes it.
     */
    private int minCount = 2;

    public void setScenes(List<Scene> scenes) {
        // Copies into the adapter's own list, so later changes to the caller's list do not reach
        // it. Null or empty input leaves the list empty.
        this.scenes.clear();
        if (scenes != null && scenes.size() > 0) {
            this.scenes.addAll(scenes);
        }
        notifyDataSetChanged();
    }

    public Scene getScene(int position) {
        // Returns null instead of throwing for -1 or any index at or past the size.
        if (position < 0 || position > getItemCount() - 1) return null;
        return scenes.get(position);
    }

    public int getSelectedIndex() {
        // -1 means no row is selected.
        return selectedIndex;
    }

    public void setListener(OnSceneActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(SceneViewHolder holder, int position) {
        // Click lambdas capture the bind-time position, which is why removals and replacements
        // redraw the whole list.
        holder.coverImage.setOnClickListener(v -> handleItemClick(holder, position, v));
        Scene scene = getScene(position);
        // Assumes each scene has at least one media object. The first one drives the cover,
        // duration and type icon.
        MediaObject mediaObject = scene.getAllMedia().get(0);
        holder.deleteView.setOnClickListener(v -> onDeleteClick(position, v));
        // Numbers are 1-based: position 0 shows "1". Locale.CHINA fixes how the digits are
        // formatted.
        holder.numberText.setText(String.format(Locale.CHINA, "%d", position + 1));

        // The drag handle is shown only on the selected row.
        if (position == selectedIndex) {
            holder.dragHandle.setVisibility(View.VISIBLE);
        } else {
            holder.dragHandle.setVisibility(View.GONE);
        }

        holder.durationText.setText(TimeFormatter.formatTime(TimeUtils.getTimeValue(mediaObject.getDuration()), true));
        if (mediaObject.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
            holder.typeIcon.setImageResource(R.drawable.edit_item_video);
        } else {
            // A non-video item shows the text icon only when its tag is a VideoOb with isExtPic
            // equal to 1. Any other tag, or no tag, shows the image icon.
            Object tag = mediaObject.getTag();
            if (tag instanceof VideoOb) {
                if (((VideoOb) tag).isExtPic == 1) {
                    holder.typeIcon.setImageResource(R.drawable.edit_item_text);
                } else {
                    holder.typeIcon.setImageResource(R.drawable.edit_item_image);
                }
            } else {
                holder.typeIcon.setImageResource(R.drawable.edit_item_image);
            }
        }
        // Clears any background left on a recycled row before the new cover loads.
        holder.coverImage.setBackground(null);
        loadImage(holder.coverImage, mediaObject.getMediaPath());

        // The last row hides its transition label because no scene follows it. With three scenes,
        // position 2 hides it.
        if (position >= scenes.size() - 1) {
            holder.transitionText.setVisibility(View.GONE);
        } else {
            holder.transitionText.setVisibility(View.VISIBLE);
        }
        Transition transition = getScene(position).getTransition();
        // A null transition clears the text so a recycled row does not keep the previous title.
        if (transition == null) {
            holder.transitionText.setText(null);
        } else {
            holder.transitionText.setText(transition.getTitle());
        }

        holder.transitionText.setOnClickListener(v -> onTransitionClick(position, v));
    }

    @NonNull
    @Override
    public SceneViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_scene_checked, parent, false);
        return new SceneViewHolder(view);
    }

    public void setSelectedIndex(int selectedIndex) {
        // Reselecting the same index skips the redraw.
        if (selectedIndex == this.selectedIndex)
            return;
        this.selectedIndex = selectedIndex;
        // A full refresh, because both the old and the new selected rows must change their
        // drag-handle visibility.
        notifyDataSetChanged();
    }

    static class SceneViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout typeLayout;
        ImageView typeIcon;
        View deleteView;
        TextView durationText;
        /**
         * 序号
         */
        TextView numberText;

        /**
         * 封面
         */
        ImageView coverImage;

        FrameLayout dragHandle;

        /**
         * 转场
         */
        ExtTextView transitionText;

        SceneViewHolder(View itemView) {
            super(itemView);
            typeLayout = itemView.findViewById(R.id.rl_type);
            typeIcon = itemView.findViewById(R.id.ivItemType);
            deleteView = itemView.findViewById(R.id.part_delete);
            durationText = itemView.findViewById(R.id.item_duration);
            numberText = itemView.findViewById(R.id.tv_media_num);
            coverImage = itemView.findViewById(R.id.cover);
            dragHandle = itemView.findViewById(R.id.fl_drag);
            transitionText = itemView.findViewById(R.id.tvTransition);
        }
    }

    /**
     * Callbacks for list changes, cover taps and transition taps. All of them are skipped while no
     * listener is set.
     */
    public interface OnSceneActionListener {
        /**
         * 视频列表数据变化
         *
         * @param list Scene
         */
        void onListChanged(ArrayList<Scene> list);

        /**
         * 列表Item 点击事件
         *
         * @param coverImage 封面
         * @param position   位置
         * @param scene      {@link Scene}
         */
        void onItemClick(View coverImage, int position, Scene scene);

        /**
         * 列表转场 点击事件
         *
         * @param position 位置
         * @param scene    {@link Scene}
         */
        void onTransitionClick(int position, Scene scene);
    }
}
