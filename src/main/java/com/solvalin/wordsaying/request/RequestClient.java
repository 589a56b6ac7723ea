/*
 * Builds one shared Retrofit client for the app's account, payment, feedback, module-state and
 * version endpoints and exposes each one as an RxJava2 Observable. getInstance lazily creates the
 * single RequestClient. Its constructor configures OkHttp with timeouts, retry, a custom DNS, a
 * ServerSetting interceptor, and a network interceptor that stamps each request with the current
 * auth token. Responses are parsed by Gson, with dates read from epoch milliseconds. Each public
 * method only shapes its arguments (a PayBody, a form body, a fixed login type) and forwards them
 * to the matching ApiService call; nothing is sent until the returned Observable is subscribed.
 */
package com.solvalin.wordsaying.request;

import com.dalmeren.data.LocalData;
import com.dalmeren.material.ModuleOpenStateResult;
import com.dalmeren.request.OkHttpDns;
import com.dalmeren.request.Result;
import com.dalmeren.request.ServerSetting;
import com.dalmeren.request.StringResult;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import app.account.ConfigResult;
import app.account.DetailResult;
import app.account.ItemListResult;
import app.account.LoginDataResult;
import app.account.OpenIdLoginBody;
import app.account.UserInfoResponse;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import retrofit2.converter.gson.GsonConverterFactory;

import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import retrofit2.Retrofit;

import io.reactivex.Observable;

public class RequestClient {
    static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");
    /**
     * Static but assigned by the constructor, so it is non-null only after getInstance has first
     * run; every public method reads it.
     */
    private static ApiService apiService;
    private OkHttpClient okHttpClient;

    public static RequestClient getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private RequestClient() {
        initClient();
    }

    private synchronized void initClient() {
        OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true);

        // As a network interceptor it adds the header to each request sent over the wire,
        // including retries and redirects. The token is read from LocalData at that moment, so a
        // changed token takes effect without rebuilding the client.
        okHttpClientBuilder.addNetworkInterceptor(new Interceptor() {
            public Response intercept(Chain chain) throws IOException {
                Request original = chain.request();
                Request request = original.newBuilder()
                        .addHeader("X-Auth-Token", LocalData.get().getToken())
                        .build();
                return chain.proceed(request);
            }
        });

        okHttpClientBuilder.dns(OkHttpDns.getInstance());
        // ServerSetting runs as an application interceptor, once per call and before the network
        // interceptor above.
        okHttpClientBuilder.addInterceptor(ServerSetting.getInstance());

        okHttpClient = okHttpClientBuilder.build();

        GsonBuilder gson = new GsonBuilder();

        // Date fields are expected as epoch milliseconds, so 0 becomes 1970-01-01T00:00Z; a JSON
        // object or array in a Date field throws in getAsJsonPrimitive and aborts parsing of that
        // response.
        gson.registerTypeAdapter(Date.class,
                new JsonDeserializer<Date>() {
                    public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                            throws JsonParseException {
                        return new Date(json.getAsJsonPrimitive().getAsLong());
                    }
                });

        Gson gson2 = gson.create();

        // Endpoint paths starting with a slash resolve against the host root of the base URL,
        // while the absolute URL on getModuleState bypasses the base URL entirely.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://api.example")
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create(gson2))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();

        apiService = retrofit.create(ApiService.class);
    }

    public Observable<StringResult> payWithAlipay(String productId, String deviceInfo) {
        // productId fills the servicePlanId path segment, and deviceInfo is wrapped in a PayBody
        // for the JSON body.
        return apiService.payWithAlipay(productId, new PayBody(deviceInfo));
    }

    public Observable<Result> submitFeedback(FeedbackBody data) {
        return apiService.submitFeedback(data);
    }

    public Observable<ModuleOpenStateResult> checkModuleOpenState(String packageName, String moduleName, int code) {
        // Sent form-encoded rather than as JSON; code is turned into text, so 3 is sent as "3".
        RequestBody body = new FormBody.Builder()
                .add("packageName", packageName)
                .add("moduleName", moduleName)
                .add("code", "" + code).build();
        return apiService.getModuleState(body);
    }

    public Observable<ItemListResult> getPlan() {
        return apiService.getPlan();
    }

    public Observable<UserInfoResponse> getFolkMe() {
        return apiService.getFolkMe();
    }

    public Observable<DetailResult> getLatestVersion() {
        return apiService.getVersion();
    }

    public Observable<LoginDataResult> loginQq(OpenIdLoginBody body) {
        return apiService.loginQq(body);
    }

    public Observable<LoginDataResult> loginWechat(String wxcode) {
        // Becomes POST /api/v1/oauth/WECHAT with the code as a query parameter and no body.
        return apiService.oauthLogin("WECHAT", wxcode);
    }

    public Observable<StringResult> createFolk(ProfileBody data) {
        return apiService.createFolk(data);
    }

    public Observable<ConfigResult> payWithWechat(String productId, String deviceInfo) {
        return apiService.payWithWechat(productId, new PayBody(deviceInfo));
    }

    static interface ApiService {
        @POST("/api/v1/oauth/qq_login")
        Observable<LoginDataResult> loginQq(@retrofit2.http.Body OpenIdLoginBody data);

        @POST("/api/v1/servicePlan/{servicePlanId}/action/payWithWechat")
        Observable<ConfigResult> payWithWechat(@Path("servicePlanId") String productId, @retrofit2.http.Body PayBody data);

        @retrofit2.http.GET("/api/v1/plan")
        Observable<ItemListResult> getPlan();

        @retrofit2.http.GET("/api/v1/folk/me")
        Observable<UserInfoResponse> getFolkMe();

        @POST("/api/v1/feedback")
        Observable<Result> submitFeedback(@retrofit2.http.Body FeedbackBody data);

        @POST("https://modules.example/appModule/getState")
        Observable<ModuleOpenStateResult> getModuleState(@retrofit2.http.Body RequestBody data);

        @POST("/api/v1/folk")
        Observable<StringResult> createFolk(@retrofit2.http.Body ProfileBody data);

        @retrofit2.http.GET("/api/v1/appVersion/latest")
        Observable<DetailResult> getVersion();

        @POST("/api/v1/servicePlan/{servicePlanId}/action/payWithAlipay")
        Observable<StringResult> payWithAlipay(@Path("servicePlanId") String productId, @retrofit2.http.Body PayBody data);

        @POST("/api/v1/oauth/{type}")
        Observable<LoginDataResult> oauthLogin(@Path("type") String type, @Query("code") String code);
    }

    /**
     * The JVM creates INSTANCE on first access to this class, which is the first getInstance call,
     * and class initialization runs it only once even across threads.
     */
    private static class SingletonHolder {
        private static final RequestClient INSTANCE = new RequestClient();

        private SingletonHolder() {
        }
    }
}
