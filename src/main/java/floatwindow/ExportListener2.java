package floatwindow;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import holder.KvHolder;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * The float window settings' speed bar: shows the speed, saves it as FLOAT_ANIMATION_SPEED and hands
 * it (as the bar's tag) to the window's listener.
 */
public class ExportListener2 implements SeekBar.OnSeekBarChangeListener {
    private final SeekBar seekBar;
    private final TextView speedTv;
    private final Function1<View, Unit> onClick;

    public ExportListener2(SeekBar seekBar, TextView speedTv, Function1<View, Unit> onClick) {
        this.seekBar = seekBar;
        this.speedTv = speedTv;
        this.onClick = onClick;
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        speedTv.setText(String.valueOf(progress));
        KvHolder.mKvHelper.putInt("FLOAT_ANIMATION_SPEED", progress);
        seekBar.setTag(progress);
        onClick.invoke(seekBar);
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
    }
}
