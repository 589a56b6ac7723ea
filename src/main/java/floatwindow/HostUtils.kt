/*
 * Shows a teleprompter as a floating window through EasyFloat and builds the extra floating views
 * it opens: a minimised icon, a full-screen countdown and a settings panel. showFloatView binds
 * the main window, and its buttons open the other views by tag; each of those views reports back
 * through a (View) -> Unit callback. Size, position, opacity, font size, speed and text colour are
 * read from and written to KvHolder.mKvHelper under FLOAT_* keys, so the next window reopens with
 * the last saved values. The countdown and settings views copy rotateLayout's angle, so the main
 * window must be bound before either is shown. Every button shares one debounce timestamp in
 * ClickGuard.
 */
package floatwindow

import android.app.ActivityManager
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.ScaleAnimation
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView

import androidx.appcompat.widget.AppCompatSeekBar
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.xs.prompter.R
import com.xs.prompter.adapter.PrompterSettingGridAdapter
import com.xs.prompter.entity.PrompterEntity
import com.xs.prompter.view.AutoScrollView
import com.xs.prompter.view.RotateLayout
import com.xs.prompter.view.ScaleImage

import click.ClickRecord as ClickGuard

import com.lzf.easyfloat.EasyFloat

import com.xs.prompter.entity.ColorItem
import model.PrompterSettingParams

import com.lzf.easyfloat.enums.ShowPattern

import holder.KvHolder

import java.io.BufferedReader
import java.io.InputStreamReader

import kotlin.math.max

class HostUtils(val context: Context, val prompterEntity: PrompterEntity, val floatIcon: Int) {
    val screenHeight: Int by lazy {
        // ScreenUtils.getScreenHeight() minus the status bar height. If the platform has no such resource, the
        // identifier is 0 and nothing is subtracted.
        ScreenUtils.getScreenHeight() - context.resources.getIdentifier(
                "status_bar_height", "dimen", "android"
        ).let {
            if (it > 0) context.resources.getDimensionPixelSize(it)
            else 0
        }
    }
    /**
     * Uses the same status_bar_height lookup as screenHeight. The cancel handler subtracts it from
     * the saved on-screen y, so the stored FLOAT_LOCATION_Y excludes the status bar.
     */
    val statusBarHeight: Int by lazy {
        context.resources.getIdentifier(
                "status_bar_height", "dimen", "android"
        ).let {
            if (it > 0) context.resources.getDimensionPixelSize(it)
            else 0
        }
    }
    /**
     * Holds the countdown shared by startCountdown and the scroll button. The scroll button resets
     * it to 3 before each run, and each finished animation lowers it by one.
     */
    var countdown = 3
    /**
     * Assigned only in bindFloatView. bindCountView and bindSettingView read its angle, and
     * reading it before the main window is bound throws UninitializedPropertyAccessException.
     */
    lateinit var rotateLayout: RotateLayout
    /**
     * Reopens the main window at the last saved position, falling back to (40, 0). The tag
     * identifies the window for the later EasyFloat.hide, show and dismiss calls.
     */
    fun showFloatView(tag: String) {
        val x = KvHolder.mKvHelper.getInt("FLOAT_LOCATION_X", 40)
        val y = KvHolder.mKvHelper.getInt("FLOAT_LOCATION_Y", 0)
        EasyFloat.with(context.applicationContext).setTag(tag).setShowPattern(ShowPattern.ALL_TIME)
                .setLocation(x, y).registerCallbacks(null).setLayout(R.layout.prompter_float_view) {
                    bindFloatView(tag, it)
                }.show()
    }

    /**
     * Sizes the window from saved values and wires its buttons. The default width is the screen
     * width minus 50dp, and the default height equals that width; for example, a 1080 px screen at
     * 3x density gives 1080 - 150 = 930, so 930 x 930.
     */
    private fun bindFloatView(tag: String, contentView: View) {
        val screenWidth = ScreenUtils.getScreenWidth() - SizeUtils.dp2px(50f)
        var widWidth =
                KvHolder.mKvHelper.getInt("FLOAT_VIEW_WIDTH", screenWidth)
        var heiHeight =
                KvHolder.mKvHelper.getInt("FLOAT_VIEW_HEIGHT", screenWidth * 1)
        val root_cardView: CardView = contentView.findViewById(R.id.root_cardView)
        // This one params object is the live size: the resize listener changes it, and the cancel
        // handler saves its width and height.
        val layoutParams = root_cardView.layoutParams
        layoutParams.width = widWidth
        layoutParams.height = heiHeight
        root_cardView.layoutParams = layoutParams
        val cl: ConstraintLayout = contentView.findViewById(R.id.cl)
        // Drawable alpha runs from 0 to 255, so the default of 51 leaves the background mostly
        // transparent. The settings panel's alpha bar stores the same key.
        cl.background.alpha = KvHolder.mKvHelper.getInt("FLOAT_ALPHA", 51)
        val scrollView: AutoScrollView = contentView.findViewById(R.id.scrollView)
        val previewText: TextView = contentView.findViewById(R.id.prompter_preview_content)
        rotateLayout = contentView.findViewById(R.id.rotateLl)
        contentView.findViewById<ScaleImage>(R.id.prompter_ico_hengping_nor).setOnScaledListener(
                object : ScaleImage.OnScaledListener {
                    override fun onScaled(scaleX: Float, scaleY: Float, event: MotionEvent) {
                        // scaleX and scaleY are treated as pixel deltas, truncated toward zero,
                        // and added to the current size.
                        val newWidth = layoutParams.width + scaleX.toInt()
                        val newHeight = layoutParams.height + scaleY.toInt()
                        // A resize only applies while both new sizes stay below ScreenUtils.getScreenWidth() and
                        // screenHeight. Each side is then held at no less than 200 px. For
                        // example, a width of 250 with scaleX -80 gives 170, which becomes 200.
                        if (newWidth < ScreenUtils.getScreenWidth() && newHeight < screenHeight) {
                            layoutParams.width = max(newWidth, 200)
                            layoutParams.height = max(newHeight, 200)
                            root_cardView.layoutParams = layoutParams
                        }

                    }
                })

        previewText.text = prompterEntity?.content
        // Local flag captured by the scroll button and the bottom listener. It records whether the
        // auto scroll is running for this window.
        var scrollable = false

        // TextView.setTextSize(float) takes sp units, so the stored value is a size in sp.
        previewText.textSize = KvHolder.mKvHelper.getInt("FLOAT_FONT_SIZE", 20).toFloat()
        // The colour is stored as hex digits without the leading '#', with a default of FFFFFF; a
        // malformed stored value makes Color.parseColor throw IllegalArgumentException.
        previewText.setTextColor(
                Color.parseColor(
                        "#" + KvHolder.mKvHelper.getString(
                                "FLOAT_SETTING_COLOR", "FFFFFF"
                        )
                )
        )

        contentView.findViewById<View>(R.id.prompter_ico_cancel)
                .setOnClickListener {
                    // Ignore taps within 400 ms of the previous one
                    val currentTimeMillis = System.currentTimeMillis()
                    val lastClickTime = ClickGuard.lastClickTime
                    // ClickGuard.lastClickTime is shared by every button here and in the settings
                    // panel, so a tap on one button also blocks any other button for 400 ms.
                    if (lastClickTime != 0L && currentTimeMillis - lastClickTime < 400L) return@setOnClickListener
                    ClickGuard.lastClickTime = currentTimeMillis
                    // The size and position are saved before dismissing, so that the next
                    // showFloatView reopens the window at the same place and size.
                    KvHolder.mKvHelper.putInt("FLOAT_VIEW_WIDTH", layoutParams.width)
                    KvHolder.mKvHelper.putInt("FLOAT_VIEW_HEIGHT", layoutParams.height)
                    val location = IntArray(2)
                    root_cardView.getLocationOnScreen(location)
                    KvHolder.mKvHelper.putInt("FLOAT_LOCATION_X", location[0])
                    // Stores y without the status bar height, to match how statusBarHeight is
                    // applied.
                    KvHolder.mKvHelper.putInt("FLOAT_LOCATION_Y", location[1] - statusBarHeight)
                    EasyFloat.dismiss(tag)
                    val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                    var foregroud = false
                    //判断本应用是否是在前台
                    for (appProcess in activityManager.runningAppProcesses) {
                        if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                                && appProcess.processName == context.applicationInfo.processName) {
                            foregroud = true
                            break
                        }
                    }
                    if (!foregroud) {//若否，则将本应用提至前台
                        val systemService = (context.getSystemService(Context.ACTIVITY_SERVICE)) as ActivityManager
                        // Checks up to 100 running tasks and brings the first one whose top
                        // activity belongs to this package to the front.
                        val runningTasks = systemService.getRunningTasks(100)
                        for (task in runningTasks) {
                            if (task.topActivity.packageName == context.packageName) {
                                systemService.moveTaskToFront(task.id, 0)
                                break
                            }
                        }
                    }
                }
        val scrollLogo: ImageView = contentView.findViewById(R.id.prompter_ico_yulan_nor)
        // Toggles the scroll. Stopping removes the pending scrollTask from scrollHandler. Starting
        // first jumps to the top if a scroll already ran, then runs a 3-2-1 countdown and only
        // then posts scrollTask.
        scrollLogo.setOnClickListener {
            // Ignore taps within 400 ms of the previous one
            val currentTimeMillis = System.currentTimeMillis()
            val lastClickTime = ClickGuard.lastClickTime
            if (lastClickTime != 0L && currentTimeMillis - lastClickTime < 400L) return@setOnClickListener
            ClickGuard.lastClickTime = currentTimeMillis
            when {
                scrollable -> {
                    scrollable = false
                    scrollLogo.setImageResource(
                            R.drawable.prompter_ico_yulan_nor
                    )
                    scrollView.scrollHandler.removeCallbacks(scrollView.scrollTask)
                }
                else -> {
                    scrollable = true
                    scrollLogo.setImageResource(
                            R.drawable.prompter_ico_stop_nor
                    )
                    if (scrollView.isAutoToScroll) {
                        scrollView.pausing = true
                        scrollView.fullScroll(View.FOCUS_UP)
                    }
                    countdown = 3
                    // The tag passed here must match the one dismissed in the callback, or the
                    // full-screen countdown window stays on screen.
                    showCountView("FLOAT_COUNT") {
                        EasyFloat.dismiss("FLOAT_COUNT")
                        scrollView.setAutoToScroll(true)
                        scrollView.setScrollAble(true)
                        scrollView.scrollHandler.post(scrollView.scrollTask)
                    }
                }
            }
        }
        // Auto scroll starts off; the speed defaults to 1, the same default used by the settings
        // panel.
        scrollView.setAutoToScroll(false)
        scrollView.setSpeed(KvHolder.mKvHelper.getInt("FLOAT_ANIMATION_SPEED", 1))
        // Resets the flag and icon when the text reaches the end, so the next tap starts a new
        // countdown instead of stopping.
        scrollView.setOnScrolledBottomListener {
            scrollable = false
            scrollLogo.setImageResource(
                    R.drawable.prompter_ico_yulan_nor
            )
        }
        val prompter_ico_setting_nor = contentView.findViewById<View>(R.id.prompter_ico_setting_nor)
        prompter_ico_setting_nor.setOnClickListener {
            // Ignore taps within 400 ms of the previous one
            val currentTimeMillis = System.currentTimeMillis()
            val lastClickTime = ClickGuard.lastClickTime
            if (lastClickTime != 0L && currentTimeMillis - lastClickTime < 400L) return@setOnClickListener
            ClickGuard.lastClickTime = currentTimeMillis
            // Each settings control reports a change by putting the new value on its view's tag
            // and passing that view back. The id decides how the tag is read: a hex string for rv
            // and an Int for the seek bars, and a tag of any other type throws ClassCastException.
            showSettingView("FLOAT_SETTING") {
                when (it.id) {
                    R.id.rv -> previewText.setTextColor(
                            Color.parseColor(
                                    "#" + it.tag
                            )
                    )
                    R.id.size_seek_bar -> previewText.textSize =
                            (it.tag as Int).toFloat()
                    R.id.speed_seek_bar -> scrollView.setSpeed(it.tag as Int)
                    R.id.alph_seek_bar -> cl.background.alpha = it.tag as Int
                }
            }
        }
        val prompter_ico_zuixiaohua: View = contentView.findViewById(R.id.prompter_ico_zuixiaohua)
        prompter_ico_zuixiaohua.setOnClickListener {
            // Ignore taps within 400 ms of the previous one
            val currentTimeMillis = System.currentTimeMillis()
            val lastClickTime = ClickGuard.lastClickTime
            if (lastClickTime != 0L && currentTimeMillis - lastClickTime < 400L) return@setOnClickListener
            ClickGuard.lastClickTime = currentTimeMillis
            // Hides rather than dismisses, so the bound window keeps its state.
            // MinIconClickListener shows it again when the icon is tapped.
            EasyFloat.hide(tag)
            showMinIcon("FLOAT_MIN_ICON", MinIconClickListener(tag))
        }
        val prompter_ico_tuozhuai: View = contentView.findViewById(R.id.prompter_ico_tuozhuai)
        prompter_ico_tuozhuai.setOnClickListener {
            // Ignore taps within 400 ms of the previous one
            val currentTimeMillis = System.currentTimeMillis()
            val lastClickTime = ClickGuard.lastClickTime
            if (lastClickTime != 0L && currentTimeMillis - lastClickTime < 400L) return@setOnClickListener
            ClickGuard.lastClickTime = currentTimeMillis
            // Steps through the angles. Starting from 0 the sequence is 270, 90, 360, 270, 90, and
            // so on; any angle not listed resets to 0.
            val angle = when (rotateLayout.angle) {
                0 -> 270
                90 -> 360
                270 -> 90
                360 -> 270
                else -> 0
            }
            rotateLayout.setAngle(angle)
        }
    }

    /**
     * Places the icon 60dp from the right edge and 150dp above the bottom of screenHeight.
     */
    fun showMinIcon(tag: String, onClick: (View) -> Unit) {
        val x = ScreenUtils.getScreenWidth() - SizeUtils.dp2px(60f)
        val y = screenHeight - SizeUtils.dp2px(150f)
        EasyFloat.with(context.applicationContext).setTag(tag).setShowPattern(ShowPattern.ALL_TIME)
                .registerCallbacks(null).setLocation(x, y).setLayout(R.layout.fragment_min_icon) {
                    bindMinIcon(tag, onClick, it)
                }.show()
    }

    private fun bindMinIcon(
            tag: String,
            onClick: (View) -> Unit,
            contentView: View
    ) {
        contentView.findViewById<ImageView>(R.id.minIv).setImageResource(floatIcon)
        contentView.setOnClickListener {
            bindMinIconClick(tag, onClick, it)
        }
    }

    /**
     * Removes the icon before running the callback, so that only the restored window remains.
     */
    private fun bindMinIconClick(tag: String, onClick: (View) -> Unit, view: View) {
        EasyFloat.dismiss(tag)
        onClick(view)
    }

    /**
     * Full-screen, non-draggable and centred, so the countdown covers everything while it runs.
     */
    fun showCountView(tag: String, onClick: (View) -> Unit) {
        EasyFloat.with(context.applicationContext).setTag(tag)
                .setShowPattern(ShowPattern.ALL_TIME).setLocation(0, 0).registerCallbacks(null)
                .setDragEnable(false).setGravity(Gravity.CENTER).setMatchParent(true, true)
                .setLayout(R.layout.fragment_count_view) {
                    bindCountView(onClick, it)
                }.show()
    }

    private fun bindCountView(onClick: (View) -> Unit, contentView: View) {
        val rotateLl: RotateLayout = contentView.findViewById(R.id.rotateLl3)
        // Matches the main window's rotation so the digits read the same way as the text.
        rotateLl.setAngle(rotateLayout.angle)
        val tv: TextView = contentView.findViewById(R.id.count_view_tv)
        startCountdown(tv, onClick)
    }

    /**
     * Each pass shows the current value and fades it in while it grows from 0.5x to 2x about its
     * centre over 1 s. When the animation ends the value is lowered and the method calls itself
     * again until it reaches 0. With countdown 3 it shows 3, 2 and 1 and then calls onClick about
     * 3 s later.
     */
    fun startCountdown(textView: TextView, onClick: (View) -> Unit) {
        textView.text = "$countdown"
        val alphaAnimation = AlphaAnimation(0.0f, 1.0f)
        alphaAnimation.duration = 1000 // 动画持续时间，单位为毫秒
        val scaleAnimation = ScaleAnimation(
                0.5f, 2f, 0.5f, 2f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f
        )
        scaleAnimation.duration = 1000 // 动画持续时间，单位为毫秒
        val animationSet = AnimationSet(false)
        animationSet.addAnimation(alphaAnimation)
        animationSet.addAnimation(scaleAnimation)
        textView.startAnimation(animationSet)
        animationSet.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}
            override fun onAnimationEnd(animation: Animation?) {
                --countdown
                if (countdown > 0) startCountdown(textView, onClick)
                else onClick(textView)
            }

            override fun onAnimationRepeat(animation: Animation) {}
        })
    }

    /**
     * Full-screen, anchored to the bottom and not draggable; hasEditText(true) is passed through
     * to EasyFloat.
     */
    fun showSettingView(tag: String, onClick: (View) -> Unit) {
        EasyFloat.with(context.applicationContext).setTag(tag)
                .setShowPattern(ShowPattern.ALL_TIME)
                .setLocation(0, 0).registerCallbacks(null).setDragEnable(false)
                .hasEditText(true).setGravity(Gravity.BOTTOM).setMatchParent(true, true)
                .setLayout(R.layout.fragment_prompter_setting) {
                    bindSettingView(it, tag, onClick)
                }.show()
    }

    /**
     * Shows the alpha controls, loads the saved settings into the colour grid and the seek bars,
     * and sends each change back through onClick. Tapping the panel or pressing any key dismisses
     * it.
     */
    private fun bindSettingView(
            contentView: View,
            tag: String,
            onClick: (View) -> Unit
    ) {
        val rv: RecyclerView = contentView.findViewById(R.id.rv)
        val sizeSeekBar: AppCompatSeekBar = contentView.findViewById(R.id.size_seek_bar)
        val speedSeekBar: AppCompatSeekBar = contentView.findViewById(R.id.speed_seek_bar)
        val prompterSettingTitle: TextView = contentView.findViewById(R.id.prompter_setting_title)
        val textColor: TextView = contentView.findViewById(R.id.text_color)
        val textSize: TextView = contentView.findViewById(R.id.text_size)
        val animationSpeed: TextView = contentView.findViewById(R.id.animation_speed)
        val textSizeTv: TextView = contentView.findViewById(R.id.text_size_tv)
        val animationSpeedTv: TextView = contentView.findViewById(R.id.animation_speed_tv)
        prompterSettingTitle.setTextColor(ContextCompat.getColor(context, android.R.color.white))
        textColor.setTextColor(ContextCompat.getColor(context, android.R.color.white))
        textSize.setTextColor(ContextCompat.getColor(context, android.R.color.white))
        animationSpeed.setTextColor(ContextCompat.getColor(context, android.R.color.white))
        textSizeTv.setTextColor(ContextCompat.getColor(context, android.R.color.white))
        animationSpeedTv.setTextColor(ContextCompat.getColor(context, android.R.color.white))

        contentView.findViewById<TextView>(R.id.bg_alph).apply {
            visibility = View.VISIBLE
        }
        val alphSeekBar = contentView.findViewById<AppCompatSeekBar>(R.id.alph_seek_bar).apply {
            visibility = View.VISIBLE
        }
        val alphTv = contentView.findViewById<TextView>(R.id.alph_tv).apply {
            visibility = View.VISIBLE
        }
        alphSeekBar.progress = KvHolder.mKvHelper.getInt("FLOAT_ALPHA", 51)
        alphTv.text = "${alphSeekBar.progress}"
        alphSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {

            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }

            // The alpha is saved and applied only when the drag ends, because onProgressChanged is
            // empty; the window does not change while the thumb moves.
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                KvHolder.mKvHelper.putInt("FLOAT_ALPHA", alphSeekBar.progress)
                alphTv.text = "${alphSeekBar.progress}"
                alphSeekBar.tag = alphSeekBar.progress
                onClick(alphSeekBar)
            }
        })

        // Stretches the panel to the full screen width and lets its height follow its content.
        val root: ConstraintLayout = contentView.findViewById(R.id.rootView)
        root.setBackgroundResource(R.drawable.float_setting_bg)

        val layoutParams = root.layoutParams
        layoutParams.width = ScreenUtils.getScreenWidth()
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        root.layoutParams = layoutParams

        val rotateLl2: RotateLayout = contentView.findViewById(R.id.rotateLl2)
        rotateLl2.setAngle(rotateLayout.angle)
        // The extra top margin, ScreenUtils.getScreenHeight() - ScreenUtils.getScreenWidth(), is applied only at 270 degrees. It is also
        // skipped when the layout params do not support margins.
        if (rotateLayout.angle == 270) {
            val topMargin = (ScreenUtils.getScreenHeight() - ScreenUtils.getScreenWidth())
            if (rotateLl2.layoutParams is ViewGroup.MarginLayoutParams) {
                val marginLayoutParams = rotateLl2.layoutParams as ViewGroup.MarginLayoutParams
                marginLayoutParams.setMargins(0, topMargin, 0, 0)
                rotateLl2.requestLayout()
            }
        }

        // Reads the same keys and defaults as bindFloatView, so the panel opens showing the values
        // currently in use.
        val prompterSettingParams = PrompterSettingParams().apply {
            fontSize = KvHolder.mKvHelper.getInt("FLOAT_FONT_SIZE", 20)
            this.animationSpeed = KvHolder.mKvHelper.getInt("FLOAT_ANIMATION_SPEED", 1)
            color = KvHolder.mKvHelper.getString("FLOAT_SETTING_COLOR", "FFFFFF")
        }

        loadColorGrid(rv, prompterSettingParams, onClick)

        // SeekBar.setMin exists only from API 26; on older devices the bars keep their minimum of
        // 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            sizeSeekBar.min = 10
        }
        sizeSeekBar.progress = prompterSettingParams.fontSize ?: 20
        textSizeTv.text = "${sizeSeekBar.progress}"
        sizeSeekBar.setOnSeekBarChangeListener(SelectionListener(textSizeTv, sizeSeekBar, onClick))

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            speedSeekBar.min = 1
        }
        speedSeekBar.progress = prompterSettingParams.animationSpeed ?: 1
        animationSpeedTv.text = "${speedSeekBar.progress}"
        speedSeekBar.setOnSeekBarChangeListener(ExportListener2(speedSeekBar, animationSpeedTv, onClick))

        // A tap on the panel's content view closes it, using the shared debounce.
        contentView.setOnClickListener {
            // Ignore taps within 400 ms of the previous one
            val currentTimeMillis = System.currentTimeMillis()
            val lastClickTime = ClickGuard.lastClickTime
            if (lastClickTime != 0L && currentTimeMillis - lastClickTime < 400L) return@setOnClickListener
            ClickGuard.lastClickTime = currentTimeMillis
            EasyFloat.dismiss(tag)
        }

        // 给自己的布局设置一个key的监听
        contentView.isFocusableInTouchMode = true
        // The view must hold focus in touch mode for key events to reach the listener below.
        contentView.requestFocus()
        contentView.isFocusable = true
        contentView.setOnKeyListener { view: View, i: Int, keyEvent: KeyEvent ->
            handleKey(tag, view, i, keyEvent)
        }
    }

    /**
     * Dismisses on every key event it receives and returns false, so the event is not consumed.
     */
    private fun handleKey(tag: String, view: View, i: Int, keyEvent: KeyEvent): Boolean {
        EasyFloat.dismiss(tag)
        return false
    }

    /**
     * Joins every line of the color.txt asset with no separator and splits the result on '#'.
     * Element 0 holds the text before the first '#' and is dropped. For example, "#FFFFFF" and
     * "#000000" on two lines become "#FFFFFF#000000", then ["", "FFFFFF", "000000"], then two
     * items. An empty file returns before the adapter is attached.
     */
    fun loadColorGrid(
            view: RecyclerView,
            prompter: PrompterSettingParams,
            onClick: (View) -> Unit
    ) {
        var resultString: String? = null
        if (context != null) {
            val isr = InputStreamReader(context.resources.assets.open("color.txt"))
            val reader = BufferedReader(isr)
            var line: String? = ""
            resultString = ""
            while (reader.readLine().also { line = it } != null) resultString += line
            isr.close()
            reader.close()
        }
        if (resultString.isNullOrEmpty()) return
        val colors = resultString.split("#") as MutableList<String>
        if (colors.isNullOrEmpty()) return
        val adapter = PrompterSettingGridAdapter(layoutResId = R.layout.prompter_grid_item_view)
        view.layoutManager = LinearLayoutManager(view.context, RecyclerView.HORIZONTAL, false)
        view.adapter = adapter
        // After this removal, colors and colorList share the same indices, which onColorPicked
        // relies on.
        colors.removeAt(0)
        val colorList = mutableListOf<ColorItem>()
        colors.forEach { color ->
            val colorItem = ColorItem().apply {
                this.color = color
                // The item is marked selected only when it matches the saved hex string exactly,
                // including its case.
                this.selected = color == prompter.color
            }
            colorList.add(colorItem)
        }
        adapter.setList(colorList)
        adapter.setOnItemClickListener { baseQuickAdapter, v, position ->
            onColorPicked(colorList, adapter, colors, view, onClick, baseQuickAdapter, v, position)
        }
    }

    /**
     * Clears every selection, marks the tapped item and redraws the whole list. It then saves the
     * hex value and passes it back on the RecyclerView's tag, so the callback from bindFloatView
     * recolours the text.
     */
    private fun onColorPicked(
            colorList: MutableList<ColorItem>,
            adapter: PrompterSettingGridAdapter,
            colors: MutableList<String>,
            view: RecyclerView,
            onClick: (View) -> Unit,
            baseQuickAdapter: BaseQuickAdapter<*, *>,
            v: View,
            position: Int
    ) {
        repeat(colorList.size) { colorList[it].selected = false }
        colorList[position].selected = true
        adapter.notifyDataSetChanged()
        KvHolder.mKvHelper.putString("FLOAT_SETTING_COLOR", colors[position])
        view.tag = colors[position]
        onClick(view)
    }

    /**
     * A function object passed to showMinIcon; when called, it shows again the window hidden under
     * the given tag.
     */
    class MinIconClickListener(private val tag: String) : (View) -> Unit {
        override fun invoke(view: View) {
            EasyFloat.show(tag)
        }
    }
}
