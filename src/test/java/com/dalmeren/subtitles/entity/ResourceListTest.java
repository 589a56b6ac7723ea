/*
 * Tests that parse sample background and style page JSON with JsonUtils into result objects, then
 * sort the item lists with Collections.sort, which relies on the items' own ordering.
 */
package com.dalmeren.subtitles.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.util.JsonUtils;
import java.util.Collections;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The server's background and style pages, as the background and style panels load them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ResourceListTest {

  @Test
  public void backgroundPageReadsItsItemsAndSortsThemByRank() {
    BackgroundListResult result = JsonUtils.fromJson("{\"code\":0,\"data\":{\"last\":true,\"content\":["
        + "{\"id\":7,\"title\":\"b\",\"path\":\"http://x/b.zip\",\"cover\":\"http://x/b.png\",\"rank\":2},"
        + "{\"id\":3,\"title\":\"a\",\"path\":\"http://x/a.zip\",\"smallCover\":\"http://x/a_s.png\",\"rank\":1}]}}",
        BackgroundListResult.class);
    assertTrue(result.isSuccess());
    assertTrue(result.getData().isLast());
    List<Background> content = result.getData().getContent();
    // Sorting by rank puts id 3 (rank 1) ahead of id 7 (rank 2), whatever their order in the JSON.
    Collections.sort(content);
    assertEquals(3, content.get(0).getId());
    assertEquals("http://x/a_s.png", content.get(0).getSmallCover());
    assertEquals("http://x/b.png", content.get(1).getCover());
  }

  @Test
  public void stylePageKeepsTheStyleNumberAsTextAndSortsBySeq() {
    StyleResult result = JsonUtils.fromJson("{\"data\":{\"content\":["
        + "{\"type\":\"21\",\"category\":\"hot\",\"ext1\":\"http://x/21.zip\",\"seq\":5},"
        + "{\"type\":\"4\",\"category\":\"hot\",\"ext1\":\"http://x/4.zip\",\"seq\":1}]}}", StyleResult.class);
    List<StyleEntity> styles = result.getData().getContent();
    // seq 1 comes before seq 5, and type stays the string "4", not a number.
    Collections.sort(styles);
    assertEquals("4", styles.get(0).type);
    assertEquals("http://x/21.zip", styles.get(1).ext1);
  }
}
