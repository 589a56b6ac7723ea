/*
 * Edits the chroma key of one MediaObject in two modes: a green-screen key with one threshold, or
 * a key on a picked color with threshold and shadow. The values are kept in fields as fractions
 * from 0 to 1, mapped to and from the seek bars through getMax, and applyCurrentKey builds a new
 * ChromaKey from them and sets it on the media. The host supplies the media, the pick listener and
 * later picked colors through the setters, while loadFromMedia restores the fields whenever the
 * panel is created or shown again. The listener gets a flag on each tab change: true for the green
 * tab and the strength and shadow tabs, false for the pick-color layout and its color tab.
 */
package com.pelvovik.fragment.edit;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;

import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.ui.ExtSeekBar2;
import com.vecore.models.MediaObject;
import com.vecore.models.VisualFilterConfig;

import app.edit.callback.EditorView;

public class CutoutFragment extends BaseFragment {

    private TextView resetButton;
    private TextView colorText;
    private TextView strengthText;
    private TextView shadowText;
    private RadioButton greenCurtainRadio;
    private RadioButton pickColorRadio;
    private LinearLayout greenCurtainLayout;
    private LinearLayout pickColorLayout;
    private ExtSeekBar2 pickColorSeekBar;
    private ExtSeekBar2 greenCurtainSeekBar;

    private EditorView editHost;
    private PickModeListener pickListener;

    /**
     * Defaults restored both by loadFromMedia and by the reset button.
     */
    private float pickThreshold = 0.5f;
    private float pickShadow = 0.5f;
    private float greenThreshold = 1.0f;

    /**
     * Color targeted in pick mode; loadFromMedia copies the media key's color here, and a key
     * color equal to Color.GREEN is read as green mode.
     */
    private int pickColor = Color.WHITE;

    private final int modeGreen = 1;
    private final int modePick = 2;

    private int mode = modeGreen;

    /**
     * Chooses which value the shared pick seek bar edits: pickThreshold when true, pickShadow when
     * false.
     */
    private boolean strengthSelected = false;

    private MediaObject mediaObject;

    private boolean isPad = false;

    private void applyChromaKey(VisualFilterConfig.ChromaKey chromaKey) {
        if (mediaObject == null) {
            return;
        }
        mediaObject.setChromaKey(chromaKey);
    }

    /**
     * A new key is built on each call, so every slider move or mode change replaces the media's
     * key; both modes use pickShadow and differ only in key color and threshold.
     */
    private void applyCurrentKey() {
        VisualFilterConfig.ChromaKey chromaKey;
        if (mode == modePick) {
            chromaKey = new VisualFilterConfig.ChromaKey(pickColor);
            chromaKey.setMode(3);
            chromaKey.setThreshold(pickThreshold);
            chromaKey.setShadow(pickShadow);
        } else {
            chromaKey = new VisualFilterConfig.ChromaKey(Color.GREEN);
            chromaKey.setMode(3);
            chromaKey.setThreshold(greenThreshold);
            chromaKey.setShadow(pickShadow);
        }
        applyChromaKey(chromaKey);
    }

    /**
     * Resets to defaults, then copies any key already on the media: a key of color GREEN with
     * threshold 0.8 gives green mode with greenThreshold 0.8 and default pick values. With no key,
     * mode stays green and pickColor keeps its previous value. The UI refresh is posted to run
     * later, but the key is applied at once, so a media with no key receives a green key with
     * threshold 1.0.
     */
    private void loadFromMedia() {
        pickThreshold = 0.5f;
        pickShadow = 0.5f;
        greenThreshold = 1.0f;
        mode = modeGreen;

        if (mediaObject != null) {
            VisualFilterConfig.ChromaKey chromaKey = mediaObject.getChromaKey();
            if (chromaKey != null) {
                pickColor = chromaKey.getColor();
                mode = (pickColor == Color.GREEN) ? modeGreen : modePick;
                if (mode == modePick) {
                    pickThreshold = chromaKey.getThreshold();
                    pickShadow = chromaKey.getShadow();
                } else {
                    greenThreshold = chromaKey.getThreshold();
                }
            }
        }

        pickColorRadio.post(() -> updateUi());
        applyCurrentKey();
    }

    private void initViews() {
        ((TextView) findView(R.id.tvTitle)).setText(R.string.edit_menu_cutout_title);
        findView(R.id.btnSure).setOnClickListener(v -> onSureClick(v));

        greenCurtainRadio = (RadioButton) findView(R.id.btnGreenCurtain);
        pickColorRadio = (RadioButton) findView(R.id.btnPickColor);
        greenCurtainLayout = (LinearLayout) findView(R.id.llGreenCurtain);
        pickColorLayout = (LinearLayout) findView(R.id.llColor);
        colorText = (TextView) findView(R.id.tvColor);
        strengthText = (TextView) findView(R.id.tvStrength);
        shadowText = (TextView) findView(R.id.tvShadow);

        greenCurtainRadio.setOnClickListener(v -> onGreenRadioClick(v));
        pickColorRadio.setOnClickListener(v -> onPickRadioClick(v));
        colorText.setOnClickListener(v -> onColorTextClick(v));
        strengthText.setOnClickListener(v -> onStrengthClick(v));
        shadowText.setOnClickListener(v -> onShadowClick(v));

        pickColorSeekBar = (ExtSeekBar2) findView(R.id.sbPickColor);
        greenCurtainSeekBar = (ExtSeekBar2) findView(R.id.sbGreenCurtain);

        pickColorSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                if (strengthSelected) {
                    // Progress becomes a fraction: progress 30 with max 100 gives 0.3. Changes
                    // made by syncSeekBars arrive with fromUser false, so they update the field
                    // without reapplying the key.
                    pickThreshold = progress / (seekBar.getMax() + 0.f);
                } else {
                    pickShadow = progress / (seekBar.getMax() + 0.f);
                }

                if (fromUser && editHost != null) {
                    applyCurrentKey();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        greenCurtainSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Same mapping as the pick bar; only user drags reapply the key.
                greenThreshold = progress / (seekBar.getMax() + 0.f);

                if (fromUser && editHost != null) {
                    applyCurrentKey();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        resetButton = (TextView) findView(R.id.btnApplyAll);
        // Bounds are set by hand because setCompoundDrawables draws with the bounds already on the
        // drawable.
        Drawable drawable = ResourcesCompat.getDrawable(hostContext.getResources(), R.drawable.ic_phone_reset, null);
        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        }
        resetButton.setCompoundDrawables(drawable, null, null, null);
        resetButton.setText(getResources().getString(R.string.reset));
        // Only made visible on the phone layout; on the pad layout its visibility stays as
        // inflated.
        if (!isPad) {
            resetButton.setVisibility(View.VISIBLE);
        }
        resetButton.setOnClickListener(v -> onResetClick(v));
    }

    /**
     * Brings radios, tabs and seek bars in line with the fields after loadFromMedia has changed
     * them.
     */
    private void updateUi() {
        clearSelection();
        syncSeekBars();
        if (mode == modeGreen) {
            greenCurtainRadio.setChecked(true);
            showGreenTab();
        } else {
            pickColorRadio.setChecked(true);
            showPickMode();
            showColorTab();
        }
    }

    private void onSureClick(View v) {
        onBackPressed2();
    }

    private void onGreenRadioClick(View v) {
        mode = modeGreen;
        showGreenTab();
        syncSeekBars();
        applyCurrentKey();
    }

    private void onPickRadioClick(View v) {
        mode = modePick;
        showPickMode();
        syncSeekBars();
        applyCurrentKey();
    }

    private void onColorTextClick(View v) {
        showColorTab();
    }

    /**
     * strengthSelected is set before syncSeekBars so the shared bar shows pickThreshold and not
     * pickShadow.
     */
    private void onStrengthClick(View v) {
        clearSelection();
        strengthSelected = true;

        pickListener.onPickModeChanged(true);
        strengthText.setSelected(true);

        pickColorSeekBar.setVisibility(View.VISIBLE);
        syncSeekBars();
    }

    private void onShadowClick(View v) {
        clearSelection();
        strengthSelected = false;

        pickListener.onPickModeChanged(true);
        shadowText.setSelected(true);

        pickColorSeekBar.setVisibility(View.VISIBLE);
        syncSeekBars();
    }

    /**
     * Removes the key from the media and restores the default fractions; the mode is kept, and no
     * key is applied until the next drag or mode change.
     */
    private void onResetClick(View v) {
        clearChromaKey();
        pickThreshold = 0.5f;
        pickShadow = 0.5f;
        greenThreshold = 1.0f;
        syncSeekBars();
    }

    public static CutoutFragment newInstance() {
        return new CutoutFragment();
    }

    private void showPickMode() {
        greenCurtainLayout.setVisibility(View.GONE);
        pickColorLayout.setVisibility(View.VISIBLE);

        pickListener.onPickModeChanged(false);
        pickColorSeekBar.setVisibility(View.INVISIBLE);
    }

    private void showColorTab() {
        clearSelection();

        pickListener.onPickModeChanged(false);
        pickColorSeekBar.setVisibility(View.INVISIBLE);

        colorText.setSelected(true);
    }

    private void showGreenTab() {
        greenCurtainLayout.setVisibility(View.VISIBLE);
        pickColorLayout.setVisibility(View.GONE);

        clearSelection();
        colorText.setSelected(true);

        pickListener.onPickModeChanged(true);
        pickColorSeekBar.setVisibility(View.INVISIBLE);
    }

    private void clearChromaKey() {
        if (mediaObject == null) {
            return;
        }
        mediaObject.setChromaKey(null);
    }

    /**
     * The reverse of the listeners: 0.5 with max 100 gives progress 50. The int cast truncates, so
     * 0.555 becomes 55, and the listener then stores 0.55 back into the field.
     */
    private void syncSeekBars() {
        if (strengthSelected) {
            pickColorSeekBar.setProgress((int) (pickThreshold * pickColorSeekBar.getMax()));
        } else {
            pickColorSeekBar.setProgress((int) (pickShadow * pickColorSeekBar.getMax()));
        }
        greenCurtainSeekBar.setProgress((int) (greenThreshold * greenCurtainSeekBar.getMax()));
    }

    private void clearSelection() {
        colorText.setSelected(false);
        strengthText.setSelected(false);
        shadowText.setSelected(false);
    }

    /**
     * Applies at once in the current mode; in green mode the key still uses Color.GREEN, so the
     * picked color only shows after switching to pick mode.
     */
    public void setPickColor(int color) {
        pickColor = color;
        applyCurrentKey();
    }

    /**
     * Must be set before any tab change runs, since the tab methods call the listener directly.
     */
    public void setPickListener(PickModeListener listener) {
        this.pickListener = listener;
    }

    /**
     * May stay null; applying or clearing a key then does nothing.
     */
    public void setMediaObject(MediaObject object) {
        this.mediaObject = object;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        editHost = (EditorView) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The pad layout is chosen from the SDK UI configuration and also decides whether the
        // reset button is shown.
        isPad = SdkEntry.getSdkService().getUIConfig().isPad();
        if (isPad) {
            rootView = inflater.inflate(R.layout.fragment_edit_pad_cutout, container, false);
        } else {
            rootView = inflater.inflate(R.layout.fragment_edit_cutout, container, false);
        }
        initViews();
        loadFromMedia();
        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Reloads on each show, so a media set through setMediaObject while the panel was hidden
        // is read and its key reapplied.
        if (!hidden) {
            loadFromMedia();
        }
    }

    @Override
    public int onBackPressed2() {
        editHost.setLocked(false);
        return -1;
    }

    public interface PickModeListener {
        void onPickModeChanged(boolean isNeedPick);
    }
}
