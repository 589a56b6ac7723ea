/*
 * Builds the chat avatar settings panel on the effect layout. Its tabs are avatar shape, avatar
 * margin and five avatar image pages, all wired to one SettingChangedListener. The constructor
 * inflates the layout and hooks the confirm button, which reports code -1 with a null payload.
 * setHeaderImgShape only stores a value, so it must be called before setUpFragments, because the
 * shape page copies that value when it is built. Each setUpFragments call creates a fresh local
 * page list and a new adapter.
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

public class ChatHeaderImgSetView extends FrameLayout  {
    private Context context;

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private TextView confirmText;

    private SettingChangedListener settingChangedListener;


    /**
     * Stays -1 until setHeaderImgShape is called, and is passed to the shape page as its starting
     * value.
     */
    private int headerImgShape = -1;

    public ChatHeaderImgSetView(@NonNull Context context) {
        this(context, null);
    }

    public ChatHeaderImgSetView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChatHeaderImgSetView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public void initView(Context context){
        this.context = context;
        // Reuses the effect panel's layout, hence the effect-prefixed view ids below.
        View.inflate(context, R.layout.subview_effect_setting,this);

        tabLayout = findViewById(R.id.effectTabLayout);
        viewPager = findViewById(R.id.effectViewPager);
        confirmText = findViewById(R.id.confirmText);

        confirmText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(settingChangedListener!=null){
                    settingChangedListener.onSettingChanged(-1,null);
                }
            }
        });
    }



    /**
     * The caller supplies the current margin because this panel keeps no margin state of its own.
     */
    public void setUpFragments(float margin, SettingChangedListener listener){
        settingChangedListener = listener;
        List<BaseView> views = new ArrayList<>();

        // getContext() and the context field both hold the constructor's context, so the two forms
        // used in this method are interchangeable.
        BaseView fragment = new SettingHeaderShapeFragment(getContext());
        ((SettingHeaderShapeFragment)fragment).setData(headerImgShape);
        fragment.setTitle("头像形状");
        fragment.setSettingChangedListener(settingChangedListener);
        views.add(fragment);

        // Passes the current margin together with fixed constants; the same label is given to the
        // constructor and then set as the tab title.
        SettingCommonSeekFragment marginSettingCommonSeekFragment = new SettingCommonSeekFragment(context,"头像边距",margin,0.1f,3f, 190);
        marginSettingCommonSeekFragment.setSettingChangedListener(settingChangedListener);
        marginSettingCommonSeekFragment.setTitle("头像边距");
        views.add(marginSettingCommonSeekFragment);

        // Each image page gets a distinct integer, 0 to 4, in tab order; in this code the tab
        // titles are the only labels for those values.
        fragment = new SettingHeaderImgFragment(getContext(),0);
        fragment.setTitle("女生头像");
        fragment.setSettingChangedListener(settingChangedListener);
        views.add(fragment);

        fragment = new SettingHeaderImgFragment(getContext(),1);
        fragment.setTitle("男生头像");
        fragment.setSettingChangedListener(settingChangedListener);
        views.add(fragment);

        fragment = new SettingHeaderImgFragment(getContext(),2);
        fragment.setTitle("情侣头像");
        fragment.setSettingChangedListener(settingChangedListener);
        views.add(fragment);

        fragment = new SettingHeaderImgFragment(getContext(),3);
        fragment.setTitle("卡通头像");
        fragment.setSettingChangedListener(settingChangedListener);
        views.add(fragment);

        fragment = new SettingHeaderImgFragment(getContext(),4);
        fragment.setTitle("本地头像");
        fragment.setSettingChangedListener(settingChangedListener);
        views.add(fragment);

        SettingViewPagerAdapter adapter = new SettingViewPagerAdapter();
        adapter.setViews(views);

        viewPager.setAdapter(adapter);
        // All seven pages stay alive, so switching tabs never rebuilds them.
        viewPager.setOffscreenPageLimit(views.size());
        tabLayout.setupWithViewPager(viewPager);

        for(int i=0;i<views.size();i++){
            // Replaces the default tab text with each page's title, index for index.
            tabLayout.getTabAt(i).setText(views.get(i).getTitle());
        }

    }

    public void setHeaderImgShape(int headerImgShape) {
        this.headerImgShape = headerImgShape;
    }
}
