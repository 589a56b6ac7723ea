/*
 * Same two-part screen, but without a permission step. Types load from mResTypeUrl under the
 * "recorderAE" key, and the pages and search are built on filterUrl with the flag true. Swipes and
 * strip taps both go through selectPage, which switches fragments only when the position changes.
 * A RESULT_OK result is passed on with its picture path, video path and action extras.
 */
package com.dalrivio.lite.demo.ae;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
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

public class AESameListActivity extends BaseActivity {
    private ViewPager2 viewPager;
    private PageAdapter2 pageAdapter;
    /**
     * Both are set in loadTypes. filterUrl is then read by setupSearch and by PageAdapter2.
     */
    private String typeUrl, filterUrl;

    private RecyclerView sortRecyclerView;
    private SortAdapter sortAdapter;
    private SearchHelper searchController;
    private ViewGroup mainLayout;
    private ViewGroup searchLayout;
    private int currentIndex = 0;
    private final ArrayList<TypeBean> types = new ArrayList<>();

    private void setupPager() {
        pageAdapter = new PageAdapter2(this);
        viewPager.setAdapter(pageAdapter);
        DialogUtils.dismissDialog();
    }

    private void setupSearch() {
        findView(R.id.btnClose).setOnClickListener(this::onCloseClick);
        mainLayout = (ViewGroup) findView(R.id.mainDataLayout);
        searchLayout = (ViewGroup) findView(R.id.searchDataLayout);
        // filterUrl has already been set in loadTypes, which calls this after starting the load.
        searchController = new SearchHelper(this, filterUrl, null, new SearchHelper.SearchCallback() {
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
        }, true);
    }

    private void setupSortList() {
        viewPager = (ViewPager2) findView(R.id.viewPager);
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                // Unlike a tap, a swipe reaches selectPage with getCurrentItem already equal to
                // position, so only the fragment switch and the strip update happen.
                selectPage(position);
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

    private void onCloseClick(View view) {
        onBackPressed();
    }

    /**
     * A tap calls setCurrentItem, which fires onPageSelected and brings it back here. Whichever
     * call first sees a changed position does the switch, and updating currentIndex stops the
     * other call from repeating it.
     */
    private void selectPage(int position) {
        if (viewPager.getCurrentItem() != position) {
            viewPager.setCurrentItem(position, true);
        }
        // When the position has not changed, no fragment is paused or resumed. For example,
        // tapping the selected tab does nothing to the fragments.
        if (null != pageAdapter && currentIndex != position) {
            pageAdapter.switchFragment(currentIndex, position);
        }
        currentIndex = position;
        sortAdapter.setSelected(currentIndex);
    }

    public void loadTypes() {
        // The URLs are read here, before setupSearch and setupPager use filterUrl.
        UIConfiguration uiConfig = BaseSdkEntry.getSdkService().getUIConfig();
        this.typeUrl = uiConfig.mResTypeUrl;
        this.filterUrl = uiConfig.filterUrl;
        DialogUtils.showLoading(this, R.string.veliteuisdk_isloading);
        // onSuccess and onFailed close the dialog opened above, and a failure also closes the
        // screen.
        new VideoObUtils(new HostUtils<TypeBean>() {
            @Override
            public void onSuccess(List<TypeBean> lists) {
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
        }).load(typeUrl, "recorderAE", true);
        // Runs right after the load starts, without waiting for it, so the search panel works even
        // if no types arrive.
        setupSearch();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            String videoPath = data.getStringExtra("intent_key_video_path");
            String picturePath = data.getStringExtra("intent_key_picture_path");
            Intent intent = new Intent();
            intent.putExtra("intent_key_picture_path", picturePath);
            intent.putExtra("intent_key_video_path", videoPath);
            // If the returned data has no action, -1 is passed on.
            intent.putExtra("intent_key_action", data.getIntExtra("intent_key_action", -1));
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        if (searchLayout.getVisibility() == View.VISIBLE) {
            searchController.hide();
            searchLayout.setVisibility(View.GONE);
            mainLayout.setVisibility(View.VISIBLE);
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TAG = AESameListActivity.class.getSimpleName();
        setContentView(R.layout.veliteuisdk_activity_ae_list_layout);
        // A result of 0 is treated as no network, and the screen finishes before the strip is set
        // up or types are loaded.
        if (CoreUtils.checkNetworkInfo(this) == 0) {
            showToast(R.string.veliteuisdk_please_check_network);
            finish();
            return;
        }
        // The strip and pager views must exist before loadTypes, because its callback fills
        // sortAdapter.
        setupSortList();
        loadTypes();
    }

    /**
     * Builds all fragments up front from types, each with the flag true and filterUrl, and returns
     * the prebuilt instances from createFragment.
     */
    private class PageAdapter2 extends FragmentStateAdapter {
        private final ArrayList<Fragment> fragments = new ArrayList<>();

        public PageAdapter2(@NonNull FragmentActivity fragmentActivity) {
            super(fragmentActivity);
            for (TypeBean typeBean : types) {
                fragments.add(AEPageFragment.newInstance(true, typeBean, filterUrl, null));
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
         * The bounds check skips out-of-range indices. For example, with two pages, (1, 0) pauses
         * page 1 and resumes page 0, while (0, 2) calls nothing.
         */
        public void switchFragment(int oldPosition, int position) {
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
