/*
 * Gets the user's screen-capture consent through MediaProjectionManager and hands the outcome back
 * to a caller as a Bundle over a local broadcast. requestScreenCapture registers a one-shot
 * receiver on "screen_Capture_filter" and then starts this activity in a new task. onCreate shows
 * the consent screen only on a fresh start, not on recreation. onActivityResult broadcasts the
 * granted extras, or null, and finishes. The two flags decide whether onDestroy sends an empty
 * broadcast so the caller is not left waiting.
 */
package com.pelvovik.demo.recorder.core.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.vecore.base.lib.utils.LogUtil;

import app.callback.BundleCallback;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class VerifyActivity extends Activity {
    /**
     * Set when state is saved and cleared on restart; while set, onDestroy stays silent because a
     * recreated instance may still receive the result.
     */
    private boolean nGiveUpEnableCheck = false;
    /**
     * Becomes true once this instance has broadcast the consent result, so onDestroy does not send
     * a second, empty broadcast.
     */
    private boolean needBroadcastResult = false;

    /**
     * The receiver is registered before the activity starts so no broadcast is missed, and it
     * unregisters itself after the first delivery, so each call yields at most one callback; the
     * bundle is null on refusal or when the activity ends without a result.
     */
    public static void requestScreenCapture(Context context, BundleCallback callback) {
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Bundle bundle = intent.getBundleExtra("ar_auth_bundle");
                callback.onResult(bundle);
                LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
            }
        }, new IntentFilter("screen_Capture_filter"));
        Intent start = new Intent(context, VerifyActivity.class);
        // Needed because the context passed in need not be an Activity.
        start.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(start);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.i("VerifyActivity", "onActivityResult: " + requestCode + " " + resultCode + " nGiveUpEnableCheck:" + nGiveUpEnableCheck + " " + this + " data:" + data);
        // Code 1 is the request code used in onCreate; any other result is ignored here.
        if (requestCode == 1) {
            needBroadcastResult = true;
            // The instance that gets the result always sends it, even after its state was saved:
            // before Android 9 the result comes ahead of onRestart.
            Intent intent = new Intent("screen_Capture_filter");
            if (resultCode == Activity.RESULT_OK) {
                intent.putExtra("ar_auth_bundle", data.getExtras());
            } else {
                intent.putExtra("ar_auth_bundle", (Bundle) null);
            }
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Each new instance starts with no result sent, including one recreated after rotation.
        needBroadcastResult = false;
        LogUtil.i("VerifyActivity", "onCreate: " + this);
        // On recreation the consent screen is not launched again; the earlier request's result is
        // expected in onActivityResult.
        if (savedInstanceState != null) {
            LogUtil.i("VerifyActivity", "onCreate:  " + savedInstanceState.getString("data_key"));
        } else {
            MediaProjectionManager mediaProjectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            startActivityForResult(mediaProjectionManager.createScreenCaptureIntent(), 1);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.i("VerifyActivity", "onDestroy: " + nGiveUpEnableCheck + " " + needBroadcastResult + " " + this);
        // This broadcast has no "ar_auth_bundle" extra, so getBundleExtra returns null and the
        // caller sees the same outcome as a refusal.
        if (!nGiveUpEnableCheck && !needBroadcastResult) {
            Intent intent = new Intent("screen_Capture_filter");
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // The marker is only read back for logging in onCreate.
        outState.putString("data_key", "rotate");
        // Once state is saved, this instance does not broadcast from onDestroy, unless it is
        // restarted without being recreated.
        nGiveUpEnableCheck = true;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        nGiveUpEnableCheck = false;
    }
}
