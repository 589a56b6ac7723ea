/*
 * Shows the drafts of one type, taken from the fragment's arguments, in a swipe-to-refresh list,
 * and routes each row's actions to the draft editor, export, rename, delete or backup. Loading
 * runs through the ViewModel on a worker thread and comes back through LiveData into
 * onDraftsLoaded, which appends to the shared drafts list that the adapter displays. Row clicks
 * and the five-option menu first record position and selectedDraft, and every later action reads
 * those two fields. Edit mode and a running export are reported to the hosting DraftListListener,
 * and a back press cancels them, edit mode first.
 */
package com.pelvovik.demo.draft;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.pelvovik.api.IShortVideoInfo;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.api.TemplateEntry;
import com.pelvovik.base.BaseFragment;
import com.pelvovik.manager.layoutmanager.WrapContentLinearLayoutManager;
import com.pelvovik.ui.LoadingDialog;
import com.pelvovik.ui.SelectDialog;
import com.vecore.BaseVirtual;
import com.vecore.base.lib.utils.ThreadPoolUtils;
import com.vecore.exception.InvalidArgumentException;
import com.vecore.listener.ExportListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.media.DialogUtils;

import app.multitrack.draft.DraftListListener;

public class DraftFragment extends BaseFragment {

    private SwipeRefreshLayout swipeRefresh;

    private LinearLayout emptyView;

    private DraftAdapter adapter;

    private SelectDialog selectDialog;
    private LoadingDialog loadingDialog;
    private DraftRenameDialog renameDialog;

    /**
     * Shared with the adapter through setData, so an index here is an adapter position and also
     * the string id used for selections. onDraftsLoaded only appends to it, so every reload must
     * clear it first.
     */
    private List<IShortVideoInfo> drafts = new ArrayList<>();

    /**
     * Set by item clicks, the item menu, resolveArgumentDraft and openUploadedDraft, then read by
     * openDraft, rename and single delete, so it must be assigned before any of those run.
     */
    private IShortVideoInfo selectedDraft = null;
    private int position;

    /**
     * Besides initView, the adapter's edit mode is changed only through updateEditMode, which also
     * tells the host via onLoadingChanged.
     */
    private boolean editMode = false;

    /**
     * -1 means no draft was requested. Bundle.getInt returns 0 for a missing key, so arguments
     * without draft_id give 0, not -1.
     */
    private int draftId = -1;
    private int draftType;

    private DraftListListener callback;
    /**
     * Non-null only while an export is running. exportDraft uses it to refuse a second export, and
     * onBackPressed uses it to cancel the current one.
     */
    private DraftExportListener exportListener;

    private DraftFragmentViewModel viewModel;


    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host is the hosting activity only when it implements DraftListListener. Otherwise
        // callback stays null and every host notification below is skipped.
        if (context instanceof DraftListListener) {
            callback = (DraftListListener) context;
        }
        if (getArguments() != null) {
            draftId = getArguments().getInt("draft_id");
        }
        if (getArguments() != null) {
            // newInstance does not store draft_type, so getInt yields 0 unless the caller added it
            // to the arguments.
            draftType = getArguments().getInt("draft_type");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Scoped to this fragment, so the ViewModel and its LiveData survive configuration
        // changes. The type must be set before resolveArgumentDraft triggers the first load.
        viewModel = new ViewModelProvider(this).get(DraftFragmentViewModel.class);
        viewModel.setDraftType(draftType);
        // Bound to the view lifecycle, so results that arrive after the view is destroyed are not
        // delivered to onDraftsLoaded.
        viewModel.getDrafts().observe(getViewLifecycleOwner(), this::onDraftsLoaded);

        resolveArgumentDraft();
        return rootView;
    }

    private void resolveArgumentDraft() {
        // A draft passed in by id is opened only if it exists and has this fragment's type. The
        // list is reloaded in every case.
        if (draftId > -1) {
            selectedDraft = SdkEntry.queryOne(getContext(), draftId);
            if (null != selectedDraft && selectedDraft.getExtDraftType() == draftType)
                openDraft();
        }
        reloadDrafts();
    }

    private void reloadDrafts() {
        // Cleared first because onDraftsLoaded appends. If viewModel is still null, the list stays
        // empty until the next reload.
        drafts.clear();
        if (null != viewModel)
            viewModel.loadDrafts();
    }

    @Override
    public void initView(View v) {
        RecyclerView recyclerView = findViewById(R.id.recyclerView);

        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        adapter = new DraftAdapter(getContext(), 1, Glide.with(this));
        // Each click handler records the tapped position before acting, because onSelectMenuItem
        // and the dialogs read position and selectedDraft later.
        adapter.setListener(new DraftAdapter.Listener() {
            @Override
            public void onItemClick(int position, boolean isChecked) {
                DraftFragment.this.position = position;
                selectedDraft = drafts.get(DraftFragment.this.position);
                openDraft();
            }

            @Override
            public void onItemMenu(int position) {
                showItemMenu(position);
            }

            @Override
            public void onItemPreview(int position) {
                DraftFragment.this.position = position;
                selectedDraft = drafts.get(DraftFragment.this.position);
                SdkEntry.draftPreview(getActivity(), selectedDraft.getId());
            }

            @Override
            public void onSelectionChanged() {
                // Selected ids are positions stored as strings. The host only learns whether at
                // least one row is selected, through onLoadingChanged.
                List<String> selectedIds = adapter.getSelectedIds();
                if (callback != null) {
                    callback.onLoadingChanged(selectedIds.size() > 0);
                }
            }
        });
        recyclerView.setAdapter(adapter);

        emptyView = findViewById(R.id.ll_none_draft);
        swipeRefresh = findViewById(R.id.swipe);
        // Pull-to-refresh clears and reloads the list. onDraftsLoaded turns the spinner off.
        swipeRefresh.setOnRefreshListener(this::reloadDrafts);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_draft;
    }

    @Override
    public int onBackPressed() {

        // Leaving edit mode takes priority over cancelling an export. Either case returns 0
        // instead of the base result.
        if (editMode) {
            editMode = false;
            updateEditMode();
            return 0;
        }

        if (null != exportListener) {
            // This only asks the export to stop. exportListener stays set until onExportEnd clears
            // it.
            exportListener.cancel();
            return 0;
        }

        return super.onBackPressed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 500 is the one openDraft passes to both editors. A successful result with a
        // non-empty path is forwarded to the host, and the refresh below is skipped.
        if (resultCode == Activity.RESULT_OK && requestCode == 500 && data != null) {
            String exportPath = data.getStringExtra("edit_result");
            if (!TextUtils.isEmpty(exportPath)) {
                if (callback != null) {
                    callback.onMessage(exportPath);
                }
                return;
            }
        }

        // Any other result, including a cancelled editor, refreshes the host and reloads the list.
        if (callback != null) {
            callback.onRefresh();
        }
        refreshDrafts();
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void confirmDeleteDraft(DialogInterface dialog, int which) {
        dialog.dismiss();
        deleteDraft(selectedDraft);
    }

    private void cancelEditMode(DialogInterface dialog, int which) {
        editMode = false;
        updateEditMode();
        dialog.dismiss();
    }

    /**
     * Edit mode is left before deleting. Deletion runs synchronously and stops at the first draft
     * that fails, but the list is reloaded and the host refreshed either way.
     */
    private void deleteSelectedDrafts(DialogInterface dialog, int which) {
        dialog.dismiss();
        editMode = false;
        updateEditMode();

        showLoading(getString(R.string.loading));
        List<String> selectedIds = adapter.getSelectedIds();
        for (String id : selectedIds) {
            // Each id is a list position as a string, so this relies on drafts still matching what
            // the adapter showed when the rows were selected.
            IShortVideoInfo draft = drafts.get(Integer.parseInt(id));
            if (!SdkEntry.deleteDraft(getContext(), draft)) {
                showToast(getString(R.string.vemultitrack_delete_failed));
                break;
            }
        }
        reloadDrafts();
        dismissLoading();
        if (callback != null) {
            callback.onRefresh();
        }
    }

    private void onDraftsLoaded(List<IShortVideoInfo> drafts) {

        // A null or empty result adds nothing, so the list stays as reloadDrafts left it, normally
        // cleared.
        if (null != drafts && drafts.size() > 0) {
            this.drafts.addAll(drafts);
        }

        // Before initView runs, results are kept in drafts but nothing is shown.
        if (adapter == null) return;

        adapter.setData(this.drafts);
        swipeRefresh.setRefreshing(false);
        if (this.drafts.size() <= 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    private void onSelectMenuItem(int which) {
        selectDialog.dismiss();
        // The option indexes follow the order in which showItemMenu adds them: 0 backup, 1 export,
        // 2 edit, 3 rename, 4 delete.
        selectedDraft = drafts.get(position);

        if (which == 0) {
            // Backup of one row reuses the batch path by selecting only this row, for example
            // position 3 becomes the selection ["3"].
            ArrayList<String> selectedIds = new ArrayList<>();
            selectedIds.add(String.valueOf(position));
            adapter.setSelection(selectedIds);
            backupSelectedDrafts();
            return;
        }
        if (which == 1) {
            exportDraft();
            return;
        }
        if (which == 2) {
            openDraft();
            return;
        }
        if (which == 3) {
            showRenameDialog();
            return;
        }
        if (which == 4) {
            showDeleteDialog();
        }
    }

    private void updateEditMode() {

        // Without a host listener, the adapter's edit mode is not updated either.
        if (null == callback)
            return;

        callback.onLoadingChanged(editMode);

        if (null != adapter)
            adapter.setEditMode(editMode);
    }

    public static DraftFragment newInstance(int draftId) {

        DraftFragment fragment = new DraftFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("draft_id", draftId);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void showDeleteDialog() {
        // The cancel button only dismisses the dialog. The delete button removes selectedDraft
        // through confirmDeleteDraft.
        Dialog tipsDailog = DialogUtils.createAlertDialog(getContext(), getString(R.string.dialog_tips),
                getString(R.string.vemultitrack_draft_dialog_title_choice), getString(R.string.vemultitrack_cancel), R.color.confirm_exits, (dialog, id) -> DraftFragment.dismissDialog(dialog, id),
                getString(R.string.del), R.color.cancel, (dialog, id) -> DraftFragment.this.confirmDeleteDraft(dialog, id), false, null);
        tipsDailog.setCanceledOnTouchOutside(true);
        tipsDailog.show();
    }

    private void showRenameDialog() {
        selectedDraft = drafts.get(position);
        renameDialog = new DraftRenameDialog.Builder(getContext()).setName(selectedDraft.getName()).setListener(new DraftRenameDialog.RenameListener() {
            @Override
            public void cancel() {
                DraftFragment.this.renameDialog.dismiss();
            }

            @Override
            public void changeName(String name) {
                // The dialog closes only when the rename succeeds. On failure it stays open with
                // the typed name.
                if (SdkEntry.updateNameDraft(name, DraftFragment.this.selectedDraft)) {
                    DraftFragment.this.adapter.notifyDataSetChanged();
                    DraftFragment.this.renameDialog.dismiss();
                }
            }
        }).create();
        renameDialog.show();
    }

    private void deleteDraft(IShortVideoInfo draft) {

        // The delete runs on the calling thread, and the toast reports success or failure before
        // the list and the host are refreshed.
        boolean success = SdkEntry.deleteDraft(getContext(), draft);
        Toast.makeText(getContext(), getString(success ? R.string.vemultitrack_delete_success : R.string.vemultitrack_delete_failed), Toast.LENGTH_SHORT).show();

        reloadDrafts();
        if (null != callback)
            callback.onRefresh();
    }

    private void openDraft() {

        if (null == selectedDraft)
            return;

        // Drafts of extended type 1 go to the template editor, and all others go to the regular
        // draft editor. Both use request code 500, which onActivityResult handles.
        if (selectedDraft.getExtDraftType() == 1) {

            TemplateEntry.editTemplateDraft(requireActivity(), selectedDraft, 500);

        } else {
            /**
             * 检测当前草稿是否是旧的，旧草稿需要先转换如果是先转换后打开
             */

            if (selectedDraft.isUpgrade()) {
                showLoading(getString(R.string.loading));
                ThreadPoolUtils.execute(new ThreadPoolUtils.ThreadPoolRunnable() {
                    @Override
                    public void onBackground() {
                        selectedDraft.onUpgrade();
                    }

                    @Override
                    public void onEnd() {
                        super.onEnd();
                        dismissLoading();
                        // openDraft is called again after the background upgrade, so the same
                        // draft goes back through the type and upgrade checks before the editor
                        // opens.
                        openDraft();
                    }
                });
            } else if (!SdkEntry.onEditDraft(getContext(), selectedDraft, 500)) {
                showToast("Error");
            }
        }
    }

    private void exportDraft() {
        // Only one export at a time: while a listener exists, further export requests are ignored.
        if (null != exportListener)
            return;

        IShortVideoInfo draft = drafts.get(position);

        exportListener = new DraftExportListener();
        try {
            String exportPath = SdkEntry.onExportDraft(getContext(), draft, exportListener, false);
            // The returned path is stored so that onExportEnd can hand it to the host on success.
            exportListener.setExportPath(exportPath);
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
            showToast(e.getMessage());
            // Clearing the listener after a rejected argument lets a later export start and keeps
            // back presses from trying to cancel it.
            exportListener = null;
        }
    }

    private void showToast(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
    }

    private void showItemMenu(int position) {
        // Out-of-range positions are ignored before position and selectedDraft are overwritten.
        if (position < 0 || position >= drafts.size())
            return;

        this.position = position;
        selectedDraft = drafts.get(position);
        ArrayList<SelectDialog.SelectOption> options = new ArrayList();
        Drawable drawableExport = ContextCompat.getDrawable(getContext(), R.drawable.ic_draft_menu_export);
        Drawable drawableBackup = ContextCompat.getDrawable(getContext(), R.drawable.ic_menu_upload);
        if (drawableBackup != null) {
            // The backup icon takes the export icon's intrinsic size, not its own.
            drawableBackup.setBounds(0, 0, drawableExport.getIntrinsicWidth(), drawableExport.getIntrinsicHeight());
        }
        options.add(new SelectDialog.SelectOption(getString(R.string.vemultitrack_backup), drawableBackup));

        if (drawableExport != null) {
            drawableExport.setBounds(0, 0, drawableExport.getIntrinsicWidth(), drawableExport.getIntrinsicHeight());
        }
        options.add(new SelectDialog.SelectOption(getString(R.string.export), drawableExport));

        Drawable drawableEdit = ContextCompat.getDrawable(getContext(), R.drawable.ic_menu_go);
        if (drawableEdit != null) {
            drawableEdit.setBounds(0, 0, drawableEdit.getIntrinsicWidth(), drawableEdit.getIntrinsicHeight());
        }
        options.add(new SelectDialog.SelectOption(getString(R.string.edit_menu_edit_level_2), drawableEdit));

        Drawable drawableRename = ContextCompat.getDrawable(getContext(), R.drawable.ic_draft_menu_rename);
        if (drawableRename != null) {
            drawableRename.setBounds(0, 0, drawableRename.getIntrinsicWidth(), drawableRename.getIntrinsicHeight());
        }
        options.add(new SelectDialog.SelectOption(getString(R.string.vemultitrack_rename), drawableRename));

        Drawable drawableDelete = ContextCompat.getDrawable(getContext(), R.drawable.ic_draft_delete);
        if (drawableDelete != null) {
            drawableDelete.setBounds(0, 0, drawableDelete.getIntrinsicWidth(), drawableDelete.getIntrinsicHeight());
        }
        options.add(new SelectDialog.SelectOption(getString(R.string.edit_menu_delete), drawableDelete));
        // The order of the options added above sets the index that onSelectMenuItem receives.
        selectDialog = new SelectDialog.Builder(getContext()).setOption(options).setCancelable(true).setCanceledOnTouchOutside(true).setListener(this::onSelectMenuItem).create();
        selectDialog.show();
    }

    protected void showLoading(String loadingText) {
        // One loading dialog is created on first use and reused afterwards. The text is replaced
        // on every call, so onExporting can call this repeatedly to show progress.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog.Builder(getContext()).setCancelable(true).setCanceledOnTouchOutside(false).create();
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        loadingDialog.setProgress(loadingText);
    }

    protected void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /// 供外部调用的方法
    public void exitEditMode() {
        editMode = false;
        updateEditMode();
    }

    public void backupSelectedDrafts() {
        List<String> selectedIds = adapter.getSelectedIds();
        // An empty selection just leaves edit mode. Otherwise the selected drafts go to the host,
        // and only the adapter's edit mode is switched off here, not the editMode field.
        if (selectedIds.size() <= 0) {
            editMode = false;
            updateEditMode();
            return;
        }

        ArrayList<IShortVideoInfo> list = new ArrayList<>();
        for (String id : selectedIds) {
            IShortVideoInfo draft = drafts.get(Integer.parseInt(id));
            list.add(draft);
        }
        if (callback != null) {
            callback.onBackupList(list);
        }
        adapter.setEditMode(false);
    }

    public void showBatchDeleteDialog() {
        Dialog tipsDailog = DialogUtils.createAlertDialog(getContext(), getString(R.string.dialog_tips),
                getString(R.string.vemultitrack_draft_dialog_title_choice), getString(R.string.vemultitrack_cancel),
                R.color.confirm_exits, (dialog, id) -> DraftFragment.this.cancelEditMode(dialog, id), getString(R.string.del), R.color.cancel,
                (dialog, id) -> DraftFragment.this.deleteSelectedDrafts(dialog, id), false, null);
        tipsDailog.setCanceledOnTouchOutside(true);
        tipsDailog.show();
    }


    public void openUploadedDraft(IShortVideoInfo shortVideoInfo) {
        String ubid = shortVideoInfo.getUBid();
        if (ubid == null) return;

        selectedDraft = null;
        // Among drafts sharing the UBid, the first one that is not uploaded wins, otherwise the
        // first match. For example, with [A uploaded, B not uploaded], A is taken first, then
        // replaced by B, and the loop stops. With no match, selectedDraft stays null and openDraft
        // returns.
        for (IShortVideoInfo iShortVideoInfo : drafts) {
            if (ubid.equals(iShortVideoInfo.getUBid())) {
                if (selectedDraft == null) {
                    selectedDraft = iShortVideoInfo;
                } else if (!iShortVideoInfo.isUpload()) {
                    selectedDraft = iShortVideoInfo;
                }
                if (!selectedDraft.isUpload()) break;
            }
        }
        openDraft();
    }

    public void refreshDrafts() {
        reloadDrafts();
    }

    /**
     * The SDK polls onExporting; returning false after cancel asks it to stop.
     */
    private class DraftExportListener implements ExportListener {
        private String exportPath;
        private boolean running = true;

        public DraftExportListener() {
        }

        public void cancel() {
            running = false;
        }

        public void setExportPath(String path) {
            this.exportPath = path;
        }

        @Override
        public void onExportEnd(int nError, int what, String errorMessage) {

            // Runs for success, failure and cancel alike, so the loading dialog always closes and
            // a new export becomes possible.
            dismissLoading();

            exportListener = null;
            if (nError >= BaseVirtual.RESULT_SUCCESS) {
                if (callback != null) {
                    callback.onMessage(exportPath);
                }
            } else {
                // A cancelled export ends quietly. Other errors show a toast.
                if (nError != BaseVirtual.WHAT_EXPORT_CANCEL) {
                    showToast(getString(R.string.export_failed));
                }
            }
        }

        @Override
        public void onExportStart() {
            showLoading(getString(R.string.export_direct));
        }

        @Override
        public boolean onExporting(int nCurrent, int nTotal) {
            // Progress is shown with one decimal, for example 3 of 8 gives 37.5 %. The fixed
            // locale keeps the format the same whatever the device's locale. Returning running is
            // how cancel() reaches the export.
            showLoading(getString(R.string.export) + String.format(Locale.CHINA, "%.1f %%", 100f * nCurrent / nTotal));
            return running;
        }
    }
}
