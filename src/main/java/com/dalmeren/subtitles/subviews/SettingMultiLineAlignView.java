/*
 * Hosts the multi-line alignment settings as tabbed pages in a ViewPager, with a confirm button
 * that reports -1 with no data to the listener. Every constructor ends in initView, which inflates
 * the layout and wires that button. setMultiLineAlign and setLineMargin only store values, and
 * setUp copies them into the page it creates, so they must be called before setUp.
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

public class SettingMultiLineAlignView extends FrameLayout {
	TabLayout tabLayout;
	ViewPager viewPager;
	TextView confirmText;
	Context context;

	SettingChangedListener listener;

	public int multiLineAlign = 1;
	private float lineMargin;
	public void setMultiLineAlign(int multiLineAlign) {
		this.multiLineAlign = multiLineAlign;
	}
	public void setLineMargin(float lineMargin) {
		this.lineMargin = lineMargin;
	}
	public SettingMultiLineAlignView(@NonNull Context context) {
		this(context, null);
	}
	List<BaseView> fragments = new ArrayList<>();

	public void initView(Context context) {
		this.context = context;
		View.inflate(context, R.layout.subview_effect_setting, this);

		tabLayout = (TabLayout)findViewById(R.id.effectTabLayout);
		viewPager = (ViewPager)findViewById(R.id.effectViewPager);
		confirmText = findViewById(R.id.confirmText);
		confirmText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// The listener stays null until setUp, so a tap before then does nothing.
				if (listener != null) {
					listener.onSettingChanged(-1, null);
				}
			}
		});
	}

	/**
	 * Each call appends a new page to fragments, so a second call adds another page. The offscreen
	 * limit equals the page count, which keeps every page alive. Tabs exist only after
	 * setupWithViewPager, so their titles are set afterwards from each page's title.
	 */
	public void setUp(SettingChangedListener listener) {
		this.listener = listener;

		SettingMultiLineAlignFragment fragment1 = new SettingMultiLineAlignFragment(context);
		fragment1.setSettingChangedListener(listener);
		fragment1.setLineAlign(multiLineAlign);
		fragment1.setLineMargin(lineMargin);
		fragment1.setTitle("对齐");
		fragments.add(fragment1);

		SettingViewPagerAdapter pagerAdapter = new SettingViewPagerAdapter();
		pagerAdapter.setViews(fragments);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOffscreenPageLimit(fragments.size());
		tabLayout.setupWithViewPager(viewPager);

		for (int i = 0; i < fragments.size(); i++) {
			tabLayout.getTabAt(i).setText(fragments.get(i).getTitle());
		}
	}

	public SettingMultiLineAlignView(@NonNull Context context, @Nullable AttributeSet attrs) {
		this(context, attrs,0);
	}

	public SettingMultiLineAlignView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context);
	}
}
