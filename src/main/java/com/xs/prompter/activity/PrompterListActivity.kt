/*
 * Lists the user's prompter scripts and routes each tap: a row opens the editor, and its buttons
 * open the preview, the float window or a delete prompt. The adapter holds the list. It is loaded
 * from JSON once in onContentReady, and save writes it back in full after every add, edit or
 * delete. storeKey ties the list to the user id from the launching intent. onActivityResult merges
 * the editor's result by request code: new scripts go to the top, edits replace their row.
 */
package com.xs.prompter.activity

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ToastUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.lzf.easyfloat.EasyFloat
import com.xs.basecomponents.base.BaseActivity
import com.xs.basecomponents.common.CommonDialogFragment
import com.xs.prompter.R
import com.xs.prompter.adapter.PrompterListAdapter
import com.xs.prompter.entity.PrompterEntity
import floatwindow.HostUtils
import holder.KvHolder
import org.greenrobot.eventbus.EventBus

/**
 * The prompter's first screen: the user's saved scripts (kept as JSON in KvHolder under the user's
 * id), written and edited in PrompterCreateActivity, each shown in the preview or the float window.
 * The float window is for VIPs: for others the script is posted on the bus, and the host answers
 * with its payment screen.
 */
class PrompterListActivity : BaseActivity() {

    companion object {
        const val REQUEST_CREATE = 1
        const val REQUEST_EDIT = 2
        const val FLOAT_TAG = "FLOAT_PROMPTER"
    }

    val adapter = PrompterListAdapter(R.layout.prompter_list_item_view)

    /**
     * Read lazily because an activity gets its intent only after construction. A missing extra
     * counts as not VIP.
     */
    private val isVip by lazy { intent.getBooleanExtra("EXTRA_VIP", false) }

    /**
     * With no EXTRA_USER_ID, the key ends in "null", so all such launches share one list.
     */
    private val storeKey by lazy { "PROMPTER_LIST_" + intent.getStringExtra("EXTRA_USER_ID") }

    override fun getLayoutId(): Int {
        return R.layout.activity_prompter_list
    }

    override fun onContentReady() {
        // init runs before mKvHelper is read a few lines below.
        KvHolder.init(this)
        val recyclerView = findViewById<RecyclerView>(R.id.prompter_list_rv)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
        // A null result means nothing has been saved yet, and the adapter stays empty. The
        // TypeToken keeps the list's element type for Gson, which a plain class literal would
        // lose.
        val json = KvHolder.mKvHelper.getString(storeKey, null)
        if (json != null) {
            adapter.setList(Gson().fromJson<MutableList<PrompterEntity>>(json,
                    object : TypeToken<MutableList<PrompterEntity>>() {}.type))
        }
    }

    override fun initContent() {
        findViewById<TextView>(R.id.base_titleTv).text = getString(R.string.prompter)
        val createTv = findViewById<TextView>(R.id.base_right_tv)
        createTv.visibility = View.VISIBLE
        createTv.text = getString(R.string.prompter_create)
        createTv.setOnClickListener {
            // No entity is passed; the new script comes back through onActivityResult under
            // REQUEST_CREATE.
            startActivityForResult(Intent(this, PrompterCreateActivity::class.java), REQUEST_CREATE)
        }
        adapter.setOnItemClickListener { _, _, position ->
            val intent = Intent(this, PrompterCreateActivity::class.java)
            // The entity goes under its class's simple name, the same key onActivityResult reads
            // back. POSITION tells which row the edit replaces.
            intent.putExtra(PrompterEntity::class.java.simpleName, adapter.data[position])
            intent.putExtra("POSITION", position)
            startActivityForResult(intent, REQUEST_EDIT)
        }
        // PrompterClickListener puts the row's position in the tag of the tapped view.
        adapter.listener = { view ->
            val position = view.tag as Int
            val entity = adapter.data[position]
            when (view.id) {
                R.id.item_prompter_tv -> {
                    val intent = Intent(this, PrompterPreviewActivity::class.java)
                    intent.putExtra("EXTRA_VIP", isVip)
                    intent.putExtra(PrompterEntity::class.java.simpleName, entity)
                    startActivity(intent)
                }
                // The VIP check and the overlay permission are both handled in showFloat.
                R.id.item_xunfu_tv -> showFloat(entity)
                R.id.item_delete_iv -> confirmDelete(position)
            }
        }
    }

    private fun showFloat(entity: PrompterEntity) {
        if (!isVip) {
            // Non-VIPs get no window: the script is posted on the bus and the method ends.
            EventBus.getDefault().post(entity)
            return
        }
        if (!Settings.canDrawOverlays(this)) {
            ToastUtils.showShort(getString(R.string.prompter_float_permission))
            // Sends the user to the overlay permission screen for this package. Nothing is shown
            // now, so the button must be tapped again after granting.
            startActivity(Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:$packageName")))
            return
        }
        // One float window at a time: the tapped script takes the place of the one showing.
        EasyFloat.dismiss(FLOAT_TAG)
        HostUtils(this, entity, intent.getIntExtra("EXTRA_ICON", 0)).showFloatView(FLOAT_TAG)
    }

    private fun confirmDelete(position: Int) {
        // showNow adds the dialog at once, so its views exist when the setters below run. With
        // show instead, the setters would find no view and do nothing.
        val dialog = CommonDialogFragment().apply { arguments = Bundle() }
        dialog.showNow(supportFragmentManager, "")
        dialog.setContentText(getString(R.string.prompter_delete_tips))
        dialog.setLeftButton(getString(R.string.cancel)) { dialog.dismiss() }
        dialog.setRightButton(getString(R.string.delete)) {
            dialog.dismiss()
            // The row leaves the adapter first, so save then writes only the remaining list under
            // storeKey.
            adapter.removeAt(position)
            save()
        }
    }

    private fun save() {
        KvHolder.mKvHelper.putString(storeKey, Gson().toJson(adapter.data))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or empty results change nothing.
        if (resultCode != Activity.RESULT_OK || data == null) return
        val entity = data.getSerializableExtra(PrompterEntity::class.java.simpleName) as PrompterEntity
        when (requestCode) {
            REQUEST_CREATE -> adapter.addData(0, entity)
            // Edits replace the row at POSITION, which defaults to 0 when the extra is absent.
            REQUEST_EDIT -> adapter.setData(data.getIntExtra("POSITION", 0), entity)
            else -> return
        }
        // Reached only for the two known request codes; any other code returns before saving.
        save()
    }
}
