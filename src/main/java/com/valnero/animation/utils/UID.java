package com.valnero.animation.utils;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Ids for captions and draw units ("sid_" + next()): unique within the process and, being seeded
 * from the clock, distinct from ids kept in earlier drafts.
 */
public class UID {

    private static final AtomicLong COUNTER = new AtomicLong(System.currentTimeMillis());

    public static long next() {
        return COUNTER.incrementAndGet();
    }
}
