/*
 * Seeds the search history with ten earlier words and searches an eleventh on one screen. A fresh
 * screen must then offer that newest word among its completions for "cat".
 */
package com.dalmeren.handdraw;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import com.dalmeren.ui.R;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import testsupport.PhoneSize;

/** The element search at phone size: a word searched after ten earlier ones is offered from the history next time. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class ElementSearchActivityTest {

  @Test
  public void theNewestSearchIsOfferedAfterTenEarlierOnes() throws Exception {
    // Builds "cat0,cat1,…,cat9," with a trailing comma and stores it under "handraw_history"
    // before any screen is built, so the first screen starts with ten entries.
    StringBuilder earlier = new StringBuilder();
    for (int i = 0; i < 10; i++) {
      earlier.append("cat").append(i).append(",");
    }
    RuntimeEnvironment.getApplication().getSharedPreferences("search_history", Context.MODE_PRIVATE)
        .edit().putString("handraw_history", earlier.toString()).commit();

    ElementSearchActivity search = Robolectric.buildActivity(ElementSearchActivity.class).setup().visible().get();
    AutoCompleteTextView field = search.findViewById(R.id.searchEdit);
    field.setText("catnew");
    PhoneSize.tap(search.findViewById(R.id.searchTv));
    // The first screen is finished so the second starts from whatever history the search saved.
    search.finish();

    ElementSearchActivity again = Robolectric.buildActivity(ElementSearchActivity.class).setup().visible().get();
    AutoCompleteTextView field2 = again.findViewById(R.id.searchEdit);
    field2.requestFocus();
    field2.setText("cat");
    List<String> offered = new ArrayList<>();
    // Completion filtering runs asynchronously, so this polls up to 100 times until the adapter
    // has any items, then collects them as strings.
    for (int i = 0; i < 100 && offered.isEmpty(); i++) {
      Thread.sleep(20);
      ShadowLooper.idleMainLooper();
      ListAdapter adapter = field2.getAdapter();
      for (int k = 0; k < adapter.getCount(); k++) {
        offered.add((String) adapter.getItem(k));
      }
    }
    assertTrue(offered.toString(), offered.contains("catnew"));
  }
}
