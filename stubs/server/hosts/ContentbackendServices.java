// Stand-in for the model services and uploads of www.contentbackend.example (com.dalmeren.request.ResourceRequest),
// the paths its lists' handler leaves: long text to voice, face swap, picture cut-out, and the upload token.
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
 * Plain models: a long text is said in silence (an MP3 as long as the text takes to say, ready at once), the
 * face swap finds no face in the photo, the cut-out finds no subject (a transparent picture of the upload's
 * size). Kept: voice/N.mp3 and longText.json (each long text task), face/N and face.json (each face photo),
 * uploadAuth.json (each upload token issued).
 */
public class ContentbackendServices implements Host {
    private int next;

    @Override
    public synchronized boolean handle(Call call) throws IOException {
        switch (call.path()) {
            case "/textVoice/longText2":
                longText(call);
                break;
            case "/textVoice/getResult":
                JsonElement task = load(call, "longText.json").get(String.valueOf(call.param("task_id")));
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
                if (!load(call, "face.json").has(String.valueOf(call.param("taskId")))) {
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
        JsonObject tasks = load(call, "longText.json");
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
        JsonObject tasks = load(call, "face.json");
        JsonObject task = new JsonObject();
        task.addProperty("faceId", call.param("faceId"));
        task.addProperty("packageName", call.param("packageName"));
        tasks.add(String.valueOf(id), task);
        call.save("face.json", tasks);
        call.result(0, "ok", id);
    }

    private void uploadAuth(Call call) throws IOException {
        JsonObject issued = load(call, "uploadAuth.json");
        String token = UUID.randomUUID().toString();
        JsonObject grant = new JsonObject();
        grant.addProperty("packageName", call.param("packageName"));
        grant.addProperty("appName", call.param("appName"));
        grant.addProperty("time", System.currentTimeMillis());
        issued.add(token, grant);
        call.save("uploadAuth.json", issued);
        call.result(0, "ok", token);
    }

    private static JsonObject load(Call call, String name) throws IOException {
        JsonElement kept = call.load(name);
        return kept == null ? new JsonObject() : kept.getAsJsonObject();
    }
}
