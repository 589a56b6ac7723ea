package com.pelvovik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dalmeren.subtitles.VideoToolJobsTest;
import com.pelvovik.R;
import com.pelvovik.adapter.MediaCheckedAdapter;
import com.pelvovik.adapter.MediaListAdapters;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.fragment.PhotoSelectFragment;
import com.pelvovik.fragment.VideoPhotoSelectFragment;
import com.pelvovik.fragment.VideoSelectFragment;
import com.pelvovik.model.ImageItem;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/** The album as SdkEntry opens it at phone and pad size: the media store's rows, tapped where they are laid out, come back to the caller by their paths. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, qualifiers = "w360dp-h640dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE) // real text measures, so the screen's rows take their real height
public class SelectMediaActivityTest {

    @Rule public TemporaryFolder folder = new TemporaryFolder();

    /** The device's pictures and videos as MediaStore lists them: a row for each file given, in one folder. */
    public static class MediaStoreRows extends ContentProvider {
        static final List<String> files = new ArrayList<>();
        /** While set, the all page's scan waits in its read of the store (a slow store) until the second count. */
        static CountDownLatch slow;

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            if (slow != null && Arrays.toString(new Throwable().getStackTrace()).contains("VideoPhotoSelectFragment.loadMedia")) {
                slow.countDown();
                try {
                    slow.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
            boolean videos = uri.toString().contains("video");
            MatrixCursor cursor = new MatrixCursor(projection);
            for (int i = 0; i < files.size(); i++) {
                String path = files.get(i);
                if (path.endsWith(".mp4") != videos) {
                    continue;
                }
                Object[] row = new Object[projection.length];
                for (int c = 0; c < projection.length; c++) {
                    switch (projection[c]) {
                        case MediaStore.MediaColumns._ID: row[c] = i + 1; break;
                        case MediaStore.MediaColumns.DATA: row[c] = path; break;
                        case MediaStore.MediaColumns.MIME_TYPE: row[c] = videos ? "video/mp4" : "image/png"; break;
                        case MediaStore.MediaColumns.DATE_ADDED: row[c] = i + 1; break;
                        case "bucket_id": row[c] = "1"; break;
                        case "bucket_display_name": row[c] = "Camera"; break;
                        default: row[c] = 5000; // a video's duration
                    }
                }
                cursor.addRow(row);
            }
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** The view scrolled into the window as a finger scrolls its lists and pages to it, with a size, inside the window. */
    static View onScreen(View view) {
        assertTrue(view + " is shown", view.isShown());
        assertTrue(view + " has a size", view.getWidth() > 0 && view.getHeight() > 0);
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        View window = view.getRootView();
        assertTrue(view + " is in the window at " + at[0] + "," + at[1], at[0] >= 0 && at[1] >= 0
                && at[0] + view.getWidth() <= window.getWidth() && at[1] + view.getHeight() <= window.getHeight());
        return view;
    }

    /** A finger's tap at the middle of the view where it is laid out, dispatched to the window (once scrolled to). */
    static void tapOnScreen(View view) {
        onScreen(view);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        View window = view.getRootView();
        long now = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    /** The album built on the intent that opens it, with its permissions granted, the media store holding the files, its list loaded and laid out. */
    static SelectMediaActivity open(Intent started, String... files) throws Exception {
        MediaStoreRows.files.clear();
        MediaStoreRows.files.addAll(Arrays.asList(files));
        Robolectric.setupContentProvider(MediaStoreRows.class, MediaStore.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO,
                Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        SelectMediaActivity album = Robolectric.buildActivity(SelectMediaActivity.class, started).setup().visible().get();
        for (int i = 0; i < 100 && row(album, files[0]) == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertNotNull("the list lays out the first file's row", row(album, files[0]));
        return album;
    }

    /** The laid-out row of the album's shown page that lists the file at path, or null. */
    static View row(SelectMediaActivity album, String path) {
        ViewGroup pager = album.findViewById(R.id.mediaViewPager);
        View page = null;
        for (int p = 0; p < pager.getChildCount(); p++) {
            if (pager.getChildAt(p).getLeft() == pager.getScrollX()) {
                page = pager.getChildAt(p);
            }
        }
        RecyclerView list = page == null ? null : page.findViewById(R.id.rvVideosSelector);
        if (list == null && page != null) {
            list = page.findViewById(R.id.rvPhoto);
        }
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            ImageItem item = ((MediaListAdapters) list.getAdapter()).getItem(list.getChildAdapterPosition(row));
            if (item != null && path.equals(item.image.getDataPath())) {
                return row;
            }
        }
        return null;
    }

    /** The album on the intent, with the file at path the only one in the media store, picked by a tap on its row's button. */
    static SelectMediaActivity pick(Intent started, String path, int button) throws Exception {
        SelectMediaActivity album = open(started, path);
        // A second passes, as before a finger's first tap (a row's add button ignores taps within 800 ms of the last, the first at 0).
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        tapOnScreen(row(album, path).findViewById(button));
        return album;
    }

    private static List<String> importAndAwaitResult(SelectMediaActivity album) throws Exception {
        tapOnScreen(album.findViewById(R.id.import_btn));
        for (int i = 0; i < 100 && !album.isFinishing(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue(album.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(album).getResultCode());
        return shadowOf(album).getResultIntent().getStringArrayListExtra("album_result");
    }

    private String picture() throws Exception {
        return picture("a.png");
    }

    private String picture(String name) throws Exception {
        File picture = folder.newFile(name);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return picture.getPath();
    }

    private static Intent albumOpenedBy(int format) {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        SdkEntry.openAlbum(caller, format, 7);
        return shadowOf(caller).getNextStartedActivity();
    }

    @Test
    public void aPictureAndAVideoTappedInTheListAreShownPickedAndHandedBack() throws Exception {
        String picture = picture();
        String video = VideoToolJobsTest.video();
        SelectMediaActivity album = open(albumOpenedBy(0), picture, video);
        assertEquals("Camera roll", ((TextView) onScreen(album.findViewById(R.id.btn_roll))).getText().toString());

        tapOnScreen(row(album, video).findViewById(R.id.paint_view));
        tapOnScreen(row(album, picture).findViewById(R.id.paint_view));

        // The picked strip shows both, laid out.
        RecyclerView picked = album.findViewById(R.id.rvCheckedMedia);
        assertEquals(2, picked.getChildCount());
        for (int i = 0; i < 2; i++) {
            assertTrue(picked.getChildAt(i).getWidth() > 0 && picked.getChildAt(i).getHeight() > 0);
        }
        assertEquals(Arrays.asList(video, picture), importAndAwaitResult(album));
    }

    @Test
    public void theAlbumOpenedForPhotosOrForVideosSaysWhichInItsTitle() throws Exception {
        SelectMediaActivity photos = open(albumOpenedBy(2), picture());
        assertEquals("Photos", ((TextView) onScreen(photos.findViewById(R.id.btn_roll))).getText().toString());
        SelectMediaActivity videos = open(albumOpenedBy(1), VideoToolJobsTest.video());
        assertEquals("Videos", ((TextView) onScreen(videos.findViewById(R.id.btn_roll))).getText().toString());
    }

    @Test
    @Config(qualifiers = "w800dp-h1280dp")
    public void onAPadTheVideoAlbumsRowIsPickedByATap() throws Exception {
        String video = VideoToolJobsTest.video();
        SelectMediaActivity album = pick(albumOpenedBy(1), video, R.id.paint_view);

        assertEquals(Arrays.asList(video), importAndAwaitResult(album));
    }

    /** The crop editor that the tap opens, closed by its Save or its Cancel, and its answer handed back to the album. */
    private static void crop(SelectMediaActivity album, View tapped, int button) {
        tapOnScreen(tapped);
        Intent crop = shadowOf(album).getNextStartedActivity();
        assertEquals(CropRotateMirrorActivity.class.getName(), crop.getComponent().getClassName());
        CropRotateMirrorActivity cropper = Robolectric.buildActivity(CropRotateMirrorActivity.class, crop).setup().get();
        cropper.findViewById(button).performClick();
        shadowOf(album).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** The editor's album, where each picture passes the crop editor: a picked one re-cropped and cancelled, the next added through it lands beside it. */
    @Test
    public void aPictureCroppedAfterACancelledReCropIsAddedBesideTheFirst() throws Exception {
        String first = picture();
        String second = picture("b.png");
        Activity editor = Robolectric.buildActivity(Activity.class).setup().get();
        SelectMediaActivity album = open(SelectMediaActivity.createAppendIntent(editor, false, 0, 99), first, second);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        tapOnScreen(row(album, first).findViewById(R.id.paint_view));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        RecyclerView picked = album.findViewById(R.id.rvCheckedMedia);
        crop(album, picked.getChildAt(0).findViewById(R.id.iv_cover), R.id.btn_cancel);
        crop(album, row(album, second).findViewById(R.id.part_add), R.id.btn_save);

        MediaCheckedAdapter strip = (MediaCheckedAdapter) picked.getAdapter();
        assertEquals(2, strip.getItemCount());
        assertEquals(first, strip.getMedia(0).getMediaPath());
        assertEquals(second, strip.getMedia(1).getMediaPath());
    }

    /** A template's album for pictures alone: a picture's add button, tapped, goes through the crop editor into the strip. */
    @Test
    public void aPictureAddedInThePicturesOnlyAlbumGoesThroughTheCropEditor() throws Exception {
        String picture = picture();
        Activity template = Robolectric.buildActivity(Activity.class).setup().get();
        SelectMediaActivity.startForAE(template, 3, 0, 7, false);
        SelectMediaActivity album = open(shadowOf(template).getNextStartedActivity(), picture);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        crop(album, row(album, picture).findViewById(R.id.part_add), R.id.btn_save);

        MediaCheckedAdapter strip = (MediaCheckedAdapter) ((RecyclerView) album.findViewById(R.id.rvCheckedMedia)).getAdapter();
        assertEquals(1, strip.getItemCount());
        assertEquals(picture, strip.getMedia(0).getMediaPath());
    }

    /** The rows of the album's page of that class (the all page, the video page or the photo page). */
    private static RecyclerView page(SelectMediaActivity album, Class<? extends Fragment> type) {
        for (Fragment f : album.getSupportFragmentManager().getFragments()) {
            if (f.getClass() == type) {
                RecyclerView list = f.getView().findViewById(R.id.rvVideosSelector);
                return list != null ? list : f.getView().findViewById(R.id.rvPhoto);
            }
        }
        return null;
    }

    @Test
    public void eachTabTappedInTheMixedAlbumRedrawsItsOwnPage() throws Exception {
        SelectMediaActivity album = open(albumOpenedBy(0), picture(), VideoToolJobsTest.video());
        int[] tabs = {R.id.rb_video, R.id.rb_photo, R.id.rb_all};
        List<Class<? extends Fragment>> pages = Arrays.asList(VideoSelectFragment.class, PhotoSelectFragment.class,
                VideoPhotoSelectFragment.class);
        for (int t = 0; t < tabs.length; t++) {
            int[] redrawn = new int[1];
            page(album, pages.get(t)).getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override public void onChanged() { redrawn[0]++; }
            });
            tapOnScreen(album.findViewById(tabs[t]));
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            assertTrue(pages.get(t).getSimpleName() + " is redrawn when its tab is shown", redrawn[0] > 0);
        }
    }

    @Test
    public void theAllPageLeftWhileItsScanRunsListsTheMediaWhenShownAgain() throws Exception {
        String video = VideoToolJobsTest.video();
        open(albumOpenedBy(0), video);
        // Opened again on a slow store: the video tab is tapped while the all page's scan still reads it.
        MediaStoreRows.slow = new CountDownLatch(2);
        SelectMediaActivity album;
        try {
            album = Robolectric.buildActivity(SelectMediaActivity.class, albumOpenedBy(0)).setup().visible().get();
            for (int i = 0; i < 100 && MediaStoreRows.slow.getCount() == 2; i++) {
                Thread.sleep(10);
            }
            assertEquals(1, MediaStoreRows.slow.getCount());
            tapOnScreen(album.findViewById(R.id.rb_video));
        } finally {
            MediaStoreRows.slow.countDown();
            MediaStoreRows.slow = null;
        }
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        tapOnScreen(album.findViewById(R.id.rb_all));
        for (int i = 0; i < 100 && row(album, video) == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertNotNull("the all page lists the video again", row(album, video));
    }
}
