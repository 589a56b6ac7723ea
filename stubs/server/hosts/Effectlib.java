// Stand-in for the video engine's resource list service (vesystem.effectlib.com api/v1/file/list, the address in
// com.dalmeren.rd.ConfigData that the editor's configuration takes): categories and items of each kind of resource.
package server.hosts;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import server.Call;
import server.Host;

/**
 * Data: TYPE.json for each kind (type=videoae: AE templates; the editor panels' kinds: stickers, filter_cube,
 * cloud_music, audio, specialeffects, transition, sub_title, text_template, font_family_2, animate2, ani_sticker,
 * ani_subtitle, bg_style, doodleeffect, particle, mask_shape, templateapi_theme; the cover's templatecover and paint;
 * the lite text panel's font, with font_family_2's files; the album's cloud_video; the camera's recorderAE and particle;
 * their files in files/TYPE/), {"categories": [{id,
 * name}], "items": [{id, category, name, ...}]}. Without a category (or search) the answer is the categories, or the
 * items of a kind listed without categories (paint, font); with one, that category's items (or those whose name holds the
 * search text) less the ids in disabled, a page of limit items (page_num or page, from 1) with current_page and
 * last_page when paged.
 */
public class Effectlib implements Host {

    @Override
    public boolean handle(Call call) throws IOException {
        if (!call.path().equals("/api/v1/file/list")) {
            return false;
        }
        JsonElement kind = call.param("type") == null || call.param("type").contains("/") ? null
                : call.load(call.param("type") + ".json");
        JsonObject answer = new JsonObject();
        answer.addProperty("code", 0);
        if (kind == null) {
            answer.add("data", new JsonArray());
        } else if (call.param("category") == null && call.param("search") == null) {
            JsonObject lists = kind.getAsJsonObject();
            answer.add("data", lists.has("categories") ? lists.get("categories") : lists.get("items"));
        } else {
            JsonArray items = kind.getAsJsonObject().getAsJsonArray("items");
            items = call.param("search") != null ? Call.search(items, "name", call.param("search"))
                    : Call.where(items, "category", call.param("category"));
            List<String> disabled = Arrays.asList(String.valueOf(call.param("disabled")).split(","));
            JsonArray left = new JsonArray();
            for (JsonElement item : items) {
                if (!disabled.contains(item.getAsJsonObject().get("id").getAsString())) {
                    left.add(item);
                }
            }
            int page = call.param("page_num", call.param("page", 0));
            if (page <= 0) {
                answer.add("data", left);
            } else {
                int limit = Math.max(1, call.param("limit", 20));
                JsonObject data = new JsonObject();
                data.addProperty("current_page", page);
                data.addProperty("last_page", Math.max(1, (left.size() + limit - 1) / limit));
                data.add("data", Call.page(left, page - 1, limit));
                answer.add("data", data);
            }
        }
        call.reply(200, answer);
        return true;
    }
}
