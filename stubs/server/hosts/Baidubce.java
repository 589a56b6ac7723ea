// Stand-in for the body segmentation service (aip.baidubce.com, asked by com.dalmeren.koutu): its access token and
// body_seg, a plain model that finds no person in a picture.
package server.hosts;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.Base64;
import java.util.UUID;

import server.Call;
import server.Host;
import server.Plain;

/**
 * oauth/2.0/token issues a token for client credentials (kept in tokens.json); body_seg takes an issued token and
 * a Base64 picture and answers that it found no person: person_num 0, a label map of zeros and a transparent
 * foreground, both of the picture's size. Errors come as the service's error fields, with HTTP 200.
 */
public class Baidubce implements Host {
    private static final long EXPIRES_IN = 2592000;
    private long logId;

    @Override
    public synchronized boolean handle(Call call) throws IOException {
        if (call.path().equals("/oauth/2.0/token")) {
            token(call);
        } else if (call.path().equals("/rest/2.0/image-classify/v1/body_seg")) {
            segment(call);
        } else {
            return false;
        }
        return true;
    }

    private void token(Call call) throws IOException {
        JsonObject answer = new JsonObject();
        String client = call.param("client_id");
        if (!"client_credentials".equals(call.param("grant_type"))) {
            answer.addProperty("error", "unsupported_grant_type");
            answer.addProperty("error_description", "The authorization grant type is not supported");
        } else if (client == null || client.isEmpty() || call.param("client_secret") == null
                || call.param("client_secret").isEmpty()) {
            answer.addProperty("error", "invalid_client");
            answer.addProperty("error_description", "unknown client id");
        } else {
            JsonObject tokens = call.load("tokens.json", new JsonObject()).getAsJsonObject();
            String token = "24." + UUID.randomUUID().toString().replace("-", "") + "." + EXPIRES_IN;
            JsonObject grant = new JsonObject();
            grant.addProperty("client_id", client);
            grant.addProperty("expires", System.currentTimeMillis() + EXPIRES_IN * 1000);
            tokens.add(token, grant);
            call.save("tokens.json", tokens);
            answer.addProperty("access_token", token);
            answer.addProperty("expires_in", EXPIRES_IN);
        }
        call.reply(200, answer);
    }

    private void segment(Call call) throws IOException {
        JsonObject answer = new JsonObject();
        answer.addProperty("log_id", ++logId);
        JsonElement grant = call.load("tokens.json", new JsonObject()).getAsJsonObject()
                .get(String.valueOf(call.param("access_token")));
        int[] size = null;
        if (grant == null || grant.getAsJsonObject().get("expires").getAsLong() < System.currentTimeMillis()) {
            error(answer, 110, "Access token invalid or no longer valid");
        } else if (call.param("image") == null || call.param("image").isEmpty()) {
            error(answer, 216100, "invalid param");
        } else if ((size = picture(call.param("image"))) == null) {
            error(answer, 216201, "image format error");
        } else {
            answer.addProperty("person_num", 0);
            answer.addProperty("labelmap", Plain.emptyPng(size, BufferedImage.TYPE_BYTE_GRAY));
            answer.addProperty("foreground", Plain.emptyPng(size, BufferedImage.TYPE_INT_ARGB));
        }
        call.reply(200, answer);
    }

    private static int[] picture(String base64) {
        try {
            return Plain.size(Base64.getMimeDecoder().decode(base64));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static void error(JsonObject answer, int code, String message) {
        answer.addProperty("error_code", code);
        answer.addProperty("error_msg", message);
    }
}
