/*
 * Shows the "mine" tab: the signed-in user's avatar, name, serial number and membership, plus
 * entries that open other screens, check for upgrades or clear caches. The user views are filled
 * from the user info cached in LocalData by refreshUserInfoViews. That runs once when the view is
 * built and again when EventBus delivers a login, payment or exit event. A refresh event first
 * fetches the user from the server, stores it in LocalData and then re-renders. Opening drafts
 * goes through an explanation dialog and an RxPermissions storage request, then starts the SDK and
 * the draft screen.
 */
package com.solvalin.wordsaying;

import android.Manifest;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import util.ColorParser;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dalmeren.common.BaseFragment;
import com.dalmeren.common.FileManager;
import com.dalmeren.common.entity.UserInfo;
import com.dalmeren.component.PromptDialog;
import com.dalmeren.data.LocalData;
import com.dalmeren.data.MessageEvent;
import com.dalmeren.handdraw.HandrawCourseActivity;
import com.dalmeren.logo.LogoSettingsActivity;
import com.dalmeren.request.ApiObserver;
import com.dalmeren.request.ObservableDecorator;
import com.dalmeren.text.file.LocalFileManager;
import com.dalmeren.ui.SDKHandler;
import com.dalmeren.util.TimeDateUtils;
import com.dalmeren.web.WebPageActivity;
import com.dalmeren.web.WebPageArgument;
import com.solvalin.wordsaying.request.RequestClient;
import com.tbruyelle.rxpermissions2.RxPermissions;

import app.account.UserInfoResponse;
import app.upgrade.UpgradeManager;
import constants.AgreementUrls;

import java.text.DecimalFormat;

import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MineFragment extends BaseFragment implements View.OnClickListener{

    /**
     * Filled in initViews and read by refreshUserInfoViews, so a refresh before the view is built
     * would find them unset.
     */
    ImageView avatarView;
    TextView nameView;
    TextView vipView;
    TextView versionView;
    TextView qqView;
    /**
     * Created in initViews and bound to this fragment; used both to check the current storage
     * grants and to request them.
     */
    private RxPermissions permissions;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lasts from onCreate to onDestroy, so onMineEvent also receives events while
        // the view is destroyed and rebuilt.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        // Unregisters before the base teardown so no event reaches the fragment after it is
        // destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With a null root, the layout_ attributes on the XML root are not applied against the
        // container.
        View view = inflater.inflate(R.layout.fragment_mine, null);
        initViews(view);
        return view;
    }

    protected void initViews(View view) {
        ((TextView)view.findViewById(R.id.titleText)).setText("我的");
        //动态权限管理
        permissions = new RxPermissions(this);
        avatarView = view.findViewById(R.id.avatarImage);
        nameView = view.findViewById(R.id.nameText);
        vipView = view.findViewById(R.id.vipText);
        versionView = view.findViewById(R.id.versionName);
        qqView = view.findViewById(R.id.qqTv);
        view.findViewById(R.id.userLayout).setOnClickListener(this);
        view.findViewById(R.id.vipLayout).setOnClickListener(this);
        view.findViewById(R.id.feedbackLayout).setOnClickListener(this);
        view.findViewById(R.id.purgeLayout).setOnClickListener(this);
        view.findViewById(R.id.protocolLayout).setOnClickListener(this);
        view.findViewById(R.id.privacyLayout).setOnClickListener(this);
        view.findViewById(R.id.versionLayout).setOnClickListener(this);
        view.findViewById(R.id.movieLayout).setOnClickListener(this);
        view.findViewById(R.id.draftLayout).setOnClickListener(this);
        view.findViewById(R.id.waterMarkLayout).setOnClickListener(this);
        view.findViewById(R.id.handrawCourseLayout).setOnClickListener(this);

        // The version label is fixed text and is not read from the installed package.
        versionView.setText("3.4.0");

        String s1 = getString(R.string.qqTip1);
        String s2 = getString(R.string.qqTip2);
        String qq = getString(R.string.qq);
        // The QQ number sits between two tip strings; the spans below cover only its range, e.g. a
        // 5-char s1 and 9-char qq give the range [5, 14).
        SpannableString builder = new SpannableString(s1 + qq + s2);
        //下划线
        builder.setSpan(new UnderlineSpan(), s1.length(), s1.length()+qq.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        //字体颜色
        builder.setSpan(new ForegroundColorSpan(Color.BLUE), s1.length(), s1.length()+qq.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        //点击事件
        builder.setSpan(new CopyQqSpan(), s1.length(), s1.length()+qq.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        qqView.setText(builder);
        //setMovementMethod方法,否则点击点击事件不会有响应.
        qqView.setMovementMethod(LinkMovementMethod.getInstance());

        // Fills the user views from the cached info right away, so they do not wait for an event.
        refreshUserInfoViews();
    }

    @Override
    public void onClick(View v) {
        // Profile, VIP, works, drafts and watermark open only when activity.checkUserLogin()
        // returns true; the other entries open without a login.
        switch (v.getId()) {
            case R.id.userLayout:
                if (activity.checkUserLogin()) {
                    ProfileActivity.start(activity);
                }
                break;
            case R.id.vipLayout:
                if (activity.checkUserLogin()) {
                    PayActivity.start(activity);
                }
                break;
            case R.id.movieLayout:
                if (activity.checkUserLogin()) {
                    MovieActivity.start(activity);
                }
                break;
            case R.id.draftLayout:
                if (activity.checkUserLogin()) {
                    // When both grants already exist, the request returns granted at once and goes
                    // straight to the drafts; otherwise the explanation dialog is shown first.
                    if (permissions.isGranted( Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            && permissions.isGranted( Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        requestStoragePermission();
                    } else {
                        activity.showPermissionDialog("存储权限使用说明",
                                "草稿箱将读取本地保存的音视频等草稿文件，应用需要获取存储空间权限。点击\"确定\"后请设置或同意权限申请",
                                new PromptDialog.OnCloseListener() {
                                    @Override
                                    public void onClick(Dialog dialog, boolean confirm) {
                                        dialog.dismiss();
                                        // Cancelling only closes the dialog, and no permission
                                        // request is made.
                                        if (confirm) {
                                            requestStoragePermission();
                                        }
                                    }
                                });
                    }
                }
                break;
            case R.id.versionLayout:
                UpgradeManager.getInstance().checkUpgrade(activity, false);
                break;
            case R.id.protocolLayout:
                WebPageActivity.start(activity, new WebPageArgument("用户协议", AgreementUrls.userAgreement));
                break;
            case R.id.privacyLayout:
                WebPageActivity.start(activity, new WebPageArgument("隐私协议", AgreementUrls.privacyAgreement));
                break;
            case R.id.feedbackLayout:
                FeedbackActivity.start(activity);
                break;
            case R.id.waterMarkLayout:
                if (activity.checkUserLogin()) {
                    LogoSettingsActivity.start(activity);
                }
                break;
            case R.id.handrawCourseLayout:
                HandrawCourseActivity.start(activity);
                break;
            case R.id.purgeLayout:
                showClearCacheDialog();
                break;
            default:break;
        }
    }

    private void showClearCacheDialog() {
        // The dialog's close callback handles both buttons; onClearCacheConfirmed dismisses it and
        // acts only on confirm.
        new PromptDialog(activity, "释放缓存数据？",
                (dialog, confirm) -> onClearCacheConfirmed(dialog, confirm))
                .show();
    }

    //权限申请
    private void requestStoragePermission() {
        // RxPermissions emits one Boolean for the pair, which is true only when both permissions
        // are granted.
        permissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                .subscribe(granted -> onStoragePermissionResult(granted), error -> ignoreError(error));
    }

    /**
     * The throws clause matches the Rx consumer signature; the request's errors are dropped, so a
     * failure opens neither drafts nor settings.
     */
    private static void ignoreError(Throwable error) throws Exception {
        //忽略错误
    }

    //授权回调
    private void onStoragePermissionResult(Boolean granted) throws Exception {
        // The SDK check runs before DraftActivity starts, so the draft screen opens after that
        // init.
        if (granted) {
            SDKHandler.get().checkAndInit();
            DraftActivity.start(activity);
        } else {
            // A denial sends the user to the app's system settings page to grant storage by hand.
            activity.startAppSettingIntentActivity(activity);
        }
    }

    /**
     * Click handler for the QQ range; because updateDrawState is left empty, the underline and
     * blue colour come only from the other two spans.
     */
    private class CopyQqSpan extends ClickableSpan {

        @Override
        public void updateDrawState(TextPaint paint) {
            //不应用默认的链接样式
        }

        @Override
        public void onClick(View widget) {
            ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            // Copies the full qq string resource, not the tip text around it.
            cm.setText(getString(R.string.qq));
            showToast("QQ群号已复制");
        }
    }

    private void onClearCacheConfirmed(Dialog dialog, boolean confirm) {
        // The dialog is dismissed on both buttons; the two caches are cleared only on confirm.
        dialog.dismiss();
        if (confirm) {
            FileManager.get().cleanCache();
            LocalFileManager.cleanCache();
            showToast("已释放缓存数据");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMineEvent(MessageEvent event){
        if(event.getCode() == MessageEvent.LOGIN ||  event.getCode() == MessageEvent.PAY_SUCCESS
                || event.getCode() == MessageEvent.EXIT_APP) {
            // These three codes only re-render from LocalData without a network call, e.g. after
            // EXIT_APP clears the cache the views show the logged-out state.
            refreshUserInfoViews();
        } else if (event.getCode() == MessageEvent.REFRESH_USER_INFO){
            // REFRESH_USER_INFO fetches first; the views update only when the response arrives.
            fetchUserInfo();
        }
    }

    private void fetchUserInfo() {
        ObservableDecorator.decorateRx2(RequestClient.getInstance().getFolkMe())
                .subscribe(new ApiObserver<UserInfoResponse>() {
                    @Override
                    public void onResult(UserInfoResponse result) {
                        UserInfo userInfo = result.getData();
                        // A response without data leaves both the cache and the views unchanged.
                        if (userInfo != null) {
                            LocalData.get().setUserInfo(userInfo);
                            refreshUserInfoViews();
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        // Fetch failures are only printed; the views keep showing the cached info.
                        t.printStackTrace();
                    }
                });
    }

    private void refreshUserInfoViews() {
        UserInfo userInfo = LocalData.get().getUserInfo();
        if (userInfo != null) {
            Glide.with(this)
                    .asBitmap()
                    .load(userInfo.getPortrait())
                    .apply(new RequestOptions().placeholder(R.drawable.head_ico).centerCrop())
                    .into(avatarView);
            String id = userInfo.getId();
            // parseInt needs a decimal id; the pattern pads it to six digits, e.g. id "42" gives
            // "SN000042", while a longer id such as "1234567" stays in full.
            String sn = "SN" + new DecimalFormat("000000").format(Integer.parseInt(id));
            // An empty nickname shows as "暂无", e.g. "暂无(SN000042)".
            nameView.setText(ColorParser.defaultIfEmpty(userInfo.getNickname(), "暂无") + "(" + sn + ")");
            // The status is compared to "NORMAL" ignoring case; any other status, including null,
            // shows the ordinary-member badge.
            if ("NORMAL".equalsIgnoreCase(userInfo.getStatus())) {
                Drawable vip2 = getResources().getDrawable(R.drawable.setting_vip2);
                vip2.setBounds(0, 0, vip2.getMinimumWidth(), vip2.getMinimumHeight());
                vipView.setCompoundDrawablesWithIntrinsicBounds(vip2, null, null, null);
                String serviceEnd = TimeDateUtils.formatServerTime(userInfo.getServiceEnd());
                // If the end time formats to empty, the label is just "高级会员" with no suffix.
                if (!TextUtils.isEmpty(serviceEnd)) {
                    // When getPeriod of end against start is 500 or more, the membership shows as
                    // permanent instead of an end date.
                    if (TimeDateUtils.getPeriod(userInfo.getServiceEnd(), userInfo.getServiceStart()) >= 500) {
                        serviceEnd = "  永久";
                    } else {
                        serviceEnd = "  " + serviceEnd + "到期";
                    }
                }
                vipView.setText("高级会员" + serviceEnd);
            } else {
                Drawable vip1 = getResources().getDrawable(R.drawable.setting_vip1);
                vip1.setBounds(0, 0, vip1.getMinimumWidth(), vip1.getMinimumHeight());
                vipView.setCompoundDrawablesWithIntrinsicBounds(vip1, null, null, null);
                vipView.setText("普通会员");
            }
        } else {
            // No cached user: the placeholder avatar and a login hint are shown.
            avatarView.setImageResource(R.drawable.head_ico);
            nameView.setText("未登录");
            vipView.setText("点击头像登录");
        }
    }

}
