/*
 * Sends an ItemVoice through a Parcel, as when it travels in an Intent, and checks that the copy
 * keeps its display name and icon. It also checks that the copy's TTSItem carries the short name
 * and locale.
 */
package com.pelvovik.fragment.subtitle.tts;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import com.pelvovik.model.tts.TTSItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A voice picked in the voice lists reaches the synthesiser and the next screen unchanged. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ItemVoiceTest {

  @Test
  public void theVoiceCrossesAnIntentAndGivesTheSynthesiserItsShortNameAndLocale() {
    ItemVoice voice = new ItemVoice("Xiaoxiao", "zh-CN-XiaoxiaoNeural", "zh-CN");
    voice.setIcon(7);
    Parcel parcel = Parcel.obtain();
    voice.writeToParcel(parcel, 0);
    // Rewinds so createFromParcel reads from the start of what writeToParcel wrote.
    parcel.setDataPosition(0);
    ItemVoice copy = ItemVoice.CREATOR.createFromParcel(parcel);
    parcel.recycle();

    assertEquals("Xiaoxiao", copy.getName());
    assertEquals(7, copy.getIcon());
    TTSItem item = copy.getVoice();
    assertEquals("zh-CN-XiaoxiaoNeural", item.getShortName());
    assertEquals("zh-CN", item.getLocale());
    // The speaker id is expected to be the short name, not the display name "Xiaoxiao".
    assertEquals("zh-CN-XiaoxiaoNeural", copy.getSpeakerId());
  }
}
