/*
 * Hosts the template browser: a tab bar and pager with one list page per category name, filled
 * from the cached names or from a network request. Picking a template on any page checks login,
 * records the template as recently used and loads it behind a progress dialog.
 * MaterialLoadCallback and the option callbacks then call back into makeStoryVideo to pick, trim
 * and turn a video into a story. The colors and title view must be set before the view is created,
 * because they are read only while it is built.
 */
package com.dalmeren.material;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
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

import com.dalrivio.publik.utils.FileUtils2;

import com.androidkun.xtablayout.XTabLayout;
import com.dalmeren.common.BaseActivity;
import com.dalmeren.common.BaseFragment;
import com.dalmeren.common.MediaSelector;
import com.dalmeren.common.adapter.FragmentAdapter;
import com.dalmeren.data.CacheData;
import com.dalmeren.data.LocalData;
import com.dalmeren.data.MessageEvent;
import com.dalmeren.request.ApiObserver;
import com.dalmeren.request.ObservableDecorator;
import com.dalmeren.request.ResourceRequest;
import com.dalmeren.story.StoryVideoActivity;
import com.dalmeren.story.bgTemplate.BaseBgTemplate;
import com.dalmeren.subtitles.VideoTrimActivity;
import com.dalmeren.ui.R;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * The no-argument constructor sets a fixed poster-template title; the other one takes the title
 * from the caller.
 */
@Keep
public class MaterialTemplateFragment extends BaseFragment {
    /**
     * Parsed with Color.parseColor for the root view and for each category page; a null or empty
     * value keeps the layout's own background.
     */
    private String mBackgroundColor;
    /**
     * The first entry is passed as the normal tab text color and the second as the selected one;
     * both must parse.
     */
    private String[] mTabColors;
    /**
     * Placed into the title bar container when the view is built; null leaves the container empty.
     */
    private View titleView;
    private LinearLayout titleLayout;

    private XTabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * One list page per category name, in tab order; replaced each time setTagList runs.
     */
    private ArrayList<BaseFragment> fragments = new ArrayList<>();

    private PagerAdapter pagerAdapter;

    public MaterialTemplateFragment() {
        setTitle("海报模板");
    }

    public MaterialTemplateFragment(String title) {
        setTitle(title);
    }

    private void initViews(View view) {
        if(!TextUtils.isEmpty(mBackgroundColor))
            view.setBackgroundColor(Color.parseColor(mBackgroundColor));

        tabLayout = (XTabLayout) view.findViewById(R.id.template_tabLayout);
        viewPager = (ViewPager) view.findViewById(R.id.template_viewPager);

        titleLayout = (LinearLayout) view.findViewById(R.id.tile_bar_container);
        // Anything the layout puts in the container is removed, so only the title view, if set, is
        // shown.
        titleLayout.removeAllViews();
        if(null != titleView) titleLayout.addView(titleView);

        if(null != mTabColors)
            tabLayout.setTabTextColors(Color.parseColor(mTabColors[0])
                    , Color.parseColor(mTabColors[1]));

        // Tabs are filled after 400 ms, unless the screen was left by then. A non-empty cache skips
        // the network request entirely.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(!isAdded())
                    return;
                if(null == CacheData.materialTemplateCategories || CacheData.materialTemplateCategories.length == 0)
                    getTemplateCategoryList();
                else{
                    String[] categories = CacheData.materialTemplateCategories;
                    setTagList(categories);
                }
            }
        }, 400);
    }

    /**
     * The dialog shown here is closed by MaterialLoadCallback on success, cancel or error.
     */
    private void loadMaterialData(MaterialTemplateData data) {
        ((BaseActivity)getActivity()).showProgressDialog("加载中，请稍候...");
        data.load((BaseActivity)getActivity(), new MaterialLoadCallback(this));
    }

    /**
     * Lets the user pick a video. A video file goes to the trim screen, and the path it returns
     * starts the story video screen with this template. A non-empty path that is not a video shows
     * an error toast, and an empty path does nothing.
     */
    final void makeStoryVideo(final BaseBgTemplate template) {
        new MediaSelector(getActivity()).selectVideo(new MediaSelector.MediaCallback() {
            @Override
            public void onMediaCaptured(String path) {
                if (FileUtils2.isVideoFile(path)) {
                    VideoTrimActivity.start(getActivity(), path, "确定", false, new VideoTrimActivity.OnTrimVideoListener() {
                        @Override
                        public void onTrimVideo(String trimedVideoPath, boolean hasTrim) {
                            // hasTrim is ignored: the returned path is used whether or not the
                            // video was trimmed.
                            StoryVideoActivity.start(getActivity(), null, trimedVideoPath, false, template);
                        }
                    }, 6);
                } else if(!TextUtils.isEmpty(path)){
                    showToast(getString(R.string.select_video_error));
                }
            }
        });
    }

    /**
     * Rebuilds the pager from the category names; one shared listener handles template selection
     * for every page.
     */
    private void setTagList(String[] categories) {
        MaterialSelectListener materialSelectListener = new MaterialSelectListener() {
            @Override
            public void onIndexChanged(MaterialData data) {

            }

            @Override
            public void onSelect(MaterialData data) {
                // Stops with no message when checkUserLogin returns false.
                if(!activity.checkUserLogin())
                    return;
                if(null == data){
                    Toast.makeText(getActivity(), "请选择一个模板", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Posted only after the login and null checks pass.
                EventBus.getDefault().post(new MessageEvent(MessageEvent.AE_CLICK));
                // Every page is expected to hand back MaterialTemplateData; any other MaterialData
                // type would make this cast throw ClassCastException.
                MaterialTemplateData templateData = (MaterialTemplateData) data;
                templateData.updateUseCount();
                // Stored at position 0 before loading starts, so the template is recorded as
                // recent even if the load is later cancelled or fails.
                LocalData.get().addRecentMaterialTemplateData(0, templateData);
                loadMaterialData(templateData);
            }
        };
        //设置分类模块
        fragments = new ArrayList<>();
        for (String category:categories) {
            // Every page gets the same two constructor numbers; only the title, category id and
            // background color differ.
            MaterialDataListFragment fragment = new MaterialDataListFragment(0, 2, materialSelectListener);
            if(!TextUtils.isEmpty(mBackgroundColor))
                fragment.setBackgroundColor(mBackgroundColor);
            fragment.setTitle(category);
            // The category name also serves as the category id.
            fragment.setCategoryId(category);
            fragments.add(fragment);
        }
        pagerAdapter = new FragmentAdapter(getChildFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        // A limit equal to the page count keeps every page alive, so a filled page is not rebuilt
        // after a swipe.
        viewPager.setOffscreenPageLimit(fragments.size());
        tabLayout.setupWithViewPager(viewPager);

        //加载第一个分类的数据
        // Index 1 is the first fetched category, because index 0 holds the recently used page,
        // which is the only one when nothing was fetched.
        int first = Math.min(1, fragments.size() - 1);
        // Example: names [recent, A, B] give first = 1, while [recent] alone gives 0. The array
        // here always has at least one entry, because the cache is used only when non-empty and a
        // fetched list always adds the recent entry.
        MaterialDataListFragment listFragment = ((MaterialDataListFragment)fragments.get(first));
        // Only this page is filled now; the others are filled when selected, through the listener
        // added below.
        listFragment.reloadIfEmpty();

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int pos) {
                // reloadIfEmpty is called on every selection, including return visits to a page.
                MaterialDataListFragment listFragment = ((MaterialDataListFragment)fragments.get(pos));
                listFragment.reloadIfEmpty();
            }
        });
        //选中第一个分类
        viewPager.setCurrentItem(first, true);
        // Selected in both pager and tab bar so the first fetched category opens first.
        tabLayout.getTabAt(first).select();
    }

    /**
     * Fetches the category names and caches them with the recent-use entry at index 0. The tabs
     * are rebuilt only if the fragment is still attached. Example: a response with two categories
     * gives a three-entry array, "最近使用" first.
     */
    public void getTemplateCategoryList() {
        ObservableDecorator.decorateRx2(ResourceRequest.get().getTemplateCategoryList())
                .subscribe(new ApiObserver<MaterialCategoryListResult>() {

                    @Override
                    public void onError(Throwable e) {
                        // On error only a retry toast is shown; the tabs stay empty until the view
                        // is built again and the cache is checked anew.
                        showToast("数据加载中，请稍后重试~");
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(Object o) {
                        MaterialCategoryListResult data = (MaterialCategoryListResult) o;
                        if(null != data && data.isSuccess()) {
                            ArrayList<MaterialCategory> items = data.getData();
                            // The cache and the local name refer to the same array, which is
                            // assigned first and filled afterwards.
                            String[] categories = CacheData.materialTemplateCategories = new String[items.size() + 1];//创建一个空数组
                            categories[0] = "最近使用";
                            for (int i = 0; i < items.size(); i++) {
                                CacheData.materialTemplateCategories[i+1] = items.get(i).getTitle();
                            }
                            // Kept in the cache even when the screen was left before the answer came.
                            if(isAdded())
                                setTagList(CacheData.materialTemplateCategories);
                        }else
                            showToast("数据加载中，请稍后重试~");
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent, so layout parameters of the root element are not resolved
        // against the container.
        return inflater.inflate(R.layout.fragment_material_template, null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    /**
     * Read only when views are built, so it affects just views created after this call.
     */
    public void setBackgroundColor(String backgroundColor) {
        this.mBackgroundColor = backgroundColor;
    }

    /**
     * Must hold at least two color strings that parse; it is read when the view is built.
     */
    public void setTabColor(String[] colors) {
        this.mTabColors = colors;
    }

    public void setTitleView(View titleView) {
        this.titleView = titleView;
    }
}
