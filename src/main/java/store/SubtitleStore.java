package store;

/**
 * The subtitle (bubble) styles known on this device, kept as the sticker styles are, in a file of
 * their own.
 */
public class SubtitleStore extends StyleStore {

    private static final SubtitleStore INSTANCE = new SubtitleStore();

    private SubtitleStore() {
        super("subtitles.json");
    }

    public static SubtitleStore getInstance() {
        return INSTANCE;
    }
}
