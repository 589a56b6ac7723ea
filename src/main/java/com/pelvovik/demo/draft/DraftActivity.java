/*
 * Hosts a two-page pager of local drafts (DraftFragment) and backups (BackupFragment), plus an
 * overlay container holding UploadFragment. It wires all of them to a ShortVideoUploader set up
 * with the configured backup URL. The activity implements the listeners of both sides. Fragment
 * actions (onDraftOpen, onDraftUpdate, onDraftDismiss) become uploader calls, and uploader results
 * (onBackupList, onUploadList, onUploadSuccess, onUploadFail) are routed back to the fragments by
 * a numeric type. currentPage mirrors the pager and decides which fragment handles back presses.
 * Setup order in onCreate matters because the pager setup needs the sort adapter and the views
 * found earlier.
 */
package com.pelvovik.demo.draft;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.pelvovik.activity.BaseActivity;
import com.pelvovik.adapter.SortAdapter;
import com.pelvovik.api.IShortVideoInfo;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.manager.DraftManager;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.model.ISortApi;
import com.pelvovik.model.ShortVideoInfoImp;
import com.pelvovik.ui.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import app.media.RemoteData;
import app.media.PathUtils2;
import app.media.DialogUtils;

import app.multitrack.draft.DraftListListener;
import app.multitrack.draft.ShortVideoUploader;
import app.multitrack.draft.DraftItem;
import app.multitrack.draft.UploadListener;
import app.multitrack.draft.DraftActionListener;
import app.multitrack.draft.ShortVideoCallback;


/**
 * 草稿箱示例：本地草稿、备份与恢复
 */
@Deprecated
public class DraftActivity extends BaseActivity implements DraftListListener, DraftActionListener, UploadListener, ShortVideoCallback {

    /**
     * Visible page index, 0 for local drafts and 1 for backups; onBackPressed uses it to pick a
     * fragment, and switchPage needs its value from before a page change.
     */
    private int currentPage;

    private ShortVideoUploader presenter;

    private UploadFragment uploadFragment;

    private BackupFragment backupFragment;

    private DraftFragment draftFragment;

    private TextView exportButton;
    private TextView templateButton;
    private DraftPagerAdapter pagerAdapter;
    private FrameLayout fragmentContainer;
    private RecyclerView sortRecycler;
    private ViewPager viewPager;
    private SortAdapter sortAdapter;

    private final ArrayList<ISortApi> sortList = new ArrayList<>();

    /**
     * Id from the launching intent, -1 when absent; passed to DraftFragment.newInstance.
     */
    private int draftId = -1;

    private void resetPage() {
        if (pagerAdapter != null) {
            int oldPage = currentPage;
            viewPager.setCurrentItem(0, true);
            // switchPage gets the index saved before setCurrentItem overwrote currentPage, so the
            // fragment that was shown gets paused.
            pagerAdapter.switchPage(oldPage, 0);
            currentPage = 0;
            // Keeps the tab highlight in step with the pager, which is now on page 0.
            sortAdapter.selectItem(0);
            sortAdapter.notifyDataSetChanged();
        }
    }


    private void setupViewPager() {
        pagerAdapter = new DraftPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // With only two pages, this keeps both fragments alive off screen.
        viewPager.setOffscreenPageLimit(2);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                // Swipes land here as well as tab taps, so currentPage, the tab highlight and the
                // tab scroll follow the pager; any page change ends DraftFragment's edit mode.
                currentPage = position;
                sortAdapter.selectItem(position);
                sortRecycler.scrollToPosition(position);
                if (draftFragment != null) {
                    draftFragment.exitEditMode();
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        currentPage = 0;
        // sortList was filled by the DraftPagerAdapter constructor above, so the tabs can only be
        // set after the adapter exists.
        sortAdapter.setItems(sortList, 0);
    }

    private void setupSortList() {
        // Must run before setupViewPager, which calls sortAdapter.setItems.
        sortAdapter = new SortAdapter(Glide.with(this), this);
        sortRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        sortRecycler.setAdapter(sortAdapter);
        sortAdapter.setOnItemClickListener(this::onSortSelected);
    }

    private void setupViews() {
        findView(R.id.btnClose).setOnClickListener(this::onCloseClick);

        TextView titleView = (TextView) findView(R.id.tvTitle);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(getString(R.string.vemultitrack_draftList));

        exportButton = (TextView) findView(R.id.btnExport);
        templateButton = (TextView) findView(R.id.btn_export_template);
        // The delete button starts hidden; onLoadingChanged shows and hides both buttons together.
        exportButton.setVisibility(View.GONE);
        // The template button is relabelled as backup and the export button as delete; both are
        // forwarded to DraftFragment.
        templateButton.setText(getString(R.string.vemultitrack_backup));
        exportButton.setText(getString(R.string.del));
        exportButton.setOnClickListener(this::onDeleteClick);
        templateButton.setOnClickListener(this::onBackupClick);

        sortRecycler = findViewById(R.id.rv_name);
        viewPager = findViewById(R.id.viewpager);
        fragmentContainer = findViewById(R.id.fragment);
    }

    public static boolean isTablet(Context context) {
        // Masks out the screen-size bits; the size constants rise from small to xlarge, so large
        // and xlarge screens count as tablets.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    private void onSortSelected(int position, Object data) {
        if (pagerAdapter != null) {
            // Read before setCurrentItem, because the page listener overwrites currentPage; e.g.
            // tapping tab 1 from page 0 pauses fragment 0 and resumes fragment 1.
            int oldPage = currentPage;
            // The pager call is skipped when it is already on that page, but switchPage still
            // runs.
            if (viewPager.getCurrentItem() != position) {
                viewPager.setCurrentItem(position, true);
            }
            pagerAdapter.switchPage(oldPage, position);
            currentPage = position;
        }

    }


    private void onCloseClick(View view) {
        onBackPressed();
    }


    private void onDeleteClick(View view) {
        if (draftFragment != null) {
            draftFragment.showBatchDeleteDialog();
        }
    }

    private void onBackupClick(View view) {
        if (draftFragment != null) {
            draftFragment.backupSelectedDrafts();
        }
    }

    private class DraftPagerAdapter extends FragmentPagerAdapter {

        private final ArrayList<Fragment> fragments = new ArrayList<>();

        public DraftPagerAdapter(@NonNull FragmentManager fm) {
            // FragmentManager keeps non-current fragments below resumed, while switchPage also
            // calls onPause and onResume on them directly.
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            // Builds both fragments and fills sortList in the same order as fragments, so tab i
            // and page i match.
            draftFragment = DraftFragment.newInstance(draftId);
            sortList.add(new ISortApi("100", getString(R.string.vemultitrack_local_draft)));
            fragments.add(draftFragment);
            backupFragment = BackupFragment.newInstance();
            sortList.add(new ISortApi("101", getString(R.string.vemultitrack_backup)));
            fragments.add(backupFragment);
        }

        /**
         * 切换页面View的切换
         *
         * @param oldIndex 之前的index
         * @param newIndex 新的index
         */
        public void switchPage(int oldIndex, int newIndex) {
            // Out-of-range indexes are ignored; equal indexes pause and then resume the same
            // fragment.
            if (oldIndex >= 0 && oldIndex < fragments.size() && newIndex >= 0 && newIndex < fragments.size()) {
                Fragment oldFragment = fragments.get(oldIndex);
                if (oldFragment != null) {
                    oldFragment.onPause();
                }
                Fragment newFragment = fragments.get(newIndex);
                if (newFragment != null) {
                    newFragment.onResume();
                }
            }
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // The FragmentManager may return a fragment restored after recreation instead of the
            // one built in the constructor, so the list and fields follow the shown fragment.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragments.set(position, fragment);
            if (fragment instanceof DraftFragment) {
                draftFragment = (DraftFragment) fragment;
            } else if (fragment instanceof BackupFragment) {
                backupFragment = (BackupFragment) fragment;
            }
            return fragment;
        }
    }

    /**
     * 以startActivityForResult方式启动
     *
     * @param context  context
     * @param draftId  草稿箱id
     * @param resultId 请求码
     */
    public static void start(Context context, int draftId, int resultId) {
        // draft_id is read back in onCreate.
        Intent intent = new Intent(context, DraftActivity.class);
        intent.putExtra("draft_id", draftId);
        ((Activity) context).startActivityForResult(intent, resultId);
        ((Activity) context).overridePendingTransition(0, 0);
    }

    private void onExitConfirmed(DialogInterface dialogInterface, int i) {
        // Exit button of the exit dialog: finishes without setting a result.
        dialogInterface.dismiss();
        finish();
    }

    private static void dismissExitDialog(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }

    /**
     * Returns msg to the caller as edit_result with RESULT_OK and closes; onMessage is the only
     * caller.
     */
    private void finishWithResult(String msg) {
        Intent intent = new Intent();
        intent.putExtra("edit_result", msg);
        setResult(RESULT_OK, intent);
        DraftActivity.this.finish();
    }


    private void init() {

        UIConfiguration uiConfiguration = SdkEntry.getSdkService().getUIConfig();
        presenter = new ShortVideoUploader(this, this);
        presenter.setCredentials("VEDeluxeDemo", RemoteData.getAppKey(), uiConfiguration.backupUrl);
        // The first fetch starts before setupViewPager creates backupFragment; onUploadList checks
        // that field for null.
        presenter.fetchDraftList();
        uploadFragment = UploadFragment.newInstance();
        // UploadFragment sits in the overlay container R.id.fragment rather than in the pager;
        // that container's visibility is what onBackPressed, onFinish and onBackupList toggle.
        replaceFragment(R.id.fragment, uploadFragment);
    }


    private LoadingDialog loadingDialog;


    @Override
    public void onLoadingChanged(boolean loading) {
        // true shows the delete and backup buttons and false hides them; onBackupList calls it
        // with false.
        if (loading) {
            exportButton.setVisibility(View.VISIBLE);
            templateButton.setVisibility(View.VISIBLE);
        } else {
            exportButton.setVisibility(View.GONE);
            templateButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDraftOpen(IShortVideoInfo info) {
        // Deletes the backup identified by the draft's UBid; BackupFragment reaches this from its
        // delete confirmation.
        presenter.deleteDraft(info.getUBid());
    }

    public void showExitDialog() {
        // Shown when leaving while UploadFragment is busy: Exit finishes the activity, Cancel only
        // closes the dialog.
        Dialog emptyDialog = DialogUtils.createDialog(this, getString(R.string.dialog_tips),
                getString(R.string.vemultitrack_backup_loading),
                getString(R.string.exit), R.color.confirm_exits, this::onExitConfirmed,
                getString(R.string.vemultitrack_cancel), R.color.cancel, DraftActivity::dismissExitDialog, false, null);
        emptyDialog.setCanceledOnTouchOutside(true);
        emptyDialog.show();
    }

    protected void dismissLoading() {
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    }

    protected void showLoading(String progress) {
        // Built once and reused; later calls only show it if hidden and update the progress text.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog.Builder(this)
                    .setCancelable(true)
                    .setCanceledOnTouchOutside(false)
                    .create();
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        loadingDialog.setProgress(progress);
    }


    @Override
    public void onFinish() {
        // Hides the UploadFragment overlay and uncovers the pager.
        fragmentContainer.setVisibility(View.GONE);
    }

    @Override
    public void onShortVideoSelected(ShortVideoInfoImp info) {
        // Passes the local draft chosen in UploadFragment to the uploader.
        presenter.uploadDraft(info);
    }

    @Override
    public void onDraftDismiss() {
        // Refetches from the uploader; pull-to-refresh in BackupFragment and onRefresh both end
        // here.
        presenter.fetchDraftList();
    }

    @Override
    public void onMessage(String msg) {
        finishWithResult(msg);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 500 is forwarded, and only to DraftFragment.
        if (requestCode == 500) {
            draftFragment.onActivityResult(requestCode, resultCode, data);
        }

    }

    @Override
    public void onBackPressed() {
        // Back is resolved in order: an open overlay passes it to UploadFragment; otherwise the
        // current page's fragment may consume it with any code other than -1; then a busy upload
        // reopens the overlay with the exit dialog; only then does the activity close.
        if (fragmentContainer.getVisibility() == View.VISIBLE) {
            uploadFragment.onBackPressed();
        } else {
            if (currentPage == 0) {
                int code = draftFragment.onBackPressed();
                if (code != -1) return;
            } else if (currentPage == 1) {
                int code = backupFragment.onBackPressed();
                if (code != -1) return;
            }
            if (uploadFragment.isBusy()) {
                fragmentContainer.setVisibility(View.VISIBLE);
                showExitDialog();
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    public void onBackupList(ArrayList<IShortVideoInfo> data) {
        // Loads the local draft with each entry's id and skips entries with no local draft. A
        // draft whose UBid is not among BackupFragment's loaded backups has its UBid cleared
        // before wrapping, and this is not saved through DraftManager. The items are merged into
        // UploadFragment and the overlay is shown.
        onLoadingChanged(false);
        List<DraftItem> items = new ArrayList<>();
        for (IShortVideoInfo item : data) {
            ShortVideoInfoImp videoInfo = DraftManager.getInstance().queryOne(item.getId());
            if (videoInfo != null) {
                if (!backupFragment.containsUBid(videoInfo.getUBid())) {
                    videoInfo.setUBid(null);
                }
                DraftItem model = new DraftItem(videoInfo);
                items.add(model);
            }
        }
        uploadFragment.mergeItems(items);
        fragmentContainer.setVisibility(View.VISIBLE);

    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vemultitrack_activity_draft);
        // -1 when launched without the extra.
        draftId = getIntent().getIntExtra("draft_id", -1);
        // setupViews must precede setupSortList (sortRecycler), and setupSortList must precede
        // setupViewPager (sortAdapter).
        init();
        setupViews();
        setupSortList();
        setupViewPager();
    }

    @Override
    public void onProgress(float progress) {
        // Forwards upload progress to UploadFragment.
        uploadFragment.setProgress(progress);
    }

    @Override
    public void onRefresh() {
        // Same as onDraftDismiss: refetches from the uploader.
        onDraftDismiss();
    }

    @Override
    protected void onResume() {
        // Set on every resume: landscape on large screens, portrait otherwise.
        if (isTablet(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onResume();
    }

    @Override
    public void onUploadFail(int type, int code, String msg) {
        // Types 0 and 1 both mark the upload failed in UploadFragment; type 4 calls
        // updateList(null), which stops the spinner, empties the backup list and shows the empty
        // view; other types only hide loading and toast.
        dismissLoading();
        if (msg != null) {
            showToast2(msg);
        }
        if (type == 0) {
            uploadFragment.onUploadFinished(false, code, msg);
        } else if (type == 1) {
            uploadFragment.onUploadFinished(false, code, msg);
        } else if (type == 4) {
            backupFragment.updateList(null);
        }
    }

    @Override
    public void onUploadList(ArrayList<IShortVideoInfo> data) {
        // Null until the pager adapter has been created.
        if (backupFragment != null) {
            backupFragment.updateList(data);
        }

    }

    @Override
    public void onUploadSuccess(int type, String ubid) {
        dismissLoading();
        if (type == 2) {
            // 清除本地草稿中已删除备份的关联
            if (!TextUtils.isEmpty(ubid)) {
                // Every local draft still carrying this UBid is unlinked and saved through
                // DraftManager.
                for (IShortVideoInfo info : DraftManager.getInstance().getAll()) {
                    if (ubid.equals(info.getUBid())) {
                        ShortVideoInfoImp videoInfo = (ShortVideoInfoImp) info;
                        videoInfo.setUBid(null);
                        DraftManager.getInstance().update(videoInfo);
                    }
                }
            }
            // Drops the row at BackupFragment's selectedIndex, so the success must belong to the
            // item the menu was opened on.
            backupFragment.removeCurrent();
            draftFragment.refreshDrafts();
        } else if (type == 0 || type == 1) {
            // Types 0 and 1 record the returned UBid in UploadFragment, mark the upload successful
            // and refetch both lists.
            uploadFragment.setUploadBid(ubid);
            uploadFragment.onUploadFinished(true, 0, null);
            presenter.fetchDraftList();
            draftFragment.refreshDrafts();
        } else if (type == 3) {
            // Type 3 returns the pager to the local page, reloads local drafts and refetches from
            // the uploader.
            resetPage();
            draftFragment.refreshDrafts();
            onDraftDismiss();
        }
    }


    /**
     * 草稿箱备份，恢复过程的监听。
     *
     * @param info   当前的草稿块
     * @param update 需要更新还是恢复
     */
    @Override
    public void onDraftUpdate(IShortVideoInfo info, boolean update) {
        if (info == null) return;
        // With update true the backup is always imported from its backup file under a loading
        // dialog.
        if (update) {
            showLoading(getString(R.string.loading));
            presenter.importDraft(info, PathUtils2.getPath(info.getBackupFile()));
            return;
        }
        IShortVideoInfo target = null;
        List<IShortVideoInfo> draftList = SdkEntry.getDraftList(this);
        if (draftList != null && draftList.size() > 0) {
            for (IShortVideoInfo item : draftList) {
                // A local draft is preferred when it has the same UBid and isUpload() is false;
                // e.g. a match with isUpload() true is passed over, so the backup gets imported
                // instead.
                if (info.getUBid().equals(item.getUBid()) && !item.isUpload()) {
                    target = item;
                    break;
                }
            }
        }
        if (target == null) {
            showLoading(getString(R.string.loading));
            presenter.importDraft(info, PathUtils2.getPath(info.getBackupFile()));
        } else {
            // A local match switches the pager back to page 0 and opens that draft there.
            resetPage();
            draftFragment.openUploadedDraft(target);
        }
    }


    @Override
    public void onUploadFile(String filePath, String ubid) {
    }
}
