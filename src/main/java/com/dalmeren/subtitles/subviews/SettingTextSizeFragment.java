/*
 * A custom view with one seek bar that picks a text size between 10 and 50, mapped linearly from
 * progress treated as 0..100. User drags send the size with event code 118, while setData only
 * moves the bar.
 */
package com.dalmeren.subtitles.subviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalmeren.ui.R;

public class SettingTextSizeFragment extends BaseView {

    private SeekBar sizeSeekBar;
    private int size=5;

    /**
     * Example: progress 25 gives 10 + 40*25/100 = 20, and progress 100 gives 50.
     */
    private int progressToSize(int progress){
        return (int) (10f+40*progress/100f);
    }

    /**
     * Inverse of progressToSize: size 20 gives (20-10)*100/40 = 25.
     */
    private int sizeToProgress(float size){
        return (int) ((size-10f)*100f/40f);
    }

    private void bindSeekBar(View view){

        sizeSeekBar=(SeekBar) view.findViewById(R.id.size_seek_bar);
        sizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser){
                    // This local shadows the field, so the field keeps the last value passed to
                    // setData.
                    int size=progressToSize(progress);
                    sendSettingChangedEvent(118, size);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        sizeSeekBar.setProgress(sizeToProgress(size));
    }

    @Override
    protected void init(Context context) {
        View view = inflate(context, R.layout.fragment_setting_text_size, this);
        bindSeekBar(view);
    }

    public void setData(int size) {
        this.size=size;
        // init must have bound the bar first. This programmatic setProgress arrives with fromUser
        // false and sends no event.
        sizeSeekBar.setProgress(sizeToProgress(size));
    }

    public SettingTextSizeFragment(@NonNull Context context) {
        super(context);
    }

    public SettingTextSizeFragment(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SettingTextSizeFragment(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


}
