/*
 * Builds the advanced subtitle settings panel: a tab bar over a pager of eight pages for
 * alignment, font, color, multi-color, gradient, decorative text, border and style. Callers first
 * pass the current values through the setters and then call setUp. setUp reads those values once
 * to configure the alignment and style pages, and it wires one listener into every page and into
 * the confirm button. Values set after setUp do not reach pages that are already built.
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

/**
 * 字幕的高级设置
 */
public class SettingAeTextView extends FrameLayout {
    TabLayout tabLayout;
    ViewPager viewPager;
    TextView confirmText;
    SettingChangedListener listener;
    Context context;
    /**
     * Line spacing is forwarded to the alignment page on every setUp, so 0 is passed when
     * setLineMargin was never called.
     */
    private int lineMargin;
    private String colorTitle = "颜色";
    /**
     * Current style string, handed to the style page's constructor; it is empty when setTextStyle
     * was never called.
     */
    private String textStyle = "";

    private float wordMargin;
    private float textSize;


    List<BaseView> views = new ArrayList<>();
    public int multiLineAlign = 0;
    private boolean lineMarginEnabled = true;
    /**
     * hasWordMargin and hasTextSize record whether the matching setter ran. setUp overrides the
     * alignment page's own defaults only for values the caller actually supplied.
     */
    private boolean hasWordMargin = false;
    private boolean hasTextSize = false;

    public SettingAeTextView(@NonNull Context context) {
        this(context, null);
    }

    public SettingAeTextView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SettingAeTextView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Inflates into this view and binds the tab bar, the pager and the confirm text; the pager
     * stays empty until setUp runs.
     */
    public void initView(Context context) {
        this.context = context;
        View view = View.inflate(context, R.layout.subview_effect_setting, this);
        tabLayout = view.findViewById(R.id.effectTabLayout);
        viewPager = view.findViewById(R.id.effectViewPager);

        confirmText = (TextView) findViewById(R.id.confirmText);

        // Confirm reports code -1 with a null value, and only after setUp has stored a listener.
        confirmText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSettingChanged(-1, null);
                }
            }
        });
    }

    public void setLineMargin(int lineMargin) {
        this.lineMargin = lineMargin;
    }

    public void setLineMarginEnabled(boolean lineMarginEnabled) {
        this.lineMarginEnabled = lineMarginEnabled;
    }

    public void setMultiLineAlign(int multiLineAlign) {
        this.multiLineAlign = multiLineAlign;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
        hasTextSize = true;
    }

    public void setTextStyle(String textStyle) {
        this.textStyle = textStyle;
    }

    /**
     * Appends the pages to views without clearing the list, so a second call shows every page
     * twice. The order of the adds below is the tab order.
     */
    public void setUp(SettingChangedListener listener) {
        this.listener = listener;
        SettingMultiLineAlignFragment alignFragment = new SettingMultiLineAlignFragment(this.context);
        alignFragment.setSettingChangedListener(listener);
        alignFragment.setLineAlign(multiLineAlign);
        alignFragment.setLineMargin(lineMargin);
        if (hasWordMargin) {
            alignFragment.setWordMargin(this.wordMargin);
        }
        if (hasTextSize) {
            alignFragment.setTextSize(textSize);
        }


        alignFragment.setTitle("对齐");
        views.add(alignFragment);
        BaseView fontFragment = new SettingFontFragment(this.context);
        fontFragment.setSettingChangedListener(listener);
        fontFragment.setTitle("字体");
        views.add(fontFragment);
        SettingColorFragment colorFragment = new SettingColorFragment(this.context);
        colorFragment.setSettingChangedListener(listener);
        colorFragment.setTitle(colorTitle);
        views.add(colorFragment);

        SettingMultiColorStyleFragment multiColorFragment = new SettingMultiColorStyleFragment(this.context);
        multiColorFragment.setSettingChangedListener(listener);
        multiColorFragment.setTitle("彩色");
        views.add(multiColorFragment);

        BaseView gradientFragment = new SettingGradientFragment(context);
        gradientFragment.setSettingChangedListener(listener);
        gradientFragment.setTitle("渐变");
        views.add(gradientFragment);

        BaseView wordStyleFragment = new SettingTextWordStyleFragment(context);
        wordStyleFragment.setSettingChangedListener(listener);
        wordStyleFragment.setTitle("花样字幕");
        views.add(wordStyleFragment);

        BaseView shadowFragment = new SettingTextBorderFragment(context);
        shadowFragment.setSettingChangedListener(listener);
        shadowFragment.setTitle("描边");
        views.add(shadowFragment);

        BaseView styleFragment = new SettingStyleFragment(context, this.textStyle);
        styleFragment.setSettingChangedListener(listener);
        styleFragment.setTitle("样式");
        views.add(styleFragment);

        SettingViewPagerAdapter adapter = new SettingViewPagerAdapter();
        adapter.setViews(views);
        viewPager.setAdapter(adapter);

        // Keeps all pages in memory, so none of them is destroyed when it goes off screen.
        viewPager.setOffscreenPageLimit(views.size());
        tabLayout.setupWithViewPager(viewPager);

        // Titles are applied after setupWithViewPager because that call recreates the tabs from
        // the adapter.
        for (int i = 0; i < views.size(); i++) {
            tabLayout.getTabAt(i).setText(views.get(i).getTitle());
        }
    }

    /**
     * Like setTextSize, this marks the value as supplied so that setUp forwards it; it must be
     * called before setUp to take effect.
     */
    public void setWordMargin(float wordMargin) {
        this.wordMargin = wordMargin;
        hasWordMargin = true;
    }
}
