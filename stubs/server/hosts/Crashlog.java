// Stand-in for the crash log service (www.crashlog.example crashLog/addOne, posted by com.dalmeren.ui.DalmerenUI's
// crash handler): each report is accepted and kept.
package server.hosts;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;

import server.Call;
import server.Host;

/** Kept: crashLogs.json, each report's content, deviceInfo, version and packageName with its time. */
public class Crashlog implements Host {

    @Override
    public synchronized boolean handle(Call call) throws IOException {
        if (!call.path().equals("/crashLog/addOne")) {
            return false;
        }
        String content = call.param("content");
        if (content == null || content.trim().isEmpty()) {
            call.result(400, "日志内容不能为空", null);
            return true;
        }
        JsonArray logs = call.load("crashLogs.json", new JsonArray()).getAsJsonArray();
        JsonObject log = new JsonObject();
        for (String field : new String[]{"content", "deviceInfo", "version", "packageName"}) {
            log.addProperty(field, call.param(field));
        }
        log.addProperty("time", System.currentTimeMillis());
        logs.add(log);
        call.save("crashLogs.json", logs);
        call.result(0, "ok", null);
        return true;
    }
}
