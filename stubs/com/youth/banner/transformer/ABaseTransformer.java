// Stand-in for com.youth.banner.transformer.ABaseTransformer (Banner 1.4, not served by a registry): a page
// transformer whose subclasses move each page by its position.
package com.youth.banner.transformer;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public abstract class ABaseTransformer implements ViewPager.PageTransformer {
    protected abstract void onTransform(View page, float position);

    @Override
    public void transformPage(View page, float position) {
        onTransform(page, position);
    }
}
