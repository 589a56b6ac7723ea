/*
 * Picks a requested number of random animations from one of three remotely listed categories (in,
 * out, repeat) and hands them to the host through AnimCallback. The constructor starts an
 * asynchronous category fetch; each kept category gets a numeric type, and its animation list is
 * requested and cached by key. getRandomAnims draws from the cached list and downloads and unzips
 * entries that are not yet local. Every draw ends in one added result, either the animation or a
 * "none" placeholder, so the callback fires once the requested count is reached.
 */
package effect.random;

import android.content.Context;

import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.model.AnimInfo;
import com.pelvovik.model.ISortApi;
import com.pelvovik.model.SortModelEx;
import com.pelvovik.mvp.model.SortModel;
import com.vecore.base.downfile.utils.DownLoadUtils;
import com.vecore.base.downfile.utils.IDownListener;
import com.vecore.base.http.MD5;
import com.vecore.base.lib.utils.CoreUtils;
import com.vecore.base.lib.utils.FileUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import app.media.DialogUtils;
import app.media.PathUtils2;

import callback.AnimCallback;

public class AnimRandomizer {

    private final Context context;
    private final AnimCallback callback;
    /**
     * Downloads in flight, keyed by the task id (the animation's hashCode widened to long) that
     * the download listener reports back.
     */
    private final HashMap<Long, AnimInfo> downloadingAnims = new HashMap<>();
    private final ArrayList<ISortApi> sortApis = new ArrayList<>();
    private final HashMap<String, List<AnimInfo>> animsByType = new HashMap<>();
    /**
     * Total number of results the current request expects; zero means no request is running and
     * getRandomAnims may start a new one.
     */
    private int pendingCount = 0;
    /**
     * One list is filled during a request and passed to the callback as is; it is cleared when the
     * next request starts.
     */
    private final ArrayList<AnimInfo> resultAnims = new ArrayList<>();
    private final SortModelEx sortModel;

    public AnimRandomizer(Context context) {
        this.context = context;
        // The context itself must implement AnimCallback, or this cast throws ClassCastException.
        callback = (AnimCallback) context;
        UIConfiguration uiConfiguration = SdkEntry.getSdkService().getUIConfig();
        sortModel = new SortModelEx(context, uiConfiguration.mResTypeUrl,
                uiConfiguration.transitionUrl, "animate2",
                new SortModel.SortAndListResultCallback<AnimInfo>() {
                    @Override
                    public void onSortData(ArrayList<ISortApi> sortApiArrayList) {
                        // Only categories named with the in, out and group strings are kept; each
                        // is renamed and tagged with type 1, 2 or 3, the number getRandomAnims is
                        // later called with.
                        sortApis.clear();
                        ISortApi iSortApi;
                        Iterator<ISortApi> iterator = sortApiArrayList.iterator();
                        while (iterator.hasNext()) {
                            iSortApi = iterator.next();
                            if (context.getString(R.string.edit_menu_in).equals(iSortApi.getName())) {
                                iSortApi.setName(context.getString(R.string.edit_menu_anim_in));
                                iSortApi.setType(String.valueOf(1));
                            } else if (context.getString(R.string.edit_menu_out).equals(iSortApi.getName())) {
                                iSortApi.setName(context.getString(R.string.edit_menu_anim_out));
                                iSortApi.setType(String.valueOf(2));
                            } else if (context.getString(R.string.edit_menu_group).equals(iSortApi.getName())) {
                                iSortApi.setName(context.getString(R.string.edit_menu_anim_repeat));
                                iSortApi.setType(String.valueOf(3));
                            } else {
                                continue;
                            }
                            sortApis.add(iSortApi);
                        }
                        iterator = sortApis.iterator();
                        while (iterator.hasNext()) {
                            iSortApi = iterator.next();
                            sortModel.getNewAnim(iSortApi.getId(), Integer.parseInt(iSortApi.getType()));
                        }
                    }

                    @Override
                    public void onListData(List<AnimInfo> list, String s) {
                        // Stored under the key the model reports; getRandomAnims looks lists up by
                        // the category's type string, so only lists stored under that string are
                        // found.
                        animsByType.put(s, list);
                    }

                    @Override
                    public void onFailed(String s) {
                    }
                });
        // Starts the asynchronous fetch; until it and the list requests complete, getRandomAnims
        // finds no list and shows the load-failed dialog.
        sortModel.getApiSort();
    }

    /**
     * Stands in for a draw that could not produce a real animation, so the result count still
     * reaches pendingCount.
     */
    private void addNoneAnim() {
        AnimInfo noneAnim = new AnimInfo(context.getString(R.string.anim_none),
                null, Integer.toString(R.drawable.none_gray));
        addResultAnim(noneAnim);
    }

    private void addResultAnim(AnimInfo anim) {
        resultAnims.add(anim);
        // The callback fires when the count reaches pendingCount, and the reset to zero unlocks
        // the next request. With count 3 and draws A, none, B, it fires on B.
        if (resultAnims.size() >= pendingCount) {
            callback.onRandomAnims(resultAnims);
            pendingCount = 0;
        }
    }

    /**
     * On success the files go to the animation's local path, the zip is removed and the entry is
     * marked downloaded so later draws use it directly; an IOException adds a placeholder instead.
     */
    private void unzipAnim(AnimInfo anim, String zipPath) {
        String destPath = anim.getLocalFilePath();
        try {
            FileUtils.unzip(zipPath, destPath);
            FileUtils.deleteAll(zipPath);
        } catch (IOException e) {
            addNoneAnim();
            return;
        }
        anim.setDownloaded(true);
        addResultAnim(anim);
    }

    private void downloadAnim(AnimInfo anim) {
        // Drawing an entry that is already downloading starts no second task; a placeholder is
        // added so this draw still counts.
        if (downloadingAnims.containsValue(anim)) {
            addNoneAnim();
            return;
        }
        long taskId = anim.hashCode();
        downloadingAnims.put(taskId, anim);
        // The zip is saved in the download directory under the MD5 of the animation name.
        String destPath = PathUtils2.getDownloadPath(MD5.getMD5(anim.getName()));
        new DownLoadUtils(context, taskId, anim.getInternetFile(), destPath).DownFile(
                new IDownListener() {
                    @Override
                    public void onProgress(long l, int i) {

                    }

                    @Override
                    public void Finished(long l, String s) {
                        // Looked up by the reported task id; an unknown id yields a placeholder
                        // rather than an unzip.
                        AnimInfo anim = downloadingAnims.remove(l);
                        if (anim == null) {
                            addNoneAnim();
                        } else {
                            unzipAnim(anim, s);
                        }
                    }

                    @Override
                    public void onFailed(long l, int i) {
                        downloadingAnims.remove(l);
                        addNoneAnim();
                    }

                    @Override
                    public void Canceled(long l) {
                        downloadingAnims.remove(l);
                        addNoneAnim();
                    }
                });
    }

    /**
     * The loop body returns on its first pass, so each call makes one draw. Index example: size 5
     * and Math.random() 0.83 give (int) 4.15 = 4, always within 0..size-1.
     */
    private void pickRandomAnim(List<AnimInfo> animList) {
        int size;
        AnimInfo anim;
        do {
            if ((size = animList.size()) > 0) {
                int index = (int) (Math.random() * size);
                anim = animList.get(index);
                if (anim != null) {
                    if (anim.isDownloaded()) {
                        addResultAnim(anim);
                        return;
                    }
                    // A missing file with no network (checkNetworkInfo returns 0), a null entry or
                    // an empty list all fall through to the placeholder.
                    if (CoreUtils.checkNetworkInfo(context) != 0) {
                        downloadAnim(anim);
                        return;
                    }
                }
            }
            addNoneAnim();
            return;
        } while (true);
    }

    public void getRandomAnims(int count, int type) {
        // Calls made while a request is still collecting results are ignored.
        if (pendingCount > 0) {
            return;
        }
        List<AnimInfo> animsList = null;
        Iterator<ISortApi> iterator = sortApis.iterator();
        ISortApi iSortApi;
        while (iterator.hasNext()) {
            iSortApi = iterator.next();
            // Uses the first category whose numeric type equals the argument.
            if (Integer.parseInt(iSortApi.getType()) == type) {
                animsList = animsByType.get(iSortApi.getType());
                break;
            }
        }
        if (animsList != null) {
            // Set before drawing because draws of local entries add results at once; with count 0
            // nothing is drawn and no callback fires.
            pendingCount = count;
            resultAnims.clear();
            int i = 0;
            do {
                if (i >= count) {
                    return;
                }
                pickRandomAnim(animsList);
                i++;
            } while (true);
        } else {
            DialogUtils.showLoadFailed();
        }
    }
}
