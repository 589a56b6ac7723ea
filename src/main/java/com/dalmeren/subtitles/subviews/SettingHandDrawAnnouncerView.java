/*
 * Builds a tabbed picker with one SettingHandDrawAnnouncerFragment per announcer category, plus a
 * confirm button. The layout is inflated in the constructor, but the tabs only exist after setUp
 * runs. setUp creates the fragments in the order of types 1, 0, 2, 3, 4, gives each the same
 * listener and puts them into a ViewPager linked to the TabLayout. Fragments send event 13
 * themselves on each tap; confirm then sends -1 with the shown tab's stored choice.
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

import java.util.ArrayList;
import java.util.List;

import callback.SettingChangedListener;

public class SettingHandDrawAnnouncerView extends FrameLayout {
    TabLayout tabLayout;
    ViewPager viewPager;
    TextView confirmText;

    Context context;
    /**
     * Set by setUp; while it is null the confirm button does nothing.
     */
    SettingChangedListener listener;
    private TextView aiHint;

    private SettingHandDrawAnnouncerFragment femaleFragment;
    private SettingHandDrawAnnouncerFragment maleDoctorFragment;
    /**
     * Page i of the ViewPager and tab i are fragment i of this list. Confirm relies on that to
     * find the shown tab's fragment.
     */
    List<BaseView> fragments = new ArrayList<>();

    public SettingHandDrawAnnouncerView(@NonNull Context context) {
        this(context, null);
    }

    public SettingHandDrawAnnouncerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SettingHandDrawAnnouncerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupViews(context);
    }

    public void setupViews(Context context) {
        this.context = context;
        inflate(context, R.layout.subview_background_setting, this);
        aiHint = findViewById(R.id.ai_hint);
        // The hint is made visible here; the same layout is also inflated by the gesture picker,
        // which leaves it as the layout sets it.
        aiHint.setVisibility(VISIBLE);
        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);
        confirmText = (TextView) findViewById(R.id.confirmText);
        confirmText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Only the shown tab's selection is sent, and it is null until an item in
                    // that tab is clicked. listener is only non-null after setUp has filled
                    // fragments, so the current page always has an entry.
                    listener.onSettingChanged(-1, ((SettingHandDrawAnnouncerFragment) fragments.get(viewPager.getCurrentItem())).getSettingItem());
                }
            }
        });
    }

    /**
     * Each call appends five more fragments, so it is meant to be called once, after construction.
     */
    public void setUp(SettingChangedListener listener) {
        this.listener = listener;
        SettingHandDrawAnnouncerFragment handDrawFragment = new SettingHandDrawAnnouncerFragment(context, 1);
        handDrawFragment.setSettingChangedListener(listener);
        handDrawFragment.setTitle("3D讲解员");
        fragments.add(handDrawFragment);

        femaleFragment = new SettingHandDrawAnnouncerFragment(context, 0);
        femaleFragment.setSettingChangedListener(listener);
        femaleFragment.setTitle("女讲解员");
        fragments.add(femaleFragment);
        
        maleDoctorFragment = new SettingHandDrawAnnouncerFragment(context, 2);
        maleDoctorFragment.setSettingChangedListener(listener);
        maleDoctorFragment.setTitle("男医生");
        fragments.add(maleDoctorFragment);

        SettingHandDrawAnnouncerFragment engineerFragment = new SettingHandDrawAnnouncerFragment(context, 3);
        engineerFragment.setSettingChangedListener(listener);
        engineerFragment.setTitle("工程师");
        fragments.add(engineerFragment);

        SettingHandDrawAnnouncerFragment femaleHostFragment = new SettingHandDrawAnnouncerFragment(context, 4);
        femaleHostFragment.setSettingChangedListener(listener);
        femaleHostFragment.setTitle("女主持人");
        fragments.add(femaleHostFragment);

        SettingViewPagerAdapter settingViewPagetAdapter = new SettingViewPagerAdapter();
        settingViewPagetAdapter.setViews(fragments);
        viewPager.setAdapter(settingViewPagetAdapter);
        // A limit equal to the page count keeps every page alive, so a tab's stored selection
        // survives switching away from it.
        viewPager.setOffscreenPageLimit(fragments.size());
        tabLayout.setupWithViewPager(viewPager);
        // setupWithViewPager builds the tabs from the same adapter, so tab i exists for each
        // fragment. Their texts are then set from each fragment's title.
        for (int i = 0; i < fragments.size(); i++) {
            tabLayout.getTabAt(i).setText(fragments.get(i).getTitle());
        }
    }

}
