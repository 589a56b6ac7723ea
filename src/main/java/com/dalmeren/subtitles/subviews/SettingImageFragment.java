/*
 * A tabbed picker for background images whose categories come from a network request. init
 * inflates the tab bar and pager, then requests the category list. A successful result is sorted
 * and becomes one tab and one BgPicListFragment per category, all sharing one listener. That
 * listener turns a choice into a MenuAction sent with code 8: directly, after the user picks an
 * image on the device, or after the chosen material downloads. It also passes a changed selection
 * to every page, and the tab bar and pager follow each other's position.
 */
package com.dalmeren.subtitles.subviews;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.dalmeren.common.BaseActivity;
import com.dalmeren.common.BaseFragment;
import com.dalmeren.common.MediaSelector;
import com.dalmeren.common.adapter.FragmentStateAdapter;
import com.dalmeren.material.BgPicListFragment;
import com.dalmeren.material.MaterialActionListener;
import com.dalmeren.material.MaterialCategory;
import com.dalmeren.material.MaterialCategoryListResult;
import com.dalmeren.material.MaterialData;
import com.dalmeren.request.ApiObserver;
import com.dalmeren.request.ObservableDecorator;
import com.dalmeren.request.ResourceRequest;
import com.dalmeren.request.Result;
import com.dalmeren.ui.R;
import com.google.android.material.tabs.TabLayout;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Collections;

import app.editor.model.MenuAction;

@Keep
public class SettingImageFragment extends BaseView {
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private FragmentStateAdapter pagerAdapter;
    private ArrayList<BaseFragment> fragments;

    /**
     * The context has to be a FragmentActivity, for the fragment manager and the image selector.
     * The download path also casts it to BaseActivity for the progress dialog.
     */
    public SettingImageFragment(@NonNull FragmentActivity context) {
        super(context);
        mContext = context;
    }

    private void setTagList(ArrayList<MaterialCategory> categories) {
        MaterialActionListener materialActionListener = new MaterialActionListener() {
            @Override
            public void onAction(MaterialData t) {
                // Ids -1 and -2 are special entries. -1 sends code 8 with an empty path, and -2
                // opens the device image selector and sends the captured path. Any other id is
                // counted through updateBgPicUseCount and downloaded before the event is sent.
                if (t == null) {
                    return;
                }
                if (t.getId() == -1) {
                    MenuAction ma = new MenuAction(1, 0, "", "");
                    sendSettingChangedEvent(8, ma);
                } else if (t.getId() == -2) {
                    new MediaSelector((FragmentActivity) getContext()).selectImage(new MediaSelector.MediaCallback() {
                        @Override
                        public void onMediaCaptured(String path) {
                            MenuAction ma = new MenuAction(1, 0, "", path);
                            sendSettingChangedEvent(8, ma);
                        }
                    });
                } else {
                    // The use count is reported before the download starts, so it is sent even if
                    // the download ends without a path.
                    updateBgPicUseCount(t);
                    t.load((BaseActivity) mContext, new MaterialData.DownloadListener2() {
                        // Every progress callback shows the same message; the percent value is not
                        // displayed.
                        @Override
                        public void progress(int percent) {
                            ((BaseActivity) mContext).showProgressDialog("下载中...");
                        }

                        @Override
                        public void complete(String path) {
                            // An empty path hides the dialog and shows a toast instead of sending
                            // an event.
                            if (TextUtils.isEmpty(path)) {
                                ((BaseActivity) mContext).dismissProgressDialog();
                                Toast.makeText(getContext(), "请选择一个背景图片", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            MenuAction ma = new MenuAction(1, 0, "", path);
                            sendSettingChangedEvent(8, ma);
                            ((BaseActivity) mContext).dismissProgressDialog();
                        }

                        @Override
                        public void cancel() {

                        }
                    });
                }
            }

            @Override
            public void onUpdate(MaterialData t) {
                // Every page receives the same id, so each page can reflect the current choice.
                // The cast to BgPicListFragment holds because setTagList adds only that type.
                if (fragments != null && fragments.size() > 0) {
                    for (int i = 0; i < fragments.size(); i++) {
                        BgPicListFragment fragment = (BgPicListFragment) fragments.get(i);
                        fragment.setSelectedId(t.getId());
                    }
                }
            }
        };

        // One tab and one page are added per category in the same order. This lines up tab
        // positions with page indexes, which the two listeners below rely on.
        fragments = new ArrayList<>();
        for (MaterialCategory category : categories) {
            tabLayout.addTab(tabLayout.newTab().setText(category.getTitle()));
            BgPicListFragment picListFragment = new BgPicListFragment(materialActionListener);
            picListFragment.setCategoryId(category.getTitle());
            fragments.add(picListFragment);
        }

        pagerAdapter = new FragmentStateAdapter(((FragmentActivity) getContext()).getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        // An off-screen limit equal to the page count keeps every page's fragment alive, so
        // onUpdate reaches all of them.
        viewPager.setOffscreenPageLimit(fragments.size());

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // A swipe selects the matching tab, and onTabSelected moves the pager for a tab
                // tap, which keeps both on one position.
                tabLayout.getTabAt(position).select();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }
    public void getTemplateCategoryList() {
        ObservableDecorator.decorateRx2(ResourceRequest.get().getBgPicCategoryList())
                .subscribe(new ApiObserver<MaterialCategoryListResult>() {
                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onResult(MaterialCategoryListResult materialCategoryListResult) {
                        // Categories are sorted by their natural order before tabs are built. A
                        // null or unsuccessful result leaves the view without tabs, and errors are
                        // only printed.
                        if(materialCategoryListResult != null && materialCategoryListResult.isSuccess()){
                            ArrayList<MaterialCategory> categories = materialCategoryListResult.getData();
                            Collections.sort(categories);
                            setTagList(categories);
                        }
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }
    @Override
    protected void init(Context context) {
        // Views are bound before the request starts, because setTagList fills tabLayout and
        // viewPager when the result arrives.
        View view = View.inflate(context, R.layout.fragment_setting_bg_img, this);

        tabLayout = (TabLayout) view.findViewById(R.id.tabLayout);
        viewPager = (ViewPager) findViewById(R.id.viewpager);

        getTemplateCategoryList();
    }
//统计背景图片的使用次数
public void updateBgPicUseCount(MaterialData cover) {
    // The request is sent and its response ignored; a failure is only printed and does not stop
    // the download that follows.
    ObservableDecorator.decorateRx2(ResourceRequest.get().addBgPicUseCount(cover.getId()))
            .subscribe(new ApiObserver<Result>() {
                @Override
                public void onError(Throwable e) {
                    e.printStackTrace();
                }

                @Override
                public void onSubscribe(Disposable disposable) {
                    super.onSubscribe(disposable);
                }

                @Override
                public void onComplete() {
                }

                @Override
                public void onResult(Result data) {

                }
            });
}
    public String getMenuName() {
        return "bg_image";
    }
}
