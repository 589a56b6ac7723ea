/*
 * Callback that receives progress fractions and a finished item's index.
 */
package com.pelvovik.demo.textimage;

/**
 * 合成监听回调
 */
interface SynthesisListener {
    void onEnd(int index);
    void onProgress(float progress);
}
