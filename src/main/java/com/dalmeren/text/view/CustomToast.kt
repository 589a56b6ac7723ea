/*
 * Shows a toast with a custom layout for a caller-chosen time by showing a long toast again on a
 * timer. The init block inflates the view and fills in the text. It then starts a show timer that
 * runs at once and repeats, and a one-shot dismiss timer that cancels the toast and both timers
 * after duration. An attach-state listener on the toast view also stops both timers when the view
 * leaves its window, and then tells the optional dismiss listener. Instances come only from build,
 * and setGravity and setDismissListener act on that same toast afterwards.
 */
package com.dalmeren.text.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.View.OnAttachStateChangeListener
import android.widget.TextView
import android.widget.Toast
import com.dalmeren.ui.R
import java.util.Timer
import java.util.TimerTask

class CustomToast private constructor(context: Context, text: CharSequence, duration: Long) {
    private val toast: Toast
    private var dismissListener: DismissListener? = null

    interface DismissListener {
        fun onDismiss(view: View)
    }

    fun setGravity(gravity: Int, xOffset: Int, yOffset: Int) {
        if (toast != null) {
            toast.setGravity(gravity, xOffset, yOffset)
        }
    }

    fun setDismissListener(dismissListener: DismissListener) {
        this.dismissListener = dismissListener
    }

    companion object {
        fun build(context: Context, text: CharSequence, duration: Long): CustomToast {
            return CustomToast(context, text, duration)
        }
    }

    init {
        val view: View = LayoutInflater.from(context).inflate(R.layout.text_toast_view, null)
        val tvText: TextView = view.findViewById<TextView>(R.id.text_toast_tv)!!
        tvText.setText(text)
        toast = Toast(context)
        // The toast's own length is always LENGTH_LONG; the duration argument only sets when the
        // dismiss timer fires.
        toast.setDuration(Toast.LENGTH_LONG)
        toast.setView(view)
        val dismissT = Timer()
        val showT = Timer()
        // Re-show the toast every 3 seconds until the dismiss timer fires
        showT.schedule(object : TimerTask() {
            override fun run() {
                toast.show()
            }
        }, 0, 3000)
        // duration is a delay in milliseconds; Timer.schedule throws IllegalArgumentException if
        // it is negative.
        dismissT.schedule(object : TimerTask() {
            override fun run() {
                toast.cancel()
                showT.cancel()
                dismissT.cancel()
            }
        }, duration)
        toast.getView()!!.addOnAttachStateChangeListener(AttachStateListener(dismissT, showT, this))
    }

    private class AttachStateListener(private val dismissT: Timer, private val showT: Timer,
                                      private val customToast: CustomToast) : OnAttachStateChangeListener {
        public override fun onViewAttachedToWindow(view: View) {
        }

        /**
         * Cancelling an already cancelled Timer has no effect, so this can run after the dismiss
         * timer has fired.
         */
        public override fun onViewDetachedFromWindow(view: View) {
            dismissT.cancel()
            showT.cancel()
            // The listener is called only when one is set.
            if (customToast.dismissListener != null) {
                customToast.dismissListener!!.onDismiss(view)
            }
        }
    }
}
