package com.dalrivio.publik.utils;

/**
 * An editing screen that keeps a music mix, for its music panels.
 */
public interface MixConfigProvider {
    MusicMixConfig getMixConfig();
}
