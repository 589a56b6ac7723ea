package com.pelvovik.manager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import com.pelvovik.api.IShortVideoInfo;
import com.pelvovik.model.RunnablePriority;
import com.pelvovik.model.ShortVideoInfoImp;
import com.vecore.VirtualVideoView;
import com.vecore.base.lib.utils.FileUtils;
import com.vecore.models.MediaObject;
import com.vecore.models.MediaType;
import com.vecore.models.Scene;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import app.edit.data.ParamHandler;

/**
 * The drafts: each lives in a folder of its own under the draft root, as config.json
 * ({@link ShortVideoInfoImp}). Holds the draft being edited, saves it from the editor's listener
 * on one background thread (tasks run by {@link RunnablePriority}, lower value first), and finds,
 * inserts and updates the stored drafts.
 */
public class DraftManager {

    /** The editor whose state a save takes; onEnd is told when a full save has been written. */
    public interface OnDraftListener {
        VirtualVideoView getEditor();

        ParamHandler getHandler();

        List<Scene> getScene();

        int getWidth();

        int getHeight();

        void onEnd();
    }

    private static final String COVER_NAME = "cover.jpg";
    private static DraftManager sInstance;

    private final ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS,
            new PriorityBlockingQueue<Runnable>());
    private OnDraftListener listener;
    private ShortVideoInfoImp shortVideoInfo;

    private DraftManager() {
    }

    public static synchronized DraftManager getInstance() {
        if (sInstance == null) {
            sInstance = new DraftManager();
        }
        return sInstance;
    }

    public void setListener(OnDraftListener listener) {
        this.listener = listener;
    }

    /** Queues a task on the draft thread. */
    public void execute(RunnablePriority runnable) {
        executor.execute(runnable);
    }

    public ShortVideoInfoImp getShortVideoInfoImp() {
        return shortVideoInfo;
    }

    /** Makes the given draft the one being edited; one without a folder gets a new one. */
    public void setShortInfo(ShortVideoInfoImp info) {
        shortVideoInfo = info;
        if (info != null && TextUtils.isEmpty(info.getBasePath())) {
            info.setBasePath(newDraftDir());
        }
    }

    /** Saves the draft being edited in the background (kind tells what changed; all is saved). */
    public void onSaveDraft(int kind) {
        execute(new RunnablePriority(5, () -> saveCurrent(false)));
    }

    /** Saves the whole draft in the background, then tells the listener. */
    public void onSaveDraftAll() {
        execute(new RunnablePriority(5, () -> saveCurrent(true)));
    }

    /** Saves the whole draft now, on the caller's thread, whatever is queued, then tells the listener. */
    public void onSaveDraftAllCompulsory() {
        saveCurrent(true);
    }

    /** The editor closes: drops its listener and the draft being edited. */
    public void onExit() {
        listener = null;
        shortVideoInfo = null;
    }

    /** Writes a cover picture for the draft being edited from its first clip. */
    public void captureCover() {
        ShortVideoInfoImp info = shortVideoInfo;
        if (info == null || TextUtils.isEmpty(info.getBasePath()) || info.getSceneList().isEmpty()) {
            return;
        }
        List<MediaObject> media = info.getSceneList().get(0).getAllMedia();
        if (media == null || media.isEmpty() || media.get(0).getMediaPath() == null) {
            return;
        }
        MediaObject first = media.get(0);
        Bitmap bitmap = null;
        if (first.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 4;
            bitmap = BitmapFactory.decodeFile(first.getMediaPath(), options);
        } else {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(first.getMediaPath());
                bitmap = retriever.getFrameAtTime(0);
            } catch (RuntimeException ignored) {
            } finally {
                try {
                    retriever.release();
                } catch (IOException | RuntimeException ignored) {
                }
            }
        }
        if (bitmap == null) {
            return;
        }
        File file = new File(info.getBasePath(), COVER_NAME);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            info.setCover(file.getPath());
        } catch (IOException ignored) {
        } finally {
            bitmap.recycle();
        }
    }

    private void saveCurrent(boolean notify) {
        ShortVideoInfoImp info = shortVideoInfo;
        OnDraftListener l = listener;
        if (info != null) {
            if (l != null) {
                takeEditorState(info, l);
            }
            if (TextUtils.isEmpty(info.getCover())) {
                captureCover();
            }
            if (info.getId() <= 0) {
                info.setId(insert(info));
            } else {
                update(info, true);
            }
        }
        if (notify && l != null) {
            l.onEnd();
        }
    }

    private static void takeEditorState(ShortVideoInfoImp info, OnDraftListener l) {
        if (l.getScene() != null) {
            info.setSceneList(new ArrayList<>(l.getScene()));
        }
        if (l.getWidth() > 0 && l.getHeight() > 0) {
            info.setPreviewSize(l.getWidth(), l.getHeight());
        }
        ParamHandler handler = l.getHandler();
        if (handler != null) {
            info.setCollageInfos(handler.getCollageList());
            info.setWordInfos(handler.getWordList());
            info.setWordTemplateInfos(handler.getWordTemplateList());
            info.setStickerInfos(handler.getStickerList());
            info.setEffectInfos(handler.getEffectList());
            info.setFilterInfos(handler.getFilterList());
            info.setDoodleInfos(handler.getDoodleList());
            info.setParticleInfos(handler.getParticleList());
            info.setWatermark(handler.getWatermark());
            info.setMusicInfos(handler.getSoundList());
            if (handler.getProportion() > 0) {
                info.setCurProportion(handler.getProportion());
            }
        }
        float duration = 0;
        for (Scene scene : info.getSceneList()) {
            duration += scene.getDuration();
        }
        if (duration > 0) {
            info.setDuration(duration);
        }
    }

    private static String newDraftDir() {
        File dir = new File(ShortVideoInfoImp.getDraftRoot(), "draft_" + System.currentTimeMillis());
        dir.mkdirs();
        return dir.getPath();
    }

    /** Every stored draft, the latest changed first. */
    public ArrayList<IShortVideoInfo> getAll() {
        ArrayList<IShortVideoInfo> list = new ArrayList<>(readAll());
        Collections.sort(list, (a, b) -> Long.compare(b.getUpdateTime(), a.getUpdateTime()));
        return list;
    }

    private static List<ShortVideoInfoImp> readAll() {
        List<ShortVideoInfoImp> list = new ArrayList<>();
        File[] dirs = new File(ShortVideoInfoImp.getDraftRoot()).listFiles();
        if (dirs == null) {
            return list;
        }
        for (File dir : dirs) {
            File config = new File(dir, ShortVideoInfoImp.CONFIG_NAME);
            if (config.isFile()) {
                ShortVideoInfoImp info = ShortVideoInfoImp.toShortVideo(FileUtils.readTxtFile(config));
                if (info != null && info.getId() > 0) {
                    info.setBasePath(dir.getPath());
                    list.add(info);
                }
            }
        }
        return list;
    }

    /** The stored draft of that id, or null. */
    public ShortVideoInfoImp queryOne(int id) {
        for (ShortVideoInfoImp info : readAll()) {
            if (info.getId() == id) {
                return info;
            }
        }
        return null;
    }

    /** Stores a new draft under the next free id and returns the id (-1 when it cannot be written). */
    public synchronized long insert(ShortVideoInfoImp info) {
        int max = 0;
        for (ShortVideoInfoImp one : readAll()) {
            max = Math.max(max, one.getId());
        }
        if (TextUtils.isEmpty(info.getBasePath())) {
            info.setBasePath(newDraftDir());
        }
        info.setId(max + 1);
        if (!info.save()) {
            info.setId(0);
            return -1;
        }
        return max + 1;
    }

    /** Writes the draft back, its update time now. */
    public void update(ShortVideoInfoImp info) {
        update(info, true);
    }

    /** Writes the draft back; with touch set its update time becomes now. */
    public synchronized void update(ShortVideoInfoImp info, boolean touch) {
        if (info == null) {
            return;
        }
        if (info.getId() <= 0) {
            insert(info);
            return;
        }
        if (touch) {
            info.setTime(info.getCreateTime(), System.currentTimeMillis());
        }
        info.save();
    }
}
