/*
 * Backs up local drafts to a server and brings them back. It packs a draft into a zip plus a
 * cover, posts them to create or update endpoints, deletes and lists server copies, and unzips a
 * downloaded copy into the local draft store. Work runs on ThreadPoolUtils or OkHttp threads.
 * Failures, successes and progress reach the UploadListener through a Handler on the thread that
 * built the uploader, while the file paths and the server list are handed over directly from each
 * task's onEnd. setCredentials must supply baseUrl, uuid and appKey before any network call.
 */
package app.multitrack.draft;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.pelvovik.R;
import com.pelvovik.api.IShortVideoInfo;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.manager.DraftManager;
import com.pelvovik.manager.TemplateManager;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.IPip;
import com.pelvovik.model.ShortVideoInfoImp;
import com.pelvovik.model.template.LockingType;
import com.pelvovik.model.template.ReplaceMedia;
import com.pelvovik.model.template.ReplaceType;
import com.pelvovik.model.template.TemplateInfo;
import com.pelvovik.model.template.bean.TemplateBase;
import com.vecore.base.http.NameValuePair;
import com.vecore.base.lib.utils.CoreUtils;
import com.vecore.base.lib.utils.FileUtils;
import com.vecore.base.lib.utils.ThreadPoolUtils;
import com.vecore.base.net.HttpClient;
import com.vecore.models.MediaObject;
import com.vecore.models.Scene;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.media.PathUtils2;
import app.media.TimeFormatter;
import app.media.TimeUtils;

/**
 * 草稿相关上传类
 */
public class ShortVideoUploader {

    /**
     * Failure codes passed as the status to onUploadFail. They share the values 0 to 3 with the
     * success codes below, so a status only has meaning together with the callback that carried
     * it.
     */
    private static final int FAIL_UPLOAD = 0;
    private static final int FAIL_UPDATE = 1;
    private static final int FAIL_DELETE = 2;
    private static final int FAIL_IMPORT = 3;
    private static final int FAIL_LIST = 4;
    /**
     * Success codes for onUploadSuccess. Listing has no success code because a filled list goes to
     * onUploadList instead.
     */
    private static final int SUCCESS_IMPORT = 3;
    private static final int SUCCESS_DELETE = 2;
    private static final int SUCCESS_UPDATE = 1;
    private static final int SUCCESS_UPLOAD = 0;

    private final Context context;
    /**
     * Built with the constructor that takes only a callback, so it binds to the Looper of the
     * constructing thread. That thread must have a Looper, and every posted notification runs
     * there.
     */
    private final Handler handler;
    private final UploadListener listener;
    private String appKey;
    private String uuid;
    private String baseUrl;

    /**
     * Bytes written so far and the total of the zip plus the cover for the current upload.
     * uploadTemplate resets them, and notifyProgress reads them under the same lock.
     */
    private long uploadedBytes;
    private long totalBytes;

    public ShortVideoUploader(Context context, UploadListener listener) {
        this.context = context;
        this.listener = listener;
        this.handler = new Handler(ShortVideoUploader::handleMessage);
    }

    /**
     * Returning false leaves any Message to the Handler's default handling; this class only posts
     * Runnables.
     */
    private static boolean handleMessage(Message msg) {
        return false;
    }

    private void postUploadFail(int status, int err, String msg) {
        handler.post(() -> notifyUploadFail(status, err, msg));
    }

    private void postError(int status, String msg) {
        // Uses error code 0 for local checks that have no server code.
        postUploadFail(status, 0, msg);
    }

    /**
     * 增加上传进度
     */
    private synchronized void addUploadedBytes(long bytes) {
        // Called from the OkHttp writer thread once per chunk, and each call posts one progress
        // notification. A 1 MB file read in chunks of up to 2048 bytes gives at least 512 posts.
        uploadedBytes += bytes;
        handler.post(this::notifyProgress);
    }

    private void postUploadSuccess(int status, String ubid) {
        handler.post(() -> notifyUploadSuccess(status, ubid));
    }

    /**
     * Create a file stream
     */
    private RequestBody createFileBody(final File file) {
        // Streams the file into the request chunk by chunk instead of loading it whole.
        // contentLength reports the file size so the multipart body can state its length.
        return new RequestBody() {
            @Override
            public long contentLength() {
                return file.length();
            }

            @Override
            public MediaType contentType() {
                return MediaType.parse("application/octet-stream");
            }

            @Override
            public void writeTo(BufferedSink sink) {
                int len;
                try (Source source = Okio.source(file)) {
                    Buffer buf = new Buffer();
                    // read moves at most 2048 bytes into buf and returns that count, or -1 at the
                    // end; sink.write then drains exactly that many bytes, leaving buf empty for
                    // the next read.
                    while ((len = (int) source.read(buf, 2048)) != -1) {
                        sink.write(buf, len);
                        addUploadedBytes(len);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Upload draft
     */
    private void uploadTemplate(final TemplateInfo info, final String ubid) {
        // An empty or null ubid means a new server copy: the request goes to /create and errors
        // use FAIL_UPLOAD. Otherwise it goes to /update with a ubid field, and errors use
        // FAIL_UPDATE.
        final boolean create = TextUtils.isEmpty(ubid);
        TemplateBase base = info.getBase();

        String cover = base.getCoverPath(info.getPath());
        if (!FileUtils.isExist(cover)) {
            postError(create ? FAIL_UPLOAD : FAIL_UPDATE, "cover does not exist");
            return;
        }
        String path = PathUtils2.join(info.getPath(), "file.zip");
                if (TextUtils.isEmpty(path)) {
            postError(create ? FAIL_UPLOAD : FAIL_UPDATE, "unknown error");
            return;
        }
        // An existing file.zip is reused. Otherwise the folder is zipped without the zip itself,
        // the cover, video.mp4 and .nomedia, since the cover is sent as its own part.
        if (!FileUtils.isExist(path)) {
            try {
                String[] exc = {".nomedia", "file.zip","cover.jpg","video.mp4"};
                FileUtils.zip(info.getPath(), path, exc);

            } catch (Exception e) {
                postError(create ? FAIL_UPLOAD : FAIL_UPDATE, "zip error " + e.getMessage());
                return;
            }
        }
        if (!FileUtils.isExist(path)) {
            postError(create ? FAIL_UPLOAD : FAIL_UPDATE, "file does not exist");
            return;
        }
        final File file = new File(path);
        final File coverFile = new File(cover);

        // Example: a 4,000,000-byte zip and a 100,000-byte cover give totalBytes 4,100,000, and
        // progress runs from 0 toward 1 as both parts are written.
        totalBytes = file.length() + coverFile.length();
        uploadedBytes = 0;

        MultipartBody.Builder bodyBuilder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("uuid", uuid)
                .addFormDataPart("appkey", appKey)
                .addFormDataPart("duration", String.valueOf(info.getDuration()))
                .addFormDataPart("title", base.mName)
                .addFormDataPart("file", "file.zip", createFileBody(file))
                .addFormDataPart("cover", "cover.jpg", createFileBody(coverFile));
        if (!create) {
            bodyBuilder.addFormDataPart("ubid", ubid);
        }
        RequestBody body = bodyBuilder.build();
        Request request = new Request.Builder()
                .url(baseUrl + (create ? "/create" : "/update"))
                .post(body)
                .build();
        // A new client is built for each upload, with three-hour connect, read and write timeouts
        // so that large archives on slow links are not cut off.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(3, TimeUnit.HOURS)
                .readTimeout(3, TimeUnit.HOURS)
                .writeTimeout(3, TimeUnit.HOURS)
                .build();
        // enqueue returns at once; the outcome arrives on an OkHttp thread and moves to the
        // handler thread through postUploadFail or postUploadSuccess.
        client.newCall(request).enqueue(new Callback() {
            private void reportError(int code, String msg) {
                postUploadFail(create ? FAIL_UPLOAD : FAIL_UPDATE, code, msg);
            }

            @Override
            public void onFailure(Call call, IOException e) {
                reportError(0, e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Success needs HTTP 200 and a JSON body whose code is 0. A nonzero code reports
                // that code and msg, and unparsable JSON reports code 0.
                if (response.code() == 200) {
                    String content = null;
                    try {
                        if (response.body() != null) {
                            content = response.body().string();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    if (content != null) {

                        try {
                            JSONObject jsonObject = new JSONObject(content);
                            int code = jsonObject.optInt("code");
                            String msg = jsonObject.optString("msg");
                            String data = jsonObject.optString("data");
                            if (code != 0) {
                                reportError(code, msg);
                            } else {
                                // On update the known ubid is kept. On create the new one is read
                                // from data, so data {"ubid":"x"} yields x; if data is empty, id
                                // stays the empty or null ubid that was passed in.
                                String id = ubid;
                                if (TextUtils.isEmpty(id) && !TextUtils.isEmpty(data)) {
                                    jsonObject = new JSONObject(data);
                                    id = jsonObject.optString("ubid");
                                }
                                postUploadSuccess(create ? SUCCESS_UPLOAD : SUCCESS_UPDATE, id);
                                // The local folder is removed only after a successful response.
                                FileUtils.deleteAll(info.getPath());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            reportError(0, e.getMessage());
                        }

                    } else {
                        reportError(0, "Body null");
                    }
                } else {
                    // Non-200 responses report the HTTP status code and its reason phrase.
                    reportError(response.code(), response.message());
                    response.close();
                }
            }
        });
    }

    /**
     * Turns a stored draft into a TemplateInfo: one TypeScene entry per scene built from its first
     * media, one TypePip entry per CollageInfo overlay, then the name, description, output size
     * and a cache folder. It runs on the caller's thread.
     */
    private TemplateInfo buildTemplateInfo(ShortVideoInfoImp draft) {
        TemplateInfo info = new TemplateInfo(1);
        info.setShortVideo(draft);
        ArrayList<ReplaceMedia> allReplace = new ArrayList<>();

        int start = 0;
        List<Scene> curList = draft.getSceneList();
        // Each scene must hold at least one media, because get(0) on an empty list throws
        // IndexOutOfBoundsException.
        for (int i = 0; i < curList.size(); i++) {
            Scene curMv = curList.get(i);
            MediaObject mediaObject = curMv.getAllMedia().get(0);

            ReplaceMedia replaceMedia = new ReplaceMedia(curMv.identifier, ReplaceType.TypeScene);
            replaceMedia.setCover(mediaObject.getMediaPath());
            replaceMedia.setMediaObject(mediaObject.copy());
            replaceMedia.setDuration(TimeUtils.toInt(mediaObject.getDuration()));
            replaceMedia.setBackgroundMedia(curMv.getBackground());
            replaceMedia.setBackgroundColor(curMv.getBackgroundColor());
            replaceMedia.setTransitionInfo(curMv.getTransition());
            // Scene starts are running sums. If toInt gives 2000 and 3000 for the first two
            // timeline durations, the scenes start at 0, 2000 and 5000.
            replaceMedia.setTimeLineStart(start);
            start += TimeUtils.toInt(curMv.getTimeLineDuation());

            // Only image and video media get a locking type; any other media type leaves it unset.
            if (mediaObject.getMediaType() == com.vecore.models.MediaType.MEDIA_IMAGE_TYPE) {
                replaceMedia.setLockingType(LockingType.LockingImage);
            } else if (mediaObject.getMediaType() == com.vecore.models.MediaType.MEDIA_VIDEO_TYPE) {
                replaceMedia.setLockingType(LockingType.LockingVideo);
            }

            allReplace.add(replaceMedia);
        }

        List<IPip> curPipList = draft.getPipList();
        List<CollageInfo> collageInfoList = new ArrayList<>();
        // Only CollageInfo overlays become replace entries. Other IPip kinds are ignored, and a
        // null or empty list adds none.
        if (curPipList != null && curPipList.size() > 0) {
            for (IPip pipInfo : curPipList) {
                if (pipInfo instanceof CollageInfo) {
                    collageInfoList.add((CollageInfo) pipInfo);
                }
            }
        }

        if (collageInfoList.size() > 0) {
            for (int i = 0; i < collageInfoList.size(); i++) {
                CollageInfo pipInfo = collageInfoList.get(i);
                MediaObject mediaObject = pipInfo.getMediaObject();

                ReplaceMedia replaceMedia = new ReplaceMedia(pipInfo.identifier, ReplaceType.TypePip);
                replaceMedia.setMid(pipInfo.getId());
                replaceMedia.setCover(mediaObject.getMediaPath());
                replaceMedia.setMediaObject(mediaObject.copy());
                replaceMedia.setDuration(TimeUtils.toInt(mediaObject.getDuration()));
                // Overlays keep their own start time instead of a running sum.
                replaceMedia.setTimeLineStart(pipInfo.getStart());

                if (mediaObject.getMediaType() == com.vecore.models.MediaType.MEDIA_IMAGE_TYPE) {
                    replaceMedia.setLockingType(LockingType.LockingImage);
                } else if (mediaObject.getMediaType() == com.vecore.models.MediaType.MEDIA_VIDEO_TYPE) {
                    replaceMedia.setLockingType(LockingType.LockingVideo);
                }
                allReplace.add(replaceMedia);
            }
        }

        info.setReplaceList(allReplace);
        info.setDraft(true);
        info.enabledReverse(true);

        TemplateBase base = info.getBase();
        base.mName = draft.getName();
        // The creation time is stored in the description as a decimal string.
        base.mDescription = String.valueOf(draft.getCreateTime());

        // Two positive preview sides are used as they are. Otherwise the shorter output side
        // becomes 720 and the width-to-height ratio sets the other side.
        if (draft.getPreviewWidth() > 0 && draft.getPreviewHeight() > 0) {
            base.mWidth = draft.getPreviewWidth();
            base.mHeight = draft.getPreviewHeight();
        } else {
            // Example: 1280 by 0 gives Infinity and 0 by 0 gives NaN, and both reset to 1, giving
            // 720 by 720. Only two negative sides keep a ratio: -1280 by -720 gives 1.78, so the
            // output is 1280 by 720.
            float whr = draft.getPreviewWidth() * 1.0f / draft.getPreviewHeight();
            if (!(whr > 0) || Float.isInfinite(whr)) {
                whr = 1;
            }
            if (whr > 1) {
                base.mWidth = (int) (720 * whr);
                base.mHeight = 720;
            } else {
                base.mWidth = 720;
                base.mHeight = (int) (720 / whr);
            }
        }
        // The folder name is the hash of the update time joined to the name, so a draft with
        // unchanged time and name maps to the same folder on every call.
        String tempDir = PathUtils2.cachePath(String.valueOf((draft.getUpdateTime() + draft.getName()).hashCode()));
        PathUtils2.ensureDir(new File(tempDir));

        info.setLocalPath(tempDir);
        return info;
    }

    /**
     * Returns true when the caller must stop. A null context stops without any notification, while
     * no network or an empty baseUrl posts the given status as a failure.
     */
    private boolean checkPrerequisites(int status) {
        if (context == null) {
            return true;
        }
        if (CoreUtils.checkNetworkInfo(context) == 0) {
            postError(status, context.getString(R.string.please_check_network));
            return true;
        }
        if (TextUtils.isEmpty(baseUrl)) {
            postError(status, "No URL set");
            return true;
        }
        return false;
    }

    private void notifyUploadFail(int status, int err, String msg) {
        if (listener != null) {
            listener.onUploadFail(status, err, msg);
        }
    }

    private synchronized void notifyProgress() {
        if (listener != null) {
            // Clamped so the reported fraction never goes above 1.
            if (uploadedBytes > totalBytes) {

                uploadedBytes = totalBytes;
            }
            listener.onProgress(uploadedBytes * 1.0f / totalBytes);
        }
    }

    private void notifyUploadSuccess(int status, String ubid) {
        if (listener != null) {
            listener.onUploadSuccess(status, ubid);
        }
    }

    /**
     * Unzip a backed-up draft and add it to the local drafts
     *
     * @param shortVideoInfo draft
     * @param zipPath        zip file of the draft
     */
    public void importDraft(IShortVideoInfo shortVideoInfo, String zipPath) {
        // Needs a draft description and an existing zip. Otherwise it fails at once without
        // starting any background work.
        if (shortVideoInfo == null || !FileUtils.isExist(zipPath)) {
            postError(FAIL_IMPORT, "No file");

            return;
        }
        ThreadPoolUtils.execute(new ThreadPoolUtils.ThreadPoolRunnable() {
            private String errorMsg = null;

            @Override
            public void onBackground() {
                ShortVideoInfoImp draft = null;
                String basePath = shortVideoInfo.getBasePath();

                String dir = null;
                // an existing folder is left alone; unzip into a new one
                if (basePath == null || FileUtils.isExist(basePath)) {
                    // The new folder is named by the TimeUtils.now() value under the base
                    // directory; a null basePath also lands here.
                    dir = PathUtils2.join(PathUtils2.baseDir(),
                            String.valueOf(TimeUtils.now()));
                } else {
                    dir = basePath;
                }
                String path = null;
                try {
                    path = FileUtils.unzip(zipPath, dir);

                } catch (IOException e) {
                    e.printStackTrace();

                }

                // An empty path from unzip, including after an IOException, ends with err unzip. A
                // config that TemplateManager cannot load ends with Configuration file failed.
                if (!TextUtils.isEmpty(path)) {
                    if (TemplateManager.getInstance()
                            .setLocalPath(path)) {
                        draft = TemplateManager.getInstance().getTemplateInfo().getShortInfoImp();

                        // The loaded draft takes its backup name, ubid, file and cover from the
                        // server description, then moves into the local drafts.
                        draft.setBackup(dir, shortVideoInfo.getName(), shortVideoInfo.getUBid(), shortVideoInfo.getBackupFile(), shortVideoInfo.getCover());
                        draft.moveToDraft(context);
                        // The archived creation time is kept when it is positive; otherwise the
                        // server's is used. In both cases the update time becomes now.
                        if (draft.getCreateTime() <= 0) {
                            draft.setTime(shortVideoInfo.getCreateTime(), System.currentTimeMillis());
                        } else {

                            draft.setTime(draft.getCreateTime(), System.currentTimeMillis());
                        }
                        draft.setDraftSize(TimeUtils.folderSize(draft.getBasePath()));

                        draft.setUIConfiguration(SdkEntry.getSdkService().getUIConfig());
                        draft.setExportConfiguration(SdkEntry.getSdkService().getExportConfig());

                        // The row id from insert is written back so that later lookups by id find
                        // this draft.
                        long id = DraftManager.getInstance().insert(draft);

                        draft.setId(id);
                    } else {
                        errorMsg = "Configuration file failed";
                    }
                } else {
                    errorMsg = "err unzip";
                }
            }

            @Override
            public void onEnd() {
                super.onEnd();
                if (errorMsg == null) {
                    // An import success carries a null ubid.
                    postUploadSuccess(SUCCESS_IMPORT, null);

                } else {

                    postError(FAIL_IMPORT, errorMsg);

                }
            }
        });
    }

    /**
     * Upload draft
     *
     * @param shortVideoInfo 草稿
     */
    public void uploadDraft(final IShortVideoInfo shortVideoInfo) {
        if (shortVideoInfo == null) {

            postError(FAIL_UPLOAD, "draft none");
            return;
        }
        if (checkPrerequisites(FAIL_UPLOAD)) {
            return;
        }

        // The draft is reloaded by id, so the upload uses the stored state; the passed object
        // supplies only the id and the ubid.
        ShortVideoInfoImp draft = DraftManager.getInstance().queryOne(shortVideoInfo.getId());

        if (draft != null) {
            final TemplateInfo info = buildTemplateInfo(draft);
            ThreadPoolUtils.execute(new ThreadPoolUtils.ThreadPoolRunnable() {
                String errorMsg;

                @Override
                public void onBackground() {
                    // writeInfo returns an empty value on success and a message otherwise. onEnd
                    // reports only that message, while the upload reports through its own
                    // callbacks after onBackground has returned.
                    errorMsg = info.writeInfo();
                    if (TextUtils.isEmpty(errorMsg)) {

                        uploadTemplate(info, shortVideoInfo.getUBid());
                    }
                }

                @Override
                public void onEnd() {
                    super.onEnd();
                    if (!TextUtils.isEmpty(errorMsg)) {
                        postError(FAIL_UPLOAD, errorMsg);
                    }
                }
            });

        } else {
            postError(FAIL_UPLOAD, "draft none");

        }
    }

    /**
     * Delete draft
     *
     * @param ubid ubid
     */
    public void deleteDraft(final String ubid) {
        if (TextUtils.isEmpty(ubid)) {

            postError(FAIL_DELETE, "ubid none");
            return;
        }
        if (checkPrerequisites(FAIL_DELETE)) {
            return;
        }
        ThreadPoolUtils.execute(new ThreadPoolUtils.ThreadPoolRunnable() {
            private String errorMsg = null;

            @Override
            public void onBackground() {
                // Synchronous POST on the pool thread with appkey, uuid and ubid; the reply must
                // be JSON with code 0.
                String msg = HttpClient.post(baseUrl + "/delete",
                        new NameValuePair("appkey", appKey),
                        new NameValuePair("uuid", uuid),
                        new NameValuePair("ubid", ubid));
                try {
                    JSONObject object = new JSONObject(msg);
                    int status = object.getInt("code");
                    if (status != 0) {
                        // optString gives an empty string when msg is missing, so a nonzero code
                        // still counts as a failure, reported with an empty message.
                        errorMsg = object.optString("msg");

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    errorMsg = e.getMessage();
                }
            }

            @Override
            public void onEnd() {
                if (errorMsg == null) {
                    // Success echoes the deleted ubid back to the listener.
                    postUploadSuccess(SUCCESS_DELETE, ubid);

                } else {
                    postError(FAIL_DELETE, errorMsg);
                }
            }
        });
    }

    /**
     * @param shortVideoInfo 草稿
     */
    public void prepareUpload(final IShortVideoInfo shortVideoInfo) {
        // Prepares the same zip and cover as uploadDraft, but instead of sending them it hands
        // both paths to onUploadFile so the caller can send them.
        if (shortVideoInfo == null) {
            postError(FAIL_UPLOAD, "draft none");
            return;
        }
        if (checkPrerequisites(FAIL_UPLOAD)) {
            return;
        }

        ShortVideoInfoImp draft = DraftManager.getInstance().queryOne(shortVideoInfo.getId());

        if (draft != null) {
            final TemplateInfo info = buildTemplateInfo(draft);
            ThreadPoolUtils.execute(new ThreadPoolUtils.ThreadPoolRunnable() {
                String path=null;
                String cover=null;

                @Override
                public void onBackground() {
                    // When writeInfo returns a message, path stays null and onEnd makes no call.
                    // The checks below post their own failures and also leave path null.
                    if (TextUtils.isEmpty(info.writeInfo())) {

                        String coverFile = info.getBase().getCoverPath(info.getPath());
                        if (!FileUtils.isExist(coverFile)) {
                            postError(FAIL_UPLOAD, "cover does not exist");
                            return;
                        }
                        String outPut = PathUtils2.join(info.getPath(), "file.zip");
                        if (TextUtils.isEmpty(outPut)) {
                            postError(FAIL_UPLOAD, "unknown error");
                            return;
                        }
                        if (!FileUtils.isExist(outPut)) {
                            try {
                                String[] exc = {".nomedia", "file.zip","cover.jpg","video.mp4"};
                                FileUtils.zip(info.getPath(), outPut, exc);

                            } catch (Exception e) {
                                postError(FAIL_UPLOAD, "zip error " + e.getMessage());
                                return;
                            }
                        }
                        if (!FileUtils.isExist(outPut)) {
                            postError(FAIL_UPLOAD, "file does not exist");
                            return;
                        }
                        path=outPut;
                        cover=coverFile;

                    }
                }

                @Override
                public void onEnd() {
                    super.onEnd();
                    // Called directly from onEnd, not through the handler, and only when both
                    // paths were set.
                    if (!TextUtils.isEmpty(path)&&!TextUtils.isEmpty(cover)&&listener!=null) {
                        listener.onUploadFile(path,cover);
                    }
                }
            });

        } else {
            postError(FAIL_UPLOAD, "draft none");

        }

    }

    /**
     * Fetch the list of drafts from the server
     */
    public void fetchDraftList() {

        if (checkPrerequisites(FAIL_LIST)) {
            return;
        }
        ThreadPoolUtils.execute(new ThreadPoolUtils.ThreadPoolRunnable() {
            private ArrayList<IShortVideoInfo> list = new ArrayList<>();

            private String errorMsg;

            private void parseDraftList(String msg) {
                try {
                    JSONObject object = new JSONObject(msg);
                    int status = object.getInt("code");
                    if (status == 0) {

                        JSONArray jsonArray = object.optJSONArray("data");
                        if (jsonArray != null) {
                            int length = jsonArray.length();
                            String basePath;
                            long createtime;
                            boolean isUpload = true;
                            // Local drafts are read once and matched by ubid against every server
                            // entry.
                            ArrayList<IShortVideoInfo> currentList = DraftManager.getInstance().getAll();
                            for (int i = 0; i < length; i++) {
                                object = jsonArray.optJSONObject(i);
                                if (object != null) {
                                    String ubid = object.optString("ubid");
                                    // The server's file field goes into title and its title field
                                    // into name; setBackup receives them in that order below.
                                    String title = object.optString("file");
                                    String cover = object.optString("cover");
                                    String name = object.optString("title");
                                    float duration = (float) object.optDouble("duration");

                                    createtime = TimeFormatter.parseTime(object.optString("createtime"));
                                    basePath = null;
                                    isUpload = true;
                                    for (int j = 0; j < currentList.size(); j++) {
                                        IShortVideoInfo draft = currentList.get(j);
                                        if (ubid.equals(draft.getUBid())) {
                                            // Only local copies at least as new as the server
                                            // createtime count. The first match sets basePath and
                                            // isUpload follows the last match, but a copy not
                                            // uploaded wins and ends the search. Example: A
                                            // uploaded at pA, then B not uploaded at pB, gives pB
                                            // and false.
                                            if (draft.getUpdateTime() >= createtime) {
                                                if (basePath == null) {
                                                    basePath = draft.getBasePath();
                                                }
                                                isUpload = draft.isUpload();
                                                if (!isUpload) {
                                                    basePath = draft.getBasePath();
                                                    // not uploaded: stop searching
                                                    j = currentList.size();
                                                }
                                            }
                                        }
                                    }
                                    if (basePath == null) {
                                        // Without a local match, the folder comes from the hash of
                                        // the file field, so an entry gets the same path on each
                                        // fetch.
                                        basePath = PathUtils2.join(PathUtils2.baseDir(), String.valueOf(title.hashCode()));
                                    }

                                    ShortVideoInfoImp draft = new ShortVideoInfoImp(createtime, duration);

                                    draft.setBackup(basePath, name, ubid, title, cover);

                                    // isUpload stays true when no local copy matched.
                                    draft.setUpload(isUpload);
                                    list.add(draft);
                                }
                            }
                        }
                    } else {
                        errorMsg = object.optString("msg");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    errorMsg = e.getMessage();
                }
            }

            @Override
            public void onBackground() {
                String msg = HttpClient.post(baseUrl + "/list",
                        new NameValuePair("appkey", appKey),
                        new NameValuePair("uuid", uuid));
                if (!TextUtils.isEmpty(msg)) {
                    parseDraftList(msg);
                } else {
                    // An empty reply uses a string resource; context is non-null here because
                    // checkPrerequisites returned false.
                    errorMsg = context.getString(R.string.load_http_failed);

                }
            }

            @Override
            public void onEnd() {
                // An empty list is reported as a failure even when the server answered code 0 with
                // no entries, and errorMsg is then null. A non-empty list goes straight to
                // onUploadList, not through the handler.
                if (list.size() <= 0) {
                    postError(FAIL_LIST, errorMsg);

                } else {
                    if (listener != null) {
                        listener.onUploadList(list);
                    }
                }
            }
        });
    }

    /**
     * Set the cloud configuration
     *
     * @param uuid    uuid
     * @param appKey  appKey
     * @param baseUrl baseUrl
     */
    public void setCredentials(String uuid, String appKey, String baseUrl) {
        // Must be called before uploading, deleting, preparing or listing, because an empty
        // baseUrl makes checkPrerequisites fail with No URL set.
        this.baseUrl = baseUrl;
        this.uuid = uuid;
        this.appKey = appKey;
    }
}
