package com.pelvovik.base;

/**
 * The base of the album and list pages (androidx fragments): the edit panels' base, view lookup
 * in rootView and the host context.
 */
public class BaseV4Fragment extends com.pelvovik.fragment.edit.BaseFragment {
}
