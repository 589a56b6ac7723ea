/*
 * Posts a template to a server and creates upload categories there, each job on its own new
 * thread. uploadTemplateFile zips the template folder into the app cache, sends it as a multipart
 * form with name, category, type and an optional cover, and deletes the zip afterwards. fileBody
 * streams each file and reports progress through the listener on the uploading thread. Final
 * results go to the listener through runOnUiThread, so the activity must outlive the request.
 */
package com.pelvovik.model.template;

import android.app.Activity;
import android.text.TextUtils;

import com.pelvovik.model.template.bean.TemplateBase;
import com.vecore.base.http.NameValuePair;
import com.vecore.base.lib.utils.FileUtils;
import com.vecore.base.net.HttpClient;

import org.json.JSONObject;

import java.io.File;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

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

/**
 * Uploads a template folder (zipped, with its cover) to the content server under a type, and creates
 * new types there. Work runs off the main thread; results come back on the activity's UI thread,
 * progress on the worker thread.
 */
public class UploadModel {
    private final Activity activity;
    private final OnTemplateUploadListener listener;

    public UploadModel(Activity activity, OnTemplateUploadListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /** Zips the template's folder and posts it with its name and cover to url under the type id. */
    public void uploadTemplateFile(TemplateInfo info, String url, String appKey, String id, String sortType) {
        new Thread(() -> {
            String error = upload(info, url, appKey, id, sortType);
            // upload() returns null for success or an error text, and that one value chooses the
            // listener call on the UI thread.
            activity.runOnUiThread(() -> {
                if (error == null) {
                    listener.onSuccess();
                } else {
                    listener.onFailed(error);
                }
            });
        }).start();
    }

    private String upload(TemplateInfo info, String url, String appKey, String id, String sortType) {
        if (info == null || TextUtils.isEmpty(info.getPath()) || TextUtils.isEmpty(url)) {
            return "no template or url";
        }
        // Every upload uses the same file name in the app cache, so a zip left from an earlier run
        // is overwritten.
        File zip = new File(activity.getCacheDir(), "template_upload.zip");
        try {
            FileUtils.zip(info.getPath(), zip.getPath(), null);
            TemplateBase base = info.getBase();
            // Null values are sent as empty strings, because addFormDataPart does not accept null.
            MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("appkey", appKey == null ? "" : appKey)
                    .addFormDataPart("category", id == null ? "" : id)
                    .addFormDataPart("type", sortType == null ? "" : sortType)
                    .addFormDataPart("name", base.mName == null ? "" : base.mName)
                    .addFormDataPart("file", zip.getName(), fileBody(zip, "file "));
            // The cover path comes from the head's cover name inside the folder; without a cover
            // file the form simply has no cover part.
            File cover = new File(base.getCoverPath(info.getPath()));
            if (cover.exists()) {
                body.addFormDataPart("cover", cover.getName(), fileBody(cover, "cover "));
            }
            // The long read and write timeouts allow a large zip on a slow link, while connecting
            // is still limited to 30 seconds.
            OkHttpClient client = new OkHttpClient.Builder().connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(10, TimeUnit.MINUTES).writeTimeout(10, TimeUnit.MINUTES).build();
            try (Response response = client.newCall(new Request.Builder().url(url).post(body.build()).build()).execute()) {
                // An HTTP error is reported by its status code; the body is read only after a
                // successful status.
                if (!response.isSuccessful() || response.body() == null) {
                    return "upload failed: " + response.code();
                }
                JSONObject json = new JSONObject(response.body().string());
                // A 2xx response is still a failure unless its JSON code is 200, and the server's
                // msg, or a generic text, becomes the error.
                return json.optInt("code", 0) == 200 ? null : json.optString("msg", "upload failed");
            }
        } catch (Exception e) {
            return e.getMessage() == null ? e.toString() : e.getMessage();
        } finally {
            // Runs after success, error or exception alike, so the zip never stays in the cache
            // after a call.
            zip.delete();
        }
    }

    /** Creates a type called name at url; its id (empty when that fails) goes to createTypeId. */
    public void createType(String url, String appKey, String name, String sortType) {
        new Thread(() -> {
            String id = "";
            // An empty url skips the request, and the listener then receives an empty id.
            String result = TextUtils.isEmpty(url) ? null : HttpClient.post(url, new NameValuePair("appkey", appKey),
                    new NameValuePair("name", name), new NameValuePair("type", sortType));
            if (!TextUtils.isEmpty(result)) {
                try {
                    JSONObject json = new JSONObject(result);
                    JSONObject data = json.optJSONObject("data");
                    if (json.optInt("code", 0) == 200 && data != null) {
                        id = data.optString("id", "");
                    }
                } catch (Exception e) {
                    id = "";
                }
            }
            // A final copy of id is needed, because the lambda for the UI thread can only capture
            // effectively final variables.
            String typeId = id;
            activity.runOnUiThread(() -> listener.createTypeId(typeId));
        }).start();
    }

    private RequestBody fileBody(File file, String logStr) {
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
            public void writeTo(BufferedSink sink) throws java.io.IOException {
                try (Source source = Okio.source(file)) {
                    Buffer buf = new Buffer();
                    long read;
                    long total = 0;
                    // The file is read in chunks of at most 2048 bytes, and each chunk is written
                    // to the request before the next is read.
                    while ((read = source.read(buf, 2048)) != -1) {
                        sink.write(buf, read);
                        total += read;
                        // Progress is a percentage of the file size; for example, with logStr
                        // "file " and 1024 of 2048 bytes sent it reads "file 50.0 %". Math.max
                        // keeps an empty file from dividing by zero.
                        listener.onProgress(String.format(Locale.US, "%s%.1f %%", logStr, 100.0f * total / Math.max(1, file.length())));
                    }
                }
            }
        };
    }

    public interface OnTemplateUploadListener {
        void createTypeId(String id);

        void onSuccess();

        void onFailed(String message);

        void onProgress(String progress);
    }
}
