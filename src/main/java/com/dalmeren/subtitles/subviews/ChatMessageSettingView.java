/*
 * Builds a tabbed settings panel for one chat item. The panel is an inflated layout holding a
 * TabLayout, a ViewPager and a confirm label, and each setup method fills the pager with a fresh
 * list of BaseView pages that all report to one SettingChangedListener. setupTextMessageTabs,
 * setupLineSpacingTabs and setupSystemMessageTabs read the ChatItemInfo given to setMessageInfo,
 * so that call must come first; setupRoleTabs uses only its RoleInfo argument. Every setup
 * replaces the adapter, the page-change listener and the stored listener, so the most recent call
 * decides what the panel shows and where the confirm signal goes.
 */
package com.dalmeren.subtitles.subviews;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.dalmeren.ui.R;
import com.google.android.material.tabs.TabLayout;
import com.valnero.animation.data.LineInfo;
import com.valnero.animation.widget.chat.AudioMessageInfo;
import com.valnero.animation.widget.chat.ChatItemInfo;
import com.valnero.animation.widget.chat.EmojiMessageInfo;
import com.valnero.animation.widget.chat.ImgMessageInfo;
import com.valnero.animation.widget.chat.RedPacketMessageInfo;
import com.valnero.animation.widget.chat.RoleInfo;
import com.valnero.animation.widget.chat.SystemMessageInfo;
import com.valnero.animation.widget.chat.TextMessageInfo;
import com.valnero.animation.widget.chat.TransferMessageInfo;
import com.valnero.animation.widget.chat.TransferOpenMessageInfo;
import com.valnero.animation.widget.chat.VideoMessageInfo;

import java.util.ArrayList;
import java.util.List;

import callback.SettingChangedListener;

public class ChatMessageSettingView extends FrameLayout {
    /**
     * Kept from init and used by the page-change handlers, which cast it to AppCompatActivity to
     * find the focused view. The view must therefore be built with an AppCompatActivity context,
     * or switching pages throws ClassCastException.
     */
    private Context context;

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private TextView confirmTextView;

    /**
     * Item being edited. It stays null until setMessageInfo runs, and the three message setups
     * dereference it without a check.
     */
    private ChatItemInfo messageInfo;

    /**
     * Set by each setup call and replaced by the next one. The same object is handed to every
     * page, so edits from any tab and the confirm signal arrive at one callback.
     */
    private SettingChangedListener settingChangedListener;

    public ChatMessageSettingView(@NonNull Context context) {
        this(context, null);
    }

    public ChatMessageSettingView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The other two constructors delegate here, so init runs exactly once per instance, whether
     * the view is created in code or inflated from XML.
     */
    public ChatMessageSettingView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Inflates the layout as children of this FrameLayout, then finds three children by id. The
     * layout must define effectTabLayout, effectViewPager and confirmText, or findViewById returns
     * null and the click-listener line fails.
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
                // Confirm reports code -1 with a null value to the listener stored by the last
                // setup. Before any setup has run, the click does nothing.
                if (settingChangedListener != null) {
                    settingChangedListener.onSettingChanged(-1, null);
                }
            }
        });
    }

    /**
     * Four pages for a role: a text page seeded with roleInfo, a colour page, a font page, and a
     * seek page started from roleInfo.getTextSize(). No page is selected explicitly, so the pager
     * opens on index 0. messageInfo is not read here.
     */
    public void setupRoleTabs(RoleInfo roleInfo, SettingChangedListener settingChangedListener) {
        this.settingChangedListener = settingChangedListener;

        List<BaseView> views = new ArrayList<>();
        SettingChatRoleTextFragment chatRoleTextFragment = new SettingChatRoleTextFragment(getContext());
        chatRoleTextFragment.setTitle("内容");
        chatRoleTextFragment.setData(roleInfo);
        chatRoleTextFragment.setSettingChangedListener(settingChangedListener);
        views.add(chatRoleTextFragment);

        SettingColorFragment settingColorFragment = new SettingColorFragment(context, 185);
        settingColorFragment.setSettingChangedListener(settingChangedListener);
        settingColorFragment.setTitle("颜色");
        views.add(settingColorFragment);

        SettingFontFragment settingFontFragment = new SettingFontFragment(context);
        settingFontFragment.setSettingChangedListener(settingChangedListener);
        settingFontFragment.setTitle("字体");
        views.add(settingFontFragment);

        SettingCommonSeekFragment fsize = new SettingCommonSeekFragment(context, "文字大小",
                roleInfo.getTextSize(), 0.5f, 2.0f, 188);
        fsize.setSettingChangedListener(settingChangedListener);
        fsize.setTitle("文字大小");
        views.add(fsize);

        // A new adapter replaces any earlier one, so pages from a previous setup are dropped
        // rather than merged.
        SettingViewPagerAdapter settingViewPagerAdapter = new SettingViewPagerAdapter();
        settingViewPagerAdapter.setViews(views);
        viewPager.setAdapter(settingViewPagerAdapter);
        // Removes handlers left by an earlier setup before adding this one, so exactly one
        // page-change handler is active.
        viewPager.clearOnPageChangeListeners();
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // When any view in the activity holds focus, the soft keyboard is hidden on every
                // page switch, so a keyboard opened on one page does not stay over the next.
                // HIDE_NOT_ALWAYS leaves the keyboard up if the user opened it explicitly.
                if (((AppCompatActivity) context).getCurrentFocus() != null) {
                    ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE))
                            .hideSoftInputFromWindow(((AppCompatActivity) context).getCurrentFocus().getWindowToken(),
                                    InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // The limit equals the page count (4 here), so every page stays alive and keeps its edits
        // when the user swipes away and back.
        viewPager.setOffscreenPageLimit(views.size());
        // setupWithViewPager creates one tab per adapter page and selects the pager's current
        // item. The loop then overwrites each tab's text with its page's getTitle, so list entry i
        // must stay page i.
        tabLayout.setupWithViewPager(viewPager);

        for (int i = 0; i < views.size(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            tab.setText(views.get(i).getTitle());
        }
    }

    /**
     * Panel for an ordinary chat message. The order in which pages are added fixes each page's
     * index, and the opening-tab choice further down depends on those indices, so inserting or
     * reordering pages means updating the setCurrentItem numbers.
     */
    public void setupTextMessageTabs(float msgWidthProgress, float msgInterval, SettingChangedListener settingChangedListener) {
        this.settingChangedListener = settingChangedListener;

        List<BaseView> fragmentList = new ArrayList<>();

        SettingChatMessageComeAudioFragment settingChatMessageComeAudioFragment = new SettingChatMessageComeAudioFragment(getContext());
        // Seeds the notification-sound page from the item's getNewMessageAudio().
        settingChatMessageComeAudioFragment.setSelection(messageInfo.getNewMessageAudio(), false);
        settingChatMessageComeAudioFragment.setTitle("提示音");
        settingChatMessageComeAudioFragment.setSettingChangedListener(settingChangedListener);
        fragmentList.add(settingChatMessageComeAudioFragment);

        SettingChatMessagePositionFragment settingChatMessagePositionFragment = new SettingChatMessagePositionFragment(getContext());
        settingChatMessagePositionFragment.setTitle("位置调整");
        settingChatMessagePositionFragment.setSettingChangedListener(settingChangedListener);
        fragmentList.add(settingChatMessagePositionFragment);

        SettingChatMessageInsertFragment settingChatMessageInsertFragment = new SettingChatMessageInsertFragment(getContext());
        settingChatMessageInsertFragment.setTitle("插入消息");
        settingChatMessageInsertFragment.setSettingChangedListener(settingChangedListener);
        fragmentList.add(settingChatMessageInsertFragment);

        SettingCommonSeekFragment msgWidthFragment = new SettingCommonSeekFragment(context, "消息体宽度",
                msgWidthProgress, 0.6f, 1.4f, 183);
        msgWidthFragment.setSettingChangedListener(settingChangedListener);
        msgWidthFragment.setTitle("消息体宽度");
        fragmentList.add(msgWidthFragment);

        SettingCommonSeekFragment msgIntervalFragment = new SettingCommonSeekFragment(context, "消息间距",
                msgInterval, -20f, 60f, 133);
        msgIntervalFragment.setSettingChangedListener(settingChangedListener);
        msgIntervalFragment.setTitle("消息间距");
        fragmentList.add(msgIntervalFragment);

        SettingChatMessageShowIntervalFragment showIntervalFragment = new SettingChatMessageShowIntervalFragment(getContext());
        // Seeds the show-interval page from the item's getShowInterval(). This page lands at index
        // 5.
        showIntervalFragment.setData(messageInfo.getShowInterval());
        showIntervalFragment.setTitle("消息间隔");
        showIntervalFragment.setSettingChangedListener(settingChangedListener);
        fragmentList.add(showIntervalFragment);

        // Index 6, the page opened for text messages and for items with no message object.
        SettingChatTextMessageFragment settingChatMessageDongHuaFragment = new SettingChatTextMessageFragment(getContext());
        settingChatMessageDongHuaFragment.setTitle("文本消息");
        settingChatMessageDongHuaFragment.setData(messageInfo);
        settingChatMessageDongHuaFragment.setSettingChangedListener(settingChangedListener);
        fragmentList.add(settingChatMessageDongHuaFragment);

        // The spacing page is added only when the message is a TextMessageInfo with a non-null
        // LineInfo, and it is seeded with that LineInfo's word and line margins. When present, it
        // sits at index 7 and pushes every later page up by one.
        if((messageInfo.getMessageInfo()) instanceof TextMessageInfo){
            TextMessageInfo message = (TextMessageInfo) (messageInfo.getMessageInfo());
            LineInfo lineInfo = message.getLineInfo();
            if (lineInfo != null) {
                SettingCaptionAlignFragment alignFragment = new SettingCaptionAlignFragment(context, true, false);
                alignFragment.setSettingChangedListener(settingChangedListener);
                alignFragment.setWordMargin(lineInfo.getWordMargin());
                alignFragment.setLineMargin(lineInfo.getLineMargin());
                alignFragment.setTitle("文本间距");
                fragmentList.add(alignFragment);
            }
        }

        SettingFontFragment settingFontFragment = new SettingFontFragment(context);
        settingFontFragment.setSettingChangedListener(settingChangedListener);
        settingFontFragment.setTitle("字体");
        fragmentList.add(settingFontFragment);

        SettingColorFragment settingColorFragment = new SettingColorFragment(context);
        settingColorFragment.setSettingChangedListener(settingChangedListener);
        settingColorFragment.setTitle("文字颜色");
        fragmentList.add(settingColorFragment);

        SettingChatEmojiMessageFragment settingChatEmojiMessageFragment = new SettingChatEmojiMessageFragment(getContext());
        settingChatEmojiMessageFragment.setTitle("表情消息");
        settingChatEmojiMessageFragment.setData("");
        settingChatEmojiMessageFragment.setSettingChangedListener(settingChangedListener);
        fragmentList.add(settingChatEmojiMessageFragment);

        SettingDongHuaActionBaseView settingDongHuaActionBaseView = new SettingDongHuaActionBaseView(getContext(), "男教师", true);
        settingDongHuaActionBaseView.setTitle("沙雕表情包");
        settingDongHuaActionBaseView.setSettingChangedListener(settingChangedListener);
        fragmentList.add(settingDongHuaActionBaseView);

        // Handler() binds to the calling thread's Looper (normally the main thread). refresh then
        // runs once, 200 ms later, after this method has returned and the adapter below is in
        // place. The handler is local, so nothing here cancels the post.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                settingDongHuaActionBaseView.refresh();
            }
        }, 200);

        // Image, video, red-packet, transfer, transfer-open and audio pages follow in this order.
        // Their positions (11 to 16 when the spacing page is absent) are what the type switch
        // below selects.
        SettingChatImgMessageFragment imgMessageFragment = new SettingChatImgMessageFragment(getContext());
        imgMessageFragment.setTitle("图片消息");
        imgMessageFragment.setSettingChangedListener(settingChangedListener);
        fragmentList.add(imgMessageFragment);

        SettingChatVideoMessageFragment videoMessageFragment = new SettingChatVideoMessageFragment(getContext());
        videoMessageFragment.setTitle("视频消息");
        videoMessageFragment.setSettingChangedListener(settingChangedListener);
        fragmentList.add(videoMessageFragment);

        SettingChatRedPackageMessageFragment redPackageMessageFragment = new SettingChatRedPackageMessageFragment(getContext());
        redPackageMessageFragment.setTitle("红包消息");
        redPackageMessageFragment.setData(messageInfo);
        redPackageMessageFragment.setSettingChangedListener(settingChangedListener);
        fragmentList.add(redPackageMessageFragment);

        SettingChatTransferMessageFragment transferMessageFragment = new SettingChatTransferMessageFragment(getContext());
        transferMessageFragment.setTitle("转账消息");
        transferMessageFragment.setData(messageInfo);
        transferMessageFragment.setSettingChangedListener(settingChangedListener);
        fragmentList.add(transferMessageFragment);

        SettingChatTransferOpenMessageFragment transferOpenMessageFragment = new SettingChatTransferOpenMessageFragment(getContext());
        transferOpenMessageFragment.setTitle("收款消息");
        transferOpenMessageFragment.setData(messageInfo);
        transferOpenMessageFragment.setSettingChangedListener(settingChangedListener);
        fragmentList.add(transferOpenMessageFragment);

        SettingChatAudioMessageFragment chatAudioMessageFragment = new SettingChatAudioMessageFragment(getContext());
        chatAudioMessageFragment.setTitle("语音消息");
        chatAudioMessageFragment.setData(messageInfo);
        chatAudioMessageFragment.setSettingChangedListener(settingChangedListener);
        fragmentList.add(chatAudioMessageFragment);

        SettingChatPopFragment settingChatPopFragment = new SettingChatPopFragment(getContext());
        settingChatPopFragment.setTitle("气泡样式");
        settingChatPopFragment.setData(messageInfo);
        settingChatPopFragment.setSettingChangedListener(settingChangedListener);
        fragmentList.add(settingChatPopFragment);

        SettingChatMessageRefuseFragment settingChatMessageRefuseFragment = new SettingChatMessageRefuseFragment(getContext());
        settingChatMessageRefuseFragment.setData(messageInfo);
        settingChatMessageRefuseFragment.setTitle("消息拒收");
        settingChatMessageRefuseFragment.setSettingChangedListener(settingChangedListener);
        fragmentList.add(settingChatMessageRefuseFragment);

        SettingChatMessageRecallFragment messageRecallFragment = new SettingChatMessageRecallFragment(getContext());
        messageRecallFragment.setData(messageInfo);
        messageRecallFragment.setTitle("消息撤回");
        messageRecallFragment.setSettingChangedListener(settingChangedListener);
        fragmentList.add(messageRecallFragment);

        // The adapter takes the whole list at once, so every page must be added above this line to
        // appear.
        SettingViewPagerAdapter settingViewPagerAdapter = new SettingViewPagerAdapter();
        settingViewPagerAdapter.setViews(fragmentList);
        viewPager.setAdapter(settingViewPagerAdapter);
        // Clears the handler from an earlier setup. That handler would otherwise look up positions
        // in an old page list.
        viewPager.clearOnPageChangeListeners();
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Positions come from the adapter, which uses this same list, so get(position)
                // returns the page just shown. The refuse page is at index 18, or 19 when the
                // spacing page exists, and refresh runs each time it is selected.
                BaseView view = fragmentList.get(position);
                if(view instanceof SettingChatMessageRefuseFragment){
                    ((SettingChatMessageRefuseFragment) view).refresh();
                }
                if (((AppCompatActivity) context).getCurrentFocus() != null) {
                    ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE))
                            .hideSoftInputFromWindow(((AppCompatActivity) context).getCurrentFocus().getWindowToken(),
                                    InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Open the tab that matches the current message type
        if (messageInfo.getMessageInfo() == null) {
            // A null message and a TextMessageInfo both open index 6. The other numbers assume the
            // spacing page is absent, which holds because that page is only added for
            // TextMessageInfo. Without it, the pages run 7 font, 8 colour, 9 emoji, 10 the
            // SettingDongHuaActionBaseView page, 11 image, 12 video, 13 red packet, 14 transfer,
            // 15 transfer-open, 16 audio. Any other message type matches no branch and leaves the
            // pager on index 0, where setAdapter put it.
            viewPager.setCurrentItem(6);
        } else {
            if (messageInfo.getMessageInfo() instanceof TextMessageInfo) {
                viewPager.setCurrentItem(6);
            } else if (messageInfo.getMessageInfo() instanceof EmojiMessageInfo) {
                viewPager.setCurrentItem(9);
            } else if (messageInfo.getMessageInfo() instanceof ImgMessageInfo) {
                viewPager.setCurrentItem(11);
            } else if (messageInfo.getMessageInfo() instanceof VideoMessageInfo) {
                viewPager.setCurrentItem(12);
            } else if (messageInfo.getMessageInfo() instanceof RedPacketMessageInfo) {
                viewPager.setCurrentItem(13);
            } else if (messageInfo.getMessageInfo() instanceof TransferMessageInfo) {
                viewPager.setCurrentItem(14);
            } else if (messageInfo.getMessageInfo() instanceof TransferOpenMessageInfo) {
                viewPager.setCurrentItem(15);
            } else if(messageInfo.getMessageInfo() instanceof AudioMessageInfo) {
                viewPager.setCurrentItem(16);
            }
        }

        // There are 20 pages here, or 21 with the spacing page, and all stay loaded.
        // setCurrentItem runs before the tabs are built, so the new tab strip starts on the chosen
        // page.
        viewPager.setOffscreenPageLimit(fragmentList.size());
        tabLayout.setupWithViewPager(viewPager);
        for (int i = 0; i < fragmentList.size(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            tab.setText(fragmentList.get(i).getTitle());
        }
    }

    /**
     * Six-page panel: sound, show interval, position, insert, a line-spacing seek page started
     * from spacing, and a system-image page. It also needs messageInfo to be set first. Unlike the
     * other setups, its page-change handler does not hide the keyboard.
     */
    public void setupLineSpacingTabs(float spacing, SettingChangedListener settingChangedListener) {
        this.settingChangedListener = settingChangedListener;

        List<BaseView> fragmentList = new ArrayList<>();

        SettingChatMessageComeAudioFragment settingChatMessageComeAudioFragment = new SettingChatMessageComeAudioFragment(getContext());
        settingChatMessageComeAudioFragment.setSelection(messageInfo.getNewMessageAudio(), false);
        settingChatMessageComeAudioFragment.setTitle("提示音");
        settingChatMessageComeAudioFragment.setSettingChangedListener(settingChangedListener);
        fragmentList.add(settingChatMessageComeAudioFragment);

        SettingChatMessageShowIntervalFragment showIntervalFragment = new SettingChatMessageShowIntervalFragment(getContext());
        showIntervalFragment.setData(messageInfo.getShowInterval());
        showIntervalFragment.setTitle("消息间隔");
        showIntervalFragment.setSettingChangedListener(settingChangedListener);
        fragmentList.add(showIntervalFragment);

        SettingChatMessagePositionFragment settingChatMessagePositionFragment = new SettingChatMessagePositionFragment(getContext());
        settingChatMessagePositionFragment.setTitle("位置调整");
        settingChatMessagePositionFragment.setSettingChangedListener(settingChangedListener);
        fragmentList.add(settingChatMessagePositionFragment);

        SettingChatMessageInsertFragment settingChatMessageInsertFragment = new SettingChatMessageInsertFragment(getContext());
        settingChatMessageInsertFragment.setTitle("插入消息");
        settingChatMessageInsertFragment.setSettingChangedListener(settingChangedListener);
        fragmentList.add(settingChatMessageInsertFragment);

        SettingCommonSeekFragment spacingFragment = new SettingCommonSeekFragment(context, "行间距",
                spacing, 0, 100f, 198);
        spacingFragment.setSettingChangedListener(settingChangedListener);
        spacingFragment.setTitle("行间距");
        fragmentList.add(spacingFragment);

        SettingChatSystemImgMessageFragment imgMessageFragment = new SettingChatSystemImgMessageFragment(getContext());
        imgMessageFragment.setTitle("图片");
        imgMessageFragment.setSettingChangedListener(settingChangedListener);
        fragmentList.add(imgMessageFragment);

        SettingViewPagerAdapter settingViewPagerAdapter = new SettingViewPagerAdapter();
        settingViewPagerAdapter.setViews(fragmentList);
        viewPager.setAdapter(settingViewPagerAdapter);
        viewPager.clearOnPageChangeListeners();
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                BaseView view = fragmentList.get(position);
                if(view instanceof SettingChatMessageRefuseFragment){
                    ((SettingChatMessageRefuseFragment) view).refresh();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Opens the last of the six pages: 0 sound, 1 show interval, 2 position, 3 insert, 4
        // line-spacing seek, 5 system image.
        viewPager.setCurrentItem(5);

        // With all six pages kept alive, the page opened above is never rebuilt on swipes.
        viewPager.setOffscreenPageLimit(fragmentList.size());
        tabLayout.setupWithViewPager(viewPager);
        for (int i = 0; i < fragmentList.size(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            tab.setText(fragmentList.get(i).getTitle());
        }
    }

    /**
     * System-message panel. It shares the first seven pages and their order with
     * setupTextMessageTabs, then adds an optional spacing page, then font, colour and a system
     * pop-style page, for 10 or 11 pages in all. It reads messageInfo, so setMessageInfo must come
     * first.
     */
    public void setupSystemMessageTabs(float msgWidthProgress, float msgHeightInterval, SettingChangedListener settingChangedListener) {
        this.settingChangedListener = settingChangedListener;

        List<BaseView> fragmentList = new ArrayList<>();

        SettingChatMessageComeAudioFragment settingChatMessageComeAudioFragment = new SettingChatMessageComeAudioFragment(getContext());
        settingChatMessageComeAudioFragment.setSelection(messageInfo.getNewMessageAudio(), false);
        settingChatMessageComeAudioFragment.setTitle("提示音");
        settingChatMessageComeAudioFragment.setSettingChangedListener(settingChangedListener);
        fragmentList.add(settingChatMessageComeAudioFragment);

        SettingChatMessagePositionFragment settingChatMessagePositionFragment = new SettingChatMessagePositionFragment(getContext());
        settingChatMessagePositionFragment.setTitle("位置调整");
        settingChatMessagePositionFragment.setSettingChangedListener(settingChangedListener);
        fragmentList.add(settingChatMessagePositionFragment);

        SettingChatMessageInsertFragment settingChatMessageInsertFragment = new SettingChatMessageInsertFragment(getContext());
        settingChatMessageInsertFragment.setTitle("插入消息");
        settingChatMessageInsertFragment.setSettingChangedListener(settingChangedListener);
        fragmentList.add(settingChatMessageInsertFragment);

        SettingCommonSeekFragment msgWidthSeekFragment = new SettingCommonSeekFragment(context, "消息体宽度",
                msgWidthProgress, 0.6f, 1.5f, 183);
        msgWidthSeekFragment.setSettingChangedListener(settingChangedListener);
        msgWidthSeekFragment.setTitle("消息体宽度");
        fragmentList.add(msgWidthSeekFragment);

        SettingCommonSeekFragment settingCommonSeekFragment = new SettingCommonSeekFragment(context, "消息间距",
                msgHeightInterval, 0, 100f, 198);
        settingCommonSeekFragment.setSettingChangedListener(settingChangedListener);
        settingCommonSeekFragment.setTitle("消息间距");
        fragmentList.add(settingCommonSeekFragment);

        SettingChatMessageShowIntervalFragment showIntervalFragment = new SettingChatMessageShowIntervalFragment(getContext());
        showIntervalFragment.setData(messageInfo.getShowInterval());
        showIntervalFragment.setTitle("消息间隔");
        showIntervalFragment.setSettingChangedListener(settingChangedListener);
        fragmentList.add(showIntervalFragment);

        SettingChatTextMessageFragment settingChatMessageDongHuaFragment = new SettingChatTextMessageFragment(getContext());
        settingChatMessageDongHuaFragment.setTitle("消息文本");
        settingChatMessageDongHuaFragment.setData(messageInfo);
        settingChatMessageDongHuaFragment.setSettingChangedListener(settingChangedListener);
        fragmentList.add(settingChatMessageDongHuaFragment);

        // Same condition as in the text setup, but keyed on SystemMessageInfo. When the page is
        // added, it takes index 7 and moves font, colour and pop-style from 7 to 9 up to 8 to 10.
        if(messageInfo.getMessageInfo() instanceof SystemMessageInfo){
            SystemMessageInfo message = (SystemMessageInfo) (messageInfo.getMessageInfo());
            LineInfo lineInfo = message.getLineInfo();
            if (lineInfo != null) {
                SettingCaptionAlignFragment alignFragment = new SettingCaptionAlignFragment(context, true, false);
                alignFragment.setSettingChangedListener(settingChangedListener);
                alignFragment.setWordMargin(lineInfo.getWordMargin());
                alignFragment.setLineMargin(lineInfo.getLineMargin());
                alignFragment.setTitle("文本间距");
                fragmentList.add(alignFragment);
            }
        }

        SettingFontFragment settingFontFragment = new SettingFontFragment(context);
        settingFontFragment.setSettingChangedListener(settingChangedListener);
        settingFontFragment.setTitle("字体");
        fragmentList.add(settingFontFragment);

        SettingColorFragment settingColorFragment = new SettingColorFragment(context);
        settingColorFragment.setSettingChangedListener(settingChangedListener);
        settingColorFragment.setTitle("文字颜色");
        fragmentList.add(settingColorFragment);

        SettingChatSystemTextPopFragment settingChatSystemTextPopFragment = new SettingChatSystemTextPopFragment(getContext());
        settingChatSystemTextPopFragment.setTitle("气泡样式");
        settingChatSystemTextPopFragment.setData(messageInfo);
        settingChatSystemTextPopFragment.setSettingChangedListener(settingChangedListener);
        fragmentList.add(settingChatSystemTextPopFragment);

        SettingViewPagerAdapter settingViewPagerAdapter = new SettingViewPagerAdapter();
        settingViewPagerAdapter.setViews(fragmentList);
        viewPager.setAdapter(settingViewPagerAdapter);
        viewPager.clearOnPageChangeListeners();
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Same lookup as in the text setup. This page list contains no refuse page, so in
                // practice the handler only hides the keyboard.
                BaseView view = fragmentList.get(position);
                if(view instanceof SettingChatMessageRefuseFragment){
                    ((SettingChatMessageRefuseFragment) view).refresh();
                }
                if (((AppCompatActivity) context).getCurrentFocus() != null) {
                    ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE))
                            .hideSoftInputFromWindow(((AppCompatActivity) context).getCurrentFocus().getWindowToken(),
                                    InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Index 6 is the SettingChatTextMessageFragment page. It comes before the optional spacing
        // page, so this position is correct with or without that page.
        viewPager.setCurrentItem(6);

        // Keeps all 10 or 11 pages alive, then builds the tabs and sets their titles as in the
        // other setups.
        viewPager.setOffscreenPageLimit(fragmentList.size());
        tabLayout.setupWithViewPager(viewPager);
        for (int i = 0; i < fragmentList.size(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            tab.setText(fragmentList.get(i).getTitle());
        }
    }

    /**
     * Storing the item does not rebuild pages already shown. To apply a new item, call a setup
     * again afterwards.
     */
    public void setMessageInfo(ChatItemInfo messageInfo) {
        this.messageInfo = messageInfo;
    }
}
