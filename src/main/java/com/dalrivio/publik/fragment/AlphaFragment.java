/*
 * Shows a slider that sets an alpha value between 0 and 1 and reports it to an AlphaListener.
 * Dragging reports each change at once, the confirm button sends the current alpha and the
 * select-all checkbox state, and cancel or back reports the starting value. The starting value is
 * set with setProgress and applied to the slider in onResume. If back is pressed after the user
 * has changed alpha, a dialog asks first, and confirming it resets alpha to 0 and runs
 * onBackPressed again.
 */
package com.dalrivio.publik.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.dalrivio.publik.R;
import com.pelvovik.ui.ExtSeekBar2;
import com.dalrivio.publik.utils.DialogUtils;

public class AlphaFragment extends BaseFragment {

    private ExtSeekBar2 seekBar;
    private AlphaListener listener;

    private float progress;
    private float alpha;
    private CheckBox selectAllBox;
    private boolean selectAllHidden = false;

    /**
     * Creates the fragment with an empty argument bundle.
     */
    public static AlphaFragment newInstance() {

        Bundle args = new Bundle();

        AlphaFragment fragment = new AlphaFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The confirm button sets alpha to 0 before calling onBackPressed, so that second pass skips
     * this dialog and reports onCancel with the original progress.
     */
    public void showCancelConfirm() {
        DialogUtils.createAlertDialog(context,
                context.getString(R.string.dialog_tips), context.getString(R.string.cancel_all_changed),
                context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }, context.getString(R.string.sure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        alpha = 0f;
                        onBackPressed();
                    }
                }, false, null).show();
    }

    public void setSelectAllHidden(boolean hidden) {
        selectAllHidden = hidden;
    }

    /**
     * progress is a fraction; with a slider max of 100, 0.35 gives 35. When no view exists yet,
     * onResume applies the value later.
     */
    public void setProgress(float progress) {
        this.progress = progress;
        if (seekBar != null) {
            seekBar.setProgress((int) (seekBar.getMax() * progress));
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.vepub_fragment_alpha, container, false);
        seekBar = (ExtSeekBar2) findView(R.id.sb_alpha);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Slider steps become alpha by dividing by 100, e.g. 40 gives 0.4; only changes
                // made by the user reach the listener, so setting the slider in code updates alpha
                // silently.
                alpha = progress / 100f;
                if (fromUser) {
                    if (listener != null) {
                        listener.onAlphaChanged(alpha);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        TextView tv = (TextView) findView(R.id.tvBottomTitle);
        tv.setText(R.string.subtitle_alpha);
        selectAllBox = (CheckBox) findView(R.id.cb_All);
        findView(R.id.ivCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        findView(R.id.ivSure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onConfirm(alpha, selectAllBox.isChecked());
                }
            }
        });
        // Read only while the view is created, so setSelectAllHidden has effect only if it is
        // called before onCreateView.
        selectAllBox.setVisibility(selectAllHidden ? View.GONE : View.VISIBLE);


        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Sets the slider from the saved fraction and makes alpha match it, so a back press with
        // no drag asks nothing.
        seekBar.setProgress((int) (progress * 100));
        alpha = progress;
    }

    @Override
    public int onBackPressed() {

        // The dialog appears only when alpha is nonzero and differs exactly from progress; a
        // slider dragged to 0 goes straight to onCancel.
        if (alpha != 0 && progress != alpha) {
            showCancelConfirm();
        } else {
            if (listener != null) {
                listener.onCancel(progress);
            }
        }
        return super.onBackPressed();
    }

    public void setListener(AlphaListener listener) {
        this.listener = listener;
    }

    public interface AlphaListener {
        void onAlphaChanged(float a);

        void onCancel(float a);

        void onConfirm(float a, boolean selectAll);
    }
}
