package com.dalrivio.publik.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.nordanix.VideoEditorView;

/**
 * Base of the OSD (mosaic, watermark removal) and collage panels: reads the panel arguments
 * ("param_gone_bottom_menu", "Small_function"), keeps the host editor and the timeline scroll state,
 * and finds views in the inflated root.
 */
public abstract class RBaseFragment extends BaseFragment {

    /** Log tags, set by the panels in onCreate. */
    protected String tag = "RBaseFragment";
    protected String logTag = "RBaseFragment";
    /** The panel title shown in the top bar. */
    protected String pageTitle = "";
    /** The host shows its own bottom menu: the panel hides its left and right buttons. */
    protected boolean goneBottomMenu;
    /** Same as goneBottomMenu: the panel is embedded in a host that has its own bar. */
    protected boolean isEmbedded;
    /** Small function mode: the panel shows its own play button. */
    protected boolean smallFunction;
    protected boolean playable;
    /** The timeline was scrolled by the user since the view was created. */
    protected boolean userScrolled;
    protected boolean scrollStarted;
    /** The panel's view is attached to an editing item. */
    protected boolean attached;
    /** An item is waiting to be edited. */
    protected boolean pendingEdit;
    /** The host editor, when the host activity is one. */
    protected VideoEditorView editorHost;
    protected VideoEditorView mPlayer;
    /** The host's timeline, when the host offers it. */
    protected SceneController sceneController;

    /** What a host offers to show or hide its timeline. */
    public interface SceneController {
        void setTimelineVisible(boolean visible);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof VideoEditorView) {
            editorHost = (VideoEditorView) context;
            mPlayer = editorHost;
        }
        if (context instanceof SceneController) {
            sceneController = (SceneController) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            goneBottomMenu = args.getBoolean("param_gone_bottom_menu", false);
            smallFunction = args.getBoolean("Small_function", false);
        }
        isEmbedded = goneBottomMenu;
        playable = smallFunction;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        editorHost = null;
        mPlayer = null;
        sceneController = null;
    }

    /** The confirm (tick) button of the panel: the OSD panel overrides onSureClicked, the collage panel this. */
    public void onConfirmPressed() {
        onSureClicked();
    }

    public void onSureClicked() {
    }

    /** The cancel button of the panel. */
    public void onCancelClicked() {
    }

    public <T extends View> T findView(int id) {
        return rootView == null ? null : rootView.findViewById(id);
    }

    public <T extends View> T findViewById(int id) {
        return findView(id);
    }

    public void setViewVisible(int id, boolean visible) {
        View view = findView(id);
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void showToast(int resId) {
        if (getContext() != null) {
            Toast.makeText(getContext(), resId, Toast.LENGTH_SHORT).show();
        }
    }

    public void onToast(int resId) {
        showToast(resId);
    }
}
