/*
 * Shows a floating overlay window that holds a fixed block of text and takes up the full width and
 * half the height of the screen. Each start command tries to add the window. shownView tracks the
 * one window currently attached, so a repeat start does nothing while it is shown, and closing the
 * window lets a later start add a new one. The window is added only when overlay permission is
 * granted; otherwise the start is silently ignored. Either the close view or onDestroy removes the
 * window, whichever comes first.
 */
package com.dalmeren.teleprompter.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import utils.PermissionUtils;

import com.dalmeren.ui.R;

public class FloatServices extends Service {

    private WindowManager.LayoutParams layoutParams;
    private WindowManager windowManager;
    /**
     * This is non-null only while the overlay is attached, which both blocks a second addView and
     * stops a second removeView.
     */
    private View shownView;

    /**
     * This fixed multi-line text is what the overlay's scrollTextView displays.
     */
    String poemText = "沁园春·雪\n" +
            "作者：毛泽东\n\n" +
            "北国风光，千里冰封，万里雪飘。\n" +
            "望长城内外，惟余莽莽；大河上下，顿失滔滔。\n" +
            "山舞银蛇，原驰蜡象，欲与天公试比高。\n" +
            "须晴日，看红装素裹，分外妖娆。\n" +
            "江山如此多娇，引无数英雄竞折腰。\n" +
            "惜秦皇汉武，略输文采；唐宗宋祖，稍逊风骚。\n" +
            "一代天骄，成吉思汗，只识弯弓射大雕。\n" +
            "俱往矣，数风流人物，还看今朝。";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A start command inflates and adds the overlay window unless one is already shown.
        showFloatView();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service does not support binding and works only through start
        // commands.
        return null;
    }

    @Override
    public void onDestroy() {
        // The close button may already have removed the view and cleared shownView, so removal
        // happens only if the view is still attached.
        if (shownView != null) {
            windowManager.removeView(shownView);
            shownView = null;
        }
        super.onDestroy();
    }


    private void showFloatView() {
        if (shownView != null) {
            return;
        }

        // Without overlay permission the method returns without showing anything or reporting why.
        if (Settings.canDrawOverlays(this)) {
            windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            View floatView = LayoutInflater.from(this).inflate(R.layout.layout_teleprompter_float, null);

            floatView.getLayoutParams();

            View closeMenu = floatView.findViewById(R.id.closeMenu);
            closeMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This removes only the window and leaves the service running; clearing
                    // shownView lets the next start command show it again.
                    windowManager.removeView(floatView);
                    shownView = null;
                }
            });

            TextView scrollTextView = (TextView) floatView.findViewById(R.id.scrollTextView);
            scrollTextView.setText(poemText);
            layoutParams = new WindowManager.LayoutParams();
            // Android O and later require TYPE_APPLICATION_OVERLAY for app overlays, while older
            // versions use TYPE_PHONE.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
            }
            // The NOT_FOCUSABLE flag keeps key input with the app underneath, and NOT_TOUCH_MODAL
            // passes touches outside the window through to it.
            layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                    | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                    | WindowManager.LayoutParams.FLAG_FULLSCREEN;
            layoutParams.format = PixelFormat.RGBA_8888;
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            // The height is half the value PermissionUtils reports; for example, a height of 1920
            // gives a window 960 pixels tall.
            layoutParams.height = PermissionUtils.getScreenHeight(this) / 2;

            layoutParams.x = 0;
            layoutParams.y = 0;
            windowManager.addView(floatView, layoutParams);
            shownView = floatView;
        }
    }
}
