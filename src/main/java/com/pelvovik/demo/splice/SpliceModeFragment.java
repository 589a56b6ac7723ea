/*
 * Builds a three-tab bottom panel and forwards its choices to the activity it is attached to, when
 * that activity implements Host. Tab 0 has one numbered option per layout spec, tab 1 one option
 * per entry of RATIOS, and tab 2 a seek bar from 0 to 100 that stands for a blend strength of 0 to
 * 1. showTab shows one tab and hides the others. Specs and the tab index may be set before the
 * view exists: both are stored, and onCreateView applies them. release drops the specs and the
 * host, after which choices no longer reach the activity.
 */
package com.pelvovik.demo.splice;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelvovik.R;
import com.pelvovik.fragment.edit.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The splice screen's bottom panel, one tab at a time: 0 the layouts for the media count, 1 the
 * proportions, 2 the blend strength. Each choice goes to the host activity (a Host of its layout
 * specs, S).
 */
public class SpliceModeFragment<S> extends BaseFragment {

    /** What the panel's choices drive: the splice screen. */
    public interface Host<S> {

        void onLayoutChanged(int editMode, S spec);

        void onProportionChanged(float ratio);

        void onBlendChanged(float strength);

        float getBlendStrength();
    }

    /** Width over height of each proportion, in the tab's order. */
    static final float[] RATIOS = {1f, 3f / 4, 4f / 3, 9f / 16, 16f / 9};
    /**
     * Labels paired with RATIOS by index; onCreateView walks RATIOS.length, so both arrays must
     * keep the same length and order.
     */
    static final String[] RATIO_NAMES = {"1:1", "3:4", "4:3", "9:16", "16:9"};

    private final List<S> modeSpecs = new ArrayList<>();
    private Host<S> host;
    /**
     * Set by switchTab even before the view exists; onCreateView applies it through showTab.
     */
    private int tab;
    private LinearLayout layoutTab;
    private LinearLayout proportionTab;
    private View blendTab;
    private SeekBar blendBar;

    public static <S> SpliceModeFragment<S> newInstance() {
        return new SpliceModeFragment<>();
    }

    public void setModeSpecs(List<S> specs) {
        modeSpecs.clear();
        if (specs != null) {
            modeSpecs.addAll(specs);
        }
        // Without a view yet, onCreateView builds the options from the stored list instead.
        if (layoutTab != null) {
            fillLayouts();
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // An activity that is not a Host leaves host null; the panel then only changes its own
        // selection.
        if (context instanceof Host) {
            host = (Host<S>) context;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.vemultitrack_fragment_splice_mode, container, false);
        layoutTab = findView(R.id.ll_splice_layouts);
        proportionTab = findView(R.id.ll_splice_proportions);
        blendTab = findView(R.id.ll_splice_blend);
        blendBar = findView(R.id.sb_splice_blend);
        fillLayouts();
        // No proportion option is marked selected until one is tapped.
        for (int i = 0; i < RATIOS.length; i++) {
            final float ratio = RATIOS[i];
            TextView option = option(RATIO_NAMES[i], proportionTab);
            option.setOnClickListener(v -> {
                select(proportionTab, v);
                if (host != null) {
                    host.onProportionChanged(ratio);
                }
            });
        }
        // Progress maps to strength by dividing by 100, e.g. 35 gives 0.35.
        blendBar.setMax(100);
        blendBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Strength is sent only when the finger leaves the bar, not on every progress
                // step, so progress set from code in showTab is not echoed back to the host.
                if (host != null) {
                    host.onBlendChanged(seekBar.getProgress() / 100f);
                }
            }
        });
        // Applies a tab chosen through switchTab before the view was created.
        showTab();
        return rootView;
    }

    private void fillLayouts() {
        layoutTab.removeAllViews();
        for (int i = 0; i < modeSpecs.size(); i++) {
            final S spec = modeSpecs.get(i);
            TextView option = option(String.valueOf(i + 1), layoutTab);
            option.setOnClickListener(v -> {
                select(layoutTab, v);
                if (host != null) {
                    // Every layout option passes edit mode 0 together with its spec.
                    host.onLayoutChanged(0, spec);
                }
            });
        }
        // Each rebuild marks the first layout as selected without calling the host.
        if (layoutTab.getChildCount() > 0) {
            layoutTab.getChildAt(0).setSelected(true);
        }
    }

    private TextView option(String text, LinearLayout parent) {
        // Inflated against the row so its layout params suit a LinearLayout, then added by hand
        // because attachToRoot is false.
        TextView view = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.vemultitrack_item_tts_category_tab, parent, false);
        view.setText(text);
        parent.addView(view);
        return view;
    }

    private static void select(LinearLayout parent, View chosen) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            parent.getChildAt(i).setSelected(parent.getChildAt(i) == chosen);
        }
    }

    /**
     * Shows tab 0 (layouts), 1 (proportions) or 2 (blend strength, read from the host).
     */
    public void switchTab(int tab) {
        this.tab = tab;
        showTab();
    }

    private void showTab() {
        // Before onCreateView the views are null, so only the stored tab index changes.
        if (rootView == null) {
            return;
        }
        ((View) layoutTab.getParent()).setVisibility(tab == 0 ? View.VISIBLE : View.GONE);
        ((View) proportionTab.getParent()).setVisibility(tab == 1 ? View.VISIBLE : View.GONE);
        // The first two tabs are hidden through the parents of their option rows; the blend tab
        // view is hidden directly.
        blendTab.setVisibility(tab == 2 ? View.VISIBLE : View.GONE);
        if (tab == 2 && host != null) {
            // Strength is turned into progress, e.g. 0.426 rounds to 43. It is read from the host
            // every time the tab is shown, so the bar matches the current strength.
            blendBar.setProgress(Math.round(host.getBlendStrength() * 100));
        }
    }

    /**
     * Clears the specs and drops the host, so later taps and slider lifts reach no activity.
     */
    public void release() {
        modeSpecs.clear();
        host = null;
    }
}
