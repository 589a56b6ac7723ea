/*
 * Checks ChangeLanguageHelper under Robolectric locale qualifiers. A "zh" device counts as Chinese
 * and not English, a "fr" device counts as English, and attachBaseContext gives a context whose
 * app language reads back as the code passed.
 */
package com.dalrivio.api.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import org.robolectric.RuntimeEnvironment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The language the editing screens pick their texts by. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ChangeLanguageHelperTest {

  @Test
  @Config(qualifiers = "zh")
  public void aChineseDeviceIsNotEnglish() {
    Context context = RuntimeEnvironment.getApplication();
    assertTrue(ChangeLanguageHelper.isZh(context));
    assertFalse(ChangeLanguageHelper.isEn(context));
  }

  @Test
  @Config(qualifiers = "fr")
  public void everyOtherLanguageIsShownInEnglishAndAContextCanBeSetToALanguage() {
    Context context = RuntimeEnvironment.getApplication();
    // French passing isEn shows that isEn is true for languages other than English too.
    assertTrue(ChangeLanguageHelper.isEn(context));
    Context zh = ChangeLanguageHelper.attachBaseContext(context, "zh");
    assertEquals("zh", ChangeLanguageHelper.getAppLanguage(zh));
  }
}
