package com.pelvovik.base;

/**
 * The edit panels' base fragment (view lookup, messages, fragment transactions) with back
 * handling under the name its subclasses override.
 */
public class BaseFragment extends com.pelvovik.fragment.edit.BaseFragment {

    /**
     * Back pressed while this fragment shows; 0 when it leaves the press to the host.
     */
    public int onBackPressed() {
        return onBackPressed2();
    }
}
