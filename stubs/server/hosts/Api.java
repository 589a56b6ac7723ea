// Stand-in for the app's own API (api.example, com.solvalin.wordsaying.request.RequestClient): versions, plans,
// feedback and profiles from its data folder; sign-in is a sign-in service (it refuses), orders are billing (unpaid).
package server.hosts;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;

import server.Call;
import server.Host;

/**
 * Data: latest.json (the latest version), plans.json (the VIP plans), folks.json (profile by X-Auth-Token).
 * Kept: feedback.json (each post), folks.json (profile changes), orders.json (orders, all unpaid).
 */
public class Api implements Host {
    private static final String ORDER = "/api/v1/servicePlan/";

    @Override
    public synchronized boolean handle(Call call) throws IOException {
        String path = call.path();
        if (path.equals("/api/v1/appVersion/latest")) {
            call.result(0, "ok", call.load("latest.json"));
        } else if (path.equals("/api/v1/plan")) {
            call.result(0, "ok", call.load("plans.json"));
        } else if (path.equals("/api/v1/feedback")) {
            JsonObject post = call.json();
            if (post == null || !post.has("content") || post.get("content").getAsString().trim().isEmpty()) {
                call.result(400, "反馈内容不能为空", null);
                return true;
            }
            JsonArray all = call.load("feedback.json", new JsonArray()).getAsJsonArray();
            post.addProperty("token", call.header("X-Auth-Token"));
            post.addProperty("time", System.currentTimeMillis());
            all.add(post);
            call.save("feedback.json", all);
            call.result(0, "ok", null);
        } else if (path.equals("/api/v1/folk/me") || path.equals("/api/v1/folk")) {
            JsonObject folks = call.load("folks.json").getAsJsonObject();
            String token = call.header("X-Auth-Token");
            JsonElement folk = token == null ? null : folks.get(token);
            if (folk == null) {
                call.result(401, "请先登录", null);
            } else if (path.equals("/api/v1/folk/me")) {
                call.result(0, "ok", folk);
            } else {
                // A profile change: the fields the body sets replace the stored ones.
                for (String field : new String[]{"nickname", "portrait", "gender", "motto"}) {
                    if (call.param(field) != null) {
                        folk.getAsJsonObject().addProperty(field, call.param(field));
                    }
                }
                call.save("folks.json", folks);
                call.result(0, "ok", folk.getAsJsonObject().get("id").getAsString());
            }
        } else if (path.startsWith("/api/v1/oauth/")) {
            call.result(403, "登录服务不可用", null);
        } else if (path.startsWith(ORDER) && path.contains("/action/payWith")) {
            order(call, path.substring(ORDER.length(), path.indexOf("/action/")), path.endsWith("payWithWechat"));
        } else {
            return false;
        }
        return true;
    }

    /** Places an order for the plan: kept unpaid, answered with what the pay service needs to start (no signature). */
    private void order(Call call, String planId, boolean wechat) throws IOException {
        JsonArray plans = Call.where(call.load("plans.json").getAsJsonArray(), "id", planId);
        if (plans.size() == 0) {
            call.result(404, "没有这个服务", null);
            return;
        }
        JsonObject plan = plans.get(0).getAsJsonObject();
        JsonArray orders = call.load("orders.json", new JsonArray()).getAsJsonArray();
        String id = String.valueOf(orders.size() + 1);
        JsonObject order = new JsonObject();
        order.addProperty("id", id);
        order.addProperty("plan", planId);
        order.addProperty("amount", plan.get("realPrice").getAsDouble());
        order.addProperty("token", call.header("X-Auth-Token"));
        order.addProperty("deviceInfo", call.param("deviceInfo"));
        order.addProperty("status", "UNPAID");
        orders.add(order);
        call.save("orders.json", orders);
        if (wechat) {
            JsonObject pay = new JsonObject();
            pay.addProperty("prepayid", id);
            pay.addProperty("noncestr", id);
            pay.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            call.result(0, "ok", pay);
        } else {
            call.result(0, "ok", "out_trade_no=" + id + "&total_amount=" + plan.get("realPrice").getAsDouble()
                    + "&subject=" + plan.get("name").getAsString());
        }
    }
}
