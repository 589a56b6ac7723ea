package com.dalrivio.publik.fragment.music;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.widget.SeekBar;

import com.dalrivio.publik.R;
import com.dalrivio.publik.fragment.speed.SpeedGroupFragmentTest;
import com.dalrivio.publik.utils.MixConfigProvider;
import com.dalrivio.publik.utils.MusicMixConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The music panel's mix: the original sound's bar sets the video's original volume, its icon mutes and restores it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MusicFragmentExTest {

    /** An editing screen with a music mix. */
    public static class MixScreen extends SpeedGroupFragmentTest.EditorScreen implements MixConfigProvider {
        final MusicMixConfig mix = new MusicMixConfig();

        @Override
        public MusicMixConfig getMixConfig() {
            return mix;
        }
    }

    @Test
    public void theOriginalSoundBarSetsTheVideosVolume() {
        MixScreen screen = Robolectric.buildActivity(MixScreen.class).setup().get();
        screen.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new MusicFragmentEx()).commitNow();
        ShadowLooper.idleMainLooper();
        SeekBar voice = screen.findViewById(R.id.sb_voice);

        voice.setProgress(30);
        shadowOf(voice).getOnSeekBarChangeListener().onProgressChanged(voice, 30, true);
        assertEquals(30, screen.video.getOriginalMixFactor());
        assertEquals(30, screen.mix.getFactor());

        screen.findViewById(R.id.iv_voice).performClick();
        assertEquals(0, screen.video.getOriginalMixFactor());
        screen.findViewById(R.id.iv_voice).performClick();
        assertEquals(30, screen.video.getOriginalMixFactor());
    }
}
