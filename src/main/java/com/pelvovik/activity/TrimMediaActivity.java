/*
 * Trims one MediaObject passed in the intent, with two SeekBars whose progress is in milliseconds.
 * startMs and endMs hold the range. Every slider move passes both bars through clampRange, then
 * writes the result back to the bars and the label. On save, the range goes back into the media in
 * seconds. The media is wrapped in a new scene and returned under
 * CropRotateMirrorActivity.EXTRA_SCENE.
 */
package com.pelvovik.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.pelvovik.R;
import com.vecore.VirtualVideo;
import com.vecore.models.MediaObject;
import com.vecore.models.Scene;

import java.util.Locale;

/**
 * Trims one media: two sliders set where it starts and ends (at least MIN_LENGTH apart). Save
 * returns a scene holding the trimmed media as "intent_extra_scene".
 */
public class TrimMediaActivity extends BaseActivity {

    private static final String EXTRA_MEDIA = "extra_media";
    /** The shortest piece that can be kept, in milliseconds. */
    static final int MIN_LENGTH = 1000;

    private MediaObject media;
    private int totalMs;
    private int startMs;
    private int endMs;
    private SeekBar startBar;
    private SeekBar endBar;
    private TextView rangeText;

    public static Intent createIntent(Context context, MediaObject media) {
        Intent intent = new Intent(context, TrimMediaActivity.class);
        intent.putExtra(EXTRA_MEDIA, media);
        return intent;
    }

    public static void startTrim(Context context, MediaObject media, int requestCode) {
        ((Activity) context).startActivityForResult(createIntent(context, media), requestCode);
    }

    /**
     * Keeps a range inside [0, total] and at least MIN_LENGTH long (or the whole media when it is
     * shorter); the end that was moved gives way.
     *
     * @return {start, end}
     */
    static int[] clampRange(int start, int end, int total, boolean startMoved) {
        // A media shorter than MIN_LENGTH can only be kept whole: with total 600, min is 600.
        int min = Math.min(MIN_LENGTH, total);
        start = Math.max(0, Math.min(start, total));
        end = Math.max(0, Math.min(end, total));
        // Example with total 5000: moving start to 4500 with end at 5000 leaves a 500 gap, so
        // start is pushed back to 4000. Moving end to 4800 with start at 4500 first pushes end to
        // 5000, then start to 4000.
        if (end - start < min) {
            if (startMoved) {
                start = Math.max(0, end - min);
                end = start + min;
            } else {
                end = Math.min(total, start + min);
                start = end - min;
            }
        }
        return new int[]{start, end};
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trim_media);
        media = getIntent().getParcelableExtra(EXTRA_MEDIA);
        if (media == null) {
            finish();
            return;
        }
        // The media's times are in seconds and are rounded to milliseconds; 12.3456s becomes
        // 12346.
        totalMs = Math.round(media.getIntrinsicDuration() * 1000);
        startMs = Math.round(media.getTrimStart() * 1000);
        // A trim end that is not after the trim start means no trim was set, so the whole media is
        // used.
        endMs = media.getTrimEnd() > media.getTrimStart() ? Math.round(media.getTrimEnd() * 1000) : totalMs;
        // The stored range may be too short or out of bounds; passing false lets the end give way
        // first.
        int[] range = clampRange(startMs, endMs, totalMs, false);
        startMs = range[0];
        endMs = range[1];

        rangeText = findView(R.id.tv_range);
        startBar = findView(R.id.sb_start);
        endBar = findView(R.id.sb_end);
        startBar.setMax(totalMs);
        endBar.setMax(totalMs);
        startBar.setProgress(startMs);
        endBar.setProgress(endMs);
        SeekBar.OnSeekBarChangeListener listener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // setProgress in onRangeChanged calls this listener again with fromUser false, and
                // this check stops that from looping.
                if (fromUser) {
                    onRangeChanged(seekBar == startBar);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
        startBar.setOnSeekBarChangeListener(listener);
        endBar.setOnSeekBarChangeListener(listener);
        findView(R.id.btn_cancel).setOnClickListener(v -> finish());
        findView(R.id.btn_save).setOnClickListener(v -> save());
        showRange();
    }

    private void onRangeChanged(boolean startMoved) {
        int[] range = clampRange(startBar.getProgress(), endBar.getProgress(), totalMs, startMoved);
        startMs = range[0];
        endMs = range[1];
        startBar.setProgress(startMs);
        endBar.setProgress(endMs);
        showRange();
    }

    private void showRange() {
        rangeText.setText(String.format(Locale.US, "%.1fs - %.1fs  (%.1fs)",
                startMs / 1000f, endMs / 1000f, (endMs - startMs) / 1000f));
    }

    private void save() {
        // Writes the range back into the passed media as seconds.
        media.setTimeRange(startMs / 1000f, endMs / 1000f);
        Scene scene = VirtualVideo.createScene();
        scene.addMedia(media);
        Intent intent = new Intent();
        intent.putExtra(CropRotateMirrorActivity.EXTRA_SCENE, scene);
        setResult(RESULT_OK, intent);
        finish();
    }
}
