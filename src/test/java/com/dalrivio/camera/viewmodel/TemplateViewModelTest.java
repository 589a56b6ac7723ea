/*
 * Checks TemplateViewModel's likes and its like sort. Likes added through one instance are seen by
 * new instances built on the same Application, and so is an unlike. addLikeSort leaves a single
 * like sort at the head of the sort list however often it is called, and removeLikeSort takes it
 * out.
 */
package com.dalrivio.camera.viewmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The recorder template panel's likes: kept across panels, and the like sort shown once. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // the likes need no app of their own
public class TemplateViewModelTest {

  @Test
  public void aLikeIsKeptForTheNextPanelAndAnUnlikeDropsIt() {
    Application app = RuntimeEnvironment.getApplication();
    TemplateViewModel first = new TemplateViewModel(app);
    first.addLike("http://t/a.zip", "A", "a.png", "1");
    // The same URL liked twice must still count as one template, which the size check below relies
    // on.
    first.addLike("http://t/a.zip", "A", "a.png", "1");

    // A fresh model on the same Application sees the like, so likes outlive the instance that
    // added them.
    TemplateViewModel next = new TemplateViewModel(app);
    assertTrue(next.isLiked("http://t/a.zip"));
    assertEquals(1, next.getLikedTemplates().size());

    next.removeLike("http://t/a.zip");
    // The unlike is also seen by a model built after it.
    assertFalse(new TemplateViewModel(app).isLiked("http://t/a.zip"));
    // The model that did the removal also shows no likes in its live data.
    assertEquals(0, next.getLikeData().getValue().size());
  }

  @Test
  public void theLikeSortIsPutFirstOnceAndTakenOutAgain() {
    TemplateViewModel model = new TemplateViewModel(RuntimeEnvironment.getApplication());
    model.addLikeSort();
    // The second call adds nothing, so the list stays at one item.
    model.addLikeSort();
    assertEquals(1, model.getSortList().getValue().size());
    assertEquals(TemplateViewModel.LIKE_SORT_ID, model.getSortList().getValue().get(0).getId());
    assertTrue(model.hasLikeSort());

    model.removeLikeSort();
    assertFalse(model.hasLikeSort());
  }
}
