package com.solvalin.wordsaying;

import com.dalmeren.effect.RdAEffectFragment;

/** The main screen's effects tab: the advanced template list. */
public class AEffectFragment extends RdAEffectFragment {
}
