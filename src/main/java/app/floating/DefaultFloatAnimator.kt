/*
 * Builds slide animations for a floating window. calculateTarget picks an axis and an off-screen
 * coordinate from the side pattern and the window's gaps to the display edges. createAnimator
 * turns that into an integer ValueAnimator, and updatePosition writes each frame into the layout
 * params and lays the view out again. Enter animations run from off-screen to the current
 * position, and exit animations run the other way.
 */
package app.floating

import android.animation.Animator
import android.animation.ValueAnimator
import android.graphics.Rect
import android.view.View
import android.view.WindowManager
import com.lzf.easyfloat.interfaces.OnFloatAnimator
import com.lzf.easyfloat.enums.SidePattern
import app.utils.ViewUtils

open class DefaultFloatAnimator : OnFloatAnimator {

    override fun createExitAnimator(
            view: View,
            params: WindowManager.LayoutParams,
            windowManager: WindowManager,
            sidePattern: SidePattern
    ): Animator? {
        return createAnimator(view, params, windowManager, sidePattern, true)
    }

    override fun createEnterAnimator(
            view: View,
            params: WindowManager.LayoutParams,
            windowManager: WindowManager,
            sidePattern: SidePattern
    ): Animator? {
        return createAnimator(view, params, windowManager, sidePattern, false)
    }

    private fun createAnimator(
            view: View,
            params: WindowManager.LayoutParams,
            windowManager: WindowManager,
            sidePattern: SidePattern,
            isExit: Boolean
    ): Animator {
        val triple = calculateTarget(view, params, windowManager, sidePattern)

        // The triple is (target, from, isX), so entering runs from target to from and exiting runs
        // from from to target; for example, an enter animation goes from x=-200 back to x=100.
        val loc = if (isExit) intArrayOf(triple.second, triple.first) else intArrayOf(triple.first, triple.second)
        val animator = ValueAnimator.ofInt(*loc)
        // The listener is given the animator itself so that a failed frame can cancel it.
        animator.addUpdateListener { updatePosition(triple, params, windowManager, view, animator, it) }
        return animator

    }

    private fun updatePosition(
            triple: Triple<Int, Int, Boolean>,
            params: WindowManager.LayoutParams,
            windowManager: WindowManager,
            view: View,
            animator: ValueAnimator,
            updateAnimator: ValueAnimator
    ) {
        // If any exception is thrown while updating the layout, the whole animation is cancelled
        // and no later frames are attempted.
        try {
            val x = updateAnimator.animatedValue as Int
            if (triple.third) {
                params.x = x
            } else {
                params.y = x
            }
            windowManager.updateViewLayout(view, params)
        } catch (e: Exception) {
            animator.cancel()
        }
    }

    private fun getStatusBarHeight(view: View, params: WindowManager.LayoutParams): Int {
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        // The bottom target is pushed down by the status bar height only when the view's on-screen
        // y matches params.y; otherwise no extra offset is added.
        return if (location[1] == params.y) ViewUtils.statusBarHeight(view) else 0
    }

    private fun calculateTarget(
            view: View,
            params: WindowManager.LayoutParams,
            windowManager: WindowManager,
            sidePattern: SidePattern
    ): Triple<Int, Int, Boolean> {
        val rect = Rect()
        windowManager.defaultDisplay.getRectSize(rect)
        // These are the gaps between the window and each display edge, with view.right and
        // view.bottom used as its extent; for example, display width 1080, view.right 200 and x
        // 100 give left 100 and right 780.
        val left = params.x
        val right = rect.right - (view.right + params.x)
        val top = params.y
        val bottom = rect.bottom - (view.bottom + params.y)
        // The smaller gap on each axis is only read by the else branch, which picks the axis with
        // the nearest edge.
        val minX = left.coerceAtMost(right)
        val minY = top.coerceAtMost(bottom)
        var target = 0
        var from = 0
        var isX = false
        when (sidePattern) {
            SidePattern.DEFAULT, SidePattern.AUTO_HORIZONTAL, SidePattern.RESULT_HORIZONTAL -> {
                isX = true
                from = params.x
                // The window slides to the nearer horizontal edge: with left 100 and right 780 the
                // target is -200, just past the left edge, while equal gaps send it right.
                target = if (left < right) {
                    -view.right
                } else {
                    rect.right
                }
            }
            SidePattern.LEFT, SidePattern.RESULT_LEFT -> {
                isX = true
                from = params.x
                target = -view.right
            }
            SidePattern.RIGHT, SidePattern.RESULT_RIGHT -> {
                isX = true
                from = params.x
                target = rect.right
            }
            SidePattern.TOP, SidePattern.RESULT_TOP -> {
                from = params.y
                target = -view.bottom
            }
            SidePattern.BOTTOM, SidePattern.RESULT_BOTTOM -> {
                from = params.y
                // Bottom targets may add the status bar height on top of the display height.
                target = rect.bottom + getStatusBarHeight(view, params)
            }
            SidePattern.AUTO_VERTICAL, SidePattern.RESULT_VERTICAL -> {
                from = params.y
                target = if (top < bottom) {
                    -view.bottom
                } else {
                    rect.bottom + getStatusBarHeight(view, params)
                }
            }
            else -> if (minX <= minY) {
                isX = true
                from = params.x
                target = if (left < right) {
                    -view.right
                } else {
                    rect.right
                }
            } else {
                from = params.y
                target = if (top < bottom) {
                    -view.bottom
                } else {
                    rect.bottom + getStatusBarHeight(view, params)
                }
            }
        }
        return Triple(target, from, isX)
    }
}
