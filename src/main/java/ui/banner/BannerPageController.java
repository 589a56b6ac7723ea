/*
 * Tracks and changes the page of a looping banner pager whose layout manager is a
 * LinearLayoutManager. It uses a PagerSnapHelper to find which item sits at the snap point. Layout
 * positions belong to the looping adapter, and getRealPosition folds them back into the range of
 * real pages. setViewPager must be called first. Without it, jumpToPage and goToPage return at
 * once, getCurrentPosition returns 0, and getRealPosition throws when it reads the adapter.
 */
package ui.banner;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.bigkoo.convenientbanner.listener.OnPageChangeListener;

import com.bigkoo.convenientbanner.adapter.CBPageAdapter;
import com.bigkoo.convenientbanner.view.CBLoopViewPager;

public class BannerPageController {
    private CBLoopViewPager viewPager;
    private OnPageChangeListener pageChangeListener;

    private PagerSnapHelper snapHelper;
    private int startOffset = 0;
    private int endOffset = 0;

    public BannerPageController() {
        snapHelper = new PagerSnapHelper();
    }

    public int getRealPosition() {
        // Returns the looping adapter position of the snapped item.
        int currentViewPagerItem = getCurrentPosition();

        int currentPosition;
        int realPages = ((CBPageAdapter) viewPager.getAdapter()).getRealCount();
        // For example, adapter position 7 with 3 real pages gives 7 % 3 = 1. A real count of 0
        // would throw an ArithmeticException.
        currentPosition = currentViewPagerItem % realPages;
        return currentPosition;
    }

    public int getCurrentPosition() {
        int currentViewPagerItem = 0;
        try {
            RecyclerView.LayoutManager layoutManager = viewPager.getLayoutManager();
            // When no view is at the snap point, the method falls through and returns 0.
            View currentItem = snapHelper.findSnapView(layoutManager);
            if (currentItem != null) {
                currentViewPagerItem = layoutManager.getPosition(currentItem);
            }
        }catch (NullPointerException e){
            e.printStackTrace();
        }
        return currentViewPagerItem;
    }

    private void onScrollSettled() {
    }

    public void jumpToPage(final int position) {
        if (viewPager == null)
            return;
        LinearLayoutManager layoutManager = (LinearLayoutManager) viewPager.getLayoutManager();
        // The offset is startOffset plus endOffset, both 0 here, so the target item lines up with
        // the start edge.
        layoutManager.scrollToPositionWithOffset(position, startOffset + endOffset);
        // Deferred with post, so it runs after the jump has been queued on the view.
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                onScrollSettled();
            }
        });
    }

    public void goToPage(int position, boolean isFake) {
        if (viewPager == null)
            return;
        // A fake move animates with a smooth scroll, and a real one jumps without animation.
        if (isFake) {
            viewPager.smoothScrollToPosition(position);
        } else {
            jumpToPage(position);
        }
    }

    public void setViewPager(CBLoopViewPager viewPager) {
        this.viewPager = viewPager;
    }

    public void setOnPageChangeListener(OnPageChangeListener pageChangeListener) {
        this.pageChangeListener = pageChangeListener;
    }
}
