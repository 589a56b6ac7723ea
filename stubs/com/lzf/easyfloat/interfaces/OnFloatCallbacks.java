// Stand-in for com.lzf.easyfloat.interfaces.OnFloatCallbacks (EasyFloat, not served by a registry): told when
// a floating window is created or dismissed.
package com.lzf.easyfloat.interfaces;

import android.view.View;

public interface OnFloatCallbacks {
    void createdResult(boolean isCreated, String msg, View view);

    void dismiss();
}
