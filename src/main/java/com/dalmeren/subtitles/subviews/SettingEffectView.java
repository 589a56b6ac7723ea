/*
 * Assembles the subtitle effect pages into one tabbed pager with a confirm button that reports
 * code -1. Callers first set flags and initial values through the setters: the enable flags,
 * particle info, hand-draw parameters, align index, margins and emoji size. setupFragments then
 * reads these once, together with a per-page map of saved values and a LineInfo, to build between
 * 11 and 14 pages. Setters called after setupFragments do not reach the pages already built, with
 * one exception: setEmojiIconSize also forwards the size to the emoji page.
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
import com.valnero.animation.data.LineInfo;
import com.valnero.animation.data.ParticleInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import callback.SettingChangedListener;

public class SettingEffectView extends FrameLayout {
    Context context;
    SettingChangedListener listener;
    TabLayout tabLayout;
    ViewPager viewPager;
    TextView confirmButton;

    List<BaseView> fragments = new ArrayList<BaseView>();

    /**
     * These three flags default to true and are read only when setupFragments decides whether to
     * build the karaoke, language and style pages.
     */
    private boolean shuangyuEnabled = true;
    private boolean yangshiEnabled = true;
    private boolean karaokeEnabled = true;
    private ParticleInfo particleInfo;
    /**
     * Default 1. The value is passed to the align page when it is built.
     */
    public int captionAlignIndex = 1;
    private float wordMargin;
    private float lineMargin;

    /**
     * Default 20. It is applied to the emoji page when that page is built, and again on each later
     * setEmojiIconSize call.
     */
    private int emojiIconSize = 20;

    SettingEmojiFragment emojiFragment;

    private int animationType;
    /**
     * Default -1 with width 0. The same pair is passed to all four hand-draw pages.
     */
    private int handDrawIndex = -1;
    private float handDrawWidth = 0f;

    public void setHandDrawParams(int handDrawIndex, float handDrawWidth) {
        this.handDrawIndex = handDrawIndex;
        this.handDrawWidth = handDrawWidth;
    }

    public void setAnimationType(int type) {
        animationType = type;
    }

    public SettingEffectView(@NonNull Context context) {
        this(context, null);
    }

    public SettingEffectView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SettingEffectView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void init(Context context) {
        this.context = context;
        inflate(context, R.layout.subview_effect_setting, this);
        tabLayout = (TabLayout) findViewById(R.id.effectTabLayout);
        viewPager = (ViewPager) findViewById(R.id.effectViewPager);

        confirmButton = (TextView) findViewById(R.id.confirmText);
        confirmButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onSettingChanged(-1, null);
                }
            }
        });
    }

    public void setCaptionAlignIndex(int index) {
        captionAlignIndex = index;
    }

    /**
     * Tab order is fixed: text word, optional karaoke, optional language, effect, pause seek,
     * particle, four hand-draw pages, change color, emoji, optional style, align. With every flag
     * on there are 14 pages. Each call appends to fragments.
     */
    public void setupFragments(SettingChangedListener settingChangedListener, Map<String, String> values,
                               boolean karaoke, LineInfo lineInfo) {
        // A null map becomes empty, so every values.get(...) below returns null.
        if (values == null) {
            values = new HashMap<>();
        }

        listener = settingChangedListener;

        BaseView fragment = new SettingTextWordStyleFragment(context, values.get("text_word"));
        fragment.setSettingChangedListener(settingChangedListener);
        fragment.setTitle("花样字幕");
        fragments.add(fragment);

        if (karaokeEnabled) {
            // The karaoke flag goes in separately from the saved karaoke value.
            fragment = new SettingKaraokeFragment(context, values.get("karaoke"), karaoke);
            fragment.setSettingChangedListener(settingChangedListener);
            fragment.setTitle("卡拉OK");
            fragments.add(fragment);
        }

        if (shuangyuEnabled) {
            fragment = new SettingLangueFragment(context, values.get("lang"));
            fragment.setSettingChangedListener(settingChangedListener);
            fragment.setTitle("字幕双语");
            fragments.add(fragment);
        }

        fragment = new SettingEffectFragment(context, values.get("effect"));
        fragment.setSettingChangedListener(settingChangedListener);
        fragment.setTitle("字幕效果");
        fragments.add(fragment);

        // The pause duration comes from the line's end pause time, or 0 when there is no line.
        float duration = 0;
        if (lineInfo != null) {
            duration = lineInfo.getEndPauseTimeMs();
        }
        fragment = new SettingCommonSeekFragment(context, "动画定格时间", duration, 0, 1000, 179);
        fragment.setSettingChangedListener(settingChangedListener);
        fragment.setTitle("动画定格时间（毫秒）");
        fragments.add(fragment);

        SettingParticleFragment particleFragment = new SettingParticleFragment(context);
        // Particle values are restored only if setParticleInfo was called before this method.
        if (particleInfo != null) {
            particleFragment.setParticleValues(particleInfo.getId(), particleInfo.getParticleCount(),
                particleInfo.getParticleDirection(), particleInfo.getParticleSpeed());
        }
        particleFragment.setSettingChangedListener(settingChangedListener);
        particleFragment.setTitle("粒子");
        fragments.add(particleFragment);

        SettingHandDrawGestureFragment settingHandDrawGestureFragment =
                new SettingHandDrawGestureFragment(context);
        // The hand page is switched to global gestures and then restored to the saved index and
        // width.
        settingHandDrawGestureFragment.showGlobalGestures();

        settingHandDrawGestureFragment.restoreState(handDrawIndex, handDrawWidth);
        settingHandDrawGestureFragment.setSettingChangedListener(settingChangedListener);
        settingHandDrawGestureFragment.setTitle("手形手势");
        fragments.add(settingHandDrawGestureFragment);

        SettingPlantHandDrawGestureFragment settingPlantHandDrawGestureFragment =
                new SettingPlantHandDrawGestureFragment(context);
        settingPlantHandDrawGestureFragment.setGesture(handDrawIndex, handDrawWidth);
        settingPlantHandDrawGestureFragment.setSettingChangedListener(settingChangedListener);
        settingPlantHandDrawGestureFragment.setTitle("植物画笔");
        fragments.add(settingPlantHandDrawGestureFragment);

        SettingPenHandDrawGestureFragment settingPenHandDrawGestureFragment =
                new SettingPenHandDrawGestureFragment(context);
        settingPenHandDrawGestureFragment.setGesture(handDrawIndex, handDrawWidth);
        settingPenHandDrawGestureFragment.setSettingChangedListener(settingChangedListener);
        settingPenHandDrawGestureFragment.setTitle("普通画笔");
        fragments.add(settingPenHandDrawGestureFragment);

        SettingBirdHandDrawGestureFragment settingBirdHandDrawGestureFragment =
                new SettingBirdHandDrawGestureFragment(context);
        settingBirdHandDrawGestureFragment.setGesture(handDrawIndex, handDrawWidth);
        settingBirdHandDrawGestureFragment.setSettingChangedListener(settingChangedListener);
        settingBirdHandDrawGestureFragment.setTitle("鸟类画笔");
        fragments.add(settingBirdHandDrawGestureFragment);

        SettingChangeColorFragment settingChangeColorFragment = new SettingChangeColorFragment(context);
        settingChangeColorFragment.setSettingChangedListener(settingChangedListener);
        settingChangeColorFragment.setTitle("变色");
        fragments.add(settingChangeColorFragment);

        // Kept in a field so setEmojiIconSize can still change the size after the page is built.
        emojiFragment = new SettingEmojiFragment(context, values.get("emoji"));
        emojiFragment.setSettingChangedListener(settingChangedListener);
        emojiFragment.setTitle("音符跳动");
        emojiFragment.setIconSize(emojiIconSize);
        fragments.add(emojiFragment);

        if (yangshiEnabled) {
            // The style page starts from the code string that buildStyleString derives from the
            // line.
            fragment = new SettingStyleFragment(context, buildStyleString(lineInfo));
            fragment.setSettingChangedListener(settingChangedListener);
            fragment.setTitle("样式");
            fragments.add(fragment);
        }

        SettingCaptionAlignFragment settingCaptionAlignFragment =
            new SettingCaptionAlignFragment(context, values.get("caption_align"));
        settingCaptionAlignFragment.setSettingChangedListener(settingChangedListener);
        // The align page receives the index and margins set before this call.
        settingCaptionAlignFragment.setCaptionAlignIndex(captionAlignIndex);
        settingCaptionAlignFragment.setWordMargin(wordMargin);
        settingCaptionAlignFragment.setLineMargin(lineMargin);
        settingCaptionAlignFragment.setTitle("对齐");
        fragments.add(settingCaptionAlignFragment);

        SettingViewPagerAdapter adapter = new SettingViewPagerAdapter();
        adapter.setViews(fragments);
        viewPager.setAdapter(adapter);
        viewPager.setOffscreenPageLimit(fragments.size());

        // The tabs are rebuilt from the adapter, and their text is then taken from each page's
        // title.
        tabLayout.setupWithViewPager(viewPager);
        for (int i = 0; i < fragments.size(); i++) {
            tabLayout.getTabAt(i).setText(fragments.get(i).getTitle());
        }
    }

    public void setParticleInfo(ParticleInfo info) {
        particleInfo = info;
    }

    public void setShuangyuEnabled(boolean enabled) {
        shuangyuEnabled = enabled;
    }

    public void setKaraokeEnabled(boolean enabled) {
        karaokeEnabled = enabled;
    }

    public void setYangshiEnabled(boolean enabled) {
        yangshiEnabled = enabled;
    }

    /**
     * Builds a comma-separated list of codes in a fixed order: slant 3, bold 2, border 1, shadow
     * 4, underline 5, vertical 6. A bold line with a shadow gives "2,4", and a slanted bold line
     * gives "3,2". A null line, or a line with none of these properties, gives "".
     */
    private String buildStyleString(LineInfo lineInfo) {
        String ret = "";
        if (lineInfo == null) {
            return ret;
        }

        String emphasisTypeStr = "";
        List<Integer> emphasisList = new ArrayList<>();
        if (lineInfo.isSlant()) {
            emphasisList.add(3);
        }

        if (lineInfo.isBold()) {
            emphasisList.add(2);
        }

        // A border counts only when its width is above 0, and a shadow only when its radius is
        // above 0.
        if (lineInfo.getBorderWidth() > 0) {
            emphasisList.add(1);
        }

        if (lineInfo.getShadowRadius() > 0) {
            emphasisList.add(4);
        }

        if (lineInfo.isUnderlined()) {
            emphasisList.add(5);
        }

        if (lineInfo.isVertical()) {
            emphasisList.add(6);
        }

        // A comma goes before every entry except the first, so the string has no leading or
        // trailing separator.
        for (int i = 0; i < emphasisList.size(); i++) {
            if (i > 0) {
                emphasisTypeStr = emphasisTypeStr + ",";
            }
            emphasisTypeStr = emphasisTypeStr + emphasisList.get(i);
        }

        return emphasisTypeStr;
    }

    public void setEmojiIconSize(int size) {
        emojiIconSize = size;
        // Before setupFragments runs, only the stored size changes.
        if (emojiFragment != null) {
            emojiFragment.setIconSize(size);
        }
    }

    public void setLineMargin(float lineMargin) {
        this.lineMargin = lineMargin;
    }

    public void setWordMargin(float wordMargin) {
        this.wordMargin = wordMargin;
    }
}
