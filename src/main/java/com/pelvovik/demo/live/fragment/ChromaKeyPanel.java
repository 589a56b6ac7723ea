/*
 * Drives a keying settings panel inside a live-room view. It binds buttons, labels and seek bars
 * found under a root view, writes slider and color changes into the view model's keying helper,
 * and calls applyKeying after each one. Key type 0 shows the green-screen layout, which has
 * separate strength and shadow bars. Key type 1 shows the chroma layout, which has a single bar
 * whose meaning follows useThreshold, plus a color picker supplied by the host. The constructor
 * wires all listeners and then restores the mode already stored in the helper.
 */
package com.pelvovik.demo.live.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelvovik.R;
import com.pelvovik.demo.live.LiveRoomViewModel;
import com.pelvovik.ui.ColorpickerView;
import com.pelvovik.ui.ExtSeekBar2;

class ChromaKeyPanel {

    /**
     * Supplies the shared color picker, read once in the constructor, and receives taps on the
     * confirm icon.
     */
    public interface ColorPanelHost {
        ColorpickerView getColorPicker();
        void onConfirm();
    }

    // 绿幕/色度键
    private LinearLayout chromaLayout, greenLayout;
    private RadioButton greenCurtainButton, pickColorButton;
    private SeekBar greenShadowBar, greenStrengthBar;
    private TextView colorLabel, strengthLabel, shadowLabel;
    private ExtSeekBar2 pickColorSeekBar;
    /**
     * Chooses what the single chroma bar edits: true for threshold (strength), false for shadow.
     * Only selectThreshold and selectShadow change it.
     */
    private boolean useThreshold = false;

    private View rootView;
    private LiveRoomViewModel viewModel;
    private ColorpickerView colorPicker;

    /**
     * rootView must already contain every referenced id, because each findView result is
     * dereferenced at once without a null check.
     */
    public ChromaKeyPanel(View rootView, LiveRoomViewModel viewModel, ColorPanelHost host) {
        this.rootView = rootView;
        this.viewModel = viewModel;
        this.colorPicker = host.getColorPicker();

        findView(R.id.iv_color_sure).setOnClickListener(v -> host.onConfirm());

        greenStrengthBar = findView(R.id.sbar_green_strength);
        greenShadowBar = findView(R.id.sbar_green_shadow);

        greenCurtainButton = findView(R.id.btnGreenCurtain);
        pickColorButton = findView(R.id.btnPickColor);

        greenLayout = findView(R.id.greenLayout);
        chromaLayout = findView(R.id.chromaLayout);

        colorLabel = findView(R.id.tvColor);
        strengthLabel = findView(R.id.tvStrength);
        shadowLabel = findView(R.id.tvShadow);

        greenCurtainButton.setOnClickListener(v -> onGreenClick(v));
        pickColorButton.setOnClickListener(v -> onChromaClick(v));

        strengthLabel.setOnClickListener(v -> onThresholdLabelClick(v));
        shadowLabel.setOnClickListener(v -> onShadowLabelClick(v));
        colorLabel = findView(R.id.tvColor);
        strengthLabel = findView(R.id.tvStrength);
        shadowLabel = findView(R.id.tvShadow);
        pickColorSeekBar = findView(R.id.sbPickColor);

        pickColorSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Turns the bar position into a fraction of its max, so progress 30 on a max
                    // of 100 gives 0.3. Only user drags are handled, so setProgress calls from the
                    // sync methods never write back into the helper.
                    float pct = (float) progress * 1f / bar.getMax();
                    if (useThreshold) {
                        // 强度
                        viewModel.getKeyingHelper().getChromaKey().setThreshold(pct);
                    } else {
                        // 阴影
                        viewModel.getKeyingHelper().getChromaKey().setShadow(pct);
                    }

                    applyChanges();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        greenStrengthBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (fromUser) {
                    float pct = (float) progress * 1f / bar.getMax();
                    viewModel.getKeyingHelper().getGreenScreen().setThreshold(pct);

                    applyChanges();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        greenShadowBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (fromUser) {
                    float pct = (float) progress * 1f / bar.getMax();
                    viewModel.getKeyingHelper().getGreenScreen().setShadow(pct);

                    applyChanges();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        colorLabel.setOnClickListener(v -> onColorLabelClick(v));

        // Restores the stored mode. A type other than 0 or 1 switches neither layout. At this
        // point useThreshold is still false, so the chroma branch ends in selectShadow.
        int curType = viewModel.getKeyingHelper().getKeyType();
        if (curType == 0) {
            switchToGreen();
        } else if (curType == 1) {
            switchToChroma();
            if (useThreshold) {
                selectThreshold();
            } else {
                selectShadow();
            }
        }
    }

    /**
     * Generic lookup that lets callers assign to typed fields without a cast. It yields null when
     * the id is absent from rootView.
     */
    private <T extends View> T findView(int id) {
        return rootView.findViewById(id);
    }

    private void applyPickedColor(int color) {
        viewModel.getKeyingHelper().getChromaKey().setColor(color);
        applyChanges();
    }

    /**
     * Every edit funnels through here, so the helper re-applies keying with the values just set.
     */
    private void applyChanges() {
        viewModel.getKeyingHelper().applyKeying();
    }

    private void switchToChroma() {
        setChromaMode();

        syncPickSeekBar();
    }

    /**
     * Maps the stored 0..1 value back to bar units and truncates it, so a threshold of 0.456 on a
     * max of 100 becomes progress 45.
     */
    private void syncPickSeekBar() {
        if (useThreshold) {
            // 强度
            pickColorSeekBar.setProgress(
                    (int) (viewModel.getKeyingHelper().getChromaKey().getThreshold() * pickColorSeekBar.getMax()));
        } else {
            // 阴影
            pickColorSeekBar.setProgress(
                    (int) (viewModel.getKeyingHelper().getChromaKey().getShadow() * pickColorSeekBar.getMax()));
        }
    }

    private void syncGreenSeekBars() {
        greenStrengthBar.setProgress(
                (int) (viewModel.getKeyingHelper().getGreenScreen().getThreshold() * greenStrengthBar.getMax()));
        greenShadowBar.setProgress(
                (int) (viewModel.getKeyingHelper().getGreenScreen().getShadow() * greenShadowBar.getMax()));
    }

    /**
     * Clears all label highlights first so that only the shadow label ends up selected. It then
     * reloads the bar from the helper, so the bar shows the shadow value rather than the previous
     * threshold.
     */
    private void selectShadow() {
        clearSelection();

        useThreshold = false;
        shadowLabel.setSelected(true);
        pickColorSeekBar.setVisibility(View.VISIBLE);

        syncPickSeekBar();
    }

    private void selectThreshold() {
        clearSelection();

        useThreshold = true;
        strengthLabel.setSelected(true);
        pickColorSeekBar.setVisibility(View.VISIBLE);

        syncPickSeekBar();
    }

    /**
     * Highlights the color label, hides the chroma bar and shows the picker, while setting
     * colorPickerVisible in the view model to match. The listener is replaced on each call. Zoom
     * is turned on in a post, so it runs on a later turn of the UI message loop, after the
     * visibility change.
     */
    private void showColorPicker() {
        viewModel.getColorPickerVisible().setValue(true);
        clearSelection();
        pickColorSeekBar.setVisibility(View.INVISIBLE);

        colorLabel.setSelected(true);
        colorPicker.setVisibility(View.VISIBLE);
        colorPicker.setListener(new ColorpickerView.ColorListener() {

            @Override
            public void hide(boolean show) {
                // The callback's flag is stored inverted, so hide(true) records the picker as not
                // visible.
                viewModel.getColorPickerVisible().setValue(!show);
            }

            @Override
            public void onColorSelected(int selectColor) {
                // A color value of 0 is skipped, which leaves the current key color unchanged.
                if (selectColor != 0) {
                    applyPickedColor(selectColor);
                }
            }
        });
        colorPicker.post(() -> enableZoom());
    }

    private void switchToGreen() {
        setGreenMode();
        syncGreenSeekBars();
    }

    private void clearSelection() {
        colorLabel.setSelected(false);
        strengthLabel.setSelected(false);
        shadowLabel.setSelected(false);
    }

    private void onGreenClick(View v) {
        switchToGreen();
    }

    /**
     * Records key type 0, shows only the green layout, selects the color label and hides the
     * chroma bar. Hiding the picker is posted, so it runs after the current event finishes.
     */
    private void setGreenMode() {
        viewModel.getKeyingHelper().setKeyType(0);
        greenLayout.setVisibility(View.VISIBLE);
        chromaLayout.setVisibility(View.GONE);

        clearSelection();
        colorLabel.setSelected(true);
        pickColorSeekBar.setVisibility(View.INVISIBLE);
        colorPicker.post(() -> hidePicker());
    }

    private void onChromaClick(View v) {
        switchToChroma();
    }

    /**
     * Records key type 1 and shows the chroma layout with the bar hidden. switchToChroma then
     * updates the bar's progress, and the bar stays invisible until a threshold or shadow label is
     * chosen.
     */
    private void setChromaMode() {
        viewModel.getKeyingHelper().setKeyType(1);
        greenLayout.setVisibility(View.GONE);
        chromaLayout.setVisibility(View.VISIBLE);
        pickColorSeekBar.setVisibility(View.INVISIBLE);
        colorPicker.post(() -> hidePickerDelayed());
    }

    private void onThresholdLabelClick(View v) {
        selectThreshold();
    }

    private void onShadowLabelClick(View v) {
        selectShadow();
    }

    private void onColorLabelClick(View v) {
        showColorPicker();
    }

    private void enableZoom() {
        colorPicker.setShowZoom(true);
    }

    /**
     * Clears the view model's visibility flag together with the view, which keeps the two in step.
     */
    private void hidePicker() {
        viewModel.getColorPickerVisible().setValue(false);
        colorPicker.setVisibility(View.GONE);
    }

    private void hidePickerDelayed() {
        viewModel.getColorPickerVisible().setValue(false);
        colorPicker.setVisibility(View.GONE);
    }
}
