/*
 * Shows the host's scenes as a horizontal strip that can be reordered by dragging, and keeps the
 * host's scene list, its selection and its timeline in step with edits made there. The hosting
 * activity must implement SceneHost, TimelineHost and PlayerControl2, because onAttach casts it to
 * all three; edits pause playback through PlayerControl2 before changing the list. Taps, delete
 * requests and transition requests arrive through itemListener. Drags reorder the host's list in
 * onMove. When the finger lifts on a new slot, a delayed MSG_MOVE_END message selects the moved
 * scene and asks TimelineHost to rebuild. Deletion goes through a confirmation dialog and then
 * removes the scene from both the list and the timeline.
 */
package com.dalrivio.lite.demo.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vecore.models.MediaObject;
import com.vecore.models.MediaType;
import com.vecore.models.Scene;
import com.dalrivio.lite.R;
import com.dalrivio.lite.adapter.DragRVAdapter;
import com.pelvovik.activity.ExtPhotoActivity;
import com.pelvovik.activity.SelectMediaActivity;
import com.dalrivio.publik.fragment.BaseFragment;
import com.dalrivio.publik.listener.dragrv.CustomItemTouchHelper;
import com.pelvovik.model.ExtPicInfo;
import com.pelvovik.model.VideoOb;
import com.dalrivio.publik.utils.DialogUtils;

import callback.OnItemClickListener;
import com.dalrivio.publik.listener.dragrv.DragListener;
import app.nordanix.PlayerControl2;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频场景,拆解合成
 */
public class VideoTransitionFragment extends BaseFragment {
    /**
     * Supplies the scene list this fragment edits in place, and receives selection and transition
     * requests for a position in that list.
     */
    public interface SceneHost {
        ArrayList<Scene> getSceneList();

        void selectScene(int position);

        void onTransition(int position);
    }

    /**
     * build re-creates the timeline after a reorder; removeScene drops one scene after it is
     * deleted.
     */
    public interface TimelineHost {
        void build();

        void removeScene(Scene scene);
    }

    private SceneHost sceneHost;
    private PlayerControl2 player;
    private TimelineHost timelineHost;

    private DragRVAdapter dragAdapter;
    private RecyclerView dragRecyclerView;

    private View addTransitionView;

    /**
     * Position that the next delete or add-transition acts on; taps, delete requests and
     * transition requests set it.
     */
    private int selectedIndex;
    private final int noPosition = -1;
    /**
     * Adapter position where the current drag began, or noPosition when no drag is tracked; the
     * end-of-move message clears it.
     */
    private int pendingPosition = noPosition;
    /**
     * Handles row events from the adapter; each position it receives indexes the host's scene list
     * directly.
     */
    private OnItemClickListener<Scene> itemListener = new DragRVAdapter.DragCallback<Scene>() {
        @Override
        public boolean isTextItem(int position) {
            // A position past the end of the list does not count as a text item.
            if (position >= sceneHost.getSceneList().size()) {
                return false;
            }

            Scene scene = sceneHost.getSceneList().get(position);
            // Only the first media object of a scene is checked; an isExtPic of 1 in its VideoOb
            // tag marks a text item, while tags created in bindViews use 0.
            MediaObject mediaObject = scene.getAllMedia().get(0);
            VideoOb ob = (VideoOb) mediaObject.getTag();
            if (ob == null) {
                return false;
            }
            return ob.isExtPic == 1;
        }

        @Override
        public void onItemClick(int pos, Scene data) {
            selectScene(pos);
        }

        @Override
        public void onDelete(int pos) {
            // The last remaining scene can't be deleted; the toast calls it a video or an image
            // based on its first media type, and falls back to the generic scene message.
            if (dragAdapter.getItemCount() <= 1) {
                int strId = R.string.just_only_one_scene;
                Scene scene = dragAdapter.getScene(pos);
                if (scene != null) {
                    List<MediaObject> allMedia = scene.getAllMedia();
                    if (allMedia != null && allMedia.size() >= 1) {
                        MediaType type = allMedia.get(0).getMediaType();
                        if (type == MediaType.MEDIA_VIDEO_TYPE) {
                            strId = R.string.just_only_one_video;
                        } else if (type == MediaType.MEDIA_IMAGE_TYPE) {
                            strId = R.string.just_only_one_image;
                        }
                    }
                }

                onToast(getString(strId));
            } else {
                // Deletion waits for the dialog, so the index is stored for deleteCurrentScene.
                selectedIndex = pos;
                showDeleteConfirm(REQUEST_DELETE);
            }
        }

        @Override
        public void onTransition(int pos) {
            selectedIndex = pos;
            sceneHost.onTransition(pos);
        }
    };

    /**
     * Bound to the looper of the thread that creates the fragment; MSG_MOVE_END carries the drag's
     * final adapter position in arg1.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_MOVE_END:
                    pendingPosition = noPosition;
                    int position = msg.arg1;
                    // A valid target becomes the selected scene, and a negative one only redraws
                    // the strip; either way the timeline is then rebuilt from the reordered list.
                    if (position >= 0) {
                        dragAdapter.setSelectedPosition(position);
                        selectScene(position);
                    } else {
                        dragAdapter.notifyDataSetChanged();
                    }
                    timelineHost.build();
                    break;
            }
            return false;
        }
    });
    private final int MSG_MOVE_END = 301;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Each cast throws ClassCastException unless the activity implements that interface, so
        // the host must implement all three.
        sceneHost = (SceneHost) context;
        player = (PlayerControl2) context;
        timelineHost = (TimelineHost) context;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Frees the adapter's thumbnails when the view goes away; dragAdapter is created in
        // onCreateView, so this depends on that having run.
        dragAdapter.releaseThumbnails();
    }

    private void openMediaPicker(boolean isVideo) {
        if (isVideo) {
            SelectMediaActivity.startAlbumPicker(getContext(), 1, false, 800, false);
        } else {
            SelectMediaActivity.startAlbumPicker(getContext(), 2, false, 800, false);
        }
    }

    private int initialIndex = 0;

    /**
     * Only untagged media gets a tag, so an existing VideoOb survives later calls; the new tag
     * copies the current trim start and end into each of its three start/end pairs.
     */
    private void initTag(MediaObject mediaObject, int isExtPic, ExtPicInfo info) {
        if (mediaObject.getTag() == null) {
            mediaObject.setTag(new VideoOb(mediaObject.getTrimStart(), mediaObject.getTrimEnd(),
                    mediaObject.getTrimStart(), mediaObject.getTrimEnd(), mediaObject.getTrimStart(),
                    mediaObject.getTrimEnd(), isExtPic, info, 0));
        }
    }

    private void deleteCurrentScene() {
        player.pause();
        // Example: with three scenes, removing index 2 leaves two, so the selection clamps to 1;
        // onDelete blocks deleting the last scene.
        ArrayList<Scene> sceneList = sceneHost.getSceneList();
        Scene removedScene = sceneList.remove(selectedIndex);
        int sceneCount = sceneList.size();
        if (selectedIndex >= sceneCount) {
            selectedIndex = sceneCount - 1;
        }
        dragAdapter.setSelectedPosition(selectedIndex);
        // The timeline receives the removed Scene object itself, not its index.
        timelineHost.removeScene(removedScene);
        updateAddTransitionEnabled(selectedIndex);
    }

    private final int REQUEST_DELETE = 455;

    private void setupRecycler() {
        dragRecyclerView.setItemAnimator(new DefaultItemAnimator());
        dragRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        // The adapter is built from the list the host returns, which onMove and deleteCurrentScene
        // edit in place.
        dragAdapter = new DragRVAdapter(getContext(), sceneHost.getSceneList());
        dragAdapter.setOnItemClickListener(itemListener);

        DragListener helperCallback = new DragListener() {
            // moved records that at least one onMove happened during this drag; lastTarget holds
            // the latest target position.
            private boolean moved = false;
            private int lastTarget = noPosition;

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
                // Playback is paused as soon as a drag starts moving items.
                if (player.isPlaying()) {
                    player.pause();
                }

                moved = true;
                int targetPosition = target.getAdapterPosition();
                lastTarget = targetPosition;
                // Moving the source item to the target position keeps the list in the same order
                // as the adapter, even when a drag step spans more than one position.
                int sourcePosition = source.getAdapterPosition();
                ArrayList<Scene> sceneList = sceneHost.getSceneList();
                sceneList.add(targetPosition, sceneList.remove(sourcePosition));
                dragAdapter.notifyItemMoved(sourcePosition, targetPosition);
                return true;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
            }

            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                // A new selection change cancels any end-of-move message that has not yet been
                // delivered.
                handler.removeMessages(MSG_MOVE_END);
                // A release (null holder, idle state) after items moved to a slot other than the
                // start posts MSG_MOVE_END 100 ms later. Example: dragging from 2 to 0 gives
                // pendingPosition 2 and lastTarget 0, so the message carries 0 and scene 0 is
                // selected. Dropping back at the start, or releasing without a move, takes the
                // other branch.
                if (pendingPosition != noPosition && pendingPosition != lastTarget && moved && viewHolder == null && actionState == ItemTouchHelper.ACTION_STATE_IDLE) {
                    moved = false;
                    dragAdapter.setHideTransitions(false);
                    Message msg = new Message();
                    msg.what = MSG_MOVE_END;
                    msg.arg1 = lastTarget;
                    handler.sendMessageDelayed(msg, 100);
                } else {
                    moved = false;
                    lastTarget = noPosition;
                    // When a drag starts (non-null holder), the start position is recorded and
                    // transition markers are hidden; any other case clears the drag state and
                    // shows the markers again. The loop also updates holders already on screen.
                    boolean begin;
                    if (viewHolder != null) {
                        pendingPosition = viewHolder.getAdapterPosition();
                        begin = true;
                    } else {
                        pendingPosition = noPosition;
                        begin = false;
                    }
                    dragAdapter.setHideTransitions(begin);
                    for (int i = 0; i < dragAdapter.getItemCount(); i++) {
                        RecyclerView.ViewHolder vh = dragRecyclerView.findViewHolderForAdapterPosition(i);
                        if (vh instanceof DragRVAdapter.VH) {
                            ((DragRVAdapter.VH) vh).setTransitionHidden(begin);
                        }
                    }
                }
            }
        };
        CustomItemTouchHelper helper = new CustomItemTouchHelper(helperCallback);
        helper.attachToRecyclerView(dragRecyclerView);
        dragRecyclerView.setAdapter(dragAdapter);
    }

    private void bindViews() {
        dragRecyclerView = (RecyclerView) findViewById(R.id.rvDrag);

        // Each scene's first media object gets a VideoOb tag before setupRecycler builds the
        // adapter; isTextItem reads this tag.
        for (Scene scene : sceneHost.getSceneList()) {
            MediaObject mediaObject = scene.getAllMedia().get(0);
            initTag(mediaObject, 0, null);
        }

        findViewById(R.id.tvAddImage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMediaPicker(false);
            }
        });
        findViewById(R.id.tvAddVideo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMediaPicker(true);
            }
        });
        findViewById(R.id.tvAddText).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPhotoPicker();
            }
        });

        // Kept as a field so updateAddTransitionEnabled can enable or disable it.
        addTransitionView = findViewById(R.id.tvAddTransition);
        addTransitionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAddTransition();
            }
        });
    }

    private void onAddTransition() {
        player.pause();
        sceneHost.onTransition(selectedIndex);
    }

    private void showDeleteConfirm(int requestCode) {
        if (REQUEST_DELETE == requestCode) {
            String tipMsg = getString(R.string.veliteuisdk_remove_item);
            // Only the yes button acts; it deletes the scene at selectedIndex.
            DialogUtils.buildAlertDialog(getContext(), "", tipMsg, getString(R.string.veliteuisdk_no), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // 取消操作
                }
            }, getString(R.string.veliteuisdk_yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // 确定操作
                    deleteCurrentScene();
                }
            }).show();
        }
    }

    /**
     * Keeps selectedIndex, playback and the host's selection in step, and refreshes the
     * add-transition button for the new position.
     */
    private void selectScene(int position) {
        selectedIndex = position;
        player.pause();
        sceneHost.selectScene(position);
        updateAddTransitionEnabled(position);
    }

    private void openPhotoPicker() {
        ExtPhotoActivity.openForResult(getContext(), 800);
    }

    private void updateAddTransitionEnabled(int position) {
        // Disabled only at the last position; with four items, position 3 disables the button and
        // positions 0 to 2 enable it.
        addTransitionView.setEnabled(position != (dragAdapter.getItemCount() - 1));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request code 800, the code that openPhotoPicker uses,
        // refreshes the add-transition button.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 800:
                    updateAddTransitionEnabled(selectedIndex);
                    break;
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.veliteuisdk_fragment_video_transition_layout, container, false);
        // bindViews must run first, because it finds dragRecyclerView and addTransitionView and
        // tags the media, and setupRecycler and later callbacks rely on all of these.
        bindViews();
        setupRecycler();
        return rootView;
    }
}
