/*
 * Panel of up to three volume rows, each with a title, a slider and a number label, built from
 * constructor arguments. init inflates the layout, finds the views and attaches a listener to each
 * slider. bindViews then fills them in once the constructor has stored the titles and volumes, so
 * it relies on init having found the views. A user drag stores the progress divided by 100 as the
 * new volume, updates the label and calls sendSettingChangedEvent with the slider's own code.
 */
package com.dalmeren.subtitles.subviews;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dalmeren.ui.R;

//音量设置界面
public class Setting2VolumeFragment extends BaseView {
    private TextView  title1View;
    private SeekBar  seek1;
    private TextView   value1View;

    private TextView  title2View;
    private SeekBar  seek2;
    private TextView   value2View;

    private TextView  title3View;
    private SeekBar  seek3;
    private TextView   value3View;

    private  String  title1,title2,title3;
    private  float volume1,volume2,volume3;

    /**
     * Volumes are fractions that become slider progress when multiplied by 100; an empty or null
     * title hides its whole row.
     */
    public Setting2VolumeFragment(@NonNull Context context, String title1,float volume1,  String title2,float volume2, String title3,float volume3) {
        super(context);
        this.title1 = title1;
        this.volume1 = volume1;

        this.title2 = title2;
        this.volume2 = volume2;

        this.title3 = title3;
        this.volume3 = volume3;

        bindViews();
    }

    private void  bindViews(){
        View  adjust1 = findViewById(R.id.adjust_1);
        View  adjust2 = findViewById(R.id.adjust_2);
        View  adjust3 = findViewById(R.id.adjust_3);

        // A hidden row still gets its views filled below.
        if(TextUtils.isEmpty(this.title1)) adjust1.setVisibility(View.GONE);
        if(TextUtils.isEmpty(this.title2)) adjust2.setVisibility(View.GONE);
        if(TextUtils.isEmpty(this.title3)) adjust3.setVisibility(View.GONE);

        title1View.setText(this.title1);
        // Progress and label both truncate: a volume of 0.755 shows 75.
        seek1.setProgress((int) (this.volume1*100));
        value1View.setText(""+(int) (this.volume1*100));

        title2View.setText(this.title2);
        seek2.setProgress((int) (this.volume2*100));
        value2View.setText(""+(int) (this.volume2*100));

        title3View.setText(this.title3);
        seek3.setProgress((int) (this.volume3*100));
        value3View.setText(""+(int) (this.volume3*100));
    }

    @Override
    protected void init(Context context) {
        // Inflates into this view itself, so the lookups below search the new layout.
        View.inflate(context, R.layout.fragment_setting_3_volume, this);

        title1View = (TextView)findViewById(R.id.title_view_1);
        value1View =  (TextView)findViewById(R.id.text_view_1);
        seek1 = (SeekBar)findViewById(R.id.seek_1);
        seek1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only changes made by the user are stored and sent, so the setProgress calls in
                // bindViews send nothing.
                if(fromUser==true){
                    volume1 = seekBar.getProgress()*1.0f/100;
                    value1View.setText("" + (int)(volume1*100));
                    // Each of the three sliders sends a distinct fixed code along with its new
                    // volume.
                    sendSettingChangedEvent(161,volume1);
                }
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        title2View = (TextView)findViewById(R.id.title_view_2);
        value2View =  (TextView)findViewById(R.id.text_view_2);
        seek2= (SeekBar)findViewById(R.id.seek_2);
        // Second row, handled like the first with its own code.
        seek2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if(fromUser==true){
                    volume2 = seekBar.getProgress()*1.0f/100;
                    value2View.setText("" + (int)(volume2*100));
                    sendSettingChangedEvent(162,volume2);
                }
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        title3View = (TextView)findViewById(R.id.title_view_3);
        value3View =  (TextView)findViewById(R.id.text_view_3);
        seek3= (SeekBar)findViewById(R.id.seek_3);
        // Third row, handled the same way with its own code.
        seek3.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if(fromUser==true){
                    volume3 = seekBar.getProgress()*1.0f/100;
                    value3View.setText("" + (int)(volume3*100));
                    sendSettingChangedEvent(163,volume3);
                }
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

}
