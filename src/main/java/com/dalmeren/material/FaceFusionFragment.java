/*
 * Hosts a tabbed pager of FaceListFragment pages, one per face category. The tab titles come from
 * CacheData when already cached, otherwise from a server request; the result is cached with two
 * fixed leading tabs, recent and hot, ahead of the server categories. setBackgroundColor,
 * setTabColor and setTitleView take effect only if called before the view is created, because
 * initViews reads them once. Choosing an item checks login, reports its use to the server, stores
 * it as recent and opens FaceFusionActivity.
 */
package com.dalmeren.material;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.androidkun.xtablayout.XTabLayout;
import com.dalmeren.common.BaseFragment;
import com.dalmeren.common.adapter.FragmentAdapter;
import com.dalmeren.data.CacheData;
import com.dalmeren.data.LocalData;
import com.dalmeren.data.MessageEvent;
import com.dalmeren.face.FaceFusionActivity;
import com.dalmeren.request.ApiObserver;
import com.dalmeren.request.ObservableDecorator;
import com.dalmeren.request.ResourceRequest;
import com.dalmeren.request.Result;
import com.dalmeren.ui.R;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

@Keep
public class FaceFusionFragment extends BaseFragment {

    private View titleView;
    private String mBackgroundColor;
    private String[] mTabColors;
    private XTabLayout tabLayout;
    private ViewPager viewPager;
    private PagerAdapter pagerAdapter;
    private ArrayList<BaseFragment> fragments = new ArrayList<>();
    private LinearLayout titleLayout;

    /**
     * The no-argument constructor sets the default title.
     */
    public FaceFusionFragment(){setTitle("换装");};
    public FaceFusionFragment(String title){ setTitle(title); }


    private void initViews(View view) {
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse.
        if(!TextUtils.isEmpty(mBackgroundColor)) view.setBackgroundColor(Color.parseColor(mBackgroundColor));

        tabLayout = (XTabLayout) view.findViewById(R.id.face_tabLayout);
        viewPager = (ViewPager) view.findViewById(R.id.face_viewPager);
        titleLayout = (LinearLayout) view.findViewById(R.id.face_tile_bar_container);
        // Cleared first so the container holds at most the one titleView.
        titleLayout.removeAllViews();
        if(titleView!=null) titleLayout.addView(titleView);
        // The array needs at least two parseable colours, at indexes 0 and 1.
        if(mTabColors!=null) tabLayout.setTabTextColors(Color.parseColor(mTabColors[0]),Color.parseColor(mTabColors[1]));
        // The cache outlives this fragment, so categories are fetched only until one request
        // succeeds; an empty array counts as not loaded.
        if(CacheData.faceFusionCategories==null || CacheData.faceFusionCategories.length==0) getFaceCategoryList();
        else setTagList(CacheData.faceFusionCategories);
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflating with no parent means the root's own layout attributes are not applied.
        return inflater.inflate(R.layout.fragment_face_fusion, null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    public void setBackgroundColor(String mBackgroundColor) {
        this.mBackgroundColor = mBackgroundColor;
    }

    public void setTabColor(String[] mTabColors) {
        this.mTabColors = mTabColors;
    }

    public void setTitleView(View titleView) { this.titleView = titleView; }
    public void getFaceCategoryList(){
        ObservableDecorator.decorateRx2(ResourceRequest.get().getFaceCategoryList()).subscribe(new ApiObserver<MaterialCategoryListResult>() {
            @Override
            public void onError(Throwable e) {
                showToast("数据加载中，请稍后重试~");
                e.printStackTrace();
            }

            @Override
            public void onNext(Object data) {
                MaterialCategoryListResult result = (MaterialCategoryListResult)data;
                // A failed or null result leaves the cache as it was, so the next initViews
                // requests again.
                if (result == null || !result.isSuccess()) {
                    showToast("数据加载中，请稍后重试~");
                    return;
                }
                ArrayList<MaterialCategory> list = result.getData();

                // Two slots more than the server list: five server categories give seven tabs,
                // with server titles at indexes 2 to 6.
                CacheData.faceFusionCategories = new String[list.size()+2];
                CacheData.faceFusionCategories[0] = "最近使用";
                CacheData.faceFusionCategories[1] = "热门";

                for (int i = 0; i < list.size(); i++) {
                    CacheData.faceFusionCategories[i+2] = list.get(i).getTitle();
                }
                // Kept in the cache even when the screen was left before the answer came.
                if (isAdded()) setTagList(CacheData.faceFusionCategories);
            }

            @Override
            public void onComplete() {
            }

        });

    }

    private void setTagList(String[] array) {
        // One listener is shared by every page.
        MaterialSelectListener listener = new MaterialSelectListener() {
            @Override
            public void onSelect(MaterialData value) {
                // Login is checked first, so nothing is posted, counted or recorded for a user who
                // is not logged in.
                if(!activity.checkUserLogin()) return;
                if (value==null) {
                    Toast.makeText(getActivity(),"请选择一个素材",Toast.LENGTH_SHORT).show();
                    return;
                }
                EventBus.getDefault().post(new MessageEvent(MessageEvent.AE_CLICK));
                updateFaceUseCount(value);
                LocalData.get().addRecentFaceData(value);
                FaceFusionActivity.launch(getActivity(),value);
            }

            @Override
            public void onIndexChanged(MaterialData value) {
            }
        };

        // A fresh list replaces any pages from an earlier call.
        fragments = new ArrayList<>();
        for (int i = 0; i < array.length; i++) {
            FaceListFragment frag = new FaceListFragment(listener);
            if(!TextUtils.isEmpty(mBackgroundColor)) frag.setBackgroundColor(mBackgroundColor);
            frag.setTitle(array[i]);
            // The category id is the tab title itself; FaceListFragment tests it for the recent
            // prefix and the hot title to pick its data source.
            frag.setCategoryId(array[i]);
            fragments.add(frag);
        }

        pagerAdapter = new FragmentAdapter(getChildFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        // 缓存全部页面
        viewPager.setOffscreenPageLimit(fragments.size());
        tabLayout.setupWithViewPager(viewPager);
        // The first server category, or the hot tab when the server lists none.
        int first = Math.min(2, fragments.size() - 1);
        ((FaceListFragment)fragments.get(first)).loadIfEmpty();
        // Pages load nothing by themselves; each loads when its tab is selected, and loadIfEmpty
        // does nothing once a page holds data.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                ((FaceListFragment)fragments.get(position)).loadIfEmpty();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Opens on that tab rather than on recent.
        viewPager.setCurrentItem(first, true);
        // first is always within range, so getTabAt does not return null here. Seven tabs give
        // index 2; with only the two fixed tabs it is 1.
        tabLayout.getTabAt(first).select();
    }

    /**
     * 更新换脸素材的使用次数
     */
    public void updateFaceUseCount(MaterialData materialData){
        // The count update is only reported; errors are printed, and results are ignored.
        ObservableDecorator.decorateRx2( ResourceRequest.get().addFaceUseCount( materialData.getId() ) ).subscribe( new ApiObserver<Result>() {
            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onResult(Result result) {
            }

        });
    }



}
