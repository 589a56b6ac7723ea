package com.dalrivio.publik.fragment.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dalrivio.publik.R;
import com.pelvovik.model.AudioMusicInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;

/** Music from a video: the phone's videos are listed; the one chosen goes out whole as the music to add. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocalVideoMusicFragmentNewTest {

    /** The media store: one row in the table (audio or video) that is set, none in the others. */
    public static class OneRowStore extends ContentProvider {
        public static String table;
        public static Object[] row;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(columns);
            if (uri.toString().contains(table)) {
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void theChosenVideoIsSentAsMusic() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File clip = new File(app.getFilesDir(), "clip.mp4");
        try (FileOutputStream out = new FileOutputStream(clip)) {
            out.write(new byte[64]);
        }
        OneRowStore.table = "video";
        OneRowStore.row = new Object[]{1L, clip.getAbsolutePath(), "video/mp4", 100L, "b1", "Camera", 3000L};
        ShadowMediaMetadataRetriever.addMetadata(clip.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        Robolectric.setupContentProvider(OneRowStore.class, MediaStore.AUTHORITY);
        AudioMusicInfo[] sent = new AudioMusicInfo[1];
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                sent[0] = intent.getParcelableExtra("content_string");
            }
        }, new IntentFilter("item_add"));

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new LocalVideoMusicFragmentNew()).commitNow();
        ShadowLooper.idleMainLooper();
        GridView grid = activity.findViewById(R.id.gridVideosSelector);
        assertEquals(1, grid.getAdapter().getCount());

        grid.getAdapter().getView(0, null, grid).findViewById(R.id.tvVideoSelect).performClick();
        ShadowLooper.idleMainLooper();

        assertNotNull(sent[0]);
        assertEquals(clip.getAbsolutePath(), sent[0].getPath());
        assertEquals(3000, sent[0].getEnd());
    }
}
