/*
 * Lists drafts and backs them up one at a time. The backup button starts from the first item, and
 * each item is then either marked done at once, handed to the hosting ShortVideoCallback, or, when
 * it already has a UBid, preceded by a dialog asking whether to upload it anew or overwrite. The
 * host reports back through setProgress, setUploadBid and onUploadFinished, and the last of these
 * records the result and lets refreshUploadState pick the next item. currentItem and idle are
 * shared by all of these calls. Items merged before the view exists wait in waitingItems until
 * initView applies them.
 */
package com.pelvovik.demo.draft;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.pelvovik.base.BaseFragment;
import com.pelvovik.manager.DraftManager;
import com.pelvovik.manager.layoutmanager.WrapContentLinearLayoutManager;
import com.pelvovik.model.ShortVideoInfoImp;
import com.pelvovik.ui.LineProView;

import java.util.ArrayList;
import java.util.List;

import app.media.DialogUtils;


import app.multitrack.draft.DraftItem;
import app.multitrack.draft.ShortVideoCallback;

public class UploadFragment extends BaseFragment {
    private UploadAdapter adapter;
    private TextView promptView;
    private Button backupButton;
    private RecyclerView recyclerView;
    private LineProView progressView;

    private DraftItem currentItem;
    /**
     * Buffers items given to mergeItems before initView has created the adapter.
     */
    private List<DraftItem> waitingItems;

    /**
     * Becomes false once a draft is handed to the host, and true again when refreshUploadState
     * finds nothing left; it gates the button in updatePrompt and selects the sweep mode in
     * refreshUploadState.
     */
    private boolean idle = true;
    /**
     * Reset each time the choice dialog is shown and set by either of its buttons; read by
     * onDialogCancel.
     */
    private boolean choiceMade = false;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_draft_upload;
    }

    @Override
    public void initView(View view) {
        findView(R.id.btnClose).setOnClickListener(this::onCloseClick);
        TextView tvTitle = (TextView) findView(R.id.tvTitle);
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText(getString(R.string.vemultitrack_backup));
        findView(R.id.btnExport).setVisibility(View.GONE);

        backupButton = (Button) findView(R.id.btn_backup);
        backupButton.setOnClickListener(this::onBackupClick);

        recyclerView = (RecyclerView) findView(R.id.rv_upload);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter = new UploadAdapter(getContext(), Glide.with(this)));
        // Any adapter change recounts the prompt and, while idle, the button state.
        adapter.setListener(this::updatePrompt);

        promptView = (TextView) findView(R.id.tv_prompt);

        progressView = (LineProView) findView(R.id.progress);

        if (waitingItems != null) {
            // Cleared before merging so the buffered items are applied exactly once; the adapter
            // now exists, so mergeItems will not buffer them again.
            List<DraftItem> items = waitingItems;
            waitingItems = null;
            mergeItems(items);
        }
    }

    @Override
    public int onBackPressed() {
        callback.onFinish();
        return -1;
    }

    private void onCloseClick(View view) {
        callback.onFinish();
    }

    private void onBackupClick(View view) {
        restartUpload();
    }

    /**
     * Chooses the next item to upload. It first counts items that are pending, finished or at
     * status 4, and refreshes the prompt.
     */
    private void refreshUploadState() {
        ArrayList<DraftItem> draftItems = adapter.getItems();
        int success = 0, fail = 0, pending = 0;
        for (DraftItem item : draftItems) {
            if (item.isPending()) {
                pending++;
            } else if (item.isFinished()) {
                success++;
            } else if (item.getStatus() == 4) {
                fail++;
            }
        }

        String message = String.format(getString(R.string.vemultitrack_upload_prompt), success + pending, adapter.getItemCount(), pending, success);
        promptView.setText(message);
        adapter.notifyDataSetChanged();

        int temp = success + fail + pending;
        // Every item fell into a counted group. For example, 5 items with 2 pending, 2 finished
        // and 1 at status 4 give 5 ≥ 5, so the list is swept.
        if (temp >= adapter.getItemCount()) {
            currentItem = null;

            for (DraftItem item : draftItems) {
                int status = item.getStatus();
                // Idle sweep: status 3 items are moved to 4, and the first status 4 item is
                // remembered. Any status 0 item replaces it, and the last such item wins.
                if (idle) {
                    if (status == 4) {
                        if (currentItem == null) currentItem = item;
                    } else if (status == 3) {
                        item.setStatus(4);
                    } else if (status == 0) {
                        currentItem = item;
                    }
                } else {
                    // Busy sweep: the first item at status 4 or 0 is taken.
                    if (status == 4) {
                        currentItem = item;
                        break;
                    } else if (status == 0) {
                        currentItem = item;
                        break;
                    }
                }
            }

            // Nothing is left to upload, so the fragment goes idle and the button stays disabled.
            if (currentItem == null) {
                idle = true;
                backupButton.setEnabled(false);
                return;
            }
        } else {
            // Otherwise the item just past the counted ones is taken; for example, 3 counted among
            // 5 selects index 3.
            currentItem = adapter.getItem(temp);
        }

        uploadCurrent();
    }

    /**
     * Always begins at index 0. uploadCurrent then decides per item whether it needs uploading,
     * and refreshUploadState moves on from there.
     */
    private void restartUpload() {
        updatePrompt();
        backupButton.setEnabled(false);
        currentItem = adapter.getItem(0);
        uploadCurrent();
    }

    private void updatePrompt() {
        if (adapter == null) return;

        // Here "fail" counts pending items. The button is enabled only while idle and while some
        // item is neither pending nor finished; for example, 4 items with 1 pending and 2 finished
        // gives 4 > 3, so it is enabled.
        int success = 0, fail = 0;
        for (DraftItem item : adapter.getItems()) {
            if (item.isPending()) {
                fail++;
            } else if (item.isFinished()) {
                success++;
            }
        }
        String message = String.format(getString(R.string.vemultitrack_upload_prompt), success + fail, adapter.getItemCount(), fail, success);
        promptView.setText(message);
        if (idle) {
            backupButton.setEnabled(adapter.getItemCount() > success + fail);
        }
    }

    private void uploadCurrent() {
        if (currentItem == null) {
            refreshUploadState();
            return;
        }
        ShortVideoInfoImp currentDraft = currentItem.getDraft();
        // Backed up and not flagged for upload: treated as an immediate success without involving
        // the host, which also advances to the next item.
        if (currentDraft.isBackup() && !currentDraft.isUpload()) {
            onUploadFinished(true, 0, null);
        } else if (TextUtils.isEmpty(currentDraft.getUBid())) {
            idle = false;
            // No UBid yet, so the draft goes straight to the host. Status 1 is also the status
            // mergeItems preserves.
            callback.onShortVideoSelected(currentDraft);
            currentItem.setStatus(1);
            adapter.notifyDataSetChanged();
        } else {
            // A UBid already exists, so the user chooses between a new upload and overwriting.
            showUploadDialog();
        }
    }

    private void onUploadNewClick(DialogInterface dialog, int which) {
        choiceMade = true;
        dialog.dismiss();
        idle = false;
        ShortVideoInfoImp draft = currentItem.getDraft();
        // Clearing the UBid is the only difference from onUploadCoverClick, which hands the draft
        // over with its UBid kept.
        draft.setUBid(null);
        callback.onShortVideoSelected(draft);
        currentItem.setStatus(1);
        adapter.notifyDataSetChanged();
    }

    private void onUploadCoverClick(DialogInterface dialog, int which) {
        choiceMade = true;
        dialog.dismiss();
        idle = false;
        ShortVideoInfoImp draft = currentItem.getDraft();
        callback.onShortVideoSelected(draft);
        currentItem.setStatus(1);
        adapter.notifyDataSetChanged();
    }

    private void onDialogCancel(DialogInterface dialog) {
        if (!choiceMade) {
            // A cancel by back or outside touch re-enables the button so the user can retry; idle
            // and currentItem stay as they were.
            backupButton.setEnabled(true);
        }
    }

    private ShortVideoCallback callback;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The callback is taken from the host context only when that context implements
        // ShortVideoCallback.
        if (context instanceof ShortVideoCallback) {
            callback = (ShortVideoCallback) context;
        }
    }

    public static UploadFragment newInstance() {
        return new UploadFragment();
    }

    /**
     * Merges by draft id. A matching entry takes the incoming draft and is reset to status 0,
     * unless the incoming draft is backed up and not flagged for upload, or the entry is at status
     * 1. Unmatched items are appended in order.
     */
    public void mergeItems(List<DraftItem> items) {
        if (items == null || items.size() <= 0) {
            return;
        }
        if (adapter == null) {
            if (waitingItems == null) waitingItems = new ArrayList<>();
            waitingItems.addAll(items);
            return;
        }
        ArrayList<DraftItem> totalItems = new ArrayList<>(adapter.getItems());
        for (DraftItem item : items) {
            boolean added = false;
            for (int i = 0, length = totalItems.size(); i < length; i++) {
                DraftItem tmpItem = totalItems.get(i);
                if (tmpItem.getDraft().getId() == item.getDraft().getId()) {
                    int status = tmpItem.getStatus();
                    boolean keepStatus = (item.getDraft().isBackup() && !item.getDraft().isUpload()) || status == 1;

                    if (!keepStatus) {
                        tmpItem.setStatus(0);
                    }
                    added = true;
                    tmpItem.setDraft(item.getDraft());
                    // Setting i to the size ends the inner loop after the first match, like a
                    // break.
                    i = totalItems.size();
                }
            }
            if (!added) {
                totalItems.add(item);
            }
        }
        adapter.setItems(totalItems);
        updatePrompt();
    }

    public void setProgress(float progress) {
        progressView.setVisibility(View.VISIBLE);
        // The value is scaled as a fraction of the bar's maximum; for example, 0.25 with a maximum
        // of 100 gives 25.
        progressView.setProgress(progress * progressView.getMaxProgress());
    }

    public void setUploadBid(String ubid) {
        if (currentItem != null) {
            currentItem.getDraft().setUBid(ubid);
            // The UBid is persisted so that a later backup of this draft takes the dialog path in
            // uploadCurrent.
            DraftManager.getInstance().update(currentItem.getDraft());
        }
    }

    public void onUploadFinished(boolean result, int errorCode, String ubidOrErrorMessage) {
        progressView.setVisibility(View.INVISIBLE);
        if (result) {
            ShortVideoInfoImp draft = currentItem.getDraft();
            // Clearing the upload flag makes uploadCurrent and mergeItems treat this draft as
            // already backed up.
            draft.setUpload(false);
            DraftManager.getInstance().update(draft);
            currentItem.setStatus(2);
        } else {
            String message = ubidOrErrorMessage;
            // For error -2 the stale UBid is dropped and persisted, so the next attempt uploads
            // anew, and the message gets a prefix.
            if (errorCode == -2) {
                ShortVideoInfoImp draft = currentItem.getDraft();
                draft.setUBid(null);
                DraftManager.getInstance().update(draft);
                message = getString(R.string.vemultitrack_draft_upload_none) + "(" + message + ")";
            }
            currentItem.setStatus(3);
            ubidOrErrorMessage = message;
        }
        // Stores the returned UBid on success, or the error message on failure.
        currentItem.setUbid(ubidOrErrorMessage);
        updatePrompt();
        // Recounts the prompt, then picks the next item and continues the chain.
        refreshUploadState();
    }

    public boolean isBusy() {
        return !idle;
    }

    public void showUploadDialog() {
        // Reset before showing so that a cancel of this dialog re-enables the button.
        choiceMade = false;
        Dialog dialog = DialogUtils.createDialog(getContext(), getString(R.string.dialog_tips), getString(R.string.vemultitrack_draft_upload_prompt_title),
                getString(R.string.vemultitrack_draft_upload_new), R.color.confirm_exits, (dialog1, which) -> onUploadNewClick(dialog1, which),
                getString(R.string.vemultitrack_draft_upload_cover), R.color.cancel, (dialog1, which) -> onUploadCoverClick(dialog1, which),
                false, null);
        dialog.setOnCancelListener(dialog1 -> onDialogCancel(dialog1));
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();
    }
}
