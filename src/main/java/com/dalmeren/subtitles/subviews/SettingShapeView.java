/*
 * Builds a tabbed editor for one shape's appearance. Each setUp method takes a shape and a
 * listener, creates one settings page per editable property, seeds each page with the shape's
 * current value, and shows the pages in a ViewPager linked to a TabLayout. Every page reports
 * through the same SettingChangedListener with a fixed code per property: 165 fill color, 166
 * border color, 167 stroke or line width, 168 width (also the circle's radius), 169 height, 170
 * rounded-rectangle corner, and 171 and 172 for the ring's outer and inner corners. The confirm
 * text sends code -1 with no value.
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
import com.valnero.animation.widget.material.shape.Circle;
import com.valnero.animation.widget.material.shape.CornerRectangle;
import com.valnero.animation.widget.material.shape.Line;
import com.valnero.animation.widget.material.shape.Ring;
import com.valnero.animation.widget.material.shape.RoundRectangle;

import java.util.ArrayList;
import java.util.List;

import callback.SettingChangedListener;

/*****
 设置形状UI，包括 SettingColorFragment、SettingGradientFragment、SettingCommonSeekFragment、SettingCornerRadiusFragment，使用TabLayout切换
 */


public class SettingShapeView extends FrameLayout {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private TextView confirmText;
    private Context context;
    private SettingChangedListener listener;

    /**
     * Holds the pages behind the pager. Each setUp method appends to this list and none of them
     * clears it, so the pager shows every page added so far.
     */
    private List<BaseView> fragments = new ArrayList<>();


    public SettingShapeView(@NonNull Context context) {
        this(context, null);
    }

    public SettingShapeView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SettingShapeView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }


    private void initView(Context context) {
        this.context = context;
        View view = inflate(context, R.layout.subview_color_setting, this);

        tabLayout = view.findViewById(R.id.colorTabLayout);
        viewPager = view.findViewById(R.id.colorViewPager);

        confirmText = view.findViewById(R.id.confirmText);
        confirmText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // listener is whatever the latest setUp call stored. Before any setUp call it is
                // null, and a tap does nothing.
                if (listener != null) {
                    listener.onSettingChanged(-1, null);
                }
            }
        });

    }

    /**
     * Adds five pages in tab order: fill color, gradient fill, border color, stroke width and
     * radius.
     */
    public void setUpCircle(Circle circle, SettingChangedListener listener) {
        this.listener = listener;

        String[] colors = circle.getSolidColor();
        String fillColor = "";
        // getSolidColor returns an array here, and only its first entry seeds the fill page. A
        // null or empty array leaves the fill page seeded with "".
        if (colors != null && colors.length > 0) {
            fillColor = colors[0];
        }
        SettingColorFragment colorFragment = new SettingColorFragment(context, 165);
        colorFragment.setData(fillColor);
        colorFragment.setSettingChangedListener(listener);
        colorFragment.setTitle("填充色");
        fragments.add(colorFragment);

        // The gradient page receives no starting data from the circle, only the listener and the
        // title.
        SettingGradientFragment gradientFragment = new SettingGradientFragment(context);
        gradientFragment.setSettingChangedListener(listener);
        gradientFragment.setTitle("渐变填充色");
        fragments.add(gradientFragment);

        colorFragment = new SettingColorFragment(context, 166);
        colorFragment.setData(circle.getBorderColor());
        colorFragment.setSettingChangedListener(listener);
        colorFragment.setTitle("描边色");
        fragments.add(colorFragment);

        // The stroke width slider starts at the circle's current stroke width, has 0 and 20 as its
        // range, and reports under code 167.
        SettingCommonSeekFragment settingCommonSeekFragment = new SettingCommonSeekFragment(context,"描边粗细", circle.getStrokeWidth(),
                0,20, 167);
        settingCommonSeekFragment.setSettingChangedListener(listener);
        settingCommonSeekFragment.setTitle("描边粗细");
        fragments.add(settingCommonSeekFragment);


        // min holds the circle's current area width, which seeds the radius slider with a range of
        // 10 to 600. That page reports under code 168, the same code the other shapes use for
        // width.
        float min = circle.getArea().width();
        settingCommonSeekFragment = new SettingCommonSeekFragment(context,"半径", min,10,600, 168);
        settingCommonSeekFragment.setSettingChangedListener(listener);
        settingCommonSeekFragment.setTitle("半径");
        fragments.add(settingCommonSeekFragment);


        // Uses the same pager wiring as every setUp method: an adapter over all pages, an
        // offscreen limit equal to the page count so no page is destroyed, and tabs built by
        // setupWithViewPager.
        SettingViewPagerAdapter pagerAdapter = new SettingViewPagerAdapter();
        pagerAdapter.setViews(fragments);
        viewPager.setAdapter(pagerAdapter);

        viewPager.setOffscreenPageLimit(fragments.size());
        tabLayout.setupWithViewPager(viewPager);

        // The labels must be set after setupWithViewPager, because that call creates the tabs from
        // the adapter.
        for (int i = 0; i < fragments.size(); i++) {
            tabLayout.getTabAt(i).setText(fragments.get(i).getTitle());
        }
    }

    /**
     * Adds six pages. Unlike the rounded rectangle, whose corner is a plain slider, the corner
     * page here is a SettingCornerRadiusFragment that receives the whole rectangle.
     */
    public void setUpCornerRectangle(CornerRectangle rectangle, SettingChangedListener listener) {
        this.listener = listener;
        SettingColorFragment colorFragment = new SettingColorFragment(context, 165);
        colorFragment.setData(rectangle.getSolidColor());
        colorFragment.setSettingChangedListener(listener);
        colorFragment.setTitle("填充色");
        fragments.add(colorFragment);

        colorFragment = new SettingColorFragment(context, 166);
        colorFragment.setData(rectangle.getBorderColor());
        colorFragment.setSettingChangedListener(listener);
        colorFragment.setTitle("描边色");
        fragments.add(colorFragment);


        SettingCommonSeekFragment settingCommonSeekFragment = new SettingCommonSeekFragment(context,"描边粗细", rectangle.getStrokeWidth(),
                0,20, 167);
        settingCommonSeekFragment.setSettingChangedListener(listener);
        settingCommonSeekFragment.setTitle("描边粗细");
        fragments.add(settingCommonSeekFragment);

        SettingCornerRadiusFragment cornerRadiusFragment = new SettingCornerRadiusFragment(context, rectangle);
        cornerRadiusFragment.setSettingChangedListener(listener);
        cornerRadiusFragment.setTitle("圆角大小");
        fragments.add(cornerRadiusFragment);


        // min holds the current width and seeds a 10 to 600 slider. The height page below uses the
        // same range, with code 169.
        float min = rectangle.getArea().width();
        settingCommonSeekFragment = new SettingCommonSeekFragment(context,"宽度", min,10,600, 168);
        settingCommonSeekFragment.setSettingChangedListener(listener);
        settingCommonSeekFragment.setTitle("宽度");
        fragments.add(settingCommonSeekFragment);


        min = rectangle.getArea().height();
        settingCommonSeekFragment = new SettingCommonSeekFragment(context,"高度", min,10,600, 169);
        settingCommonSeekFragment.setSettingChangedListener(listener);
        settingCommonSeekFragment.setTitle("高度");
        fragments.add(settingCommonSeekFragment);


        SettingViewPagerAdapter pagerAdapter = new SettingViewPagerAdapter();
        pagerAdapter.setViews(fragments);
        viewPager.setAdapter(pagerAdapter);

        viewPager.setOffscreenPageLimit(fragments.size());
        tabLayout.setupWithViewPager(viewPager);

        for (int i = 0; i < fragments.size(); i++) {
            tabLayout.getTabAt(i).setText(fragments.get(i).getTitle());
        }
    }

    /**
     * Adds only two pages. The thickness slider is seeded from getStokeWidth, ranges from 1 to 10,
     * and reports under 167 like the other stroke widths.
     */
    public void setUpLine(Line line, SettingChangedListener listener) {
        this.listener = listener;

        SettingColorFragment colorFragment = new SettingColorFragment(context, 165);
        colorFragment.setData(line.getSolidColor());
        colorFragment.setSettingChangedListener(listener);
        colorFragment.setTitle("颜色");
        fragments.add(colorFragment);



        SettingCommonSeekFragment settingCommonSeekFragment = new SettingCommonSeekFragment(context, "线粗", line.getStokeWidth(),
                1, 10, 167);
        settingCommonSeekFragment.setSettingChangedListener(listener);
        settingCommonSeekFragment.setTitle("线粗");
        fragments.add(settingCommonSeekFragment);

        SettingViewPagerAdapter pagerAdapter = new SettingViewPagerAdapter();
        pagerAdapter.setViews(fragments);
        viewPager.setAdapter(pagerAdapter);

        viewPager.setOffscreenPageLimit(fragments.size());
        tabLayout.setupWithViewPager(viewPager);

        for (int i = 0; i < fragments.size(); i++) {
            tabLayout.getTabAt(i).setText(fragments.get(i).getTitle());
        }
    }

    /**
     * Adds seven pages: fill, border, stroke width, outer and inner corner, width and height.
     */
    public void setUpRing(Ring ring, SettingChangedListener listener) {
        this.listener = listener;
        SettingColorFragment colorFragment = new SettingColorFragment(context, 165);
        colorFragment.setData(ring.getSolidColor());
        colorFragment.setSettingChangedListener(listener);
        colorFragment.setTitle("填充色");
        fragments.add(colorFragment);

        colorFragment = new SettingColorFragment(context, 166);
        colorFragment.setData(ring.getBorderColor());
        colorFragment.setSettingChangedListener(listener);
        colorFragment.setTitle("描边色");
        fragments.add(colorFragment);


        SettingCommonSeekFragment settingCommonSeekFragment = new SettingCommonSeekFragment(context,"描边粗细", ring.getStrokeWidth(),
                0,20, 167);
        settingCommonSeekFragment.setSettingChangedListener(listener);
        settingCommonSeekFragment.setTitle("描边粗细");
        fragments.add(settingCommonSeekFragment);


        // The corner sliders are capped at half the shorter side of the area, so a 200 by 120 area
        // gives a cap of 60. The inner corner slider below computes the same cap.
        float max = Math.min(ring.getArea().width(), ring.getArea().height()) / 2;
        // Seeded only from getOutRadiusX, and reports under code 171. The inner slider uses
        // getInRadiusX and code 172.
        settingCommonSeekFragment = new SettingCommonSeekFragment(context, "外环圆角", ring.getOutRadiusX(), 0, max, 171);
        settingCommonSeekFragment.setSettingChangedListener(listener);
        settingCommonSeekFragment.setTitle("外环圆角");
        fragments.add(settingCommonSeekFragment);


        max = Math.min(ring.getArea().width(), ring.getArea().height()) / 2;
        settingCommonSeekFragment = new SettingCommonSeekFragment(context, "内环圆角", ring.getInRadiusX(), 0, max, 172);
        settingCommonSeekFragment.setSettingChangedListener(listener);
        settingCommonSeekFragment.setTitle("内环圆角");
        fragments.add(settingCommonSeekFragment);


        float min = ring.getArea().width();
        settingCommonSeekFragment = new SettingCommonSeekFragment(context, "宽度", min, 10, 600, 168);
        settingCommonSeekFragment.setSettingChangedListener(listener);
        settingCommonSeekFragment.setTitle("宽度");
        fragments.add(settingCommonSeekFragment);


        min = ring.getArea().height();
        settingCommonSeekFragment = new SettingCommonSeekFragment(context, "高度", min, 10, 600, 169);
        settingCommonSeekFragment.setSettingChangedListener(listener);
        settingCommonSeekFragment.setTitle("高度");
        fragments.add(settingCommonSeekFragment);


        SettingViewPagerAdapter pagerAdapter = new SettingViewPagerAdapter();
        pagerAdapter.setViews(fragments);
        viewPager.setAdapter(pagerAdapter);

        viewPager.setOffscreenPageLimit(fragments.size());
        tabLayout.setupWithViewPager(viewPager);

        for (int i = 0; i < fragments.size(); i++) {
            tabLayout.getTabAt(i).setText(fragments.get(i).getTitle());
        }
    }

    public void setUpRoundRectangle(RoundRectangle rectangle, SettingChangedListener listener) {
        this.listener = listener;

        SettingColorFragment colorFragment = new SettingColorFragment(context, 165);
        colorFragment.setData(rectangle.getSolidColor());
        colorFragment.setSettingChangedListener(listener);
        colorFragment.setTitle("填充色");
        fragments.add(colorFragment);

        colorFragment = new SettingColorFragment(context, 166);
        colorFragment.setData(rectangle.getBorderColor());
        colorFragment.setSettingChangedListener(listener);
        colorFragment.setTitle("描边色");
        fragments.add(colorFragment);

        SettingCommonSeekFragment settingCommonSeekFragment = new SettingCommonSeekFragment(context,"描边粗细", rectangle.getStrokeWidth(),
                0,20, 167);
        settingCommonSeekFragment.setSettingChangedListener(listener);
        settingCommonSeekFragment.setTitle("描边粗细");
        fragments.add(settingCommonSeekFragment);

        // Unlike the ring's cap, this cap is the full shorter side rather than half of it, so a
        // 200 by 120 area gives 120.
        float max = Math.min(rectangle.getArea().width(), rectangle.getArea().height());
        settingCommonSeekFragment = new SettingCommonSeekFragment(context,"圆角大小", rectangle.getRadiusX(),
                0, max, 170);
        settingCommonSeekFragment.setSettingChangedListener(listener);
        settingCommonSeekFragment.setTitle("圆角大小");
        fragments.add(settingCommonSeekFragment);


        float min = rectangle.getArea().width();
        settingCommonSeekFragment = new SettingCommonSeekFragment(context,"宽度", min, 10, 600, 168);
        settingCommonSeekFragment.setSettingChangedListener(listener);
        settingCommonSeekFragment.setTitle("宽度");
        fragments.add(settingCommonSeekFragment);


        min = rectangle.getArea().height();
        // The height range starts at 3 here, compared with 10 for the other shapes.
        settingCommonSeekFragment = new SettingCommonSeekFragment(context,"高度", min, 3, 600, 169);
        settingCommonSeekFragment.setSettingChangedListener(listener);
        settingCommonSeekFragment.setTitle("高度");
        fragments.add(settingCommonSeekFragment);


        SettingViewPagerAdapter pagerAdapter = new SettingViewPagerAdapter();
        pagerAdapter.setViews(fragments);
        viewPager.setAdapter(pagerAdapter);

        viewPager.setOffscreenPageLimit(fragments.size());
        tabLayout.setupWithViewPager(viewPager);

        for (int i = 0; i < fragments.size(); i++) {
            tabLayout.getTabAt(i).setText(fragments.get(i).getTitle());
        }
    }
}
