package com.dalrivio.publik.utils;

import com.dalrivio.camera.utils.IMediaParamImp;

/**
 * Told by the filter adjust panel of the editor: the parameters it writes into, each move of the
 * slider (the whole progress, and the value of the adjustment by its type's ordinal) and the apply
 * when the finger leaves the slider or the values are reset.
 */
public interface FilterAdjustListener {

    IMediaParamImp getMediaParam();

    void onProgress(float progress);

    void onItemProgress(int type, float p);

    void onApply();
}
