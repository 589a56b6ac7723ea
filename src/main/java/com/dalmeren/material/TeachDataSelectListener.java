/*
 * Single-method listener that receives the selected TeachData item.
 */
package com.dalmeren.material;

import androidx.annotation.Keep;

@Keep
public interface TeachDataSelectListener {
    public void onSelect(TeachData data);
}
