/*
 * Lists the device's videos in a grid and lets the user preview one or pass it on as a sound
 * selection. initView runs the base setup and then starts loadVideos, which queries MediaStore on
 * a background task and fills the adapter in onEnd. The selection lives in the adapter: the tip
 * color and both click handlers read getSelectedPosition(), where -1 means nothing is selected.
 * Next wraps the chosen video's path and name in a SoundInfo and passes it to the listener.
 */
package com.pelvovik.demo.music;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.pelvovik.R;
import com.pelvovik.activity.VideoPreviewActivity;
import com.pelvovik.model.ICategoryApi;
import com.pelvovik.model.SoundInfo;
import com.vecore.base.lib.utils.FileUtils;
import com.vecore.base.lib.utils.ThreadPoolUtils;
import com.dalrivio.camera.utils.MediaPathUtils;

import java.util.ArrayList;

import app.media.TimeFormatter;

public class MusicVideoFragment extends MusicBaseFragment {

    private View mask;
    /**
     * Its text color shows whether a video is selected, and a tap on it opens a preview.
     */
    private TextView tipView;
    public static MusicVideoFragment newInstance() {
        return new MusicVideoFragment();
    }

    @Override
    public boolean isGridLayout() {
        return true;
    }

    @Override
    public void initView(View view) {
        // The base setup runs before loadVideos, whose onEnd writes into adapter.
        initRecyclerView();
        initLoadingView();
        loadVideos();
        findView(R.id.rlSelected).setVisibility(View.VISIBLE);
        findView(R.id.btnNext).setOnClickListener(this::onNextClick);
        mask = findView(R.id.mask);
        tipView = (TextView) findView(R.id.tv_priview);
        // The position and item arguments are ignored. The color is taken from the adapter's
        // current selection.
        adapter.setOnItemClickListener((position, item) -> updateTipColor(position,item));
        tipView.setOnClickListener(this::onTipClick);
    }

    private void updateTipColor(int position, Object item) {
        // Any index above -1 is a selection, which gets the highlight color. Otherwise the text
        // goes back to white.
        if(adapter.getSelectedPosition() > -1){
            tipView.setTextColor(getResources().getColor(R.color.vemultitrack_recorder_new_ffd500));
        } else {
            tipView.setTextColor(getResources().getColor(R.color.white));
        }


    }

    private void onTipClick(View view) {
        int position = adapter.getSelectedPosition();
        // The file is checked again at tap time because it may have been removed since the scan.
        if (position > -1) {
            ICategoryApi selectedVideo = adapter.getItemAt(position);
            if (selectedVideo != null && FileUtils.isExist(selectedVideo.getLocalPath())) {
                VideoPreviewActivity.launchWithPreview(rootView.getContext(), selectedVideo.getLocalPath(), true);
            }
        }
    }

    private void onNextClick(View view) {
        int position = adapter.getSelectedPosition();
        // Nothing is sent unless a video is selected, the adapter returns it and its file still
        // exists.
        if (position > -1){
            ICategoryApi selectedVideo = adapter.getItemAt(position);
            if (selectedVideo != null && FileUtils.isExist(selectedVideo.getLocalPath())) {
                SoundInfo info = new SoundInfo();
                info.setPath(selectedVideo.getLocalPath());
                info.setName(selectedVideo.getName());
                // The listener can still be null here if the host has not set it, so the selection
                // is dropped.
                if(listener != null){
                    listener.onSoundSelected(info);
                }
            }
        }
    }

    private void loadVideos() {
        // Returns without scanning if the fragment is detached, and then the loading view is left
        // as it is. The captured context is reused on the background thread.
        Context context = getContext();
        if (context == null) {
            return;
        }
        ThreadPoolUtils.execute(new ThreadPoolUtils.ThreadPoolRunnable() {
            // Belongs to the runnable so that onBackground fills it and onEnd reads it.
            final ArrayList<ICategoryApi> videos = new ArrayList<>();

            @Override
            public void onBackground() {
                Uri galleryUri = null;
                // From API 29 on, the external volume's content Uri is requested by name. Older
                // versions use the fixed constant.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    galleryUri = MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL);
                } else {
                    galleryUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                }

                String[] PROJECTION = {
                        MediaStore.Video.Media._ID,
                        MediaStore.Video.Media.DATE_MODIFIED,
                        MediaStore.Video.Media.DISPLAY_NAME,
                        MediaStore.Video.Media.DURATION,
                        MediaStore.Video.Media.SIZE,
                };

                String SELECTION = "";


                // Sorted by display name descending, so "b.mp4" comes before "a.mp4".
                Cursor cursor = context.getContentResolver().query(
                        galleryUri,
                        PROJECTION,
                        SELECTION,
                        new String[]{},
                        MediaStore.Video.Media.DISPLAY_NAME + " DESC"
                );

                // try-with-resources on an existing variable closes the cursor when the loop ends
                // or throws.
                try (cursor) {
                    int INDEX_ID = cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID);
                    int INDEX_NAME = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME);
                    int INDEX_DURATION = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION);
                    int INDEX_DATE_MODIFIED = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_MODIFIED);

                    while (cursor.moveToNext()) {
                        long id = cursor.getLong(INDEX_ID);
                        String name = cursor.getString(INDEX_NAME);
                        // MediaStore reports DURATION in milliseconds. The value is read as an
                        // int.
                        int duration = cursor.getInt(INDEX_DURATION);
                        // date_modified is stored in seconds
                        long lastModified = cursor.getLong(INDEX_DATE_MODIFIED) * 1000;
                        // Each row's Uri is built from EXTERNAL_CONTENT_URI on every version and
                        // then turned into a file path.
                        Uri uri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);
                        String path = MediaPathUtils.getPathFromUri(context, uri);

                        // Rows whose resolved path does not exist are skipped, so the list can be
                        // shorter than the cursor.
                        if (FileUtils.isExist(path)) {
                            ICategoryApi video = new ICategoryApi();
                            video.setCover(path);
                            video.setLocalPath(path);
                            video.setName(name);
                            // A missing or zero modified time falls back to the MediaStore row id
                            // as the item id.
                            if (lastModified <= 0) {
                                video.setId(String.valueOf(id));
                            } else {
                                video.setId(TimeFormatter.format(lastModified));
                            }
                            video.setDuration(duration);
                            videos.add(video);
                        }
                    }
                }

            }

            @Override
            public void onEnd() {
                super.onEnd();
                // Runs after onBackground finishes. An empty result shows the empty view instead
                // of the grid.
                adapter.setItems(videos);
                setEmptyVisible(videos.size() <= 0);
                setLoadingVisible(false);
            }
        });
    }
}
