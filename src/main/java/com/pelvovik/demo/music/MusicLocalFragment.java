/*
 * Lists device audio files from MediaStore and handles documents picked through the storage access
 * framework. loadLocalMusic queries on a background thread, keeps rows whose resolved file path
 * exists, and hands them to the adapter in onEnd. A picked document reaches the listener as a
 * SoundInfo: with the URI string when it maps to an existing file, otherwise with the path from
 * MediaPathUtils.resolvePath.
 */
package com.pelvovik.demo.music;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;

import com.pelvovik.R;
import com.pelvovik.contracts.OpenDocumentRequest;
import com.pelvovik.contracts.SAFContract;
import com.pelvovik.model.ICategoryApi;
import com.pelvovik.model.SoundInfo;
import com.vecore.base.lib.utils.FileUtils;
import com.vecore.base.lib.utils.ThreadPoolUtils;
import com.dalrivio.camera.utils.MediaPathUtils;

import java.util.ArrayList;

import app.media.TimeFormatter;
import result.ActivityResultData;

public class MusicLocalFragment extends MusicBaseFragment {
    private ActivityResultLauncher<OpenDocumentRequest> pickLauncher;

    public static MusicLocalFragment newInstance() {
        return new MusicLocalFragment();
    }

    @SuppressLint("WrongConstant")
    @Override
    public void initView(View hostView) {
        // The list and loading view must exist before loadLocalMusic, because its onEnd uses the
        // adapter and loading view.
        initRecyclerView();
        initLoadingView();

        loadLocalMusic();

        pickLauncher = registerForActivityResult(new SAFContract(), this::onPickResult);
    }

    private void onPickResult(ActivityResultData result) {
        Context cxt = getContext();
        // A null result, a missing listener or a detached fragment drops the pick.
        if (result != null && listener != null && cxt != null) {
            // Only the first picked URI is used.
            Uri uri = result.getUris().get(0);
            try {
                // Masking with 3 keeps only the read and write grant bits, so access persists
                // across restarts; any exception here falls through to importFromUri.
                cxt.getContentResolver().takePersistableUriPermission(uri, result.getFlags() & 3);
                String uri_path = MediaPathUtils.getFilePath(cxt, uri);
                if (!TextUtils.isEmpty(uri_path) && FileUtils.isExist(uri_path)) {
                    SoundInfo info = new SoundInfo();
                    // The path given is the URI string, not the resolved file path.
                    info.setPath(String.valueOf(uri));
                    listener.onSoundSelected(info);
                    return;
                }
            } catch (Exception e) {
                Log.e(instanceTag, "initView: " + e.getMessage());
            }
            importFromUri(uri);
        }
    }

    private void importFromUri(Uri uri) {
        // Fallback when the URI has no usable file path; an empty result shows a parse error
        // toast.
        String absPath = MediaPathUtils.resolvePath(getContext(), uri, "audio");
        if (!TextUtils.isEmpty(absPath)) {
            SoundInfo info = new SoundInfo();
            info.setPath(absPath);
            listener.onSoundSelected(info);
        } else {
            Toast.makeText(getContext(), getString(R.string.vecamera_error_parsing), Toast.LENGTH_SHORT).show();
        }
    }

    public int getAdapterItemCount() {
        // Reads 0 before initRecyclerView has created the adapter.
        return adapter != null ? adapter.getItemCount() : 0;
    }

    public void loadLocalMusic() {
        Context cxt = getContext();
        if (cxt == null) {
            return;
        }
        // 查询外部音频文件
        ThreadPoolUtils.execute(new ThreadPoolUtils.ThreadPoolRunnable() {
            // Filled on the background thread and read in onEnd.
            final ArrayList<ICategoryApi> result = new ArrayList<>();

            @Override
            public void onBackground() {
                Uri collection;
                // Android Q and later use the external volume's URI; older versions use the fixed
                // constant.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    collection = MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL);
                } else {
                    collection = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                String[] projection = new String[]{
                        MediaStore.Audio.Media._ID,
                        MediaStore.Audio.Media.ARTIST,
                        MediaStore.Audio.Media.DISPLAY_NAME,
                        MediaStore.Audio.Media.DURATION,
                        MediaStore.Audio.Media.SIZE,
                        MediaStore.Audio.AudioColumns.DATE_MODIFIED
                };
                String selection = "";
                String[] selectionArgs = new String[]{
                };
                // Sorted by display name, descending.
                String sortOrder = MediaStore.Audio.Media.DISPLAY_NAME + " DESC";

                // try-with-resources closes the cursor even if a column lookup throws.
                try (Cursor cursor = cxt.getContentResolver().query(
                        collection,
                        projection,
                        selection,
                        selectionArgs,
                        sortOrder
                )) {
                    // Cache column indices.
                    int idColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);
                    int nameColumn =
                            cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME);
                    int durationColumn =
                            cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION);
                    int artistColumn =
                            cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST);
                    int modifyColumn =
                            cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.DATE_MODIFIED);

                    while (cursor.moveToNext()) {
                        long id = cursor.getLong(idColumn);
                        String name = cursor.getString(nameColumn);
                        int duration = cursor.getInt(durationColumn);
                        String artist = cursor.getString(artistColumn);
                        // MediaStore reports seconds; multiplying by 1000 gives milliseconds, e.g.
                        // 60 becomes 60000.
                        long date_modified = cursor.getLong(modifyColumn) * 1000L;

                        Uri contentUri = ContentUris.withAppendedId(
                                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);

                        String absPath = MediaPathUtils.getFilePath(cxt, contentUri);
                        // Rows whose content URI does not resolve to an existing file are left
                        // out.
                        if (FileUtils.isExist(absPath)) {
                            ICategoryApi item = new ICategoryApi();
                            item.setLocalPath(absPath);
                            item.setName(name);
                            // The id doubles as the subtitle: the artist, or for "<unknown>" the
                            // formatted modification date, or the row id when the date is 0.
                            if ("<unknown>".equals(artist)) {
                                if (date_modified > 0) {
                                    item.setId(TimeFormatter.formatDate(date_modified));
                                } else {
                                    item.setId(String.valueOf(id));
                                }
                            } else {
                                item.setId(artist);
                            }
                            item.setDuration(duration);
                            // A fixed cover resource makes binding skip URL loading.
                            item.setCoverId(R.drawable.ic_music_cover);
                            result.add(item);
                        }
                    }
                }
            }

            @Override
            public void onEnd() {
                super.onEnd();
                // Replaces the adapter list, shows the empty view when nothing was found and hides
                // the loading view.
                adapter.setItems(result);
                setEmptyVisible(result.size() <= 0);
                setLoadingVisible(false);
            }
        });
    }
}
