/*
 * Shows a horizontal category strip above a ViewPager2 holding one AEPageFragment per TypeBean,
 * plus a search panel that can replace the main content. onCreate first checks the network and, on
 * API 23 and later, storage permissions; init then runs either right away or from the permission
 * result. init starts the type load, and only a non-empty success builds the pager. The strip and
 * the pager are kept in step through currentIndex, and a strip tap also pauses and resumes
 * fragments by hand. A RESULT_OK from a launched screen is passed on with its "edit_result" extra,
 * and this screen closes.
 */
package com.dalrivio.lite.demo.ae;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.vecore.base.lib.utils.CoreUtils;
import com.dalrivio.api.BaseSdkEntry;
import com.pelvovik.manager.UIConfiguration;
import com.dalrivio.lite.R;
import com.dalrivio.lite.adapter.SortAdapter;
import com.dalrivio.lite.fragment.AEPageFragment;
import com.dalrivio.publik.BaseActivity;
import com.dalrivio.publik.model.bean.TypeBean;
import com.dalrivio.publik.utils.DialogUtils;

import callback.OnItemClickListener;

import loader.HostUtils;
import loader.VideoObUtils;

import java.util.ArrayList;
import java.util.List;

public class AEListActivity extends BaseActivity {
    /**
     * Kept in a field so onDestroy can cancel a load that is still running.
     */
    private VideoObUtils typeLoader;

    private UIConfiguration uiConfig;
    private ViewGroup mainLayout;
    private ViewGroup searchLayout;
    private SearchHelper searchController;
    /**
     * Filled only in onSuccess, and read once by the PageAdapter2 constructor, so setupPager must
     * run after addAll or the pager gets no pages.
     */
    private final ArrayList<TypeBean> types = new ArrayList<>();

    private RecyclerView sortRecyclerView;
    private SortAdapter sortAdapter;
    /**
     * Position of the selected page. Both the page-change callback and selectPage write it.
     */
    private int currentIndex = 0;

    private ViewPager2 viewPager;

    private PageAdapter2 pageAdapter;
    /**
     * Set from uiConfig.mAEUrl in init before setupSearch or setupPager read it, and handed to
     * SearchHelper and to every page fragment.
     */
    private String aeUrl;

    /**
     * Called only from onSuccess with a non-empty type list. It closes the loading dialog that
     * init opened.
     */
    private void setupPager() {
        pageAdapter = new PageAdapter2(this);
        viewPager.setAdapter(pageAdapter);
        DialogUtils.dismissDialog();
    }

    private void setupSearch() {
        findView(R.id.btnClose).setOnClickListener(this::onCloseClick);
        mainLayout = (ViewGroup) findView(R.id.mainDataLayout);
        searchLayout = (ViewGroup) findView(R.id.searchDataLayout);
        // aeUrl is already assigned by init when this runs. The callback hides the main layout and
        // shows the search layout, and getContainerId tells the helper which view to fill.
        searchController = new SearchHelper(this, aeUrl, null, new SearchHelper.SearchCallback() {
            @Override
            public void showSearchLayout() {
                if (mainLayout.getVisibility() == View.VISIBLE) {
                    mainLayout.setVisibility(View.GONE);
                }
                if (mainLayout.getVisibility() != View.VISIBLE) {
                    searchLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public int getContainerId() {
                return R.id.searchDataLayout;
            }
        }, false);
    }

    private void setupSortList() {
        viewPager = (ViewPager2) findView(R.id.viewPager);
        // A swipe only updates currentIndex and the strip. It does not call switchFragment, so the
        // manual pause and resume happen only for strip taps.
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                currentIndex = position;
                sortAdapter.setSelected(position);
                sortRecyclerView.smoothScrollToPosition(position);
            }
        });

        sortRecyclerView = (RecyclerView) findView(R.id.rv_sort);
        sortRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        sortAdapter = new SortAdapter();
        sortRecyclerView.setAdapter(sortAdapter);
        sortAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position, Object obj) {
                sortRecyclerView.smoothScrollToPosition(position);
                selectPage(position);
            }
        });
    }

    /**
     * Goes through onBackPressed so that an open search panel closes first instead of the whole
     * screen.
     */
    private void onCloseClick(View view) {
        onBackPressed();
    }

    /**
     * currentIndex is read before the pager moves, because onPageSelected updates it, so
     * switchFragment gets the page being left.
     */
    private void selectPage(int position) {
        int oldIndex = currentIndex;
        if (viewPager.getCurrentItem() != position) {
            viewPager.setCurrentItem(position, true);
        }
        // pageAdapter stays null until types load, so a tap before then only moves the selection.
        // Here switchFragment runs even when oldIndex equals position, so tapping the selected tab
        // pauses and then resumes the same fragment.
        if (null != pageAdapter) {
            pageAdapter.switchFragment(oldIndex, position);
        }
        currentIndex = position;
        sortAdapter.setSelected(currentIndex);
    }

    private void init() {
        setupSortList();
        DialogUtils.showLoading(this, R.string.veliteuisdk_isloading);
        uiConfig = BaseSdkEntry.getSdkService().getUIConfig();
        aeUrl = uiConfig.mAEUrl;
        // Loads when mResTypeUrl is non-empty, or when both URLs are empty. If mResTypeUrl is
        // empty but mAEUrl is set, no load starts and only the dialog is dismissed. For example,
        // with mResTypeUrl "" and mAEUrl non-empty, the else branch runs and the strip and pager
        // stay empty.
        if (!TextUtils.isEmpty(uiConfig.mResTypeUrl) || (TextUtils.isEmpty(uiConfig.mResTypeUrl) && TextUtils.isEmpty(uiConfig.mAEUrl))) {
            String url = uiConfig.mResTypeUrl;
            typeLoader = new VideoObUtils(new HostUtils<TypeBean>() {
                @Override
                public void onSuccess(List<TypeBean> lists) {
                    // On a null or empty list, only the dialog closes. No pager adapter is set, so
                    // the screen stays open with no pages.
                    if (null != lists && lists.size() > 0) {
                        types.addAll(lists);
                        sortAdapter.setTypes(types, 0);
                        setupPager();
                    } else {
                        DialogUtils.dismissDialog();
                    }
                }

                @Override
                public void onFailed() {
                    DialogUtils.dismissDialog();
                    showToast(R.string.load_http_failed);
                    finish();
                }
            });
            typeLoader.load(url, "videoae", false);
        } else {
            DialogUtils.dismissDialog();
        }
        // Runs on every branch, after aeUrl is set. It assigns mainLayout and searchLayout, which
        // onBackPressed reads.
        setupSearch();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the "edit_result" extra is copied into the result for this screen's caller.
        if (resultCode == Activity.RESULT_OK) {
            String edit_result = data.getStringExtra("edit_result");
            Intent intent = new Intent();
            intent.putExtra("edit_result", edit_result);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // While the search panel is visible, back closes it and restores the main layout instead
        // of leaving the screen.
        if (searchLayout.getVisibility() == View.VISIBLE) {
            searchController.hide();
            searchLayout.setVisibility(View.GONE);
            mainLayout.setVisibility(View.VISIBLE);
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // TAG is assigned before super.onCreate runs.
        TAG = AEListActivity.class.getSimpleName();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.veliteuisdk_activity_ae_list_layout);
        // A result of 0 is treated as no network, and the screen finishes before any loading
        // starts.
        if (CoreUtils.checkNetworkInfo(this) == 0) {
            showToast(R.string.veliteuisdk_please_check_network);
            finish();
            return;
        }
        // Below API 23 permissions are granted at install, so init runs straight away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissionList = new ArrayList<>();
            // 				api<29检查写入权限
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                    && CoreUtils.getAppTargetApi() >= Build.VERSION_CODES.TIRAMISU) {//api>=33且targetApi>=33时不申请读取权限
            } else if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            // Request code 1 is the one handled in onRequestPermissionsResult. When nothing is
            // missing, no request is made.
            if (!permissionList.isEmpty()) {
                requestPermissions(permissionList.toArray(new String[permissionList.size()]), 1);
            } else {
                init();
            }
        } else {
            init();
        }
    }

    @Override
    protected void onDestroy() {
        if (null != typeLoader) {
            typeLoader.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // A single denial closes the screen. If the arrays come back empty, the request was
                // interrupted and the screen closes as well.
                if (grantResults.length == 0) {
                    showToast(R.string.veliteuisdk_permission_external_storage_error);
                    finish();
                    return;
                }
                // grantResults is read at the same index as permissions, and init runs only when
                // every entry is granted.
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        showToast(R.string.veliteuisdk_permission_external_storage_error);
                        finish();
                        return;
                    }
                }
                init();
                return;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * All fragments are created up front in the constructor, one per entry in types at that
     * moment. createFragment hands back the prebuilt instance instead of making a new one.
     */
    private class PageAdapter2 extends FragmentStateAdapter {
        private final ArrayList<Fragment> fragments = new ArrayList<>();

        public PageAdapter2(@NonNull FragmentActivity fragmentActivity) {
            super(fragmentActivity);
            for (TypeBean typeBean : types) {
                fragments.add(AEPageFragment.newInstance(false, typeBean, aeUrl, null));
            }
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            return fragments.get(position);
        }

        @Override
        public int getItemCount() {
            return fragments.size();
        }

        /**
         * Calls onPause and onResume directly on the stored fragments. For example, with three
         * pages, (0, 2) pauses page 0 and resumes page 2.
         */
        public void switchFragment(int oldPosition, int position) {
            // If either index is outside 0..size-1, nothing is called. For example, (-1, 0) or (0,
            // 3) with three pages returns at once.
            if (oldPosition < 0 || oldPosition >= fragments.size() || position < 0 || position >= fragments.size()) {
                return;
            }
            Fragment oldFragment = fragments.get(oldPosition);
            if (null != oldFragment) {
                oldFragment.onPause();
            }
            Fragment fragment = fragments.get(position);
            if (null != fragment) {
                fragment.onResume();
            }
        }
    }
}
