/*
 * Hosts a tab bar and a pager whose only page is the key-frame editing view, and forwards
 * hand-drawn element timing to that page. setupFragments or setUp must run first: it creates the
 * page, passes it the listener and builds the tabs. setKeyFrameDataList depends on that page
 * existing. The confirm text reports code -1 with an empty value to the same listener.
 */
package com.dalmeren.subtitles.subviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.dalmeren.ui.R;
import com.google.android.material.tabs.TabLayout;
import com.valnero.animation.widget.handdraw.HandDrawInfo;

import java.util.ArrayList;
import java.util.List;

import callback.SettingChangedListener;

public class SettingKeyFrameView extends FrameLayout {

    private Context context;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private TextView confirmText;
    private SettingChangedListener listener;

    /**
     * Pages shown by the pager. Each setupFragments call appends another key-frame page.
     */
    private List<BaseView> fragments = new ArrayList<>();
    private SettingKeyFrameFragment keyFrameFragment;


    public SettingKeyFrameView(@NonNull Context context) {
        super(context);
        this.initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        View view = View.inflate(context, R.layout.set_key_frame_view,this);
        tabLayout = view.findViewById(R.id.tabLayout);
        viewPager = view.findViewById(R.id.viewPager);
        confirmText = view.findViewById(R.id.confirmText);
        confirmText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null){
                    listener.onSettingChanged(-1,"");
                }
            }
        });
    }


    public void setupFragments(SettingChangedListener listener, boolean isEdit) {
        this.listener = listener;
        keyFrameFragment = new SettingKeyFrameFragment(context);
        keyFrameFragment.setSettingChangedListener(listener);
        keyFrameFragment.setTitle("关键帧");
        fragments.add(keyFrameFragment);

        SettingViewPagerAdapter adapter = new SettingViewPagerAdapter();
        adapter.setViews(fragments);
        viewPager.setAdapter(adapter);
        // Keeps every page alive off screen, so no page loses its state when swiped away.
        viewPager.setOffscreenPageLimit(fragments.size());
        tabLayout.setupWithViewPager(viewPager);
        for(int i=0;i<fragments.size();i++){
            // setupWithViewPager creates the tabs from the adapter, so each title is set
            // afterwards from its page's own title.
            tabLayout.getTabAt(i).setText(fragments.get(i).getTitle());
        }
    }

    public void setKeyFrameDataList(HandDrawInfo lineInfo) {
        // The appear and disappear durations are divided by 1000 and the total is passed as is.
        // The page subtracts both from the total, so all three must arrive in the same unit.
        keyFrameFragment.setKeyFrameData(lineInfo.getId(),lineInfo.getKeyFrameDatas()
                ,lineInfo.getAppearAnimationDurationUs() / 1000,lineInfo.getDisappearAnimationDurationUs() / 1000,lineInfo.getDuration());
    }

    public void setUp(SettingChangedListener settingChangedListener) {
        setupFragments(settingChangedListener,true);
    }

    public SettingKeyFrameView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.initView(context);
    }

    public SettingKeyFrameView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initView(context);
    }
}
