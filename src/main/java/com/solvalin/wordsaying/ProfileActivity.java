/*
 * Displays the signed-in user's profile from locally stored UserInfo and offers logout and account
 * cancellation. Both exit paths clear LocalData, broadcast EXIT_APP and start MainActivity.
 * Cancellation only adds a one-second progress dialog and makes no server call. Nickname or motto
 * edits return through onActivityResult. updateProfile sends them to the server, and on success
 * writes them into the views and announces USER_CHANGED.
 */
package com.solvalin.wordsaying;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import util.ColorParser;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dalmeren.common.BaseActivity;
import com.dalmeren.common.entity.UserInfo;
import com.dalmeren.component.PromptDialog;
import com.dalmeren.data.LocalData;
import com.dalmeren.data.MessageEvent;
import com.dalmeren.request.ApiObserver;
import com.dalmeren.request.ObservableDecorator;
import com.dalmeren.request.StringResult;
import com.dalmeren.view.RoundAngleImageView;
import com.solvalin.wordsaying.request.RequestClient;

import com.solvalin.wordsaying.request.ProfileBody;

import java.text.DecimalFormat;

import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.Subscribe;

public class ProfileActivity extends BaseActivity implements View.OnClickListener {
    RoundAngleImageView avatarView;
    TextView userIdText;
    TextView nicknameText;
    TextView genderText;
    TextView mottoText;

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, ProfileActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Matching is case-insensitive: "male" gives 男, "female" gives 女, and any other non-empty
     * value blanks the text. A null or empty gender leaves the current text unchanged.
     */
    private void showGender(String gender) {
        if (!TextUtils.isEmpty(gender)) {
            String genderLabel = "";
            if ("MALE".equalsIgnoreCase(gender)) {
                genderLabel = "男";
            } else if ("FEMALE".equalsIgnoreCase(gender)) {
                genderLabel = "女";
            }
            genderText.setText(genderLabel);
        }
    }

    /**
     * Shows nothing when no UserInfo is stored. The avatar is loaded as a center-cropped bitmap,
     * with head_ico as the placeholder.
     */
    private void loadUserInfo() {
        UserInfo userInfo = LocalData.get().getUserInfo();
        if (userInfo != null) {
            Glide.with(this)
                    .asBitmap()
                    .load(userInfo.getPortrait())
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.head_ico)
                            .centerCrop())
                    .into(avatarView);
            String userId = userInfo.getId();
            // The id must parse as an int, or parseInt throws NumberFormatException. The pattern
            // pads to at least seven digits without truncating, so "42" becomes "0000042" and then
            // "SN0000042".
            userId = new DecimalFormat("0000000").format(Integer.parseInt(userId));
            userIdText.setText("SN" + userId);
            nicknameText.setText(ColorParser.orDefault(userInfo.getNickname(), "暂无"));
            showGender(userInfo.getGender());
            mottoText.setText(ColorParser.orDefault(userInfo.getMotto(), ""));
        }
    }

    /**
     * The dialog closes either way. On confirm, local data is cleared before EXIT_APP is broadcast
     * and MainActivity is started.
     */
    private void onLogoutConfirmed(Dialog dialog, boolean confirmed) {
        dialog.dismiss();
        if (confirmed) {
            LocalData.get().clear();
            sendEvent(MessageEvent.EXIT_APP);
            MainActivity.start(this);
        }
    }

    private void showLogoutDialog() {
        new PromptDialog(activity, "确定要退出应用吗？", (dialog, confirmed) -> {
            ProfileActivity.this.onLogoutConfirmed(dialog, confirmed);
        }).show();
    }

    private void onCancelAccountConfirmed(Dialog dialog, boolean confirmed) {
        dialog.dismiss();
        if (confirmed) {
            cancelAccount();
        }
    }

    /**
     * Affects only local state. After 1000 ms it dismisses the progress dialog, shows a toast,
     * then clears data, broadcasts EXIT_APP and opens MainActivity, which is the same end state as
     * logout.
     */
    private void cancelAccount() {
        showProgressDialog("正在清除账号数据...");
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissProgressDialog();

                showToast("账号已注销");

                LocalData.get().clear();
                sendEvent(MessageEvent.EXIT_APP);
                MainActivity.start(ProfileActivity.this);
            }
        }, 1000);
    }

    private void showCancelAccountDialog() {
        // The same PromptDialog callback as logout, with the buttons relabeled. Only a confirmed
        // result reaches cancelAccount.
        new PromptDialog(activity, "尊敬的用户，账号注销后当前缓存数据将被清除，QQ或微信账号绑定后可继续使用，谢谢使用。", (dialog, confirmed) -> {
            ProfileActivity.this.onCancelAccountConfirmed(dialog, confirmed);
        })
                .setNegativeButton("继续使用")
                .setPositiveButton("确定注销")
                .show();
    }

    @Override
    protected void initViews() {
        setTitleBar("个人信息", true);
        avatarView = (RoundAngleImageView) findViewById(R.id.avatarImage);
        userIdText = (TextView) findViewById(R.id.userIdText);
        nicknameText = (TextView) findViewById(R.id.nicknameText);
        genderText = (TextView) findViewById(R.id.genderText);
        mottoText = (TextView) findViewById(R.id.mottoText);
        findViewById(R.id.logout).setOnClickListener(this);
        findViewById(R.id.logoff).setOnClickListener(this);
        loadUserInfo();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Uses only OK results with request code 4097, so data must then be non-null. The "field"
        // extra picks the attribute: "nickname" or "motto" updates that one field with "content",
        // and any other value is ignored.
        if (Activity.RESULT_OK == resultCode) {
            if (4097 == requestCode) {
                String field = data.getStringExtra("field");
                String content = data.getStringExtra("content");
                if ("nickname".equals(field)) {
                    updateProfile(null, content, null, null);
                } else if ("motto".equals(field)) {
                    updateProfile(null, null, null, content);
                }
            }
        }
    }

    /**
     * Only non-empty arguments are set on the ProfileBody, so a null argument leaves that field
     * unset in the request. After the server replies, the same non-empty values are applied to the
     * views and USER_CHANGED is broadcast.
     */
    private void updateProfile(String portrait, String nickname, String gender, String motto) {
        ProfileBody request = new ProfileBody();
        if (!TextUtils.isEmpty(portrait)) {
            request.setPortrait(portrait);
        }
        if (!TextUtils.isEmpty(nickname)) {
            request.setNickname(nickname);
        }
        if (!TextUtils.isEmpty(gender)) {
            request.setGender(gender);
        }
        if (!TextUtils.isEmpty(motto)) {
            request.setMotto(motto);
        }
        ObservableDecorator.decorateRx2(RequestClient.getInstance().createFolk(request))
                .subscribe(new ApiObserver<StringResult>() {
                    @Override
                    public void onResult(StringResult value) {
                        if (!TextUtils.isEmpty(portrait)) {
                            Glide.with(ProfileActivity.this)
                                    .asBitmap()
                                    .load(portrait)
                                    .apply(new RequestOptions()
                                            .placeholder(R.drawable.head_ico)
                                            .centerCrop())
                                    .into(avatarView);
                        }
                        if (!TextUtils.isEmpty(nickname)) {
                            nicknameText.setText(nickname);
                        }
                        if (!TextUtils.isEmpty(gender)) {
                            showGender(gender);
                        }
                        if (!TextUtils.isEmpty(motto)) {
                            mottoText.setText(motto);
                        }
                        sendEvent(MessageEvent.USER_CHANGED);
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.logout:
                showLogoutDialog();
                break;
            case R.id.logoff:
                showCancelAccountDialog();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Object event) {
    }
}
