/*
 * Checks at run time that the host application's package name is in a fixed list, and throws
 * IllegalStateException with a numbered message when it is not.
 */
package com.valnero.animation.utils;

import android.content.Context;

public class LegitimacyUtils
{

    /**
     * Package names that validate accepts. String.equals makes the match exact and case-sensitive.
     */
    private static String packageNames[] = new String[]{
            "com.dalmeren.subtitle",
            "com.wonderful.editor",
            "com.dalmeren.kadian",
            "com.aipike.magichar",
            "com.dalmeren.app",
            "com.funshow.anime",
            "com.dalmeren.editor",
            "com.bestmay.damnu",
            "com.xeditor.show",
            "com.lejian.shouhui",
            "com.funshow.kuaishan",
            "com.funshow.film",
            "com.solvalin.wordsaying",
            "com.wonderful.master",
            "com.wonderful.anime",
            "com.shengyou.videonos",
            "com.qal.video",
            "com.xishuai.wanhua"
    };

    public static void validate(Context context)
    {
        long time = System.currentTimeMillis() / 1000;
        int index = -1;
        // A null context fails with code 1000 before the list is read.
        if (null == context)
        {
            throw new IllegalStateException("Invalid context is null：1000");
        }
        for (int i = 0; i < packageNames.length; i++)
        {
            // A match sets index to 0 rather than i, so any listed name passes.
            if (packageNames[i].equals(context.getApplicationInfo().packageName))
            {
                index = 0;
                break;
            }
        }

        // No match leaves index at -1, which fails with code 1001.
        if (index < 0)
        {
            throw new IllegalStateException("Invalid license：1001");
        }

        if (index > 0)
        {
            throw new IllegalStateException("Invalid license：1002");
        }
    }
}
