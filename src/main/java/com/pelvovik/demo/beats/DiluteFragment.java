/*
 * Lets the user set two dilute volumes, "in" and "out", with two seek bars backed by a
 * DiluteCallback editor. Dragging sends one side at a time through setDiluteVolume with -1 in the
 * other slot, and releasing a bar asks the editor to refresh. initView reads getDiluteInfo as
 * range, in and out, caps the range at 10 and positions both bars. Leaving the panel always ends
 * with the editor's onSure. The editor comes from setEditor or, if none was set, from an attached
 * context that implements DiluteCallback.
 */
package com.pelvovik.demo.beats;

import android.content.Context;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.pelvovik.R;
import com.pelvovik.base.BaseFragment;
import com.pelvovik.ui.ExtSeekBar2;

import callback.DiluteCallback;

public class DiluteFragment extends BaseFragment {
    private DiluteCallback editor;
    /**
     * Upper end of both bars' volume scale; it stays 10 until initView reads the editor's range.
     */
    private float volumeRange = 10f;
    private float inVolume;
    private float outVolume;

    /**
     * Sends the stored in and out volumes, then leaves through onBackPressed.
     */
    private void onSureClick(View view) {
        editor.setDiluteVolume(inVolume, outVolume);
        onBackPressed();
    }

    private void onCancelClick(View view) {
        onBackPressed();
    }

    public static DiluteFragment newInstance() {
        return new DiluteFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_beats_dilute;
    }

    @Override
    public void initView(View rootView) {

        findViewById(R.id.ivClose).setOnClickListener(this::onSureClick);
        findViewById(R.id.btnSure).setOnClickListener(this::onCancelClick);

		((TextView) findViewById(R.id.tvTitle)).setText(R.string.edit_menu_dilute);

        ExtSeekBar2 inSeekBar = (ExtSeekBar2) findViewById(R.id.sb_volume_in);
        ExtSeekBar2 outSeekBar = (ExtSeekBar2) findViewById(R.id.sb_volume_out);

        inSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    if (editor == null) {
                        return;
                    }
                    // Maps progress linearly onto the range, e.g. 50 with a range of 10 gives 5.0.
                    float inVolume = volumeRange * progress / 100;
                    editor.setDiluteVolume(inVolume, -1);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
               
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                if (editor == null) {

                    return;
                }
                // Volumes are sent on every step, while the refresh waits until the drag ends.
                editor.onRefresh();
            }
        });
        outSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    if (editor == null) {
                        return;
                    }
                    float outVolume = volumeRange * progress / 100;
                    editor.setDiluteVolume(-1, outVolume);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {


            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                if (editor == null) {

                    return;
                }
                editor.onRefresh();
            }
        });

        if (editor != null) {
            float[] info = editor.getDiluteInfo();
            // The info array needs at least three entries: the range, the in volume and the out
            // volume.
            if (info != null && info.length > 2) {
                volumeRange = Math.min(info[0], 10);

                // setProportion gets the progress per volume unit, e.g. a range of 4 gives 25.
                float progress = 100 / volumeRange;
                inSeekBar.setProportion(progress);
                outSeekBar.setProportion(progress);

                inVolume = info[1];
                outVolume = info[2];
                // Positions each bar by its fraction of the range, e.g. in 2 of a range of 4 with
                // a max of 100 gives 50.
                inSeekBar.setProgress((int) (inVolume / volumeRange * inSeekBar.getMax()));
                outSeekBar.setProgress((int) (outVolume / volumeRange * inSeekBar.getMax()));
            }
        }
    }

    @Override
    public int onBackPressed() {
        editor.onSure();
        return 0;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // An editor already given through setEditor is kept over the context.
        if (editor == null && context instanceof DiluteCallback) {
            editor = (DiluteCallback) context;
        }
    }

    public void setEditor(DiluteCallback editor) {
        this.editor = editor;
    }
}
