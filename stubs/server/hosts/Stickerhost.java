// Stand-in for the sticker server files.stickerhost.example (ResourceRequest.getStickerTypeList/getStickerDataList).
package server.hosts;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;

import server.Call;
import server.Host;

/**
 * Data: stickers.json, {"types":[{id,name,icon_checked,icon_unchecked}],"data":[{id,name,file,cover,...,category}]}.
 * typeData answers the sticker types, appData the stickers of the posted category (a type's id).
 */
public class Stickerhost implements Host {
    private static final String BASE = "/filemanage2/public/filemanage/file/";

    @Override
    public boolean handle(Call call) throws IOException {
        if (!call.path().startsWith(BASE)) {
            return false;
        }
        JsonObject stickers = call.load("stickers.json").getAsJsonObject();
        switch (call.path().substring(BASE.length())) {
            case "typeData":
                call.result(0, "ok", stickers.get("types"));
                return true;
            case "appData":
                String category = call.param("category");
                call.result(0, "ok", category == null || category.isEmpty() ? new JsonArray()
                        : Call.where(stickers.getAsJsonArray("data"), "category", category));
                return true;
            default:
                return false;
        }
    }
}
