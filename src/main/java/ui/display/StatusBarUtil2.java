/*
 * Sets up the window's system bars for an AppCompatActivity. setImmersive applies the style only
 * on API 23 and later, and setBarStyle picks flags and system UI settings from its two booleans
 * before colouring both bars.
 */
package ui.display;

import android.graphics.Color;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

public class StatusBarUtil2 {

    public static void setImmersive(AppCompatActivity parent, int statusColor, int navBarColor, boolean customStatusBar) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setBarStyle(parent, false, false, statusColor, navBarColor, customStatusBar);
        }
    }

    public static void setBarStyle(final AppCompatActivity activity, boolean bStatusBar, boolean bNavigation,
                                   int statusColor, int navColor, boolean customStatusBar) {
        try {
            final Window window = activity.getWindow();
            // Only three combinations change anything: a shown status bar with hidden navigation
            // returns early without colouring.
            if (bStatusBar && bNavigation) {
				window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
						| WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
				// The third argument tells the helper whether the status colour is fully
				// transparent.
				ImmersiveBarHelper.applySystemUi(activity, true, true, statusColor == Color.TRANSPARENT, customStatusBar);
				window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			} else if (!bStatusBar && !bNavigation) {
				// requestFeature must run before the content view is set; if it throws, the empty
				// catch skips everything after it, colours included.
				window.requestFeature(Window.FEATURE_NO_TITLE);
				window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
					   | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

				ImmersiveBarHelper.applySystemUi(activity, false, false, statusColor == Color.TRANSPARENT, customStatusBar);
				window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			}else if(!bStatusBar) {
				window.requestFeature(Window.FEATURE_NO_TITLE);
				window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
					   | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

				ImmersiveBarHelper.applySystemUi(activity, false, true, statusColor == Color.TRANSPARENT, customStatusBar);
				window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			}else {
				return;
			}
			// The colours are applied only after one of the three branches ran.
			window.setStatusBarColor(statusColor);
			window.setNavigationBarColor(navColor);
        } catch (Exception r0) {
		}
    }

}
