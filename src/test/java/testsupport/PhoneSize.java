package testsupport;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.concurrent.TimeUnit;

import org.robolectric.shadows.ShadowLooper;

/**
 * A screen at phone size (run with {@code @Config(qualifiers = "w360dp-h640dp")}): each view a user sees or taps is
 * shown with a size on the screen, in view or once scrolled to, and a tap lands where the view is laid out.
 */
public final class PhoneSize {

  private PhoneSize() {
  }

  /** Each view is shown, and scrolled into the window it has a width and a height there; a list lays out rows. */
  public static void assertShown(Activity activity, int... ids) {
    for (int id : ids) {
      View view = activity.findViewById(id);
      String name = activity.getResources().getResourceEntryName(id);
      assertNotNull(name, view);
      assertTrue(name + " is shown", view.isShown());
      Rect rect = onScreen(view);
      assertTrue(name + " has a size on the screen: " + rect, rect.width() > 0 && rect.height() > 0);
      if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter().getItemCount() > 0) {
        assertTrue(name + " lays out its rows", ((RecyclerView) view).getChildCount() > 0);
      }
    }
  }

  /** Taps the middle of the view's part on the screen through the window, as a finger does. */
  public static void tap(View view) {
    tap(view, 0.5f);
  }

  /** Taps the view's part on the screen at {@code across} of its width (0 its left, 1 its right), halfway down. */
  public static void tap(View view, float across) {
    Rect rect = onScreen(view);
    assertTrue("a tap needs a place on the screen: " + rect, !rect.isEmpty());
    View window = view.getRootView();
    float x = rect.left + Math.min(across * rect.width(), rect.width() - 1);
    long now = SystemClock.uptimeMillis();
    window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, rect.exactCenterY(), 0));
    window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, rect.exactCenterY(), 0));
    ShadowLooper.idleMainLooper();
  }

  /**
   * A finger put down on target at from, moved to past and then to (coordinates in target's frame, at height y), resting
   * there before it lifts (no fling); then half a second passes.
   */
  public static void restingDrag(View target, float y, float from, float past, float to) {
    long now = SystemClock.uptimeMillis();
    target.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, from, y, 0));
    target.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, past, y, 0));
    target.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_MOVE, to, y, 0));
    target.dispatchTouchEvent(MotionEvent.obtain(now, now + 900, MotionEvent.ACTION_MOVE, to, y, 0));
    target.dispatchTouchEvent(MotionEvent.obtain(now, now + 1000, MotionEvent.ACTION_UP, to, y, 0));
    ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
  }

  /**
   * The view's part inside the window once its scrolling parents have brought in where it is drawn (moved by its and its
   * parents' translation up to the nearest scrolling parent: a panel moved above it moves the scrolling parent too).
   */
  public static Rect onScreen(View view) {
    Rect drawn = new Rect(0, 0, view.getWidth(), view.getHeight());
    for (View moved = view; moved.getParent() instanceof View; moved = (View) moved.getParent()) {
      drawn.offset(Math.round(moved.getTranslationX()), Math.round(moved.getTranslationY()));
      if (moved.getParent() instanceof ScrollView || moved.getParent() instanceof HorizontalScrollView) {
        break;
      }
    }
    view.requestRectangleOnScreen(drawn, true);
    ShadowLooper.idleMainLooper();
    Rect rect = new Rect();
    if (!view.getGlobalVisibleRect(rect)) {
      rect.setEmpty();
    }
    return rect;
  }
}
