package com.dalrivio.lite.base;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dalrivio.api.BaseSdkEntry;
import com.dalrivio.lite.R;
import com.dalrivio.publik.BaseActivity;
import com.dalrivio.publik.utils.TimeFormatUtils;
import com.pelvovik.manager.ExportConfiguration;

/**
 * Base of the lite tool screens (compress, reverse, transcode, matting...): the editing screens' base,
 * the title bar (btnLeft goes back, tvTitle, btnRight confirms), the export request and the player's
 * position label. A screen exports in {@link #onExport()} with {@link #getExportConfiguration()}.
 */
public abstract class LiteBaseActivity extends BaseActivity {

    /** The export settings this screen's export uses, read when the screen is created. */
    protected ExportConfiguration exportParams;
    /** The same settings, under the name the cover screen reads. */
    protected ExportConfiguration exportConfig;
    /** The main thread's handler: an export's dialog tells its end through it. */
    protected final Handler exportHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        exportParams = getExportConfiguration();
        exportConfig = exportParams;
    }

    /** Wires the title bar of the layout just set, before the screen looks up its own views. */
    @Override
    public void onContentChanged() {
        super.onContentChanged();
        View back = findViewById(R.id.btnLeft);
        if (back != null) {
            back.setOnClickListener(v -> onBackPressed());
        }
        View confirm = findViewById(R.id.btnRight);
        if (confirm != null) {
            confirm.setOnClickListener(v -> onConfirmClick());
        }
    }

    /** The title bar's confirm button: the export, unless the screen confirms otherwise. */
    protected void onConfirmClick() {
        onRightClick();
    }

    protected void onRightClick() {
        onExportClick();
    }

    /** Starts the screen's export ({@link #doExport()}). */
    protected void exportVideo() {
        doExport();
    }

    public void doExport() {
        onExport();
    }

    /** The export button; a screen that first pauses its player overrides it. */
    protected void onExportClick() {
        onConfirm();
    }

    protected void onConfirm() {
        onExport();
    }

    /** Runs the screen's export; type names what is exported (3: the sound alone). */
    protected void requestExport(int type) {
        onExport();
    }

    /** The screen's export, with {@link #getExportConfiguration()}. */
    public void onExport() {
    }

    /** The export settings: the SDK's. */
    public ExportConfiguration getExportConfiguration() {
        return getExportConfig();
    }

    public ExportConfiguration getExportConfig() {
        return BaseSdkEntry.getSdkService().getExportConfig();
    }

    /** Told once the preview's player is prepared. */
    protected void onPreviewReady() {
    }

    protected void onPlayerReady() {
        onPreviewReady();
    }

    protected void onPreviewPrepared() {
        onPreviewReady();
    }

    /** Back: the screen closes without a result. */
    protected void handleBackPressed() {
        setResult(RESULT_CANCELED);
        finish();
    }

    protected void handleExit() {
        handleBackPressed();
    }

    protected void handleBack() {
        handleBackPressed();
    }

    /** Shows the panel in the container of this screen's layout. */
    protected void changeFragment(int containerId, Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(containerId, fragment).commitAllowingStateLoss();
    }

    public <T extends View> T getViewById(int id) {
        return findViewById(id);
    }

    /** Lays the preview area out again once the player container has its aspect ratio. */
    protected void initPreviewLayout(View previewLayout) {
        if (previewLayout != null) {
            previewLayout.requestLayout();
        }
    }

    protected void setupPreviewFrame(View previewLayout) {
        initPreviewLayout(previewLayout);
    }

    public void onVideoPrepared() {
        onPreviewPrepared();
    }

    protected void setPageTitle(int resId) {
        setTitleText(resId);
    }

    protected void initTitle(int resId) {
        setTitleText(resId);
    }

    /** The title bar's back: closes the screen without a result, unless the screen says otherwise. */
    protected void onBackClick() {
        handleBackPressed();
    }

    protected void finishWithResult(int resultCode) {
        setResult(resultCode);
        finish();
    }

    protected void showHint(int resId) {
        showToast(resId);
    }

    protected void setTitleText(int resId) {
        pageTitle = getString(resId);
        TextView title = findViewById(R.id.tvTitle);
        if (title != null) {
            title.setText(resId);
        }
    }

    protected void showMessage(int resId) {
        showToast(resId);
    }

    protected void showMessageText(String message) {
        showToast(message);
    }

    /** "mm:ss.t" of a player position in milliseconds. */
    protected String getPositionText(int ms) {
        return TimeFormatUtils.format(Math.max(0, ms), false, true);
    }
}
