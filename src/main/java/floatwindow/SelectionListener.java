package floatwindow;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import holder.KvHolder;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * The float window settings' text-size bar: shows the size, saves it as FLOAT_FONT_SIZE and hands it
 * (as the bar's tag) to the window's listener.
 */
public class SelectionListener implements SeekBar.OnSeekBarChangeListener {
    private final TextView sizeTv;
    private final SeekBar seekBar;
    private final Function1<View, Unit> onClick;

    public SelectionListener(TextView sizeTv, SeekBar seekBar, Function1<View, Unit> onClick) {
        this.sizeTv = sizeTv;
        this.seekBar = seekBar;
        this.onClick = onClick;
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        sizeTv.setText(String.valueOf(progress));
        KvHolder.mKvHelper.putInt("FLOAT_FONT_SIZE", progress);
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
