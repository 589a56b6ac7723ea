package com.dalrivio.publik.tts;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/** The voices that a caption can be spoken in, and the asset folders that the demos copy out. */
public class BasePopup {

    private BasePopup() {
    }

    /** The names of the text-to-speech voices. */
    public static List<String> getSpeakers(Context context) {
        TtsHelper.prepare(context);
        return TtsHelper.voiceNames();
    }

    /** Copies the files of the asset folder into that folder of the external storage. */
    public static void loadAssets(Context context, String assetDir, String targetDir) {
        File target = new File(Environment.getExternalStorageDirectory(), targetDir);
        try {
            String[] names = context.getAssets().list(assetDir);
            if (names == null) {
                return;
            }
            target.mkdirs();
            for (String name : names) {
                File out = new File(target, name);
                if (out.exists()) {
                    continue;
                }
                try (InputStream in = context.getAssets().open(assetDir + "/" + name);
                     OutputStream os = new FileOutputStream(out)) {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        os.write(buffer, 0, read);
                    }
                } catch (IOException e) {
                    out.delete();
                    throw e;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
