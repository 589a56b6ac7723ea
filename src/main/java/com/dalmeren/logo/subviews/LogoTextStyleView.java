/*
 * Builds a logo text editor panel: an edit box with a confirm button, plus four tabbed setting
 * pages that all write into one shared LogoSetting. init inflates the layout, wires the confirm
 * button, copies the current text into the edit box, then builds the pages and attaches them to
 * the ViewPager and TabLayout. Each page reports its choices through settingListener, which maps a
 * property code to a setter on textStyle. Only the confirm button forwards the setting to the
 * outside listener, with property 0, so page changes only mutate the shared object until the user
 * confirms.
 */
package com.dalmeren.logo.subviews;

import android.content.Context;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import com.dalmeren.common.BaseActivity;
import com.dalmeren.common.BaseFragment;
import com.dalmeren.common.adapter.FragmentAdapter;
import com.dalmeren.subtitles.subviews.SettingTitleColorFragment;
import com.dalmeren.subtitles.subviews.SettingTitleFontFragment;
import com.dalmeren.subtitles.subviews.SettingTitleGradientFragment;
import com.dalmeren.subtitles.subviews.SettingTitleStyleFragment;
import com.dalmeren.ui.R;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import app.editor.model.MenuAction;

import callback.SettingChangedListener;

import logo.LogoSetting;

public class LogoTextStyleView extends FrameLayout {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private TextView confirmText;
    private EditText titleEdit;
    /**
     * Shared setting that both the confirm handler and settingListener mutate. It is assigned in
     * init from the caller's object, so every edit lands on that same instance.
     */
    private LogoSetting textStyle;

    public LogoTextStyleView(@NonNull Context context, LogoSetting titleStyle, SettingChangedListener listener) {
        super(context, null, 0);
        init(context, titleStyle, listener);
    }

    /**
     * context must be a BaseActivity, because its fragment manager hosts the pages; any other
     * Context fails the cast below.
     */
    public void init(Context context, LogoSetting titleStyle, SettingChangedListener listener) {
        inflate(context, R.layout.subview_logo_setting, this);
        tabLayout = findViewById(R.id.titleTabLayout);
        viewPager = findViewById(R.id.titleViewPager);
        confirmText = findViewById(R.id.confirmText);
        titleEdit = findViewById(R.id.titleEdit);
        confirmText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The trimmed text replaces the setting's text. The outer listener is optional and
                // receives property 0 with the whole setting object.
                String value = titleEdit.getText().toString().trim();
                textStyle.setText(value);
                if (listener != null) {
                    listener.onSettingChanged(0, textStyle);
                }
            }
        });

        // The click handler reads this field only at click time, so assigning it here, after the
        // handler is installed, still gives the handler the setting.
        this.textStyle = titleStyle;
        titleEdit.setText(textStyle.getText());
        // Puts the cursor after the existing text.
        titleEdit.setSelection(titleEdit.getText().length());
        List<BaseFragment> fragmentList = new ArrayList<>();

        // Each page gets settingListener, not the outer listener, so its changes stay in textStyle
        // until confirm. Tabs appear in the order the pages are added, labelled by setTitle.
        BaseFragment fragment = new SettingTitleStyleFragment();
        fragment.setSettingChangedListener(settingListener);
        fragment.setTitle("样式");
        fragmentList.add(fragment);

        fragment = new SettingTitleColorFragment();
        fragment.setSettingChangedListener(settingListener);
        fragment.setTitle("颜色");
        fragmentList.add(fragment);

        fragment = new SettingTitleGradientFragment();
        fragment.setSettingChangedListener(settingListener);
        fragment.setTitle("渐变");
        fragmentList.add(fragment);

        fragment = new SettingTitleFontFragment();
        fragment.setSettingChangedListener(settingListener);
        fragment.setTitle("字体");
        fragmentList.add(fragment);

        FragmentAdapter mAdapter = new FragmentAdapter(((BaseActivity) context).getSupportFragmentManager(), fragmentList);
        viewPager.setAdapter(mAdapter);
        // A limit of 4 keeps all four pages alive, so they are not rebuilt when the user swipes
        // between tabs.
        viewPager.setOffscreenPageLimit(4);
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * Consumes every touch so that taps on the panel do not fall through to views beneath it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return true;
    }


    /**
     * Maps a page's property code to a textStyle setter, and ignores codes not listed. Code 29
     * carries a font path String; every other listed code carries a MenuAction.
     */
    private SettingChangedListener settingListener = new SettingChangedListener() {
        @Override
        public void onSettingChanged(int property, Object obj) {
            switch (property) {
                case 25:
                    textStyle.setBorderColor(((MenuAction) obj).getValue());
                    break;
                case 24:
                    // parseInt throws if the value is not a whole number.
                    textStyle.setBorderWidth(Integer.parseInt(((MenuAction) obj).getValue()));
                    break;
                case 26:
                    MenuAction menuAction = (MenuAction) obj;
                    // A clear action turns the shadow off with radius 0; any other action uses
                    // radius 5. The color is stored either way.
                    textStyle.setShadowRadius(menuAction.getAction() == MenuAction.ACTION_CLEAR ? 0 : 5);
                    textStyle.setShadowColor(menuAction.getValue());
                    break;
                case 27:
                    // Picking a plain color here turns the gradient off. Code 74 sets the color
                    // without touching the gradient flag.
                    textStyle.setGradient(false);
                    textStyle.setTextColor(((MenuAction) obj).getValue());
                    break;
                case 28:
                    MenuAction menuAction2 = (MenuAction) obj;
                    // The value is a comma-separated color list, so "a,b" gives two entries. An id
                    // above 0 enables the gradient; otherwise the colors are stored but the
                    // gradient stays off.
                    String[] cs = menuAction2.getValue().split(",");
                    textStyle.setGradient(menuAction2.getId() > 0);
                    textStyle.setGradientColors(cs);
                    break;
                case 29:
                    String path = (String) obj;
                    textStyle.setTextFont(path);
                    break;
                case 30:
                    MenuAction menuAction1 = (MenuAction) obj;
                    // An empty value leaves the size unchanged instead of failing in parseInt.
                    if (!TextUtils.isEmpty(menuAction1.getValue())) {
                        int textSize = Integer.parseInt(menuAction1.getValue());
                        textStyle.setTextSize(textSize);
                    }
                    break;
                case 74:
                    textStyle.setTextColor(((MenuAction) obj).getValue());
                    break;
            }

        }
    };
}
