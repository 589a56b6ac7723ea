// Stand-in for com.lzf.easyfloat.interfaces.OnFloatAnimator (EasyFloat, not served by a registry): makes the
// animators that show and hide a floating window.
package com.lzf.easyfloat.interfaces;

import android.animation.Animator;
import android.view.View;
import android.view.WindowManager;

import com.lzf.easyfloat.enums.SidePattern;

public interface OnFloatAnimator {
    Animator createEnterAnimator(View view, WindowManager.LayoutParams params, WindowManager windowManager,
                                 SidePattern sidePattern);

    Animator createExitAnimator(View view, WindowManager.LayoutParams params, WindowManager windowManager,
                                SidePattern sidePattern);
}
