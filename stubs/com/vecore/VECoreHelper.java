// Stand-in for the video engine (com.vecore): no decoding and no GL drawing.
package com.vecore;

import com.vecore.models.TransitionType;
import com.vecore.models.customfilter.IAnimation;
import com.vecore.models.customfilter.IEffect;
import com.vecore.models.customfilter.ITransition;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Registers custom effects, animations and transitions from their folders or files: each one that exists gets a new
 * id (null where the path is missing). The stand-in reads no shader from them.
 */
public class VECoreHelper {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(0x20000);

    private VECoreHelper() {
    }

    private static int register(String path) {
        return path != null && new File(path).exists() ? NEXT_ID.incrementAndGet() : 0;
    }

    public static IEffect registerEffect(String path) {
        int id = register(path);
        return id == 0 ? null : () -> id;
    }

    public static IAnimation registerAnim(String path) {
        int id = register(path);
        return id == 0 ? null : () -> id;
    }

    public static ITransition registerTransition(String path) {
        int id = register(path);
        if (id == 0) {
            return null;
        }
        return new ITransition() {
            @Override
            public int getId() {
                return id;
            }

            @Override
            public TransitionType getTransitionType() {
                return null;
            }
        };
    }
}
