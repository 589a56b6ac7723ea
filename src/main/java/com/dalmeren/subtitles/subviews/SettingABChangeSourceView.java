/*
 * Hosts a tab bar over a pager that holds one page, a bitmap grid for picking the morph source,
 * plus a confirm button. The layout is inflated on construction, but the pager stays empty until
 * setBitmaps supplies the listener and bitmaps. That one listener receives both the grid's
 * selection events and the confirm event.
 */
package com.dalmeren.subtitles.subviews;

import android.content.Context;
import android.graphics.Bitmap;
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

/**
 * 选择变形源的设置面板
 */
public class SettingABChangeSourceView extends FrameLayout {
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private TextView confirmText;
    private SettingChangedListener listener;
    private Context context;
    private SettingBitmapFragment bitmapFragment;

    /**
     * Pages shown by the pager, in tab order. setBitmaps appends to this list without clearing it,
     * so each further call adds another page.
     */
    private List<BaseView> views = new ArrayList();

    public SettingABChangeSourceView(@NonNull Context context) {
        this(context, null);
    }

    public SettingABChangeSourceView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SettingABChangeSourceView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public void initView(Context context) {
        this.context = context;
        View view = View.inflate(context, R.layout.subview_background_setting, this);
        tabLayout = view.findViewById(R.id.tabLayout);
        viewPager = view.findViewById(R.id.viewPager);

        confirmText = (TextView) findViewById(R.id.confirmText);

        // Confirm reports code -1 with a null value, and nothing is sent until setBitmaps has
        // stored a listener.
        confirmText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSettingChanged(-1, null);
                }
            }
        });
    }


    public void setBitmaps(SettingChangedListener listener, ArrayList<Bitmap> bitmaps, int selectedIndex) {
        this.listener = listener;
        bitmapFragment = new SettingBitmapFragment(this.context, bitmaps, selectedIndex);
        bitmapFragment.setSettingChangedListener(listener);
        bitmapFragment.setTitle("选择变形源");
        views.add(bitmapFragment);

        SettingViewPagerAdapter adapter = new SettingViewPagerAdapter();
        adapter.setViews(views);
        viewPager.setAdapter(adapter);

        // Keeps every page alive instead of recreating pages that go off screen.
        viewPager.setOffscreenPageLimit(views.size());
        tabLayout.setupWithViewPager(viewPager);

        // Tab titles are set after setupWithViewPager because that call rebuilds the tabs from the
        // adapter, so titles set earlier would be lost.
        for (int i = 0; i < views.size(); i++) {
            tabLayout.getTabAt(i).setText(views.get(i).getTitle());
        }
    }
}
