// Stand-in for io.rx_cache2.EvictProvider (RxCache 2.x, not served by a registry): true drops every cached
// answer of the provider before it loads again.
package io.rx_cache2;

public class EvictProvider {
    private final boolean evict;

    public EvictProvider(boolean evict) {
        this.evict = evict;
    }

    public boolean evict() {
        return evict;
    }
}
