/*
 * Abstract callback for the subtitle timeline view; dispatchClick drops taps that come less than
 * 500 ms after the last forwarded one and passes the rest to onItemClick.
 */
package com.dalmeren.component.textedit;

import com.dalmeren.subtitles.entity.Subtitle;

public abstract class TextEditListener {

    private long lastClickTime;

    public void dispatchClick(int editMode, int position, Subtitle Subtitle){
        // With the last click forwarded at 1000 ms, a tap at 1400 ms is dropped and one at 1500 ms
        // passes.
        if (System.currentTimeMillis() < lastClickTime + 500){
            return;
        }
        lastClickTime = System.currentTimeMillis();
        onItemClick(editMode, position, Subtitle);
    }

    protected abstract void onItemClick(int editMode, int position, Subtitle Subtitle);

    protected abstract void onItemDrag(boolean stopped, float desiredTime, int index, Subtitle Subtitle);

    protected abstract void onProgress(float progress);
}
