/*
 * Builds three lists of gallery folders from the device media store through ImageManager: all
 * media, videos only and photos only. Each list is built on a pool thread and announced through
 * dirsUpdated. selectTab records the chosen tab and loads that tab's list only while it is still
 * empty; otherwise it just posts an empty signal so observers redraw from the cached list. Every
 * built list gets a summary entry with id "0" whose count is the sum of its folders, and is then
 * sorted by count. The public cancelled flag cuts any running loop short.
 */
package com.pelvovik.vm;

import android.app.Application;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.pelvovik.R;
import com.pelvovik.model.DirectoryInfo;
import com.vecore.base.gallery.IImage;
import com.vecore.base.gallery.IImageList;
import com.vecore.base.gallery.IVideo;
import com.vecore.base.gallery.ImageManager;
import com.vecore.base.lib.utils.FileUtils;
import com.vecore.base.lib.utils.ThreadPoolUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;

public class AlbumViewModel extends AndroidViewModel {
    /**
     * Checked before every folder, before every item and before a load is scheduled, so setting it
     * stops work early and leaves the lists partly filled.
     */
    public boolean cancelled = false;
    /**
     * Tab index, matching loadDirsForTab: 0 is all media, 1 videos, 2 photos.
     */
    private int selectedIndex = 0;
    private ArrayList<DirectoryInfo> mediaDirs = new ArrayList<>();
    private ArrayList<DirectoryInfo> videoDirs = new ArrayList<>();
    private ArrayList<DirectoryInfo> photoDirs = new ArrayList<>();
    /**
     * Works only as a change signal: loaders post the list's hashCode as text and selectTab posts
     * an empty string. LiveData notifies on every post, even when the value repeats.
     */
    private MutableLiveData<String> dirsUpdated = new MutableLiveData<>();

    public AlbumViewModel(@NonNull Application application) {
        super(application);
        Context context = getApplication().getApplicationContext();
        // tabTitles is declared further down, but field initializers run before the constructor
        // body, so the array already exists here.
        tabTitles[0] = context.getString(R.string.camera_roll);
        tabTitles[1] = context.getString(R.string.allvideo);
        tabTitles[2] = context.getString(R.string.allphoto);
    }

    /**
     * Runs on a pool thread while holding the mediaDirs lock. It walks the bucket ids of the full
     * media list and builds one filtered list per bucket.
     */
    private void loadAllMediaDirs(Context context) {
        mediaDirs.clear();
        IImageList list = null;
        ImageManager.ImageListParam params = ImageManager.allMedia(true, true);
        list = ImageManager.makeImageList(context.getContentResolver(), params);
        int totalSize = 0;
        IImage cover = null;
        for (Map.Entry<String, String> item : list.getBucketIds().entrySet()) {
            if (cancelled) {
                break;
            }
            String bucketId = item.getKey();
            if (bucketId == null) {
                continue;
            }
            // The same params object is reused for every bucket, with only its bucket id changed
            // each time.
            params.mBucketId = bucketId;
            IImageList imageList = ImageManager.makeImageList(context.getContentResolver(), params);
            if (imageList == null) {
                continue;
            }

            int folderSize = 0;
            IImage folderCover = null;
            int imageCount = imageList.getCount();
            for (int i = 0; i < imageCount && !cancelled; i++) {
                IImage image = imageList.getImageAt(i);
                if (!image.isValid()) {
                    continue;
                }

                if (image instanceof IVideo) {
                    IVideo video = ((IVideo) image);
                    long duration = video.getDuration();
                    // Videos whose reported duration is below 10 are skipped. Photos never reach
                    // this check.
                    if (duration < 10) {
                        continue;
                    }
                }

                folderSize++;
                // the first valid item overall is the cover of the whole album, the last one of each folder its cover
                if (cover == null) {
                    cover = image;
                }
                folderCover = image;
            }

            if (folderSize > 0) {
                totalSize += folderSize;
                // The count is stored as text and parsed back by compareBySize.
                mediaDirs.add(new DirectoryInfo(bucketId, item.getValue(), String.valueOf(folderSize), folderCover));
            }
            // Each bucket list is closed even when cancellation ended its inner loop early; the
            // outer loop then stops at its next check.
            imageList.close();
        }
        // The summary entry is added even when no folder qualified, in which case it has count "0"
        // and a null cover. With folders of 5 and 3 items its count is "8".
        mediaDirs.add(0, new DirectoryInfo("0", context.getString(R.string.camera_roll), String.valueOf(totalSize), cover));
        list.close();
        Collections.sort(mediaDirs, sizeComparator);

        // postValue is used because this runs off the main thread.
        dirsUpdated.postValue("" + mediaDirs.hashCode());
    }

    /**
     * Same flow as loadAllMediaDirs, but photos have no duration filter and only the isValid check
     * applies.
     */
    private void loadPhotoDirs(Context context) {
        photoDirs.clear();
        IImageList imageList = null;
        ImageManager.ImageListParam photoParam = ImageManager.allPhotos(true, true);
        imageList = ImageManager.makeImageList(context.getContentResolver(), photoParam);
        int totalSize = 0;
        IImage cover = null;
        for (Map.Entry<String, String> item : imageList.getBucketIds().entrySet()) {
            if (cancelled) {
                break;
            }
            String bucketId = item.getKey();
            if (bucketId == null) {
                continue;
            }
            // A fresh parameter object is built for each bucket instead of reusing photoParam.
            ImageManager.ImageListParam params = ImageManager.allPhotos(true);
            params.mBucketId = bucketId;
            IImageList photoList = ImageManager.makeImageList(context.getContentResolver(), params);
            if (photoList == null) {
                continue;
            }

            int folderSize = 0;
            IImage folderCover = null;
            int imageCount = photoList.getCount();
            for (int i = 0; i < imageCount && !cancelled; i++) {
                IImage image = photoList.getImageAt(i);
                if (image.isValid()) {
                    folderSize++;
                    if (cover == null) {
                        cover = image;
                    }
                    folderCover = image;
                }
            }

            if (folderSize > 0) {
                totalSize += folderSize;
                photoDirs.add(new DirectoryInfo(bucketId, item.getValue(), String.valueOf(folderSize), folderCover));
            }
            photoList.close();
        }

        photoDirs.add(0, new DirectoryInfo("0", context.getString(R.string.allphoto), String.valueOf(totalSize), cover));

        imageList.close();
        Collections.sort(photoDirs, sizeComparator);
        dirsUpdated.postValue("" + photoDirs.hashCode());
    }

    /**
     * Applies the strictest filter of the three loaders: null, invalid, id of 0 or less, duration
     * below 10, or a data path that FileUtils reports as missing.
     */
    private void loadVideoDirs(Context context) {
        videoDirs.clear();
        IImageList allVideoList = null;
        ImageManager.ImageListParam videoParam = ImageManager.allVideos(true, true);
        allVideoList = ImageManager.makeImageList(context.getContentResolver(), videoParam);
        int totalSize = 0;
        IVideo cover = null;
        for (Map.Entry<String, String> item : allVideoList.getBucketIds().entrySet()) {
            if (cancelled) {
                break;
            }
            String bucketId = item.getKey();
            if (bucketId == null) {
                continue;
            }
            videoParam.mBucketId = bucketId;
            IImageList videoList = ImageManager.makeImageList(context.getContentResolver(), videoParam);
            if (videoList == null) {
                continue;
            }

            int folderSize = 0;
            IVideo folderCover = null;
            int videCount = videoList.getCount();
            for (int i = 0; i < videCount && !cancelled; i++) {
                // The cast relies on the list having been built from allVideos parameters, so
                // every entry is an IVideo.
                IVideo video = (IVideo) videoList.getImageAt(i);
                if (video == null) {
                    continue;
                }

                if (!video.isValid()) {
                    continue;
                }

                long videoId = video.getId();
                if (videoId <= 0) {
                    continue;
                }

                long duration = video.getDuration();
                if (duration < 10) {
                    continue;
                }

                String path = video.getDataPath();
                if (!FileUtils.isExist(path)) {
                    continue;
                }

                folderSize++;
                if (cover == null) {
                    cover = video;
                }
                folderCover = video;
            }

            if (folderSize > 0) {
                totalSize += folderSize;
                videoDirs.add(new DirectoryInfo(bucketId, item.getValue(), String.valueOf(folderSize), folderCover));
            }
            videoList.close();
        }

        videoDirs.add(0, new DirectoryInfo("0", context.getString(R.string.allvideo), String.valueOf(totalSize), cover));

        allVideoList.close();
        Collections.sort(videoDirs, sizeComparator);
        dirsUpdated.postValue("" + videoDirs.hashCode());
    }

    private static final Comparator<DirectoryInfo> sizeComparator = (info1, info2) -> compareBySize(info1, info2);

    // sorts directories by descending item count
    private static int compareBySize(DirectoryInfo info1, DirectoryInfo info2) {
        // Sizes always come from String.valueOf(int) in the loaders, so parsing succeeds. The
        // summary's count is the sum of all folders, so it is never smaller than any folder's.
        // Collections.sort is stable, so on a tie the summary keeps index 0: counts 8, 5, 3 and 8
        // sort to 8 (summary), 8, 5, 3.
        int size1 = Integer.parseInt(info1.getSize());
        int size2 = Integer.parseInt(info2.getSize());
        if (size1 > size2) {
            return -1;
        } else if (size1 == size2) {
            return 0;
        }

        return 1;
    }

    private void loadAllMediaAsync(Context context) {
        // When cancelled is set, no task is scheduled at all.
        if (mediaDirs == null || cancelled) {
            return;
        }

        ThreadPoolUtils.executeEx(() -> {
            // Locking on the list serialises two loads of the same list, because each load clears
            // it before refilling it.
            synchronized (mediaDirs) {
                loadAllMediaDirs(context);
            }
        });
    }

    private void loadPhotoDirsAsync(Context context) {
        if (photoDirs == null || cancelled) {
            return;
        }

        ThreadPoolUtils.executeEx(() -> {
            synchronized (photoDirs) {
                loadPhotoDirs(context);
            }
        });
    }

    private void loadVideoDirsAsync(Context context) {
        if (videoDirs == null || cancelled) {
            return;
        }

        ThreadPoolUtils.executeEx(() -> {
            synchronized (videoDirs) {
                loadVideoDirs(context);
            }
        });
    }

    public ArrayList<DirectoryInfo> getMediaDirs() {
        return mediaDirs;
    }

    public MutableLiveData<String> getDirsUpdated() {
        return dirsUpdated;
    }

    public ArrayList<DirectoryInfo> getPhotoDirs() {
        return photoDirs;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public ArrayList<DirectoryInfo> getVideoDirs() {
        return videoDirs;
    }

    /**
     * Reselecting the current tab posts an empty signal so observers refresh, without reloading.
     */
    public void selectTab(int index) {
        if (index == selectedIndex) { //same tab
            getDirsUpdated().postValue("");
            return;
        }

        selectedIndex = index;

        // A list is loaded only while it is empty; once filled, switching back to its tab reuses
        // it.
        if (index == 0 && getMediaDirs().size() <= 0) {
            loadDirsForTab(index);
        } else if (index == 1 && getVideoDirs().size() <= 0){
            loadDirsForTab(index);
        } else if (index == 2 && getPhotoDirs().size() <= 0) {
            loadDirsForTab(index);
        } else {
            getDirsUpdated().postValue("");
        }
    }

    /**
     * Public, so callers can force a reload of a tab's list; any index other than 0, 1 or 2 does
     * nothing.
     */
    public void loadDirsForTab(int index) {
        if (index == 0) {
            loadAllMediaAsync(getApplication().getApplicationContext());
        } else if (index == 1) {
            loadVideoDirsAsync(getApplication().getApplicationContext());
        } else if (index == 2) {
            loadPhotoDirsAsync(getApplication().getApplicationContext());
        }
    }

    /**
     * Changes the index without loading anything or posting to dirsUpdated, unlike selectTab.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    /**
     * Filled in the constructor from string resources, indexed like selectedIndex.
     */
    public String[] tabTitles = new String[3];
}
