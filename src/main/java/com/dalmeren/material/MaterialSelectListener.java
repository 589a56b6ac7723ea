/*
 * Callback pair: onSelect commits a chosen item, and onIndexChanged reports a newly highlighted
 * item.
 */
package com.dalmeren.material;

public interface MaterialSelectListener {
    void onSelect(MaterialData data);
    void onIndexChanged(MaterialData data);
}
