package music;

import com.dalmeren.request.Result;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** The server's answer to a song search for lyrics: one page of songs. Success is code 0. */
public class LyricResult extends Result {
    public Page data;

    public boolean isSuccess() {
        return getCode() == 0;
    }

    public static class Page {
        public List<SongItem> content = new ArrayList<>();
    }

    /** A song found: its title and singer; the detail screen receives it whole. */
    public static class SongItem implements Serializable {
        public String id;
        public String title;
        public String artistName;
        public String lyric;

        /** The songs of a search answer as list items, without empty entries. */
        public static List<SongItem> convert2(List<SongItem> songs) {
            List<SongItem> out = new ArrayList<>();
            if (songs == null) return out;
            for (SongItem s : songs) {
                if (s != null) out.add(s);
            }
            return out;
        }
    }
}
