/*
 * Shows the backed-up drafts held in videoList and fills that list only when the host pushes data
 * through updateList. Every user action goes back to the host through the DraftActionListener
 * captured in onAttach. A row's menu button stores the row in selectedIndex and opens a two-option
 * dialog. The delete confirmation and removeCurrent both act on that stored index. Pull-to-refresh
 * and the row selection toggle also just forward to the host.
 */
package com.pelvovik.demo.draft;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.pelvovik.api.IShortVideoInfo;
import com.pelvovik.base.BaseFragment;
import com.pelvovik.ui.SelectDialog;

import java.util.ArrayList;

import app.media.DialogUtils;

import app.multitrack.draft.DraftActionListener;

/**
 * 草稿备份列表
 *
 * @see com.pelvovik.demo.draft.DraftFragment
 */
public class BackupFragment extends BaseFragment {

    /**
     * Host activity, set in onAttach only when the attaching context implements
     * DraftActionListener; menu, refresh and selection actions all go through it.
     */
    private DraftActionListener callback;

    /**
     * Row the last menu was opened on; uploadCurrent, onMenuSelected and removeCurrent all read
     * it, so it must still point at the same item when the host's answer arrives.
     */
    private int selectedIndex = 0;

    private SelectDialog dialog;

    /**
     * Final list that is only cleared and refilled, so setData always receives the same list
     * object.
     */
    private final ArrayList<IShortVideoInfo> videoList = new ArrayList<>();

    private DraftAdapter adapter;

    private RelativeLayout loadingLayout;
    private LinearLayout emptyLayout;
    private SwipeRefreshLayout refreshLayout;


    /**
     * Hands the selected backup to the host's onDraftOpen, which in DraftActivity asks the
     * uploader to delete the backup by its UBid; confirmDelete is the only caller.
     */
    private void uploadCurrent() {
        IShortVideoInfo info = videoList.get(selectedIndex);
        callback.onDraftOpen(info);
    }

    private void showItemMenu(int position) {
        // Ignores stale positions, e.g. a click on position 3 after the list shrank to 3 items.
        if (position < 0 || position >= videoList.size()) return;
        selectedIndex = position;
        Context context = getContext();
        // With the fragment detached there is no context for the dialog, but selectedIndex has
        // already been updated.
        if (context == null) return;
        ArrayList<SelectDialog.SelectOption> items = new ArrayList<>();
        Drawable deleteIcon = ContextCompat.getDrawable(context, R.drawable.ic_draft_delete);
        if (deleteIcon != null) {
            // A Drawable has empty bounds until setBounds is called, so each icon gets its
            // intrinsic size before the dialog uses it.
            deleteIcon.setBounds(0, 0, deleteIcon.getIntrinsicWidth(), deleteIcon.getIntrinsicHeight());
        }
        // Option order matters: onMenuSelected maps index 0 to delete and index 1 to the update
        // action.
        items.add(new SelectDialog.SelectOption(getString(R.string.edit_menu_delete), deleteIcon));
        Drawable uploadIcon = ContextCompat.getDrawable(context, R.drawable.ic_draft_upload);
        if (uploadIcon != null) {
            uploadIcon.setBounds(0, 0, uploadIcon.getIntrinsicWidth(), uploadIcon.getIntrinsicHeight());
        }
        items.add(new SelectDialog.SelectOption(getString(R.string.vemultitrack_update), uploadIcon));
        // Kept in a field so onMenuSelected can dismiss it when an option is picked.
        dialog = new SelectDialog.Builder(context).setOption(items).setCancelable(true).setCanceledOnTouchOutside(true).setListener(this::onMenuSelected).create();
        dialog.show();
    }

    private void refreshBackups() {
        // Only forwards to the host; the refresh spinner keeps running until updateList calls
        // setRefreshing(false).
        callback.onDraftDismiss();
    }

    private static void dismissDialog(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
    }

    /**
     * Delete button of the confirmation dialog: closes the dialog, then passes the selected item
     * on through uploadCurrent.
     */
    private void confirmDelete(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
        uploadCurrent();
    }

    private void onMenuSelected(int which) {
        dialog.dismiss();
        // which is the option index: 0 opens the delete confirmation, 1 calls onDraftUpdate with
        // update=true, which in DraftActivity shows a loading dialog and imports from the backup
        // file; other values do nothing.
        if (which == 0) {
            showDeleteConfirm();
        } else if (which == 1) {
            callback.onDraftUpdate(videoList.get(selectedIndex), true);
        }
    }

    public static BackupFragment newInstance() {
        return new BackupFragment();
    }

    private void showDeleteConfirm() {
        // Cancel runs the static dismissDialog and only closes; the delete button runs
        // confirmDelete.
        Dialog emptyDialog = DialogUtils.createDialog(getContext(), getString(R.string.dialog_tips),
                getString(R.string.vemultitrack_draft_dialog_title_choice),
                getString(R.string.vemultitrack_cancel),
                R.color.confirm_exits, BackupFragment::dismissDialog,
                getString(R.string.del), R.color.cancel, this::confirmDelete, false, null);
        emptyDialog.setCanceledOnTouchOutside(true);
        emptyDialog.show();
    }


    /**
     * Called by the host after a delete succeeds; it removes by selectedIndex, so the list must
     * not have been replaced since the menu was opened, and the empty view then follows the new
     * size.
     */
    public void removeCurrent() {
        videoList.remove(selectedIndex);
        adapter.setData(videoList);
        if (videoList.size() > 0) {
            emptyLayout.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    public void updateList(ArrayList<IShortVideoInfo> data) {
        // refreshLayout is set last in initView, so this return drops any data pushed before the
        // view is built, leaving videoList untouched.
        if (refreshLayout == null) return;
        refreshLayout.setRefreshing(false);
        // Replaces rather than appends; null or empty data leaves an empty list and, once the
        // adapter exists, shows the empty view.
        videoList.clear();
        if (loadingLayout != null) {
            loadingLayout.setVisibility(View.GONE);
        }
        if (data != null && data.size() > 0) {
            this.videoList.addAll(data);
        }
        if (adapter != null) {
            adapter.setData(videoList);
            if (videoList.size() > 0) {
                emptyLayout.setVisibility(View.GONE);
            } else {
                emptyLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_backup;
    }

    @Override
    public void initView(View view) {
        emptyLayout = (LinearLayout) findView(R.id.ll_none_backup);
        loadingLayout = (RelativeLayout) findView(R.id.rl_loading);
        RecyclerView recyclerView = (RecyclerView) findView(R.id.recyclerView);
        LinearLayoutManager llm = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(llm);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Glide.with(this) ties image loading to this fragment's lifecycle.
        adapter = new DraftAdapter(getContext(), 2, Glide.with(this));
        adapter.setListener(new DraftAdapter.OnItemActionListener() {
            @Override
            public void onListEmpty() {
            }

            @Override
            public void onSelectChanged(int position, boolean selected) {
                // Selection toggles go straight to the host as onDraftUpdate(info, selected); with
                // selected false DraftActivity opens a matching local draft if one exists,
                // otherwise it imports the backup.
                IShortVideoInfo info = videoList.get(position);
                callback.onDraftUpdate(info, selected);
            }

            @Override
            public void onItemClick(int position) {

            }

            @Override
            public void onMenuClick(int position) {
                showItemMenu(position);
            }
        });
        recyclerView.setAdapter(adapter);
        adapter.setData(videoList);
        // videoList can already hold items when the view is rebuilt, so the empty view follows its
        // size here too.
        if (videoList.size() > 0) {
            emptyLayout.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
        }
        // Assigned after the adapter and empty view exist; updateList treats a non-null
        // refreshLayout as "view ready".
        refreshLayout = (SwipeRefreshLayout) findView(R.id.swipe);
        refreshLayout.setOnRefreshListener(this::refreshBackups);
    }

    @Override
    public int onBackPressed() {
        // DraftActivity treats any result other than -1 as handled.
        return super.onBackPressed();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof DraftActionListener) {
            callback = (DraftActionListener) context;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        adapter.release();
    }

    /**
     * Linear scan of the loaded backups, where an empty or null ubid never matches; DraftActivity
     * uses it to clear a local draft's UBid when no loaded backup carries it.
     */
    public boolean containsUBid(String ubid) {
        if (TextUtils.isEmpty(ubid)) {
            return false;
        } else {
            for (IShortVideoInfo item : videoList) {
                if (ubid.equals(item.getUBid())) {
                    return true;
                }
            }
            return false;
        }
    }
}
