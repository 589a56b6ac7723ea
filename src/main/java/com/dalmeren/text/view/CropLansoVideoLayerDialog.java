/*
 * Shows a bottom-sheet dialog that plays a video layer and lets the user draw a crop box over it,
 * optionally locked to one of nine aspect ratios. The layer is handed to setLayer, which loads it
 * asynchronously into the preview view, sizes the crop overlay to match and starts playback. The
 * seek bar moves the preview by time. Ratio buttons share one click handler that stores the chosen
 * index, refreshes the highlight and pushes the ratio to the overlay. Confirm reports the
 * overlay's crop area to the listener, and cancel notifies it.
 */
package com.dalmeren.text.view;

import android.content.Context;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalmeren.ui.R;
import com.dalmeren.videoedit.LSOEditCropView;
import com.lansosdk.box.LSOLayer;
import com.lansosdk.box.OnCreateListener;
import com.lansosdk.videoeditor.LSOLayerCrop;
import com.warkiz.widget.IndicatorSeekBar;

@Keep
public class CropLansoVideoLayerDialog extends BaseDialog implements View.OnClickListener {
    /**
     * Crop overlay drawn over the preview; it is resized to the preview in setLayer, its ratio is
     * set in onClick and its area is read on confirm.
     */
    private LSOEditCropView cropView;
    private LSOLayerCrop lsoLayerCrop;
    private IndicatorSeekBar indicatorSeekBar;
    /**
     * Kept so that a layer set before onCreate can be loaded once the preview view exists.
     */
    private LSOLayer lsoLayer;
    private CropSelectListener selectListener;

    private View ratioFree;
    private View ratio9_16;
    private View ratio16_9;
    private View ratio1_1;
    private View ratio4_3;

    private View ratio2_1;
    private View ratio235_1;
    private View ratio3_4;
    private View ratio185_1;

    private View cancelBtn;
    private View confirmBtn;

    /**
     * Indices of the ratio buttons; onClick maps view ids to them, and getWhRatio and setSelected
     * map them back.
     */
    private final int RATIO_FREE = 0;
    private final int RATIO_9_16 = 1;
    private final int RATIO_16_9 = 2;
    private final int RATIO_1_1 = 3;
    private final int RATIO_4_3 = 4;
    private final int RATIO_2_1 = 5;
    private final int RATIO_235_1 = 6;
    private final int RATIO_3_4 = 7;
    private final int RATIO_185_1 = 8;

    /**
     * Starts on the free ratio, so the first setSelected highlights the free button.
     */
    private int selectedRatioButtonIndex = RATIO_FREE;

    public CropLansoVideoLayerDialog(@NonNull Context context) {
        super(context);
    }

    /**
     * Returns width divided by height for the selected button, with 0 meaning free form, which is
     * passed as is to the overlay.
     */
    private float getWhRatio() {
        if (selectedRatioButtonIndex == RATIO_FREE) {
            return 0;
        } else if (selectedRatioButtonIndex == RATIO_9_16) {
            return 9f / 16;
        } else if (selectedRatioButtonIndex == RATIO_16_9) {
            return 16f / 9;
        } else if (selectedRatioButtonIndex == RATIO_1_1) {
            return 1f / 1;
        } else if (selectedRatioButtonIndex == RATIO_4_3) {
            return 4f / 3;
        } else if (selectedRatioButtonIndex == RATIO_2_1) {
            return 2f / 1;
        } else if (selectedRatioButtonIndex == RATIO_235_1) {
            // For example 2.35f / 1 gives 2.35, so the crop box is 2.35 times wider than tall.
            return 2.35f / 1;
        } else if (selectedRatioButtonIndex == RATIO_3_4) {
            return 3f / 4;
        } else if (selectedRatioButtonIndex == RATIO_185_1) {
            return 1.85f / 1;
        }

        // Reached only if the index matches no constant, and then falls back to free form.
        return 0;
    }

    /**
     * Marks exactly the button whose index is selected and clears the other eight; all nine views
     * must already be found, so it runs only after onCreate looks them up.
     */
    private void setSelected() {
        ratioFree.setSelected(selectedRatioButtonIndex == RATIO_FREE);
        ratio9_16.setSelected(selectedRatioButtonIndex == RATIO_9_16);
        ratio16_9.setSelected(selectedRatioButtonIndex == RATIO_16_9);
        ratio1_1.setSelected(selectedRatioButtonIndex == RATIO_1_1);
        ratio4_3.setSelected(selectedRatioButtonIndex == RATIO_4_3);
        ratio2_1.setSelected(selectedRatioButtonIndex == RATIO_2_1);
        ratio235_1.setSelected(selectedRatioButtonIndex == RATIO_235_1);
        ratio3_4.setSelected(selectedRatioButtonIndex == RATIO_3_4);
        ratio185_1.setSelected(selectedRatioButtonIndex == RATIO_185_1);
    }

    @Override
    public void onClick(View v) {
        // Ids that match no ratio button leave the index unchanged, but the highlight and ratio
        // are still refreshed below.
        if (v.getId() == R.id.ratio_free){
            selectedRatioButtonIndex = RATIO_FREE;
        } else if (v.getId() == R.id.ratio_9_16){
            selectedRatioButtonIndex = RATIO_9_16;
        } else if (v.getId() == R.id.ratio_16_9){
            selectedRatioButtonIndex = RATIO_16_9;
        } else if (v.getId() == R.id.ratio_1_1){
            selectedRatioButtonIndex = RATIO_1_1;
        } else if (v.getId() == R.id.ratio_4_3){
            selectedRatioButtonIndex = RATIO_4_3;
        } else if (v.getId() == R.id.ratio_2_1){
            selectedRatioButtonIndex = RATIO_2_1;
        } else if (v.getId() == R.id.ratio_235_1){
            selectedRatioButtonIndex = RATIO_235_1;
        } else if (v.getId() == R.id.ratio_3_4){
            selectedRatioButtonIndex = RATIO_3_4;
        } else if (v.getId() == R.id.ratio_185_1){
            selectedRatioButtonIndex = RATIO_185_1;
        }

        // The index must be updated before these two calls, because both read it.
        setSelected();
        cropView.setWhRatio(getWhRatio());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_crop_lanso_video_layer);
        lsoLayerCrop = findViewById(R.id.lso_layer_crop);
        setDimAmount(0.8f);
        setAnimStyle(R.style.QuestionnaireDialog);
        setShowBottom(true);

        // Replays a setLayer call made before the content view existed, when lsoLayerCrop was
        // still null.
        if (lsoLayer != null) {
            setLayer(lsoLayer);
        }

        indicatorSeekBar = findViewById(R.id.crop_video_seek_bar);
        indicatorSeekBar.setOnSeekChangeListener(new com.warkiz.widget.OnSeekChangeListener() {
            @Override
            public void onSeeking(com.warkiz.widget.SeekParams seekParams) {
                // Progress is treated as seconds and scaled to microseconds, so 2.5 becomes
                // 2,500,000; the cast drops any fraction.
                lsoLayerCrop.seekToTimeUs(((long) (seekParams.progressFloat * 1000f *  1000)));
            }
            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {

            }
            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {

            }
        });

        cropView = findViewById(R.id.crop_view);

        ratioFree = findViewById(R.id.ratio_free);
        ratio9_16 = findViewById(R.id.ratio_9_16);
        ratio16_9 = findViewById(R.id.ratio_16_9);
        ratio1_1 = findViewById(R.id.ratio_1_1);
        ratio4_3 = findViewById(R.id.ratio_4_3);

        ratio2_1 = findViewById(R.id.ratio_2_1);
        ratio235_1 = findViewById(R.id.ratio_235_1);
        ratio3_4 = findViewById(R.id.ratio_3_4);
        ratio185_1 = findViewById(R.id.ratio_185_1);

        ratioFree.setOnClickListener(this);
        ratio9_16.setOnClickListener(this);
        ratio16_9.setOnClickListener(this);
        ratio1_1.setOnClickListener(this);
        ratio4_3.setOnClickListener(this);

        ratio2_1.setOnClickListener(this);
        ratio235_1.setOnClickListener(this);
        ratio3_4.setOnClickListener(this);
        ratio185_1.setOnClickListener(this);

        cancelBtn = findViewById(R.id.cancel_btn);
        confirmBtn = findViewById(R.id.confirm_btn);

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the listener runs, in both cancel and confirm.
                dismiss();
                if (selectListener != null) {
                    selectListener.onCancel();
                }
            }
        });

        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (selectListener != null) {
                    // Passes the overlay's crop area as returned by getCropPercentArea, read after
                    // dismiss has been called.
                    selectListener.onCropConfirmed(cropView.getCropPercentArea());
                }
            }
        });

        // Sets the initial highlight once all ratio buttons have been found.
        setSelected();
    }

    public void setLayer(LSOLayer lsoLayer) {
        this.lsoLayer = lsoLayer;
        // Before onCreate the preview view is not there yet, so the layer is only stored and
        // loaded later by onCreate.
        if (lsoLayerCrop == null) {
            return;
        }
        // Loading is asynchronous; playback and sizing happen only in the callback, once the layer
        // is ready.
        lsoLayerCrop.onCreateAsync(lsoLayer, new OnCreateListener() {
            @Override
            public void onCreate() {
                // Posting defers the resize to the preview view's message queue instead of doing
                // it inside the creation callback.
                lsoLayerCrop.post(new Runnable() {
                    @Override
                    public void run() {
                        // The overlay is given the preview's exact width and height so the crop
                        // box covers the rendered video; the cast needs the overlay's parent to be
                        // a RelativeLayout.
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) cropView.getLayoutParams();
                        layoutParams.width = lsoLayerCrop.getWidth();
                        layoutParams.height = lsoLayerCrop.getHeight();
                        cropView.setLayoutParams(layoutParams);
                    }
                });

                lsoLayerCrop.start();
            }
        });
    }

    public void setSelectListener(CropSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    /**
     * Callback for the dialog's outcome; onCropConfirmed gets the overlay's area, onCancel gets
     * nothing.
     */
    public interface CropSelectListener{
        void onCropConfirmed(RectF percentRect);
        void onCancel();
    }
}
