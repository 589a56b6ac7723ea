package floatwindow;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import holder.KvHolder;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * The float window settings' text-size bar: shows the size, saves it as FLOAT_FONT_SIZE and hands it
 * (as the bar's tag) to the window's listener. The other settings bars save under their own key.
 */
public class SelectionListener implements SeekBar.OnSeekBarChangeListener {
    private final TextView sizeTv;
    private final SeekBar seekBar;
    private final Function1<View, Unit> onClick;
    private final String key;

    public SelectionListener(TextView sizeTv, SeekBar seekBar, Function1<View, Unit> onClick) {
        this(sizeTv, seekBar, onClick, "FLOAT_FONT_SIZE");
    }

    protected SelectionListener(TextView sizeTv, SeekBar seekBar, Function1<View, Unit> onClick, String key) {
        this.sizeTv = sizeTv;
        this.seekBar = seekBar;
        this.onClick = onClick;
        this.key = key;
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        sizeTv.setText(String.valueOf(progress));
        KvHolder.mKvHelper.putInt(key, progress);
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
