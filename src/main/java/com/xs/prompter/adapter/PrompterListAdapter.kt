/*
 * Binds each PrompterEntity to a list row by writing its title, content and time into three text
 * views. It also attaches a click handler to three child views of the row.
 */
package com.xs.prompter.adapter

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.xs.prompter.R
import com.xs.prompter.entity.PrompterEntity
import app.prompter.PrompterClickListener

/**
 * @className PrompterListAdapter
 *
 */
class PrompterListAdapter(layoutResId: Int) : BaseQuickAdapter<PrompterEntity, BaseViewHolder>(layoutResId) {

    lateinit var listener: (View) -> Unit

    override fun convert(helper: BaseViewHolder, item: PrompterEntity) {
        item?.run {
            helper.setText(R.id.item_title_tv, item.title)
            helper.setText(R.id.item_content_tv, item.content)
            helper.setText(R.id.item_time_tv, item.time)

            val arrays: Array<View> = arrayOf(
                helper.getView(R.id.item_xunfu_tv),
                helper.getView(R.id.item_prompter_tv),
                helper.getView(R.id.item_delete_iv)
            )

            for (view in arrays) {
                // Each bind creates a fresh PrompterClickListener from the current holder and this
                // adapter, so a recycled row never keeps the handler from its earlier item.
                view.setOnClickListener(PrompterClickListener(400L, helper, this@PrompterListAdapter))
            }
        }
    }
}
