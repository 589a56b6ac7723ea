/*
 * Click listener for prompter list rows that ignores taps within 400 ms of the previous one and
 * passes the rest to the adapter's listener.
 */
package app.prompter

import android.view.View
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.xs.prompter.adapter.PrompterListAdapter
import click.ClickRecord as ClickGuard

class PrompterClickListener(time: Long, private val holder: BaseViewHolder,
                            private val adapter: PrompterListAdapter
) : View.OnClickListener {

    override fun onClick(view: View) {
        //防止频繁点击
        val nowTime = System.currentTimeMillis()
        // The timestamp lives on ClickGuard rather than on this instance, so the 400 ms window is
        // shared by every listener that reads it.
        val lastTime = ClickGuard.lastClickTime
        if (lastTime != 0L && nowTime - lastTime < 400) {
            return
        }
        ClickGuard.lastClickTime = nowTime

        // The row position is passed to the listener through the view's tag.
        view.tag = holder.adapterPosition
        adapter.listener.invoke(view)
    }
}
