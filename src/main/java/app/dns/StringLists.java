/*
 * Holds two independent ordered string lists, entries and fallbacks, each appended to one item at
 * a time.
 */
package app.dns;

import java.util.LinkedList;
import java.util.List;

public class StringLists {
    private List<String> entries = new LinkedList();
    private List<String> fallbacks = new LinkedList();

    /**
     * Returns the live list, so a caller's changes show up in this object.
     */
    public List<String> getEntries() {
        return this.entries;
    }

    public void addEntry(String entry) {
        this.entries.add(entry);
    }

    public List<String> getFallbacks() {
        return this.fallbacks;
    }

    public void addFallback(String value) {
        this.fallbacks.add(value);
    }
}
