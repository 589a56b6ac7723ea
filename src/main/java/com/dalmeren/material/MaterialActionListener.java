/*
 * Callback contract with two hooks, each receiving the affected MaterialData item.
 */
package com.dalmeren.material;

public interface MaterialActionListener {
    void onAction(MaterialData data);
    void onUpdate(MaterialData data);
}
