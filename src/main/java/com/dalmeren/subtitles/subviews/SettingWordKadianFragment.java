/*
 * Records per-word timing points for subtitle lines. Five speed buttons pick a playback rate,
 * highlight the chosen one and report it as event 61 with the rate as text. Each tap on the record
 * button asks the word state view to log a click time at that rate. Line data and playback time
 * are forwarded to the state view, and getAllLineWordsClickTime reads the recorded times back.
 */
package com.dalmeren.subtitles.subviews;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.dalmeren.ui.R;
import com.dalmeren.view.kadian.KadianWordStateView;
import com.valnero.animation.data.LineInfo;

import java.util.ArrayList;
import java.util.HashMap;

import app.editor.model.MenuAction;

public class SettingWordKadianFragment extends BaseView implements View.OnClickListener {
    private KadianWordStateView stateView;
    private Button extraSlowButton;
    private Button slowButton;
    private Button normalButton;
    private Button fastButton;
    private Button extraFastButton;

    /**
     * Fixed indices for the five speed buttons, matched against speedIndex.
     */
    private final int extraSlowIndex = 0;
    private final int slowIndex = 1;
    private final int normalIndex = 2;
    private final int fastIndex = 3;
    private final int extraFastIndex = 4;
    private int speedIndex = normalIndex;
    private ImageView kadianButton;
    private ArrayList<LineInfo> lineInfos;

    public SettingWordKadianFragment(@NonNull Context context) {
        super(context);
    }

    private void updateSpeedButtons() {
        extraSlowButton.setSelected(speedIndex == extraSlowIndex);
        slowButton.setSelected(speedIndex == slowIndex);
        normalButton.setSelected(speedIndex == normalIndex);
        fastButton.setSelected(speedIndex == fastIndex);
        extraFastButton.setSelected(speedIndex == extraFastIndex);
    }

    /**
     * Maps the index to a rate of 0.3, 0.5, 1.0, 1.5 or 2.0; any other index falls back to 1.0.
     */
    private float getSpeed() {
        float speed = 1.0f;
        if (speedIndex == normalIndex) {
            speed = 1.0f;
        } else if (speedIndex == extraSlowIndex) {
            speed = 0.3f;
        } else if (speedIndex == slowIndex) {
            speed = 0.5f;
        } else if (speedIndex == fastIndex) {
            speed = 1.5f;
        } else if (speedIndex == extraFastIndex) {
            speed = 2.0f;
        }
        return speed;
    }

    public void setTimeSeconds(float timeInSeconds) {
        if (stateView != null) {
            // Converts to microseconds: 2.5 s gives 2,500,000.
            stateView.setTimeUs((long)(timeInSeconds * 1000 * 1000));
        }
    }

    public HashMap<String, ArrayList<Long>> getAllLineWordsClickTime() {
        // Returns null until the state view exists.
        if (stateView == null) {
            return null;
        }
        return stateView.getAllLineWordsClickTime();
    }

    @Override
    protected void init(Context context) {
        inflate(context, R.layout.fragment_setting_word_kadian, this);
        extraSlowButton = (Button)findViewById(R.id.speed_extra_slow);
        slowButton = (Button)findViewById(R.id.speed_slow);
        normalButton = (Button)findViewById(R.id.speed_normal);
        fastButton = (Button)findViewById(R.id.speed_fast);
        extraFastButton = (Button)findViewById(R.id.speed_extra_fast);
        extraSlowButton.setOnClickListener(this);
        slowButton.setOnClickListener(this);
        normalButton.setOnClickListener(this);
        fastButton.setOnClickListener(this);
        extraFastButton.setOnClickListener(this);
        speedIndex = normalIndex;
        updateSpeedButtons();

        stateView = (KadianWordStateView)findViewById(R.id.words_state_view);
        // Applies line data stored by an earlier setLineInfos call.
        stateView.setLineInfos(lineInfos);
        kadianButton = (ImageView)findViewById(R.id.kadian_button);
        kadianButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current rate is read on each tap, so a speed change affects only later taps.
                stateView.recordWordClickTime(getSpeed());
            }
        });
        findViewById(R.id.kadian_cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                stateView.showClearDialog();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // All five buttons share this listener; an id not listed leaves the speed unchanged but
        // still re-sends it.
        int id = v.getId();
        if (id == R.id.speed_extra_slow) {
            speedIndex = extraSlowIndex;
        } else if (id == R.id.speed_slow) {
            speedIndex = slowIndex;
        } else if (id == R.id.speed_normal) {
            speedIndex = normalIndex;
        } else if (id == R.id.speed_fast) {
            speedIndex = fastIndex;
        } else if (id == R.id.speed_extra_fast) {
            speedIndex = extraFastIndex;
        }
        updateSpeedButtons();
        MenuAction action = new MenuAction();
        // The rate is sent as its string form, for example "1.5".
        action.setValue(String.valueOf(getSpeed()));
        sendSettingChangedEvent(61, action);
    }

    public void setLineInfos(ArrayList<LineInfo> lineInfos) {
        // Stored as well as forwarded, so init can apply it if the state view is not built yet.
        this.lineInfos = lineInfos;
        if (stateView != null) {
            stateView.setLineInfos(lineInfos);
        }
    }
}
