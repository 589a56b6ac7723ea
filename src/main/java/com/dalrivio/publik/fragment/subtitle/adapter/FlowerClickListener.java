/*
 * Handles a click on one flower item. It extends the adapter's ItemClickHolder, whose position
 * onBindViewHolder keeps current. The click first selects the item. Then it either starts a
 * download or reports the click directly.
 */
package com.dalrivio.publik.fragment.subtitle.adapter;

import android.text.TextUtils;
import android.view.View;

import com.vecore.base.lib.utils.FileUtils;
import com.dalrivio.publik.adapter.BaseRVAdapter;
import com.pelvovik.model.flower.Flower;

/*
 * 描    述：点击事件
 */
class FlowerClickListener extends BaseRVAdapter<FlowerAdapter.FlowerViewHolder>.ItemClickHolder {

    final FlowerAdapter flowerAdapter;

    FlowerClickListener(FlowerAdapter flowerAdapter) {
        // ItemClickHolder is an inner class of BaseRVAdapter, so this qualified super call binds
        // the new listener to this adapter instance.
        flowerAdapter.super();
        this.flowerAdapter = flowerAdapter;
    }

    @Override
    public void onClick(View v) {
        // Clicking the already selected item does nothing unless enableRepeatClick is set.
        if (flowerAdapter.checkedIndex != position || flowerAdapter.enableRepeatClick) {
            flowerAdapter.checkedIndex = position;
            Flower flower = flowerAdapter.getFlower(position);
            // A flower with a URL but no local file is downloaded first. downloadFlower then
            // reports the click itself once the item is ready and still selected.
            if (!TextUtils.isEmpty(flower.getUrl()) && !FileUtils.isExist(flower.getLocalPath())) {
                flowerAdapter.downloadFlower(flowerAdapter.checkedIndex);
            } else if (null != flowerAdapter.onItemClickListener) {
                flowerAdapter.onItemClickListener.onItemClick(position, flower);
            }
            flowerAdapter.notifyDataSetChanged();
        }
    }
}
