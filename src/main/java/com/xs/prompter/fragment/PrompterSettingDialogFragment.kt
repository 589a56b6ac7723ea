/*
 * Settings dialog that reads a PrompterSettingParams from its arguments, using the class's simple
 * name as the key. It seeds a text-size bar and a speed bar from those params and builds a row of
 * color swatches from the color.txt asset. Bar changes are handed to TextSizeSeekListener and
 * SpeedSeekListener, each given this fragment and its bar. A swatch tap moves the selection and
 * reports the chosen hex string through fontColorListener. The params argument must be present,
 * and fontColorListener must be set before a swatch is tapped.
 */
package com.xs.prompter.fragment

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.xs.basecomponents.base.BaseDialogFragment
import com.xs.prompter.R
import com.xs.prompter.adapter.PrompterSettingGridAdapter
import com.xs.prompter.entity.ColorItem
import model.PrompterSettingParams
import seekbar.SpeedSeekListener
import seekbar.TextSizeSeekListener
import java.io.BufferedReader
import java.io.InputStreamReader

/**
 * @className PrompterSettingDialogFragment
 *
 */
class PrompterSettingDialogFragment : BaseDialogFragment() {
    lateinit var textSizeListener: (progress: Int) -> Unit
    lateinit var speedListener: (speed: Int) -> Unit
    lateinit var fontColorListener: (color: String) -> Unit


    lateinit var textSizeTv: TextView
    lateinit var speedTv: TextView

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A missing argument gives null, and the non-null cast then throws.
        val settingParams =
            arguments?.getSerializable(PrompterSettingParams::class.simpleName) as PrompterSettingParams
        textSizeTv = view.findViewById<TextView>(R.id.text_size_tv)
        speedTv = view.findViewById<TextView>(R.id.animation_speed_tv)

        loadFontColors(settingParams)

        val sizeSeekBar = this.view?.findViewById<AppCompatSeekBar>(R.id.size_seek_bar)!!
        // setMin exists only from API 26, so older devices allow the bar to reach 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            sizeSeekBar.min = 10
        }
        // Falls back to 20 when no size is stored. The label reads progress back from the bar, so
        // it shows the value after the bar clamps it to its range.
        sizeSeekBar.progress = settingParams.textSize ?: 20
        textSizeTv.text = "${sizeSeekBar.progress}"
        sizeSeekBar.setOnSeekBarChangeListener(
            TextSizeSeekListener(
                this@PrompterSettingDialogFragment,
                sizeSeekBar
            )
        )

        val speedSeekBar = this.view?.findViewById<AppCompatSeekBar>(R.id.speed_seek_bar)!!
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            speedSeekBar.min = 1
        }
        speedSeekBar.progress = settingParams.speed ?: 1
        speedTv.text = "${speedSeekBar.progress}"
        speedSeekBar.setOnSeekBarChangeListener(
            SpeedSeekListener(
                this@PrompterSettingDialogFragment,
                speedSeekBar
            )
        )
    }

    fun loadFontColors(settingParams: PrompterSettingParams) {
        val fontColors = activity?.run {
            // Concatenates every line with no separator, so colors are split on '#' rather than on
            // line breaks.
            val inputStreamReader = InputStreamReader(resources.assets.open("color.txt"))
            val bufferedReader = BufferedReader(inputStreamReader)
            var line: String?
            var content = ""
            while (bufferedReader.readLine().also { line = it } != null) {
                content += line
            }
            inputStreamReader.close()
            bufferedReader.close()
            return@run content
        }

        // With no activity or an empty file, the method returns early and the color list is never
        // given an adapter.
        if (fontColors == null || fontColors.isEmpty()) {
            return
        }

        // Example: "#FFFFFF#000000" splits into ["", "FFFFFF", "000000"].
        val fontColorArrays = fontColors.split("#") as MutableList<String>
        if (fontColorArrays.isEmpty()) {
            return
        }

        val colorAdapter = PrompterSettingGridAdapter(R.layout.prompter_grid_item_view)
        val recyclerView = view?.findViewById<RecyclerView>(R.id.rv)!!
        recyclerView.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        recyclerView.adapter = colorAdapter

        // Drops the piece before the first '#'. If the file does not begin with '#', this drops
        // its first color instead.
        fontColorArrays.removeAt(0)
        val colors = mutableListOf<ColorItem>()
        for (color in fontColorArrays) {
            val colorItem = ColorItem()
            colorItem.color = color
            // Preselects only a swatch whose untrimmed string exactly equals the saved fontColor.
            colorItem.selected = settingParams.fontColor == color
            colors.add(colorItem)
        }
        colorAdapter.setList(colors)

        // Single selection: every flag is cleared, the tapped one is set, and the whole list is
        // redrawn. colors and fontColorArrays share indices, so the callback receives the tapped
        // swatch's untrimmed string without the '#'.
        colorAdapter.setOnItemClickListener { adapter, view, position ->
            for (item in colors) {
                item.selected = false
            }
            colors[position].selected = true
            colorAdapter.notifyDataSetChanged()
            fontColorListener.invoke(fontColorArrays[position])
        }

    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_prompter_setting
    }

    override fun onStart() {
        super.onStart()
        dialog?.let {
            val window = it.window
            if (window != null) {
                // White window spanning the full width, with its height fitted to the content.
                window.setBackgroundDrawable(ColorDrawable(Color.WHITE))
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            }
        }
    }
}
