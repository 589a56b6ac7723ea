package com.pelvovik.base;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * The base of the album and list pages (androidx fragments): the edit panels' base, view lookup
 * in rootView and the host context, plus the page's log tag and title, the context it is
 * attached to and whether it uses its tablet layout.
 */
public class BaseV4Fragment extends com.pelvovik.fragment.edit.BaseFragment {

    protected String TAG = getClass().getSimpleName();
    /** Title of the page where a pager shows it. */
    protected String pageTitle;
    protected Context context;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    protected <T extends android.view.View> T findViewById(int id) {
        return findView(id);
    }

    public String getPageTitle() {
        return pageTitle;
    }

    /** A tablet: the smallest screen width is 600dp or more. */
    public static boolean isPad(Context context) {
        return context != null && context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /** Whether this page has a tablet layout; pages that have one say so. */
    protected boolean supportPadLayout() {
        return false;
    }
}
