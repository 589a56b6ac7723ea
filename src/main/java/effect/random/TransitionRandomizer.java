/*
 * Picks a requested number of random transitions across all remotely listed categories and
 * delivers them through TransitionCallback. Either constructor starts an asynchronous category
 * fetch, then requests and caches each category's transition list. getRandomTransitions makes one
 * draw per requested item. A local or built-in entry becomes a Transition directly, while a remote
 * one is downloaded, unpacked and typed by its contents. A draw that cannot produce its chosen
 * transition adds a random one from TransitionManager instead, so the result count still reaches
 * the request and the callback fires.
 */
package effect.random;

import android.content.Context;

import com.pelvovik.api.SdkEntry;
import com.pelvovik.manager.TransitionManager;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.model.ISortApi;
import com.pelvovik.model.SortModelEx;
import com.pelvovik.model.TransitionInfo;
import com.pelvovik.mvp.model.SortModel;
import com.vecore.base.downfile.utils.DownLoadUtils;
import com.vecore.base.downfile.utils.IDownListener;
import com.vecore.base.http.MD5;
import com.vecore.base.lib.utils.CoreUtils;
import com.vecore.base.lib.utils.FileUtils;
import com.vecore.models.Transition;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.media.PathUtils2;

import callback.TransitionCallback;

public class TransitionRandomizer {

    private final Context context;
    private final TransitionCallback callback;
    /**
     * In-flight downloads keyed by the task id, which is the info's hashCode widened to long.
     */
    private final HashMap<Long, TransitionInfo> downloadingTransitions = new HashMap<>();
    private final ArrayList<ISortApi> sortApis = new ArrayList<>();
    private final HashMap<String, List<TransitionInfo>> transitionsByType = new HashMap<>();
    /**
     * Results the running request waits for in total; zero means idle.
     */
    private int pendingCount = 0;
    private final ArrayList<Transition> resultTransitions = new ArrayList<>();
    private final SortModelEx sortModel;

    public TransitionRandomizer(Context context) {
        this.context = context;
        // This constructor requires the context to implement TransitionCallback; the two-argument
        // constructor takes the callback separately.
        callback = (TransitionCallback) context;
        UIConfiguration config = SdkEntry.getSdkService().getUIConfig();
        sortModel = new SortModelEx(context, config.mResTypeUrl, config.transitionUrl, "transition",
                new SortModel.SortAndListResultCallback<TransitionInfo>() {
                    @Override
                    public void onSortData(ArrayList<ISortApi> sortApiArrayList) {
                        sortApis.clear();
                        // A null list leaves no categories, so every later draw falls back.
                        if (sortApiArrayList != null) {
                            sortApis.addAll(sortApiArrayList);
                        }
                        for (ISortApi sort : sortApis) {
                            sortModel.getTransition(context, sort.getId());
                        }
                    }

                    @Override
                    public void onListData(List<TransitionInfo> list, String s) {
                        // Stored by the reported key; pickRandomTransition looks lists up by
                        // category id.
                        transitionsByType.put(s, list);
                    }

                    @Override
                    public void onFailed(String s) {
                    }
                });
        // Passes the minimum transition version from the UI configuration with the fetch.
        sortModel.getApiSort(config.mMinVerTransition);
    }

    private void unzipTransition(TransitionInfo transitionInfo, String zipPath) {
        // Unpacking happens only when the built local path contains zip, as it does when the file
        // URL mentions neither glsl nor jpg; glsl and jpg downloads are used as saved.
        if (buildLocalPath(transitionInfo).toLowerCase().contains("zip".toLowerCase())) {
            // Falls back to the last path that was extracted successfully
            String extractedPath = zipPath;
            try {
                // Each archive gets its own folder under the transition directory, named from the
                // hashCode of the downloaded path.
                String destDir = PathUtils2.joinPath(PathUtils2.getTransitionDir(), String.valueOf(zipPath.hashCode()));
                extractedPath = FileUtils.unzip(zipPath, destDir);
                File[] files = new File(extractedPath).listFiles();
                if (files != null) {
                    // The downloaded zip is deleted only once the extracted folder could be
                    // listed.
                    FileUtils.deleteAll(zipPath);
                    // The first match wins, checked in a fixed order: a glsl file, then a nested
                    // zip, then a json file, then a jpg or jfif image. Example: an archive holding
                    // both a.json and b.glsl is typed glsl.
                    boolean found = false;
                    for (File f : files) {
                        if (f.getName().toLowerCase().contains("glsl")) {
                            transitionInfo.setGlsl();
                            found = true;
                            // For glsl the local path becomes the shader file, built by appending
                            // its name to the extracted path.
                            extractedPath = extractedPath + f.getName();
                            break;
                        }
                    }
                    if (!found) {
                        for (File f : files) {
                            if (f.getName().toLowerCase().contains("zip")) {
                                transitionInfo.setJson();
                                // A nested archive is extracted into the same folder, and its
                                // result path becomes the local path.
                                extractedPath = FileUtils.unzip(PathUtils2.getFilePath(f), destDir);
                                found = true;
                                break;
                            }
                        }
                    }
                    if (!found) {
                        for (File f : files) {
                            if (f.getName().toLowerCase().contains("json")) {
                                // A json file leaves the local path at the extracted folder.
                                transitionInfo.setJson();
                                found = true;
                                break;
                            }
                        }
                    }
                    if (!found) {
                        for (File f : files) {
                            if (f.getName().toLowerCase().contains("jpg") ||
                                f.getName().toLowerCase().contains("jfif")) {
                                extractedPath = extractedPath + f.getName();
                                transitionInfo.setJpg();
                                found = true;
                                break;
                            }
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            zipPath = extractedPath;
        }
        transitionInfo.setLocalPath(zipPath);
        // fixTransition builds the Transition from the typed info; an error flag sends this draw
        // to the fallback.
        Transition transition = TransitionManager.getInstance().fixTransition(context, transitionInfo, transitionInfo.getId());
        if (!transition.isIsError()) {
            addResultTransition(transition);
        } else {
            addFallbackTransition();
        }
    }

    private void downloadTransition(TransitionInfo transition) {
        // An entry that is already downloading is not fetched twice; this draw takes a fallback.
        if (downloadingTransitions.containsValue(transition)) {
            addFallbackTransition();
            return;
        }
        long taskId = transition.hashCode();
        downloadingTransitions.put(taskId, transition);
        // Saved to the path from buildLocalPath, whose suffix later decides whether the file is
        // unpacked.
        new DownLoadUtils(context, taskId, transition.getFile(), buildLocalPath(transition)).DownFile(
                new IDownListener() {
                    @Override
                    public void onProgress(long l, int i) {

                    }

                    @Override
                    public void Finished(long l, String s) {
                        // The info is removed from the in-flight map by the reported task id
                        // before unpacking.
                        TransitionInfo transitionInfo = downloadingTransitions.remove(l);
                        unzipTransition(transitionInfo, s);
                    }

                    @Override
                    public void onFailed(long l, int i) {
                        downloadingTransitions.remove(l);
                        addFallbackTransition();
                    }

                    @Override
                    public void Canceled(long l) {
                        downloadingTransitions.remove(l);
                        addFallbackTransition();
                    }
                });
    }

    private void addFallbackTransition() {
        // TransitionManager's random transition counts as a normal result.
        addResultTransition(TransitionManager.getInstance().getRandom(context));
    }

    private String buildLocalPath(TransitionInfo transition) {
        String suffix;
        // glsl is tested before jpg, so a URL containing both gets .glsl, and any other URL gets
        // .zip. The name is the MD5 of the info's URL, so one entry always maps to the same file.
        if (transition.getFile().toLowerCase().contains("glsl".toLowerCase())) {
            suffix = ".glsl";
        } else if (transition.getFile().toLowerCase().contains("jpg".toLowerCase())) {
            suffix = ".jpg";
        } else {
            suffix = ".zip";
        }
        String filePath = PathUtils2.getTransitionDir();
        return filePath + "/" + MD5.getMD5(transition.getUrl()) + suffix;
    }

    private void pickRandomTransition() {
        int sortCount;
        // The body returns on its first pass, so each call makes one draw.
        while (true) {
            sortCount = sortApis.size();
            // Needs at least one category and one stored list; otherwise the draw falls back at
            // once.
            if (sortCount > 0 && transitionsByType.size() > 0) {
                // Two-step draw: a random category, then a random entry from its list. Example: 3
                // categories and Math.random() 0.5 give index 1; a 4-entry list and 0.99 give
                // index 3.
                int sortIndex = (int) (Math.random() * sortCount);
                ISortApi sort = sortApis.get(sortIndex);
                List<TransitionInfo> list = transitionsByType.get(sort.getId());
                if (list != null && !list.isEmpty()) {
                    int listIndex = (int) (Math.random() * list.size());
                    TransitionInfo transitionInfo = list.get(listIndex);
                    // A file already on disk or a built-in entry needs no download; if
                    // fixTransition reports an error, the draw falls through to the fallback
                    // without retrying.
                    if (transitionInfo.isExistFile(context) || transitionInfo.isBuiltIn()) {
                        Transition transition = TransitionManager.getInstance().fixTransition(context, transitionInfo, transitionInfo.getId());
                        if (!transition.isIsError()) {
                            addResultTransition(transition);
                            return;
                        }
                    } else if (CoreUtils.checkNetworkInfo(context) != 0) {
                        downloadTransition(transitionInfo);
                        return;
                    }
                }
            }
            addFallbackTransition();
            return;
        }
    }

    private void addResultTransition(Transition transition) {
        resultTransitions.add(transition);
        // Fires once the collected count reaches pendingCount, passing the shared list, and resets
        // pendingCount so a new request can start.
        if (resultTransitions.size() >= pendingCount) {
            callback.onRandomTransitions(resultTransitions);
            pendingCount = 0;
        }
    }

    public void getRandomTransitions(int count) {
        // Requests that arrive while one is still collecting are ignored. No data check is made,
        // so draws made before the lists load fall back.
        if (pendingCount > 0) {
            return;
        }
        // Set before drawing because local draws add results at once; count 0 draws nothing and
        // never calls back.
        pendingCount = count;
        resultTransitions.clear();
        for (int i = 0; i < count; i++) {
            pickRandomTransition();
        }
    }

    /**
     * Same setup as the one-argument constructor, but the callback is passed in rather than cast
     * from the context.
     */
    public TransitionRandomizer(Context context, TransitionCallback callback) {
        this.context = context;
        this.callback = callback;
        UIConfiguration config = SdkEntry.getSdkService().getUIConfig();
        sortModel = new SortModelEx(context, config.mResTypeUrl, config.transitionUrl, "transition",
                new SortModel.SortAndListResultCallback<TransitionInfo>() {
                    @Override
                    public void onSortData(ArrayList<ISortApi> sortApiArrayList) {
                        sortApis.clear();
                        if (sortApiArrayList != null) {
                            sortApis.addAll(sortApiArrayList);
                        }
                        for (ISortApi sort : sortApis) {
                            sortModel.getTransition(context, sort.getId());
                        }
                    }

                    @Override
                    public void onListData(List<TransitionInfo> list, String s) {
                        transitionsByType.put(s, list);
                    }

                    @Override
                    public void onFailed(String s) {
                    }
                });
        sortModel.getApiSort(config.mMinVerTransition);
    }
}
