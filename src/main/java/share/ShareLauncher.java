/*
 * Sends a plain-text share intent either straight to a named activity of one app or through the
 * system chooser. Both paths build the same ACTION_SEND text intent and add
 * FLAG_ACTIVITY_NEW_TASK, so the held context need not be an Activity.
 */
package share;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.pelvovik.R;

import app.media.TimeUtils;

/** Shares a text: to one app's share screen when that app is installed, or through the system's chooser. */
public class ShareLauncher {

    private final Context context;

    public ShareLauncher(Context context) {
        this.context = context;
    }

    private static Intent textIntent(String message) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // A null message is sent as an empty text rather than left out of the intent.
        intent.putExtra(Intent.EXTRA_TEXT, message == null ? "" : message);
        return intent;
    }

    private boolean isInstalled(String packageName) {
        try {
            // getPackageInfo throws NameNotFoundException when no package of that name is
            // installed, which turns the lookup into the boolean.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** appName: the string resource of the app's name, told when the app is not installed. */
    public void shareToApp(String message, String packageName, String activityName, int appName) {
        if (!isInstalled(packageName)) {
            TimeUtils.showToast(context, context.getString(R.string.vepub_share_plat_not_found, context.getString(appName)));
            return;
        }
        Intent intent = textIntent(message);
        // The explicit component skips the chooser and opens that app's share screen directly.
        intent.setComponent(new ComponentName(packageName, activityName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException | SecurityException e) {
            e.printStackTrace();
            TimeUtils.showToast(context, context.getString(R.string.vepub_share_plat_not_found, context.getString(appName)));
        }
    }

    public void shareToOthers(String message) {
        Intent chooser = Intent.createChooser(textIntent(message), context.getString(R.string.vemultitrack_share_video_title));
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }
}
