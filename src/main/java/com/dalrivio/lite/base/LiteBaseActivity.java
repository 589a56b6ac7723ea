package com.dalrivio.lite.base;

import android.view.View;
import android.widget.TextView;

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

    /** The title bar's confirm button; the screens that confirm override it. */
    protected void onConfirmClick() {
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
        return BaseSdkEntry.getSdkService().getExportConfig();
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
