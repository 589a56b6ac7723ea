/*
 * Immutable pair of a name and an int count, both set once in the constructor.
 */
package com.dalmeren.data;

public class NamedCount {
    private String name;
    private int count;

    public NamedCount(String name, int count) {
        this.name = name;
        this.count = count;
    }

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }
}
