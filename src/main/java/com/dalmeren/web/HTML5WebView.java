/*
 * Extends WebView with its own container: initWebView inflates layout_webview, which holds slots
 * for the page, a full-screen custom view, a progress bar and an error panel. It wraps that layout
 * in a FrameLayout, installs a chrome client and a download listener, and configures the settings.
 * All three constructors call initWebView, but only the Context-only one adds the WebView into the
 * container. The chrome client swaps the page for a custom view, such as full-screen video, and
 * back, and the progress and error methods toggle the matching parts of the container.
 */
package com.dalmeren.web;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalmeren.ui.R;

/**
 * H5 web view
 *
 */
public class HTML5WebView extends WebView {

    /**
     * The WebView builds its own container from layout_webview. Built in code, it adds itself into
     * content_layout and callers place getLayout() in their hierarchy, never the WebView itself; a
     * WebView declared in a layout stays where the layout puts it.
     */
    private RelativeLayout rootView;
    private FrameLayout customContentLayout;
    private FrameLayout contentLayout;
    private FrameLayout wrapperLayout;
    private RelativeLayout webviewLayout;
    private ProgressBar progressBar;
    private RelativeLayout errorLayout;
    private ImageView errorImage;
    private TextView errorText;

    /**
     * The constructor's context, which may not be an Activity; it is used to inflate the video
     * loading view and to start download intents.
     */
    private Context context;
    private LinearLayout floatLayout;
    /**
     * The custom view currently shown in custom_content_layout, or null; its callback is kept to
     * report when the view is hidden.
     */
    private View customView;
    private WebChromeClient.CustomViewCallback customViewCallback;

    public HTML5WebView(Context context) {
        super(context);
        initWebView(context);
        // Built in code, the view sits in its own container. A View can have only one parent, so
        // the constructors that a layout inflater calls leave it for the layout to place.
        contentLayout.addView(this);
    }

    private void initWebView(Context context) {
        this.context = context;
        wrapperLayout = new FrameLayout(context);

        // Inflated without a parent, so the wrapper supplies the MATCH_PARENT params below.
        webviewLayout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.layout_webview, null);
        rootView = webviewLayout.findViewById(R.id.root);
        customContentLayout = (FrameLayout) webviewLayout.findViewById(R.id.custom_content_layout);
        contentLayout = (FrameLayout) webviewLayout.findViewById(R.id.content_layout);
        floatLayout = (LinearLayout) webviewLayout.findViewById(R.id.float_layout);
        progressBar = (ProgressBar) webviewLayout.findViewById(R.id.progressbar);
        errorLayout = (RelativeLayout) webviewLayout.findViewById(R.id.error_layout);
        errorImage = (ImageView) webviewLayout.findViewById(R.id.error_iv);
        errorText = (TextView) webviewLayout.findViewById(R.id.error_tv);
        wrapperLayout.addView(webviewLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Installed as defaults; a later setWebChromeClient call replaces this client and with it
        // the video poster and custom-view handling.
        this.setWebChromeClient(new CustomChromeClient());
        this.setDownloadListener(new DownloadHandler());

        WebSettings settings = this.getSettings();
        // Pinch zoom stays enabled, while setDisplayZoomControls(false) below hides the on-screen
        // zoom buttons.
        settings.setBuiltInZoomControls(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        // With a wide viewport and overview mode, the page lays out at its own viewport width and
        // opens zoomed out to fit the screen.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSavePassword(true);
        settings.setSaveFormData(true);
        settings.setJavaScriptEnabled(true);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setBlockNetworkImage(false);
        // LOAD_NO_CACHE always fetches from the network and never reads the HTTP cache.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setDisplayZoomControls(false);
        settings.setDatabaseEnabled(true);
        // This class's chrome client does not override the geolocation permission prompt; a
        // replacing client has to answer it.
        settings.setGeolocationEnabled(true);
        // Location permissions are stored in an app-private "database" directory of the
        // application context.
        settings.setGeolocationDatabasePath(this.context.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath());
        settings.setDomStorageEnabled(true);
    }

    public HTML5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWebView(context);
    }

    public HTML5WebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initWebView(context);
    }

    /**
     * Downloads are handed to whichever app handles ACTION_VIEW for the URL. The download is
     * ignored when no app does.
     */
    private class DownloadHandler implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK,
            // otherwise startActivity throws.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // No installed app can view this URL.
            }
        }
    }

    private class CustomChromeClient extends WebChromeClient {

        private View loadingView;
        /**
         * Decoded once on first request and reused for every later video poster.
         */
        private Bitmap defaultPoster;

        @Override
        public Bitmap getDefaultVideoPoster() {
            if (defaultPoster == null) {
                defaultPoster = BitmapFactory.decodeResource(getResources(), R.drawable.ico_moren);
            }
            return defaultPoster;
        }

        @Override
        public View getVideoLoadingProgressView() {
            if (loadingView == null) {
                // Inflated lazily and reused each time a video is loading.
                loadingView = LayoutInflater.from(context).inflate(R.layout.layout_webview_loading, null);
            }
            return loadingView;
        }

        @Override
        public void onHideCustomView() {
            // Nothing to undo when no custom view is showing, so a repeated hide is ignored.
            if (customView == null) {
                return;
            }
            // Teardown order: detach the custom view, hide its slot, tell the page through the
            // callback, then show the WebView again.
            customView.setVisibility(View.GONE);
            customContentLayout.removeView(customView);
            customView = null;
            customContentLayout.setVisibility(View.GONE);
            customViewCallback.onCustomViewHidden();
            HTML5WebView.this.setVisibility(View.VISIBLE);
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            HTML5WebView.this.setVisibility(View.GONE);
            // Only one custom view at a time: a second one is refused by reporting it hidden at
            // once, leaving the current one in place.
            if (customView != null) {
                callback.onCustomViewHidden();
                return;
            }
            customContentLayout.addView(view);
            customView = view;
            customViewCallback = callback;
            customContentLayout.setVisibility(View.VISIBLE);
        }
    }

    public void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    public FrameLayout getLayout() {
        return wrapperLayout;
    }

    public RelativeLayout getRootLayout() {
        return rootView;
    }

    public RelativeLayout getWebviewLayout() {
        return webviewLayout;
    }

    /**
     * isError only toggles visibility; the icon and text are set in both cases, so a hiding call
     * still replaces them.
     */
    public void showError(boolean isError, int icon, String errorStr) {
        errorLayout.setVisibility(isError ? View.VISIBLE : View.GONE);
        errorImage.setVisibility(isError ? View.VISIBLE : View.GONE);
        errorImage.setImageResource(icon);
        errorText.setVisibility(isError ? View.VISIBLE : View.GONE);
        errorText.setText(errorStr);
    }

    /**
     * Resets to 0, so a new load doesn't start from the previous page's progress.
     */
    public void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setProgress(0);
    }

    public void setLoadProgress(int loadProgress) {
        progressBar.setProgress(loadProgress);
    }
}
