/*
 * Full-screen, non-cancelable dialog that counts down from countdown, which starts at 3. Once the
 * view exists, startCountAnimation shows the current number with a one-second fade-in and
 * scale-up. When that animation ends, it decrements the shared countdown field and restarts itself
 * while the value stays above zero. The dialog then dismisses itself and calls finishListener,
 * which must be assigned before the count ends.
 */
package com.xs.prompter.fragment

import android.content.DialogInterface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.ScaleAnimation
import android.widget.TextView
import com.blankj.utilcode.util.ScreenUtils
import com.xs.basecomponents.base.BaseDialogFragment
import com.xs.prompter.R

/**
 * @className CountTimeDialog
 *
 */
class CountTimeDialog : BaseDialogFragment() {

    /**
     * Shared by every recursive animation pass. A starting value of 0 or less is still shown once,
     * because the check happens only after the first animation.
     */
    var countdown = 3

    /**
     * If this is never assigned, the final step throws UninitializedPropertyAccessException.
     */
    lateinit var finishListener: () -> Unit

    override fun getLayoutId(): Int {
       return R.layout.fragment_count_view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val textView = view.findViewById<TextView>(R.id.count_view_tv)
        startCountAnimation(textView)
    }

    override fun onStart() {
        super.onStart()
        val dialog = dialog
        if (dialog != null) {
            val window = dialog.window
            if (window != null) {
                // Back presses and outside taps cannot interrupt the countdown, so finishListener
                // is always reached once the animations run to the end.
                dialog.setCancelable(false)
                dialog.setCanceledOnTouchOutside(false)
                val dimAmount = 0.7f
                window.setDimAmount(dimAmount)
                val layoutParams = window.attributes
                layoutParams.gravity = Gravity.CENTER
                window.setWindowAnimations(0)
                window.attributes = layoutParams
                // A default ColorDrawable is transparent, so only the dim and the number are
                // visible.
                window.setBackgroundDrawable(ColorDrawable())
                window.setLayout(ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight())
            }
        }

        dialog?.run {
            setOnDismissListener { di ->
                onDialogDismiss(di)
            }
        }
    }

    fun startCountAnimation(textView: TextView) {
        textView.text = countdown.toString()

        val fadeIn = AlphaAnimation(0f, 1f)
        fadeIn.duration = 1000L

        // Grows from half to double size around the view's center, over the same second as the
        // fade-in.
        val scaleAnimation = ScaleAnimation(
            0.5f, 2.0f, 0.5f, 2.0f,
            Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f
        )
        scaleAnimation.duration = 1000L

        // Passing false lets each child animation keep its own interpolator.
        val animationSet = AnimationSet(false)
        animationSet.addAnimation(fadeIn)
        animationSet.addAnimation(scaleAnimation)
        textView.startAnimation(animationSet)

        // 在动画结束时递减倒计时并检查是否继续倒计时
        animationSet.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}
            // Trace with the default 3: the end of the first pass gives 2 and restarts, the second
            // gives 1 and restarts, and the third gives 0, which dismisses the dialog. That is
            // three passes in roughly three seconds.
            override fun onAnimationEnd(animation: Animation) {
                countdown--
                if (countdown > 0) {
                    startCountAnimation(textView) // 继续执行动画
                }else {
                    // The dialog is dismissed before finishListener runs, so the caller sees it
                    // already closing.
                    dismiss()
                    finishListener()
                }
            }
            override fun onAnimationRepeat(animation: Animation) {}
        })
    }

    companion object {
        fun onDialogDismiss(di: DialogInterface?) {
        }
    }
}
