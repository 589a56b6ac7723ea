/*
 * Builds one ACTION_SEND intent from the values gathered in ShareBuilder and starts it. The built
 * object keeps the builder itself, so shareBySystem reads the builder's fields when it runs, and
 * setters called after build still take effect. Each call of shareBySystem starts one new share.
 */
package share;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

/**
 * One share through the system: a file of one type, to one app's share screen when a component is
 * named, else through the system's chooser under the title.
 */
public class SystemShare {

    private final Context context;
    private final ShareBuilder builder;

    private SystemShare(ShareBuilder builder) {
        this.context = builder.context;
        this.builder = builder;
    }

    public void shareBySystem() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(TextUtils.isEmpty(builder.contentType) ? "*/*" : builder.contentType);
        // Without a uri the intent carries no stream. With one, the read grant lets the receiving
        // app open a content uri that it holds no permission of its own for.
        if (builder.fileUri != null) {
            intent.putExtra(Intent.EXTRA_STREAM, builder.fileUri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        // Both names are needed to target one activity. With only one of them set, the chooser is
        // used instead.
        if (builder.packageName != null && builder.activityName != null) {
            intent.setComponent(new ComponentName(builder.packageName, builder.activityName));
        } else {
            // The chooser wraps the send intent, so the new-task flag added next goes on the
            // chooser.
            intent = Intent.createChooser(intent, builder.title);
        }
        // Android refuses to start an activity from a context that is not an Activity unless this
        // flag is set.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Every field starts null, and none is required. Each setter returns the builder so calls can
     * be chained.
     */
    public static class ShareBuilder {
        private final Context context;
        private String contentType;
        private Uri fileUri;
        private String packageName;
        private String activityName;
        private String title;

        public ShareBuilder(Context context) {
            this.context = context;
        }

        public ShareBuilder setContentType(String contentType) {
            this.contentType = contentType;
            return this;
        }

        public ShareBuilder setShareFileUri(Uri uri) {
            this.fileUri = uri;
            return this;
        }

        public ShareBuilder setShareToComponent(String packageName, String activityName) {
            this.packageName = packageName;
            this.activityName = activityName;
            return this;
        }

        public ShareBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public SystemShare build() {
            return new SystemShare(this);
        }
    }
}
