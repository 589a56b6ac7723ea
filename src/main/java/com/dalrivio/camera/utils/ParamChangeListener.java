package com.dalrivio.camera.utils;

/**
 * Told by the filter adjust panel of the recorder: the parameters it writes into, each move of the
 * slider (onValueChanged, and the value by the type's ordinal in onIndexChanged) and the tone being
 * applied when the finger leaves the slider or the values are reset.
 */
public interface ParamChangeListener {

    IMediaParamImp getMediaParam();

    void onValueChanged(float param);

    void onIndexChanged(int index, float value);

    void onToneChanged();
}
