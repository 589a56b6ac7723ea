package com.pelvovik.demo.text.vm;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * The text animation's frame proportion, shared by the proportion panel and its activity: the
 * index of the chosen entry of RATIOS (9:16, 16:9, 1:1, 4:3, 3:4), first 9:16.
 */
public class ProportionFragmentViewModel extends ViewModel {

    /** Width over height of each proportion, in the panel's order. */
    public static final float[] RATIOS = {9f / 16, 16f / 9, 1f, 4f / 3, 3f / 4};

    private final MutableLiveData<Integer> proportion = new MutableLiveData<>(0);

    public MutableLiveData<Integer> getProportion() {
        return proportion;
    }

    /**
     * Width over height of the chosen proportion.
     */
    public float getAspectRatio() {
        Integer index = proportion.getValue();
        if (index == null || index < 0 || index >= RATIOS.length) {
            return RATIOS[0];
        }
        return RATIOS[index];
    }
}
