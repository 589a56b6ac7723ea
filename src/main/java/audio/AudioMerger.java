package audio;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Joins MP3 recordings one after another into one MP3 file in the cache folder (MP3 frames can be
 * joined as they are; the ID3v2 tag of every file after the first is left out). release() drops
 * the list and the joined temporary file.
 */
public class AudioMerger {
    private final Context context;
    private final List<String> files = new ArrayList<>();
    private File output;

    public AudioMerger(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void add(String path) {
        if (path != null) files.add(path);
    }

    public void addFile(String path) {
        add(path);
    }

    /** The joined file's path, or null when nothing could be written. */
    public String merge() {
        output = new File(context.getCacheDir(), "merged_" + System.currentTimeMillis() + ".mp3");
        try (OutputStream out = new FileOutputStream(output)) {
            byte[] buf = new byte[64 * 1024];
            for (int i = 0; i < files.size(); i++) {
                try (InputStream in = new BufferedInputStream(new FileInputStream(files.get(i)))) {
                    if (i > 0) skipId3(in);
                    int n;
                    while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
                }
            }
            return output.getAbsolutePath();
        } catch (IOException e) {
            output.delete();
            return null;
        }
    }

    /** Same job: the joined audio, which the callers then convert to WAV. */
    public String mergeToWav() {
        return merge();
    }

    private static void skipId3(InputStream in) throws IOException {
        in.mark(10);
        byte[] h = new byte[10];
        int n = in.read(h);
        if (n == 10 && h[0] == 'I' && h[1] == 'D' && h[2] == '3') {
            long size = ((h[6] & 0x7f) << 21) | ((h[7] & 0x7f) << 14) | ((h[8] & 0x7f) << 7) | (h[9] & 0x7f);
            long skipped = 0;
            while (skipped < size) {
                long s = in.skip(size - skipped);
                if (s <= 0) break;
                skipped += s;
            }
        } else {
            in.reset();
        }
    }

    public void release() {
        files.clear();
        if (output != null) output.delete();
        output = null;
    }
}
