package com.dalrivio.publik.fragment.speed;

/**
 * Told of the speed panel's outcome: the speed (1: normal) and whether the pitch is kept, confirmed or
 * put back as it was.
 */
public interface SpeedCallback {
    void onSpeedSure(float speed, boolean holdPitch);

    void onSpeedCancel(float speed, boolean holdPitch);
}
