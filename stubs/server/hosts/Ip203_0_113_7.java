// Stand-in for the lyric search at the fixed address 203.0.113.7 (ResourceRequest.searchMusic), reached only through
// the server setting.
package server.hosts;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;

import server.Call;
import server.Host;

/**
 * Data: songs.json, [{id,name,author,url,cover,lyric}]. api.php?m=music&a=searchlrc&text=... answers the songs whose
 * name or author holds the text, twice: as "items" (the music list's fields) and as "songs" (the lyric list's id,
 * title, artistName, lyric).
 */
public class Ip203_0_113_7 implements Host {

    @Override
    public boolean handle(Call call) throws IOException {
        if (!call.path().equals("/api.php") || !"music".equals(call.param("m")) || !"searchlrc".equals(call.param("a"))) {
            return false;
        }
        JsonArray all = call.load("songs.json").getAsJsonArray();
        JsonArray items = Call.search(all, "name", call.param("text"));
        for (JsonElement song : Call.search(all, "author", call.param("text"))) {
            if (!items.contains(song)) {
                items.add(song);
            }
        }
        JsonArray songs = new JsonArray();
        for (JsonElement item : items) {
            JsonObject from = item.getAsJsonObject();
            JsonObject song = new JsonObject();
            song.add("id", from.get("id"));
            song.add("title", from.get("name"));
            song.add("artistName", from.get("author"));
            song.add("lyric", from.get("lyric"));
            songs.add(song);
        }
        JsonObject answer = new JsonObject();
        answer.add("items", items);
        answer.add("songs", songs);
        call.reply(200, answer);
        return true;
    }
}
