/*
 * Shared base for editor panels. It holds the inflated root view, the host context and an active
 * flag that follows create, destroy and hide, and it supplies view lookup, fragment transactions,
 * toasts and dialogs. Subclasses assign rootView in onCreateView before using findView. A panel
 * attached to an EditorView host that has no container removes itself at once while
 * removeIfNoContainer is set.
 */
package com.pelvovik.fragment.edit;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.edit.callback.EditorView;

import app.media.DialogUtils;

public class BaseFragment extends Fragment {

    protected View rootView;
    protected Context hostContext;
    protected String fragmentTag = "baseFragment";
    /**
     * Captured once at construction from the instance's toString.
     */
    protected String instanceTag = toString();
    /**
     * True from onCreate until onDestroy, and false while the fragment is hidden.
     */
    protected boolean active = false;
    protected boolean removeIfNoContainer = true;
    protected boolean pendingFlag = false;

    private void removeFragment() {
        if (getActivity() != null) {
            FragmentManager fm = obtainFragmentManager();
            if (fm != null) {
                FragmentTransaction ft = fm.beginTransaction();
                ft.remove(this);
                // commitAllowingStateLoss lets the removal run even after the activity saved its
                // state, at the cost that it may be lost on restore.
                ft.commitAllowingStateLoss();
            }
        }
    }

    public <T extends View> T findView(int id) {
        // Valid only after rootView has been assigned; before that rootView is null and this
        // throws NullPointerException.
        return rootView.findViewById(id);
    }

    protected void replaceFragment(int containerId, Fragment fragment) {
        FragmentManager manager = obtainFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(containerId, fragment);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Default result for panels that do not handle back; the subclasses here return -1.
     */
    public int onBackPressed2() {
        return 0;
    }

    public void reset() {

    }

    /**
     * The editor's data changed: a panel brings what it shows up to date.
     */
    public void onRefresh() {
    }

    public FragmentManager obtainFragmentManager() {
        FragmentManager manager = getParentFragmentManager();
        // Falls back to the activity's manager when the parent manager is null.
        return manager == null ? requireActivity().getSupportFragmentManager() : manager;
    }

    protected void showToast(@StringRes int messageResId) {
        DialogUtils.showToast(getContext(), 0, messageResId, 0);
    }

    protected void showMessage(String caption) {
        DialogUtils.showMessage(getContext(), "", caption, 0);
    }

    protected void showShortToast(String message) {
        Toast.makeText(getContext(), message, android.widget.Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof EditorView) {
            // Removes the fragment right after attach when the editor has no container and the
            // subclass has not cleared removeIfNoContainer.
            if (removeIfNoContainer && ((EditorView) context).getContainer() == null) {
                removeFragment();
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // hostContext is null until onCreate runs.
        hostContext = getActivity();
        active = true;
    }

    @Override
    public void onDestroy() {
        active = false;
        super.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        active = !hidden;
    }

    protected void showAlert(String message) {
        DialogUtils.showAlert(getContext(), "", message, 0);
    }

    protected void setViewVisibilityAnimated(int viewId, int visibility, int animResId) {
        View view = findView(viewId);
        if (view == null) {
            return;
        }
        view.clearAnimation();
        // Animates only when a resource is given and the visibility actually changes;
        // clearAnimation first cancels any running animation.
        if (animResId > 0 && view.getVisibility() != visibility) {
            view.setAnimation(AnimationUtils.loadAnimation(getContext(), animResId));
        }
        view.setVisibility(visibility);
    }

    public void setViewShown(int viewId, boolean show) {
        // Passing 0 switches visibility with no animation.
        setViewVisibilityAnimated(viewId, show ? View.VISIBLE : View.GONE, 0);
    }
}
