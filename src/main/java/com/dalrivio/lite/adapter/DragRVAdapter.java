/*
 * Binds a list of scenes to item views that show a thumbnail, a 1-based number, the duration, a
 * type icon, a transition label to the next scene and, on the selected item only, a remove button.
 * Thumbnails missing from the cache are rendered on a two-thread pool with VirtualVideo snapshots
 * and stored in a SparseArray keyed by getThumbKey. A delayed handler message then redraws the
 * whole list, and the next bind picks them up. Thumbnail clicks go through a per-holder
 * DragItemClickListener kept in the view's tag, while delete, transition and type queries cast
 * itemClickListener to DragCallback. releaseThumbnails recycles the cache and shuts the pool down,
 * and the next render creates a new pool.
 */
package com.dalrivio.lite.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.imageview.ShapeableImageView;
import com.vecore.VirtualVideo;
import com.vecore.base.http.MD5;
import com.vecore.base.lib.utils.CoreUtils;
import com.vecore.models.MediaObject;
import com.vecore.models.MediaType;
import com.vecore.models.Scene;
import com.vecore.models.Transition;
import com.vecore.utils.MiscUtils;
import com.dalrivio.lite.R;
import com.dalrivio.publik.adapter.BaseRVAdapter;
import com.dalrivio.publik.utils.TimeFormatUtils;
import com.dalrivio.publik.utils.TimeUtils;

import callback.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DragRVAdapter extends BaseRVAdapter<DragRVAdapter.VH> {
    private Context context;
    private List<Scene> scenes = new ArrayList<>();
    /**
     * When false, createThumbnail skips rendering for a key already in the cache and only
     * schedules a redraw.
     */
    private boolean refreshThumbs = false;
    private String emptyText;
    private int thumbSize;
    private boolean hideTransitions = false;
    /**
     * Message code for a full redraw; as a constant variable it can serve as the case label in
     * handleMessage.
     */
    private final int refreshWhat = 6;
    /**
     * The no-argument Handler uses the looper of the thread that constructs the adapter, so cache
     * writes and redraws run there in the order they were queued.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case refreshWhat:
                    notifyDataSetChanged();
                    break;
            }
        }
    };

    /**
     * Holds the item's views, looked up once per inflated layout.
     */
    public static class VH extends RecyclerView.ViewHolder {
        TextView numberText;
        TextView durationText;
        TextView transitionTitle;
        View transitionLayout;
        ShapeableImageView thumbnail;
        ImageView typeIcon;
        RelativeLayout removeLayout;

        public VH(View itemView) {
            super(itemView);
            thumbnail = TimeUtils.findView(itemView, R.id.ivItemExt);
            numberText = TimeUtils.findView(itemView, R.id.tvItemNum1);
            typeIcon = TimeUtils.findView(itemView, R.id.ivItemType);
            durationText = TimeUtils.findView(itemView, R.id.tvDuration);
            removeLayout = TimeUtils.findView(itemView, R.id.rlRemove);
            transitionTitle = TimeUtils.findView(itemView, R.id.tvTransitionTitle);
            transitionLayout = TimeUtils.findView(itemView, R.id.transitionLayout);
        }

        /**
         * Uses GONE rather than INVISIBLE, so a hidden transition row takes no space.
         */
        public void setTransitionHidden(boolean hidden) {
            transitionLayout.setVisibility(hidden ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Reports a thumbnail click: the item becomes selected and the listener gets its scene.
     * Clicking the already selected item does nothing unless allowReselect is set.
     */
    class DragItemClickListener extends ItemClickHolder {
        @Override
        public void onClick(View v) {
            if (allowReselect || selectedPosition != position) {
                setSelectedPosition(position);
                itemClickListener.onItemClick(position, scenes.get(position));
            }
        }
    }

    /**
     * Keeps the caller's list itself rather than a copy, so changes to it appear after the next
     * notify; the first item starts selected.
     */
    public DragRVAdapter(Context context, List<Scene> coreTimelines) {
        this.context = context;
        this.scenes = coreTimelines;
        emptyText = context.getString(R.string.veliteuisdk_nothing);
        // Thumbnails are square bitmaps 40 dp on a side, converted to pixels.
        thumbSize = CoreUtils.dpToPixel(40);
        selectedPosition = 0;
    }

    /**
     * Maps a scene to an int cache key. A string of the first media item's hash, flip, angle, trim
     * range, the snapshot time, the media count and the scene hash is MD5-hashed, then
     * String.hashCode folds it to an int. Changing any of these gives a new key, so an outdated
     * thumbnail is not reused. The scene must hold at least one media item.
     */
    private int getThumbKey(Scene scene) {
        MediaObject item = scene.getAllMedia().get(0);
        String key = item.hashCode() + "flip:" + item.getFlipType() + "angle: " + item.getAngle() + " trim:" + item.getTrimStart() + "<>" + item.getTrimEnd() + getSnapshotTime(scene) + "scene:" + scene.getAllMedia().size() + " _" + scene.hashCode();
        return MD5.getMD5(key).hashCode();
    }

    /**
     * Snapshot time in seconds is 0.2, or the whole duration when that is shorter: a 0.1 s scene
     * gives 0.1 and a 3 s scene gives 0.2.
     */
    private float getSnapshotTime(Scene scene) {
        return Math.min(0.2f, scene.getDuration());
    }

    private ExecutorService executor = null;

    /**
     * Creates the pool lazily with double-checked locking on ExecutorService.class, the same lock
     * releaseThumbnails takes to shut it down and clear the field.
     */
    private ExecutorService getExecutor() {
        if (executor == null) {
            synchronized (ExecutorService.class) {
                if (executor == null) {
                    executor = Executors.newFixedThreadPool(2);
                }
            }
        }
        return executor;
    }

    /**
     * Runs on a pool thread. A key already cached only triggers a redraw. Otherwise a temporary
     * VirtualVideo renders a copy of the scene into a new bitmap, with getSnapshot's last argument
     * true when the scene has several media items, and the VirtualVideo is released afterwards.
     */
    @WorkerThread
    private void createThumbnail(Scene scene) {
        int thumbKey = getThumbKey(scene);
        Bitmap out = thumbnails.get(thumbKey);
        if (out != null) {
            if (!refreshThumbs) {
                handler.sendEmptyMessageDelayed(refreshWhat, 100);
                return;
            }
        }

        out = Bitmap.createBitmap(thumbSize, thumbSize, Bitmap.Config.ARGB_8888);
        VirtualVideo virtualVideo = new VirtualVideo();
        virtualVideo.addScene(scene.copy());

        if (virtualVideo.getSnapshot(context, getSnapshotTime(scene), out, scene.getAllMedia().size() > 1)) {
            final SparseArray<Bitmap> bitmapsLocal = thumbnails;
            if (bitmapsLocal != null) {
                // The bitmap is cached and the redraw comes 100 ms later, both on the handler's
                // thread; a failed snapshot recycles the bitmap and caches nothing.
                final Bitmap result = out;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        bitmapsLocal.put(thumbKey, result);
                    }
                });
                handler.sendEmptyMessageDelayed(refreshWhat, 100);
            } else {
                out.recycle();
            }
        } else {
            out.recycle();
        }
        virtualVideo.release();
    }

    /**
     * Sets the cached bitmap, or null to clear an image left by a recycled holder, and tells the
     * caller whether a render is still needed.
     */
    private boolean bindThumbnail(ShapeableImageView imageView, int id) {
        Bitmap out = getCachedThumbnail(id);
        imageView.setImageBitmap(out);
        return out != null;
    }

    /**
     * Thumbnail cache keyed by getThumbKey; entries are added through handler posts and read both
     * by binds and by pool threads.
     */
    private SparseArray<Bitmap> thumbnails = new SparseArray<>();

    /**
     * Recycled bitmaps count as missing, so their item is rendered again.
     */
    @Nullable
    private Bitmap getCachedThumbnail(int key) {
        Bitmap result = thumbnails.get(key);
        if (result != null && !result.isRecycled()) {
            return result;
        }
        return null;
    }

    private LayoutInflater inflater;

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        // Created once from the first parent's context and reused for every holder.
        if (inflater == null) {
            inflater = LayoutInflater.from(parent.getContext());
        }
        // With a null root, the layout_* attributes of the item's root view are not applied, and
        // RecyclerView assigns its own layout params.
        VH vh = new VH(inflater.inflate(R.layout.veliteuisdk_item_edit_priview, null));
        // One listener per holder, kept in the thumbnail's tag so each bind only updates its
        // position.
        DragItemClickListener listener = new DragItemClickListener();
        vh.thumbnail.setOnClickListener(listener);
        vh.thumbnail.setTag(listener);
        return vh;
    }

    @Override
    public void onBindViewHolder(final VH holder, final int rawPosition) {
        final int position = rawPosition;
        DragItemClickListener listener = (DragItemClickListener) holder.thumbnail.getTag();
        listener.setPosition(position);
        final Scene scene = scenes.get(position);
        if (scene == null) {
            holder.thumbnail.setBackgroundResource(R.drawable.veliteuisdk_edit_add_video_button);
            holder.numberText.setVisibility(View.INVISIBLE);
            holder.removeLayout.setVisibility(View.INVISIBLE);
            holder.setTransitionHidden(true);
        } else {
            // The last item has no following scene, so with 3 items only positions 0 and 1 show a
            // transition.
            if (hideTransitions || position >= (getItemCount() - 1)) {
                holder.setTransitionHidden(true);
            } else {
                holder.setTransitionHidden(false);
                Transition transition = scene.getTransition();
                // A missing transition, or one titled with the localized none string, shows
                // emptyText.
                holder.transitionTitle.setText(transition == null
                        || transition.getTitle().equals(this.context.getResources().getString(R.string.veliteuisdk_none))
                        ? emptyText : transition.getTitle());
                // This listener and the delete listener cast itemClickListener to DragCallback, so
                // the listener must implement that interface.
                holder.transitionTitle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((DragCallback) itemClickListener).onTransition(position);
                    }
                });
            }

            // A miss queues a render. Several binds of the same uncached scene before its bitmap
            // lands each queue one.
            if (!bindThumbnail(holder.thumbnail, getThumbKey(scene))) {
                Runnable task = new Runnable() {
                    public void run() {
                        try {
                            createThumbnail(scene);
                            // The 200 ms pause after each render spaces out the work on each pool
                            // thread; any exception, an interrupt included, ends the task
                            // silently.
                            Thread.sleep(200);
                        } catch (Exception ex) {
                            return;
                        }
                    }

                };

                getExecutor().execute(task);

            }
            //选中项显示高亮边框
            holder.thumbnail.setStrokeColor(AppCompatResources.getColorStateList(context, (selectedPosition == position) ? R.color.vepub_main_hl_color : R.color.transparent));
            // The remove button is visible only on the selected item; visibility is set below.
            holder.removeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((DragCallback) itemClickListener).onDelete(position);
                }
            });
            // 设置序号
            holder.numberText.setText(Integer.toString(position + 1));
            holder.numberText.setVisibility(View.VISIBLE);
            //设置素材时长
            holder.durationText.setText(TimeFormatUtils.formatTime(MiscUtils.s2ms(scene.getDuration()), true, true));
            //非选中的时长居左显示，选中的时长居中显示
            if (selectedPosition == position) {
                holder.durationText.setGravity(Gravity.CENTER_HORIZONTAL);
                holder.removeLayout.setVisibility(View.VISIBLE);
            } else {
                holder.removeLayout.setVisibility(View.INVISIBLE);
                holder.durationText.setGravity(Gravity.LEFT);
            }
            //显示视频/图片
            if (scene.getAllMedia().size() == 1) {
                if (scene.getAllMedia().get(0).getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
                    holder.typeIcon.setImageResource(R.drawable.veliteuisdk_edit_item_video);
                } else if (((DragCallback) itemClickListener).isTextItem(position)) {
                    holder.typeIcon.setImageResource(R.drawable.veliteuisdk_edit_item_text);
                } else {
                    holder.typeIcon.setImageResource(R.drawable.veliteuisdk_edit_item_image);
                }
            }
        }
    }

    /**
     * Recycles every cached bitmap, empties the cache, drops pending redraws and shuts the pool
     * down. shutdown lets queued renders finish, and those can still add entries afterwards.
     */
    public void releaseThumbnails() {
        final SparseArray<Bitmap> local = thumbnails;
        if (local != null && local.size() > 0) {
            for (int i = 0; i < thumbnails.size(); i++) {
                Bitmap output = thumbnails.valueAt(i);

                if (output != null && !output.isRecycled()) {
                    output.recycle();
                }
            }
            thumbnails.clear();
        }
        handler.removeMessages(refreshWhat);
        synchronized (ExecutorService.class) {
            if (executor != null) {
                executor.shutdown();
                executor = null;
            }
        }
    }

    /**
     * Redraws every item, so both the old and the new selection update.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    /**
     * Sends no notify, so the change shows from the next bind onward.
     */
    public void setHideTransitions(boolean hide) {
        hideTransitions = hide;
    }

    /**
     * itemClickListener must hold this type, because binds and clicks cast it.
     */
    public interface DragCallback<E> extends OnItemClickListener<E> {
        void onDelete(int pos);

        void onTransition(int pos);

        boolean isTextItem(int pos);
    }

    @Override
    public int getItemCount() {
        return scenes.size();
    }

    /**
     * Returns null past the end; index must not be negative.
     */
    public Scene getScene(int index) {
        return index < scenes.size() ? scenes.get(index) : null;
    }
}
