package com.dalrivio.publik.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.vecore.VirtualVideo;
import com.vecore.models.Scene;
import com.dalrivio.publik.R;
import com.dalrivio.publik.ui.edit.ThumbNailLines;
import com.dalrivio.publik.widgets.TimelineHorizontalScrollView;
import com.pelvovik.model.IPip;

import java.util.ArrayList;
import java.util.List;

import app.nordanix.VideoEditorView;
import listener.CoverListener;

/**
 * Base of the sticker and subtitle panels: a list of timed items (E) shown by an adapter (A) and on
 * the time line strip, the item being edited and a copy to restore on cancel, the add / edit /
 * delete buttons, the play controls and the host's player. C is the panel's recognizer, if any.
 * The sticker panel reads its members under the short names (player, items, currentInfo...), the
 * subtitle panel under the m-prefixed ones (mPlayer, mList, mCurrentInfo...): both name the same
 * views and host, and each panel keeps its own items and current item in the set it reads.
 * Arguments: "param_gone_bottom_menu" (the host has its own bottom bar), "Small_function" (the
 * panel shows its own play button) and "TYPE_function".
 */
public abstract class SSBaseFragment<E extends IPip, A, C> extends BaseFragment {

    protected String tag = "SSBaseFragment";

    // ---- host ----
    protected VideoEditorView player;
    protected VideoEditorView mPlayer;
    protected SceneHost sceneHost;
    protected SceneHost mSceneProvider;
    protected PanelHost mPanelHost;

    // ---- items ----
    protected A adapter;
    protected A mAdapter;
    protected ArrayList<E> items = new ArrayList<>();
    protected ArrayList<E> mList = new ArrayList<>();
    protected ArrayList<E> backupItems = new ArrayList<>();
    protected ArrayList<E> mBackupList = new ArrayList<>();
    protected E currentInfo;
    protected E mCurrentInfo;
    protected E backupInfo;
    protected E mBackupInfo;
    protected C mRecognizer;

    // ---- views ----
    protected ThumbNailLines thumbLines;
    protected ThumbNailLines mThumbLines;
    protected TimelineHorizontalScrollView thumbScroller;
    protected TimelineHorizontalScrollView mScrollView;
    protected TextView btnAdd, mBtnAdd;
    protected TextView btnEdit, mBtnEdit;
    protected View btnDelete, mBtnDelete;
    protected ImageView btnPlay, mBtnPlay;
    protected View btnToStart, mBtnToStart;
    protected View btnToEnd, mBtnToEnd;
    protected TextView tvDuration, mTvDuration;
    protected TextView tvProgress, mTvProgress;
    /** The bar with the add, edit and delete buttons. */
    protected View bottomMenu, mAddLayout, mBottomLayout;
    /** The editing menu; the panels find it themselves. */
    protected View menuLayout, mMenuLayout;
    /** The items at the current time. */
    protected RecyclerView recyclerView, mOverlapView;
    protected View loadingView, mLoadingView;
    protected TextView mBtnDubbing;
    protected View mBtnAutoRecognize;
    /** The line over the timeline that marks the current time. */
    protected View cursorView;

    // ---- state ----
    /** The host has its own bottom bar: the panel hides its left and right buttons. */
    protected boolean compactMode, mCoverMode;
    /** The panel shows its own play button. */
    protected boolean showPlayButton, mShowPlayLayout;
    protected boolean userScrolled, mUserScroll;
    protected boolean mIsRunning;
    protected int mFunctionType;

    /** The host's scenes and the video being edited. */
    public class SceneHost {
        public List<Scene> getSceneList() {
            Context host = getActivity();
            if (host instanceof CoverListener) {
                return ((CoverListener) host).getSceneList();
            }
            return new ArrayList<>();
        }

        public VirtualVideo getEditorVideo() {
            return player == null ? null : player.getEditorVideo();
        }

        public int getCurrentPosition() {
            return player == null ? 0 : player.getCurrentPosition();
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof VideoEditorView) {
            player = (VideoEditorView) context;
            mPlayer = player;
        }
        sceneHost = new SceneHost();
        mSceneProvider = sceneHost;
        mPanelHost = panelHost;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mIsRunning = true;
        Bundle args = getArguments();
        if (args != null) {
            compactMode = args.getBoolean("param_gone_bottom_menu", false);
            showPlayButton = args.getBoolean("Small_function", false);
            mFunctionType = args.getInt("TYPE_function", 0);
        }
        mCoverMode = mCoverMode || showPlayButton;
        mShowPlayLayout = compactMode;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (rootView == null) {
            rootView = view;
        }
        if (mRoot == null) {
            mRoot = view;
        }
        thumbLines = mThumbLines = view.findViewById(R.id.subline_view);
        thumbScroller = mScrollView = view.findViewById(R.id.priview_subtitle_line);
        btnAdd = mBtnAdd = view.findViewById(R.id.btn_add_item);
        btnEdit = mBtnEdit = view.findViewById(R.id.btn_edit_item);
        btnDelete = mBtnDelete = view.findViewById(R.id.btn_del_item);
        btnPlay = mBtnPlay = view.findViewById(R.id.ivPlayerState);
        btnToStart = mBtnToStart = view.findViewById(R.id.btn_fast_start);
        btnToEnd = mBtnToEnd = view.findViewById(R.id.btn_fast_end);
        tvDuration = mTvDuration = view.findViewById(R.id.tv_total_duration);
        tvProgress = mTvProgress = view.findViewById(R.id.tvAddProgress);
        bottomMenu = mAddLayout = mBottomLayout = view.findViewById(R.id.add_layout);
        recyclerView = mOverlapView = view.findViewById(R.id.recyclerView);
        loadingView = mLoadingView = view.findViewById(R.id.loading_view);
        cursorView = view.findViewById(R.id.timeline_cursor);
        mBtnDubbing = view.findViewById(R.id.btn_dubbing);
        mBtnAutoRecognize = view.findViewById(R.id.btn_auto_recognize);
        adapter = mAdapter = createAdapter();
        if (btnAdd != null) {
            btnAdd.setOnClickListener(v -> onAdd());
        }
        if (btnEdit != null) {
            btnEdit.setOnClickListener(v -> onEdit());
        }
        if (btnDelete != null) {
            btnDelete.setOnClickListener(v -> onDelete());
        }
        initListener();
        refreshRecognizeState();
    }

    @Override
    public void onDestroy() {
        mIsRunning = false;
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        player = null;
        mPlayer = null;
        mPanelHost = null;
    }

    /**
     * Back: with the editing menu open, the edit is cancelled; else the panel's cancel runs (it asks
     * before dropping changes). The panel stays for the host either way (-1).
     */
    @Override
    public int onBackPressed() {
        View menu = menuLayout != null ? menuLayout : mMenuLayout;
        if (menu != null && menu.getVisibility() == View.VISIBLE) {
            cancelEdit();
            return -1;
        }
        onCancel();
        return -1;
    }

    // ---- what each panel does ----

    abstract A createAdapter();

    abstract void onCancel();

    abstract void onDelete();

    abstract void onEdit();

    /** The add button; the sticker panel adds through addSticker. */
    void onAdd() {
        addSticker();
    }

    void addSticker() {
    }

    /** Cancels the edit of the current item; the subtitle panel does it in onEditCancel. */
    void cancelEdit() {
        onEditCancel();
    }

    public void onEditCancel() {
    }

    /** The time line was moved to time; the sticker panel follows in syncProgress. */
    void onScrollTo(int time, boolean seek) {
        syncProgress(time, seek);
    }

    void syncProgress(int progress, boolean videoSeek) {
    }

    /** An item of the list was picked. */
    void onItemSelected(int position, E info) {
    }

    /** Sets the panel's listeners once its views are there. */
    void initListener() {
        initThumbListener();
    }

    void initThumbListener() {
    }

    /** Whether the panel can recognize speech into items. */
    boolean canAutoRecognize() {
        return isSupported();
    }

    boolean isSupported() {
        return false;
    }

    /** Enables the auto recognize button when the panel can recognize. */
    void refreshRecognizeState() {
        if (mBtnAutoRecognize != null) {
            mBtnAutoRecognize.setEnabled(canAutoRecognize());
        }
    }

    // ---- helpers ----

    /** Where to seek when the item is picked: the time itself when the item covers it, else the item's start. */
    protected int getSeekPosition(int position, E item) {
        return position >= item.getStart() && position < item.getEnd() ? position : item.getStart();
    }

    /** Whether an item of the list covers the time (ms). */
    protected boolean hasItemAt(List<E> list, int time) {
        if (list == null) {
            return false;
        }
        for (E item : list) {
            if (item != null && time >= item.getStart() && time < item.getEnd()) {
                return true;
            }
        }
        return false;
    }

    protected boolean hasSubAt(List<E> list, int time) {
        return hasItemAt(list, time);
    }

    /** Shows a child panel in the container with that id. */
    protected void showFragment(int containerId, Fragment fragment) {
        if (fragment == null || !isAdded()) {
            return;
        }
        getChildFragmentManager().beginTransaction().replace(containerId, fragment).commitAllowingStateLoss();
    }

    public <T extends View> T findView(int id) {
        View root = rootView != null ? rootView : mRoot;
        return root == null ? null : root.findViewById(id);
    }

    public void showToast(int resId) {
        if (getContext() != null) {
            Toast.makeText(getContext(), resId, Toast.LENGTH_SHORT).show();
        }
    }

    public void onToast(int resId) {
        showToast(resId);
    }

    public void onToastText(String text) {
        if (getContext() != null && text != null) {
            Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
        }
    }
}
