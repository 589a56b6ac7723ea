package media;

import android.media.MediaMetadataRetriever;

import com.dalmeren.common.FileManager;
import com.dalmeren.music.entity.Music;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The audio files that the music lists show: which names count as playable audio, and the music that
 * the app itself keeps outside the media store (imported music and sound extracted from videos).
 */
public class MediaFiles {
    private static final String[] AUDIO = {".mp3", ".m4a", ".aac", ".wav", ".flac", ".ogg", ".amr", ".wma", ".ape"};

    public static boolean isSupportedAudio(String name) {
        if (name == null) {
            return false;
        }
        String lower = name.toLowerCase(Locale.ROOT);
        for (String ext : AUDIO) {
            if (lower.endsWith(ext)) {
                return true;
            }
        }
        return false;
    }

    /** The supported audio files in the import and extract folders, each as a Music with its duration. */
    public static List<Music> getExtraMusic() {
        List<Music> list = new ArrayList<>();
        FileManager fm = FileManager.get();
        if (fm == null) {
            return list;
        }
        addFolder(list, FileManager.getImportMusicRoot());
        addFolder(list, fm.getMusicExtractPath());
        return list;
    }

    private static void addFolder(List<Music> list, String dir) {
        File[] files = dir == null ? null : new File(dir).listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (!f.isFile() || !isSupportedAudio(f.getName())) {
                continue;
            }
            Music music = new Music();
            music.setId(f.getPath());
            music.setName(f.getName());
            music.setPath(f.getPath());
            music.setDuration(durationOf(f.getPath()));
            list.add(music);
        }
    }

    private static long durationOf(String path) {
        MediaMetadataRetriever r = new MediaMetadataRetriever();
        try {
            r.setDataSource(path);
            String d = r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return d == null ? 0 : Long.parseLong(d);
        } catch (Exception e) {
            return 0;
        } finally {
            try {
                r.release();
            } catch (Exception ignored) {
            }
        }
    }
}
