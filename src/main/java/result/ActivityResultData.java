package result;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/** What the document picker returned: the picked Uris and the grant flags of its result. */
public class ActivityResultData {
    private final List<Uri> uris;
    private final int flags;

    public ActivityResultData(List<Uri> uris, int flags) {
        this.uris = uris != null ? uris : new ArrayList<>();
        this.flags = flags;
    }

    public List<Uri> getUris() {
        return uris;
    }

    public int getFlags() {
        return flags;
    }
}
