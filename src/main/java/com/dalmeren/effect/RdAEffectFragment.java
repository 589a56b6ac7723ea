/*
 * Lists effect templates grouped by category: a horizontal tab strip (SortAdapter over mSortList)
 * sits above a ViewPager2 whose pages are AEPageFragment instances, one per category. Loading can
 * start from loadData, from a tap on the load hint after storage permission is granted, or from a
 * LOAD_RD_AE EventBus event. Each of these paths ends in loadRdAeffectData, which reads the SDK's
 * UI configuration and then either shows the fallback container or fetches categories and, on
 * success, builds the pager. Tab taps and swipes both go through setCheck, which keeps the strip,
 * the pager and mCurFragmentItem in step. The public setters are read only in initViews, so they
 * must be called before the view is created.
 */
package com.dalmeren.effect;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import app.resource.ResourceUtils;

import com.dalmeren.common.BaseActivity;
import com.dalmeren.common.LazyFragment;
import com.dalmeren.data.MessageEvent;
import com.dalmeren.ui.SDKHandler;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.manager.UIConfiguration;
import com.dalrivio.lite.R;
import com.dalrivio.lite.adapter.SortAdapter;
import com.dalrivio.lite.fragment.AEPageFragment;
import com.dalrivio.publik.model.bean.TypeBean;
import com.dalrivio.publik.utils.DialogUtils;

import callback.OnItemClickListener;

import im.TypeListCallback;
import loader.VideoObUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

import app.media.AeFallbackHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

@Keep
public class RdAEffectFragment extends LazyFragment {

    /**
     * Request code matched in onActivityResult; only a RESULT_OK result with this code shows the
     * saved-video toast.
     */
    public final static int REQUEST_FOR_DETAIL_CODE = 7000;

    private RecyclerView mRvSort;

    private FragmentPageAdapter mMyPagerAdapter;

    private SortAdapter mAdapter;

    /**
     * Category list shared by the tab adapter and FragmentPageAdapter. Each successful load
     * refills it in place, and the pager takes its contents only when initPager builds a new
     * adapter.
     */
    private ArrayList<TypeBean> mSortList = new ArrayList<>();

    /**
     * Tab index last applied by setCheck, from a tab tap or a swipe. It is passed to switchFragment
     * as the old page.
     */
    private int mCurFragmentItem = 0;

    private ViewPager2 viewPager;

    private TextView loadText;

    private FrameLayout fragmentParent;

    /**
     * Latest category loader, kept so that onDestroy can cancel it.
     */
    private VideoObUtils mModel;

    /**
     * AE URL from the UI configuration, handed to every AEPageFragment the pager creates.
     */
    private String mAppData;

    private UIConfiguration uiConfiguration;

    private String mBackgroundColor;

    private String[] mTabColors;

    private LinearLayout titleLayout;

    private View titleView;

    private LinearLayout pageLayout;

    private String emptyHintTextColor = "";

    public RdAEffectFragment() {
        setTitle("高级模板");
    }

    /**
     * Path behind the load hint: asks for storage permission, then initialises the SDK and loads;
     * nothing happens unless permission is granted.
     */
    private void doLoadData() {
        activity.requestStoragePermissionDo(new BaseActivity.PermissionCallback() {
            @Override
            public void onGranted() {
                SDKHandler.get().checkAndInit();
                loadRdAeffectData();
            }
        });
    }

    /**
     * Replaces the whole pager adapter so the page fragments are rebuilt from the current
     * mSortList, then dismisses the loading dialog.
     */
    private void initPager() {
        mMyPagerAdapter = new FragmentPageAdapter(getActivity());
        viewPager.setAdapter(mMyPagerAdapter);
        DialogUtils.dismiss();
    }

    /**
     * Touches pageLayout and fragmentParent, so initViews must have run first. If the SDK is still
     * uninitialised after initRdSDK, it returns with no view change, and the load hint stays on
     * screen for a retry.
     */
    private void loadRdAeffectData() {
        SDKHandler.get().initRdSDK();
        if (!SdkEntry.isInitialized()) {
            return;
        }

        uiConfiguration = SdkEntry.getSdkService().getUIConfig();

        mAppData = uiConfiguration.mAEUrl;

        String mResTypeUrl;
        // The condition reduces to an empty type URL together with a set AE URL. In that case the
        // category page is hidden and the fallback is shown in its place. When the type URL is
        // set, or both URLs are empty, loading goes on.
        if (TextUtils.isEmpty(uiConfiguration.mResTypeUrl) &&
                (!TextUtils.isEmpty(uiConfiguration.mResTypeUrl) || !TextUtils.isEmpty(uiConfiguration.mAEUrl))) {
            pageLayout.setVisibility(View.GONE);
            fragmentParent.setVisibility(View.VISIBLE);
            AeFallbackHelper.show();
            return;
        }
        mResTypeUrl = uiConfiguration.mResTypeUrl;

        pageLayout.setVisibility(View.VISIBLE);
        fragmentParent.setVisibility(View.GONE);


        //加载分类数据
        mModel = new VideoObUtils(new TypeListCallback<TypeBean>() {

            @Override
            public void onSuccess(List<TypeBean> data) {
                if (data != null && data.size() > 0) {
                    mSortList.clear();
                    mSortList.addAll(data);
                    mAdapter.setTypes(mSortList, 0);

                    initPager();
                    loadText.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailed() {
                // On failure the dialog is closed and a toast is shown; the previous categories
                // and pager are left as they were.
                DialogUtils.dismiss();
                showToast(ResourceUtils.getString(R.string.load_http_failed));
            }
        });
        mModel.load(mResTypeUrl, "videoae", false);

    }

    /**
     * 适配
     */
    private class FragmentPageAdapter extends FragmentStateAdapter {

        /**
         * One AEPageFragment per category, created up front in mSortList order; createFragment
         * returns these same instances by position.
         */
        private final ArrayList<Fragment> fragments = new ArrayList<>();

        public FragmentPageAdapter(FragmentActivity fragmentActivity) {
            super(fragmentActivity);

            for (TypeBean typeBean : mSortList) {
                // Each page gets a callback whose argument is run only after storage and camera
                // permission are granted.
                fragments.add(AEPageFragment.newInstance(false, typeBean, mAppData, it -> {
                    //先处理权限
                    activity.requestStorageAndCameraPermissionDo(new BaseActivity.PermissionCallback() {
                        @Override
                        public void onGranted() {
                            it.run();
                        }
                    });
                }));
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
         * Calls onPause on the old page and onResume on the new one directly; if either index is
         * outside the list, neither call is made.
         */
        public void switchFragment(int old, int cur) {
            if (old >= 0 && old < fragments.size() && cur >= 0 && cur < fragments.size()) {
                Fragment oldFragment = fragments.get(old);
                if (oldFragment != null) {
                    oldFragment.onPause();
                }

                Fragment curFragment = fragments.get(cur);
                if (curFragment != null) {
                    curFragment.onResume();
                }
            }
        }
    }

    /**
     * Shared by tab taps and swipes. The getCurrentItem guard stops the page-change callback,
     * which calls back into this method, from setting the item again. The mCurFragmentItem guard
     * keeps switchFragment from running twice for one change. Example: tab 2 is tapped while page
     * 0 is shown; the pager moves to 2, pages 0 and 2 are switched once, and mCurFragmentItem
     * becomes 2.
     */
    private void setCheck(int position) {
        if (viewPager.getCurrentItem() != position) {
            viewPager.setCurrentItem(position, true);
        }
        // The adapter stays null until the first successful category load.
        if (null != mMyPagerAdapter && mCurFragmentItem != position) {
            mMyPagerAdapter.switchFragment(mCurFragmentItem, position);
        }
        mCurFragmentItem = position;
        //改变Tab状态
        mAdapter.setSelected(mCurFragmentItem);
    }


    @Override
    protected int getLayoutId() {
        return com.dalmeren.ui.R.layout.fragment_main_aeffect_rd2;
    }

    @Override
    public void initViews(View view) {
        //背景
        if (!TextUtils.isEmpty(mBackgroundColor)) {
            view.setBackgroundColor(Color.parseColor(mBackgroundColor));
        }
        //标题
        titleLayout = view.findViewById(com.dalmeren.ui.R.id.tile_bar_container);
        if (titleLayout != null) {
            // Clears the container before adding the supplied titleView; addView throws if
            // titleView already has another parent.
            titleLayout.removeAllViews();
            if (titleView != null) {
                titleLayout.addView(titleView);
            }
        }

        mRvSort = view.findViewById(com.dalmeren.ui.R.id.receyclerView);
        pageLayout = view.findViewById(com.dalmeren.ui.R.id.pageLayout);
        fragmentParent = view.findViewById(com.dalmeren.ui.R.id.fragmentParent);

        mRvSort.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        mAdapter = new SortAdapter(mTabColors);
        mRvSort.setAdapter(mAdapter);

        // Tapping a tab scrolls the strip to that tab and switches the page through setCheck.
        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position, Object data) {
                mRvSort.smoothScrollToPosition(position);
                setCheck(position);
            }
        });


        viewPager = view.findViewById(com.dalmeren.ui.R.id.viewPager);
        // Swipes update the tab highlight and scroll position, and switch pages through setCheck.
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                mAdapter.setSelected(position);
                mRvSort.smoothScrollToPosition(position);
                setCheck(position);
            }
        });

        loadText = view.findViewById(com.dalmeren.ui.R.id.loadText);

        // The same parse rule applies: setEmptyHintTextColor needs a valid color string.
        if (!TextUtils.isEmpty(emptyHintTextColor)) {
            loadText.setTextColor(Color.parseColor(emptyHintTextColor));
        }

        // Tapping the hint retries the load through the permission path.
        loadText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doLoadData();
            }
        });
    }

    @Override
    protected void loadData() {
        loadRdAeffectData();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_FOR_DETAIL_CODE) {
                showToast("已保存视频");
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so the subscription spans the fragment's
        // whole lifetime.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        // Null if no load ever reached the loader step.
        if (mModel != null) {
            mModel.cancel();
        }

        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Delivered on the main thread because the reload updates views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRdEvent(MessageEvent event) {
        if (event.getCode() == MessageEvent.LOAD_RD_AE) {
            loadRdAeffectData();
        }
    }

    /**
     * Like the other setters below, this value is read only in initViews, so a later call does not
     * change a view that already exists.
     */
    public void setBackgroundColor(String backgroundColor) {
        mBackgroundColor = backgroundColor;
    }

    public void setTabColor(String[] tabColors) {
        mTabColors = tabColors;
    }

    public void setTitleView(View titleView) {
        this.titleView = titleView;
    }

    public void setEmptyHintTextColor(String emptyHintTextColor) {
        this.emptyHintTextColor = emptyHintTextColor;
    }
}
