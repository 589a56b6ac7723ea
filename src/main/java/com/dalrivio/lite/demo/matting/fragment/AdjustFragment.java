/*
 * Lets the user tune the matting stroke: its line size and alpha, or in color-shifting mode its X
 * and Y offset, and also edit a list of stroke items. Slider moves go straight to the
 * MattingEditor host. Stroke-list changes and the confirm action go through an AdjustCallback,
 * which must be set with setListener before the view is created because initViews reads the stroke
 * object from it. The values read at creation are kept so the reset button can restore them.
 */
package com.dalrivio.lite.demo.matting.fragment;

import adjust.AdjustItem;
import matting.MattingEditor;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.vecore.models.MattingStrokeObject;
import com.pelvovik.manager.layoutmanager.WrapContentLinearLayoutManager;
import com.dalrivio.lite.R;
import com.dalrivio.lite.demo.matting.adapter.AdjustAdapter;
import com.dalrivio.publik.fragment.BaseFragment;
import com.pelvovik.ui.ExtFilterSeekBar;

import java.util.ArrayList;

public class AdjustFragment extends BaseFragment implements AdjustAdapter.AdjustListener {
    private ExtFilterSeekBar colorSizeBar;
    private ExtFilterSeekBar alphaBar;
    private ExtFilterSeekBar offsetXBar;
    private ExtFilterSeekBar offsetYBar;
    private TextView resetView;
    /**
     * The host activity, cast in onAttach; it receives every slider change.
     */
    private MattingEditor listener;
    private MattingStrokeObject strokeObject;
    /**
     * Values captured in initViews for onResetClick. Only the pair that matches the current mode
     * is filled.
     */
    private float savedLine;
    private float savedAlpha;
    private float savedOffsetX;
    private float savedOffsetY;
    private AdjustCallback callback;
    private AdjustAdapter adapter;

    private void initViews() {
        if (callback != null) {
            strokeObject = callback.getStrokeObject();
        }
        resetView = (TextView) findViewById(R.id.btnReset);
        // Reset stays disabled until the user first drags a slider.
        resetView.setEnabled(false);
        resetView.setOnClickListener(view -> onResetClick(view));
        findViewById(R.id.btnSure).setOnClickListener(view -> onSureClick(view));

        RecyclerView rvData = (RecyclerView) findViewById(R.id.rvData);
        rvData.setLayoutManager(new WrapContentLinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        adapter = new AdjustAdapter(this);
        rvData.setAdapter(adapter);
        if (callback != null) {
            adapter.replaceItems(callback.getStrokes());
        }


        colorSizeBar = (ExtFilterSeekBar) findViewById(R.id.sbColorSize);
        alphaBar = (ExtFilterSeekBar) findViewById(R.id.sbAlpha);

        offsetXBar = (ExtFilterSeekBar) findViewById(R.id.sbX);
        offsetYBar = (ExtFilterSeekBar) findViewById(R.id.sbY);
        offsetXBar.setChangedByHand(true);
        offsetYBar.setChangedByHand(true);
        // The mode is fixed when the view is built: only one group of sliders is shown, and only
        // its saved values are read.
        if (listener.isColorShifting()) {
            findViewById(R.id.ll_color_size).setVisibility(View.GONE);
            findViewById(R.id.ll_color_shifting).setVisibility(View.VISIBLE);
            savedOffsetX = strokeObject.getOffSetX();
            savedOffsetY = strokeObject.getOffSetY();
        } else {
            findViewById(R.id.ll_color_size).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_color_shifting).setVisibility(View.GONE);
            savedLine = strokeObject.getLine();
            savedAlpha = strokeObject.getAlpha();
        }

        colorSizeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags are forwarded. setProgress calls from this class arrive with
                // fromUser false, so they do not echo back to the editor. Progress 0..100 maps to
                // 0..1; for example, 40 gives 0.4.
                if (fromUser) {
                    resetView.setEnabled(true);
                    listener.setLine(progress / 100F);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        alphaBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                if (fromUser) {
                    resetView.setEnabled(true);
                    listener.setAlpha(progress / 100F);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        offsetXBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    resetView.setEnabled(true);
                    // Maps progress 0..100 to an offset of -1..1: 75 gives 0.75*2-1 = 0.5, and 50
                    // gives 0.
                    listener.setOffsetX((progress * 1f / 100) * 2 - 1);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        offsetYBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    resetView.setEnabled(true);
                    listener.setOffsetY((progress * 1f / 100) * 2 - 1);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // The bars are placed after the listeners are set, but fromUser is false here, so the
        // editor is not changed. Offsets use the inverse mapping: an offset of 0.5 gives
        // (1.5/2)*100 = 75.
        colorSizeBar.setProgress((int) (strokeObject.getLine() * 100));
        alphaBar.setProgress((int) (strokeObject.getAlpha() * 100));
        offsetXBar.setProgress((int) (((strokeObject.getOffSetX() + 1) / 2f) * 100));
        offsetYBar.setProgress((int) (((strokeObject.getOffSetY() + 1) / 2f) * 100));
    }

    /**
     * setProgress does not reach the editor, so the saved values are also sent to it directly. The
     * reset button stays enabled afterwards.
     */
    private void onResetClick(View v) {
        if (listener.isColorShifting()) {
            offsetXBar.setProgress((int) (((savedOffsetX + 1) / 2f) * 100));
            offsetYBar.setProgress((int) (((savedOffsetY + 1) / 2f) * 100));
            listener.setOffsetX(savedOffsetX);
            listener.setOffsetY(savedOffsetY);
        } else {
            colorSizeBar.setProgress((int) (savedLine * 100));
            alphaBar.setProgress((int) (savedAlpha * 100));
            listener.setLine(savedLine);
            listener.setAlpha(savedAlpha);
        }
    }

    private void onSureClick(View v) {
        onBackPressed();
    }

    public static AdjustFragment newInstance() {
        return new AdjustFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must implement MattingEditor, or this cast throws.
        listener = (MattingEditor) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.velite_fragment_keying_adjust, container, false);
        initViews();
        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Refreshes the stroke list whenever the fragment becomes visible again after being
        // hidden.
        if (!hidden && callback != null && adapter != null) {
            adapter.replaceItems(callback.getStrokes());
        }
    }

    /**
     * Confirm and back share this path. With a callback, control goes to onSure and -1 is
     * returned; without one, the base class decides.
     */
    @Override
    public int onBackPressed() {
        strokeObject = null;
        if (callback != null) {
            callback.onSure();
            return -1;
        }
        return super.onBackPressed();
    }

    public void setListener(AdjustCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onAdjustChanged(AdjustItem comment, boolean strokeHint) {
        // Forwards stroke-list changes from the adapter unchanged; they are ignored when no
        // callback is set.
        if (callback != null) {
            callback.onStrokeChanged(comment, strokeHint);
        }
    }

    /**
     * Supplies the data this fragment edits and receives its results. getStrokeObject and
     * getStrokes are read in initViews, and getStrokes is read again each time the fragment is
     * shown.
     */
    public interface AdjustCallback {
        void onSure();

        void onStrokeChanged(AdjustItem comment, boolean linesHint);

        MattingStrokeObject getStrokeObject();

        ArrayList<AdjustItem> getStrokes();
    }
}
