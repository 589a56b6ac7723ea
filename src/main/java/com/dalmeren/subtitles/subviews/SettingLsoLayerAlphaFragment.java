/*
 * Maps a seek bar to a layer alpha: progress divided by 100 becomes the value. Only user drags
 * report it, with event code 113, and setLayerAlpha moves the bar without reporting.
 */
package com.dalmeren.subtitles.subviews;

import android.content.Context;
import android.view.View;
import android.widget.SeekBar;

import androidx.annotation.NonNull;

import com.dalmeren.ui.R;

public class SettingLsoLayerAlphaFragment extends BaseView{

    private float layerAlpha = 1.f;
    private SeekBar alphaSeekBar;
    public SettingLsoLayerAlphaFragment(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void init(Context context) {
        View.inflate(context, R.layout.fragment_setting_layer_alpha,this);
        alphaSeekBar = findViewById(R.id.layerAlphaSeekbar);
        alphaSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar modifySeekBar, int progress, boolean fromUser) {
                // Programmatic setProgress calls from init and setLayerAlpha pass fromUser as
                // false, so they never send an event.
                if (fromUser) {
                    // Example: progress 45 gives 0.45.
                    layerAlpha = modifySeekBar.getProgress() * 1.0f / 100.0f;

                    sendSettingChangedEvent(113, layerAlpha);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Shows the default alpha of 1.0 as progress 100.
        alphaSeekBar.setProgress((int) (this.layerAlpha * 100));
    }

    public void setLayerAlpha(float alpha) {
        this.layerAlpha = alpha;
        if(alphaSeekBar !=null){
            // The cast truncates, so 0.289 lands on progress 28.
            alphaSeekBar.setProgress((int) (layerAlpha * 100));
        }
    }

}
