/*
 * Lets the user write or edit a prompter entry with a title and content, and returns it to the
 * calling screen as an activity result. When opened with a PrompterEntity extra, onContentReady
 * fills both fields and keeps the incoming POSITION. Both the toolbar save button and the save
 * choice in the unsaved-changes dialog go through validateThen and then saveAndFinish.
 * saveAndFinish sends the entity back with the same class-name key and the POSITION value it
 * received.
 */
package com.xs.prompter.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.SizeUtils
import com.xs.basecomponents.base.BaseActivity
import com.xs.basecomponents.common.CommonDialogFragment
import com.xs.prompter.R
import com.xs.prompter.entity.PrompterEntity
import click.ClickRecord
import java.text.SimpleDateFormat
import java.util.Date

class PrompterCreateActivity : BaseActivity() {

    /**
     * Stays DEFAULT_POSITION unless an entity extra was supplied, and is returned unchanged in the
     * result.
     */
    var position: Int? = DEFAULT_POSITION

    override fun onBackPressed() {
        val title = findViewById<EditText>(R.id.text_title_et).text.toString().trim()
        val content = findViewById<EditText>(R.id.content_et).text.toString().trim()
        // The dialog only appears if at least one field has non-whitespace text; otherwise back
        // acts as normal.
        if (title.isNotBlank() || content.isNotBlank()) {

            val bundle = Bundle()
            val dialog = CommonDialogFragment().apply { arguments = bundle }
            // showNow attaches the fragment synchronously, so the dialog's getString calls below
            // have a context.
            dialog.showNow(supportFragmentManager, "")
            dialog.setContentText(dialog.getString(R.string.is_save))
            dialog.setLeftButton(dialog.getString(R.string.cancel)) {
                dialog.dismiss()
                this.finish()
            }
            dialog.setRightButton(dialog.getString(R.string.save)) {
                // Both fields must be non-blank, so with only one filled this shows a tip and
                // leaves the dialog open.
                validateThen {
                    ToastUtils.showShort(dialog.getString(R.string.save_success))
                    saveAndFinish()
                }
            }
        } else {
            super.onBackPressed()
        }
    }

    companion object {
        const val DEFAULT_POSITION = 0
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_prompter_create
    }

    override fun onContentReady() {
        // With no entity extra the method returns before reading POSITION, which is the create
        // case.
        val serializableExtra =
            intent.getSerializableExtra(PrompterEntity::class.simpleName) ?: return
        position = intent.getIntExtra("POSITION", DEFAULT_POSITION)
        // The extra key is the class's simple name, the same string saveAndFinish uses for the
        // result.
        val entity = serializableExtra as PrompterEntity
        findViewById<EditText>(R.id.text_title_et).apply { setText(entity.title) }
        findViewById<EditText>(R.id.content_et).apply { setText(entity.content) }
    }


    override fun initContent() {
        // Ignores repeated taps within 400 ms
        findViewById<View>(R.id.base_backIv).setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            val lastClickTime = ClickRecord.lastClickTime
            // ClickRecord.lastClickTime is a shared field; 0 means no tap has been recorded yet.
            if (lastClickTime == 0L || currentTimeMillis - lastClickTime >= 400) {
                ClickRecord.lastClickTime = currentTimeMillis
                onBackPressed()
            }
        }

        findViewById<TextView>(R.id.base_titleTv).text = getString(R.string.prompter)

        val mSaveTv = findViewById<TextView>(R.id.base_right_tv)
        mSaveTv.visibility = View.VISIBLE
        mSaveTv.text = getString(R.string.finish)
        mSaveTv.setTextColor(ContextCompat.getColor(this, android.R.color.white))
        mSaveTv.textSize = 14F
        mSaveTv.setBackgroundResource(R.drawable.round_shape_black_red_red_15)
        mSaveTv.setPadding(0, 0, 0, 0)
        mSaveTv.gravity = Gravity.CENTER
        val layoutParams = mSaveTv.layoutParams
        // This sets a fixed 52 by 26 dp pill in place of the toolbar text's default size.
        layoutParams.width = SizeUtils.dp2px(52f)
        layoutParams.height = SizeUtils.dp2px(26f)
        mSaveTv.layoutParams = layoutParams

        val size = SizeUtils.dp2px(15f)
        // The 15 dp right margin is applied only when the parent gives margin-capable layout
        // params.
        if (mSaveTv.layoutParams is ViewGroup.MarginLayoutParams) {
            val p = mSaveTv.layoutParams as ViewGroup.MarginLayoutParams
            p.setMargins(0, 0, size, 0)
            mSaveTv.requestLayout()
        }


        mSaveTv.setOnClickListener(this::onSaveClick)
    }


    private fun onSaveClick(view: View) {
        validateThen {
            ToastUtils.showShort(getString(R.string.save_success))
            saveAndFinish()
        }
    }

    fun validateThen(action: () -> Unit) {
        val title = findViewById<EditText>(R.id.text_title_et).text
        // The title is checked first, so when both fields are empty only the title tip is shown.
        if (title.isNullOrBlank()) {
            ToastUtils.showShort(getString(R.string.text_title_tips))
            return
        }
        val content = findViewById<EditText>(R.id.content_et).text
        if (content.isNullOrBlank()) {
            ToastUtils.showShort(getString(R.string.text_content_tips))
            return
        }
        action()
    }

    fun saveAndFinish() {
        val name = PrompterEntity::class.java.simpleName
        val entity = PrompterEntity().apply {
            title = findViewById<EditText>(R.id.text_title_et).text.toString().trim()
            content = findViewById<EditText>(R.id.content_et).text.toString().trim()

            val currentTimeMillis = System.currentTimeMillis()
            // This uses the default locale and colons throughout, for example 2:05 pm becomes
            // "yyyy:MM:dd 14:05".
            val format = SimpleDateFormat("yyyy:MM:dd HH:mm").format(Date(currentTimeMillis))
            time = format
            // timeDate holds the epoch milliseconds as a number, next to the formatted text in
            // time.
            timeDate = System.currentTimeMillis()
        }
        val intent = Intent()
        intent.putExtra(name, entity)
        intent.putExtra("POSITION", position)
        // The caller receives RESULT_OK only on this path; any other way of leaving gives no
        // result data.
        setResult(Activity.RESULT_OK, intent)
        finish()
    }
}
