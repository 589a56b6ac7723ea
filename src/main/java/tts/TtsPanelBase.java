package tts;

import android.content.Context;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelvovik.R;
import com.pelvovik.model.tts.TTSItem;

import java.util.Locale;

/**
 * What the text-to-speech panels share: the context, the host that holds the text and the chosen
 * settings, and the adjust bars (pitch and speed, sb_pitch and sb_speed with their labels
 * tv_pitch and tv_speed). Pitch is 0..1 (0.5 normal), speed 0.5..2 (1 normal); a change is stored
 * in the host's item when the finger leaves the bar, and the host refreshes.
 */
public abstract class TtsPanelBase {

    private static final float DEFAULT_SPEED = 1f;
    private static final float DEFAULT_PITCH = 0.5f;
    private static final float MIN_SPEED = 0.5f;
    private static final float MAX_SPEED = 2f;

    protected Context context;
    protected TtsHost host;

    private SeekBar pitchBar;
    private SeekBar speedBar;
    private TextView pitchText;
    private TextView speedText;

    protected TtsPanelBase(Context context, TtsHost host) {
        this.context = context;
        this.host = host;
    }

    /** Binds the adjust bars found under root to the host's item; withPitch false hides the pitch bar's row. */
    protected void initAdjustViews(View root, boolean withPitch) {
        pitchBar = root.findViewById(R.id.sb_pitch);
        speedBar = root.findViewById(R.id.sb_speed);
        pitchText = root.findViewById(R.id.tv_pitch);
        speedText = root.findViewById(R.id.tv_speed);
        if (pitchBar != null) {
            pitchBar.setMax(100);
            if (!withPitch && pitchBar.getParent() instanceof View) {
                ((View) pitchBar.getParent()).setVisibility(View.GONE);
            }
            pitchBar.setOnSeekBarChangeListener(new BarListener() {
                @Override
                void onChanged(int progress) {
                    host.getTtsItem().setPitch(progress / 100f);
                }
            });
        }
        if (speedBar != null) {
            speedBar.setMax(100);
            speedBar.setOnSeekBarChangeListener(new BarListener() {
                @Override
                void onChanged(int progress) {
                    host.getTtsItem().setSpeed(MIN_SPEED + (MAX_SPEED - MIN_SPEED) * progress / 100f);
                }
            });
        }
        showAdjustValues();
    }

    /** Puts pitch and speed back to normal. */
    protected void reset() {
        TTSItem item = host.getTtsItem();
        item.setPitch(DEFAULT_PITCH);
        item.setSpeed(DEFAULT_SPEED);
        showAdjustValues();
        host.refresh2();
    }

    /** Shows the settings of the host's item again, after the host took another item. */
    public void refreshSource() {
        showAdjustValues();
    }

    private void showAdjustValues() {
        TTSItem item = host.getTtsItem();
        if (item == null) return;
        if (pitchBar != null) {
            pitchBar.setProgress(Math.round(item.getPitch() * 100));
        }
        if (pitchText != null) {
            pitchText.setText(String.format(Locale.US, "%.2f", item.getPitch() * 2));
        }
        if (speedBar != null) {
            speedBar.setProgress(Math.round((item.getSpeed() - MIN_SPEED) / (MAX_SPEED - MIN_SPEED) * 100));
        }
        if (speedText != null) {
            speedText.setText(String.format(Locale.US, "%.2fx", item.getSpeed()));
        }
    }

    private abstract class BarListener implements SeekBar.OnSeekBarChangeListener {

        abstract void onChanged(int progress);

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            onChanged(seekBar.getProgress());
            showAdjustValues();
            host.refresh2();
        }
    }
}
