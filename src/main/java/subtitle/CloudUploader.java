/*
 * Uploads a local audio file to a cloud file service and returns the URL where it is stored. An
 * upload token is fetched first with a GET request and turned into a request token. That token is
 * sent as a header with a multipart POST, which streams the file and logs progress. Both public
 * methods block and belong off the main thread. A reply that signals failure gives null, while I/O
 * and JSON errors are thrown to the caller.
 */
package subtitle;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.WorkerThread;

import com.pelvovik.api.SdkEntry;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.model.template.UploadModel;
import com.vecore.base.http.NameValuePair;
import com.vecore.base.lib.utils.LogUtil;
import com.vecore.base.net.HttpClient;
import com.vecore.base.net.VEToken;

import java.io.File;
import java.io.IOException;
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

import org.json.JSONException;
import org.json.JSONObject;

import app.io.IoUtils;
import app.media.RemoteData;

public class CloudUploader {
    // 上传token
    private final String tokenUrl;
    // 上传文件
    private final String uploadUrl;

    public CloudUploader() {
        UIConfiguration uIConfiguration = SdkEntry.getSdkService().getUIConfig();
        // Both URLs are read from the SDK UI configuration once per instance.
        this.tokenUrl = uIConfiguration.mUploadTokenUrl;
        this.uploadUrl = uIConfiguration.mUploadFileUrl;
    }

    /***
     *
     * @param file  文件
     * @param logStr 描述信息
     * @param listener 进度回调
     */
    private RequestBody createFileBody(File file, String logStr, UploadModel.OnTemplateUploadListener listener) {
        // Streams the file in reads of at most 2048 bytes instead of loading it whole, and reports
        // the running percentage after each read. With logStr "upload audio ", 1024 of 2048 bytes
        // sent gives "upload audio 50.0 %". An empty file ends the loop on the first read, so the
        // division never runs. Read and write errors are printed and not rethrown.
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
                Source source = null;
                try {
                    source = Okio.source(file);
                    Buffer buf = new Buffer();
                    long readCount;
                    long total = 0;
                    while ((readCount = source.read(buf, 2048)) != -1) {
                        sink.write(buf, readCount);
                        total += readCount;
                        listener.onProgress(String.format(Locale.CHINA, "%s%.1f %%", logStr, 100.0f * total / contentLength()));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Closing in finally releases the file source whether the loop ends normally
                    // or by an exception.
                    IoUtils.closeQuietly(source);
                }
            }
        };
    }

    //请求上传token
    @WorkerThread
    public String requestUploadToken() throws JSONException {
        // No reply (no network) gives null. Success here is code 200, unlike the 0 used by the ASR service.
        // A missing code defaults to 0, so it counts as failure.
        String result = HttpClient.get(tokenUrl, new NameValuePair("appkey", RemoteData.getAppKey()));
        if (TextUtils.isEmpty(result)) {
            return null;
        }
        JSONObject json = new JSONObject(result);
        int code = json.optInt("code", 0);
        if (code == 200) {
            // getJSONObject throws JSONException when data is absent, and that propagates to the
            // caller.
            JSONObject object = json.getJSONObject("data");
            if (object == null) {
                return null;
            }
            // A pk field takes precedence over token when both are present; a reply with neither
            // gives null.
            if (object.has("pk")) {
                return object.getString("pk");
            } else if (object.has("token")) {
                return object.getString("token");
            }
        }
        return null;
    }

    //上传
    @WorkerThread
    public String uploadAudio(Context context, String audioPath) throws JSONException, IOException {
        // Without a token, no upload is attempted.
        String tokenResult = requestUploadToken();
        if (TextUtils.isEmpty(tokenResult)) {
            return null;
        }
        String jsonToken = VEToken.createToken(context, RemoteData.getAppKey(), tokenResult);
        MultipartBody.Builder requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", "audio.mp3", createFileBody(new File(audioPath), "upload audio ", new UploadModel.OnTemplateUploadListener() {
                    @Override
                    public void createTypeId(String result) {

                    }

                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onFailed(String message) {

                    }

                    @Override
                    public void onProgress(String message) {
                        LogUtil.i("UploadImp", "onProgress: " + message);
                    }
                }));
        requestBody.addFormDataPart("appkey", RemoteData.getAppKey());
        // The derived token goes in a header named token, and the app key is also sent as a form
        // field.
        Request.Builder builder1 = new Request.Builder().addHeader("token", jsonToken).url(uploadUrl).post(requestBody.build());
        // Ten-minute connect, read and write timeouts allow large audio files to finish on slow
        // links.
        OkHttpClient okHttpClient = new OkHttpClient.Builder().connectTimeout(10, TimeUnit.MINUTES).readTimeout(10, TimeUnit.MINUTES).writeTimeout(10, TimeUnit.MINUTES).build();
        Response response = okHttpClient.newCall(builder1.build()).execute();
        if (response != null && response.isSuccessful()) {
            JSONObject json = new JSONObject(response.body().string());
            int code = json.optInt("code", 0);
            if (code == 200) {
                JSONObject data = json.getJSONObject("data");
                if (data != null) {
                    // An absent url gives null rather than an empty string.
                    return data.optString("url", null);
                }
            }
        }
        if (response != null) {
            response.close();
        }
        return null;
    }


}
