/*
 * Provides the abstract base activity that the app's screens extend. It sets up window styling,
 * login and payment events on the EventBus, loading and prompt dialogs, runtime permission
 * requests, files opened from other apps, cutout results, placement of overlay video layers for
 * export, and property panels for text lines, caption animations, shapes and the logo.
 * setContentView creates the title bar, loading dialog and RxPermissions and only then calls the
 * subclass's initViews, so those fields stay null until a layout is set. onCreate registers with
 * EventBus and AppManager, and onDestroy undoes both registrations. Every editing panel built here
 * goes to showMenuContent, and hideMenuContentLayout, showMenuContent, setPlaySpeed, onTextChange
 * and onLineKadianFinish are empty hooks that subclasses override to host the panels and react to
 * edits.
 */
package com.dalmeren.common;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.ColorInt;
import androidx.annotation.Keep;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import helper.AppManager;
import utils.BitmapFileUtils;
import com.dalrivio.publik.utils.FileUtils2;
import app.util.Logger;
import app.edit.ui.PermissionHelper;
import app.resource.ResourceUtils;

import app.picker.callbacks.ResultListener;
import app.editor.model.MenuAction;
import app.util2.ToastUtils2;

import com.dalmeren.audio.AudioEditActivity;
import com.dalmeren.common.entity.UserInfo;
import com.dalmeren.component.ImportAudioDialog;
import com.dalmeren.component.LoadingDialog2;
import com.dalmeren.component.PromptDialog;
import com.dalmeren.component.TitleBuilder;
import com.dalmeren.data.LocalData;
import com.dalmeren.data.MessageEvent;
import com.dalmeren.data.NamedCount;
import com.dalmeren.data.RequestCode;
import com.dalmeren.face.AdConstants;
import com.dalmeren.koutu.KouTuEditActivity;
import com.dalmeren.moments.LayerPositionInfo;
import com.dalmeren.request.ObservableDecorator;
import com.dalmeren.subtitles.AudioConvertTextActivity;
import com.dalmeren.subtitles.ChatVideoActivity;
import com.dalmeren.subtitles.HandWriteVideoActivity;
import com.dalmeren.subtitles.subviews.SettingBackgroundView;
import com.dalmeren.subtitles.subviews.SettingShapeView;
import com.dalmeren.subtitles.subviews.SettingTextView;
import com.dalmeren.subtitles.subviews.SettingWordKadianView;
import com.dalmeren.ui.DalmerenUI;
import com.dalmeren.ui.R;
import com.dalmeren.ui.SDKHandler;
import com.lansosdk.box.LSOVideoOption;
import com.lansosdk.box.Layer;
import com.lansosdk.videoeditor.archApi.DrawPadAllExecute2;
import com.lansosdk.videoeditor.archApi.LanSongFileUtil;
import com.lansosdk.videoeditor.oldVersion.DrawPadView;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.valnero.animation.LineInfoListDrawer;
import com.valnero.animation.captions.CaptionAnimationStyles;
import com.valnero.animation.captions.CaptionStyle;
import com.valnero.animation.data.EditInfo;
import com.valnero.animation.data.LineInfo;
import com.valnero.animation.data.LogoInfo;
import com.valnero.animation.data.WordInfo;
import com.valnero.animation.data.WordProgress;
import com.valnero.animation.utils.EditTextUtils;
import com.valnero.animation.utils.PicFilterUtils;
import com.valnero.animation.utils.PointUtils;
import com.valnero.animation.widget.DrawPadViewPlayer;
import com.valnero.animation.widget.LogoView;
import com.valnero.animation.widget.chat.ChatBitmapCacheLoader;
import com.valnero.animation.widget.handdraw.GestureInfo;
import com.valnero.animation.widget.material.MaterialTextLineInfo;
import com.valnero.animation.widget.material.img.DongHuaRoleDrawUnit;
import com.valnero.animation.widget.material.img.ImgDrawUnit;
import com.valnero.animation.widget.material.shape.Circle;
import com.valnero.animation.widget.material.shape.CornerRectangle;
import com.valnero.animation.widget.material.shape.Line;
import com.valnero.animation.widget.material.shape.Ring;
import com.valnero.animation.widget.material.shape.RoundRectangle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import io.reactivex.disposables.Disposable;

import org.greenrobot.eventbus.ThreadMode;

import callback.SettingChangedListener;
import com.luck.picture.lib.config.PictureMimeType;
import rx.Observable;
import rx.Subscriber;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import logo.LogoSetting;

import io.reactivex.observers.DisposableObserver;

/**
 * Implements PermissionResultListener so that the outcome PermissionHelper reports from
 * onRequestPermissionsResult comes back to this activity, which then relays it to the listener
 * that checkNeedPermission stored last.
 */
@Keep
public abstract class BaseActivity extends AppCompatActivity implements PermissionHelper.PermissionResultListener {
    /**
     * Only setMainActivity writes this flag and only isMianActivity reads it; it defaults to
     * false.
     */
    protected boolean isMain;
    /**
     * Created in setContentView, so requestPermissionDo and doPermissionEvent need a layout to
     * have been set before they run.
     */
    public RxPermissions rxPermissions;
    /**
     * Holds the same object as this and is assigned in onCreate; dialogs and toasts use it as
     * their context, including from runnables posted with runOnUiThread.
     */
    protected Activity activity;
    /**
     * Stored by kouTu and invoked from onActivityResult when the cutout editor returns; a second
     * kouTu call before the first result replaces it, so only the latest callback is reached.
     */
    private MediaSelector.KouTuCallback mKouTuCallback;
    protected TitleBuilder titleBuilder;
    /**
     * A single loading dialog shared by every showProgressDialog overload; message, cancelable
     * flag and image are set on this one instance, so a later call overrides what an earlier one
     * set while it is showing.
     */
    protected LoadingDialog2 progressDialog;
    /**
     * Replaced each time setKadian runs, so subclasses always see the most recent beat panel here.
     */
    protected SettingWordKadianView mSettingWordKadianView;
    /**
     * Target of onSuccess, onFailed and onShouldShow; it stays null until checkNeedPermission is
     * called, and until then the three relays do nothing.
     */
    private PermissionHelper.PermissionResultListener permissionCallBack;
    /**
     * Process-wide cache instance that the first activity finding it uninitialised sets up with
     * the application context.
     */
    private ChatBitmapCacheLoader imageLoader;

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        // The layout is inflated first so that TitleBuilder and initViews can find their views;
        // calling setContentView again creates a new title bar, loading dialog and RxPermissions.
        super.setContentView(layoutResID);
        titleBuilder = new TitleBuilder(this);
        // activity is assigned in onCreate, so setContentView has to run after super.onCreate for
        // this dialog to get the activity as its context.
        progressDialog = new LoadingDialog2(activity);
        rxPermissions = new RxPermissions(this);
        // Subclasses look up views here and can already use titleBuilder, progressDialog and
        // rxPermissions.
        initViews();
    }

    /**
     * Sets the title and, when showBack is true, a back icon that finishes the activity; returns
     * the builder so callers can add more items, and only works after setContentView has created
     * titleBuilder.
     */
    protected TitleBuilder setTitleBar(String title, boolean showBack) {
        titleBuilder.setTitle(title);
        if(showBack){
            titleBuilder.setLeftImage(R.drawable.nav_back_ico_nor, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        return titleBuilder;
    }
    /**
     * Always shows the back icon, but the caller's listener decides what a tap does instead of
     * finishing.
     */
    protected TitleBuilder setTitleBar(String title, View.OnClickListener onClickListener) {
        titleBuilder.setTitle(title);
        titleBuilder.setLeftImage(R.drawable.nav_back_ico_nor, onClickListener);
        return titleBuilder;
    }

    /**
     * Called once from setContentView after the layout exists; this is the place for view lookups
     * and listeners.
     */
    protected abstract void initViews();

    /**
     * Subclasses return true to draw content under the status bar; onCreate then makes the bar
     * transparent instead of white.
     */
    protected boolean showInStatusBar(){
        return false;
    }
    /**
     * The default asks for dark status bar icons; subclasses with a dark header return false.
     */
    protected boolean isLightMode(){
        return true;
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void setLightMode(boolean lightMode) {
        Window window = getWindow();
        View decorView = window.getDecorView();
        if (lightMode) {
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() & (~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR));
        }
    }
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each activity registers itself here, so a posted MessageEvent reaches every live
        // BaseActivity; the unregister in onDestroy must stay paired with this call or the bus
        // keeps a reference to the destroyed activity.
        EventBus.getDefault().register(this);
        AppManager.getInstance().register(this);
        activity = this;
        imageLoader = ChatBitmapCacheLoader.getInstance();
        // The cache is a singleton, so it is initialised only by the first activity that sees it
        // uninitialised, using the application context rather than this activity.
        if (!imageLoader.isInited()) {
            imageLoader.init(DalmerenUI.getContext());
        }
        // The icon mode is applied first, and the branch below ORs the layout flags onto the
        // resulting visibility, so the light-status-bar bit set here survives.
        setLightMode(isLightMode());
        if(showInStatusBar()){
            // LAYOUT_STABLE with LAYOUT_FULLSCREEN lets the content extend behind the status bar,
            // and the fully transparent colour lets that content show through.
            getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility()
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            setStatusBarColor(0x00000000);
        }else{
            setStatusBarColor(getResources().getColor(R.color.white));
        }
    }

    /**
     * Overridable hook; onCreate sends both its transparent and its white colour through here, so
     * a subclass can change the colour in either case.
     */
    protected void setStatusBarColor(@ColorInt int color) {
        getWindow().setStatusBarColor(color);
    }

    @Override
    protected void onDestroy() {
        // Unregistering comes first so no further events reach this activity during teardown;
        // dismissProgressDialog goes through runOnUiThread, which on the UI thread runs at once,
        // so the dialog is closed before super.onDestroy.
        AppManager.getInstance().unregister(this);
        EventBus.getDefault().unregister(this);
        dismissProgressDialog();
        super.onDestroy();
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MessageEvent event){
        if(event.getCode() == MessageEvent.NEED_LOGIN){
            doLogout();
        }
    }

    public void doLogout() {
        // Clears all of LocalData, not just the user info, and then broadcasts LOGOUT to the other
        // subscribers.
        LocalData.get().clear();
        sendEvent(MessageEvent.LOGOUT);
    }

    public boolean checkUserVip(){
        // Returns true only for a logged-in VIP user. A logged-out user causes NEED_LOGIN through
        // checkUserLogin, a logged-in non-VIP causes NEED_PAY, and in both cases the result is
        // false.
        if(checkUserLogin()){
            if (isUserVip()) {
                return true;
            }
            sendEvent(MessageEvent.NEED_PAY);
        }
        return false;
    }

    public boolean checkUserLogin() {
        // Posting NEED_LOGIN is a side effect of this check, and it makes onEvent in every
        // registered activity call doLogout.
        if (!isUserLogin()) {
            sendEvent(MessageEvent.NEED_LOGIN);
            return false;
        }
        return true;
    }
    public boolean isUserLogin() {
        return LocalData.get().isLogin();
    }
    public boolean isUserVip() {
        // If no UserInfo is stored, the user does not count as a VIP.
        UserInfo userInfo = LocalData.get().getUserInfo();
        return userInfo != null && userInfo.isVip();
    }

    // Not getUserId(): Context has a hidden int getUserId() that a String one cannot override.
    public String getLoginUserId() {
        // Returns null when no user info is stored, for example after doLogout cleared LocalData.
        UserInfo userInfo = LocalData.get().getUserInfo();
        return userInfo == null ? null : userInfo.getId();
    }

    public void sendEvent(int code) {
        // All overloads post on the default bus, and the subscribers run on the main thread
        // because onEvent asks for ThreadMode.MAIN.
        EventBus.getDefault().post(new MessageEvent(code));
    }
    public void sendEvent(int code,Bundle bundle) {
        EventBus.getDefault().post(new MessageEvent(code,bundle));
    }
    public void sendEvent(MessageEvent event) {
        // A null event is ignored instead of being posted.
        if(event != null) {
            EventBus.getDefault().post(event);
        }
    }

    public void selectImage(final MediaSelector.MediaCallback callBack) {
        // Opens the image gallery and passes only the path of the first picked item to the
        // callback; cancelling or an empty selection never calls the callback.
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .selectionMode(1)
                .imageEngine(GlideImageLoader.getInstance())
                .forResult(new ResultListener<LocalMedia>() {
                    @Override
                    public void onConfirm(List<LocalMedia> images) {
                        if (images != null && images.size() > 0) {

                            LocalMedia image = images.get(0);
                            callBack.onMediaCaptured(image.getPath());


                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }

    public void startAppSettingIntentActivity(Context context) {
        // Opens this app's details page in the system settings, where the user can grant
        // permissions by hand; the package name comes from the passed context and the activity is
        // started from this one.
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        startActivity(intent);
    }

    /**
     * 计算状态栏高度
     */
    public int getStatusBarHeight() {
        // Looks up the platform dimension status_bar_height by name and returns 0 when the
        // identifier is not found.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return getResources().getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    /**
     * Sets the status bar color.
     */
    public void setSystemStatusColor(int color) {
        // color is a colour resource id resolved through ContextCompat.getColor, not an ARGB
        // value; the translucent flag is cleared and DRAWS_SYSTEM_BAR_BACKGROUNDS is added so that
        // setStatusBarColor takes effect.
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, color));
    }

    public void setSystemStatusTextColor(boolean dark) {
        // Runs only on versions above M. The flags are assigned outright instead of OR-ed in, so
        // every other visibility flag on the decor view is cleared as well; dark true asks for
        // dark icons through the light-status-bar flag.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            View decor = getWindow().getDecorView();
            if (dark) {
                decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } else {
                decor.setSystemUiVisibility(0);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if(outState != null) {
            // Removing the saved fragment state stops the system from restoring fragments on
            // recreation, so fragments are always rebuilt from scratch. This AndroidX keeps it in
            // its saved-state registry's bundle.
            outState.remove("android:support:fragments");
            Bundle registry = outState.getBundle("androidx.lifecycle.BundlableSavedStateRegistry.key");
            if(registry != null) registry.remove("android:support:fragments");
        }
    }

    private String getPosID() {
        return AdConstants.getBannerPosId();
    }

    private FrameLayout.LayoutParams getUnifiedBannerLayoutParams() {
        // Uses the full screen width and a height of width divided by 6.4; a 1080-pixel-wide
        // screen gives 1080 by 169, since 168.75 rounds up.
        Point screenSize = new Point();
        getWindowManager().getDefaultDisplay().getSize(screenSize);
        return new FrameLayout.LayoutParams(screenSize.x, Math.round(screenSize.x / 6.4F));
    }

    /****************************************** 其他 ********************************************/
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // PermissionHelper receives this activity as its listener, so the outcome comes back
        // through onSuccess, onFailed or onShouldShow below and is then relayed; requestCode plays
        // no part in that routing.
        PermissionHelper.onRequestResult(this, permissions, grantResults, this);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onSuccess() {
        if(permissionCallBack != null) {
            permissionCallBack.onSuccess();
        }
    }

    @Override
    public void onFailed() {
        if(permissionCallBack != null) {
            permissionCallBack.onFailed();
        }
    }

    @Override
    public void onShouldShow() {
        if(permissionCallBack != null) {
            permissionCallBack.onShouldShow();
        }
    }

    public void showProgressDialog(){
        // Shows the shared dialog as non-cancelable and leaves its message as an earlier call set
        // it.
        showProgressDialog(false);
    }
    public void showProgressDialog(final String msg){
        // Every overload posts to the UI thread, so worker threads can call it; nothing is shown
        // once the activity is finishing, and because show is called only when the dialog is
        // hidden, a repeated call just updates the text.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(!activity.isFinishing() && progressDialog != null){
                    progressDialog.setMessage(msg);
                    if(!progressDialog.isShowing()) {
                        progressDialog.show();
                    }
                }
            }
        });
    }
    public void showProgressDialog(final int res,final String msg){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(!activity.isFinishing() && progressDialog != null){
                    // The image is set on the shared dialog, so it stays for later shows that do
                    // not set their own image.
                    progressDialog.setImageRes(res);
                    progressDialog.setMessage(msg);
                    if(!progressDialog.isShowing()) {
                        progressDialog.show();
                    }
                }
            }
        });
    }
    public void showProgressDialog(boolean cancelable){
        // The flag is copied into a final local so the anonymous Runnable can capture it.
        final boolean cancelable_ = cancelable;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!activity.isFinishing() && progressDialog != null) {
                    progressDialog.setCancelable(cancelable_);
                    if (!progressDialog.isShowing()) {
                        progressDialog.show();
                    }
                }
            }
        });
    }
    public void showProgressDialog(boolean cancelable, final String msg){
        final boolean cancelable_ = cancelable;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!activity.isFinishing() && progressDialog != null) {
                    progressDialog.setMessage(msg);
                    progressDialog.setCancelable(cancelable_);
                    if (!progressDialog.isShowing()) {
                        progressDialog.show();
                    }
                }
            }
        });
    }
    public void dismissProgressDialog(){
        // Does not check isFinishing, so onDestroy can still close the dialog; a dismiss posted
        // from a worker thread runs after any show posted earlier, since both go through the UI
        // thread's queue.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    protected void decorateRx2(final DecorateTask task) {
        // Uses a fixed non-empty message, so this overload always shows the loading dialog while
        // the task runs.
        decorateRx2("素材导入中", task);
    }

    /**
     * 显示温馨提示
     */
    public void showTipsDialog(String msg) {
        // A single-button prompt whose button only closes the dialog, whatever confirmed reports.
        new PromptDialog(activity, msg, new PromptDialog.OnCloseListener() {
            @Override
            public void onClick(Dialog dialog, boolean confirmed) {
                dialog.dismiss();
            }
        }).setSingleButton("确定").setTitle("提示").show();
    }

    public void showToast(final CharSequence message) {
        // Posted to the UI thread so worker threads can call it; the toast uses the short
        // duration.
        runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void decorateRx2(String msg, final DecorateTask task) {
        // task.execute runs inside the source's subscribe, on whatever scheduler
        // ObservableDecorator.decorateRx2 applies. An exception thrown there is caught by RxJava's
        // create and routed to onError.
        io.reactivex.Observable source = io.reactivex.Observable.create(emitter -> {
            task.execute();
            emitter.onNext(true);
        });

        // An empty or null msg skips the dialog; dismissProgressDialog is still called on
        // completion and does nothing if no dialog is showing.
        if(!TextUtils.isEmpty(msg)) {
            showProgressDialog(false, msg);
        }
        ObservableDecorator.decorateRx2(source).subscribe(new DisposableObserver<Boolean>() {
            @Override
            public void onNext(@NonNull Boolean value) {
                // onFinish runs only after execute returned without throwing; on error only the
                // dialog is closed, so for callers the failure shows only as onFinish never being
                // called.
                dismissProgressDialog();
                task.onFinish();
            }

            @Override
            public void onError(@NonNull Throwable e) {
                dismissProgressDialog();
            }

            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * Work for decorateRx2: execute holds the work that goes through the decorated Observable, and
     * onFinish is called afterwards only after a normal return.
     */
    public interface DecorateTask {
        void execute();
        void onFinish();
    }

    public void showPermissionSettingsDialog(String desc) {
        // A two-button prompt; only confirming opens the app's settings page, and cancelling just
        // closes it.
        new PromptDialog(activity, desc, new PromptDialog.OnCloseListener() {
                    @Override
                    public void onClick(Dialog dialog, boolean confirmed) {
                        dialog.dismiss();
                        if (confirmed) {
                            startAppSettingIntentActivity(activity);
                        }
                    }
                }).setNegativeButton("取消")
                .setPositiveButton("设置").setTitle("提示").show();
    }

    public void showPermissionDialog(String title,String desc, PromptDialog.OnCloseListener onCloseListener) {
        // No button handling is added here, so the caller's listener has to dismiss the dialog
        // itself, as requestPermissionDo does.
        new PromptDialog(activity, desc, onCloseListener).setTitle(title).show();
    }

    public boolean isMianActivity(){
        return isMain;
    }

    public void setMainActivity(boolean isMain) {
        this.isMain = isMain;
    }

    /******************************************处理权限********************************************/

    public interface PermissionCallback {
        /**
         * Called only when every requested permission was granted; after a denial,
         * doPermissionEvent opens the settings page instead and this is not called.
         */
        void onGranted();
    }

    public void requestStoragePermissionDo(PermissionCallback permissionCallback) {
        // Asks for both external storage permissions behind one explanation dialog;
        // requestPermissionDo describes the flow.
        requestPermissionDo(permissionCallback,
                new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                },
                "存储权限使用说明",
                "为实现素材导入/导出，提供图像、音频、视频剪辑制作功能，应用需要获取存储空间权限。点击\"确定\"后请设置或同意权限申请");
    }

    public void requestCameraPermissionDo(PermissionCallback permissionCallback) {
        // Same flow for the camera permission alone.
        requestPermissionDo(permissionCallback, new String[]{
                        Manifest.permission.CAMERA
                }, "相机权限使用说明",
                "为实现图片素材导入，提供图像、视频剪辑制作功能，应用需要获取拍照权限。点击\"确定\"后请设置或同意权限申请");
    }

    public void requestStorageAndCameraPermissionDo(PermissionCallback permissionCallback) {
        // Requests storage and camera together, so the callback runs only when all three
        // permissions are granted.
        requestPermissionDo(permissionCallback,
                new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA
                },
                "相机、存储权限使用说明",
                "为实现素材导入/导出，提供图像、音频、视频剪辑制作功能，应用需要获取存储空间和拍照权限。点击\"确定\"后请设置或同意权限申请");
    }

    protected void requestPermissionDo(PermissionCallback permissionCallback,
                                       final String[] permissions,
                                       String title,
                                       final String text) {
        // If every permission is already granted, the system request starts at once without the
        // explanation; otherwise the explanation dialog comes first and the request starts only
        // when the user confirms. Declining ends the flow without calling the callback, and an
        // empty array counts as all granted.
        boolean granted = true;
        for (String permission : permissions) {
            if (!rxPermissions.isGranted(permission)) {
                granted = false;
                break;
            }
        }
        if (granted) {
            doPermissionEvent(permissionCallback, permissions);
        } else {
            showPermissionDialog(title, text, new PromptDialog.OnCloseListener() {
                @Override
                public void onClick(Dialog dialog, boolean confirmed) {
                    dialog.dismiss();
                    if (confirmed) {
                        doPermissionEvent(permissionCallback, permissions);
                    }
                }
            });
        }
    }

    protected void doPermissionEvent(final PermissionCallback permissionCallback, String... permissions) {
        // RxPermissions.request with several permissions emits one combined boolean that is true
        // only when all of them are granted; any denial opens the app settings page. The empty
        // error handler swallows errors, so neither branch runs then.
        rxPermissions.request(permissions)
                .subscribe(granted -> {
                    if (granted) {
                        permissionCallback.onGranted();
                    } else {
                        startAppSettingIntentActivity(activity);
                    }
                }, e -> {
                });
    }


    /**
     * Scales the crop so that its shorter side equals width, caps both sides at 1920, then rounds
     * each side to the nearest multiple of 16. Example: width 1080 with a 720 by 1280 crop gives
     * 1080 by 1920 with scale 1; 1080 rounds up to 1088, so the result is {1088, 1920}.
     */
    protected int[] getComposeDestSize(int width, int cropWidth, int cropHeight) {
        // An incoming width of 1088 is treated as 1080 before the proportional step.
        if (width == 1088) {
            width = 1080;
        }
        int destWidth, destHeight;

        // Landscape crops fix the height to width and derive the width; portrait or square crops
        // fix the width. For example, width 1080 with a 1920 by 1080 crop gives 1920 by 1080.
        if (cropWidth > cropHeight) {
            destHeight = width;
            destWidth = (int) (cropWidth * 1.0f * width / cropHeight);
        } else {
            destWidth = width;
            destHeight = (int) (width * 1.0f / cropWidth * cropHeight);
        }

        // Both sides are capped at 1920 and then rounded to the nearest multiple of 16
        float scaleHeight = destHeight > 1920 ? (1920.0f / destHeight) : 1;
        float scaleWidth = destWidth > 1920 ? (1920.0f / destWidth) : 1;
        // The smaller factor wins so the longer side ends up at 1920. For example, width 1080 with
        // a 1000 by 4000 crop gives 1080 by 4320, scale 1920/4320, then 480 by 1920, and both are
        // already multiples of 16.
        float scale = Math.min(scaleHeight, scaleWidth);

        destWidth = (int) (destWidth * scale);
        // The height is recomputed from the scaled width and the crop's aspect ratio, so both
        // sides share one scale factor before rounding.
        destHeight = (int) (cropHeight * (destWidth * 1.0f / cropWidth));
        // Remainders 1 to 7 round down and 8 to 15 round up: 1076 (remainder 4) becomes 1072, and
        // 1080 (remainder 8) and 1084 (remainder 12) both become 1088.
        int deltaDestWidth = destWidth % 16;
        if (deltaDestWidth > 0) {
            if (deltaDestWidth < 8) {
                destWidth -= deltaDestWidth;
            } else {
                destWidth += 16 - deltaDestWidth;
            }
        }
        int deltaDestHeight = destHeight % 16;
        if (deltaDestHeight > 0) {
            if (deltaDestHeight < 8) {
                destHeight -= deltaDestHeight;
            } else {
                destHeight += 16 - deltaDestHeight;
            }
        }
        return new int[]{destWidth, destHeight};
    }

    /**************************************** 素材导入 ****************************************/
    protected void onFileImport() {
        // Handles an ACTION_VIEW intent from another app that carries a content URI; any other
        // action or scheme does nothing. The file is copied through the decorated Observable into
        // the app's import folders, and the emitted NamedCount tags its kind with count 0 for
        // audio, 1 for font and 2 for JSON.
        Intent intent = getIntent();
        //获取intent的action
        String action = intent.getAction();
        //如果是除了APP自身的其他的应用的点击了而打开的
        if (Intent.ACTION_VIEW.equals(action)) {
            final Uri uri = intent.getData();
            if (uri != null && uri.getScheme().equals("content")) {
                showProgressDialog("文件处理中，请稍后");
                ObservableDecorator.decorate(Observable.create(new Observable.OnSubscribe<Object>() {
                    @Override
                    public void call(Subscriber<? super Object> emitter) {
                        ContentResolver resolver = getContentResolver();
                        try (InputStream input = resolver.openInputStream(uri)) {
                            File file = null;
                            NamedCount item = null;
                            String type = resolver.getType(uri);
                            // Audio files are named after the hash of the URI path plus the
                            // extension mapped from the MIME type, so opening the same URI again
                            // produces the same file name.
                            if (type.startsWith("audio")) {
                                int hashcode = uri.getPath().hashCode();

                                String fileName = hashcode + "." + MimeTypeMap.getSingleton().getExtensionFromMimeType(type);
                                file = new File(FileManager.get().getImportMusic(fileName));
                                item = new NamedCount(file.getAbsolutePath(), 0);
                            } else if (type.startsWith("font")) {
                                // Font files keep the original file name, which FileUtils2
                                // resolves from the URI to a path.
                                String orign = FileUtils2.getPathFromUri(BaseActivity.this, uri);
                                String fileName = new File(orign).getName();
                                file = new File(FileManager.get().getImportFile(fileName));
                                item = new NamedCount(file.getAbsolutePath(), 1);
                            } else if (TextUtils.equals(type, "application/json")) {
                                // JSON files get a new file created under the import root by
                                // LanSongFileUtil with a json extension.
                                file = new File(LanSongFileUtil.createFile(FileManager.getImportFileRoot(), "json"));
                                item = new NamedCount(file.getAbsolutePath(), 2);
                            }
                            // The copy runs only for a recognised type; any other MIME type leaves
                            // item null, which onNext reports as unsupported. The input stream is
                            // closed by the try-with-resources.
                            if (file != null) {
                                LanSongFileUtil.copyFile(input, new FileOutputStream(file));
                            }
                            emitter.onNext(item);

                        } catch (Exception e) {
                            // Any failure while reading or copying goes to onError, which closes
                            // the loading dialog and shows an error toast.
                            emitter.onError(null);
                        }
                    }
                })).subscribe(new Subscriber() {
                    /*这里订阅者被触发了*/
                    @Override
                    public void onError(Throwable e) {
                        dismissProgressDialog();
                        ToastUtils2.showShort(activity, "保存失败，请退出后重试");
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onNext(Object o) {
                        // Branches on the tag: audio opens a non-cancelable chooser whose
                        // selection goes to checkAndProcessImportAudio, a font only confirms that
                        // it can be picked from the local fonts, and JSON opens ChatVideoActivity
                        // with the copied path. A tagged result with an empty name is ignored.
                        dismissProgressDialog();
                        final NamedCount count = (NamedCount) o;
                        if (count == null) {
                            //不支持的文件
                            PromptDialog promptDialog = new PromptDialog(BaseActivity.this, "该文件不支持导入！", (dialog, confirmed) -> {
                                dialog.dismiss();
                            });
                            promptDialog.setSingleButton("确定");
                            promptDialog.show();
                        } else if (count.getCount() == 0 && !TextUtils.isEmpty(count.getName())) {
                            ImportAudioDialog dialog = new ImportAudioDialog(BaseActivity.this, new ImportAudioDialog.SelectListener() {
                                @Override
                                public void onSelectOperate(int type) {
                                    checkAndProcessImportAudio(type, count.getName());
                                }
                            });
                            dialog.setCancelable(false);
                            dialog.setTextVideoImg("home_text_video");
                            dialog.setHandWriteVideoImg("home_shouxie");
                            dialog.setAudioEditImg("home_audio_edit");
                            dialog.show();
                        } else if (count.getCount() == 1 && !TextUtils.isEmpty(count.getName())) {
                            PromptDialog promptDialog = new PromptDialog(BaseActivity.this, "字体文件导入成功！，请从本地字体中选择使用", (dialog, confirmed) -> {
                                dialog.dismiss();

                            });
                            promptDialog.setSingleButton("确定");
                            promptDialog.show();

                        } else if (count.getCount() == 2 && !TextUtils.isEmpty(count.getName())) {
                            ChatVideoActivity.start(BaseActivity.this, count.getName());
                        }

                    }

                });
            }
        }
    }

    protected void onAudioImport() {
        // Uses the same ACTION_VIEW and content-URI gate as onFileImport, but treats every file as
        // audio and shows no loading dialog while copying.
        Intent intent = getIntent();
        //获取intent的action
        String action = intent.getAction();
        //如果是除了APP自身的其他的应用的点击了而打开的
        if (Intent.ACTION_VIEW.equals(action)) {
            final Uri uri = intent.getData();
            if (uri != null && uri.getScheme().equals("content")) {
                ObservableDecorator.decorate(Observable.create(new Observable.OnSubscribe<Object>() {
                    @Override
                    public void call(Subscriber<? super Object> emitter) {
                        try {
                            ContentResolver resolver = getContentResolver();
                            InputStream input = resolver.openInputStream(uri);
                            // The name stem is the current time in milliseconds plus a random 1000
                            // to 2000. For example, a random value of 0.25 adds 1250, which makes
                            // it unlikely that two quick imports share a name.
                            long millis = System.currentTimeMillis() + Math.round((1.0f + Math.random()) * 1000);
                            String type = resolver.getType(uri);
                            String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(type);
                            String fileName = millis + "." + extension;
                            File file = new File(FileManager.get().getImportMusic(fileName));
                            // The copied file's absolute path is emitted; any failure, including a
                            // MIME type with no known extension, is reported through onError.
                            LanSongFileUtil.copyFile(input, new FileOutputStream(file));
                            emitter.onNext(file.getAbsolutePath());

                        } catch (Exception e) {
                            emitter.onError(null);
                        }
                    }
                })).subscribe(new Subscriber() {
                    /*这里订阅者被触发了*/
                    @Override
                    public void onError(Throwable e) {
                        dismissProgressDialog();
                        ToastUtils2.showShort(activity, "保存失败，请退出后重试");
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onNext(final Object o) {
                        dismissProgressDialog();
                        // An empty or null path shows nothing; otherwise the same three-way
                        // chooser as in onFileImport appears.
                        if (!TextUtils.isEmpty((String)o)) {
                            ImportAudioDialog dialog = new ImportAudioDialog(BaseActivity.this, new ImportAudioDialog.SelectListener() {
                                @Override
                                public void onSelectOperate(int type) {
                                    checkAndProcessImportAudio(type, (String) o);
                                }
                            });
                            dialog.setCancelable(false);
                            dialog.setTextVideoImg("home_text_video");
                            dialog.setHandWriteVideoImg("home_shouxie");
                            dialog.setAudioEditImg("home_audio_edit");
                            dialog.show();
                        }
                    }

                });
            }
        }
    }

    public static boolean isPermissionGranted(Activity context, String... params) {
        // Below M there are no runtime permissions, so the result is true; from M on it returns
        // false at the first permission not granted, and an empty list yields true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (int i = 0; i < params.length; i++) {
                //校验权限
                int hasPermission = ContextCompat.checkSelfPermission(context, params[i]);
                if (hasPermission != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    private void checkAndProcessImportAudio(int type, String name) {
        // Requires login: if the user is not logged in, checkUserLogin posts NEED_LOGIN and the
        // chosen import is dropped. Storage is requested through a new RxPermissions instance
        // rather than the field, and checkAndInit runs before any editor is opened.
        if(checkUserLogin()) {
            new RxPermissions(this).request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                    .subscribe(granted -> {
                        if (granted) {
                            SDKHandler.get().checkAndInit();
                            processImportAudio(type, name);
                        } else {
                            String desc = "为实现素材导入/导出，提供图像、音频、视频剪辑制作功能，" +
                                    "应用需要获取存储空间权限。点击\"确定\"后请设置或同意权限申请";

                            // A denial shows the explanation with a shortcut to the app settings
                            // instead of asking again.
                            showPermissionSettingsDialog(desc);
                        }
                    }, e -> {
                    });
        }
    }

    private void processImportAudio(int type, String name) {
        // type comes from the ImportAudioDialog selection. 1 asks whether to recognise subtitles
        // and then opens AudioConvertTextActivity or HandWriteVideoActivity with an empty list, 0
        // opens AudioConvertTextActivity directly, 2 opens AudioEditActivity, and any other value
        // does nothing.
        if (type == 1) {
            PromptDialog promptDialog = new PromptDialog(activity, "是否识别音频字幕？", (dialog, confirmed) -> {
                dialog.dismiss();
                if (confirmed) {
                    AudioConvertTextActivity.start(activity, name, false, 4105);
                } else {
                    HandWriteVideoActivity.start(activity, name, new ArrayList<>(), false);
                }
            });
            promptDialog.setNegativeButton("直接编辑").setPositiveButton("识别音频");
            promptDialog.show();
        } else if (type == 0) {
            AudioConvertTextActivity.start(this, name, true);
        } else if (type == 2) {
            AudioEditActivity.start(activity, name);
        }
    }

    public void checkNeedPermission(PermissionHelper.PermissionResultListener callBack, String... permissions) {
        // Stores the listener for the relays above and calls onSuccess at once only when
        // everything is already granted; otherwise this method makes no further call, and the
        // listener waits for results relayed through onRequestPermissionsResult.
        this.permissionCallBack = callBack;
        if (PermissionHelper.isAllGranted(this, permissions)) {
            callBack.onSuccess();
        }
    }

    public void kouTu(String path, MediaSelector.KouTuCallback mKouTuCallback) {
        // Checks the image before opening KouTuEditActivity: the file may be at most 4 MiB
        // (4,194,304 bytes), its shorter side at least 50 pixels and its longer side at most 4096.
        // Each rejection calls the callback with an empty path and shows a toast, so callers treat
        // an empty string as no result.
        this.mKouTuCallback = mKouTuCallback;
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (file.length() > 1024 * 1024 * 4) {
                mKouTuCallback.onKoutuFinish("");
                ToastUtils2.showShort(this, "请选择4兆以下的图片！");
                return;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            //不去真的解析图片，只是获取图片的头部信息，包含宽高等；
            options.inJustDecodeBounds = true;
            // If the file cannot be decoded, BitmapFactory sets both outWidth and outHeight to -1,
            // which then fails the 50-pixel check as too small.
            BitmapFactory.decodeFile(path, options);
            int imgWidth = options.outWidth;
            int imgHeight = options.outHeight;
            int min = imgHeight < imgWidth ? imgHeight : imgWidth;
            int max = imgHeight > imgWidth ? imgHeight : imgWidth;
            // For example, a 40 by 3000 image is rejected as too small and a 5000 by 100 image as
            // too large.
            if (min < 50) {
                mKouTuCallback.onKoutuFinish("");
                ToastUtils2.showShort(this, "图片尺寸过小");
                return;
            }
            if (max > 4096) {
                mKouTuCallback.onKoutuFinish("");
                ToastUtils2.showShort(this, "图片尺寸过大");
                return;
            }

            Intent intent = new Intent(BaseActivity.this, KouTuEditActivity.class);
            intent.putExtra("path", path);
            // The result comes back through onActivityResult under RequestCode.KOU_TU_EDIT, where
            // the stored callback receives the kou_tu_path extra.
            startActivityForResult(intent, RequestCode.KOU_TU_EDIT);
        } else {
            mKouTuCallback.onKoutuFinish("");
            ToastUtils2.showShort(this, "图片不存在！");
        }
    }

    /**
     * Request code KOU_TU_EDIT must match the one used in kouTu. Every other result is passed to
     * all fragments, nested ones included.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //如果回调来源是刚才那个意图
        if (requestCode == RequestCode.KOU_TU_EDIT && data != null) {
            // A missing extra gives null, which is still passed to the callback; a KOU_TU_EDIT
            // result without a data intent falls through to the fragment branch instead.
            String newPath = data.getStringExtra("kou_tu_path");
            if (mKouTuCallback != null) {
                mKouTuCallback.onKoutuFinish(newPath);
            }
        } else {
            // 不是来自当前自定义的活动
            FragmentManager fragmentManager = getSupportFragmentManager();
            // Each top-level fragment gets the result, followed depth-first by its children
            // through handleResult; null entries are logged and skipped.
            if (fragmentManager.getFragments() != null) {
                for (int i = 0; i < fragmentManager.getFragments().size(); i++) {
                    Fragment opFragment = fragmentManager.getFragments().get(i);
                    if (opFragment == null) {
                        Logger.info("weiyk", "Activity result no fragment exists for index: 0x" + Integer.toHexString(requestCode));
                    } else {
                        handleResult(opFragment, requestCode, resultCode, data);
                    }

                }
            }
        }
    }

    private void handleResult(Fragment opFragment, int requestCode, int resultCode, Intent data) {
        // The fragment receives the result before its children, and the recursion has no depth
        // limit, so fragments at every nesting level get it.
        opFragment.onActivityResult(requestCode, resultCode, data); //转移到fragment中的回调方法
        List<Fragment> childFragments = opFragment.getChildFragmentManager().getFragments();//找到第二层Fragment
        if (childFragments != null) {
            for (Fragment innerFragment : childFragments) {//递归调用，对2级3级等作处理
                if (innerFragment == null) continue;
                handleResult(innerFragment, requestCode, resultCode, data);
            }
        }
    }

    protected Layer drawVideoLayerForCompose(LayerPositionInfo overlayInfo, DrawPadAllExecute2 execute) {
        // Adds the overlay video to the export pad and then positions it for the pad's width; the
        // result is null for a null info or when the video option could not be created.
        if (overlayInfo == null) {
            return null;
        }
        Layer videoLayer = addLayerForCompose(overlayInfo, execute);
        videoLayer = resetVideoLayer(overlayInfo, videoLayer, execute.getPadWidth());
        return videoLayer;
    }

    protected Layer addLayerForPreview(LayerPositionInfo overlayInfo, DrawPadView view) {
        // Only sizes the preview layer from the crop and the container; unlike the export path, no
        // position, rotation or filter is applied here.
        RectF containerArea = overlayInfo.getContainerArea();
        RectF cropPercent = overlayInfo.getCropPercent();
        RectF layerArea = getLayerArea(cropPercent, containerArea, view.getWidth());
        return view.addVideoLayer((int) layerArea.width(), (int) layerArea.height(), null);
    }

    private Layer addLayerForCompose(LayerPositionInfo overlayInfo, DrawPadAllExecute2 execute) {
        // The overlay video loops and uses its own volume; a path that LSOVideoOption rejects is
        // printed and gives null, which resetVideoLayer passes through.
        LSOVideoOption option = null;
        try {
            option = new LSOVideoOption(overlayInfo.getPath());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        option.setAudioVolume(overlayInfo.getVideoVoice());
        option.setLooping(true);
        return execute.addVideoLayer(option);
    }

    protected Layer resetVideoLayer(LayerPositionInfo overlayInfo, Layer videoLayer, int padWidth) {
        // Scales the layer to the full uncropped video size from getLayerArea and applies the
        // overlay's filter. The visible rectangle then cuts it down to the crop, and the rotation
        // is applied last.
        if (videoLayer == null) {
            return null;
        }
        RectF containerArea = overlayInfo.getContainerArea();
        RectF cropPercent = overlayInfo.getCropPercent();
        RectF layerArea = getLayerArea(cropPercent, containerArea, padWidth);

        float drawWidth = layerArea.width();
        float drawHeight = layerArea.height();
        videoLayer.switchFilterTo(PicFilterUtils.getFilter(this, overlayInfo.getFilterIndex()));

        videoLayer.setScaledValue(drawWidth, drawHeight);
        float centerXPercent = containerArea.centerX();
        float centerYPercent = containerArea.centerY();
        // Container coordinates are stored on a reference 600 units wide and scaled by padWidth /
        // 600; for example, a container centred at x 300 with padWidth 1080 maps to centerX 540.
        float centerX = centerXPercent * padWidth / 600.0F;
        float centerY = centerYPercent * padWidth / 600.0F;
        //因为layer是以scale后的边框的center为旋转中心的，
        double dragAngle = overlayInfo.getRotation() * Math.PI / 180;
        Point originCenter = new Point((int) layerArea.centerX(), (int) layerArea.centerY());
        Point rotationCenter = new Point((int) centerX, (int) centerY);
        // The uncropped frame's centre is rotated about the visible container's centre by the
        // overlay angle in radians, and that rotated point becomes the layer position.
        Point rotatedCenter = PointUtils.rotate(originCenter, rotationCenter, dragAngle);
        videoLayer.setPosition(rotatedCenter.x, rotatedCenter.y);

        videoLayer.setVisibleRect(cropPercent.left, cropPercent.right, cropPercent.top, cropPercent.bottom);
        videoLayer.setRotation(overlayInfo.getRotation());
        return videoLayer;
    }

    /**
     * Returns the pad-pixel rectangle that the whole uncropped video must cover so that its
     * cropped part, with cropPercent as 0..1 fractions of the frame, exactly fills the container.
     * The full width is the container width divided by (right - left) and starts the left fraction
     * of that before the container; top and bottom work the same way.
     */
    private RectF getLayerArea(RectF cropPercent, RectF containerArea, int padWidth) {
        float leftPercent = cropPercent.left;
        float rightPercent = cropPercent.right;
        float topPercent = cropPercent.top;
        float bottomPercent = cropPercent.bottom;
        //4个角占屏幕宽度的百分比，转化为4个角占padWidth宽度的百分比，即视频处理的padWidth尺寸
        float containerLeftPercent = containerArea.left * padWidth / 600.0F;
        float containerTopPercent = containerArea.top * padWidth / 600.0F;
        float containerRightPercent = containerArea.right * padWidth / 600.0F;
        float containerBottomPercent = containerArea.bottom * padWidth / 600.0F;
        // Example: padWidth 600, container 100..400 and crop 0.25..0.75 give a container width of
        // 300, a full width of 600, and a result running from -50 to 550. A crop with left equal
        // to right, or top equal to bottom, divides by zero and yields infinite or NaN
        // coordinates.
        float lLeft = containerRightPercent - containerLeftPercent;
        float lBottom = containerBottomPercent - containerTopPercent;

        float lLeftSson1 = leftPercent / (leftPercent - rightPercent);
        float lBottomSson2 = topPercent / (topPercent - bottomPercent);
        float lLeftSson1Sub1 = (leftPercent - 1) / (leftPercent - rightPercent);
        float lBottomSson2Sub2 = (topPercent - 1) / (topPercent - bottomPercent);

        return new RectF(lLeft * lLeftSson1 + containerLeftPercent, lBottom * lBottomSson2 +
                containerTopPercent, lLeft * lLeftSson1Sub1 + containerLeftPercent, lBottom * lBottomSson2Sub2 + containerTopPercent);
    }


    /**
     * Routes every edit from the text panel to the LineInfoListDrawer, which applies it to its
     * lines; this path does not call onTextChange, unlike the overload without a drawer.
     */
    protected void modifyTextLine(LineInfoListDrawer lineInfoListDrawer, MaterialTextLineInfo lineInfo, DrawPadView mDrawPadView) {
        setLineInfo(lineInfoListDrawer, lineInfo, mDrawPadView);
    }


    /**
     * Empty hook, called after line start times from the beat panel have been applied.
     */
    protected void onLineKadianFinish() {

    }

    /**
     * Empty hook, called after most edits to line or animation properties so that a subclass can
     * redraw or save.
     */
    protected void onTextChange() {

    }

    /**
     * Each state carries its own payload type. Most carry a MenuAction whose string value is
     * parsed where a number is needed, 2 and 117 carry a String, 118 an Integer, and 157 and 159 a
     * LineInfo holding shadow or border values. A payload of another type throws
     * ClassCastException, and an unparsable value throws NumberFormatException.
     */
    private void setLineInfo(LineInfoListDrawer lineInfoListDrawer, MaterialTextLineInfo lineInfo, final DrawPadView mDrawPadView) {

        final LineInfo info = lineInfo.getLineInfo();

        SettingTextView mSettingTextView = new SettingTextView(BaseActivity.this);
        mSettingTextView.setUpForText(new SettingChangedListener() {
            @Override
            public void onSettingChanged(int state, Object o) {
                switch (state) {
                    case 62:
                        float lineMargin = Float.parseFloat(((MenuAction) o).getValue());
                        lineInfoListDrawer.changeLineMargin(BaseActivity.this, lineMargin);
                        break;
                    case 7:
                        String colorType = ((MenuAction) o).getValue();
                        lineInfoListDrawer.setColorType(BaseActivity.this, colorType);
                        break;
                    case 2:
                        String path = (String) o;
                        lineInfoListDrawer.setTextFont(BaseActivity.this, path);
                        break;
                    case 47:
                        int alignIndex = Integer.parseInt(((MenuAction) o).getValue());
                        // Alignment uses the pad view's current width and height, read at the
                        // moment of the change.
                        lineInfoListDrawer.changeAlign(BaseActivity.this, alignIndex, mDrawPadView.getWidth(), mDrawPadView.getHeight());
                        break;
                    case 4:
                        MenuAction action = (MenuAction) o;
                        lineInfoListDrawer.setMask(BaseActivity.this, action.getValue());
                        break;
                    case 117:
                        String text = (String) o;
                        lineInfoListDrawer.changeTextContent(BaseActivity.this, lineInfo, text);
                        break;
                    case 48:
                        float wordMargin = Float.parseFloat(((MenuAction) o).getValue());
                        lineInfoListDrawer.changeWordMargin(BaseActivity.this, wordMargin);
                        break;
                    case 73:
                        MenuAction action2 = (MenuAction) o;
                        lineInfoListDrawer.setMultiColorType(BaseActivity.this, action2.getValue());
                        break;
                    case 118:
                        lineInfoListDrawer.changeTextSize(BaseActivity.this, (Integer) o);
                        break;
                    case 3:
                        MenuAction action3 = (MenuAction) o;
                        lineInfoListDrawer.setTextGradientColors(BaseActivity.this, action3.getValue());
                        break;
                    case 155:
                        MenuAction action4 = (MenuAction) o;
                        lineInfoListDrawer.setTextShaderColor(BaseActivity.this, action4.getValue());
                        break;
                    case 157:
                        LineInfo shadowInfo = (LineInfo) o;
                        lineInfoListDrawer.changeTextShaderPosition(BaseActivity.this, shadowInfo.getShadowRadius(), shadowInfo.getShadowOffsetX(), shadowInfo.getShadowOffsetY());
                        break;
                    case 158:
                        MenuAction action5 = (MenuAction) o;
                        String borderColor = action5.getValue();
                        lineInfoListDrawer.changeBorderColor(BaseActivity.this, borderColor);
                        break;
                    case 159:
                        float borderWidth = ((LineInfo) o).getBorderWidth();
                        lineInfoListDrawer.changeBorderWidth(BaseActivity.this, borderWidth);
                        break;
                    case -1:
                        // State -1 closes the panel through the subclass hook and changes no
                        // property; every panel in this class treats -1 this way.
                        hideMenuContentLayout();
                        break;
                    default:
                        break;
                }
            }

        }, info);
        showMenuContent(mSettingTextView);

    }


    /**
     * Applies edits straight to the single LineInfo instead of a drawer and then calls
     * onTextChange; for 157 and 159 it only calls onTextChange and sets nothing on info.
     */
    private void setLineInfo(MaterialTextLineInfo lineInfo, final DrawPadView mDrawPadView) {
        final LineInfo info = lineInfo.getLineInfo();
        SettingTextView mSettingTextView = new SettingTextView(BaseActivity.this);
        mSettingTextView.setUpForText(new SettingChangedListener() {
            @Override
            public void onSettingChanged(int state, Object o) {
                switch (state) {
                    case 62:
                        float lineMargin = Float.parseFloat(((MenuAction) o).getValue());
                        info.setLineMargin(lineMargin);
                        onTextChange();
                        break;
                    case 7:
                        String colorType = ((MenuAction) o).getValue();
                        LineInfo.setColorType(colorType, info);
                        onTextChange();
                        break;
                    case 2:
                        String path = (String) o;
                        setTextFont(path, info);
                        onTextChange();
                        break;
                    case 47:
                        int alignIndex = Integer.parseInt(((MenuAction) o).getValue());
                        // Vertical lines take the index as a Y alignment and horizontal lines as
                        // an X alignment; onAlignIndexChange then recomputes the placement within
                        // the line's area for the pad size.
                        if (info.isVertical()) {
                            info.setAlignY(alignIndex);
                        } else {
                            info.setAlignX(alignIndex);
                        }
                        LineInfo.onAlignIndexChange(lineInfo.getArea(), info, mDrawPadView.getWidth(), mDrawPadView.getHeight());
                        onTextChange();
                        break;
                    case 4:
                        MenuAction action = (MenuAction) o;
                        info.setMask(action.getValue());
                        onTextChange();
                        break;
                    case 117:
                        String text = (String) o;
                        // New text switches the line back to normal render mode and drops its word
                        // infos, so per-word settings from the old text are discarded.
                        info.setStr(text);
                        info.setRenderMode(LineInfo.RENDER_MODE_NORMAL);
                        info.setWordInfos(null);
                        onTextChange();
                        break;
                    case 48:
                        float wordMargin = Float.parseFloat(((MenuAction) o).getValue());
                        info.setWordMargin(wordMargin);
                        onTextChange();
                        break;
                    case 73:
                        MenuAction action2 = (MenuAction) o;
                        LineInfo.setMultiColorType(action2.getValue(), info);
                        onTextChange();
                        break;
                    case 118:
                        info.setTextSize((int) o);
                        onTextChange();
                        break;
                    case 3:
                        MenuAction action3 = (MenuAction) o;
                        LineInfo.setTextGradientColors(action3.getValue(), info);
                        onTextChange();
                        break;
                    case 155:
                        MenuAction action4 = (MenuAction) o;
                        LineInfo.setTextShaderColor(action4.getValue(), info);
                        onTextChange();
                        break;
                    case 157:
                        onTextChange();
                        break;
                    case 158:
                        MenuAction action5 = (MenuAction) o;
                        String borderColor = action5.getValue();
                        info.setBorderColor(borderColor);
                        // Choosing a border colour while the width is 0 sets the width to 1 so
                        // that the border becomes visible; clearing the colour leaves the width as
                        // it was.
                        if (!TextUtils.isEmpty(borderColor) && info.getBorderWidth() == 0) {
                            info.setBorderWidth(1);
                        }
                        onTextChange();
                        break;
                    case 159:
                        onTextChange();
                        break;
                    case -1:
                        hideMenuContentLayout();
                        break;
                    default:
                        break;
                }
            }

        }, info);
        showMenuContent(mSettingTextView);

    }

    protected void modifyTextLine(MaterialTextLineInfo lineInfo, final DrawPadView mDrawPadView) {
        setLineInfo(lineInfo, mDrawPadView);
    }

    private void setTextFont(String path, LineInfo info) {
        // The font is set on the line and on every word info it has, so per-word rendering uses
        // the same font file.
        info.setFontPath(path);
        if (info.getWordInfos() != null) {
            for (WordInfo wordInfo : info.getWordInfos()) {
                wordInfo.setTypeface(path);
            }
        }
    }

    protected void setKadian(final ArrayList<LineInfo> lineInfoList) {
        // Builds a new beat panel over the given lines. Closing resets the preview speed to 1 and
        // closes the panel, 176 sets line start times, 149 sets per-word timing, and 61 changes
        // the preview speed when its payload is a MenuAction. Both maps are keyed by LineInfo id.
        mSettingWordKadianView = new SettingWordKadianView(BaseActivity.this);
        mSettingWordKadianView.setupKadianFragments(lineInfoList, new SettingChangedListener() {
            @Override
            public void onSettingChanged(int state, Object o) {
                switch (state) {
                    case -1:
                        setPlaySpeed(1);
                        hideMenuContentLayout();
                        break;
                    case 176:
                        HashMap<String, Long> Longmap = (HashMap<String, Long>) o;
                        processLineKadian(lineInfoList, Longmap);
                        onLineKadianFinish();
                        break;
                    case 149:
                        HashMap<String, ArrayList<Long>> map = (HashMap<String, ArrayList<Long>>) o;
                        processKadian(lineInfoList, map);
                        onTextChange();
                        break;
                    case 61:
                        if (o instanceof MenuAction) {
                            float speed = Float.parseFloat(((MenuAction) o).getValue());
                            setPlaySpeed(speed);
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        showMenuContent(mSettingWordKadianView);
    }

    private void processLineKadian(ArrayList<LineInfo> lineInfoList, HashMap<String, Long> map) {
        // Map values are 1000 times the unit of LineInfo begin time, and integer division
        // truncates them. A matched line begins at value / 1000, and the previous line's duration
        // is changed to end there, but only when the result is positive. Example: the previous
        // line begins at 2000 and the current value is 5,000,000, so the current line begins at
        // 5000 and the previous one lasts 3000.
        if (map != null && !map.isEmpty()) {
            // Lines are visited in list order, so the previous line's begin time has already been
            // updated in this pass when its duration is computed.
            for (int i = 0; i < lineInfoList.size(); i++) {
                LineInfo info = lineInfoList.get(i);
                if (map.containsKey(info.getId())) {
                    Long positions = map.get(info.getId());
                    info.setBeginTime(positions / 1000);
                    int lastIndex = i - 1;
                    if (lastIndex >= 0 && lastIndex < lineInfoList.size()) {
                        LineInfo lastInfo = lineInfoList.get(lastIndex);
                        if (positions / 1000 > lastInfo.getBeginTime()) {
                            lastInfo.setDuration(positions / 1000 - lastInfo.getBeginTime());
                        }
                    }
                }
            }
        }
    }

    private void processKadian(ArrayList<LineInfo> lineInfoList, HashMap<String, ArrayList<Long>> map) {
        // Builds each line's word progress as fractions of its duration: word j runs from its mark
        // to the next word's mark, and the last word runs to 1. A line with no entry or with fewer
        // marks than words is skipped and keeps its old ranges.
        if (map != null && !map.isEmpty()) {
            for (int i = 0; i < lineInfoList.size(); i++) {
                LineInfo info = lineInfoList.get(i);
                ArrayList<Long> positions = map.get(info.getId());
                // Newlines are removed before splitting, so they get no mark of their own.
                ArrayList<String> wordStrings = EditTextUtils.splitStrWidthEmoji(info.getStr().replace("\n", ""));
                if (positions != null && positions.size() >= wordStrings.size()) {
                    if (info.getWordProgressRange() == null) {
                        info.setWordProgressRange(new ArrayList<WordProgress>());
                    } else {
                        info.getWordProgressRange().clear();
                    }
                    long startTime = info.getBeginTime() * 1000;
                    // Example: begin 2000 and duration 4000 become 2,000,000 and 4,000,000; with
                    // marks 2,000,000, 3,000,000 and 4,000,000 for three words, the ranges are 0
                    // to 0.25, 0.25 to 0.5 and 0.5 to 1. A zero duration makes the fractions
                    // infinite or NaN.
                    long duration = info.getDuration() * 1000;
                    for (int j = 0; j < wordStrings.size(); j++) {
                        String word = EditTextUtils.getWord(wordStrings, j);
                        float startOff = (positions.get(j) - startTime) * 1.0f / duration;
                        int k = j + 1;
                        float endOff = 1;
                        if (k < wordStrings.size()) {
                            endOff = (positions.get(k) - startTime) * 1.0f / duration;
                        }
                        info.getWordProgressRange().add(new WordProgress(word, new float[]{startOff, endOff}));
                    }
                }
            }
        }
    }

    protected void setLineAnimation(final ArrayList<LineInfo> lineInfoList, final LineInfo info) {
        // Every change goes to info and, when the list is given, to each line in lineInfoList, so
        // all lines share one animation setting; some selections then hand a second panel to
        // showMenuContent.
        SettingBackgroundView mSettingBackgroundView = new SettingBackgroundView(BaseActivity.this);
        mSettingBackgroundView.setUpForLineEffect(info, new SettingChangedListener() {
            @Override
            public void onSettingChanged(int state, Object o) {
                switch (state) {
                    case -1:
                        hideMenuContentLayout();
                        break;
                    case 17:
                        // The animation type comes from the MenuAction value parsed as an integer
                        // and is stored before onTextChange, so the follow-up panels opened below
                        // already see the new type.
                        int position = Integer.parseInt(((MenuAction) o).getValue());
                        info.setAnimationType(position);
                        if (lineInfoList != null) {
                            for (LineInfo lineInfo : lineInfoList) {
                                lineInfo.setAnimationType(position);
                            }
                        }
                        onTextChange();
                        if (position == 27) {
                            setChangeColor(lineInfoList, info, "舞动文字颜色", "舞动文字描边");
                        } else if (position == 41) {
                            // The gesture panel reports to this same listener, so its gesture and
                            // size changes come back as states 51 and 52 below.
                            setHandDrawGesture(info, this);
                        } else if (position == 1) {
                            setChangeColor(lineInfoList, info, "卡拉ok变色", "卡拉ok描边");
                        } else if (CaptionAnimationStyles.isCircleAnimation(position)) {
                            setCircleAnimationPeriod(lineInfoList, info);
                        } else if (position == 132) {
                            setHandDrawGesture(info, this);
                        }
                        break;
                    case 179:
                        // The Float payload is unboxed and the pause is truncated to whole
                        // milliseconds as a long.
                        float endPauseTimeMs = (float) o;
                        info.setEndPauseTimeMs((long) endPauseTimeMs);
                        if (lineInfoList != null) {
                            for (LineInfo lineInfo : lineInfoList) {
                                lineInfo.setEndPauseTimeMs((long) endPauseTimeMs);
                            }
                        }
                        break;
                    case 18:
                        MenuAction action6 = (MenuAction) o;
                        if (!TextUtils.isEmpty(action6.getValue())) {
                            // A non-empty value decodes that drawable, forces animation type 13 on
                            // all lines, caches the bitmap under the value with 60 and 60 as size
                            // arguments, and opens the colour panel; an empty value only clears
                            // the emoji path and keeps the animation type.
                            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), ResourceUtils.getDrawableId(action6.getValue()));
                            info.setAnimationType(13);
                            info.setEmojiPath(action6.getValue());
                            if (lineInfoList != null) {
                                for (LineInfo lineInfo : lineInfoList) {
                                    lineInfo.setAnimationType(13);
                                    lineInfo.setEmojiPath(action6.getValue());
                                }
                            }
                            ChatBitmapCacheLoader.getInstance().putCacheBitmap(bitmap, action6.getValue(), 60, 60);
                            setChangeColor(lineInfoList, info, "跳动文字颜色", "跳动文字描边");
                        } else {
                            info.setEmojiPath(null);
                            if (lineInfoList != null) {
                                for (LineInfo lineInfo : lineInfoList) {
                                    lineInfo.setEmojiPath(null);
                                }
                            }
                        }
                        onTextChange();
                        break;
                    case 45:
                        MenuAction action8 = (MenuAction) o;
                        // The icon size is parsed once for info and again for each line in the
                        // list, with the same result.
                        int iconSize = Integer.parseInt(action8.getValue());
                        info.setJumpIconSize(iconSize);
                        if (lineInfoList != null) {
                            for (LineInfo lineInfo : lineInfoList) {
                                lineInfo.setJumpIconSize(Integer.parseInt(action8.getValue()));
                            }
                        }
                        onTextChange();
                        break;
                    case 51:
                        GestureInfo gestureInfo = (GestureInfo) o;
                        // Each line receives the result of a separate copy() call instead of the
                        // shared GestureInfo; a null gesture clears it on all lines.
                        info.setGestureInfo(gestureInfo == null ? null : gestureInfo.copy());
                        if (lineInfoList != null) {
                            for (LineInfo lineInfo : lineInfoList) {
                                lineInfo.setGestureInfo(gestureInfo == null ? null : gestureInfo.copy());
                            }
                        }
                        // A gesture with id 0 or more switches info to type 41 unless its type is
                        // already a hand-write type, and the list then takes info's type, so an
                        // existing hand-write type is kept for every line.
                        if (gestureInfo != null && gestureInfo.getId() >= 0) {
                            if (!CaptionAnimationStyles.isHandWriteAnimation(info.getAnimationType())) {
                                info.setAnimationType(41);
                            }
                            if (lineInfoList != null) {
                                for (LineInfo lineInfo : lineInfoList) {
                                    lineInfo.setAnimationType(info.getAnimationType());
                                }
                            }
                        }
                        onTextChange();
                        break;
                    case 52:
                        float gestureWidth = (float) o;
                        // The stroke size is stored as given on info and on every listed line
                        // before notifying.
                        info.setGestureSize(gestureWidth);
                        if (lineInfoList != null) {
                            for (LineInfo lineInfo : lineInfoList) {
                                lineInfo.setGestureSize(gestureWidth);
                            }
                        }
                        onTextChange();
                        break;
                    default:
                        break;
                }
            }
        });
        showMenuContent(mSettingBackgroundView);
    }

    /**
     * Only the close state -1 is handled; every other state from the image animation panel changes
     * nothing here.
     */
    protected void setImgDrawUnitAnimation(final ImgDrawUnit imgDrawUnit) {
        SettingBackgroundView mSettingBackgroundView = new SettingBackgroundView(BaseActivity.this);
        mSettingBackgroundView.setUpForImgAnimation(imgDrawUnit, new SettingChangedListener() {
            @Override
            public void onSettingChanged(int state, Object o) {
                switch (state) {
                    case -1:
                        hideMenuContentLayout();
                        break;
                    default:
                        break;
                }
            }
        });
        showMenuContent(mSettingBackgroundView);
    }

    /**
     * Same as the overload above, for a DongHuaRoleDrawUnit and its own panel setup.
     */
    protected void setImgDrawUnitAnimation(final DongHuaRoleDrawUnit imgDrawUnit) {
        SettingBackgroundView mSettingBackgroundView = new SettingBackgroundView(BaseActivity.this);
        mSettingBackgroundView.setUpForDongHuaRoleAnimation(imgDrawUnit, new SettingChangedListener() {
            @Override
            public void onSettingChanged(int state, Object o) {
                switch (state) {
                    case -1:
                        hideMenuContentLayout();
                        break;
                    default:
                        break;
                }
            }
        });
        showMenuContent(mSettingBackgroundView);
    }

    protected void modifyCircle(final Circle circle) {
        // Edits change the circle in place and do not call onTextChange.
        SettingShapeView mSettingShapeView = new SettingShapeView(this);
        mSettingShapeView.setUpCircle(circle, new SettingChangedListener() {
            @Override
            public void onSettingChanged(int state, Object o) {
                switch (state) {
                    case -1:
                        hideMenuContentLayout();
                        break;
                    case 3:
                        setCircleColor((MenuAction) o);
                        break;
                    case 165:
                        MenuAction action = (MenuAction) o;
                        circle.setSolidColor(action.getValue());
                        break;
                    case 166:
                        MenuAction action3 = (MenuAction) o;
                        String borderColor = action3.getValue();
                        circle.setBorderColor(borderColor);
                        break;
                    // A new diameter rebuilds the area as a square around the old centre; for
                    // example, centre (100, 100) with diameter 60 gives 70 to 130 on both axes.
                    case 168:
                        float d0 = (Float) o;
                        RectF rectF0 = circle.getArea();
                        float cX = rectF0.centerX();
                        float cY = rectF0.centerY();
                        float r = d0 / 2.0f;
                        RectF newRectF = new RectF(cX - r, cY - r, cX + r, cY + r);
                        circle.setArea(newRectF);
                        break;
                    case 167:
                        circle.setStrokeWidth((Float) o);
                        break;
                    default:
                        break;
                }
            }

            private void setCircleColor(MenuAction action) {
                // An empty value clears the fill; otherwise the comma-separated colours go to
                // setSolidColor with 1 as the second argument.
                String colorLinear = action.getValue();
                if(TextUtils.isEmpty(colorLinear)){
                    circle.setSolidColor("");
                }else {
                    String[] colors = colorLinear.split(",");
                    circle.setSolidColor(colors,1);
                }
            }
        });
        showMenuContent(mSettingShapeView);
    }

    protected void modifyLine(final Line line) {
        // Handles only fill colour and stroke width besides closing; other states are ignored.
        SettingShapeView mSettingShapeView = new SettingShapeView(this);
        mSettingShapeView.setUpLine(line, new SettingChangedListener() {
            @Override
            public void onSettingChanged(int state, Object o) {
                switch (state) {
                    case -1:
                        hideMenuContentLayout();
                        break;
                    case 165:
                        MenuAction action = (MenuAction) o;
                        line.setSolidColor(action.getValue());
                        break;
                    case 167:
                        line.setStokeWidth((Float) o);
                        break;
                    default:
                        break;
                }
            }
        });
        showMenuContent(mSettingShapeView);
    }

    protected void modifyRoundRectangle(final RoundRectangle roundRectangle) {
        // The corner radius sets X and Y to the same value. Width (168) and height (169) edits
        // keep the centre on that axis and leave the other axis unchanged; for example, an area
        // from 0 to 100 with width 40 becomes 30 to 70.
        SettingShapeView mSettingShapeView = new SettingShapeView(this);
        mSettingShapeView.setUpRoundRectangle(roundRectangle, new SettingChangedListener() {
            @Override
            public void onSettingChanged(int state, Object o) {
                switch (state) {
                    case -1:
                        hideMenuContentLayout();
                        break;
                    case 165:
                        MenuAction action = (MenuAction) o;
                        roundRectangle.setSolidColor(action.getValue());
                        break;
                    case 166:
                        MenuAction action3 = (MenuAction) o;
                        roundRectangle.setBorderColor(action3.getValue());
                        break;
                    case 167:
                        roundRectangle.setStrokeWidth((Float) o);
                        break;
                    case 170:
                        float r = (Float) o;
                        roundRectangle.setRadiusX(r);
                        roundRectangle.setRadiusY(r);
                        break;
                    case 168:
                        float d = (Float) o;
                        RectF rectF0 = roundRectangle.getArea();
                        float cX = rectF0.centerX();
                        float r0 = d / 2.0f;
                        RectF newRectF = new RectF(cX - r0, rectF0.top, cX + r0, rectF0.bottom);
                        roundRectangle.setArea(newRectF);
                        break;
                    case 169:
                        float d0 = (Float) o;
                        RectF rectF1 = roundRectangle.getArea();
                        float cY = rectF1.centerY();
                        float r1 = d0 / 2.0f;
                        RectF newRectF0 = new RectF(rectF1.left, cY - r1, rectF1.right, cY + r1);
                        roundRectangle.setArea(newRectF0);
                        break;
                    default:
                        break;
                }
            }

        });
        showMenuContent(mSettingShapeView);
    }


    protected void modifyCornerRectangle(final CornerRectangle cornerRectangle) {
        // Handled like the rounded rectangle, but without a corner radius state.
        SettingShapeView mSettingShapeView = new SettingShapeView(this);
        mSettingShapeView.setUpCornerRectangle(cornerRectangle, new SettingChangedListener() {
            @Override
            public void onSettingChanged(int state, Object o) {
                switch (state) {
                    case -1:
                        hideMenuContentLayout();
                        break;
                    case 165:
                        MenuAction action = (MenuAction) o;
                        cornerRectangle.setSolidColor(action.getValue());
                        break;
                    case 166:
                        MenuAction action3 = (MenuAction) o;
                        cornerRectangle.setBorderColor(action3.getValue());
                        break;
                    case 167:
                        cornerRectangle.setStrokeWidth((Float) o);
                        break;
                    case 168:
                        float d = (Float) o;
                        RectF rectF0 = cornerRectangle.getArea();
                        float cX = rectF0.centerX();
                        float r0 = d / 2.0f;
                        RectF newRectF = new RectF(cX - r0, rectF0.top, cX + r0, rectF0.bottom);
                        cornerRectangle.setArea(newRectF);
                        break;
                    case 169:
                        float d0 = (Float) o;
                        RectF rectF1 = cornerRectangle.getArea();
                        float cY = rectF1.centerY();
                        float r1 = d0 / 2.0f;
                        RectF newRectF0 = new RectF(rectF1.left, cY - r1, rectF1.right, cY + r1);
                        cornerRectangle.setArea(newRectF0);
                        break;
                    default:
                        break;
                }
            }

        });
        showMenuContent(mSettingShapeView);
    }

    protected void modifyRing(final Ring ringShape) {
        // Inner (172) and outer (171) radius each set X and Y to the same value; width and height
        // edits resize around the centre as for the rectangles.
        SettingShapeView mSettingShapeView = new SettingShapeView(this);
        mSettingShapeView.setUpRing(ringShape, new SettingChangedListener() {
            @Override
            public void onSettingChanged(int state, Object o) {
                switch (state) {
                    case -1:
                        hideMenuContentLayout();
                        break;
                    case 165:
                        MenuAction action = (MenuAction) o;
                        ringShape.setSolidColor(action.getValue());
                        break;
                    case 166:
                        MenuAction action3 = (MenuAction) o;
                        ringShape.setBorderColor(action3.getValue());
                        break;
                    case 167:
                        ringShape.setStrokeWidth((Float) o);
                        break;
                    case 172:
                        float r = (Float) o;
                        ringShape.setInRadiusX(r);
                        ringShape.setInRadiusY(r);
                        break;
                    case 171:
                        float R = (Float) o;
                        ringShape.setOutRadiusX(R);
                        ringShape.setOutRadiusY(R);
                        break;
                    case 168:
                        float d = (Float) o;
                        RectF rectF0 = ringShape.getArea();
                        float cX = rectF0.centerX();
                        float r0 = d / 2.0f;
                        RectF newRectF = new RectF(cX - r0, rectF0.top, cX + r0, rectF0.bottom);
                        ringShape.setArea(newRectF);
                        break;
                    case 169:
                        float d0 = (Float) o;
                        RectF rectF1 = ringShape.getArea();
                        float cY = rectF1.centerY();
                        float r1 = d0 / 2.0f;
                        RectF newRectF0 = new RectF(rectF1.left, cY - r1, rectF1.right, cY + r1);
                        ringShape.setArea(newRectF0);
                        break;
                    default:
                        break;
                }
            }

        });
        showMenuContent(mSettingShapeView);
    }

    protected void setLogo(final LogoView logoView) {
        // Puts zero or one logo on the view from the stored settings, and does nothing for a null
        // view.
        if (logoView == null) {
            return;
        }
        LogoInfo logoInfo = getLogoInfo();
        ArrayList<LogoInfo> logoInfosList = new ArrayList<>();
        if (logoInfo != null) {
            logoInfosList.add(logoInfo);
        }
        logoView.setLogoInfos(logoInfosList);

        logoView.setEditListener(new DrawPadViewPlayer.EditListener() {
            @Override
            public void onLineInfoSelectChange() {

            }

            @Override
            public void onMove(CaptionStyle captionStyle) {

            }

            @Override
            public void onEdit(String id, boolean edit) {

            }

            @Override
            public void onEdit(EditInfo editInfo) {

            }

            @Override
            public void onDeleteEditInfo(final EditInfo editInfo) {
                // Of all the edit callbacks, only delete acts: it asks for confirmation, then
                // removes the item and requests a redraw with postInvalidate.
                PromptDialog promptDialog = new PromptDialog(BaseActivity.this, "确定删除吗？", (dialog, confirmed) -> {
                    dialog.dismiss();
                    if (confirmed) {
                        logoView.remove(editInfo);
                        logoView.postInvalidate();
                    }
                });
                promptDialog.show();
            }

            @Override
            public void onDelete(String layerId, boolean keyFrame) {

            }

            @Override
            public void onTitleScaleChange(String text, float scaleRatio) {

            }

            @Override
            public void onScaleChange(List<String> id, float scaleRatio) {

            }

            @Override
            public void onRotateChange(List<String> id, int degree) {

            }

            @Override
            public void onOffsetXChange(List<String> id, float offsetX) {

            }

            @Override
            public void onOffsetYChange(List<String> id, float offsetY) {

            }

            @Override
            public void onTitleRotateChange(String text, int degree) {

            }

            @Override
            public void onTitleOffsetXChange(String text, float offsetX) {

            }

            @Override
            public void onTitleOffsetYChange(String text, float offsetY) {

            }

            @Override
            public void onSetGesture(String id, boolean HandWriting) {

            }
        });
    }

    private LogoInfo getLogoInfo() {
        // Returns null when there is no setting or the logo is switched off. Custom text uses the
        // stored style and falls back to the default logo when the text is empty; custom images
        // are decoded through decodeSampled with 135 by 135 and fall back when the index is out of
        // range; a non-custom setting uses the default logo.
        LogoSetting logoSetting = LocalData.get().getLogoSetting();
        Bitmap logo = null;
        if (logoSetting != null && logoSetting.isOpen()) {
            if (logoSetting.isCust()) {
                if (logoSetting.isTextType()) {
                    String text = logoSetting.getText();
                    if (TextUtils.isEmpty(text)) {
                        logo = BitmapFileUtils.getResourceBitmap(activity, DalmerenUI.getDefaultLogoResId());
                    } else {
                        logo = BitmapFileUtils.createTextBitmap(logoSetting.getTextSize(), logoSetting.getTextFont(), logoSetting.getTextColor(), logoSetting.getBorderWidth(), logoSetting.getBorderColor(), logoSetting.isGradient(), logoSetting.getGradientColors(), logoSetting.getShadowColor(), logoSetting.getShadowRadius(), text);
                    }
                } else {
                    if (logoSetting.getIndex() >= 0 && logoSetting.getIndex() < logoSetting.getImgs().size()) {
                        String path = logoSetting.getImgs().get(logoSetting.getIndex());
                        logo = BitmapFileUtils.decodeSampled(path, 135, 135);
                    } else {
                        logo = BitmapFileUtils.getResourceBitmap(activity, DalmerenUI.getDefaultLogoResId());
                    }
                }
            } else {
                logo = BitmapFileUtils.getResourceBitmap(activity, DalmerenUI.getDefaultLogoResId());
            }
        }
        // logo can only be non-null when logoSetting exists, so reading its position here cannot
        // hit a null setting; a bitmap that failed to load gives null.
        if (logo != null) {
            return new LogoInfo(logo, logoSetting.getPosition());
        }
        return null;
    }

    protected void setHandDrawGesture(LineInfo lineInfo, SettingChangedListener listener) {
        // The caller's listener receives the gesture panel's changes, which lets setLineAnimation
        // reuse its own switch for them.
        SettingBackgroundView viewGroup = new SettingBackgroundView(this);
        viewGroup.setUpForHandDrawGesture(lineInfo, listener);
        showMenuContent(viewGroup);
    }

    protected void setChangeColor(final ArrayList<LineInfo> lineInfoList, final LineInfo info, String title, String title1) {
        // title and title1 are labels for the panel. Every change goes to info and to each listed
        // line, then onTextChange runs.
        SettingBackgroundView mSettingBackgroundView = new SettingBackgroundView(BaseActivity.this);
        mSettingBackgroundView.setUpForEmojiStyle(info, new SettingChangedListener() {
            @Override
            public void onSettingChanged(int state, Object o) {
                switch (state) {
                    case -1:
                        hideMenuContentLayout();
                        break;
                    case 63:
                        MenuAction action = (MenuAction) o;
                        String color = "";
                        // Only a MenuAction whose action is 0 carries a colour; any other action
                        // clears the emoji colour to an empty string.
                        if (action.getAction() == 0) {
                            color = action.getValue();
                        }
                        info.setEmojiColor(color);
                        if (lineInfoList != null) {
                            for (LineInfo lineInfo : lineInfoList) {
                                lineInfo.setEmojiColor(color);
                            }
                        }
                        onTextChange();
                        break;
                    case 24:
                        MenuAction action2 = (MenuAction) o;
                        // The border width is parsed as an integer and then widened to float, so a
                        // value such as 2.5 throws NumberFormatException.
                        float borderWidth = Integer.parseInt(action2.getValue());
                        LineInfo.setEmojiBorderWidth(info, borderWidth);
                        if (lineInfoList != null) {
                            for (LineInfo lineInfo : lineInfoList) {
                                LineInfo.setEmojiBorderWidth(lineInfo, borderWidth);
                            }
                        }
                        onTextChange();
                        break;
                    case 25:

                        MenuAction action3 = (MenuAction) o;
                        String borderColor = action3.getValue();
                        LineInfo.setEmojiBorderColor(info, borderColor);
                        if (lineInfoList != null) {
                            for (LineInfo lineInfo : lineInfoList) {
                                LineInfo.setEmojiBorderColor(lineInfo, borderColor);
                            }
                        }
                        onTextChange();
                        break;
                    default:
                        break;
                }
            }
        }, title, title1);
        showMenuContent(mSettingBackgroundView);
    }

    protected void setCircleAnimationPeriod(final ArrayList<LineInfo> lineInfoList, final LineInfo info) {
        // The Float payload is applied as the period to info and to every listed line before
        // notifying.
        SettingBackgroundView mSettingBackgroundView = new SettingBackgroundView(BaseActivity.this);
        mSettingBackgroundView.setUpForCirclePeriod(info, new SettingChangedListener() {
            @Override
            public void onSettingChanged(int state, Object o) {
                switch (state) {
                    case -1:
                        hideMenuContentLayout();
                        break;
                    case 160:
                        info.setCircleAnimationPeriod((float) o);
                        if (lineInfoList != null) {
                            for (LineInfo lineInfo : lineInfoList) {
                                lineInfo.setCircleAnimationPeriod((float) o);
                            }
                        }
                        onTextChange();
                        break;
                    default:
                        break;
                }
            }
        });
        showMenuContent(mSettingBackgroundView);
    }

    /**
     * Empty hook; every panel's close state calls it, so a subclass hosting panels overrides it to
     * remove the panel.
     */
    protected void hideMenuContentLayout() {

    }

    /**
     * Every panel built in this class is passed here; the base attaches it nowhere, so panels
     * appear only in subclasses that override this.
     */
    protected void showMenuContent(View mSettingTextView) {
    }

    /**
     * Empty hook that receives the preview speed from the beat panel, which sends 1 when it
     * closes.
     */
    protected void setPlaySpeed(float speed) {
    }
}
