/*
 * Shows a web page from a WebPageArgument passed as the "argument" intent extra, using an
 * HTML5WebView built in code. onCreate builds the view and reads the argument; initViews puts the
 * view's container under R.id.root, sets the title and replaces the chrome client. onStart loads
 * the URL once and installs a WebViewClient that drives the progress bar and shows the error panel
 * when the requested URL itself fails. Back steps through the page history before closing, and the
 * WebView is paused, resumed and destroyed along with the activity.
 */
package com.dalmeren.web;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.Keep;
import androidx.core.content.ContextCompat;

import utils.AppInstallUtils;

import com.dalmeren.common.BaseActivity;
import com.dalmeren.ui.R;

import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.Subscribe;

/**
 * web view activity
 *
 */
public class WebPageActivity extends BaseActivity {

    private HTML5WebView webView;
    private FrameLayout contentFrame;
    private WebPageArgument argument;

    /**
     * Error display is routed through this handler: onReceivedError sends message 0x0111, and
     * handleMessage shows the error panel with empty text and hides the progress bar. Created on
     * the activity's thread, it handles messages on that thread's looper.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0x0111) {
                webView.showError(true, R.drawable.ico_none, "");
                webView.hideProgress();
            }
        }
    };

    private void goBackOrFinish() {
        // Back walks the WebView's history first, and the activity closes only when there is no
        // earlier page.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    private void readArguments() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            argument = (WebPageArgument) bundle.getSerializable("argument");
        }
        if (argument == null) {
            // finish() does not return from onCreate, so the rest of onCreate still runs with a
            // null argument.
            finish();
        }
    }

    /**
     * 设置webview
     */
    private void setupWebView() {
        // Replaces the chrome client that HTML5WebView installed, so its video poster and
        // custom-view handling don't apply in this activity.
        chromeClient = new WebPageChromeClient();
        webView.setWebChromeClient(chromeClient);
        webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // Appends " ANDROID/" and the app's version name to the WebView's default user agent.
        webView.getSettings().setUserAgentString(webView.getSettings().getUserAgentString() + " ANDROID/" + AppInstallUtils.getVersionName());
        //注册webview长按事件
        registerForContextMenu(webView);
    }

    @Keep
    public static void start(Activity context, WebPageArgument argument) {
        Intent intent = new Intent(context, WebPageActivity.class);
        intent.putExtra("argument", argument);
        context.startActivity(intent);
    }

    @Override
    protected void initViews() {
        // R.id.root comes from activity_web_page, so setContentView must already have run, and
        // argument must be non-null for the title.
        LinearLayout framelayout = (LinearLayout) findViewById(R.id.root);
        // The wrapper from getLayout() is added here, not the WebView, because the WebView already
        // sits inside it.
        framelayout.addView(contentFrame);
        setTitleBar(argument.getTitle(), true);
        // This colors the web view's inflated root layout.
        webView.getRootLayout().setBackgroundColor(ContextCompat.getColor(this, R.color.white));
        setupWebView();
    }

    public void loadPage() {
        // With an empty URL nothing loads and the client is never set, so getUrl() stays null and
        // each onStart tries again.
        if (!TextUtils.isEmpty(argument.getUrl())) {
            String url = argument.getUrl();
            webView.setWebViewClient(webViewClient);
            webView.loadUrl(url);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built with the Context-only constructor, so it already sits in its own container before
        // initViews adds that container.
        webView = new HTML5WebView(this);
        contentFrame = webView.getLayout();
        readArguments();
        setContentView(R.layout.activity_web_page);
    }

    @Override
    protected void onDestroy() {
        // Pending error messages are dropped before destroy, so handleMessage never touches a
        // destroyed WebView.
        mHandler.removeCallbacksAndMessages(null);
        webView.destroy();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 handles only the first event of a held key, so holding back doesn't
        // step through many pages.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            goBackOrFinish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing and resuming the WebView with the activity suspends and restarts its work in
        // step with the screen.
        webView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart loads the argument URL only when nothing has been loaded yet.
        if (webView.getUrl() == null) {
            loadPage();
        }
    }

    private WebPageChromeClient chromeClient;

    private class WebPageChromeClient extends WebChromeClient {

        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            new AlertDialog.Builder(WebPageActivity.this)
                    .setTitle(origin)
                    .setMessage(origin + " wants to use your location.")
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The third argument, false, means the choice isn't remembered, so the
                            // origin is asked again next time.
                            callback.invoke(origin, true, false);
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            callback.invoke(origin, false, false);
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        // Dismissing the dialog counts as a refusal, so the page always gets an
                        // answer.
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            callback.invoke(origin, false, false);
                        }
                    })
                    .show();
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // At 100 the bar is hidden instead of being filled.
            if (newProgress == 100) {
                webView.hideProgress();
            } else {
                webView.setLoadProgress(newProgress);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
        }
    }

    WebViewClient webViewClient = new WebViewClient() {


        @Override
        public void onPageFinished(WebView view, String url) {
            webView.hideProgress();
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            webView.showProgress();
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Only a failure of the requested URL shows the error panel; errors for any other URL,
            // such as one reached by a redirect or a link, are ignored.
            if (!TextUtils.isEmpty(argument.getUrl())) {
                if (argument.getUrl().equals(failingUrl)) {
                    mHandler.sendEmptyMessage(0x0111);
                }
            }
        }

        @Override
        public void onScaleChanged(WebView view, float oldScale, float newScale) {
            super.onScaleChanged(view, oldScale, newScale);
            webView.requestFocus();
            webView.requestFocusFromTouch();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every navigation is loaded inside this same WebView, and returning true tells the
            // WebView the host has handled it.
            view.loadUrl(url);
            return true;
        }
    };

    /**
     * The subscription is to Object, so once registered it matches every posted event; each is
     * delivered on the main thread and ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Object event) {
    }
}
