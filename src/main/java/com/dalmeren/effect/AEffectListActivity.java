/*
 * Hosts a tab strip over a ViewPager with one AEffectListFragment per entry in titles, and each
 * fragment loads its own list under that title.
 */
package com.dalmeren.effect;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Keep;
import androidx.viewpager.widget.ViewPager;

import com.androidkun.xtablayout.XTabLayout;
import com.dalmeren.common.BaseActivity;
import com.dalmeren.common.BaseFragment;
import com.dalmeren.common.adapter.FragmentAdapter;
import com.dalmeren.data.MessageEvent;
import com.dalmeren.ui.R;

import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;

import org.greenrobot.eventbus.ThreadMode;

public class AEffectListActivity extends BaseActivity {
    XTabLayout tabLayout;
    ViewPager pager;

    /**
     * The order sets the tab order, and each string is both the tab label and the title a fragment
     * sends with its list request, so adding one adds a tab.
     */
    private String[] titles = {"抖音", "卡点", "励志", "逗趣", "溶图", "日常", "测试"};

    @Keep
    public static void start(Activity context) {
        Intent intent = new Intent(context, AEffectListActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_effect_list);
    }

    @Override
    protected void initViews() {
        setTitleBar("特效视频", true);
        tabLayout =  findViewById(R.id.tabLayout);
        pager = (ViewPager)findViewById(R.id.viewpager);

        ArrayList<BaseFragment> fragments = new ArrayList<>();
        // One empty Bundle is shared by all fragments; with no "titleColor" key each fragment
        // keeps the adapter's default title color.
        Bundle bundle = new Bundle();
        for(String title : titles) {
            AEffectListFragment fragment = new AEffectListFragment();
            fragment.setArguments(bundle);
            fragment.setTitle(title);
            fragments.add(fragment);
        }
        FragmentAdapter adapter = new FragmentAdapter(getSupportFragmentManager(), fragments);
        pager.setAdapter(adapter);
        // A limit equal to the page count keeps all seven fragments alive, so none are destroyed
        // and recreated as tabs change.
        pager.setOffscreenPageLimit(fragments.size());
        tabLayout.setupWithViewPager(pager);
    }

    /**
     * Receives MessageEvent posts on the main thread and ignores them.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotifyEvent(MessageEvent event) {
    }
}
