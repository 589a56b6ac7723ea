/*
 * Base for this package's activities. It wraps the base context with the stored app language and
 * builds a PermissionHelper in onCreate, whose cancel and success callbacks go to the overridable
 * onPermissionDenied and onPermissionGranted hooks. It tracks isActive across the lifecycle and
 * gives subclasses helpers for typed view lookup, fragment replacement, toasts and animated
 * visibility changes. The permission methods use the helper, so they work only once onCreate has
 * run.
 */
package com.pelvovik.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import androidx.annotation.IdRes;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pelvovik.R;
import com.pelvovik.base.AbsActivity;
import com.pelvovik.model.PermissionInfo;
import com.dalrivio.api.manager.ChangeLanguageHelper;

import app.edit.ui.PermissionHelper;

import java.util.ArrayList;

import app.media.TimeFormatter;
import app.media.DialogUtils;

public abstract class BaseActivity extends AbsActivity {
    /**
     * Null until onCreate builds it, so calling any permission method before super.onCreate would
     * throw a NullPointerException.
     */
    protected PermissionHelper permissionHelper;
    public String tag = "baseActivity";
    public String logTag = tag;

    /**
     * 是否是前后台状态
     */
    protected boolean isActive = false;

    @Override
    protected void attachBaseContext(Context newBase) {
        // The incoming context is replaced by one set to the stored app language before the
        // activity uses it, so resources resolve in that language.
        super.attachBaseContext(ChangeLanguageHelper.attachBaseContext(newBase,
                ChangeLanguageHelper.getAppLanguage(newBase)));
    }

    /**
     * The cast to T is unchecked, so asking for the wrong view type fails with ClassCastException
     * at the caller's assignment, not here.
     */
    protected <T extends View> T findView(@IdRes int id) {
        return findViewById(id);
    }

    public void replaceFragment(int id, Fragment fragment) {
        FragmentManager fragmentManager = this.getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(id, fragment);
        // commitAllowingStateLoss lets the replace go through even after the state has been saved,
        // at the cost that the change can be lost if the activity is later restored.
        transaction.commitAllowingStateLoss();
    }


    @Override
    public void finish() {
        super.finish();
        // Zero for both resources turns off the exit animation that would otherwise follow finish.
        overridePendingTransition(0, 0);
    }

    public void requestAllPermissions() {
        // Asks for the helper's full required list with the toast flag on.
        requestPermissions2(getRequiredPermissions(), true);
    }

    /**
     * 请求权限
     */
    public void requestPermissions2(ArrayList<PermissionInfo> list, boolean toast) {
        permissionHelper.requestPermissions(list, toast);
    }

    public boolean hasAllPermissions() {
        return permissionHelper.hasMissingMediaPermission();
    }

    public String formatTime(int time) {
        return TimeFormatter.format(time, true, true);
    }

    public ArrayList<PermissionInfo> getRequiredPermissions() {
        return permissionHelper.getRequiredPermissions();
    }

    protected void onPermissionGranted() {
    }

    /**
     * Closes any dialog and shows the cancel message, then finishes 100 ms later through a new
     * Handler on the calling thread's looper.
     */
    protected void onPermissionDenied() {
        DialogUtils.dismissDialog();
        showToast2(getString(R.string.vecamera_permission_alert_cancel));
        new Handler().postDelayed(this::finishActivity, 100);
    }

    public void showToastRes(@StringRes int resource) {
        showToast2(getString(resource));
    }

    public void showToast2(String msg) {
        // Passes the application context and a null second argument, with the short toast
        // duration.
        DialogUtils.showToast(getApplicationContext(), null, msg, Toast.LENGTH_SHORT);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Maps the helper's outcomes onto the two hooks: onCancel to onPermissionDenied and
        // onSuccess to onPermissionGranted.
        permissionHelper = new PermissionHelper(this, null, new PermissionHelper.ResultListener() {
            @Override
            public void onCancel() {
                onPermissionDenied();
            }

            @Override
            public void onSuccess() {
                onPermissionGranted();
            }
        });
        isActive = true;
    }

    @TargetApi(34)
    public void requestMediaPermission() {
        permissionHelper.showMediaPermissionFlow();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isActive = false;
        System.gc();
        System.runFinalization();
    }


    @Override
    protected void onResume() {
        super.onResume();
        isActive = true;
    }

    /**
     * A missing view is ignored. A running animation is cleared first. A new one is loaded only
     * when animationID is positive and the visibility really changes: VISIBLE to GONE with an
     * animation attaches it, but VISIBLE to VISIBLE attaches nothing.
     */
    protected void setViewVisibility(int id, int visibility, int animationID) {
        View itemView = findViewById(id);
        if (itemView != null) {
            itemView.clearAnimation();
            int old = itemView.getVisibility();
            if (animationID > 0 && old != visibility) {
                Animation anima = AnimationUtils.loadAnimation(this, animationID);
                itemView.setAnimation(anima);
            }
            itemView.setVisibility(visibility);
        }
    }

    public void setViewShown(int id, boolean visibility) {
        // Passes animation 0, so it never animates, and false maps to GONE rather than INVISIBLE.
        setViewVisibility(id, visibility ? View.VISIBLE : View.GONE, 0);
    }

    public void clickView(View view) {

    }

    private void finishActivity() {
        finish();
    }
}
