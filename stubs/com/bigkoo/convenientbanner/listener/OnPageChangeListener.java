// Stand-in for com.bigkoo.convenientbanner.listener.OnPageChangeListener (ConvenientBanner 2.x, not served by a
// registry): told when a looped banner settles on a page. The banner's page controller only keeps it.
package com.bigkoo.convenientbanner.listener;

public interface OnPageChangeListener {
    void onPageSelected(int index);
}
