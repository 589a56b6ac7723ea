// Stand-in for the content lists of the appvendor hosts (tts.appvendor.example, ResourceRequest's base address, and
// media.appvendor.example): background videos and pictures, AE templates, hand-draw images, text styles, lyrics and
// the recommended music. The other paths of these hosts are the services' handler's (Appvendor).
package server.hosts;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;

import server.Call;
import server.Host;

/**
 * Data (folder of the host asked): bgvideo.json and bgImage.json (backgrounds by category), aeModels.json (AE
 * templates by categoryId), handdraw.json ({"categories":[{id,name}],"images":[{id,cover,bgUrl,category,tags}]}),
 * styles.json (text styles by category), lyrics.json (songs with their lyric), music.json (recommended songs by
 * category). Pages run from 0; an empty category means all.
 */
public class AppvendorLists implements Host {

    @Override
    public boolean handle(Call call) throws IOException {
        switch (call.path()) {
            case "/api/v1/bgvideo":
            case "/api/v1/bgImage":
            case "/api/v1/StyleTemplate":
            case "/api/v1/music":
                String file = call.path().equals("/api/v1/StyleTemplate") ? "styles.json"
                        : call.path().substring("/api/v1/".length()) + ".json";
                JsonElement all = call.load(file);
                if (all == null) {
                    return false;
                }
                content(call, Call.where(all.getAsJsonArray(), "category", call.param("category")));
                return true;
            case "/api/v1/aeModel/enabled":
                content(call, Call.where(call.load("aeModels.json").getAsJsonArray(), "categoryId",
                        call.param("category")));
                return true;
            case "/api/v1/HandDrawImage/categories":
                call.result(0, "ok", handDraw(call).get("categories"));
                return true;
            case "/api/v1/HandDrawImage":
                content(call, Call.where(handDraw(call).getAsJsonArray("images"), "category", call.param("category")));
                return true;
            case "/api/v1/HandDrawImage/search":
                JsonArray found = Call.search(handDraw(call).getAsJsonArray("images"), "tags", call.param("tag"));
                call.result(0, "ok", Call.page(found, call.param("page", 0), call.param("size", 20)));
                return true;
            case "/api/v1/lyric":
                JsonArray songs = call.load("lyrics.json").getAsJsonArray();
                JsonArray matches = Call.search(songs, "title", call.param("content"));
                for (JsonElement song : Call.search(songs, "artistName", call.param("content"))) {
                    if (!matches.contains(song)) {
                        matches.add(song);
                    }
                }
                content(call, matches);
                return true;
            default:
                return false;
        }
    }

    private static JsonObject handDraw(Call call) throws IOException {
        return call.load("handdraw.json").getAsJsonObject();
    }

    /** A page of the items (page from 0, size) as {"content":[...],"last":...}. */
    private static void content(Call call, JsonArray items) throws IOException {
        int page = call.param("page", 0);
        int size = call.param("size", 20);
        JsonObject data = new JsonObject();
        data.add("content", Call.page(items, page, size));
        data.addProperty("last", (page + 1) * size >= items.size());
        call.result(0, "ok", data);
    }
}
