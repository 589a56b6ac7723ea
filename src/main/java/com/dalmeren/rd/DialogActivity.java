/*
 * Shows a layout with two trim buttons that start video trimming through SdkEntry, in mode 0 or
 * mode 1, and then close this screen.
 */
package com.dalmeren.rd;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.dalmeren.ui.R;
import com.pelvovik.api.SdkEntry;

public class DialogActivity extends Activity {
    private final int trimModeVideo = 0;
    private final int trimModeTime = 1;
    /**
     * Any other view id does nothing and leaves the screen open; finish runs only after a trim
     * call returns.
     */
    public void onClick(View view) {
        int id = view.getId();
        if( id == R.id.btnTrimVideo ) {
            SdkEntry.videoTrim(this, trimModeVideo);
            finish();
        }else if( id == R.id.btnTrimVideoTime ) {
            SdkEntry.videoTrim(this, trimModeTime);
            finish();
        }
    }
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog);
    }
}
