/*
 * Shows and edits a subtitle's start and end time, in seconds, with a two-thumb range bar and two
 * labels. newInstance packs the start, end and the bar's bounds into arguments. onCreate reads
 * them back and widens the bounds to cover the range, then onViewCreated binds the views. Each
 * user drag updates the stored times and labels and passes the new pair to the listener set
 * through setListener.
 */
package com.dalmeren.subtitles.subviews;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalmeren.common.BaseFragment;
import com.dalmeren.ui.R;
import com.jaygoo.widget.RangeSeekBar;

import java.text.DecimalFormat;

public class SettingTextDurationFragment extends BaseFragment {

    private float startTime;//秒
    private float endTime;//秒
    private float minTime;//秒
    private float maxTime;//秒

    /**
     * Always two decimals, so 1.5 shows as "1.50s" once the suffix is added.
     */
    private DecimalFormat timeFormat = new DecimalFormat( "0.00");

    private TextView startTimeTextView;
    private TextView endTimeTextView;
    private RangeSeekBar rangeSeekBar;

    private TextEditDialog.OnConfirmListener callback;


    private void bindViews(View view) {
        startTimeTextView= (TextView) view.findViewById(R.id.startTimeText);
        startTimeTextView.setText(timeFormat.format(startTime)+"s");

        endTimeTextView=view.findViewById(R.id.endTimeText);
        endTimeTextView.setText(timeFormat.format(endTime)+"s");

        rangeSeekBar=view.findViewById(R.id.rangeSeekBar);
        // When end is not after start, the bar keeps its layout defaults and gets no listener, so
        // the range cannot be changed here, though the labels still show both times.
        if(endTime>startTime) {
            rangeSeekBar.setRules(minTime,maxTime);
            rangeSeekBar.setValue(startTime, endTime);

            rangeSeekBar.setOnRangeChangedListener(new RangeSeekBar.OnRangeChangedListener() {
                @Override
                public void onRangeChanged(RangeSeekBar rangeSeekBar, float leftValue, float rightValue, boolean isFromUser) {
                    // The callback is read at event time, so setListener may be called after the
                    // view exists. Drags made while it is null change nothing, not even the
                    // labels. Programmatic value changes are ignored.
                    if(isFromUser && callback!=null) {
                        startTime = leftValue;
                        endTime = rightValue;
                        startTimeTextView.setText(timeFormat.format(startTime)+"s");
                        endTimeTextView.setText(timeFormat.format(endTime)+"s");
                        callback.onConfirm("",startTime,endTime);
                    }

                }
            });
        }
    }

    /**
     *
     * @param start 秒
     * @param end 秒
     */
    public static SettingTextDurationFragment newInstance(float start, float end,float minTime,float maxTime) {
        Bundle args = new Bundle();
        args.putFloat("start", start);
        args.putFloat("end", end);
        args.putFloat("minTimeS",minTime);
        args.putFloat("maxTimeS",maxTime);

        SettingTextDurationFragment fragment = new SettingTextDurationFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public SettingTextDurationFragment setListener(TextEditDialog.OnConfirmListener callback){
        this.callback = callback;
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is used without a null check, so the fragment must be built through
        // newInstance.
        startTime=getArguments().getFloat("start",0f);
        endTime=getArguments().getFloat("end",0f);
        minTime=getArguments().getFloat("minTimeS",0f);
        maxTime=getArguments().getFloat("maxTimeS",0f);

        // Bounds are widened to include the range: start 2, end 5, min 3, max 4 becomes min 2, max
        // 5, so the later setValue never falls outside the rules.
        if(minTime>startTime) minTime=startTime;
        if(maxTime<endTime) maxTime=endTime;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_setting_text_duration, null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);

    }



}
