// Stand-in for the module switch service (modules.example appModule/getState, asked by the function list).
package server.hosts;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.Calendar;

import server.Call;
import server.Host;

/**
 * Data: modules.json, the state of each module by name: policyState (1: open to VIP users, and to all at night)
 * and data (the open state under any other policy). Night is 22:00 to 6:00 on this machine's clock.
 */
public class Modules implements Host {

    @Override
    public boolean handle(Call call) throws IOException {
        if (!call.path().equals("/appModule/getState")) {
            return false;
        }
        JsonElement module = call.load("modules.json").getAsJsonObject().get(String.valueOf(call.param("moduleName")));
        if (module == null) {
            call.result(404, "没有这个模块", 0);
            return true;
        }
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        JsonObject answer = module.getAsJsonObject().deepCopy();
        answer.addProperty("code", 0);
        answer.addProperty("message", "ok");
        answer.addProperty("night", hour >= 22 || hour < 6);
        call.reply(200, answer);
        return true;
    }
}
