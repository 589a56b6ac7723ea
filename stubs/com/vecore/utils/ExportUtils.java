// Stand-in for the video engine (com.vecore): no decoding and no GL drawing.
// Quick exports: joining, reversing and frame interpolation need the engine's codecs; the stand-in writes a copy
// of the (first) input media and reports it through the same listener calls.
package com.vecore.utils;

import android.content.Context;

import com.vecore.Exporter;
import com.vecore.listener.ExportListener;
import com.vecore.models.MediaObject;
import com.vecore.models.VideoConfig;

import java.util.List;

public class ExportUtils {
    private ExportUtils() {
    }

    private static int ms(MediaObject m) {
        return m == null ? 0 : Math.round(m.getDuration() * 1000);
    }

    public static void fastExport(Context context, List<MediaObject> media, VideoConfig config, String outPath,
                                  ExportListener listener) {
        MediaObject first = media == null || media.isEmpty() ? null : media.get(0);
        int total = 0;
        if (media != null) {
            for (MediaObject m : media) {
                total += ms(m);
            }
        }
        new Exporter().run(first == null ? null : first.getMediaPath(), outPath, total, listener);
    }

    public static void reverseExport(Context context, MediaObject media, String outPath, VideoConfig config, int type,
                                     ExportListener listener) {
        new Exporter().run(media == null ? null : media.getMediaPath(), outPath, ms(media), listener);
    }

    public static void reverseExport(Context context, String mediaPath, String outPath, VideoConfig config, int type,
                                     ExportListener listener) {
        new Exporter().run(mediaPath, outPath, 0, listener);
    }

    public static void fastFrameInterpolation(Context context, MediaObject media, String outPath, ExportListener listener) {
        new Exporter().run(media == null ? null : media.getMediaPath(), outPath, ms(media), listener);
    }
}
