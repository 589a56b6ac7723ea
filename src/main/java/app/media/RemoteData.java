/*
 * Fetches server responses as strings for plain lists, versioned lists, categories, paged
 * categories and searches. Most fetchers follow the same chain. They check a local cache keyed by
 * a hash of the request fields with the language appended. Next they call a fixed mirror get
 * endpoint, then call the real url directly and post that result to the mirror's add endpoint.
 * Replies are cached only when longer than 50 characters. The static lang and appKey values are
 * shared by every call and are built into cache keys, so changing them reads different entries.
 * The paged uncached and search fetchers skip the cache entirely. The short wrappers at the end
 * map list-model calls onto these fetchers.
 */
package app.media;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.IntRange;

import com.pelvovik.utils.cache.CacheManager;
import com.vecore.VECore;
import com.vecore.base.http.NameValuePair;
import com.vecore.base.net.HttpClient;

public class RemoteData {

    /**
     * Holds "cn" or "en". It is appended unhashed to every cache key and sent as the lang field of
     * each direct request.
     */
    private static String lang = "cn";

    /**
     * Empty until setAppKey runs. It is part of each cache key and each direct request, but the
     * mirror never receives it.
     */
    private static String appKey = "";

    /**
     * Any call with false switches back to "cn", so there are only two language states.
     */
    public static void setEnglish(boolean isEnglish) {
        if (isEnglish) {
            lang = "en";
        } else {
            lang = "cn";
        }
    }

    public static String getAppKey() {
        return appKey;
    }

    /**
     * The function returns the first non-empty result from the cache, then the mirror, then the
     * direct url. If the direct call throws, it returns the mirror's empty result instead. Either
     * way, the direct step's outcome is always posted to the mirror.
     */
    public static String fetchData(String url, final String type) {

        // Example key for url U, type T, app key K and core version V:
        // hash("url:U?type:TappKey:Kver:V") followed by "cn" or "en". The same request in the two
        // languages therefore gets two separate cache entries.
        String key = CacheManager.getInstance().hashKey("url:" + url + "?type:" + type + "appkey:" + appKey + "ver:" + VECore.getVersionCode())+ lang;

        String resultStr = CacheManager.getInstance().getString(key);

        if (!TextUtils.isEmpty(resultStr)) {
            return resultStr;
        }

        // The mirror is queried with only url and type. Its reply does not depend on the app key,
        // version or language, even though the cache entry does.
        resultStr = HttpClient.post(
                "https://www.data-mirror.example/rdData/get",
                new NameValuePair("url", url),
                new NameValuePair("type", type)
        );

        if (!TextUtils.isEmpty(resultStr)) {
            // A reply of 50 characters or fewer is still returned but not cached, so the next call
            // asks the network again.
            if (!TextUtils.isEmpty(resultStr) && resultStr.length() > 50) {
                CacheManager.getInstance().putString(key, resultStr);
            }
            return resultStr;
        }

        // The direct call adds the app key, os, version and language to the type.
        try {
            resultStr = HttpClient.post(
                    url,
                    new NameValuePair("type", type),
                    new NameValuePair("appkey", appKey),
                    new NameValuePair("os", "android"),
                    new NameValuePair("ver", VECore.getVersionCode() + ""),
                    new NameValuePair("lang", lang)
            );

            if (!TextUtils.isEmpty(resultStr) && resultStr.length() > 50) {
                CacheManager.getInstance().putString(key, resultStr);
            }
        } catch (Exception e) {
            // A failure here is only logged. resultStr then keeps the mirror's empty result, and
            // that value is what gets posted and returned.
            e.printStackTrace();
        }

        // This post sits outside the try block, so unlike the direct request it is not guarded by
        // the catch.
        HttpClient.post(
                "https://www.data-mirror.example/rdData/add",
                new NameValuePair("url", url),
                new NameValuePair("type", type),
                new NameValuePair("data", resultStr)
        );

        return resultStr;
    }

    /**
     * This works like fetchData, but verMin is added to the cache key and to all three requests.
     * The mirror receives it as verMin and the direct url as ver_min.
     */
    public static String fetchVersionedData(String url, final String type, final int verMin) {

        String key = CacheManager.getInstance()
                .hashKey("url:" + url + "?type:" + type + "appkey:" + appKey + "ver:" + VECore.getVersionCode() + "ver_min:" + verMin)+ lang;

        String resultStr = CacheManager.getInstance().getString(key);

        if (!TextUtils.isEmpty(resultStr)) {
            return resultStr;
        }

        resultStr = HttpClient.post(
                "https://www.data-mirror.example/rdData/get",
                new NameValuePair("url", url),
                new NameValuePair("type", type),
                new NameValuePair("verMin", String.valueOf(verMin))
        );

        if (!TextUtils.isEmpty(resultStr)) {
            if (!TextUtils.isEmpty(resultStr) && resultStr.length() > 50) {
                CacheManager.getInstance().putString(key, resultStr);
            }

            return resultStr;
        }
        try {

            resultStr = HttpClient.post(
                    url,
                    new NameValuePair("type", type),
                    new NameValuePair("appkey", appKey),
                    new NameValuePair("os", "android"),
                    new NameValuePair("ver", VECore.getVersionCode() + ""),
                    new NameValuePair("ver_min", String.valueOf(verMin)),
                    new NameValuePair("lang", lang)
            );

            if (!TextUtils.isEmpty(resultStr) && resultStr.length() > 50) {
                CacheManager.getInstance().putString(key, resultStr);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        HttpClient.post(
                "https://www.data-mirror.example/rdData/add",
                new NameValuePair("url", url),
                new NameValuePair("type", type),
                new NameValuePair("verMin", String.valueOf(verMin)),
                new NameValuePair("data", resultStr)
        );

        return resultStr;
    }

    public static String fetchCategory(String url, final String type, final String category) {
        return fetchCategoryData(url, type, category, true);
    }

    /**
     * The page size is fixed at 20 in the cache key and the direct request but is not sent to the
     * mirror. The page number goes to the mirror as pageNum and to the direct url as page_num.
     */
    public static String fetchPagedByCategory(String url, final String type, final String category, final int page) {

        String key = CacheManager.getInstance()
                .hashKey("url:" + url + "?type:" + type + "appkey:" + appKey + "limit" + 20 + "category:" + category + "page_num:" + page + "ver:" + VECore.getVersionCode())+ lang;

        String resultStr = CacheManager.getInstance().getString(key);

        if (!TextUtils.isEmpty(resultStr)) {
            return resultStr;
        }

        resultStr = HttpClient.post(
                "https://www.data-mirror.example/rdData/get",
                new NameValuePair("url", url),
                new NameValuePair("type", type),
                new NameValuePair("category", category),
                new NameValuePair("pageNum", String.valueOf(page))
        );

        if (!TextUtils.isEmpty(resultStr)) {
            if (!TextUtils.isEmpty(resultStr) && resultStr.length() > 50) {
                CacheManager.getInstance().putString(key, resultStr);
            }
            return resultStr;
        }


        try {

            resultStr = HttpClient.post(
                    url,
                    new NameValuePair("type", type),
                    new NameValuePair("appkey", appKey),
                    new NameValuePair("os", "android"),
                    new NameValuePair("limit", String.valueOf(20)),
                    new NameValuePair("category", category),
                    new NameValuePair("page_num", String.valueOf(page)),
                    new NameValuePair("ver", VECore.getVersionCode() + ""),
                    new NameValuePair("lang", lang)
            );

            if (!TextUtils.isEmpty(resultStr) && resultStr.length() > 50) {
                CacheManager.getInstance().putString(key, resultStr);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        HttpClient.post(
                "https://www.data-mirror.example/rdData/add",
                new NameValuePair("url", url),
                new NameValuePair("type", type),
                new NameValuePair("category", category),
                new NameValuePair("data", resultStr),
                new NameValuePair("pageNum", String.valueOf(page))
        );

        return resultStr;
    }

    /**
     * providerId is sent to both servers, and stored in the key, under the name "disabled". Each
     * distinct value gets its own cache entry.
     */
    public static String fetchFilteredCategory(String url, final String type, final String category, final String providerId) {

        String key = CacheManager.getInstance()
                .hashKey("url:" + url + "?type:" + type + "appkey:" + appKey + "ver:" + VECore.getVersionCode() + "category:" + category + "disabled:" + providerId)+ lang;

        String resultStr = CacheManager.getInstance().getString(key);

        if (!TextUtils.isEmpty(resultStr)) {
            return resultStr;
        }

        resultStr = HttpClient.post(
                "https://www.data-mirror.example/rdData/get",
                new NameValuePair("url", url),
                new NameValuePair("type", type),
                new NameValuePair("category", category),
                new NameValuePair("disabled", providerId)
        );

        if (!TextUtils.isEmpty(resultStr)) {
            if (!TextUtils.isEmpty(resultStr) && resultStr.length() > 50) {
                CacheManager.getInstance().putString(key, resultStr);
            }

            return resultStr;
        }

        try {
            resultStr = HttpClient.post(
                    url,
                    new NameValuePair("type", type),
                    new NameValuePair("appkey", appKey),
                    new NameValuePair("os", "android"),
                    new NameValuePair("ver", VECore.getVersionCode() + ""),
                    new NameValuePair("category", category),
                    new NameValuePair("disabled", providerId),
                    new NameValuePair("lang", lang)
            );

            if (!TextUtils.isEmpty(resultStr) && resultStr.length() > 50) {
                CacheManager.getInstance().putString(key, resultStr);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        HttpClient.post(
                "https://www.data-mirror.example/rdData/add",
                new NameValuePair("url", url),
                new NameValuePair("type", type),
                new NameValuePair("category", category),
                new NameValuePair("disabled", providerId),
                new NameValuePair("data", resultStr)
        );

        return resultStr;
    }

    /**
     * 获取指定分类信息
     *
     * @param type     application type
     * @param category category
     */
    public static String fetchCategoryData(final String url, final String type, final String category, boolean fromCache) {

        // This request string is hashed into the cache key. Example for category C:
        // "url:U?type:Tappkey:Kcategory:Cver:V", then the hash plus lang.
        String request = "url:" + url + "?type:" + type + "appkey:" + appKey + "category:" + category + "ver:" + VECore.getVersionCode();

        String key = CacheManager.getInstance().hashKey(request)+ lang;

        String resultStr = null;

        // When fromCache is false, the cache is not read but is still written below. A network
        // refresh therefore updates the entry a later cached read returns.
        if (fromCache) {
            resultStr = CacheManager.getInstance().getString(key);

            if (!TextUtils.isEmpty(resultStr)) {
                return resultStr;
            }
        }

        resultStr = HttpClient.post(
                "https://www.data-mirror.example/rdData/get",
                new NameValuePair("url", url),
                new NameValuePair("type", type),
                new NameValuePair("category", category)
        );

        if (!TextUtils.isEmpty(resultStr)) {
            if (!TextUtils.isEmpty(resultStr) && resultStr.length() > 50) {
                CacheManager.getInstance().putString(key, resultStr);
            }
            return resultStr;
        }

        try {
            resultStr = HttpClient.post(
                    url,
                    new NameValuePair("type", type),
                    new NameValuePair("appkey", appKey),
                    new NameValuePair("os", "android"),
                    new NameValuePair("ver", VECore.getVersionCode() + ""),
                    new NameValuePair("category", category),
                    new NameValuePair("lang", lang)
            );

            if (!TextUtils.isEmpty(resultStr) && resultStr.length() > 50) {
                CacheManager.getInstance().putString(key, resultStr);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        HttpClient.post(
                "https://www.data-mirror.example/rdData/add",
                new NameValuePair("url", url),
                new NameValuePair("type", type),
                new NameValuePair("category", category),
                new NameValuePair("data", resultStr)
        );

        return resultStr;
    }

    /**
     * No cache is read or written. The mirror gets pageNum, while the direct url gets
     * pagination=true and page. The annotation expects pages to start at 1.
     */
    public static String fetchPageUncached(final String url, final String type, final String category, @IntRange(from = 1) final int page) {
       String resultStr = HttpClient.post(
                "https://www.data-mirror.example/rdData/get",
                new NameValuePair("url", url),
                new NameValuePair("type", type),
                new NameValuePair("category", category),
                new NameValuePair("pageNum", String.valueOf(page))
        );

        // Any non-empty mirror reply is returned at once, whatever its length, since nothing here
        // is cached.
        if (!TextUtils.isEmpty(resultStr)) {
            return resultStr;
        }

        try {
            resultStr = HttpClient.post(
                    url,
                    new NameValuePair("type", type),
                    new NameValuePair("appkey", appKey),
                    new NameValuePair("os", "android"),
                    new NameValuePair("ver", VECore.getVersionCode() + ""),
                    new NameValuePair("category", category),
                    new NameValuePair("pagination", "true"),
                    new NameValuePair("page", Integer.toString(page)),
                    new NameValuePair("lang", lang)
            );


        } catch (Exception e) {
            e.printStackTrace();
        }

        HttpClient.post(
                "https://www.data-mirror.example/rdData/add",
                new NameValuePair("url", url),
                new NameValuePair("type", type),
                new NameValuePair("category", category),
                new NameValuePair("data", resultStr),
                new NameValuePair("pageNum", String.valueOf(page))
        );

        return resultStr;
    }

    /**
     * Replacing the key changes every later cache key, so entries stored under the old key are no
     * longer found.
     */
    public static void setAppKey(String appKey, Context context) {
        RemoteData.appKey = appKey;
    }

    public static boolean isEnglish() {
        return "en".equals(lang);
    }

    /**
     * category carries the search text, sent as "search" to both servers. Results are never
     * cached, so each search hits the network.
     */
    public static String search(final String url, final String type, final String category) {

        String resultStr = HttpClient.post(
                "https://www.data-mirror.example/rdData/get",
                new NameValuePair("url", url),
                new NameValuePair("type", type),
                new NameValuePair("search", category)
        );

        if (!TextUtils.isEmpty(resultStr)) {
            return resultStr;
        }

        try {
            resultStr = HttpClient.post(
                    url,
                    new NameValuePair("type", type),
                    new NameValuePair("appkey", appKey),
                    new NameValuePair("os", "android"),
                    new NameValuePair("ver", VECore.getVersionCode() + ""),
                    new NameValuePair("search", category),
                    new NameValuePair("lang", lang)
            );

        } catch (Exception e) {
            e.printStackTrace();
        }

        HttpClient.post(
                "https://www.data-mirror.example/rdData/add",
                new NameValuePair("url", url),
                new NameValuePair("type", type),
                new NameValuePair("data", resultStr),
                new NameValuePair("search", category)
        );

        return resultStr;
    }

    /**
     * This is the paged form of search and uses the same page fields as fetchPageUncached: pageNum
     * for the mirror, pagination and page for the direct url.
     */
    public static String searchPaged(final String url, final String type, final String category, @IntRange(from = 1) final int page) {

        String resultStr = HttpClient.post(
                "https://www.data-mirror.example/rdData/get",
                new NameValuePair("url", url),
                new NameValuePair("type", type),
                new NameValuePair("search", category),
                new NameValuePair("pageNum", String.valueOf(page))
        );

        if (!TextUtils.isEmpty(resultStr)) {
            return resultStr;
        }

        try {
            resultStr = HttpClient.post(
                    url,
                    new NameValuePair("type", type),
                    new NameValuePair("appkey", appKey),
                    new NameValuePair("os", "android"),
                    new NameValuePair("ver", VECore.getVersionCode() + ""),
                    new NameValuePair("search", category),
                    new NameValuePair("pagination", "true"),
                    new NameValuePair("page", Integer.toString(page)),
                    new NameValuePair("lang", lang)
            );

        } catch (Exception e) {
            e.printStackTrace();
        }

        HttpClient.post(
                "https://www.data-mirror.example/rdData/add",
                new NameValuePair("url", url),
                new NameValuePair("type", type),
                new NameValuePair("search", category),
                new NameValuePair("data", resultStr),
                new NameValuePair("pageNum", String.valueOf(page))
        );

        return resultStr;
    }

    // ---- the names the list models call

    /** Names are shown as a letter and a number where the server's names are not in the app's language. */
    public static boolean useIndexedNames() {
        // Returns true exactly when lang is "en", as set by setEnglish(true).
        return isEnglish();
    }

    public static String getSortList(String url, String type) {
        return fetchData(url, type);
    }

    /**
     * The id is passed on as verMin, so it enters the cache key and both requests.
     */
    public static String getSortListById(String url, String type, int id) {
        return fetchVersionedData(url, type, id);
    }

    /** A category's items, the cache first. */
    public static String getData(String url, String type, String category) {
        return fetchCategory(url, type, category);
    }

    /** A category's items from the network, the cache not read. */
    public static String getNetworkData(String url, String type, String category) {
        // Skips the cache read only; a long enough reply still overwrites the cached entry.
        return fetchCategoryData(url, type, category, false);
    }

    /** A category's items less those named in excluded (comma separated). */
    public static String getDataExcluding(String url, String type, String category, String excluded) {
        return fetchFilteredCategory(url, type, category, excluded);
    }

    public static String getTemplateList(String url, String type, String category, int page) {
        return fetchPagedByCategory(url, type, category, page);
    }

    /**
     * The text is sent as the search field, so these results are never cached.
     */
    public static String searchTemplateList(String url, String type, String text, int page) {
        return searchPaged(url, type, text, page);
    }

    /**
     * Music pages are always fetched fresh and never stored in the cache.
     */
    public static String getMusicList(String url, String type, String category, int page) {
        return fetchPageUncached(url, type, category, page);
    }
}
