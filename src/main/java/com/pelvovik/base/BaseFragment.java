package com.pelvovik.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * The edit panels' base fragment (view lookup, messages, fragment transactions) with back
 * handling under the name its subclasses override. A subclass that gives getLayoutId has that
 * layout inflated as rootView and handed to initView.
 */
public class BaseFragment extends com.pelvovik.fragment.edit.BaseFragment {

    /** The layout of the panel; 0 when the subclass makes its view itself. */
    public int getLayoutId() {
        return 0;
    }

    /** Looks up and binds the views of the inflated layout. */
    public void initView(View view) {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        int layoutId = getLayoutId();
        if (layoutId == 0) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }
        rootView = inflater.inflate(layoutId, container, false);
        initView(rootView);
        return rootView;
    }

    /** A view of rootView. */
    public <T extends View> T findViewById(int id) {
        return rootView.findViewById(id);
    }

    /**
     * The panel's confirm button; 0 when it leaves the confirm to the host.
     */
    public int onConfirm() {
        return 0;
    }

    /**
     * Back pressed while this fragment shows; 0 when it leaves the press to the host.
     */
    public int onBackPressed() {
        return onBackPressed2();
    }
}
