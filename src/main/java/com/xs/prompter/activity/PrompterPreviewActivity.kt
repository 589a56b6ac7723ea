/*
 * Shows a prompter script's title and text in a scroll view and lets the user start or stop
 * automatic scrolling, restyle the text, change speed and flip the screen orientation.
 * onContentReady binds the views, then initContent reads the intent extras, applies the font size,
 * color and speed stored in KvHolder.mKvHelper, and wires the buttons. isPlaying is shared by the
 * play button and the scroll view's bottom listener, so the button icon follows the scroll state.
 * All four click handlers use the same ClickRecord.lastClickTime gate, so a tap on one button can
 * swallow a quick tap on another. Changes made in the settings dialog are saved back to the store
 * before being applied, so the next preview starts with them.
 */
package com.xs.prompter.activity

import android.annotation.SuppressLint
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.TextView
import org.greenrobot.eventbus.EventBus
import click.ClickRecord
import com.xs.basecomponents.base.BaseActivity
import com.xs.prompter.R
import com.xs.prompter.entity.PrompterEntity
import com.xs.prompter.fragment.CountTimeDialog
import com.xs.prompter.fragment.PrompterSettingDialogFragment
import com.xs.prompter.view.AutoScrollView
import holder.KvHolder
import model.PrompterSettingParams
import app.utils.ViewUtils

class PrompterPreviewActivity : BaseActivity() {

    /**
     * 显示文案
     */
    lateinit var contentTv: TextView

    /**
     * 滚动文案
     */
    lateinit var scrollView: AutoScrollView

    /**
     * 横竖屏
     */
    lateinit var landscapeTv: TextView

    /**
     * 控制滚动开始和暂停
     */
    var isPlaying = false

    override fun getLayoutId(): Int {
        return R.layout.activity_prompter_preview
    }


    /**
     * contentTv, scrollView and landscapeTv must be assigned here before initContent or
     * onConfigurationChanged reads them, or Kotlin throws UninitializedPropertyAccessException.
     */
    @SuppressLint("SourceLockedOrientationActivity")
    override fun onContentReady() {
        findViewById<View>(R.id.base_backIv).setOnClickListener {
            // 400ms内的重复点击不处理
            val currentTimeMillis = System.currentTimeMillis()
            val lastClickTime = ClickRecord.lastClickTime
            // A zero lastClickTime means nothing has been recorded yet, so the first tap always
            // passes. With the last click at 1000 ms, a tap at 1300 ms gives 300 < 400 and is
            // dropped, while a tap at 1400 ms passes and becomes the new lastClickTime.
            if (lastClickTime != 0L && currentTimeMillis - lastClickTime < 400L) {
                return@setOnClickListener
            }
            ClickRecord.lastClickTime = currentTimeMillis
            onBackPressed()
        }

        findViewById<TextView>(R.id.base_titleTv).text = getString(R.string.prompter)
        contentTv = findViewById(R.id.prompter_preview_content)
        scrollView = findViewById(R.id.scrollView)
        landscapeTv = findViewById(R.id.prompter_landscape)

    }

    override fun initContent() {
        // A missing extra counts as not VIP, so the play button only posts the event and never
        // scrolls.
        val isVip = intent.getBooleanExtra("EXTRA_VIP", false)
        // The cast throws if no PrompterEntity is stored under the class's simple name.
        val entity = intent.getSerializableExtra(PrompterEntity::class.simpleName) as PrompterEntity
        findViewById<TextView>(R.id.prompter_preview_title).text = entity.title
        findViewById<TextView>(R.id.prompter_preview).setOnClickListener {
            // 400ms内的重复点击不处理
            val currentTimeMillis = System.currentTimeMillis()
            val lastClickTime = ClickRecord.lastClickTime
            if (lastClickTime != 0L && currentTimeMillis - lastClickTime < 400L) {
                return@setOnClickListener
            }
            ClickRecord.lastClickTime = currentTimeMillis
            if (!isVip) {
                // 没有vip权益时，发送事件通知
                EventBus.getDefault().post(PrompterEntity())
            } else {
                if (isPlaying) {
                    // 停止滚动
                    isPlaying = false
                    ViewUtils.setDrawable(findViewById<TextView>(R.id.prompter_preview), R.drawable.prompter_ico_yulan_nor)
                    // Removing the posted scrollTask is what actually halts the motion; clearing
                    // isPlaying alone does not.
                    scrollView.scrollHandler.removeCallbacks(scrollView.scrollTask)
                } else {
                    // 开始滚动
                    isPlaying = true
                    ViewUtils.setDrawable(findViewById<TextView>(R.id.prompter_preview), R.drawable.prompter_ico_stop_nor)
                    // If auto scrolling is already on from an earlier run, pausing is set and the
                    // view jumps to the top before the countdown.
                    if (scrollView.isAutoToScroll) {
                        scrollView.pausing = true
                        scrollView.fullScroll(View.FOCUS_UP)
                    }
                    val bundle = Bundle()
                    val dialog = CountTimeDialog()
                    dialog.arguments = bundle
                    dialog.show(supportFragmentManager, "")
                    // The countdown dialog calls this listener, which enables scrolling and posts
                    // scrollTask. Motion starts only then, not when the button is tapped.
                    dialog.finishListener = {
                        scrollView.setAutoToScroll(true)
                        scrollView.setScrollAble(true)
                        scrollView.scrollHandler.post(scrollView.scrollTask)
                    }
                }
            }
        }
        contentTv.text = entity.content
        // The stored defaults are 20 for the size, the color "5D97FF" and a speed of 1. The color
        // is stored without '#', so one is added here. A stored value that is not valid hex makes
        // Color.parseColor throw.
        val size = KvHolder.mKvHelper.getInt("FONT_SIZE", 20)
        contentTv.textSize = size.toFloat()
        val color = KvHolder.mKvHelper.getString("SETTING_COLOR", "5D97FF")
        contentTv.setTextColor(Color.parseColor("#$color"))
        // Auto scrolling stays off until a countdown finishes.
        scrollView.setAutoToScroll(false)
        val speed = KvHolder.mKvHelper.getInt("ANIMATION_SPEED", 1)
        scrollView.setSpeed(speed)
        // Reaching the bottom only resets isPlaying and the icon, so the next tap takes the start
        // path again.
        scrollView.setOnScrolledBottomListener {
            isPlaying = false
            ViewUtils.setDrawable(findViewById<TextView>(R.id.prompter_preview), R.drawable.prompter_ico_yulan_nor)
        }
        findViewById<TextView>(R.id.prompter_setting).setOnClickListener {
            // 400ms内的重复点击不处理
            val currentTimeMillis = System.currentTimeMillis()
            val lastClickTime = ClickRecord.lastClickTime
            if (lastClickTime != 0L && currentTimeMillis - lastClickTime < 400L) {
                return@setOnClickListener
            }
            ClickRecord.lastClickTime = currentTimeMillis
            // The dialog is seeded from the store at tap time, so it reflects values that earlier
            // dialog edits have saved.
            val params = PrompterSettingParams()
            params.fontSize = KvHolder.mKvHelper.getInt("FONT_SIZE", 20)
            params.speed = KvHolder.mKvHelper.getInt("ANIMATION_SPEED", 1)
            params.color = KvHolder.mKvHelper.getString("SETTING_COLOR", "5D97FF")
            val bundle = Bundle()
            bundle.putSerializable(PrompterSettingParams::class.simpleName, params)
            val dialog = PrompterSettingDialogFragment()
            dialog.arguments = bundle
            dialog.showNow(supportFragmentManager, "")
            dialog.fontColorListener = {
                KvHolder.mKvHelper.putString("SETTING_COLOR", it)
                contentTv.setTextColor(Color.parseColor("#$it"))
            }
            dialog.textSizeListener = {
                KvHolder.mKvHelper.putInt("FONT_SIZE", it ?: 20)
                contentTv.textSize = it?.toFloat()!!
            }
            dialog.speedListener = {
                KvHolder.mKvHelper.putInt("ANIMATION_SPEED", it ?: 1)
                scrollView.setSpeed(it)
            }
        }
        findViewById<TextView>(R.id.prompter_landscape).setOnClickListener {
            // 400ms内的重复点击不处理
            val currentTimeMillis = System.currentTimeMillis()
            val lastClickTime = ClickRecord.lastClickTime
            if (lastClickTime != 0L && currentTimeMillis - lastClickTime < 400L) {
                return@setOnClickListener
            }
            ClickRecord.lastClickTime = currentTimeMillis
            val orientation = resources.configuration.orientation
            // An undefined orientation is treated like landscape. A tap in portrait locks the
            // screen to landscape, and a tap in any other state locks it to portrait.
            requestedOrientation = if (orientation == Configuration.ORIENTATION_UNDEFINED
                    || orientation == Configuration.ORIENTATION_LANDSCAPE) {
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            } else {
                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            }
        }
    }

    @SuppressLint("SourceLockedOrientationActivity")
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // The label names the orientation the next tap switches to. In landscape it reads
        // portrait, and otherwise it reads landscape. This runs only when the activity handles
        // configuration changes itself instead of being recreated.
        landscapeTv.text =
                if (newConfig.orientation == Configuration.ORIENTATION_UNDEFINED
                        || newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    getString(R.string.portrait)
                } else {
                    getString(R.string.landscape)
                }
    }
}
