/*
 * Wires five share buttons in the activity layout to handlers. Four of them target one named
 * package and activity after checking that the app is installed, and the fifth hands the file to
 * the system share sheet. setFilePath must be called first. Each share resolves the path through
 * UriPathResolver, reduces its MIME type to a category wildcard and builds a file URI with
 * FileUriProvider. A missing app shows a message, and any other failure is printed rather than
 * propagated.
 */
package share;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;

import com.vecore.base.lib.utils.FileUtils;
import com.dalrivio.publik.R;
import com.dalrivio.publik.utils.TimeUtils;
import com.dalrivio.publik.utils.UriPathResolver;

import java.io.File;

/**
 * 分享到抖音、快手、微信、QQ
 */
public class ShareHelper {

    /**
     * Read when a button is clicked, so a later setFilePath call changes what subsequent shares
     * send.
     */
    private String filePath; // 分享文件路径
    private Context context;

    /**
     * When shareDy is present, the other four views are looked up without null checks, so a layout
     * containing shareDy must contain them all.
     */
    public ShareHelper(Activity activity) {
        this.context = activity;
        View shareDy = activity.findViewById(R.id.shareDy);
        if (shareDy != null) {
            shareDy.setOnClickListener(this::shareToDouyin);
            activity.findViewById(R.id.shareQQ).setOnClickListener(this::shareToQQ);
            activity.findViewById(R.id.shareWecaht).setOnClickListener(this::shareToWeChat);
            activity.findViewById(R.id.shareks).setOnClickListener(this::shareToKuaishou);
            activity.findViewById(R.id.shareOther).setOnClickListener(this::shareToOther);
        }
    }

    private String resolveMimeType(String filePath) {
        String type = FileUtils.getMimeType(filePath);
        if (type.startsWith("video")) {
            return "video/*";
        } else if (type.startsWith("image")) {
            return "image/*";
        } else if (type.startsWith("audio")) {
            return "audio/*";
        } else {
            return "*/*";
        }
    }

    private static boolean isAppInstalled(Context context, String packageName) {
        boolean installed;
        try {
            PackageManager pm = context.getPackageManager();
            // A NameNotFoundException from this lookup is taken to mean the package is not
            // installed.
            pm.getPackageInfo(packageName, PackageManager.GET_GIDS);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            installed = false;
        }
        return installed;
    }

    // 分享到抖音
    private void shareToDouyin(View view) {
        // Each platform handler supplies a package, an activity class and a name resource; the
        // name appears only in the not-installed message.
        shareToApp(filePath, "com.ss.android.ugc.aweme",
                "com.ss.android.ugc.aweme.share.SystemShareActivity",
                R.string.vepub_share_dy_title);

    }

    // 分享到QQ
    private void shareToQQ(View view) {
        shareToApp(filePath,
                "com.tencent.mobileqq",
                "com.tencent.mobileqq.activity.JumpActivity",
                R.string.vepub_share_qq);
    }

    // 分享到微信
    private void shareToWeChat(View view) {
        shareToApp(filePath,
                "com.tencent.mm",
                "com.tencent.mm.ui.tools.ShareImgUI",
                R.string.vepub_share_wechat);

    }

    // 分享到快手
    private void shareToKuaishou(View view) {
        shareToApp(filePath,
                "com.smile.gifmaker",
                "com.yxcorp.gifshow.activity.UriRouterActivity",
                R.string.vepub_share_ks);
    }

    // 分享到其他应用
    private void shareToOther(View view) {
        shareToSystem(filePath);
    }


    // 通用分享方法
    private void shareToApp(String path, String packageName, String activityName, int strId) {
        // Shares to one explicit component only when its package is installed; otherwise it shows
        // the not-installed message with the platform name filled in.
        try {
            if (isAppInstalled(context, packageName)) {
                String filePath = UriPathResolver.resolveUriString(context, path);
                // The MIME type is taken from the resolved path, not the raw one stored by
                // setFilePath.
                String mime = resolveMimeType(filePath);
                SystemShare.ShareBuilder shareBuilder = new SystemShare.ShareBuilder(context);
                shareBuilder.setContentType(mime)
                        .setShareFileUri(FileUriProvider.getFileUri(context, mime, new File(filePath)))
                        .setShareToComponent(packageName, activityName)
                        .setTitle(context.getString(R.string.vepub_share_video_title))
                        .build()
                        .shareBySystem();
            } else {
                TimeUtils.showMessage(context, context.getString(R.string.vepub_share_plat_not_found,
                        context.getString(strId)));
            }
        } catch (Exception e) {
            // Every exception, including one from a null path or MIME lookup, is printed and the
            // click does nothing further.
            e.printStackTrace();
        }
    }

    // 系统分享方法
    private void shareToSystem(String path) {
        // Same steps as shareToApp but with no target component or install check, so the system
        // chooses the receiving app.
        try {
            String filePath = UriPathResolver.resolveUriString(context, path);
            String mime = resolveMimeType(filePath);
            SystemShare.ShareBuilder shareBuilder = new SystemShare.ShareBuilder(context);
            shareBuilder.setContentType(mime)
                    .setShareFileUri(FileUriProvider.getFileUri(context, mime, new File(filePath)))
                    .setTitle(context.getString(R.string.vepub_share_video_title))
                    .build()
                    .shareBySystem();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 设置文件路径（需要在调用分享前设置）
    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

}
