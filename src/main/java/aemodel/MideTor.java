package aemodel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * An AE effect template as unpacked in its folder (the item's id/source folder under the AE root):
 * the animation json, the background, colour and mask videos, its audio, and the pictures of the
 * json that the user may replace. Edited pictures and a chosen audio are kept in the template's
 * "replace" folder, so the originals stay as they came. The id and source that the path getters
 * take name that same folder, the one the template was loaded from.
 */
public class MideTor {
    public static final String EDIT_DIR = "replace";
    public static final String REPLACE_AUDIO = "replace_audio.mp3";

    private final String root;
    private final String dataJson;
    private final String videoBg;
    private final String mvColor;
    private final String mvMask;
    private final AudioMp3 audioMp3;
    private final List<AeImageItem> images;

    public MideTor(String root, String dataJson, String videoBg, String mvColor, String mvMask,
                   AudioMp3 audioMp3, List<AeImageItem> images) {
        this.root = root;
        this.dataJson = dataJson;
        this.videoBg = videoBg;
        this.mvColor = mvColor;
        this.mvMask = mvMask;
        this.audioMp3 = audioMp3;
        this.images = images != null ? images : new ArrayList<>();
    }

    /** The template's audio: its file (relative) and whether the user may change it. */
    public static class AudioMp3 {
        private final String path;
        private final boolean editable;

        public AudioMp3(String path, boolean editable) {
            this.path = path;
            this.editable = editable;
        }

        public String getPath() {
            return path;
        }

        public boolean isEditable() {
            return editable;
        }
    }

    private String file(String relative) {
        return relative == null || relative.isEmpty() ? null : root + File.separator + relative;
    }

    public String getDataJson(String id, String source) {
        return file(dataJson);
    }

    public String getVideoBgMp4(String id, String source) {
        return file(videoBg);
    }

    public String getColorMp4(String id, String source) {
        return file(mvColor);
    }

    public String getMaskMp4(String id, String source) {
        return file(mvMask);
    }

    public AudioMp3 getAudioMp3() {
        return audioMp3;
    }

    /** The template's own audio file, or null when it has none. */
    public String getAudioMp3(String id, String source) {
        return audioMp3 == null ? null : file(audioMp3.getPath());
    }

    /** Where a chosen audio replaces the template's own. */
    public String getReplaceAudioMp3(String id, String source) {
        return root + File.separator + EDIT_DIR + File.separator + REPLACE_AUDIO;
    }

    public List<AeImageItem> getImages() {
        return images;
    }

    public List<AeImageItem> getImages(String id, String source) {
        return images;
    }

    /** The editable copy of the index-th picture, which the render takes in place of the original. */
    public String getReplaceImage(String id, String source, int index) {
        AeImageItem item = images.get(index);
        return root + File.separator + item.getEditPath() + File.separator + item.getName();
    }

    public List<String> getReplaceImages(String id, String source) {
        List<String> paths = new ArrayList<>();
        for (int i = 0; i < images.size(); i++) {
            paths.add(getReplaceImage(id, source, i));
        }
        return paths;
    }

    /** Copies each original picture to its editable place, once; a missing original fails. */
    public void copyReplaceElements(String id, String source) throws IOException {
        for (int i = 0; i < images.size(); i++) {
            AeImageItem item = images.get(i);
            File target = new File(getReplaceImage(id, source, i));
            if (target.isFile()) {
                continue;
            }
            File original = new File(root + File.separator + item.getDir(), item.getName());
            if (!original.isFile()) {
                throw new IOException("template picture missing: " + original);
            }
            File parent = target.getParentFile();
            if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
                throw new IOException("cannot create " + parent);
            }
            try (InputStream in = new FileInputStream(original); OutputStream out = new FileOutputStream(target)) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
            }
        }
    }
}
