/*
 * Mirrors the teleprompter speed bar into the settings dialog: each progress change writes the
 * number into the dialog's speed text and passes it to the dialog's speed listener.
 */
package seekbar;

import android.widget.SeekBar;

import com.xs.prompter.fragment.PrompterSettingDialogFragment;

/** The teleprompter settings' speed bar: shows the speed and hands it to the dialog's listener. */
public class SpeedSeekListener implements SeekBar.OnSeekBarChangeListener {
    private final PrompterSettingDialogFragment fragment;
    private final SeekBar seekBar;

    public SpeedSeekListener(PrompterSettingDialogFragment fragment, SeekBar seekBar) {
        this.fragment = fragment;
        this.seekBar = seekBar;
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        // fromUser is not checked, so progress set in code also updates the text and calls the
        // listener, with the bar's raw value unscaled.
        fragment.getSpeedTv().setText(String.valueOf(progress));
        fragment.getSpeedListener().invoke(progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
    }
}
