/*
 * Hosts a tabbed settings panel: a TabLayout above a ViewPager, plus a confirm button, all
 * inflated from one layout. Each setUpFor* method builds a set of BaseView pages for one kind of
 * element, hands every page the same SettingChangedListener and a title, and appends them to the
 * shared fragments list. It then wires that list into a SettingViewPagerAdapter and labels the
 * tabs with the page titles. The panel itself reports only the confirm tap. A setUp method must be
 * called after construction, because the views it uses are looked up in initView.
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

import com.dalmeren.moments.CommentInfo;
import com.dalmeren.moments.ZanUserInfo;
import com.dalmeren.ui.R;
import com.google.android.material.tabs.TabLayout;
import com.valnero.animation.data.LineInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import callback.SettingChangedListener;

public class SettingTextView extends FrameLayout {
    ViewPager viewPager;
    TabLayout tabLayout;
    TextView confirmText;

    /**
     * Kept from the constructor so the setUp methods can build pages later; it is the same Context
     * that getContext() returns, since it is passed straight to super.
     */
    Context context;
    /**
     * Null until a setUp method runs, and the confirm handler checks for null, so a tap before
     * setup does nothing.
     */
    SettingChangedListener listener;

    /**
     * Pages in tab order: index i here becomes tab i. Every setUp method appends to this list and
     * none clears it, so a second setUp call on the same view keeps the earlier pages ahead of the
     * new ones.
     */
    List<BaseView> fragments = new ArrayList<BaseView>();

    public SettingTextView(@NonNull Context context) {
        this(context, null);
    }

    public SettingTextView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SettingTextView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // All three constructors chain into this one, so initView runs exactly once per instance.
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        // Inflates with this view as the parent, so the layout's children become children of this
        // FrameLayout and the findViewById calls below can reach them.
        inflate(context, R.layout.subview_color_setting, this);
        tabLayout = findViewById(R.id.colorTabLayout);
        viewPager = findViewById(R.id.colorViewPager);
        confirmText = findViewById(R.id.confirmText);
        confirmText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Code -1 with a null value signals confirmation rather than a change to any
                    // single setting.
                    listener.onSettingChanged(-1, null);
                }
            }
        });
    }

    /**
     * Full text-styling panel with 11 pages: content and size, colour, multicolour, gradient,
     * font, shadow colour, shadow position, stroke colour, stroke width, mask and alignment. Only
     * the content, font, shadow-position, stroke-width and alignment pages receive values from
     * lineInfo; the rest get nothing from it here.
     */
    public void setUpForText(SettingChangedListener listener, LineInfo lineInfo) {
        this.listener = listener;
        SettingTextContentFragment fragment = new SettingTextContentFragment(getContext());
        fragment.setTitle("文本内容");
        fragment.setContentAndSize(lineInfo.getStr(), lineInfo.getTextSize());
        fragment.setSettingChangedListener(listener);
        // Added first, so the content page is tab 0.
        fragments.add(fragment);

        SettingColorFragment fragment2 = new SettingColorFragment(context);
        fragment2.setSettingChangedListener(listener);
        fragment2.setTitle("颜色");
        fragments.add(fragment2);

        SettingMultiColorStyleFragment multiColorStyleFragment = new SettingMultiColorStyleFragment(context);
        multiColorStyleFragment.setSettingChangedListener(listener);
        multiColorStyleFragment.setTitle("彩色");
        fragments.add(multiColorStyleFragment);

        SettingGradientFragment gradientFragment = new SettingGradientFragment(context);
        gradientFragment.setSettingChangedListener(listener);
        gradientFragment.setTitle("渐变");
        fragments.add(gradientFragment);

        SettingFontFragment fontFragment = new SettingFontFragment(context);
        fontFragment.setData(lineInfo.getFontPath());
        fontFragment.setSettingChangedListener(listener);
        fontFragment.setTitle("字体");
        fragments.add(fontFragment);

        // The shadow colour page reuses SettingColorFragment but passes an extra integer, 155; the
        // stroke colour page below passes 158. The plain colour page passes none.
        BaseView fragment6 = new SettingColorFragment(context,155);
        fragment6.setTitle("阴影颜色");
        fragment6.setSettingChangedListener(listener);
        fragments.add(fragment6);

        SettingTextShadowPositionFragment fragment3 = new SettingTextShadowPositionFragment(context);
        fragment3.setData(lineInfo);
        fragment3.setSettingChangedListener(listener);
        fragment3.setTitle("阴影位置");
        fragments.add(fragment3);

        BaseView fragment7 = new SettingColorFragment(context,158);
        fragment7.setTitle("描边颜色");
        fragment7.setSettingChangedListener(listener);
        fragments.add(fragment7);

        SettingTextBorderWidthFragment fragment4 = new SettingTextBorderWidthFragment(context);
        fragment4.setData(lineInfo);
        fragment4.setSettingChangedListener(listener);
        fragment4.setTitle("描边粗细");
        fragments.add(fragment4);

        BaseView fragment8 = new SettingMaskFragment(context);
        fragment8.setSettingChangedListener(listener);
        fragment8.setTitle("蒙版");
        fragments.add(fragment8);

        SettingCaptionAlignFragment alignFragment = new SettingCaptionAlignFragment(context);
        alignFragment.setSettingChangedListener(listener);
        // Vertical lines take their alignment index from alignY and horizontal lines from alignX,
        // so one alignment page serves both orientations.
        alignFragment.setCaptionAlignIndex(lineInfo.isVertical() ? lineInfo.getAlignY() : lineInfo.getAlignX());
        alignFragment.setWordMargin(lineInfo.getWordMargin());
        alignFragment.setLineMargin(lineInfo.getLineMargin());
        alignFragment.setTitle("对齐");
        fragments.add(alignFragment);

        SettingViewPagerAdapter adapter = new SettingViewPagerAdapter();
        adapter.setViews(fragments);
        viewPager.setAdapter(adapter);
        // Sets the limit to the page count, which is 11 here, so the pager keeps every page
        // attached. It never asks the adapter to remove a page while the user swipes between tabs.
        viewPager.setOffscreenPageLimit(fragments.size());
        // setupWithViewPager rebuilds the tabs from the adapter, so the loop below must run after
        // it. Otherwise the rebuild would replace the labels it sets.
        tabLayout.setupWithViewPager(viewPager);
        for (int i = 0; i < fragments.size(); i++) {
            tabLayout.getTabAt(i).setText(fragments.get(i).getTitle());
        }
    }

    /**
     * Chat text panel. It adds show/hide and show-time pages after the content page and a
     * background page at the end. It leaves out the shadow, stroke and alignment pages that
     * setUpForText has.
     */
    public void setUpForChat(SettingChangedListener listener, LineInfo lineInfo, float durationStartSec,float durationStopSec) {
        this.listener = listener;
        SettingTextContentFragment fragment = new SettingTextContentFragment(getContext());
        fragment.setTitle("文本内容");
        fragment.setContentAndSize(lineInfo.getStr(), lineInfo.getTextSize());
        fragment.setSettingChangedListener(listener);
        fragments.add(fragment);

        SettingShowHideChatInputBarFragment fragment1 = new SettingShowHideChatInputBarFragment(getContext());
        fragment1.setTitle("显示/隐藏");
        fragment1.setSettingChangedListener(listener);
        fragments.add(fragment1);


        SettingChatInputTextShowTimeFragment fragment3 = new SettingChatInputTextShowTimeFragment(getContext());
        fragment3.setTitle("文本展示时间");
        // The line's start and end are obtained by dividing by 1000f, which keeps fractions even
        // if the times are integers. For example, beginTime 2500 and duration 1500 give 2.5 and
        // 4.0. Those two values sit between durationStartSec and durationStopSec in the argument
        // list.
        fragment3.setTimeRange(0,durationStartSec,lineInfo.getBeginTime()/1000f,(lineInfo.getBeginTime()+lineInfo.getDuration())/1000f,durationStopSec);
        fragment3.setSettingChangedListener(listener);
        fragments.add(fragment3);

        SettingColorFragment fragment2 = new SettingColorFragment(context);
        fragment2.setSettingChangedListener(listener);
        fragment2.setTitle("文字颜色");
        fragments.add(fragment2);

        SettingMultiColorStyleFragment multiColorStyleFragment = new SettingMultiColorStyleFragment(context);
        multiColorStyleFragment.setSettingChangedListener(listener);
        multiColorStyleFragment.setTitle("彩色");
        fragments.add(multiColorStyleFragment);

        SettingGradientFragment gradientFragment = new SettingGradientFragment(context);
        gradientFragment.setSettingChangedListener(listener);
        gradientFragment.setTitle("渐变");
        fragments.add(gradientFragment);

        // Unlike setUpForText, the font page here is not given lineInfo's font path.
        SettingFontFragment fontFragment = new SettingFontFragment(context);
        fontFragment.setSettingChangedListener(listener);
        fontFragment.setTitle("字体");
        fragments.add(fontFragment);

        SettingMaskFragment fragment8 = new SettingMaskFragment(context);
        fragment8.setSettingChangedListener(listener);
        fragment8.setTitle("蒙版");
        fragments.add(fragment8);

        BaseView fragment9 = new SettingChatTitleBgColorFragment(context);
        fragment9.setSettingChangedListener(listener);
        fragment9.setTitle("背景");
        fragments.add(fragment9);

        SettingViewPagerAdapter adapter = new SettingViewPagerAdapter();
        adapter.setViews(fragments);
        viewPager.setAdapter(adapter);
        viewPager.setOffscreenPageLimit(fragments.size());
        tabLayout.setupWithViewPager(viewPager);
        for (int i = 0; i < fragments.size(); i++) {
            tabLayout.getTabAt(i).setText(fragments.get(i).getTitle());
        }
    }

    /**
     * Single-page panel: a generic seek page receives lineSpace along with the fixed numbers -20,
     * 60 and 133.
     */
    public void setUpForLineSpacing(SettingChangedListener listener, float lineSpace) {
        this.listener = listener;

        SettingCommonSeekFragment fragment = new SettingCommonSeekFragment(context,"行间距", lineSpace,-20,60,133);
        fragment.setSettingChangedListener(listener);
        fragment.setTitle("行间距");
        fragments.add(fragment);

        SettingViewPagerAdapter adapter = new SettingViewPagerAdapter();
        adapter.setViews(fragments);
        viewPager.setAdapter(adapter);
        viewPager.setOffscreenPageLimit(fragments.size());
        tabLayout.setupWithViewPager(viewPager);
        for (int i = 0; i < fragments.size(); i++) {
            tabLayout.getTabAt(i).setText(fragments.get(i).getTitle());
        }
    }

    /**
     * Single page for the message appearance animation, built directly from appearIndex and
     * timeMilliSec. It is declared as BaseView because only base methods are called on it
     * afterwards.
     */
    public void setUpForChatAppear(SettingChangedListener listener, int appearIndex, float timeMilliSec) {
        this.listener = listener;
        BaseView view = new SettingChatMessageAppearAimationFragment(getContext(), appearIndex, timeMilliSec);
        view.setTitle("消息动画");
        view.setSettingChangedListener(listener);
        fragments.add(view);

        SettingViewPagerAdapter adapter = new SettingViewPagerAdapter();
        adapter.setViews(fragments);
        viewPager.setAdapter(adapter);
        viewPager.setOffscreenPageLimit(fragments.size());
        tabLayout.setupWithViewPager(viewPager);
        for (int i = 0; i < fragments.size(); i++) {
            tabLayout.getTabAt(i).setText(fragments.get(i).getTitle());
        }
    }
    /**
     * Single page for message position, seeded with positionIndex.
     */
    public void setUpForChatPosition(SettingChangedListener listener, float positionIndex) {
        this.listener = listener;
        SettingChatMessageAppearPositionFragment fragment = new SettingChatMessageAppearPositionFragment(getContext());
        fragment.setTitle("消息位置");
        fragment.setData(positionIndex);
        fragment.setSettingChangedListener(listener);
        fragments.add(fragment);

        SettingViewPagerAdapter adapter = new SettingViewPagerAdapter();
        adapter.setViews(fragments);
        viewPager.setAdapter(adapter);
        viewPager.setOffscreenPageLimit(fragments.size());
        tabLayout.setupWithViewPager(viewPager);
        for (int i = 0; i < fragments.size(); i++) {
            tabLayout.getTabAt(i).setText(fragments.get(i).getTitle());
        }
    }
    /**
     * Single page for top and bottom margins; the margin array is passed to the page as given.
     */
    public void setUpForChatMargin(SettingChangedListener listener, float margin[]) {
        this.listener = listener;
        SettingChatMessageMarginFragment fragment = new SettingChatMessageMarginFragment(getContext());
        fragment.setTitle("上下留白");
        fragment.setData(margin);
        fragment.setSettingChangedListener(listener);
        fragments.add(fragment);

        SettingViewPagerAdapter adapter = new SettingViewPagerAdapter();
        adapter.setViews(fragments);
        viewPager.setAdapter(adapter);
        viewPager.setOffscreenPageLimit(fragments.size());
        tabLayout.setupWithViewPager(viewPager);
        for (int i = 0; i < fragments.size(); i++) {
            tabLayout.getTabAt(i).setText(fragments.get(i).getTitle());
        }
    }
    /**
     * Same pages as setUpForChat except that the show/hide and show-time pages are left out. The
     * final background page is titled as a title background.
     */
    public void setUpForTextStyle(SettingChangedListener listener,LineInfo lineInfo) {
        this.listener = listener;
        SettingTextContentFragment fragment = new SettingTextContentFragment(getContext());
        fragment.setTitle("文本内容");
        fragment.setContentAndSize(lineInfo.getStr(), lineInfo.getTextSize());
        fragment.setSettingChangedListener(listener);
        fragments.add(fragment);


        SettingColorFragment fragment2 = new SettingColorFragment(context);
        fragment2.setSettingChangedListener(listener);
        fragment2.setTitle("文字颜色");
        fragments.add(fragment2);

        SettingMultiColorStyleFragment multiColorStyleFragment = new SettingMultiColorStyleFragment(context);
        multiColorStyleFragment.setSettingChangedListener(listener);
        multiColorStyleFragment.setTitle("彩色");
        fragments.add(multiColorStyleFragment);

        SettingGradientFragment gradientFragment = new SettingGradientFragment(context);
        gradientFragment.setSettingChangedListener(listener);
        gradientFragment.setTitle("渐变");
        fragments.add(gradientFragment);

        SettingFontFragment fontFragment = new SettingFontFragment(context);
        fontFragment.setSettingChangedListener(listener);
        fontFragment.setTitle("字体");
        fragments.add(fontFragment);

        SettingMaskFragment fragment8 = new SettingMaskFragment(context);
        fragment8.setSettingChangedListener(listener);
        fragment8.setTitle("蒙版");
        fragments.add(fragment8);

        BaseView fragment9 = new SettingChatTitleBgColorFragment(context);
        fragment9.setSettingChangedListener(listener);
        fragment9.setTitle("标题背景");
        fragments.add(fragment9);

        SettingViewPagerAdapter adapter = new SettingViewPagerAdapter();
        adapter.setViews(fragments);
        viewPager.setAdapter(adapter);
        viewPager.setOffscreenPageLimit(fragments.size());
        tabLayout.setupWithViewPager(viewPager);
        for (int i = 0; i < fragments.size(); i++) {
            tabLayout.getTabAt(i).setText(fragments.get(i).getTitle());
        }
    }




    /**
     * Caption panel seeded from a map of stored values. The multicolour, gradient and mask pages
     * read the keys multi_color, gradient and mask. The colour and font pages take nothing from
     * the map, and the word and line margins go to the spacing page.
     */
    public void setUpForCaption(SettingChangedListener listener, Map<String,String> oldMap, float lineMargin, float wordMargin) {
        Map<String, String> params = oldMap;
        // A null map is replaced with an empty one, so each params.get below returns null instead
        // of throwing.
        if (params == null) {
            params = new HashMap<>();
        }
        this.listener = listener;

        BaseView fragment2 = new SettingColorFragment(context);
        fragment2.setSettingChangedListener(listener);
        fragment2.setTitle("颜色");
        fragments.add(fragment2);

        // This alignment page is built with two boolean flags and titled for text spacing. Unlike
        // in setUpForText, it is given only the margins and no alignment index.
        SettingCaptionAlignFragment fragment3 = new SettingCaptionAlignFragment(context,true,false);
        fragment3.setSettingChangedListener(listener);
        fragment3.setWordMargin(wordMargin);
        fragment3.setLineMargin(lineMargin);
        fragment3.setTitle("文本间距");
        fragments.add(fragment3);

        SettingMultiColorStyleFragment multiColorStyleFragment = new SettingMultiColorStyleFragment(context, params.get("multi_color"));
        multiColorStyleFragment.setSettingChangedListener(listener);
        multiColorStyleFragment.setTitle("彩色");
        fragments.add(multiColorStyleFragment);

        SettingGradientFragment gradientFragment = new SettingGradientFragment(context, params.get("gradient"));
        gradientFragment.setSettingChangedListener(listener);
        gradientFragment.setTitle("渐变");
        fragments.add(gradientFragment);

        SettingFontFragment fontFragment = new SettingFontFragment(context);
        fontFragment.setSettingChangedListener(listener);
        fontFragment.setTitle("字体");
        fragments.add(fontFragment);

        BaseView fragment8 = new SettingMaskFragment(context, params.get("mask"));
        fragment8.setSettingChangedListener(listener);
        fragment8.setTitle("蒙版");
        fragments.add(fragment8);

        SettingViewPagerAdapter adapter = new SettingViewPagerAdapter();
        adapter.setViews(fragments);
        viewPager.setAdapter(adapter);
        viewPager.setOffscreenPageLimit(fragments.size());
        tabLayout.setupWithViewPager(viewPager);
        for (int i = 0; i < fragments.size(); i++) {
            tabLayout.getTabAt(i).setText(fragments.get(i).getTitle());
        }
    }

    /**
     * Moments comment panel with two pages: comments seeded with the list and the letDaBai flag,
     * then a style page.
     */
    public void setUpForMomentsComment(SettingChangedListener listener, ArrayList<CommentInfo> commentInfoArrayList, boolean letDaBai) {
        this.listener = listener;
        SettingMomentsCommentFragment fragment = new SettingMomentsCommentFragment(context);
        fragment.setSettingChangedListener(listener);
        fragment.setComments(commentInfoArrayList,letDaBai);
        fragment.setTitle("评论");
        fragments.add(fragment);

        SettingMomentsCommentYangshiFragment yangshiFragment = new SettingMomentsCommentYangshiFragment(context);
        yangshiFragment.setSettingChangedListener(listener);
        yangshiFragment.setTitle("样式");
        fragments.add(yangshiFragment);

        SettingViewPagerAdapter adapter = new SettingViewPagerAdapter();
        adapter.setViews(fragments);
        viewPager.setAdapter(adapter);
        viewPager.setOffscreenPageLimit(fragments.size());
        tabLayout.setupWithViewPager(viewPager);
        for (int i = 0; i < fragments.size(); i++) {
            tabLayout.getTabAt(i).setText(fragments.get(i).getTitle());
        }
    }

    /**
     * The text size page comes first and is seeded with textSize. It is followed by the colour,
     * multicolour, gradient and font pages.
     */
    public void setUpForTextSize(SettingChangedListener listener, int textSize) {
        this.listener = listener;
        SettingTextSizeFragment fragment = new SettingTextSizeFragment(context);
        fragment.setSettingChangedListener(listener);
        fragment.setData(textSize);
        fragment.setTitle("字体大小");
        fragments.add(fragment);

        BaseView fragment2 = new SettingColorFragment(context);
        fragment2.setSettingChangedListener(listener);
        fragment2.setTitle("颜色");
        fragments.add(fragment2);

        SettingMultiColorStyleFragment multiColorStyleFragment = new SettingMultiColorStyleFragment(context);
        multiColorStyleFragment.setSettingChangedListener(listener);
        multiColorStyleFragment.setTitle("彩色");
        fragments.add(multiColorStyleFragment);

        SettingGradientFragment gradientFragment = new SettingGradientFragment(context);
        gradientFragment.setSettingChangedListener(listener);
        gradientFragment.setTitle("渐变");
        fragments.add(gradientFragment);

        SettingFontFragment fontFragment = new SettingFontFragment(context);
        fontFragment.setSettingChangedListener(listener);
        fontFragment.setTitle("字体");
        fragments.add(fontFragment);

        SettingViewPagerAdapter adapter = new SettingViewPagerAdapter();
        adapter.setViews(fragments);
        viewPager.setAdapter(adapter);
        viewPager.setOffscreenPageLimit(fragments.size());
        tabLayout.setupWithViewPager(viewPager);
        for (int i = 0; i < fragments.size(); i++) {
            tabLayout.getTabAt(i).setText(fragments.get(i).getTitle());
        }
    }

    /**
     * Single page for video duration, seeded with videoDuration.
     */
    public void setUpForVideoDuration(SettingChangedListener listener, float videoDuration) {
        this.listener = listener;
        SettingVideoDurationFragment fragment = new SettingVideoDurationFragment(context);
        fragment.setSettingChangedListener(listener);
        fragment.setData(videoDuration);
        fragment.setTitle("时长");
        fragments.add(fragment);

        SettingViewPagerAdapter adapter = new SettingViewPagerAdapter();
        adapter.setViews(fragments);
        viewPager.setAdapter(adapter);
        viewPager.setOffscreenPageLimit(fragments.size());
        tabLayout.setupWithViewPager(viewPager);
        for (int i = 0; i < fragments.size(); i++) {
            tabLayout.getTabAt(i).setText(fragments.get(i).getTitle());
        }
    }

    /**
     * Likes panel: a page listing zanUserInfos, a text size page, then colour, multicolour,
     * gradient and font pages.
     */
    public void setUpForMomentsZan(SettingChangedListener listener, ArrayList<ZanUserInfo> zanUserInfos) {
        this.listener = listener;
        SettingMomentsZanFragment fragment = new SettingMomentsZanFragment(context);
        fragment.setSettingChangedListener(listener);
        fragment.setDatas(zanUserInfos);
        fragment.setTitle("点赞");
        fragments.add(fragment);

        SettingTextSizeFragment fragment1 = new SettingTextSizeFragment(context);
        fragment1.setSettingChangedListener(listener);
        // The null check comes first, so isEmpty is never called on null. A null or empty list
        // starts the size page at 25; otherwise the first user's size is used. With users sized 30
        // and 40, it starts at 30.
        fragment1.setData(zanUserInfos == null || zanUserInfos.isEmpty() ? 25 : zanUserInfos.get(0).getTextSize());
        fragment1.setTitle("字体大小");
        fragments.add(fragment1);

        BaseView fragment2 = new SettingColorFragment(context);
        fragment2.setSettingChangedListener(listener);
        fragment2.setTitle("颜色");
        fragments.add(fragment2);

        SettingMultiColorStyleFragment multiColorStyleFragment = new SettingMultiColorStyleFragment(context);
        multiColorStyleFragment.setSettingChangedListener(listener);
        multiColorStyleFragment.setTitle("彩色");
        fragments.add(multiColorStyleFragment);

        SettingGradientFragment gradientFragment = new SettingGradientFragment(context);
        gradientFragment.setSettingChangedListener(listener);
        gradientFragment.setTitle("渐变");
        fragments.add(gradientFragment);

        SettingFontFragment fontFragment = new SettingFontFragment(context);
        fontFragment.setSettingChangedListener(listener);
        fontFragment.setTitle("字体");
        fragments.add(fontFragment);

        SettingViewPagerAdapter adapter = new SettingViewPagerAdapter();
        adapter.setViews(fragments);
        viewPager.setAdapter(adapter);
        viewPager.setOffscreenPageLimit(fragments.size());
        tabLayout.setupWithViewPager(viewPager);
        for (int i = 0; i < fragments.size(); i++) {
            tabLayout.getTabAt(i).setText(fragments.get(i).getTitle());
        }
    }

    /**
     * Single show/hide page, the same page type the chat panel uses.
     */
    public void setUpForNickName(SettingChangedListener listener) {
        this.listener = listener;
        BaseView fragment1 = new SettingShowHideChatInputBarFragment(getContext());
        fragment1.setTitle("显示/隐藏");
        fragment1.setSettingChangedListener(listener);
        fragments.add(fragment1);

        SettingViewPagerAdapter adapter = new SettingViewPagerAdapter();
        adapter.setViews(fragments);
        viewPager.setAdapter(adapter);
        viewPager.setOffscreenPageLimit(fragments.size());
        tabLayout.setupWithViewPager(viewPager);
        for (int i = 0; i < fragments.size(); i++) {
            tabLayout.getTabAt(i).setText(fragments.get(i).getTitle());
        }
    }
}
