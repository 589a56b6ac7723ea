package com.dalrivio.publik.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.bumptech.glide.Glide;
import com.vecore.VirtualVideoView;
import com.vecore.base.lib.ui.ExtButton;
import com.vecore.base.lib.utils.CoreUtils;
import com.vecore.models.EffectInfo;
import com.vecore.models.EffectType;
import com.vecore.utils.MiscUtils;
import com.dalrivio.api.manager.ChangeLanguageHelper;
import com.dalrivio.publik.R;
import com.dalrivio.publik.adapter.EffectsAdapter;
import com.dalrivio.publik.adapter.EffectsDataAdapter;
import com.dalrivio.publik.adapter.SortAdapter;
import com.pelvovik.manager.layoutmanager.WrapContentLinearLayoutManager;
import com.dalrivio.publik.model.EffectRange;
import com.dalrivio.publik.model.EffectItem;
import com.pelvovik.model.EffectsTag;
import com.pelvovik.model.ISortApi;
import com.dalrivio.publik.model.TimeEffectState;
import com.dalrivio.publik.ui.ParallaxRecyclerView;
import com.pelvovik.model.SubInfo;
import com.dalrivio.publik.ui.SubtitleThumbNailListener;
import com.dalrivio.publik.utils.DialogUtils;
import com.dalrivio.publik.utils.EffectResourceManager;
import com.dalrivio.publik.utils.RecyclerAutoScroller;
import com.dalrivio.publik.utils.TimeFormatUtils;
import com.dalrivio.publik.utils.TimeUtils;
import com.dalrivio.publik.ui.edit.ThumbNailLines;
import com.dalrivio.publik.widgets.TimelineHorizontalScrollView;

import listener.CoverListener;
import fm.EffectsHost;
import callback.OnItemClickListener;

import com.dalrivio.camera.model.SortLoader;
import im.EffectsMerger;

import java.util.ArrayList;
import java.util.List;

import app.nordanix.TimelineParams;
import app.nordanix.VideoEditorView;

import editor.history.EditHistory;

import loading.LoadingHelper;

import app.cache.MusicCache;

import timeline.TimelineScrollListener;
import timeline.TimelineTouchListener;

public class EffectsFragment extends BaseFragment {

    /**
     * Read from the fragment arguments in onAttach; typeUrl is trimmed and becomes null when
     * empty, and setupPanels loads categories only when both URLs are non-empty, otherwise it
     * shows a URL error.
     */
    private String typeUrl;
    private String paramUrl;

    // region ==== UI Components ====
    private LinearLayout menuLayout;
    private LinearLayout addLayout;
    private RecyclerView effectRecycler;
    private LinearLayout timeLayout;
    private TextView progressText;
    private TextView totalDurationText;
    private ImageView fastStartButton;
    private ImageView fastEndButton;
    private ThumbNailLines thumbLines;
    private TimelineHorizontalScrollView timelineScroll;
    private ImageView playStateButton;
    private ExtButton editItemButton;
    private ExtButton addItemButton;
    private ExtButton deleteItemButton;
    private ExtButton copyItemButton;
    private RecyclerView sortRecycler;
    private ParallaxRecyclerView dataRecycler;
    // endregion

    private VideoEditorView player;

    /**
     * The attached Context cast in onAttach; it owns the effect list shown in the player and
     * receives every effect list change.
     */
    private EffectsHost host;
    /**
     * The activity as a CoverListener; it supplies the scene list drawn under the timeline and the
     * playhead used after an effect is added.
     */
    private CoverListener sceneHost;
    private EffectsAdapter effectsAdapter;
    /**
     * List handed to the player through host; after loadEffectList it is the very list object
     * returned by host.getEffectInfos(), and saveRanges later replaces it with the merger's
     * output.
     */
    private ArrayList<EffectInfo> effectInfos;
    /**
     * One entry per placed filter effect, in insertion order; finishRangeEdit relies on the last
     * entry being the most recently added effect, paired with the last entry of effectInfos.
     */
    private ArrayList<EffectRange> appliedRanges = new ArrayList<>();

    /**
     * Holds the one time effect in force; loadEffectList keeps the last time effect found, and
     * addTimeEffect overwrites it, so a new time effect replaces the old one.
     */
    private TimeEffectState timeEffectState;
    /**
     * Copy of the effect clicked in the timeline list; finishRangeEdit writes its times back only
     * when rangeSelected is true, and always clears it.
     */
    private EffectRange selectedRange;
    /**
     * Playhead in milliseconds captured when the add or edit panel opens; previews and the confirm
     * step start the new effect here.
     */
    private int insertPosition;
    /**
     * EffectsTag index of the effect under the cursor, or -1 when none; the delete action prefers
     * it over the adapter's own selection.
     */
    private int selectedIndex = -1;
    private ArrayList<EffectItem> effectItems;
    /**
     * Set when an item is picked in the add panel; while true, the cancel action asks before
     * discarding instead of closing at once.
     */
    private boolean hasUnsavedChanges = false;
    /**
     * Builds the EffectInfo list from appliedRanges and timeEffectState, supplies the time
     * effect's display name, and maps timeline indices to range indices.
     */
    private EffectsMerger merger = new EffectsMerger();

    private EffectsDataAdapter dataAdapter;
    private SortAdapter sortAdapter;

    /**
     * Video length in milliseconds, used to turn time into timeline scroll offsets and as the end
     * of full-length ranges.
     */
    private int videoDuration;
    private RecyclerAutoScroller autoScroller;
    /**
     * Last item index returned by effectsAdapter.updateTime, so the effect list is scrolled only
     * when that index changes.
     */
    private int lastScrollPosition;

    /**
     * Loader for categories and their items; results come back through the SortLoadCallback built
     * in setupPanels.
     */
    private SortLoader EffectsHelper;

    /**
     * Copy of the host's effect list taken whenever the add or edit panel opens; confirming a
     * discard restores effectInfos from it.
     */
    private ArrayList<EffectInfo> originalInfos = new ArrayList<>();
    /**
     * Copy of the effect list as loaded from EditHistory when the panels are set up.
     */
    private ArrayList<EffectInfo> snapshotInfos = new ArrayList<>();
    /**
     * Set by the player's onReset and cleared on progress or completion; while set,
     * finishRangeEdit ends the edited range at the full video length.
     */
    private boolean playbackFinished = false;

    /**
     * The item chosen in the add panel but not yet confirmed; null means nothing is chosen, and
     * confirm then shows a toast instead of adding.
     */
    private EffectItem pendingEffect = null;

    /**
     * When true, startPlayback and the progress callback leave an open range edit running and
     * updateTimelineScroll stretches that range to the playhead; onEffectItemClick resets it to
     * false.
     */
    private boolean rangeSelected = false;
    /**
     * Categories shown in the sort bar: the loaded ones minus excluded names, plus a trailing
     * time-effect category when canAddEffect is true.
     */
    private ArrayList<ISortApi> sortApis = new ArrayList<>();
    /**
     * Id of the category whose items should be displayed; onDataLoaded ignores results for any
     * other id.
     */
    private String displayedSortId;
    /**
     * Controls whether the synthetic time-effect category is appended and recognised as the last
     * sort item; setupPanels sets it to false before loading.
     */
    private boolean canAddEffect = true;
    /**
     * When true, the next onComplete rebuilds the timeline once and clears the flag.
     */
    private boolean resumeAfterEdit = false;
    private LoadingHelper panelListener;
    /**
     * Type name that marks time effects (slow and repeat); items whose type equals it are applied
     * through timeEffectState rather than as filters.
     */
    private String effectTypeName = null;

    // ==== State Flags ====
    private boolean editingExisting = false;
    /**
     * True when the add panel was opened with the edit button and false with the add button;
     * addEffect uses it to choose between updating and adding in EditHistory.
     */
    private boolean editMode = false;

    /**
     * When greater than 0, the next scroll end seeks there instead of to the scroll position, then
     * resets it to 0.
     */
    private int pendingSeek = 0;
    /**
     * Start time in seconds used by msgRemoveItem to shift later ranges; -1 means no shift.
     */
    private float pendingStart = -1;
    /**
     * Every range deleted in this session, each kept once.
     */
    private ArrayList<EffectRange> removedRanges = new ArrayList<>();

    /**
     * Hash of the effect last selected by updateEffectSelection; -1 forces the next call to
     * re-select, even when the same effect is still under the cursor.
     */
    private int lastInfoHash = -1;
    /**
     * Timeline index of the effect being replaced in edit mode, or -1; onConfirmClick fetches the
     * old effect with it.
     */
    private int editingIndex = -1;
    /**
     * True while a range on the timeline is being dragged; updateEffectSelection does nothing
     * during that time.
     */
    private boolean isDragging = false;
    private boolean showPlayState;
    private boolean hideTitleButtons;
    /** Whether the timeline has been scrolled once, so that its progress is the position. */
    private boolean timelineReady;

    // region ==== Message Codes ====
    private final int msgSetList = 1565;
    private final int msgRefresh = 1566;
    private final int msgAfterAdd = 1567;
    private final int msgRemoveItem = 1568;
    private final int msgRefreshTimeline = 1569;
    private final int msgPreview = 1560;
    /**
     * Filter id that msgPreview highlights in the data list once the edit panel has opened.
     */
    private int previewEffectId = -1;
    // endregion

    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case msgSetList: {
                    if (dataAdapter != null && msg.obj instanceof List) {
                        // The loaded items replace the current list; non-empty lists go through
                        // matchLocalEffects, which posts msgRefresh once local files are attached.
                        effectItems = (ArrayList) msg.obj;
                        // An empty list is not matched; msgRefresh is posted directly so the
                        // data adapter shows the empty list.
                        if (effectItems.size() > 0) matchLocalEffects();
                        else handler.sendEmptyMessage(msgRefresh);
                    }
                }
                break;
                case msgRefresh:
                    dataAdapter.setItems(effectItems);
                    // The list jumps back to the start when the category changed or nothing is
                    // selected; otherwise it keeps the selected item in view.
                    if (dataAdapter.getCurrentSort() != sortAdapter.getChecked() || dataAdapter.getSelectedIndex() == -1)
                        dataRecycler.scrollToPosition(0);
                    else dataRecycler.scrollToPosition(dataAdapter.getSelectedIndex());
                    // Cleared after each refresh, so an index from the previous list is not reused
                    // for delete.
                    selectedIndex = -1;
                    break;
                case msgAfterAdd:
                    pausePlayback();
                    break;
                case msgRemoveItem: {
                    // Each range that starts after pendingStart moves 3 s earlier, and the list is
                    // rebuilt and pushed for each moved range; with pendingStart 2.0, a range at
                    // 5.0 to 8.0 becomes 2.0 to 5.0.
                    if (pendingStart > -1) {
                        for (int i = 0; i < appliedRanges.size(); i++) {
                            if (pendingStart < appliedRanges.get(i).getStartTime()) {
                                EffectRange range = appliedRanges.get(i);
                                float st = range.getStartTime() - 3f;
                                float ed = range.getEndTime() - 3f;
                                range.setStartTime(st);
                                range.setEndTime(ed);
                                saveRanges();
                                host.updateEffects(effectInfos);
                            }
                        }
                    }
                    // The removal case always ends with no open range edit and with the timeline,
                    // list and buttons redrawn.
                    selectedRange = null;
                    refreshAfterRemove();
                }
                break;
                case msgRefreshTimeline:
                    // Refresh timeline subtitle lines
                    thumbLines.setSceneList(sceneHost.getSceneList());
                    if (showPlayState) {
                        thumbLines.refresh();
                    }
                    thumbLines.postInvalidate();
                    break;
                case msgPreview:
                    // Highlights the effect being edited in the item list; posted with a delay by
                    // onEditItemClick.
                    dataAdapter.selectEffectId(previewEffectId);
                    break;
            }
            return false;
        }
    });

    //region init method
    private void onCancelClick(View v) {
        // Playback is paused before either branch, so the preview stops whether the panel closes
        // or the discard dialog appears.
        pausePlayback();
        // Without unsaved picks the add panel closes directly; the value 0 passed to the listener
        // equals View.VISIBLE, matching the menu that is shown.
        if (hasUnsavedChanges) {
            confirmDiscard();
        } else {
            addLayout.setVisibility(View.GONE);
            menuLayout.setVisibility(View.VISIBLE);
            if (panelHost != null)
                panelHost.setPanelEnabled(true);
            if (panelListener != null)
                panelListener.onMenuVisibilityChanged(0);
        }
    }

    private void onConfirmClick(View v) {
        // A highlighted item with no pendingEffect means the pick has not completed, which is
        // reported as still downloading.
        if (dataAdapter.getSelectedIndex() >= 0 && pendingEffect == null) {
            showToast(getString(R.string.dialog_download_ing));
            return;
        }
        if (pendingEffect == null) {
            showToast(getString(R.string.toast_effects));
            return;
        }
        pausePlayback();
        // Seeking back to the insert point first undoes any movement made by the preview before
        // the position is checked.
        player.seekTo(insertPosition);

        // Same head, tail and near-end limits as canInsertAt, but checked at insertPosition with
        // the toast always shown; see canInsertAt for a worked example.
        int current = insertPosition, a = TimelineParams.getInstance().getHeadLimit();
        if (current < a) {
            showErrorToast(R.string.addeffects_video_head_failed);
            return;
        } else {
            int b = TimelineParams.getInstance().getTailLimit(), c = player.getDuration() - 10 - b - a;
            if (current > c) {
                showErrorToast(R.string.addeffects_video_end_failed);
                return;
            } else {
                int d = Math.min(c / 20, 500);
                if (current > c - d + a) {
                    showErrorToast(R.string.addeffects_video_between_failed);
                    return;
                }
            }
        }
        // Drops every queued handler message, including a pending preview pause or list refresh,
        // so none of them runs after the effect is placed.
        if (handler != null)
            handler.removeCallbacksAndMessages(null);

        // Time effects go through timeEffectState; every other item needs a registered filter id,
        // and 0 means none is registered yet.
        if (effectTypeName.equals(pendingEffect.getType())) {
            addEffectAtCursor(pendingEffect);
        } else {
            if (EffectResourceManager.getInstance().getFilterId(pendingEffect.getFile()) != 0) {

                EffectInfo info = null;
                // When replacing an effect, the old range is removed from appliedRanges and from
                // the timeline first; addEffect then reuses the old effect's start and end times.
                if (editingExisting) {
                    info = effectsAdapter.getEffect(editingIndex);
                    if (info != null) {
                        int nid = ((EffectsTag) info.getTag()).getNId();
                        EffectRange removed = null;
                        for (int i = 0; i < appliedRanges.size(); i++) {
                            if (nid == appliedRanges.get(i).getId()) {
                                removed = appliedRanges.remove(i);
                                pendingStart = -1;
                                saveRanges();
                                if (removed != null) {
                                    thumbLines.removeRange(removed.getId());
                                }
                                break;
                            }
                        }
                        if (removed != null) {
                            refreshAfterRemove();
                        }
                    }
                    // No later ranges are shifted after a replacement, since the new effect takes
                    // the same time span.
                    pendingStart = -1;
                }
                // Passes the old effect (or null when adding) so addEffect can take its times and
                // record an update rather than an addition.
                addEffect(pendingEffect, info);
                editingIndex = -1;
                editingExisting = false;
                pendingEffect = null;
                handler.removeMessages(msgRefreshTimeline);
                // Redraws the timeline's scene list one second later; earlier queued redraws are
                // dropped so only one runs.
                handler.sendEmptyMessageDelayed(msgRefreshTimeline, 1000);
                if (panelListener != null)
                    panelListener.onMenuVisibilityChanged(0);
            } else {
                showToast(getString(R.string.dialog_download_ing));
            }
        }
        // Seeks again after the add, so the player shows the frame at the insert point with the
        // new effect list.
        player.seekTo(insertPosition);
        editingExisting = false;
        hasUnsavedChanges = false;
    }

    private void onNextClick(View v) {
        // An open range edit is closed first; otherwise the effect list is reloaded into the host
        // and the current frame is re-seeked so it is redrawn with it.
        if (selectedRange != null) {
            finishRangeEdit();
        } else {
            host.reloadEffects(effectInfos);
            player.seekTo(player.getCurrentPosition());
        }
        if (panelListener != null)
            panelListener.onNextClicked();
    }

    private void onFastStartClick(View v) {
        if (player.isPlaying()) {
            player.pause();
            playStateButton.setImageResource(R.drawable.vepub_btn_edit_play);
        }
        // Seeks to 50 ms rather than 0, scrolling the timeline and progress text to the same
        // point.
        int target = 50;
        player.seekTo(target);
        scrollTimelineTo(timeToScrollX(target));
        updateProgressView(target, false);
    }

    private void onDiscardConfirmed(DialogInterface dialog, int which) {
        if (panelHost != null)
            panelHost.setPanelEnabled(true);
        dialog.dismiss();
        // Restores the list contents in place from the copy made when the panel opened and pushes
        // them to the player, dropping the preview.
        effectInfos.clear();
        effectInfos.addAll(originalInfos);
        host.updateEffects(effectInfos);
        pendingEffect = null;
        addLayout.setVisibility(View.GONE);
        menuLayout.setVisibility(View.VISIBLE);
        editingExisting = false;
        hasUnsavedChanges = false;
    }

    private void resetToIdle() {
        // Rebuilds the timeline's range list from effectInfos, forces the next selection to
        // refresh, and returns the buttons and layouts to the idle state.
        syncSubInfos();
        lastInfoHash = -1;
        setEditorState(0);
    }
    //endregion

    // region factory method
    public static EffectsFragment newInstance(String typeUrl, String paramUrl, boolean isPublish, boolean isSmall) {
        // onAttach reads only the two URL keys back from these arguments.
        Bundle args = new Bundle();
        args.putString("param_type_url", typeUrl);
        args.putString("param_url", paramUrl);
        args.putBoolean("param_gone_bottom_menu", isPublish);
        args.putBoolean("Small_function", isSmall);
        EffectsFragment fragment = new EffectsFragment();
        fragment.setArguments(args);
        return fragment;
    }
    //endregion

    // region adapter helper
    private void clearSelection() {
        // Index -1 shows the full list with no item selected.
        updateEffectAdapter(-1);
    }

    private void updateEffectAdapter(int index) {
        effectsAdapter.setEffects(effectInfos, index);
    }

    private void loadOriginalEffects() {
        // Copies the host's current effects so a later discard can restore them.
        ArrayList<EffectInfo> list = host.getEffectInfos();
        originalInfos.clear();
        originalInfos.addAll(list);
    }
    // endregion

    private void handleAddButton() {
        // The add button doubles as a finish button: its label decides the action, and
        // setEditorState(0) resets the label to add_effect.
        String text = addItemButton.getText().toString();
        if (text.equals(getString(R.string.right))) {
            finishRangeEdit();
        } else if (text.equals(getString(R.string.add_effect))) {
            lastInfoHash = -1;
            pausePlayback();
            // The playhead at the moment the panel opens becomes the start of any previewed or
            // confirmed effect.
            insertPosition = player.getCurrentPosition();
            // State 2 opens the add panel only if canInsertAt accepts insertPosition, which shows
            // the matching toast otherwise.
            setEditorState(2);
            dataAdapter.clearSelection();
            if (panelListener != null)
                panelListener.onMenuVisibilityChanged(8);
        }
    }

    private void deleteSelectedEffect() {
        // A time effect in force is removed first, so the button deletes it before any selected
        // filter effect.
        if (timeEffectState.getType() != EffectType.NONE) {
            timeEffectState.setType(EffectType.NONE);
            saveRanges();
            host.updateTimeEffect(effectInfos, player.getCurrentPosition());
            refreshAfterRemove();
        } else {
            int index = -1;
            // The effect under the cursor wins; the adapter's selected position is used only when
            // none is under the cursor.
            if (selectedIndex >= 0 && selectedIndex < appliedRanges.size()) {
                index = selectedIndex;
            } else {
                index = effectsAdapter.getSelectedPosition();
            }

            if (index >= 0 && index < appliedRanges.size()) {
                // The chosen index looks up the adapter's effect, whose tag id then finds the
                // matching range; index and range order can differ.
                EffectInfo info = effectsAdapter.getEffect(index);
                EditHistory.getInstance(getContext()).removeEffect(info);
                int nid = ((EffectsTag) info.getTag()).getNId();
                EffectRange removed = null;
                for (int i = 0; i < appliedRanges.size(); i++) {
                    if (nid == appliedRanges.get(i).getId()) {
                        removed = appliedRanges.remove(i);
                        // Kept as a set by hand: the same range is stored once even if deleted
                        // again.
                        if (!removedRanges.contains(removed)) {
                            removedRanges.add(removed);
                        }
                        pendingStart = -1;
                        saveRanges();

                        host.updateEffects(effectInfos);

                        if (removed != null) {
                            thumbLines.removeRange(removed.getId());
                            selectedRange = null;
                            refreshAfterRemove();
                        }
                        // A matched range ends the delete here; the handler path below runs only
                        // when no range had that id.
                        return;
                    }
                }
                // With no matching range, msgRemoveItem refreshes the selection 100 ms later,
                // replacing any such refresh already queued.
                pendingStart = -1;
                handler.removeMessages(msgRemoveItem);
                handler.sendEmptyMessageDelayed(msgRemoveItem, 100);
            }
        }
    }

    private void clearPreviewSelection() {
        // Clears the timeline highlight and list selection and disables edit and delete, since
        // they need a selected effect.
        thumbLines.clearSelection();
        effectsAdapter.setSelected(-1);
        deleteItemButton.setEnabled(false);
        editItemButton.setEnabled(false);
    }

    private void updateSelectionFromProgress() {
        // Uses the timeline's scroll progress, not the player position, to find the effect under
        // the cursor.
        int currentTime = timelineScroll.getProgress();
        EffectInfo matched = TimeUtils.findEffectAt(effectsAdapter.getEffects(), currentTime, -1);
        int targetIndex = (matched != null) ? ((EffectsTag) matched.getTag()).getIndex() : -1;
        updateEffectAdapter(targetIndex);
        updateEffectSelection(currentTime, targetIndex);
    }

    private void resetPlaybackUi() {
        // Scrolls the timeline to its full thumbnail width and shows the video length, which is
        // the display after playback reaches the end.
        scrollTimelineTo(thumbLines.getThumbWidth());
        updateProgress(videoDuration);
        playStateButton.setImageResource(R.drawable.vepub_edit_music_play);
    }

    private void updateForPosition(int position) {
        // Passing -1 lets TimeUtils.findEffectAt pick any effect at that time with no preferred
        // index.
        updateEffectSelection(position, -1);
    }

    // region other method

    private void addEffect(EffectItem effect, EffectInfo editInfo) {
        // The start comes from the effect being replaced or else from the playhead; a start at or
        // beyond the video end falls back to 0.
        float startTime = 0;
        if (editingExisting && editInfo != null) {
            startTime = editInfo.getStartTime();
        } else {
            startTime = TimeUtils.msToSeconds(player.getCurrentPosition());
        }
        float videoEnd = TimeUtils.msToSeconds(player.getDuration());
        if (startTime >= videoEnd) {
            startTime = 0;
        }
        // The item itself is changed: a zero length becomes 3 s and stays so for later uses of the
        // same item.
        if (effect.getDuration() == 0f) {
            effect.setDuration(3f);
        }
        // The end is start plus length, or the replaced effect's end, capped at the video end;
        // with the playhead at 9.0 s, a 3 s effect and a 10.0 s video, the range is 9.0 to 10.0.
        float endTime = startTime + effect.getDuration();
        if (editingExisting && editInfo != null) {
            endTime = editInfo.getEndTime();
        }
        if (endTime > videoEnd) {
            endTime = videoEnd;
        }

        // One new id links the range, the timeline entry and the EffectInfo tag; lookups across
        // them use this id.
        int nid = TimeUtils.generateId();
        EffectRange range = new EffectRange(effect.getCoreFilterId(), effect.getUrl(), startTime, endTime, effect.getColor(), nid);
        range.setName(effect.getName());
        range.setEffectType(effect.getType());
        appliedRanges.add(range);
        thumbLines.addRange(TimeUtils.secondsToMs(startTime),
                TimeUtils.secondsToMs(endTime), "", nid);

        EffectInfo info2Draw = new EffectInfo(effect.getCoreFilterId());
        info2Draw.setTimelineRange(startTime, endTime);
        info2Draw.setTag(new EffectsTag(effect.getFile(), effect.getName(), effect.getType(), nid));
        // While a time effect is in force, the new effect goes before the list's last element;
        // Math.max keeps the index at 0 for an empty list.
        if (timeEffectState.getType() != EffectType.NONE) {
            effectInfos.add(Math.max(0, effectInfos.size() - 1), info2Draw);
        } else {
            effectInfos.add(info2Draw);
        }
        // A plain add is recorded as new; an edit updates the history entry under the old effect's
        // id.
        if (!editMode) {
            EditHistory.getInstance(getContext()).addEffect(info2Draw);
        } else if (editInfo != null) {
            EditHistory.getInstance(getContext()).updateEffect(info2Draw, ((EffectsTag) editInfo.getTag()).getNId());
        }
        host.updateEffects(effectInfos);
        clearSelection();
        setEditorState(0);
        // The host's playhead is used to refresh the cursor and selection, so the new effect shows
        // as selected when the cursor lies inside it.
        int currentTime = sceneHost.getCurrentPosition();
        updateEffectSelection(currentTime, -1);
        seekPlaybackTo(currentTime);
    }

    private void updateEffectSelection(int currentTime, int preferIndex) {
        // While dragging, the range being dragged owns the selection, so cursor-driven updates are
        // skipped.
        if (isDragging) {
            return;
        }

        // The add button is disabled only when it is in add mode and the cursor is outside the
        // allowed insert range.
        boolean can = !isAddBlocked(currentTime);
        addItemButton.setEnabled(can);

        EffectInfo effect =
                TimeUtils.findEffectAt(effectsAdapter.getEffects(), currentTime, preferIndex);
        if (effect != null) {
            // Select, highlight and configure the timeline only when the effect under the cursor
            // changes, so repeated progress ticks do not repeat this work.
            if (effect.hashCode() != lastInfoHash) {
                effectsAdapter.selectEffect(effect);
                EffectsTag tag = (EffectsTag) effect.getTag();
                selectedIndex = tag.getIndex();
                thumbLines.selectRange(tag.getNId());
                updateTimelineMode(effect, tag);
            }
            lastInfoHash = effect.hashCode();
            editItemButton.setEnabled(true);
            deleteItemButton.setEnabled(true);
        } else {
            // No effect under the cursor clears the index and selection and disables edit and
            // delete.
            lastInfoHash = -1;
            selectedIndex = -1;
            clearPreviewSelection();
        }
    }

    private boolean isAddBlocked(int currentTime) {
        // Returns false whenever the button shows another label, for example while finishing a
        // range edit.
        return getString(R.string.add_effect).equals(addItemButton.getText().toString().trim())
                && !canInsertAt(currentTime, false);
    }

    private void addEffectAtCursor(EffectItem item) {
        // Applies the time effect at the saved insert point without starting playback, then
        // rebuilds the range list and returns to idle.
        addTimeEffect(item, insertPosition, false);
        syncSubInfos();
        clearSelection();
        setEditorState(0);
    }

    private void scrollTimelineTo(int scrollX) {
        // The second argument false is passed to every scroll made through this method.
        timelineScroll.scrollToProgress(scrollX, false);
    }

    private EffectItem findEffectByFile(List<EffectItem> list, String file) {
        // Returns the first item whose file equals file, or null for a null list or no match.
        if (list == null)
            return null;
        for (int i = 0, size = list.size(); i < size; i++) {
            EffectItem e = list.get(i);
            if (e.getFile().equals(file)) {
                return e;
            }
        }
        return null;
    }

    private void matchLocalEffects() {
        // Items cached locally are matched by file against the freshly loaded list, so already
        // downloaded effects can be used without a new download.
        List<EffectItem> list = MusicCache.getInstance().getItems();
        EffectItem effectItem;
        EffectItem musicItem;
        int attachId;
        EffectItem newInfo;
        for (int i = 0; i < effectItems.size(); i++) {
            effectItem = effectItems.get(i);
            musicItem = findEffectByFile(list, effectItem.getFile());
            // Only a local copy at least as new as the loaded item is used; a newer server item is
            // left without a local path.
            if (musicItem != null && effectItem.getUpdatetime() <= musicItem.getUpdatetime()) {
                effectItem.setLocalPath(musicItem.getLocalPath());
                attachId = EffectResourceManager.getInstance().getFilterId(effectItem.getFile());
                // A known filter id is attached along with the registered item's colour and
                // length; otherwise the effect is registered now and, on success, its new id is
                // stored for its file.
                if (attachId != 0) {
                    effectItem.setCoreFilterId(attachId);
                    newInfo = EffectResourceManager.getInstance().getEffectItem(attachId);
                    if (newInfo != null) {
                        effectItem.setColor(newInfo.getColor());
                        effectItem.setDuration(newInfo.getDuration());
                    }
                } else if (EffectResourceManager.getInstance().registerEffect(getContext(), effectItem)) {
                    EffectResourceManager.getInstance().putFilterId(effectItem.getFile(), effectItem.getCoreFilterId());
                }
            }
        }
        // Any refresh already queued is replaced by one that shows the updated items.
        handler.removeMessages(msgRefresh);
        handler.sendEmptyMessage(msgRefresh);
    }

    private void seekPlaybackTo(int position) {
        // Moves only the timeline and selection; callers that need the frame to change seek the
        // player themselves.
        updateTimelineScroll(position, false);
        updateForPosition(position);
    }

    private void pausePlayback() {
        // isPaused is set before pausing so the auto scroller's callback honours the paused state
        // at once.
        isPaused = true;
        player.pause();
        resetPlayIcon();
    }

    private void startPlayback() {
        // An open range edit that is not tracking the playhead is closed before playback resumes.
        if (selectedRange != null && !rangeSelected) {
            finishRangeEdit();
        }
        isPaused = false;
        player.start();
        playStateButton.setImageResource(R.drawable.vepub_btn_edit_pause);
    }

    private void togglePlayback() {
        if (player.isPlaying()) {
            pausePlayback();
        } else {
            startPlayback();
        }
    }

    private void updateTimelineScroll(int position, boolean fromUser) {
        // While a range is tracked, its timeline bar grows to the current position; position 0 is
        // skipped so a reset does not collapse the bar.
        if (selectedRange != null && rangeSelected && position != 0) {
            thumbLines.updateRange(selectedRange.getFilterId(),
                    TimeUtils.secondsToMs(selectedRange.getStartTime()),
                    position);
        }
        scrollTimelineTo(timeToScrollX(position));
        updateProgressView(position, fromUser);

    }

    private int timeToScrollX(long time) {
        // Converts milliseconds to scroll pixels by the timeline's width per video length; with no
        // timeline view it returns 0.
        if (thumbLines != null)
            return (int) (time * (thumbLines.getThumbWidth() / videoDuration));
        return 0;
    }

    private void updateProgress(int time) {
        updateProgressView(time, false);
    }

    private boolean canInsertAt(int position, boolean showToast) {
        // Negative positions count as 0. The window is head limit a to c minus d plus a, where c
        // is duration minus 10 minus both limits and d is the smaller of c/20 and 500; with both
        // limits 0 and a 10010 ms video, c is 10000, d is 500 and 0 to 9500 ms is allowed.
        position = Math.max(0, position);
        int a = TimelineParams.getInstance().getHeadLimit();
        if (position < a) {
            if (showToast)
                showErrorToast(R.string.addeffects_video_head_failed);
            return false;
        }

        // A position past c is rejected before the near-end check, so that check only narrows the
        // window further.
        int b = TimelineParams.getInstance().getTailLimit(), c = player.getDuration() - 10 - b - a;
        if (position > c) {
            if (showToast)
                showErrorToast(R.string.addeffects_video_end_failed);
            return false;
        }

        // With both limits 0 and a 4010 ms video, c is 4000 and d is 200, so positions above 3800
        // ms are rejected here.
        int d = Math.min(c / 20, 500);
        if (position > c - d + a) {
            if (showToast)
                showErrorToast(R.string.addeffects_video_between_failed);
            return false;
        }
        return true;
    }

    private void confirmDiscard() {
        // The dialog cannot be dismissed by touching outside (false), so the user must pick cancel
        // or confirm.
        DialogUtils.createAlertDialog(getActivity(), mContext.getString(R.string.dialog_tips), mContext.getString(R.string.cancel_all_changed),
                mContext.getString(R.string.cancel),
                (dialogInterface, i) -> ignoreClick(dialogInterface, i),
                mContext.getString(R.string.sure),
                (dialogInterface, which) -> onDiscardConfirmed(dialogInterface, which),
                false, null).show();
    }

    /**
     * Cancel does nothing, leaving the add panel and its pick as they are.
     */
    private static void ignoreClick(DialogInterface dialogInterface, int i) {
    }

    private void saveRanges() {
        // Replaces the list reference with the merged result; the player sees it only after a host
        // update call.
        effectInfos = merger.merge(appliedRanges, timeEffectState);
    }

    private void refreshAfterRemove() {
        // Rebuilds the timeline from the current list, clears selection, returns to idle, and
        // re-selects whatever lies at the scroll position.
        syncSubInfos();
        clearSelection();
        setEditorState(0);
        updateSelectionFromProgress();
    }

    private void syncSubInfos() {
        ArrayList<SubInfo> list = new ArrayList<>();
        // Builds the timeline's range list in milliseconds from each tagged effect.
        for (int i = 0; i < effectInfos.size(); i++) {
            EffectInfo info = effectInfos.get(i);
            if (info.getTag() instanceof EffectsTag) {
                EffectsTag tag = (EffectsTag) info.getTag();
                list.add(new SubInfo(TimeUtils.secondsToMs(info.getStartTime()),
                        TimeUtils.secondsToMs(info.getEndTime()), tag.getNId()));
            } else {
                // Entries without an effects tag are dropped from the list
                effectInfos.remove(info);
                i--;
            }
        }
        if (thumbLines != null) {
            thumbLines.setSubInfos(list);
        }
    }

    private void setupTimeline() {
        // Keeps the earlier length when the player reports 0, so the timeline scale never uses a
        // zero length from the player.
        videoDuration = player.getDuration() == 0 ? videoDuration : player.getDuration();
        // Half the screen width is passed as the timeline's start offset.
        initThumbLines(CoreUtils.getMetrics().widthPixels / 2, thumbLines, videoDuration, timelineScroll);
        thumbLines.setSceneList(sceneHost.getSceneList());
        if (showPlayState) {
            thumbLines.refresh();
            playStateButton.setVisibility(View.VISIBLE);
        }
    }

    private void setupPanels() {
        // Without a player the host reports an error and nothing else is set up.
        if (player == null) {
            host.showError();
            return;
        }
        player.addListener(playerListener);
        videoDuration = player.getDuration();
        // Order matters: the timeline needs videoDuration, and loadEffectRanges reads the
        // effectInfos list that loadEffectList sets.
        setupTimeline();
        loadEffectList();
        loadEffectRanges();
        thumbLines.setEnableAnim(false);
        if (host != null) {
            host.onSetup();
        }
        // Cleared before loading, so the sort callback below does not append the time-effect
        // category.
        canAddEffect = false;
        EffectsHelper = new SortLoader(new SortLoader.SortLoadCallback() {
            @Override
            public void onSortLoaded(ArrayList<ISortApi> list) {
                // Rebuilds the category list on each load, skipping names the data adapter
                // excludes.
                sortApis.clear();
                if (list != null && list.size() > 0) {
                    for (int i = 0; i < list.size(); i++) {
                        ISortApi item = list.get(i);
                        if (!EffectsDataAdapter.isExcludedSort(item.getName())) {
                            sortApis.add(item);
                        }
                    }
                }
                if (canAddEffect) {
                    ISortApi addItem = createDefaultSortApi();
                    sortApis.add(addItem);
                }
                sortAdapter.setData(sortApis, 0);
                if (sortApis.size() > 0) {
                    ISortApi info = sortApis.get(0);
                    // The first category is the one displayed; every category is requested, but
                    // onDataLoaded drops data for ids other than displayedSortId.
                    displayedSortId = info.getId();
                    EffectsHelper.selectSort(info.getId(), info.getName());
                    for (int i = 1, listSize = sortApis.size(); i < listSize; i++) {
                        info = sortApis.get(i);
                        EffectsHelper.selectSort(info.getId(), info.getName());
                    }
                }
            }

            @Override
            public void onDataLoaded(List list, String id) {
                DialogUtils.dismissLoading();
                // Late results for a category the user has left are ignored; with no category
                // chosen yet, all results pass.
                if (displayedSortId != null && !TextUtils.equals(id, displayedSortId)) return;
                dataAdapter.setSortIndex(sortAdapter.getChecked());
                if (handler != null) {
                    // Only the latest list reaches the handler, which sets it as effectItems.
                    handler.removeMessages(msgSetList);
                    handler.obtainMessage(msgSetList, list).sendToTarget();
                }
            }

            @Override
            public void onListLoaded(List effects) {
            }

            @Override
            public void onFailed() {
                DialogUtils.dismissLoading();
            }
        }, typeUrl, paramUrl, "specialeffects");
        // region create menu adapter
        sortAdapter = new SortAdapter(getContext(), Glide.with(this));
        sortRecycler.setLayoutManager(new WrapContentLinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        sortRecycler.setAdapter(sortAdapter);
        sortAdapter.setOnItemClickListener((pos, data) -> onSortItemClick(pos, data));
        // endregion

        // region create data adapter
        dataAdapter = new EffectsDataAdapter(getContext(), Glide.with(this));
        dataRecycler.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        ((SimpleItemAnimator) dataRecycler.getItemAnimator()).setSupportsChangeAnimations(false);
        dataRecycler.setAdapter(dataAdapter);
        dataRecycler.setListener(new ParallaxRecyclerView.ScrollStateListener() {
            @Override
            public void onScrolled(int i) {
            }

            @Override
            public void onScrollStart() {
                // Category thumbnails stop loading while the item list scrolls and resume when it
                // stops.
                sortAdapter.pauseLoading();
            }

            @Override
            public void onScrollEnd() {
                sortAdapter.resumeLoading();
            }
        });
        dataAdapter.setShowSortHeader(true);
        dataAdapter.setItemSelectListener(new EffectsDataAdapter.ItemSelectListener() {
            @Override
            public void onItemSelected(EffectItem item) {
                // Picks count only while the add panel is open; otherwise they are logged and
                // ignored.
                if (addLayout != null && addLayout.getVisibility() == View.VISIBLE) {
                    // Tapping the picked item again cancels the pick: the preview effects are
                    // cleared by pushing an empty list and playback resumes.
                    if (pendingEffect != null &&
                            TextUtils.equals(item.getUrl(), pendingEffect.getUrl())) {
                        pendingEffect = null;
                        dataAdapter.clearSelection();
                        host.updateEffects(new ArrayList<>());
                        player.start();
                    } else {
                        // A new pick marks the panel as changed and starts its preview at
                        // insertPosition.
                        hasUnsavedChanges = true;
                        pendingEffect = item;
                        playEffectPreview(item);
                    }
                } else {
                    Log.e(TAG, "onItemClick: give up add effect.. ");
                }
            }

            @Override
            public VirtualVideoView getVideoView() {
                return host.getVideoView();
            }
        });
        // The loader starts only with both URLs present; otherwise the loading dialog closes and
        // an error toast shows.
        if (!TextUtils.isEmpty(typeUrl) && !TextUtils.isEmpty(paramUrl)) {
            EffectsHelper.load();
        } else {
            DialogUtils.dismissLoading();
            showErrorToast(R.string.net_url_error);
        }
        // endregion

        // region create timeline adapter
        effectsAdapter = new EffectsAdapter();
        LinearLayoutManager lm = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        effectRecycler.setLayoutManager(lm);
        effectRecycler.setAdapter(effectsAdapter);
        // The auto scroller reports a time when the user scrolls the effect list; onEffectScrollTo
        // acts on it only while paused.
        autoScroller = new RecyclerAutoScroller(effectRecycler, lm,
                effectsAdapter, time -> onEffectScrollTo(time));
        autoScroller.start();
        // Tapping an applied effect in the list selects it for editing.
        effectsAdapter.setOnItemClickListener((OnItemClickListener<EffectInfo>) (i, effect) -> onEffectItemClick(i, effect));
        // endregion create timeline adapter
    }

    private void onSortItemClick(int pos, Object data) {
        // The data adapter learns the new category before the items arrive, so its header and
        // selection match.
        if (dataAdapter != null) dataAdapter.setSortIndex(pos);
        // With canAddEffect, the last category is the local time-effect category, built from two
        // fixed items instead of a network load.
        if (canAddEffect && pos == sortAdapter.getItemCount() - 1) {
            effectItems = new ArrayList<>();
            // The icon is a drawable resource id given as a string, and the type is
            // effectTypeName, so these items take the time-effect path.
            EffectItem info1 = new EffectItem(getString(R.string.effect_time_slow), null,
                    String.valueOf(R.drawable.vepub_effect_time_slow), 0, effectTypeName);
            EffectItem info2 = new EffectItem(getString(R.string.effect_time_repeat), null,
                    String.valueOf(R.drawable.vepub_effect_time_repeat), 0, effectTypeName);
            effectItems.add(info1);
            effectItems.add(info2);
            dataAdapter.setShowSortHeader(false);
            handler.removeMessages(msgRefresh);
            handler.sendEmptyMessage(msgRefresh);
        } else {
            // In English, two category names are replaced by the literal type strings the rest of
            // this class compares against.
            String name = sortAdapter.getItem(pos).getName().trim();
            if (ChangeLanguageHelper.isEn(getContext())) {
                if ("Freeze-Frame".equals(name)) {
                    name = "定格";
                } else if ("Transition".equals(name)) {
                    name = "转场";
                }
            }
            // The category id, passed in data, becomes the displayed id before the load is
            // requested, so its results are not filtered out.
            displayedSortId = (String) data;
            EffectsHelper.selectSort((String) data, name);
        }
    }

    private void finishRangeEdit() {

        // Nothing to finish without an open range edit.
        if (selectedRange == null) {
            return;
        }
        if (rangeSelected) {
            pausePlayback();
            // The edited range ends at the playhead, or at the video end when playback has just
            // finished.
            float endTime = TimeUtils.msToSeconds(player.getCurrentPosition());
            if (playbackFinished) {
                endTime = TimeUtils.msToSeconds(player.getDuration());
            }
            // The last range and last list entry are treated as the pair being edited; an empty
            // range list skips both updates.
            int index = appliedRanges.size() - 1;
            if (index >= 0) {
                // An end before the start is replaced by the video end; a range starting at 5 s
                // with the playhead at 3 s ends at the video length.
                if (selectedRange.getStartTime() > endTime) {
                    endTime = TimeUtils.msToSeconds(player.getDuration());
                }
                EffectInfo infoItem = effectInfos.get(index);
                infoItem.setTimelineRange(selectedRange.getStartTime(), endTime);
                host.updateEffects(effectInfos);
            }
            if (index >= 0) {
                EffectRange effect = appliedRanges.get(index);
                effect.setStartTime(selectedRange.getStartTime());
                effect.setEndTime(endTime);
                thumbLines.updateRange(effect.getId(),
                        MiscUtils.s2ms(effect.getStartTime()), MiscUtils.s2ms(effect.getEndTime()));
            }
            thumbLines.clearSelection();
            lastInfoHash = -1;
        }
        // The edit always closes, even when the range was not tracked, and the selection is
        // re-read from the timeline position.
        selectedRange = null;
        setEditorState(0);
        updateSelectionFromProgress();
    }

    private void onEffectScrollTo(int ms) {
        // Scrolling the effect list moves playback only while paused, so it does not fight the
        // player's own progress updates.
        if (!isPaused)
            return;
        if (player != null)
            player.seekTo(ms);
        updateTimelineScroll(ms, true);
    }

    private void updateProgressView(int ms, boolean fromUser) {
        // Negative times show as 0; the text, the timeline and the effect list all move to the
        // same time.
        if (ms < 0)
            ms = 0;
        progressText.setText(TimeFormatUtils.formatTime(ms, true, true));
        thumbLines.setDuration(ms);

        int scrollItemIndex = effectsAdapter.updateTime(ms);
        if (scrollItemIndex != lastScrollPosition) {
            // Scrolls the list only when the change did not come from the user, who is already
            // scrolling it.
            if (!fromUser) {
                BaseFragment.scrollRecyclerTo(scrollItemIndex, effectRecycler);
            }
            lastScrollPosition = scrollItemIndex;
        }
        // The effect list is shown only when more than one effect is active at this time, so the
        // user can choose between overlapping effects.
        if (effectsAdapter.countActiveAt(ms) > 1) {
            effectRecycler.setVisibility(View.VISIBLE);
        } else {
            effectRecycler.setVisibility(View.GONE);
        }
    }

    private void setEditorState(int state) {
        // State 0 is idle, 1 has an effect selected, 2 shows the add panel, and 3 keeps the menu
        // with editing enabled; other values change nothing.
        if (state == 0) {
            if (panelHost != null)
                panelHost.setPanelEnabled(true);
            editItemButton.setEnabled(false);
            addItemButton.setVisibility(View.VISIBLE);
            deleteItemButton.setEnabled(false);
            menuLayout.setVisibility(View.VISIBLE);
            addLayout.setVisibility(View.GONE);
            // Only the idle state resets the add button's label, which handleAddButton uses to
            // choose its action.
            addItemButton.setText(getText(R.string.add_effect));
        } else if (state == 1) { // Effect selected
            editItemButton.setEnabled(true);
            addItemButton.setVisibility(View.VISIBLE);
            deleteItemButton.setEnabled(true);
            menuLayout.setVisibility(View.VISIBLE);
            addLayout.setVisibility(View.GONE);
        } else if (state == 2) { // Add effect
            if (panelHost != null)
                panelHost.setPanelEnabled(false);
            // State 2 returns early when the insert point is outside the allowed window;
            // canInsertAt shows the reason.
            if (!canInsertAt(insertPosition, true))
                return;

            editItemButton.setEnabled(true);
            addItemButton.setVisibility(View.VISIBLE);
            deleteItemButton.setEnabled(false);
            menuLayout.setVisibility(View.GONE);
            addLayout.setVisibility(View.VISIBLE);

        } else if (state == 3) {
            if (panelHost != null)
                panelHost.setPanelEnabled(false);
            editItemButton.setEnabled(true);
            addItemButton.setVisibility(View.VISIBLE);
            deleteItemButton.setEnabled(false);
            menuLayout.setVisibility(View.VISIBLE);
            addLayout.setVisibility(View.GONE);
        }
    }

    private void addTimeEffect(EffectItem effect, int time, boolean preview) {
        // The type comes from the item's display name; an unknown name gives NONE, which the
        // delete action treats as no time effect.
        EffectType type = EffectType.NONE;
        if (effect.getName().equals(getString(R.string.effect_time_slow))) {
            type = EffectType.SLOW;
        } else if (effect.getName().equals(getString(R.string.effect_time_repeat))) {
            type = EffectType.REPEAT;
        }
        timeEffectState.setType(type);
        // For preview, time effects default to 3 seconds.
        timeEffectState.setStart(TimeUtils.msToSeconds(time));
        float videoEnd = TimeUtils.msToSeconds(player.getDuration());
        timeEffectState.setEnd(Math.min(timeEffectState.getStart() + 3f, videoEnd));
        // Apply the effect.
        saveRanges();
        // Refresh.
        host.updateTimeEffect(effectInfos, TimeUtils.secondsToMs(timeEffectState.getStart()));
        // Only previews start playback; confirmed additions leave the player paused.
        if (preview) {
            startPlayback();
        }
    }

    private void onEffectItemClick(int pos, EffectInfo info) {
        // Opens a range edit on the tapped effect with tracking off, so playback or progress
        // closes it.
        selectedIndex = pos;
        rangeSelected = false;
        setEditorState(1);
        pausePlayback();
        lastInfoHash = info.hashCode();
        int current = player.getCurrentPosition();
        // A playhead outside the effect is moved 10 ms inside it; for an effect at 4.0 to 6.0 s
        // with the playhead at 2000 ms, playback seeks to 4010.
        if (TimeUtils.secondsToMs(info.getStartTime()) > current) {
            int seekTime = TimeUtils.secondsToMs(info.getStartTime()) + 10;
            player.seekTo(seekTime);
            seekPlaybackTo(seekTime);
        } else if (TimeUtils.secondsToMs(info.getEndTime()) < current) {
            int seekTime = TimeUtils.secondsToMs(info.getEndTime()) - 10;
            player.seekTo(seekTime);
            seekPlaybackTo(seekTime);
        }
        EffectsTag tag = (EffectsTag) info.getTag();
        int nid = tag.getNId();
        // The copy keeps the effect's filter id, url, times and tag id; its colour is 0.
        selectedRange = new EffectRange(info.getFilterId(), tag.getUrl(), info.getStartTime(),
                info.getEndTime(), 0, nid);
        updateTimelineMode(info, tag);
        if ("转场".equals(tag.getEffectType())) {
            thumbLines.setNeedOverall(true);
        }
        // The timeline focuses and highlights the tapped range by its tag id.
        thumbLines.focusRange(nid);
        thumbLines.selectRange(tag.getNId());
        updateTimelineMode(info, tag);
    }

    private void onFastEndClick(View view) {
        if (player.isPlaying()) {
            player.pause();
            playStateButton.setImageResource(R.drawable.vepub_btn_edit_play);
        }
        // Playback seeks 50 ms before the end while the timeline scrolls to the full length.
        int target = videoDuration - 50;
        player.seekTo(target);
        scrollTimelineTo(timeToScrollX(videoDuration));
        updateProgressView(target, false);
    }

    private void onEditItemClick(View v) {
        // Edit mode replaces the effect under the cursor: its index is kept, the current list is
        // saved for a discard, and the add panel opens at the playhead.
        editMode = true;
        loadOriginalEffects();
        editingIndex = selectedIndex;
        editingExisting = true;
        lastInfoHash = -1;
        pausePlayback();
        insertPosition = player.getCurrentPosition();
        setEditorState(2);
        EffectInfo info = TimeUtils.findEffectAt(effectsAdapter.getEffects(), insertPosition, -1);
        if (info != null) {
            EffectsTag tag = (EffectsTag) info.getTag();
            // The category bar jumps to the effect's type, and 500 ms later the handler highlights
            // the effect in the item list.
            sortAdapter.selectType(tag.getEffectType());
            previewEffectId = info.getFilterId();
            handler.removeMessages(msgPreview);
            handler.sendEmptyMessageDelayed(msgPreview, 500);
        }
        if (panelListener != null) {
            // The value 8 passed to the listener equals View.GONE, matching the hidden menu.
            panelListener.onMenuVisibilityChanged(8);
        }
    }

    private void onAddItemClick(View v) {
        // Add mode: the current list is saved for a discard before the panel opens.
        editMode = false;
        loadOriginalEffects();
        handleAddButton();
    }

    private void onDeleteItemClick(View v) {
        deleteSelectedEffect();
    }

    private void onPlayClick(View v) {
        togglePlayback();
    }

    private void onBackClick(View v) {
        getActivity().onBackPressed();
    }

    private void updateTimelineMode(EffectInfo info, EffectsTag tag) {
        // Both branches need the overall view; only moveItem differs, keeping time effects and the
        // two fixed types from being dragged as a whole.
        if (info.getEffectType() == EffectType.SLOW ||
                info.getEffectType() == EffectType.REPEAT ||
                info.getEffectType() == EffectType.REVERSE ||
                "定格".equals(tag.getEffectType()) ||
                "转场".equals(tag.getEffectType())) {
            thumbLines.setMoveItem(false);
            thumbLines.setNeedOverall(true);
        } else {
            thumbLines.setMoveItem(true);
            thumbLines.setNeedOverall(true);
        }
    }

    private void playEffectPreview(EffectItem item) {
        // A zero insertPosition counts as unset and takes the playhead; otherwise playback returns
        // to the saved point before previewing.
        if (insertPosition == 0) {
            insertPosition = player.getCurrentPosition();
        } else {
            player.seekTo(insertPosition);
        }
        int filterId = EffectResourceManager.getInstance().getFilterId(item.getFile());

        // Time effects preview through timeEffectState, and the handler pauses playback once the
        // effect's length has passed.
        if (effectTypeName.equals(item.getType())) {
            addTimeEffect(item, insertPosition, true);
            handler.removeMessages(msgAfterAdd);
            handler.sendEmptyMessageDelayed(msgAfterAdd, TimeUtils.secondsToMs(timeEffectState.getDuration()));
        } else if (filterId != 0) {
            float startTime = TimeUtils.msToSeconds(insertPosition);
            float videoEnd = TimeUtils.msToSeconds(player.getDuration());
            // The preview range follows addEffect's rules: a start past the end becomes 0 and the
            // end is capped at the video end.
            if (startTime >= videoEnd) {
                startTime = 0;
            }
            if ("定格".equals(item.getType()) && item.getDuration() == 0) {
                item.setDuration(3f);
            }
            float endTime = startTime + item.getDuration();
            // A non-positive length still previews for 3 s.
            if (item.getDuration() <= 0) {
                endTime += 3f;
            }
            if (endTime > videoEnd) {
                endTime = videoEnd;
            }
            // The player receives a list holding only the previewed effect, so other applied
            // effects are not shown during the preview.
            ArrayList<EffectInfo> list = new ArrayList<>();
            isPaused = false;
            if (item.getDuration() > 0) {
                EffectInfo info2Draw = new EffectInfo(filterId);
                info2Draw.setTimelineRange(startTime, endTime);
                list.add(info2Draw);
                host.updateEffects(list);
                player.start();
                handler.removeMessages(msgAfterAdd);
                // The "定格" type pauses after exactly its length; other types pause one second
                // after the effect ends.
                if ("定格".equals(item.getType())) {
                    handler.sendEmptyMessageDelayed(msgAfterAdd, TimeUtils.secondsToMs(item.getDuration()));
                } else {
                    handler.sendEmptyMessageDelayed(msgAfterAdd, TimeUtils.secondsToMs(item.getDuration() + 1));
                }
            } else {
                EffectInfo info2Draw = new EffectInfo(filterId);
                info2Draw.setTimelineRange(startTime, endTime);
                list.add(info2Draw);
                host.updateEffects(list);
                player.start();
                handler.removeMessages(msgAfterAdd);
                // Effects without a length pause after one second.
                handler.sendEmptyMessageDelayed(msgAfterAdd, 1000);

            }
        }
    }
    // endregion

    private void loadEffectRanges() {
        // Effects
        for (EffectInfo info : effectInfos) {
            float start = info.getStartTime();
            float end = info.getEndTime();
            if (info.getFilterId() != -1) {
                EffectItem effect = EffectResourceManager.getInstance().getEffectItem(info.getFilterId());
                // Red is used when the registered item for this filter id is not found.
                int color = Color.RED;
                if (effect != null) {
                    color = effect.getColor();
                }
                Object tag = info.getTag();
                if (tag instanceof EffectsTag) {
                    EffectsTag tagInfo = (EffectsTag) tag;
                    EffectRange range;
                    // A range stored as 0 to 0 covers the whole video.
                    if (start == end && start == 0) {
                        range = new EffectRange(info.getFilterId(), tagInfo.getUrl(),
                                start, TimeUtils.msToSeconds(videoDuration), color, tagInfo.getNId());
                    } else {
                        range = new EffectRange(info.getFilterId(), tagInfo.getUrl(),
                                start, end, color, tagInfo.getNId());
                    }
                    range.setName(tagInfo.getName());
                    range.setEffectType(tagInfo.getEffectType());
                    range.setTimeType(info.getEffectType());
                    appliedRanges.add(range);
                }
            }
        }
    }

    private void loadEffectList() {
        // appliedRanges is emptied here and refilled by loadEffectRanges, so setupPanels must call
        // both in that order.
        appliedRanges.clear();
        effectInfos = host.getEffectInfos();
        // The host's own list is cleared and refilled from EditHistory, so the host and this
        // fragment share one list object until saveRanges replaces it.
        effectInfos.clear();
        effectInfos.addAll(EditHistory.getInstance(getContext()).getEffects());
        snapshotInfos.clear();
        snapshotInfos.addAll(effectInfos);
        timeEffectState = new TimeEffectState(getContext());
        // Each time effect overwrites the state, so the last one in the list is kept.
        for (EffectInfo info : effectInfos) {
            float start = info.getStartTime();
            float end = info.getEndTime();
            EffectType type = info.getEffectType();
            if (type == EffectType.REPEAT ||
                    type == EffectType.REVERSE ||
                    type == EffectType.SLOW) {
                // Time effects.
                timeEffectState.setType(type);
                timeEffectState.setStart(start);
                timeEffectState.setEnd(end);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = getContext();
        // The casts throw ClassCastException if the context or activity does not implement these
        // interfaces; player stays null for other activities.
        this.host = (EffectsHost) context;
        this.sceneHost = (CoverListener) getActivity();
        if (getActivity() instanceof VideoEditorView) {
            this.player = (VideoEditorView) getActivity();
        }
        Bundle arguments = getArguments();
        // Read here, before setupPanels checks them; a blank typeUrl becomes null.
        typeUrl = arguments.getString("param_type_url");
        typeUrl = TextUtils.isEmpty(typeUrl) ? null : typeUrl.trim();
        paramUrl = arguments.getString("param_url");
        // Resources must be loaded before the time-effect name is read from the merger.
        merger.loadResources(getResources());
        effectTypeName = merger.getTimeEffectName();
    }

    private VideoEditorView.StateListener playerListener = new VideoEditorView.StateListener() {
        @Override
        public void onReset() {
            // Playback has reached its end; the UI moves to the end point.
            playbackFinished = true;
            resetPlaybackUi();
            // When the add button shows complete at that moment, playback and the timeline return
            // to 0 and any open range edit is closed.
            if (addItemButton.getText().toString().equals(mContext.getString(R.string.complete))) {
                player.seekTo(0);
                seekPlaybackTo(0);
                finishRangeEdit();
            }
        }

        @Override
        public void onProgress(int current, int duration) {
            playbackFinished = false;
            // Each tick moves the timeline and selection to the playhead.
            seekPlaybackTo(current);
            // An open range edit that is not tracking the playhead is closed as soon as playback
            // runs.
            if (!rangeSelected && selectedRange != null) {
                if (player.isPlaying()) {
                    finishRangeEdit();
                }
            }
        }

        @Override
        public void onComplete() {
            playbackFinished = false;
            if (resumeAfterEdit) {
                setupTimeline();
                resumeAfterEdit = false;
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Until the first scroll end, the scroll listener seeks by player position rather than by
        // scroll progress.
        timelineReady = false;
        lastInfoHash = 0;
        mRoot = inflater.inflate(R.layout.vepub_fragment_effects, container, false);
        TAG = "EffectsFragment";
        bindViews();
        setupPanels();

        // Pause player.
        pausePlayback();
        // Timeline scroll position.
        insertPosition = player.getCurrentPosition();
        // The timeline starts scrolled to the current playhead, which becomes the default insert
        // point.
        timelineScroll.setPreScrollX(timeToScrollX(insertPosition));
        updateProgressView(insertPosition, false);

        return mRoot;
    }

    //region bindView
    private void bindViews() {
        menuLayout = (LinearLayout) findViewById(R.id.ll_menu);
        addLayout = (LinearLayout) findViewById(R.id.ll_add);
        effectRecycler = (RecyclerView) findViewById(R.id.recyclerView);
        timeLayout = (LinearLayout) findViewById(R.id.llTime);
        progressText = (TextView) findViewById(R.id.tvAddProgress);
        totalDurationText = (TextView) findViewById(R.id.tv_total_duration);
        fastStartButton = (ImageView) findViewById(R.id.btn_fast_start);
        fastEndButton = (ImageView) findViewById(R.id.btn_fast_end);
        timelineScroll = (TimelineHorizontalScrollView) findViewById(R.id.priview_subtitle_line);
        thumbLines = (ThumbNailLines) findViewById(R.id.subline_view);
        playStateButton = (ImageView) findViewById(R.id.ivPlayerState);
        editItemButton = (ExtButton) findViewById(R.id.btn_edit_item);
        addItemButton = (ExtButton) findViewById(R.id.btn_add_item);
        // Bounds must be set because setCompoundDrawables draws the drawable at its bounds.
        Drawable top = ContextCompat.getDrawable(mContext, R.drawable.vepub_ic_effect);
        top.setBounds(0, 0, top.getMinimumWidth(), top.getMinimumHeight());
        addItemButton.setCompoundDrawables(null, top, null, null);
        deleteItemButton = (ExtButton) findViewById(R.id.btn_del_item);
        copyItemButton = (ExtButton) findViewById(R.id.btn_copy_item);
        copyItemButton.setEnabled(false);
        sortRecycler = (RecyclerView) findViewById(R.id.rv_sort);
        dataRecycler = (ParallaxRecyclerView) findViewById(R.id.rv_data);

        // Touch and scroll listeners are attached before the timeline is configured.
        setTouchListener();
        thumbLines.setCantouch(true);
        thumbLines.setMoveItem(true);
        thumbLines.setEnableRepeat(true);
        thumbLines.setNeedOverall(true);
        thumbLines.setSubtitleThumbNailListener(new SubtitleThumbNailListener() {
            // These fields carry the drag state from onMove to onTouchUp.
            int start;
            int end;
            int previousStart;
            int index;
            boolean moved;
            boolean pending = false;

            @Override
            public void onMove(int i, int sTime, int eTime) {
                timeLayout.setVisibility(View.GONE);
                previousStart = start;
                start = sTime;
                end = eTime;
                moved = false;
                index = i;
                if (player != null) {
                    isDragging = true;
                    // A pressed thumb other than 1 or 2 marks the drag as a move of the whole
                    // range; the player follows the scroll position during the drag.
                    if (thumbLines.getPressedThumb() != 2 && thumbLines.getPressedThumb() != 1) {
                        moved = true;
                    }
                    int target = timelineScroll.getProgress();
                    player.seekTo(target);
                    updateProgress(target);
                }
                if (moved) {
                    // The arrows show the drag direction by comparing the new start with the
                    // previous one; equal starts leave them unchanged.
                    if (sTime > previousStart) {
                        findViewById(R.id.arrow_left).setVisibility(View.GONE);
                        findViewById(R.id.arrow_right).setVisibility(View.VISIBLE);
                    } else if (sTime < previousStart) {
                        findViewById(R.id.arrow_left).setVisibility(View.VISIBLE);
                        findViewById(R.id.arrow_right).setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onDown() {
                pausePlayback();
            }

            @Override
            public void onTouchUp() {
                timeLayout.setVisibility(View.VISIBLE);
                isDragging = false;
                if (moved) {
                    player.seekTo(timelineScroll.getProgress());
                    findViewById(R.id.arrow_left).setVisibility(View.GONE);
                    findViewById(R.id.arrow_right).setVisibility(View.GONE);
                }
                isDragging = false;
                // Maps the timeline index to appliedRanges; a result outside the list leaves the
                // ranges untouched.
                int sourceIndex = merger.findRangeIndex(appliedRanges, index);
                int currentPosition = player.getCurrentPosition();
                if (sourceIndex >= 0 && appliedRanges.size() > sourceIndex) {
                    EffectRange range = appliedRanges.get(sourceIndex);
                    if (range != null) {
                        // The dragged times in milliseconds become the range's seconds, and the
                        // rebuilt list goes to the player at once.
                        range.setStartTime(TimeUtils.msToSeconds(start));
                        range.setEndTime(TimeUtils.msToSeconds(end));
                        appliedRanges.set(sourceIndex, range);
                        saveRanges();
                        host.updateEffects(effectInfos);
                        float current = MiscUtils.ms2s(currentPosition);
                        // If the playhead is no longer inside the moved range, nothing stays
                        // selected.
                        if (range.getStartTime() > current || current > range.getEndTime()) {
                            sourceIndex = -1;
                        }
                    }
                }
                updateEffectAdapter(sourceIndex);
                // Resets the drag index for the next drag.
                index = 0;
                pending = false;
                if (sourceIndex >= 0) {
                    updateEffectSelection(currentPosition, sourceIndex);
                } else {
                    clearPreviewSelection();
                }
            }
        });

        playStateButton.setOnClickListener(v -> onPlayClick(v));
        editItemButton.setOnClickListener(b -> {
            onEditItemClick(b);
        });
        addItemButton.setOnClickListener(b -> {
            onAddItemClick(b);
        });
        deleteItemButton.setOnClickListener(b -> {
            onDeleteItemClick(b);
        });

        // When title buttons are hidden, the play row stays; otherwise the play row is hidden.
        if (hideTitleButtons) {
            findViewById(R.id.btnLeft).setVisibility(View.GONE);
            findViewById(R.id.btnRight).setVisibility(View.GONE);

        } else {
            findViewById(R.id.llPlay).setVisibility(View.GONE);

        }

        findViewById(R.id.btnLeft).setOnClickListener(b -> {
            onBackClick(b);
        });
        findViewById(R.id.ivEffectCancel).setOnClickListener(b -> onCancelClick(b));
        findViewById(R.id.ivEffectSure).setOnClickListener(b -> onConfirmClick(b));
        findViewById(R.id.btnRight).setOnClickListener(b -> onNextClick(b));


        // Shows the total length once, read from the player when the views are bound.
        totalDurationText.setText(TimeFormatUtils.formatTime(player.getDuration(), true, true));
        fastStartButton.setOnClickListener(b -> onFastStartClick(b));
        fastEndButton.setOnClickListener(b -> onFastEndClick(b));
    }

    //endregion

    // region other lifecycle
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any queued timeline refresh and releases the timeline view, nulling it so later
        // checks skip it.
        handler.removeMessages(msgRefreshTimeline);
        if (thumbLines != null) {
            thumbLines.release(true);
            thumbLines = null;
        }
    }

    public void resetPlayIcon() {
        // Safe to call before views exist, since the button may still be null.
        if (playStateButton != null)
            playStateButton.setImageResource(R.drawable.vepub_btn_edit_play);
    }

    public void onFocusChanged(boolean focus) {
        // On regaining focus, the icon and isPaused are re-synced with whether the player is
        // actually playing.
        if (focus) {
            if (player.isPlaying()) {
                startPlayback();
            } else {
                pausePlayback();
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Detaches from the player and the timeline and empties the handler, so no callback
        // touches views after they are destroyed.
        handler.removeMessages(msgRefreshTimeline);
        player.removeListener(playerListener);
        if (autoScroller != null)
            autoScroller.stop();
        super.onDestroyView();
        timelineScroll.removeScrollListener(timelineScrollListener);
        timelineScroll.setViewTouchListener(null);
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The play icon returns to its paused look whenever the fragment pauses.
        resetPlayIcon();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        clearSelection();
        // Posted rather than called, so the idle reset runs after the current message, once view
        // creation returns.
        handler.post(() -> resetToIdle());
    }
    // endregion

    public boolean isMenuLayoutVisible() {
        // Tells callers whether the main menu rather than the add panel is showing.
        return menuLayout.getVisibility() == View.VISIBLE;
    }

    private ISortApi createDefaultSortApi() {
        ISortApi info = new ISortApi();
        // A fixed id and the time-effect name identify the synthetic time category.
        info.setId("555");
        info.setName(effectTypeName);
        return info;
    }

    private TimelineScrollListener timelineScrollListener = new TimelineScrollListener() {
        private int getSeekPosition() {
            // Uses the player's position until the timeline has finished one scroll, then the
            // scroll progress.
            return timelineReady ? timelineScroll.getProgress() :
                    player.getCurrentPosition();
        }

        @Override
        public void onScrolling(View v, int deltaX, int activePointerId, boolean touching) {
            // Reads as not touching, or touching the thumbnail line while paused; a finger drag of
            // the timeline during playback does not seek.
            if (!touching || thumbLines.isTouching() && !player.isPlaying()) {
                int time = getSeekPosition();
                // Each seek is clamped to 0 through the player's length.
                time = Math.max(0, Math.min(player.getDuration(), time));
                player.seekTo(time);

                updateProgress(time);
                updateForPosition(time);
            }
        }

        @Override
        public void onScrollEnd(View v, int deltaX, int activePointerId, boolean touching) {
            if (!touching) {
                int time = getSeekPosition();
                time = Math.max(0, Math.min(player.getDuration(), time));
                // A pending seek overrides the scroll position once and is then cleared.
                if (pendingSeek > 0) {
                    time = pendingSeek;
                    pendingSeek = 0;
                }
                player.seekTo(time);

                updateProgress(time);
                updateForPosition(time);
            }
            // After the first scroll end, scroll progress is treated as the position.
            if (!timelineReady) {
                timelineReady = true;
            }
        }

        @Override
        public void onScrollStart(View v, int deltaX, int activePointerId, boolean touching) {
            // Same condition as onScrolling; playback pauses before the seek so the player does
            // not move the timeline back.
            if (!touching || thumbLines.isTouching() && !player.isPlaying()) {
                int time = getSeekPosition();
                pausePlayback();
                updateProgress(time);
                player.seekTo(time);
                updateForPosition(time);
            }
        }
    };

    /**
     * True while paused, false while playing or while a timeline touch is running;
     * onEffectScrollTo acts only when it is true.
     */
    private boolean isPaused = true;

    private TimelineTouchListener timelineTouchListener = new TimelineTouchListener() {
        private void resetTouchFlag() {
            // Runs 100 ms after the finger lifts, returning to the paused state.
            isPaused = true;
        }

        @Override
        public void onTouchStart() {
            pausePlayback();
            // A tracked range edit is closed on touch; otherwise the player jumps to the timeline
            // position.
            if (selectedRange != null && rangeSelected) {
                finishRangeEdit();
            } else {
                int currentTime = timelineScroll.getProgress();
                player.seekTo(currentTime);
                updateProgress(currentTime);
                updateForPosition(currentTime);
            }
            // Set false during the touch so the effect list's auto scroller does not seek while
            // the timeline is dragged.
            isPaused = false;
        }

        @Override
        public void onTouchMove() {
            int time = timelineScroll.getProgress();
            time = Math.max(0, Math.min(player.getDuration(), time));
            player.seekTo(time);
            updateProgress(time);
            updateForPosition(time);
        }

        @Override
        public void onActionUp() {
            // Stops the fling and shows the final position without another seek; the player was
            // already moved during the move events.
            timelineScroll.stopScroll();
            int time = timelineScroll.getProgress();
            time = Math.max(0, Math.min(player.getDuration(), time));
            updateProgress(time);
            updateForPosition(time);
            timelineScroll.postDelayed(() -> resetTouchFlag(), 100);
        }
    };

    private void setTouchListener() {
        // The scroll and touch listeners are removed again in onDestroyView.
        timelineScroll.addScrollListener(timelineScrollListener);
        timelineScroll.setViewTouchListener(timelineTouchListener);
        thumbLines.setScrollView(timelineScroll);
    }
}
