/*
 * Wires the activity's five share buttons to ShareLauncher. Four buttons call shareToApp with a
 * fixed target package, activity class and title string resource; the fifth calls shareToOthers.
 * shareContent is read when a button is clicked, so setShareContent may be called any time after
 * construction; if it is never called, null is passed.
 */
package app.editor;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.pelvovik.R;

import share.ShareLauncher;

public class ShareMenu {

    /**
     * The activity passed to the constructor; each click builds a new ShareLauncher with it.
     */
    private Context context;
    private String shareContent;

    public ShareMenu(Activity activity) {
        context = activity;
        activity.findViewById(R.id.shareDy).setOnClickListener(this::shareToDouyin);
        activity.findViewById(R.id.shareQQ).setOnClickListener(this::shareToQq);
        activity.findViewById(R.id.shareWecaht).setOnClickListener(this::shareToWechat);
        activity.findViewById(R.id.shareks).setOnClickListener(this::shareToKuaishou);
        activity.findViewById(R.id.shareOther).setOnClickListener(this::shareMore);
    }

    private void shareToDouyin(View v) {
        launchShare(shareContent, "com.ss.android.ugc.aweme", "com.ss.android.ugc.aweme.share.SystemShareActivity", R.string.vemultitrack_share_dy_title);
    }

    private void shareToQq(View v) {
        launchShare(shareContent, "com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity", R.string.vemultitrack_share_qq);
    }

    private void shareToWechat(View v) {
        launchShare(shareContent, "com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI", R.string.vemultitrack_share_wechat);
    }

    private void shareToKuaishou(View v) {
        launchShare(shareContent, "com.smile.gifmaker", "com.yxcorp.gifshow.activity.UriRouterActivity", R.string.vemultitrack_share_ks);
    }


    private void shareMore(View v) {
        shareText(shareContent);
    }

    /**
     * destTitle is a string resource id, passed through unchanged.
     */
    private void launchShare(String message, String packageName, String activityName, int destTitle) {
        ShareLauncher shareLauncher = new ShareLauncher(context);
        shareLauncher.shareToApp(message, packageName, activityName, destTitle);
    }

    private void shareText(String message) {
        ShareLauncher shareLauncher = new ShareLauncher(context);
        shareLauncher.shareToOthers(message);
    }

    /**
     * Replaces the text that later clicks will share.
     */
    public void setShareContent(String n) {
        shareContent = n;
    }
}
