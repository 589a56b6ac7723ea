package floatwindow;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * The float window settings' speed bar: shows the speed, saves it as FLOAT_ANIMATION_SPEED and hands
 * it (as the bar's tag) to the window's listener.
 */
public class ExportListener2 extends SelectionListener {

    public ExportListener2(SeekBar seekBar, TextView speedTv, Function1<View, Unit> onClick) {
        super(speedTv, seekBar, onClick, "FLOAT_ANIMATION_SPEED");
    }
}
