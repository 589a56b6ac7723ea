// Stand-in for the content server www.contentbackend.example (com.dalmeren.request.ResourceRequest): the material,
// face, cartoon, background-picture and course lists, font addresses and the user's video products; and its model
// services and uploads: long text to voice, face swap, picture cut-out, and the upload token.
package server.hosts;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import server.Call;
import server.Host;
import server.Plain;

/**
 * Data: KIND.json for material, face, donghua, bgPic and teach, each {"categories":[...],"items":[...]} (material
 * also "defaultStory", the id of the default story template; donghua also "xilie", the role series); fonts.json
 * (name and url of each font); products.json (video products, none at first). Lists are filtered by the request's
 * category (its title; empty for all) and paged by page (from 0) and pageSize. Kept: KIND.json with the use counts,
 * products.json.
 *
 * Plain models: a long text is said in silence (an MP3 as long as the text takes to say, ready at once), the
 * face swap finds no face in the photo, the cut-out finds no subject (a transparent picture of the upload's
 * size). Kept: voice/N.mp3 and longText.json (each long text task), face/N and face.json (each face photo),
 * uploadAuth.json (each upload token issued).
 */
public class Contentbackend implements Host {
    private int next;

    @Override
    public synchronized boolean handle(Call call) throws IOException {
        return lists(call) || services(call);
    }

    private boolean lists(Call call) throws IOException {
        String[] parts = call.path().substring(1).split("/");
        if (parts.length != 2) {
            return false;
        }
        String kind = parts[0];
        String action = parts[1];
        if (kind.equals("videoProduct")) {
            return product(call, action);
        }
        if (kind.equals("font") && action.equals("getFonts")) {
            fonts(call);
            return true;
        }
        JsonElement data = call.load(kind + ".json");
        if (data == null) {
            return false;
        }
        JsonObject lists = data.getAsJsonObject();
        JsonArray items = lists.getAsJsonArray("items");
        switch (action) {
            case "getCategoryList":
            case "getTemplateCategoryList":
                JsonArray categories = lists.getAsJsonArray("categories");
                if (call.param("wh_type", -1) != -1) {
                    categories = Call.where(categories, "wh_type", call.param("wh_type"));
                }
                call.result(0, "ok", Call.where(categories, "xilie", call.param("xilie")));
                break;
            case "getXiLieList":
                call.result(0, "ok", lists.get("xilie"));
                break;
            case "getTemplateList":
            case "getSimpleList":
            case "getList":
                page(call, Call.where(items, "category", call.param("category")));
                break;
            case "getDefaultStoryTemplate":
                JsonArray story = Call.where(items, "id", lists.get("defaultStory").getAsString());
                call.result(0, "ok", story.size() == 0 ? null : story.get(0));
                break;
            case "addUseCount":
                JsonArray used = Call.where(items, "id", call.param("id"));
                if (used.size() == 0) {
                    call.result(404, "没有这个素材", null);
                    break;
                }
                JsonObject item = used.get(0).getAsJsonObject();
                item.addProperty("use_count", (item.has("use_count") ? item.get("use_count").getAsInt() : 0) + 1);
                call.save(kind + ".json", lists);
                call.result(0, "ok", null);
                break;
            default:
                return false;
        }
        return true;
    }

    /** One page of the items, with its pageInfo (page, pageSize, total). */
    private static void page(Call call, JsonArray items) throws IOException {
        int page = call.param("page", 0);
        int size = call.param("pageSize", 20);
        JsonObject info = new JsonObject();
        info.addProperty("page", page);
        info.addProperty("pageSize", size);
        info.addProperty("total", items.size());
        JsonObject answer = new JsonObject();
        answer.addProperty("code", 0);
        answer.addProperty("message", "ok");
        answer.add("data", Call.page(items, page, size));
        answer.add("pageInfo", info);
        call.reply(200, answer);
    }

    /** The address of each named font that the data folder has. */
    private static void fonts(Call call) throws IOException {
        JsonArray known = call.load("fonts.json").getAsJsonArray();
        JsonArray found = new JsonArray();
        String names = call.param("names");
        if (names != null && names.trim().startsWith("[")) {
            for (JsonElement name : JsonParser.parseString(names).getAsJsonArray()) {
                found.addAll(Call.where(known, "name", name.getAsString()));
            }
        }
        call.result(0, "ok", found);
    }

    /** The user's video products: created empty, filled in, listed by their owner's token; hot ones for all. */
    private static boolean product(Call call, String action) throws IOException {
        JsonArray products = call.load("products.json", new JsonArray()).getAsJsonArray();
        switch (action) {
            case "createEmptyInfo":
                JsonObject product = new JsonObject();
                product.addProperty("id", products.size() + 1);
                product.addProperty("userId", call.param("userId"));
                product.addProperty("token", String.valueOf(call.header("X-Auth-Token")));
                product.addProperty("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date()));
                product.addProperty("state", 0);
                product.addProperty("hot", 0);
                products.add(product);
                call.save("products.json", products);
                call.result(0, "ok", products.size());
                break;
            case "updateInfo":
                JsonArray own = Call.where(Call.where(products, "id", call.param("id")),
                        "token", String.valueOf(call.header("X-Auth-Token")));
                if (own.size() == 0) {
                    call.result(404, "没有这个作品", 0);
                    break;
                }
                JsonObject updated = own.get(0).getAsJsonObject();
                for (String field : new String[]{"previewPic", "previewVideo", "zipUrl"}) {
                    updated.addProperty(field, call.param(field));
                }
                updated.addProperty("width", call.param("width", 0));
                updated.addProperty("height", call.param("height", 0));
                updated.addProperty("state", 1);
                call.save("products.json", products);
                call.result(0, "ok", updated.get("id").getAsInt());
                break;
            case "getList":
                page(call, Call.where(products, "token", String.valueOf(call.header("X-Auth-Token"))));
                break;
            case "getHotProducts":
                call.result(0, "ok", Call.where(products, "hot", "1"));
                break;
            default:
                return false;
        }
        return true;
    }
    private boolean services(Call call) throws IOException {
        switch (call.path()) {
            case "/textVoice/longText2":
                longText(call);
                break;
            case "/textVoice/getResult":
                JsonElement task = call.load("longText.json", new JsonObject()).getAsJsonObject()
                        .get(String.valueOf(call.param("task_id")));
                if (task == null) {
                    call.result(404, "合成任务不存在", null);
                } else {
                    call.result(0, "ok", call.fileUrl(task.getAsJsonObject().get("file").getAsString()));
                }
                break;
            case "/face/huan":
                faceSwap(call);
                break;
            case "/face/getResult":
                if (!call.load("face.json", new JsonObject()).getAsJsonObject()
                        .has(String.valueOf(call.param("taskId")))) {
                    call.result(404, "换脸任务不存在", null);
                } else {
                    JsonObject video = new JsonObject();
                    video.addProperty("state", 2);
                    call.result(0, "未检测到人脸", video);
                }
                break;
            case "/face/pikaAn":
                int[] size = Plain.size(call.upload("file"));
                if (size == null) {
                    call.result(400, "图片无法识别", null);
                } else {
                    call.result(0, "ok", Plain.emptyPng(size, BufferedImage.TYPE_INT_ARGB));
                }
                break;
            case "/videoProduct/getQiNiuUploadAuth":
                uploadAuth(call);
                break;
            default:
                return false;
        }
        return true;
    }

    /** A text with speechRate and voice: said at once; answered with the task's ids. */
    private void longText(Call call) throws IOException {
        String text = call.param("text");
        if (text == null || text.trim().isEmpty()) {
            call.result(400, "合成文本不能为空", null);
            return;
        }
        String id = String.valueOf(++next);
        String file = "voice/" + id + ".mp3";
        call.write(file, Plain.mp3(Plain.speechMillis(text, call.param("speechRate", 0))));
        JsonObject tasks = call.load("longText.json", new JsonObject()).getAsJsonObject();
        JsonObject task = new JsonObject();
        task.addProperty("task_id", id);
        task.addProperty("request_id", UUID.randomUUID().toString());
        task.addProperty("voice", call.param("voice"));
        tasks.add(id, task.deepCopy());
        tasks.getAsJsonObject(id).addProperty("file", file);
        call.save("longText.json", tasks);
        call.result(0, "ok", task);
    }

    /** A photo (Base64) for the face material faceId: kept, answered with its task id. */
    private void faceSwap(Call call) throws IOException {
        byte[] photo;
        try {
            photo = Base64.getMimeDecoder().decode(String.valueOf(call.param("Image")));
        } catch (IllegalArgumentException e) {
            photo = null;
        }
        if (photo == null || photo.length == 0 || call.param("faceId") == null) {
            call.result(0, "请上传人脸照片", 0);
            return;
        }
        int id = ++next;
        call.write("face/" + id, photo);
        JsonObject tasks = call.load("face.json", new JsonObject()).getAsJsonObject();
        JsonObject task = new JsonObject();
        task.addProperty("faceId", call.param("faceId"));
        task.addProperty("packageName", call.param("packageName"));
        tasks.add(String.valueOf(id), task);
        call.save("face.json", tasks);
        call.result(0, "ok", id);
    }

    private void uploadAuth(Call call) throws IOException {
        JsonObject issued = call.load("uploadAuth.json", new JsonObject()).getAsJsonObject();
        String token = UUID.randomUUID().toString();
        JsonObject grant = new JsonObject();
        grant.addProperty("packageName", call.param("packageName"));
        grant.addProperty("appName", call.param("appName"));
        grant.addProperty("time", System.currentTimeMillis());
        issued.add(token, grant);
        call.save("uploadAuth.json", issued);
        call.result(0, "ok", token);
    }
}
