/*
 * Pins the labels TimeFormatUtils gives for millisecond times, with and without an hour field.
 */
package com.dalrivio.publik.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The time labels of the players and timelines. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TimeFormatUtilsTest {

  @Test
  public void formatShowsHoursOnlyOnceTheTimeReachesAnHour() {
    // 65 432 ms is 1 min 5.432 s and shows no hour field, with one tenth digit; 3 605 000 ms is 1
    // h 0 min 5 s, so the hour field appears.
    assertEquals("01:05.4", TimeFormatUtils.format(65_432, true, true));
    assertEquals("01:00:05.0", TimeFormatUtils.format(3_605_000, true, true));
  }

  @Test
  public void formatWithoutHoursCountsAllMinutesAndClampsNegativeTimes() {
    // 3 660 000 ms is 61 minutes; with hours off they stay as minutes instead of becoming 1 h 1
    // min.
    assertEquals("61:00", TimeFormatUtils.format(3_660_000, false, false));
    assertEquals("00:00", TimeFormatUtils.formatDuration(-5));
  }
}
