/*
 * Provides one shared client for the app's remote resource and media services. It turns plain Java
 * arguments into form, JSON, text or multipart bodies and returns RxJava Observables for callers
 * to subscribe to. The private constructor runs once through the holder class: it hashes the
 * package name into a shared header value, then builds the OkHttp client, the Gson-backed Retrofit
 * service and the RxCache disk cache. Most public methods build a body, add generated headers
 * where the endpoint declares a header map, and call the matching ApiService method. Slow-changing
 * lists go through CacheProvider, so calls repeated within the cache lifetime can be served from
 * disk.
 */
package com.dalmeren.request;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.blankj.utilcode.util.FileUtils;
import app.util.JsonUtils;
import app.util.Logger;
import util.Md5Util;
import app.resource.ResourceUtils;

import com.blankj.utilcode.util.AppUtils;
import com.dalmeren.common.FileManager;
import com.dalmeren.common.entity.UserInfo;
import com.dalmeren.data.FeatureSwitch;
import com.dalmeren.data.LocalData;
import com.dalmeren.donghua.VideoProductListResult;
import com.dalmeren.face.FaceHuanResult;
import com.dalmeren.face.FaceQueryResult;
import com.dalmeren.fonts.FontResult;
import com.dalmeren.material.DongHuaRoleXiLieListResult;
import com.dalmeren.material.MaterialCategoryListResult;
import com.dalmeren.material.MaterialListResult;
import com.dalmeren.material.MaterialTemplateListResult;
import com.dalmeren.material.MaterialTemplateResult;
import com.dalmeren.material.TeachListResult;
import com.dalmeren.subtitles.entity.BackgroundListResult;
import com.dalmeren.subtitles.entity.StyleResult;
import com.dalmeren.text.entity.LongTextVoiceConvertResult;
import com.dalmeren.text.entity.LongTextVoiceQueryResult;
import com.dalmeren.text.entity.LongTextVoiceQueryResultData;
import com.dalmeren.ui.R;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import io.rx_cache2.internal.RxCache;

import io.rx_cache2.EvictProvider;
import io.rx_cache2.LifeCache;
import io.rx_cache2.DynamicKeyGroup;

import io.victoralbertos.jolyglot.GsonSpeaker;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import app.editor.model.PlaylistResponse;
import app.editor.model.StickerBody;
import app.editor.model.StickerQueryBody;
import app.editor.model.TranslateParams;
import app.editor.model.TranslateResponse;
import app.editor.model.TtsRequest;

import retrofit2.Retrofit;

import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import aeffect.AeffectListResult;

import handdraw.ElementSearchResult;
import handdraw.HandDrawCategoryListResult;
import handdraw.HandDrawImageListResult;

import music.LyricResult;
import model.LyricSearchResult;
import musicdata.MusicListResult;

import response.DataResult;

import io.reactivex.Observable;

/**
 * Annotated with the AndroidX Keep annotation so shrinking tools leave the class in place; callers
 * reach the single instance only through get().
 */
@Keep
public class ResourceRequest {
    /**
     * Full address exposed to callers; it is the same endpoint that ApiService.textToVoice
     * declares relative to the Retrofit base URL.
     */
    public static final String URL_TEXT_TO_VOICE = "https://tts.appvendor.example/api/v1/voice/transferFromWord";
    public static final String DOUYIN_INFO = "https://www.iesdouyin.com/web/api/v2/aweme/iteminfo/?item_ids=";
    public static final String KUAISHOW_THIRD = "https://dy.kukutool.com/kuaishou";
    /**
     * Package names that should use the V2 watermark endpoint; while the array is empty,
     * useNewInterface returns false for every name and getNoWatermarkVideo takes the GET route.
     */
    private static final String[] PACKAGE_NAMES_USE_NEW_INTERFACE = {};
    /**
     * Static, but assigned only in initApiService, which runs from the singleton constructor, so
     * it is non-null once get() has returned.
     */
    private static ApiService apiService;
    /**
     * Disk-backed RxCache proxy built from CacheProvider; it wraps network Observables and is
     * assigned in the same initApiService pass as apiService.
     */
    private static CacheProvider providers;
    /**
     * JSON content type used only by translate; the other plain-text bodies parse a text/plain
     * type inline.
     */
    private static final MediaType MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");
    /**
     * Starts empty and is replaced in the constructor by the MD5 of the app package name;
     * generateHeaders reads it for every header-bearing request.
     */
    private static String packageNameMd5 = "";

    interface ApiService {
        @POST("/api/v1/voice/transferFromWord")
        Observable<ResponseBody> textToVoice(
                @HeaderMap Map<String, String> headers,
                @Body() RequestBody requestBody
        );

        @POST("/api/v1/alivoice/transferFromWord")
        Observable<ResponseBody> textToVoiceAli(
                @HeaderMap Map<String, String> headers,
                @Body() RequestBody requestBody
        );

        /**
         * The V2 and V3 uploads take the same multipart body and differ only in path.
         */
        @POST("/api/v1/voice/xfrtasr/v2")
        Observable<StringResult> uploadAudioFileV2(
                @HeaderMap Map<String, String> headers,
                @Body() RequestBody requestBody
        );

        @POST("/api/v1/voice/listen")
        Observable<StringResult> uploadAudioFileV3(
                @HeaderMap Map<String, String> headers,
                @Body() RequestBody requestBody
        );

        @POST("/api/v1/translate/xf")
        Observable<TranslateResponse> translate(
                @HeaderMap Map<String, String> headers,
                @Body() RequestBody requestBody
        );

        /**
         * The annotation already carries fixed query parameters; Retrofit appends the text
         * parameter to them, and because the address is absolute the base URL is not used.
         */
        @GET("http://203.0.113.7/api.php?m=music&a=searchlrc")
        Observable<LyricSearchResult> searchMusic(
                @Query("text") String text
        );

        @GET
        Observable<Object> searchMusicList(@Url() String url, @Query("keywords") String keywords, @Query("limit") int size, @Query("offset") int page);

        @GET
        Observable<Object> getMusicUrl(@Url() String url, @Query("id") String id);

        @GET
        Observable<MusicListResult> getRecommendMusicList(@Url() String url, @Query("category") String category, @Query("page") Integer page, @Query("size") Integer size);

        /**
         * Endpoints on the content backend use absolute addresses and form bodies, and most take
         * no generated headers.
         */
        @POST("https://www.contentbackend.example/videoProduct/createEmptyInfo")
        Observable<IntResult> createVideoProductEmptyInfo(
                @Body() RequestBody body
        );

        @POST("https://www.contentbackend.example/videoProduct/updateInfo")
        Observable<IntResult> updateVideoProductInfo(
                @Body() RequestBody body
        );

        @POST("https://www.contentbackend.example/videoProduct/getHotProducts")
        Observable<VideoProductListResult> getHotVideoProductList(
                @Body() RequestBody body
        );

        @POST("https://www.contentbackend.example/videoProduct/getList")
        Observable<VideoProductListResult> getVideoProductList(
                @Body() RequestBody body
        );

        @POST("https://www.contentbackend.example/face/getCategoryList")
        Observable<MaterialCategoryListResult> getFaceCategoryList(
                @Body() RequestBody body
        );

        @POST("https://www.contentbackend.example/face/getSimpleList")
        Observable<MaterialListResult> getFaceSimpleList(
                @Body() RequestBody body
        );

        @POST("https://www.contentbackend.example/face/addUseCount")
        Observable<Result> addFaceUseCount(
                @Body() RequestBody body
        );

        @POST("https://www.contentbackend.example/material/getTemplateCategoryList")
        Observable<MaterialCategoryListResult> getTemplateCategoryList(
                @Body() RequestBody body
        );

        @POST("https://www.contentbackend.example/material/getTemplateList")
        Observable<MaterialTemplateListResult> getTemplateList(
                @Body() RequestBody body
        );

        @POST("https://www.contentbackend.example/material/getAll")
        Observable<MaterialTemplateListResult> getTemplateListAll(
                @Body() RequestBody body
        );

        @POST("https://www.contentbackend.example/material/getHotStoryTemplates")
        Observable<MaterialTemplateListResult> getHotStoryTemplates(
                @Body() RequestBody body
        );

        @POST("https://www.contentbackend.example/material/getDefaultStoryTemplate")
        Observable<MaterialTemplateResult> getDefaultStoryTemplate(
                @Body() RequestBody body
        );

        @POST("https://www.contentbackend.example/material/addUseCount")
        Observable<Result> addMaterialUseCount(
                @Body() RequestBody body
        );

        @POST("https://www.contentbackend.example/donghua/getCategoryList")
        Observable<MaterialCategoryListResult> getDongHuaCategoryList(
                @Body() RequestBody body
        );

        @POST("https://www.contentbackend.example/donghua/getList")
        Observable<MaterialListResult> getDongHuaList(
                @Body() RequestBody body
        );

        @POST("https://www.contentbackend.example/donghua/getXiLieList")
        Observable<DongHuaRoleXiLieListResult> getDongHuaRoleList(
                @Body() RequestBody body
        );

        @GET("/api/v1/bgvideo")
        Observable<BackgroundListResult> getVideoBackgroundList(
                @HeaderMap Map<String, String> headers,
                @Query("category") String category,
                @Query("page") Integer page,
                @Query("size") Integer size
        );

        @POST("https://www.contentbackend.example/font/getFonts")
        Observable<FontResult> getFonts(@Body() RequestBody body);

        @GET("/api/v1/newfont")
        Observable<Object> getFontPage(
                @HeaderMap Map<String, String> headers,
                @Query("page") Integer page,
                @Query("size") Integer size
        );

        @POST("https://www.contentbackend.example/teach/addUseCount")
        Observable<Result> addTeachUseCount(
                @Body() RequestBody body
        );

        @POST("https://www.contentbackend.example/face/huan")
        Observable<FaceHuanResult> faceHuan(
                @Body() RequestBody body
        );

        @POST("https://www.contentbackend.example/face/getResult")
        Observable<FaceQueryResult> getFaceResult(
                @Body() RequestBody body
        );

        @POST("https://www.contentbackend.example/textVoice/longText2")
        Observable<LongTextVoiceQueryResult> longTextVoice(
                @Body() RequestBody body
        );

        @POST("https://www.contentbackend.example/textVoice/getResult")
        Observable<LongTextVoiceConvertResult> getLongTextVoiceResult(
                @Body() RequestBody body
        );

        @POST("https://www.contentbackend.example/videoProduct/getQiNiuUploadAuth")
        Observable<StringResult> getQiNiuUploadAuth(
                @Body() RequestBody body
        );

        @POST("https://www.contentbackend.example/bgPic/addUseCount")
        Observable<Result> addBgPicUseCount(
                @Body() RequestBody body
        );

        @POST("https://www.contentbackend.example/bgPic/getList")
        Observable<MaterialListResult> getBgPicList(
                @Body() RequestBody body
        );

        @POST("https://www.contentbackend.example/bgPic/getCategoryList")
        Observable<MaterialCategoryListResult> getBgPicCategoryList(
                @Body() RequestBody body
        );

        @POST("https://www.contentbackend.example/teach/getList")
        Observable<TeachListResult> getTeachList(
                @Body() RequestBody body
        );

        @POST("https://www.contentbackend.example/teach/getCategoryList")
        Observable<MaterialCategoryListResult> getTeachCategoryList(
                @Body() RequestBody body
        );

        /**
         * enabled is sent as an int flag; getAeffectList always passes 1 and sends the caller's
         * user id under category.
         */
        @GET("/api/v1/aeModel/enabled")
        Observable<AeffectListResult> getAeffectList(
                @HeaderMap Map<String, String> headers,
                @Query("enabled") int enabled,
                @Query("category") String category,
                @Query("page") int page
        );

        @GET("/api/v1/watermark/default")
        Observable<DataResult> getNoWatermarkVideo(
                @HeaderMap Map<String, String> headers,
                @Query("url") String url
        );

        @POST("https://www.contentbackend.example/watermark/default")
        Observable<DataResult> getNoWatermarkVideoV2(
                @HeaderMap Map<String, String> headers,
                @Query("url") String url
        );

        @GET("/api/v1/lyric")
        Observable<LyricResult> searchLyric(
                @HeaderMap Map<String, String> headers,
                @Query("content") String content,
                @Query("page") int page,
                @Query("size") int size
        );

        @GET("/api/v1/voice/result")
        Observable<PlaylistResponse> getConvertResult(
                @HeaderMap Map<String, String> headers,
                @Query("taskId") String taskId,
                @Query("isSplitWords") String isSplitWords
        );

        @GET("/api/v1/bgImage")
        Observable<BackgroundListResult> getImageBackgroundList(
                @HeaderMap Map<String, String> headers,
                @Query("category") String category,
                @Query("page") Integer page,
                @Query("size") Integer size
        );

        /**
         * Both sticker endpoints take their full address from the caller because they live outside
         * the base URL.
         */
        @POST
        Observable<StickerDataResult> getStickerDataList(@Url() String url, @Body() RequestBody body);

        @POST
        Observable<StickerTypeResult> fetchStickerTypeList(@Url() String url, @Body() RequestBody body);

        @POST("https://www.contentbackend.example/face/pikaAn")
        Observable<StringResult> doPikaProcess(@HeaderMap Map<String, String> headers, @Body RequestBody requestBody);

        @GET("/api/v1/HandDrawImage")
        Observable<HandDrawImageListResult> getHandDrawImageList(
                @HeaderMap Map<String, String> headers,
                @Query("category") String category,
                @Query("page") Integer page,
                @Query("size") Integer size
        );

        @GET("/api/v1/HandDrawImage/search")
        Observable<ElementSearchResult> searchHandDrawImage(
                @HeaderMap Map<String, String> headers,
                @Query("tag") String tag,
                @Query("page") Integer page,
                @Query("size") Integer size
        );

        @GET("/api/v1/HandDrawImage/categories")
        Observable<HandDrawCategoryListResult> getHandDrawCategoryList(
                @HeaderMap Map<String, String> headers
        );

        @GET("/api/v1/StyleTemplate")
        Observable<StyleResult> getStyleTemplates(
                @HeaderMap Map<String, String> headers,
                @Query("category") String category,
                @Query("page") int page,
                @Query("size") int size
        );
    }

    /**
     * Kept so other code can reuse the configured client through getHttpClient, with its logging,
     * token header, ServerSetting interceptor and custom DNS.
     */
    private OkHttpClient httpClient;

    public OkHttpClient getHttpClient() {
        return this.httpClient;
    }

    /**
     * 生成请求头
     *
     * @return header
     */
    private Map<String, String> generateHeaders() {
        // A new map is built on every call, so no request shares a mutable instance; secret-key
        // carries the package-name hash computed in the constructor.
        Map<String, String> map = new HashMap<>();
        map.put("encrypt-type", "rsa");
        map.put("secret-key", packageNameMd5);
        return map;
    }

    /**
     * 设置拦截器
     */
    private synchronized void initApiService() {
        // Builds everything in one pass. The HTTP client comes first because Retrofit is given
        // that client, then the Gson converter and Retrofit, and last the cache directory and
        // RxCache.
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Request and response bodies are logged in full only when FeatureSwitch is enabled; at
        // BODY level uploads such as audio files are logged as well.
        if (FeatureSwitch.isEnabled()) {
            HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
                @Override
                public void log(String message) {
                    Logger.i(message);
                }
            });
            httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            // Added as an application interceptor, so it prints the request before ServerSetting,
            // added later, runs and before the network interceptor adds X-Auth-Token.
            builder.addInterceptor(httpLoggingInterceptor);
        }

        // Connections time out after 30 seconds, and reads or writes after 60.
        // retryOnConnectionFailure lets OkHttp retry silently after some connection failures.
        builder.connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .addNetworkInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {

                        Request request = chain.request().newBuilder()
                                .addHeader("X-Auth-Token", LocalData.get().getToken())
                                .build();
                        return chain.proceed(request);
                    }
                })
                .addInterceptor(ServerSetting.getInstance())
                .dns(OkHttpDns.getInstance());


        httpClient = builder.build();

        GsonBuilder gsonBuilder = new GsonBuilder();
        // Server dates arrive as numbers and are read as milliseconds since the epoch; for
        // example, 1500 becomes 1.5 seconds after the epoch.
        gsonBuilder.registerTypeAdapter(Date.class, new JsonDeserializer<Date>() {
            @Override
            public Date deserialize(JsonElement jsonElement, Type typeOF, JsonDeserializationContext context) throws JsonParseException {
                return new Date(jsonElement.getAsJsonPrimitive().getAsLong());
            }
        });
        Gson gson = gsonBuilder.create();


        // Relative ApiService paths resolve against this base. Responses pass through
        // JsonConverterFactory with the Gson instance above, and the RxJava2 adapter makes each
        // method return an Observable that sends nothing until it is subscribed.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://tts.appvendor.example")
                .client(httpClient)
                .addConverterFactory(JsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        apiService = retrofit.create(ApiService.class);
        // The directory is created if missing before RxCache is given it, because RxCache stores
        // each provider's records there, serialized through GsonSpeaker.
        File file = new File(FileManager.get().getInterfaceCachePath());
        FileUtils.createOrExistsDir(file.getPath());
        providers = new RxCache.Builder()
                .persistence(file, new GsonSpeaker())
                .using(CacheProvider.class);
    }

    /**
     * RxCache proxy interface. Each method takes the network Observable and returns one that emits
     * a stored record while it is under 59 minutes old; otherwise it subscribes to the network
     * Observable and stores the result. DynamicKeyGroup selects the record by key and group. An
     * EvictProvider built with true drops every record of that provider first, so the network is
     * used.
     */
    interface CacheProvider {
        @LifeCache(duration = 59, timeUnit = TimeUnit.MINUTES)
        Observable<AeffectListResult> cacheAeffectList(Observable<AeffectListResult> entities, DynamicKeyGroup key, EvictProvider forceReload);

        @LifeCache(duration = 59, timeUnit = TimeUnit.MINUTES)
        Observable<Object> cacheFontList(Observable<Object> entities, DynamicKeyGroup key, EvictProvider forceReload);

        /**
         * No dynamic key, so only one tag list is stored at a time.
         */
        @LifeCache(duration = 59, timeUnit = TimeUnit.MINUTES)
        Observable<HandDrawCategoryListResult> cacheTagList(Observable<HandDrawCategoryListResult> entities, EvictProvider forceReload);

        /**
         * These methods take no EvictProvider, so a stored list refreshes only when its 59-minute
         * lifetime runs out.
         */
        @LifeCache(duration = 59, timeUnit = TimeUnit.MINUTES)
        Observable<StyleResult> cacheStyleList(Observable<StyleResult> entities, DynamicKeyGroup key);

        @LifeCache(duration = 59, timeUnit = TimeUnit.MINUTES)
        Observable<MusicListResult> cacheRecommendMusicList(Observable<MusicListResult> entities, DynamicKeyGroup key);

        @LifeCache(duration = 59, timeUnit = TimeUnit.MINUTES)
        Observable<BackgroundListResult> cacheImageBackgroundList(Observable<BackgroundListResult> entities, DynamicKeyGroup key);

        @LifeCache(duration = 59, timeUnit = TimeUnit.MINUTES)
        Observable<BackgroundListResult> cacheVideoBackgroundList(Observable<BackgroundListResult> entities, DynamicKeyGroup key);

    }

    /**
     * Initialization-on-demand holder: the JVM creates the instance the first time get() touches
     * this class, and does so only once even when several threads call get() together.
     */
    private static class SingletonHolder {
        private static final ResourceRequest instance = new ResourceRequest();
    }

    public static ResourceRequest get() {
        return SingletonHolder.instance;
    }

    /**
     * Runs once through SingletonHolder. It stores the package-name hash for generateHeaders, then
     * builds the client, service and cache.
     */
    private ResourceRequest() {
        packageNameMd5 = Md5Util.md5(AppUtils.getAppPackageName());
        initApiService();
    }

    /**
     * Linear, case-sensitive match against the configured names; TextUtils.equals treats two nulls
     * as equal, so a null name matches only a null entry.
     */
    private boolean useNewInterface(String packageName) {
        for (int i = 0; i < PACKAGE_NAMES_USE_NEW_INTERFACE.length; i++) {
            if (TextUtils.equals(packageName, PACKAGE_NAMES_USE_NEW_INTERFACE[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sends the text from the request's toString() as a text/plain body with the generated
     * headers, and returns the raw ResponseBody for the caller to read and close.
     */
    public Observable<ResponseBody> textToVoice(final TtsRequest ttsRequest) {
        RequestBody body = RequestBody.create(MediaType.parse("text/plain; charset=utf-8"), ttsRequest.toString());
        return apiService.textToVoice(generateHeaders(), body);
    }

    public Observable<ResponseBody> textToVoiceAli(final TtsRequest ttsRequest) {
        // Uses the same request text as textToVoice, but AES-encrypts it with the key from the
        // secretKey string resource before sending.
        String secretAes = AesUtils.encrypt(ttsRequest.toString(), ResourceUtils.getString(R.string.secretKey));
        // Removes every newline so the cipher text goes out as one unbroken line.
        secretAes = secretAes.replaceAll("\n", "");
        RequestBody body = RequestBody.create(MediaType.parse("text/plain; charset=utf-8"), secretAes);
        return apiService.textToVoiceAli(generateHeaders(), body);
    }

    public Observable<LyricSearchResult> searchMusic(String text) {
        return apiService.searchMusic(text);
    }

    /**
     * The page size is fixed at 30, and the offset is passed through unchanged.
     */
    public Observable<Object> searchMusicList(String content, int offset) {
        return apiService.searchMusicList("https://www.appvendor.example/music/search", content, 30, offset);
    }

    public Observable<Object> getMusicUrl(String id) {
        return apiService.getMusicUrl("https://www.appvendor.example/music/music/url", id);
    }

    /**
     * Cached under key category and group page, so page 2 of a category is stored apart from page
     * 1. size is not part of the key, so calls that differ only in size within 59 minutes get the
     * same stored list.
     */
    public Observable<MusicListResult> getRecommendMusicList(String category, int page, int size) {
        Observable<MusicListResult> entities = apiService.getRecommendMusicList("https://media.appvendor.example/api/v1/music", category, page, size);
        return providers.cacheRecommendMusicList(entities, new DynamicKeyGroup(category, page));
    }

    /**
     * Wraps the whole file as a multipart part named file, with its name percent-encoded by
     * Uri.encode; "a b.wav" is sent as "a%20b.wav". The file contents are read when OkHttp writes
     * the body, not here.
     */
    public Observable<StringResult> uploadAudioFileV2(File file) {
        RequestBody photoBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        builder.addFormDataPart("file", Uri.encode(file.getName()), photoBody);
        return apiService.uploadAudioFileV2(generateHeaders(), builder.build());
    }

    /**
     * Same multipart upload as uploadAudioFileV2, sent to the listen endpoint.
     */
    public Observable<StringResult> uploadAudioFileV3(File file) {
        RequestBody photoBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        builder.addFormDataPart("file", Uri.encode(file.getName()), photoBody);
        return apiService.uploadAudioFileV3(generateHeaders(), builder.build());
    }

    /**
     * The params' toString text is sent with the application/json type from MEDIA_TYPE.
     */
    public Observable<TranslateResponse> translate(final TranslateParams params) {
        RequestBody body = RequestBody.create(MEDIA_TYPE, params.toString());
        return apiService.translate(generateHeaders(), body);
    }

    /**
     * Needs a stored user. The id comes from LocalData's user info, so a null user info throws
     * NullPointerException here; "" + id turns the number into decimal text.
     */
    public Observable<IntResult> createVideoProductEmptyInfo() {
        UserInfo userInfo = LocalData.get().getUserInfo();
        RequestBody body = new FormBody.Builder()
                .add("packageName", AppUtils.getAppPackageName())
                .add("userId", "" + userInfo.getId())
                .add("appName", AppUtils.getAppName())
                .build();
        return apiService.createVideoProductEmptyInfo(body);
    }

    /**
     * Every number is sent as decimal text alongside the app's package and display names.
     */
    public Observable<IntResult> updateVideoProductInfo(String previewPic, String previewVideo, String zipUrl, int width, int height, int id) {

        RequestBody body = new FormBody.Builder()
                .add("packageName", AppUtils.getAppPackageName())
                .add("appName", AppUtils.getAppName())
                .add("id", "" + id)
                .add("previewPic", previewPic)
                .add("previewVideo", previewVideo)
                .add("zipUrl", zipUrl)
                .add("width", "" + width)
                .add("height", "" + height)
                .build();
        return apiService.updateVideoProductInfo(body);
    }

    /**
     * page and pageSize are sent as text together with the app's package and display names.
     */
    public Observable<VideoProductListResult> getVideoProductList(int page, int pageSize) {
        RequestBody body = new FormBody.Builder()
                .add("packageName", AppUtils.getAppPackageName())
                .add("appName", AppUtils.getAppName())
                .add("page", "" + page)
                .add("pageSize", "" + pageSize)
                .build();
        return apiService.getVideoProductList(body);
    }

    public Observable<VideoProductListResult> getHotVideoProductList() {
        RequestBody body = new FormBody.Builder()
                .add("packageName", AppUtils.getAppPackageName())
                .add("appName", AppUtils.getAppName())
                .build();
        return apiService.getHotVideoProductList(body);
    }

    /**
     * Posts an empty form, so the request carries no parameters.
     */
    public Observable<MaterialCategoryListResult> getFaceCategoryList() {
        RequestBody body = new FormBody.Builder()
                .build();
        return apiService.getFaceCategoryList(body);
    }

    public Observable<MaterialListResult> getFaceList(String category, int page, int pageSize) {
        RequestBody body = new FormBody.Builder()
                .add("category", category)
                .add("page", "" + page)
                .add("pageSize", "" + pageSize)
                .build();
        return apiService.getFaceSimpleList(body);
    }

    public Observable<Result> addFaceUseCount(int id) {
        RequestBody body = new FormBody.Builder()
                .add("id", "" + id)
                .build();
        return apiService.addFaceUseCount(body);
    }

    public Observable<MaterialCategoryListResult> getTemplateCategoryList(int wh_type) {
        RequestBody body = new FormBody.Builder()
                .add("wh_type", "" + wh_type)
                .build();
        return apiService.getTemplateCategoryList(body);
    }

    /**
     * Overload that sends -1 as wh_type.
     */
    public Observable<MaterialCategoryListResult> getTemplateCategoryList() {
        return getTemplateCategoryList(-1);
    }

    public Observable<MaterialTemplateListResult> getMaterialTemplateList(String category, int page, int pageSize) {
        RequestBody body = new FormBody.Builder()
                .add("category", category)
                .add("page", "" + page)
                .add("pageSize", "" + pageSize)
                .build();
        return apiService.getTemplateList(body);
    }

    public Observable<MaterialTemplateListResult> getTemplateListAll(int pageSize) {
        RequestBody body = new FormBody.Builder()
                .add("page", "" + pageSize)
                .build();
        return apiService.getTemplateListAll(body);
    }

    public Observable<MaterialTemplateListResult> getHotStoryTemplates(int limitCount) {
        RequestBody body = new FormBody.Builder()
                .add("limitCount", "" + limitCount)
                .build();
        return apiService.getHotStoryTemplates(body);
    }

    public Observable<MaterialTemplateResult> getDefaultStoryTemplate() {
        RequestBody body = new FormBody.Builder()
                .build();
        return apiService.getDefaultStoryTemplate(body);
    }

    public Observable<Result> addMaterialUseCount(int id) {
        RequestBody body = new FormBody.Builder()
                .add("id", "" + id)
                .build();
        return apiService.addMaterialUseCount(body);
    }

    public Observable<MaterialCategoryListResult> getDongHuaCategoryList(String xilie) {
        RequestBody body = new FormBody.Builder()
                .add("xilie", xilie)
                .build();
        return apiService.getDongHuaCategoryList(body);
    }

    public Observable<MaterialListResult> getDongHuaList(String category, int page, int pageSize) {
        RequestBody body = new FormBody.Builder()
                .add("category", category)
                .add("page", "" + page)
                .add("pageSize", "" + pageSize)
                .build();
        return apiService.getDongHuaList(body);
    }

    public Observable<DongHuaRoleXiLieListResult> getDongHuaXiLieList() {
        FormBody body = new FormBody.Builder().build();
        return apiService.getDongHuaRoleList(body);
    }

    /**
     * Cached under page and pageSize with an EvictProvider of false, so a stored page is reused
     * for up to 59 minutes and is never force-refreshed from here.
     */
    public Observable<Object> getFontList(int page, int pageSize) {
        Observable<Object> list = apiService.getFontPage(generateHeaders(), page, pageSize);
        list = providers.cacheFontList(list, new DynamicKeyGroup(page, pageSize), new EvictProvider(false));
        return list;
    }

    /**
     * Not cached; each call goes to the network with the generated headers.
     */
    public Observable<HandDrawImageListResult> getElementList(String category, int page, int pageSize) {
        return apiService.getHandDrawImageList(generateHeaders(), category, page, pageSize);
    }

    public Observable<ElementSearchResult> searchElementList(String tag, int page, int pageSize) {
        return apiService.searchHandDrawImage(generateHeaders(), tag, page, pageSize);
    }

    /**
     * The category list has one cache slot and no forced eviction, so it refreshes only when the
     * stored copy is more than 59 minutes old.
     */
    public Observable<HandDrawCategoryListResult> getTagList() {
        Observable<HandDrawCategoryListResult> entities = apiService.getHandDrawCategoryList(generateHeaders());
        return providers.cacheTagList(entities, new EvictProvider(false));
    }

    public Observable<Result> addTeachUseCount(int id) {
        RequestBody body = new FormBody.Builder()
                .add("id", "" + id)
                .build();
        return apiService.addTeachUseCount(body);
    }

    /**
     * faceId is sent as decimal text and the image string goes in a field named Image, with a
     * capital I.
     */
    public Observable<FaceHuanResult> faceHuan(int faceId, String image) {
        RequestBody body = new FormBody.Builder()
                .add("packageName", AppUtils.getAppPackageName())
                .add("appName", AppUtils.getAppName())
                .add("faceId", "" + faceId)
                .add("Image", image)
                .build();
        return apiService.faceHuan(body);
    }

    public Observable<FaceQueryResult> getFaceResult(int taskId) {
        RequestBody body = new FormBody.Builder()
                .add("taskId", "" + taskId)
                .build();
        return apiService.getFaceResult(body);
    }

    public Observable<StringResult> getQiNiuUploadAuth() {
        RequestBody body = new FormBody.Builder()
                .add("packageName", AppUtils.getAppPackageName())
                .add("appName", AppUtils.getAppName())
                .build();
        return apiService.getQiNiuUploadAuth(body);
    }

    /**
     * The task_id and request_id fields are copied from the given query data together with the
     * app's names.
     */
    public Observable<LongTextVoiceConvertResult> getLongTextVoiceResult(LongTextVoiceQueryResultData data) {
        RequestBody body = new FormBody.Builder()
                .add("packageName", AppUtils.getAppPackageName())
                .add("appName", AppUtils.getAppName())
                .add("task_id", data.getTask_id())
                .add("request_id", data.getRequest_id())
                .build();
        return apiService.getLongTextVoiceResult(body);
    }

    /**
     * speechRate is sent as decimal text, and voiceType goes under the field voice.
     */
    public Observable<LongTextVoiceQueryResult> longTextVoice(String text, String voiceType, int speechRate) {
        RequestBody body = new FormBody.Builder()
                .add("packageName", AppUtils.getAppPackageName())
                .add("appName", AppUtils.getAppName())
                .add("text", text)
                .add("speechRate", "" + speechRate)
                .add("voice", voiceType)
                .build();
        return apiService.longTextVoice(body);
    }

    public Observable<Result> addBgPicUseCount(int id) {
        RequestBody body = new FormBody.Builder()
                .add("id", "" + id)
                .build();
        return apiService.addBgPicUseCount(body);
    }

    public Observable<MaterialListResult> getBgPicList(String category, int page, int pageSize) {
        RequestBody body = new FormBody.Builder()
                .add("category", category)
                .add("page", "" + page)
                .add("pageSize", "" + pageSize)
                .build();
        return apiService.getBgPicList(body);
    }

    public Observable<MaterialCategoryListResult> getBgPicCategoryList() {
        RequestBody body = new FormBody.Builder()
                .build();
        return apiService.getBgPicCategoryList(body);
    }

    /**
     * Unlike most form bodies here, the package name goes under package_name and no app name is
     * sent.
     */
    public Observable<TeachListResult> getTeachList(String category, int page, int pageSize) {
        RequestBody body = new FormBody.Builder()
                .add("package_name", AppUtils.getAppPackageName())
                .add("category", category)
                .add("page", "" + page)
                .add("pageSize", "" + pageSize)
                .build();
        return apiService.getTeachList(body);
    }

    public Observable<MaterialCategoryListResult> getTeachCategoryList() {
        RequestBody body = new FormBody.Builder()
                .add("package_name", AppUtils.getAppPackageName())
                .build();
        return apiService.getTeachCategoryList(body);
    }

    /**
     * Sends enabled=1 and the user id as category. The cache key is user id and page, and isStory
     * true evicts every stored effect list of this provider, so the network answer is used.
     */
    public Observable<AeffectListResult> getAeffectList(String userId, int page, boolean isStory) {
        Observable<AeffectListResult> entities = apiService.getAeffectList(generateHeaders(), 1, userId, page);
        entities = providers.cacheAeffectList(entities, new DynamicKeyGroup(userId, page), new EvictProvider(isStory));
        return entities;
    }

    /**
     * Picks the endpoint by package name through useNewInterface; both variants send url as a
     * query parameter with the generated headers.
     */
    public Observable<DataResult> getNoWatermarkVideo(Context context, String url) {
        if (useNewInterface(context.getPackageName())) {
            return apiService.getNoWatermarkVideoV2(generateHeaders(), url);
        } else {
            return apiService.getNoWatermarkVideo(generateHeaders(), url);
        }
    }

    /**
     * The page size is fixed at 20.
     */
    public Observable<LyricResult> searchSong(String name, int page) {
        return apiService.searchLyric(generateHeaders(), name, page, 20);
    }

    public Observable<PlaylistResponse> getConvertResult(String taskId, String isSplitWords) {
        return apiService.getConvertResult(generateHeaders(), taskId, isSplitWords);
    }

    /**
     * Cache key is bgSource and page; pageSize is not part of it, so pages of different sizes
     * share one stored record within 59 minutes.
     */
    public Observable<BackgroundListResult> getImageBackgroundList(String bgSource, int page, int pageSize) {
        Observable<BackgroundListResult> entities = apiService.getImageBackgroundList(generateHeaders(), bgSource, page, pageSize);
        return providers.cacheImageBackgroundList(entities, new DynamicKeyGroup(bgSource, page));
    }

    /**
     * Cached like getImageBackgroundList, but in a separate provider, so image and video lists
     * with equal keys do not overwrite each other.
     */
    public Observable<BackgroundListResult> getVideoBackgroundList(String bgSource, int page, int pageSize) {
        Observable<BackgroundListResult> entities = apiService.getVideoBackgroundList(generateHeaders(), bgSource, page, pageSize);
        return providers.cacheVideoBackgroundList(entities, new DynamicKeyGroup(bgSource, page));
    }

    /**
     * Form fields come from a StickerQueryBody built for the category, and ver is turned into text
     * with "" +.
     */
    public Observable<StickerDataResult> getStickerDataList(String categoryId) {
        StickerQueryBody body = new StickerQueryBody(categoryId);
        RequestBody requestBody = new FormBody.Builder()
                .add("type", body.getType())
                .add("appkey", body.getAppkey())
                .add("os", body.getOs())
                .add("ver", "" + body.getVer())
                .add("category", body.getCategory())
                .build();
        return apiService.getStickerDataList("http://files.stickerhost.example/filemanage2/public/filemanage/file/appData", requestBody);
    }

    /**
     * Same form as getStickerDataList, without the category field.
     */
    public Observable<StickerTypeResult> getStickerTypeList() {
        StickerBody body = new StickerBody();
        RequestBody requestBody = new FormBody.Builder()
                .add("type", body.getType())
                .add("appkey", body.getAppkey())
                .add("os", body.getOs())
                .add("ver", "" + body.getVer())
                .build();
        return apiService.fetchStickerTypeList("http://files.stickerhost.example/filemanage2/public/filemanage/file/typeData", requestBody);
    }

    /**
     * Decrypts with the same secretKey resource used by textToVoiceAli, then parses the JSON into
     * cls. Null or empty data returns null without decrypting.
     */
    public <T> T getData(String data, Class<T> cls) {
        T t = null;
        if (!TextUtils.isEmpty(data)) {
            String content = AesUtils.decrypt(data, ResourceUtils.getString(R.string.secretKey));
            t = JsonUtils.fromJson(content, cls);
        }
        return t;
    }

    /**
     * The names list is serialized into one JSON array string in a single form field; for the
     * names A and B the field value is ["A","B"].
     */
    public Observable<FontResult> getFonts(ArrayList<String> names) {
        RequestBody requestBody = new FormBody.Builder()
                .add("packageName", AppUtils.getAppPackageName())
                .add("appName", AppUtils.getAppName())
                .add("names", JsonUtils.toJson(names))
                .build();
        return apiService.getFonts(requestBody);
    }

    /**
     * Cached by category and page, with no eviction switch.
     */
    public Observable<StyleResult> getStyleList(String category, int page, int pageSize) {
        Observable<StyleResult> entities = apiService.getStyleTemplates(generateHeaders(), category, page, pageSize);
        return providers.cacheStyleList(entities, new DynamicKeyGroup(category, page));
    }

    /**
     * Multipart upload like uploadAudioFileV2, plus two text parts: a fixed type label and the app
     * package name.
     */
    public Observable<StringResult> doPikaProcess(File file) {
        RequestBody photoBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        builder.addFormDataPart("file", Uri.encode(file.getName()), photoBody);
        builder.addFormDataPart("type", "抠图");
        builder.addFormDataPart("packageName", AppUtils.getAppPackageName());
        return apiService.doPikaProcess(generateHeaders(), builder.build());
    }
}
