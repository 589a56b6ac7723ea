/*
 * Hosts the main screen: a ViewPager of three fragments driven by four radio tabs, where tabs 2
 * and 3 both show page 1. A tab click moves the pager, a page change checks a tab through
 * checkTab, and the group's check listener repaints all four tabs. On each resume a logged-in user
 * is offered a cached unfinished AV; confirming asks for storage permission and then opens the
 * editor chosen by the AV's type, while declining or denying clears the cache. Events from the app
 * and from the editor SDK are routed on the main thread to login, a membership check, the works
 * page or SDK setup, and two back presses within two seconds exit.
 */
package com.solvalin.wordsaying;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.account.UserInfoResponse;

import helper.AppManager;
import app.resource.ResourceUtils;

import com.dalmeren.common.BaseActivity;
import com.dalmeren.common.BaseFragment;
import com.dalmeren.common.entity.UserInfo;
import com.dalmeren.component.PromptDialog;
import com.dalmeren.data.LocalData;
import com.dalmeren.data.MessageEvent;
import com.dalmeren.donghua.DongHuaVideoActivity;
import com.dalmeren.handdraw.HandDrawActivity;
import com.dalmeren.request.ApiObserver;
import com.dalmeren.request.ObservableDecorator;
import com.dalmeren.story.StoryVideoActivity;
import com.dalmeren.subtitles.BookVideoActivity;
import com.dalmeren.subtitles.ChatVideoActivity;
import com.dalmeren.subtitles.HandWriteVideoActivity;
import com.dalmeren.subtitles.HuaiJiuVideoActivity;
import com.dalmeren.subtitles.LansoEditActivity;
import com.dalmeren.subtitles.MomentsActivity;
import com.dalmeren.subtitles.VideoSubtitleEditActivity;
import com.dalmeren.subtitles.entity.AV;
import com.dalmeren.text.AudioSubtitleEditActivity;
import com.dalmeren.ui.SDKHandler;
import com.dalrivio.api.VeLiteEvent;
import com.solvalin.wordsaying.request.RequestClient;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.Subscribe;

public class MainActivity extends BaseActivity implements View.OnClickListener {

    private ViewPager viewPager;
    private RadioGroup radioGroup;
    private RadioButton radioTab1;
    private RadioButton radioTab2;
    private RadioButton radioTab3;
    private RadioButton radioTab4;

    /**
     * Tabs 2 and 3 use the same icon resources, but each holds its own Drawable object loaded
     * separately.
     */
    private Drawable tabHomeNormal;
    private Drawable tabEffectNormal;
    private Drawable tabEffectNormal2;
    private Drawable tabMeNormal;
    private Drawable tabHomePressed;
    private Drawable tabEffectPressed;
    private Drawable tabEffectPressed2;
    private Drawable tabMePressed;


    /**
     * Resolved when the activity object is built, before onCreate runs.
     */
    private int normalTextColor = ResourceUtils.getColor(R.color.A3B0B9);
    private int selectedTextColor = ResourceUtils.getColor(R.color.FD4274);

    /**
     * Three pages serve four tabs. The list order fixes the page indices 0, 1 and 2 that onClick
     * and checkTab use.
     */
    private List<BaseFragment> fragments;
    /**
     * It starts at 0, so the first back press always takes the toast branch, because the current
     * time minus 0 is far more than 2000.
     */
    private long lastBackPressTime = 0;


    /**
     * CLEAR_TOP brings an existing MainActivity forward and clears the activities above it. No
     * NEW_TASK flag is added, unlike LoginActivity.start.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }

    @Override
    protected void initViews() {

        setMainActivity(true);

        // Each icon is loaded and sized to its intrinsic width and height.
        tabHomeNormal = ResourceUtils.getDrawable(R.drawable.tabbar_home_ico_nor);
        tabHomeNormal.setBounds(0, 0, tabHomeNormal.getIntrinsicWidth(), tabHomeNormal.getIntrinsicHeight());
        tabEffectNormal = ResourceUtils.getDrawable(R.drawable.tabbar_texiao_ico_nor);
        tabEffectNormal.setBounds(0, 0, tabEffectNormal.getIntrinsicWidth(), tabEffectNormal.getIntrinsicHeight());
        tabEffectNormal2 = ResourceUtils.getDrawable(R.drawable.tabbar_texiao_ico_nor);
        tabEffectNormal2.setBounds(0, 0, tabEffectNormal2.getIntrinsicWidth(), tabEffectNormal2.getIntrinsicHeight());
        tabMeNormal = ResourceUtils.getDrawable(R.drawable.tabbar_me_ico_nor);
        tabMeNormal.setBounds(0, 0, tabMeNormal.getIntrinsicWidth(), tabMeNormal.getIntrinsicHeight());

        tabHomePressed = ResourceUtils.getDrawable(R.drawable.tabbar_home_ico_pre);
        tabHomePressed.setBounds(0, 0, tabHomePressed.getIntrinsicWidth(), tabHomePressed.getIntrinsicHeight());
        tabEffectPressed = ResourceUtils.getDrawable(R.drawable.tabbar_texiao_ico_pre);
        tabEffectPressed.setBounds(0, 0, tabEffectPressed.getIntrinsicWidth(), tabEffectPressed.getIntrinsicHeight());
        tabEffectPressed2 = ResourceUtils.getDrawable(R.drawable.tabbar_texiao_ico_pre);
        tabEffectPressed2.setBounds(0, 0, tabEffectPressed2.getIntrinsicWidth(), tabEffectPressed2.getIntrinsicHeight());
        tabMePressed = ResourceUtils.getDrawable(R.drawable.tabbar_me_ico_pre);
        tabMePressed.setBounds(0, 0, tabMePressed.getIntrinsicWidth(), tabMePressed.getIntrinsicHeight());

        viewPager = findViewById(R.id.viewPager);
        radioGroup = findViewById(R.id.radioGroup);

        radioTab1 = findViewById(R.id.radioTab1);
        radioTab2 = findViewById(R.id.radioTab2);
        radioTab3 = findViewById(R.id.radioTab3);
        radioTab4 = findViewById(R.id.radioTab4);
        radioTab1.setOnClickListener(this);
        radioTab2.setOnClickListener(this);
        radioTab3.setOnClickListener(this);
        radioTab4.setOnClickListener(this);

        fragments = new ArrayList<>();
        fragments.add(new FunctionFragment());
        fragments.add(new AEffectFragment());
        fragments.add(new MineFragment());
        // The adapter returns the held fragment instances rather than creating new ones.
        FragmentPagerAdapter adapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }
        };
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                checkTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The limit equals the page count, so with 3 pages no page is torn down while swiping.
        viewPager.setOffscreenPageLimit(fragments.size());
        // Each change repaints all four tabs, so exactly one shows the selected color and pressed
        // icon.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.radioTab1) {
                    radioTab1.setTextColor(selectedTextColor);
                    radioTab1.setCompoundDrawablesWithIntrinsicBounds(null, tabHomePressed, null, null);
                    radioTab2.setTextColor(normalTextColor);
                    radioTab2.setCompoundDrawablesWithIntrinsicBounds(null, tabEffectNormal, null, null);
                    radioTab3.setTextColor(normalTextColor);
                    radioTab3.setCompoundDrawablesWithIntrinsicBounds(null, tabEffectNormal2, null, null);
                    radioTab4.setTextColor(normalTextColor);
                    radioTab4.setCompoundDrawablesWithIntrinsicBounds(null, tabMeNormal, null, null);
                } else if (checkedId == R.id.radioTab2) {
                    radioTab1.setTextColor(normalTextColor);
                    radioTab1.setCompoundDrawablesWithIntrinsicBounds(null, tabHomeNormal, null, null);
                    radioTab2.setTextColor(selectedTextColor);
                    radioTab2.setCompoundDrawablesWithIntrinsicBounds(null, tabEffectPressed, null, null);
                    radioTab3.setTextColor(normalTextColor);
                    radioTab3.setCompoundDrawablesWithIntrinsicBounds(null, tabEffectNormal2, null, null);
                    radioTab4.setTextColor(normalTextColor);
                    radioTab4.setCompoundDrawablesWithIntrinsicBounds(null, tabMeNormal, null, null);
                } else if (checkedId == R.id.radioTab3) {
                    radioTab1.setTextColor(normalTextColor);
                    radioTab1.setCompoundDrawablesWithIntrinsicBounds(null, tabHomeNormal, null, null);
                    radioTab2.setTextColor(normalTextColor);
                    radioTab2.setCompoundDrawablesWithIntrinsicBounds(null, tabEffectNormal, null, null);
                    radioTab3.setTextColor(selectedTextColor);
                    radioTab3.setCompoundDrawablesWithIntrinsicBounds(null, tabEffectPressed2, null, null);
                    radioTab4.setTextColor(normalTextColor);
                    radioTab4.setCompoundDrawablesWithIntrinsicBounds(null, tabMeNormal, null, null);
                } else if (checkedId == R.id.radioTab4) {
                    radioTab1.setTextColor(normalTextColor);
                    radioTab1.setCompoundDrawablesWithIntrinsicBounds(null, tabHomeNormal, null, null);
                    radioTab2.setTextColor(normalTextColor);
                    radioTab2.setCompoundDrawablesWithIntrinsicBounds(null, tabEffectNormal, null, null);
                    radioTab3.setTextColor(normalTextColor);
                    radioTab3.setCompoundDrawablesWithIntrinsicBounds(null, tabEffectNormal2, null, null);
                    radioTab4.setTextColor(selectedTextColor);
                    radioTab4.setCompoundDrawablesWithIntrinsicBounds(null, tabMePressed, null, null);
                }
            }
        });
        // Called after the listener is attached, so the repaint runs and sets the starting look.
        radioGroup.check(R.id.radioTab1);

    }

    /**
     * Maps a swiped page to its tab. Page 1 selects radioTab2 unless radioTab3 is already checked,
     * and page 2 selects radioTab4;
     * other positions change nothing.
     */
    private void checkTab(int position) {
        switch (position) {
            case 0:
                radioGroup.check(R.id.radioTab1);
                break;

            case 1:
                // Tabs 2 and 3 share page 1. Tapping tab 3 checks it, then setCurrentItem(1) fires
                // checkTab(1); this test keeps tab 3 checked instead of jumping to tab 2.
                if (radioGroup.getCheckedRadioButtonId() != R.id.radioTab3) {
                    radioGroup.check(R.id.radioTab2);
                }
                break;

            case 2:
                radioGroup.check(R.id.radioTab4);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Example: a press at 10000 ms shows the toast and stores that time. A press at 11500 ms
        // gives a gap of 1500, which is not over 2000, so every activity closes. A press at 12100
        // ms instead would give 2100 and show the toast again.
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            showToast("再按一次退出程序");
            lastBackPressTime = System.currentTimeMillis();
        } else {
            AppManager.getInstance().finishAllActivities();
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        // Tab 3 moves to the same page as tab 2; onClick runs after the button is already checked.
        switch (view.getId()) {
            case R.id.radioTab1:
                viewPager.setCurrentItem(0, true);
                break;

            case R.id.radioTab2:
                viewPager.setCurrentItem(1, true);
                break;

            case R.id.radioTab3:
                viewPager.setCurrentItem(1, true);
                break;

            case R.id.radioTab4:
                viewPager.setCurrentItem(2, true);
                break;
        }
    }

    /**
     * 检查是否有未完成的作品
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Only logged-in users get the prompt. It runs on every resume, so it repeats until the
        // cache is cleared or reused.
        if (LocalData.get().isLogin()) {
            checkCacheAV();
        }
    }

    private void checkCacheAV() {
        AV cacheAV = LocalData.get().getCacheAV();
        if (cacheAV != null) {
            // The cached AV is captured in the callback, so the one the user was asked about is
            // the one opened.
            PromptDialog dialog = new PromptDialog(activity, "您有一个未完成的视频，是否继续编辑？",
                    (dlg, confirm) -> onCacheDialogResult(cacheAV, dlg, confirm));
            dialog.show();
        }
    }

    private void onCacheDialogResult(AV cacheAV, Dialog dialog, boolean confirm) {
        dialog.dismiss();
        if (confirm) {
            RxPermissions permissions = new RxPermissions(this);
            // RxPermissions emits one boolean for both permissions, which is true only if all are
            // granted.
            permissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE).subscribe(granted -> {
                continueEditing(cacheAV, granted);
            }, MainActivity::onPermissionError);
        } else {
            // Declining clears the cache, so the prompt does not return on the next resume.
            LocalData.get().saveCacheAV(null);
        }
    }

    private static void onPermissionError(Throwable throwable) throws Exception {

    }

    private void continueEditing(AV cacheAV, Boolean granted) throws Exception {
        if (granted) {
            // The SDK is set up before any editor opens.
            SDKHandler.get().checkAndInit();
            openEditor(cacheAV);
        } else {
            LocalData.get().saveCacheAV(null);
        }
    }

    private void openEditor(AV av) {
        // The AV type picks the editor; types 1, 2 and 4 share one. A type not listed opens
        // nothing and leaves the cache in place, so the prompt appears again on the next resume.
        if (av.getType() == 0) {
            AudioSubtitleEditActivity.start(activity, av, true);
        } else if (3 == av.getType()) {
            StoryVideoActivity.start(activity, av, null, true);
        } else if (1 == av.getType() || 2 == av.getType() || 4 == av.getType()) {
            VideoSubtitleEditActivity.start(activity, av, true);
        } else if (5 == av.getType()) {
            HandDrawActivity.start(activity, av, true);
        } else if (6 == av.getType()) {
            HandWriteVideoActivity.start(activity, av, true);
        } else if (7 == av.getType()) {
            ChatVideoActivity.start(activity, av);
        } else if (8 == av.getType()) {
            MomentsActivity.start(activity, av, true);
        } else if (9 == av.getType()) {
            BookVideoActivity.start(activity, av, true);
        } else if (10 == av.getType()) {
            LansoEditActivity.start(activity, av, true);
        } else if (11 == av.getType()) {
            HuaiJiuVideoActivity.start(activity, av, true);
        } else if (13 == av.getType()) {
            DongHuaVideoActivity.start(activity, av, true);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotifyEvent(MessageEvent event) {
        // NEED_LOGIN opens LoginActivity with true, NEED_PAY checks membership with the server,
        // and AE_CLICK sets up the SDK.
        if (event.getCode() == MessageEvent.NEED_LOGIN) {
            LoginActivity.start(activity, true);
        } else if (event.getCode() == MessageEvent.NEED_PAY) {
            checkVipStatus();
        } else if (event.getCode() == MessageEvent.INTENT_TO_MY_WORK_PAGE) {
            MovieActivity.start(this);
        } else if (event.getCode() == MessageEvent.AE_CLICK) {
            SDKHandler.get().checkAndInit();
        }
    }

    /** The editor's events (its export asks a non-member to pay) take the same way as the app's own. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVeLiteEvent(VeLiteEvent event) {
        // The editor's code is reused unchanged as a MessageEvent code, so both must use the same
        // numbers for these constants.
        onNotifyEvent(new MessageEvent(event.getCode()));
    }

    private void checkVipStatus() {
        // Fetches the current user and stores them. A member gets a toast to go on saving, and a
        // non-member is sent to PayActivity. Null data does nothing.
        ObservableDecorator.decorateRx2(RequestClient.getInstance().getFolkMe()).subscribe(new ApiObserver<UserInfoResponse>() {
            @Override
            public void onResult(UserInfoResponse userInfoResponse) {
                UserInfo userInfo = userInfoResponse.getData();
                if (userInfo != null) {
                    LocalData.get().setUserInfo(userInfo);
                    if (userInfo.isVip()) {
                        showToast("会员校验成功，请继续保存视频吧");
                    } else {
                        PayActivity.start(activity);
                    }
                }
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }
        });
    }

}
