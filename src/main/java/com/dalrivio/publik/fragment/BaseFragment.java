package com.dalrivio.publik.fragment;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrivio.publik.ui.edit.ThumbNailLines;
import com.dalrivio.publik.widgets.TimelineHorizontalScrollView;

/**
 * Base of the editing and camera panels: keeps the host context, the inflated root view, whether the
 * panel is running (between create and destroy), and the host's panel controls when the host offers them.
 */
public class BaseFragment extends Fragment {

    protected String TAG = getClass().getSimpleName();
    protected Context context;
    protected Context mContext;
    protected View rootView;
    protected View mRoot;
    protected View root;
    protected boolean isRunning = false;
    /** The panel's title, as its host shows it. */
    protected String pageTitle;
    /** The host activity when it implements {@link PanelHost}, else null. */
    protected PanelHost panelHost;

    /**
     * What an editing screen offers its panels: enabling the panel area, the bottom menu and the menu.
     */
    public interface PanelHost {
        void setPanelEnabled(boolean enabled);

        void setBottomMenuVisible(boolean visible);

        void enableMenu(boolean enable);

        /** The panels that name it so: shows or hides the bottom menu. */
        default void setMenuVisible(boolean visible) {
            setBottomMenuVisible(visible);
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
        this.mContext = context;
        if (context instanceof PanelHost) {
            panelHost = (PanelHost) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isRunning = true;
    }

    /** The layout that {@link #onCreateView} inflates for the panels that name one (0: none). */
    public int getLayoutId() {
        return 0;
    }

    /** Binds the views of the layout that {@link #getLayoutId()} names. */
    public void initViews(View layout) {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        if (getLayoutId() == 0) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }
        root = inflater.inflate(getLayoutId(), container, false);
        rootView = root;
        mRoot = root;
        initViews(root);
        return root;
    }

    @Override
    public void onDestroy() {
        isRunning = false;
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        panelHost = null;
    }

    /** Lets go of what the panel holds (temporary files, listeners) before it closes. */
    public void onRecycle() {
    }

    /**
     * Back key for the panel: 0 lets the host close it, -1 means the panel handled it.
     */
    public int onBackPressed() {
        return 0;
    }

    /** The view of the panel's layout with that id: looked up in the root that onCreateView inflated. */
    @SuppressWarnings("unchecked")
    protected <T extends View> T findViewById(int id) {
        View v = root != null ? root : mRoot != null ? mRoot : rootView != null ? rootView : getView();
        return v == null ? null : (T) v.findViewById(id);
    }

    protected <T extends View> T findView(int id) {
        return findViewById(id);
    }

    protected void showToast(String text) {
        if (getContext() != null) {
            Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
        }
    }

    protected void showToast(int resId) {
        if (getContext() != null) {
            showToast(getString(resId));
        }
    }

    protected void onToast(String text) {
        showToast(text);
    }

    /** Adds the child panel to the container of this panel's layout (over what is there). */
    protected void loadFragment(int containerId, Fragment fragment, boolean addToBackStack, boolean allowStateLoss) {
        androidx.fragment.app.FragmentTransaction ft = getChildFragmentManager().beginTransaction().add(containerId, fragment);
        if (addToBackStack) {
            ft.addToBackStack(null);
        }
        if (allowStateLoss) {
            ft.commitAllowingStateLoss();
        } else {
            ft.commit();
        }
    }

    /** Shows the child panel in the container of this panel's layout. */
    protected void changeFragment(int containerId, Fragment fragment) {
        getChildFragmentManager().beginTransaction().replace(containerId, fragment).commitAllowingStateLoss();
    }

    /** Takes the child panel out of this panel's layout. */
    protected void removeFragment(Fragment fragment) {
        if (fragment != null && fragment.isAdded()) {
            getChildFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
    }

    /**
     * Lays the strip out for the duration: half the parent's width of padding on both sides, the
     * scroll view told the duration and the strip's width.
     */
    protected void initThumbLines(int halfParentWidth, ThumbNailLines lines,
                                  int duration, TimelineHorizontalScrollView scroller) {
        if (lines == null) {
            return;
        }
        lines.setLinePadding(halfParentWidth);
        lines.setScrollView(scroller);
        lines.setTotal(duration);
        if (scroller != null) {
            scroller.setHalfParentWidth(halfParentWidth);
        }
    }

    /** True on large and xlarge screens. */
    public static boolean isPad(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /** Scrolls a list smoothly so that the item at index shows; a negative index does nothing. */
    public static void scrollRecyclerTo(int index, RecyclerView recyclerView) {
        if (recyclerView == null || index < 0 || recyclerView.getAdapter() == null
                || index >= recyclerView.getAdapter().getItemCount()) {
            return;
        }
        recyclerView.smoothScrollToPosition(index);
    }

    /** Puts the item at index at the list's start; a negative index does nothing. */
    public static void scrollToPosition(int index, RecyclerView recyclerView) {
        if (recyclerView == null || index < 0) {
            return;
        }
        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        if (lm instanceof LinearLayoutManager) {
            ((LinearLayoutManager) lm).scrollToPositionWithOffset(index, 0);
        } else {
            recyclerView.scrollToPosition(index);
        }
    }

    /** Shows the list scrolled to the item at index, or hides it when no item is there. */
    public static void showIndexHint(int index, RecyclerView recyclerView) {
        if (recyclerView == null) {
            return;
        }
        if (index < 0) {
            recyclerView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            scrollToPosition(index, recyclerView);
        }
    }

    protected void showErrorToast(int resId) {
        showToast(resId);
    }
}
