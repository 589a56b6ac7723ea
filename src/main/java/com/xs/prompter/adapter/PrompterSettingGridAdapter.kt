/*
 * Renders one color swatch per ColorItem. An inner card is fixed at 45dp square and filled with
 * the item's color, while an outer card is tinted only when the item is selected.
 */
package com.xs.prompter.adapter

import android.graphics.Color
import androidx.cardview.widget.CardView
import com.blankj.utilcode.util.SizeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.xs.prompter.R
import com.xs.prompter.entity.ColorItem

/**
 * @className PrompterSettingGridAdapter
 *
 */
class PrompterSettingGridAdapter(layoutResId: Int) : BaseQuickAdapter<ColorItem, BaseViewHolder>(layoutResId) {
    override fun convert(helper: BaseViewHolder, item: ColorItem) {
        helper.getView<CardView>(R.id.cardView).run {
            val layoutParams = layoutParams
            layoutParams.width = SizeUtils.dp2px(45f)
            layoutParams.height = SizeUtils.dp2px(45f)
            setLayoutParams(layoutParams)
            // The stored color has no '#', so it is trimmed and prefixed; for example, " FD4274 "
            // becomes "#FD4274". Color.parseColor throws IllegalArgumentException if the result is
            // not a valid color string.
            setCardBackgroundColor(Color.parseColor("#${item?.color?.trim()}"))
        }

        helper.getView<CardView>(R.id.root_cardView).run {
            // Unselected items get 0, which is fully transparent, so the outer card shows no
            // highlight.
            setCardBackgroundColor(if (item?.selected == true) {
                Color.parseColor("#FD4274")
            }else { 0 })
        }
    }
}
