package tcq;

import android.app.Activity;
import android.content.Intent;

/**
 * Opens the teleprompter (提词器) from the function list: the prompter list screen, told the app's
 * icon, whether the user is a VIP (under EXTRA_VIP, the key the prompter screens read) and the
 * user's id. The screen is named by class name, as the manifest declares it.
 */
public final class TcqLauncher {
    private final Activity activity;
    private int icon;
    private boolean vip;
    private String userId;

    private TcqLauncher(Activity activity) {
        this.activity = activity;
    }

    public static TcqLauncher with(Activity activity) {
        return new TcqLauncher(activity);
    }

    public TcqLauncher setIcon(int icon) {
        this.icon = icon;
        return this;
    }

    public TcqLauncher setVip(boolean vip) {
        this.vip = vip;
        return this;
    }

    public TcqLauncher setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public void start() {
        Intent intent = new Intent();
        intent.setClassName(activity, "com.xs.prompter.activity.PrompterListActivity");
        intent.putExtra("EXTRA_ICON", icon);
        intent.putExtra("EXTRA_VIP", vip);
        intent.putExtra("EXTRA_USER_ID", userId);
        activity.startActivity(intent);
    }
}
