package model;

import com.dalmeren.common.FileManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The cut-out history: the pictures that the AI cut-out wrote into the cut-out folder
 * (FileManager's kouTu root), newest first, each marked by its file name. Read afresh on each call,
 * so that a removed or newly written result shows at once.
 */
public class CutHistoryManager {

    public static List<CutHistoryItem> getAll() {
        List<CutHistoryItem> items = new ArrayList<>();
        String root = FileManager.get().getKouTuRoot();
        File[] files = root == null ? null : new File(root).listFiles();
        if (files == null) {
            return items;
        }
        for (File f : files) {
            if (f.isFile() && f.getName().toLowerCase().endsWith(".png")) {
                items.add(new CutHistoryItem(f.getName(), f.getPath(), f.lastModified()));
            }
        }
        Collections.sort(items, (a, b) -> Long.compare(b.time, a.time));
        return items;
    }

    /** Drops the entry with that mark: its file leaves the cut-out folder. */
    public static void remove(String markId) {
        String root = FileManager.get().getKouTuRoot();
        if (root == null || markId == null || markId.contains(File.separator)) {
            return;
        }
        File f = new File(root, markId);
        if (f.isFile()) {
            f.delete();
        }
    }
}
