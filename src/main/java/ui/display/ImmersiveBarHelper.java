package ui.display;

import android.app.Activity;
import android.view.View;

/**
 * The system bars' visibility for StatusBarUtil2: hides the status bar and the navigation bar that
 * are not shown, lays the content under a transparent status bar, and asks for dark status-bar
 * icons when the screen draws its own (light) status bar.
 */
public class ImmersiveBarHelper {

    public static void applySystemUi(Activity activity, boolean showStatusBar, boolean showNavigation,
                                     boolean transparentStatus, boolean customStatusBar) {
        View decor = activity.getWindow().getDecorView();
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        if (!showStatusBar) {
            flags |= View.SYSTEM_UI_FLAG_FULLSCREEN;
        }
        if (!showNavigation) {
            flags |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }
        if (transparentStatus) {
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        }
        if (customStatusBar) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }
}
