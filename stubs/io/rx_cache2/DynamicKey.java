// Stand-in for io.rx_cache2.DynamicKey (RxCache 2.x, not served by a registry): keeps one cached answer per key.
package io.rx_cache2;

public class DynamicKey {
    private final Object dynamicKey;

    public DynamicKey(Object dynamicKey) {
        this.dynamicKey = dynamicKey;
    }

    public Object getDynamicKey() {
        return dynamicKey;
    }
}
