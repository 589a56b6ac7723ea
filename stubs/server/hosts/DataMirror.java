// Stand-in for the engine's list mirror (www.data-mirror.example rdData/get and rdData/add, asked by app/media/RemoteData).
package server.hosts;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;

import server.Call;
import server.Host;

/**
 * Keeps the lists the app adds (rdData/add: url, type and the request's other fields, with the data) and answers
 * rdData/get for the same url, type and fields with the kept data, or with nothing. Kept: mirror.json.
 */
public class DataMirror implements Host {
    private static final String[] FIELDS = {"url", "type", "category", "pageNum", "search", "verMin", "disabled"};

    @Override
    public synchronized boolean handle(Call call) throws IOException {
        JsonObject mirror = call.load("mirror.json", new JsonObject()).getAsJsonObject();
        StringBuilder key = new StringBuilder();
        for (String field : FIELDS) {
            key.append(field).append('=').append(call.param(field) == null ? "" : call.param(field)).append('&');
        }
        if (call.path().equals("/rdData/get")) {
            JsonElement data = mirror.get(key.toString());
            call.replyText(200, data == null ? null : data.getAsString());
        } else if (call.path().equals("/rdData/add")) {
            String data = call.param("data");
            if (data != null && !data.isEmpty()) {
                mirror.addProperty(key.toString(), data);
                call.save("mirror.json", mirror);
            }
            call.reply(200, null);
        } else {
            return false;
        }
        return true;
    }
}
