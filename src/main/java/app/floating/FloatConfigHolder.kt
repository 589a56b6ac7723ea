/*
 * Bundles a floating window's view, layout params and window manager with its config so callers
 * can get enter and exit animators for the configured side pattern.
 */
package app.floating

import android.animation.Animator
import android.view.View
import android.view.WindowManager
import com.lzf.easyfloat.data.FloatConfig

class FloatConfigHolder(
        private val view: View,
        private val layoutParams: WindowManager.LayoutParams,
        private val windowManager: WindowManager,
        private val config: FloatConfig
) {

    /**
     * Each read builds a new animator, and the result is null when the config has no
     * floatAnimator.
     */
    val enterAnimator: Animator?
        get() = config.floatAnimator?.createEnterAnimator(view, layoutParams, windowManager, config.sidePattern)

    val exitAnimator: Animator?
        get() = config.floatAnimator?.createExitAnimator(view, layoutParams, windowManager, config.sidePattern)
}
