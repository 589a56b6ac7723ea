/*
 * Mirrors the teleprompter text-size bar into the settings dialog: each progress change writes the
 * number into the dialog's size text and passes it to the dialog's text-size listener.
 */
package seekbar;

import android.widget.SeekBar;

import com.xs.prompter.fragment.PrompterSettingDialogFragment;

/** The teleprompter settings' text-size bar: shows the size and hands it to the dialog's listener. */
public class TextSizeSeekListener implements SeekBar.OnSeekBarChangeListener {
    private final PrompterSettingDialogFragment fragment;
    private final SeekBar seekBar;

    public TextSizeSeekListener(PrompterSettingDialogFragment fragment, SeekBar seekBar) {
        this.fragment = fragment;
        this.seekBar = seekBar;
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        // fromUser is not checked, so progress set in code also updates the text and calls the
        // listener, with the bar's raw value passed on unscaled.
        fragment.getTextSizeTv().setText(String.valueOf(progress));
        fragment.getTextSizeListener().invoke(progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
    }
}
