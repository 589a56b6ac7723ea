/*
 * Tabbed panel for managing chat roles, built on the same inflated layout as the message settings:
 * a TabLayout, a ViewPager and a confirm label. One setup shows a single page listing roles; the
 * other shows a left and a right page, each with its own role list and listener. Either setup
 * replaces the pager's adapter, so the last call decides what is shown, and the confirm label
 * sends code -1 with a null value to the listener that call stored.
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
import com.valnero.animation.widget.chat.RoleInfo;

import java.util.ArrayList;
import java.util.List;

import callback.SettingChangedListener;

public class ChatRoleManageView extends FrameLayout {
    private Context context;

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private TextView confirmTextView;

    private SettingChangedListener settingChangedListener;

    public ChatRoleManageView(@NonNull Context context) {
        this(context, null);
    }

    public ChatRoleManageView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChatRoleManageView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * The layout must contain the three ids looked up below. A confirm click is ignored until a
     * setup has stored a listener.
     */
    public void init(Context context) {
        this.context = context;

        inflate(context, R.layout.subview_effect_setting, this);

        this.tabLayout = findViewById(R.id.effectTabLayout);
        this.viewPager = findViewById(R.id.effectViewPager);
        this.confirmTextView = findViewById(R.id.confirmText);
        this.confirmTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (settingChangedListener != null) {
                    settingChangedListener.onSettingChanged(-1, null);
                }
            }
        });
    }

    /**
     * One role-list page built from roles. Its tab text comes from the page's getTitle after
     * setupWithViewPager has created the single tab.
     */
    public void setupSingleRoleTab(ArrayList<RoleInfo> roles, SettingChangedListener settingChangedListener) {
        this.settingChangedListener = settingChangedListener;

        List<BaseView> views = new ArrayList<>();
        SettingChatRoleManageFragment chatRoleManageFragment = new SettingChatRoleManageFragment(getContext(), roles);
        chatRoleManageFragment.setTitle("角色");
        chatRoleManageFragment.setSettingChangedListener(settingChangedListener);
        views.add(chatRoleManageFragment);

        SettingViewPagerAdapter settingViewPagerAdapter = new SettingViewPagerAdapter();
        settingViewPagerAdapter.setViews(views);
        viewPager.setAdapter(settingViewPagerAdapter);

        // The limit equals the page count (1 here, 2 in the two-role setup), so no page is
        // destroyed on a swipe and its edits persist.
        viewPager.setOffscreenPageLimit(views.size());
        tabLayout.setupWithViewPager(viewPager);

        for (int i = 0; i < views.size(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            tab.setText(views.get(i).getTitle());
        }
    }

    public void setupTwoRoleTabs(ArrayList<RoleInfo> leftRoles, ArrayList<RoleInfo> rightRoles,
                                 SettingChangedListener leftSettingChangedListener,
                                 SettingChangedListener rightSettingChangedListener) {
        // Only the left listener is stored, so confirm reports to it. The right listener hears
        // only from the right page.
        this.settingChangedListener = leftSettingChangedListener;

        List<BaseView> views = new ArrayList<>();
        SettingChatRoleManageFragment chatRoleManageFragment = new SettingChatRoleManageFragment(getContext(), leftRoles);
        chatRoleManageFragment.setTitle("左角色");
        chatRoleManageFragment.setSettingChangedListener(leftSettingChangedListener);
        views.add(chatRoleManageFragment);

        // The variable is reused for a second, separate page. The first page is already in the
        // list, so reassigning the variable does not drop it.
        chatRoleManageFragment = new SettingChatRoleManageFragment(getContext(), rightRoles);
        chatRoleManageFragment.setTitle("右角色");
        chatRoleManageFragment.setSettingChangedListener(rightSettingChangedListener);
        views.add(chatRoleManageFragment);

        SettingViewPagerAdapter settingViewPagerAdapter = new SettingViewPagerAdapter();
        settingViewPagerAdapter.setViews(views);
        viewPager.setAdapter(settingViewPagerAdapter);

        viewPager.setOffscreenPageLimit(views.size());
        tabLayout.setupWithViewPager(viewPager);

        for (int i = 0; i < views.size(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            tab.setText(views.get(i).getTitle());
        }
    }

}
