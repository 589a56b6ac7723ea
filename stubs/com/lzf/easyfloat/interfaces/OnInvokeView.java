// Stand-in for com.lzf.easyfloat.interfaces.OnInvokeView (EasyFloat, not served by a registry): handed the
// floating window's inflated layout, to bind it.
package com.lzf.easyfloat.interfaces;

import android.view.View;

public interface OnInvokeView {
    void invoke(View view);
}
