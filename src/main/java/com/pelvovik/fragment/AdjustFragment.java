/*
 * Shows a list of adjustment menus and passes every edit, reset and confirm action to an
 * AdjustListener, which also supplies the menus. The adapter is refilled from the listener's
 * getMenus() when the views are built, after a reset, when the fragment becomes visible again, and
 * on refreshMenusIfShown(). A Bundle flag set in newInstance chooses between two layouts. When the
 * view is created, only the main layout applies the stored minHeight; later height changes apply
 * to either layout. The KeyFrameAdjuster is only stored so that callers can read it back.
 */
package com.pelvovik.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvovik.R;
import com.pelvovik.adapter.AdjustAdapter;
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.model.AdjustMenu;

import java.util.ArrayList;

import app.editor.KeyFrameAdjuster;

public class AdjustFragment extends BaseFragment implements AdjustAdapter.OnParamChangeListener {
    private RecyclerView recyclerView;
    private AdjustAdapter adapter;
    private KeyFrameAdjuster actionListener;
    private AdjustListener listener;
    private int minHeight;
    private boolean isMainLayout = false;

    /**
     * Resets through the listener first and then reloads the menus, so the list shows the values
     * after the reset. With no listener the click does nothing.
     */
    private void onResetClicked(View view) {
        if (listener != null) {
            listener.onReset();
            adapter.setMenus(listener.getMenus());
        }
    }

    private void onSureClicked(View view) {
        onBackPressed2();
    }

    public static AdjustFragment newInstance(boolean isMainLayout) {
        Bundle args = new Bundle();
        args.putBoolean("_is_main", isMainLayout);
        AdjustFragment fragment = new AdjustFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void refreshMenus() {
        if (listener != null) {
            adapter.setMenus(listener.getMenus());
        }
    }

    /**
     * Applies minHeight to the root view. setMinHeight and onHiddenChanged call this only after
     * rootView has been assigned.
     */
    private void updateLayoutHeight() {
        ViewGroup.LayoutParams params = rootView.getLayoutParams();
        params.height = minHeight;
        rootView.setLayoutParams(params);
    }

    private void initViews() {
        findView(R.id.btnReset).setOnClickListener(this::onResetClicked);
        findView(R.id.btnSure).setOnClickListener(this::onSureClicked);
        recyclerView = findView(R.id.rvData);
        adapter = new AdjustAdapter(this);
        recyclerView.setAdapter(adapter);
        refreshMenus();
    }
    /**
     * Lets the host refresh the list while skipping a hidden fragment and one whose views were
     * never built, which is when adapter is still null.
     */
    public void refreshMenusIfShown() {
        if (!isHidden() && adapter != null) {
            refreshMenus();
        }
    }
    public void setActionListener(KeyFrameAdjuster actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * Keeps the smallest height passed in. The first call always stores its value because the
     * field starts at 0; later calls store only smaller values. Example: 600, then 400, then 500
     * leaves 400. If the view already exists, the height is applied at once; otherwise
     * onViewCreated or onHiddenChanged applies it later.
     */
    public void setMinHeight(int minHeight) {
        if (minHeight < this.minHeight || this.minHeight == 0) {
            this.minHeight = minHeight;
            if (rootView != null) {
                updateLayoutHeight();
            }
        }
    }
    @Override
    public void onParamChanged(AdjustMenu menu, boolean progressOnly) {
        if (listener != null) {
            listener.onMenuChanged(menu, progressOnly);
        }
    }

    /**
     * With a listener, confirming is handed to onSure() and -1 is returned in place of the base
     * handling. The Sure button also goes through this method, so the button and the back action
     * behave the same way.
     */
    @Override
    public int onBackPressed2() {
        if (listener != null) {
            listener.onSure();
            return -1;
        }
        return super.onBackPressed2();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // getArguments() is used without a null check, so the fragment must be created through
        // newInstance.
        isMainLayout = getArguments().getBoolean("_is_main", false);
        rootView = inflater.inflate(isMainLayout ? R.layout.fragment_edit_adjust_main : R.layout.fragment_edit_adjust, container, false);
        // initViews runs after rootView is assigned, because it looks up the buttons and the list
        // inside the inflated layout.
        initViews();
        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When the fragment becomes visible again, it reapplies the height and reloads the menus,
        // so changes the listener made while the fragment was hidden are shown.
        if (!hidden) {
            if (rootView != null) {
                updateLayoutHeight();
            }
            if (listener != null && adapter != null) {
                adapter.setMenus(listener.getMenus());
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (isMainLayout) {
            updateLayoutHeight();
        }
    }

    public interface AdjustListener {
        ArrayList<AdjustMenu> getMenus();

        void onMenuChanged(AdjustMenu menu, boolean progressOnly);

        void onSure();

        void onReset();
    }

    public void setListener(AdjustListener listener) {
        this.listener = listener;
    }

    public KeyFrameAdjuster getActionListener() {
        return actionListener;
    }
}
