package app.media;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The players' clock texts and the milliseconds / seconds conversions between app and engine. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TimeFormatterTest {

  @Test
  public void clockTextsShowMinutesPastAnHourOnlyWithHoursAndTenthsWhenAsked() {
    assertEquals("01:05", TimeFormatter.format(65_400));
    assertEquals("00:01:05.4", TimeFormatter.format(65_400, true, true));
    assertEquals("01:01:01", TimeFormatter.formatDuration(3_661_000)); // an hour or more shows hours
    assertEquals("01:05", TimeFormatter.format(65.4f)); // seconds from the engine
  }

  @Test
  public void secondsAndMillisecondsRoundTrip() {
    assertEquals(1500, TimeUtils.s2ms(1.5f));
    assertEquals(0.25f, TimeUtils.ms2s(250), 0f);
    assertEquals(1234, TimeUtils.secondsToMs(TimeUtils.msToSeconds(1234)));
  }
}
