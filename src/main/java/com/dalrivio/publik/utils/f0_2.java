package com.dalrivio.publik.utils;

/** The online template loaders' folder, under the name they call: the AE templates' folder. */
public final class f0_2 {
    private f0_2() {
    }

    public static String j() {
        return FileUtils2.getMideTorDir();
    }
}
