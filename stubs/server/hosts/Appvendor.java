// Stand-in for the appvendor hosts (tts.appvendor.example, the base address of com.dalmeren.request.ResourceRequest,
// and media.appvendor.example): the model services (text to voice, speech to text, translation, video link
// extraction) and the content lists (background videos and pictures, AE templates, hand-draw images, text styles,
// lyrics and the recommended music).
package server.hosts;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import server.Call;
import server.Host;
import server.Plain;

/**
 * Plain models: a voice says the text in silence (an MP3 or WAV as long as the text takes to say), the speech
 * recognizer hears nothing in an upload, the translator finds no translation. Data: watermark.json, the videos
 * that link extraction knows, by item id ({"ID": {"video_url": ...}}). Kept: voice/N.mp3 (each synthesis),
 * listen/N and listen.json (each upload to recognize).
 *
 * Lists: bgvideo.json and bgImage.json (backgrounds by category), aeModels.json (AE templates by categoryId),
 * handdraw.json ({"categories":[{id,name}],"images":[{id,cover,bgUrl,category,tags}]}), styles.json (text styles
 * by category), lyrics.json (songs with their lyric), music.json (recommended songs by category). Pages run from
 * 0; an empty category means all.
 */
public class Appvendor implements Host {
    private int next;

    @Override
    public synchronized boolean handle(Call call) throws IOException {
        return services(call) || lists(call);
    }

    private boolean services(Call call) throws IOException {
        switch (call.path()) {
            case "/api/v1/voice/transferFromWord":
                speak(call, new String(call.body(), StandardCharsets.UTF_8));
                break;
            case "/api/v1/alivoice/transferFromWord":
                speak(call, Plain.decrypt(call.body()));
                break;
            case "/api/v1/voice/xfrtasr/v2":
            case "/api/v1/voice/listen":
                listen(call);
                break;
            case "/api/v1/voice/result":
                heard(call);
                break;
            case "/api/v1/translate/xf":
                translate(call);
                break;
            case "/api/v1/watermark/default":
                extract(call);
                break;
            default:
                return false;
        }
        return true;
    }

    /** A TtsRequest as JSON (sentence, format, speechRate, sampleRate): the audio itself, or an error frame. */
    private void speak(Call call, String body) throws IOException {
        JsonObject request = null;
        try {
            request = JsonParser.parseString(String.valueOf(body)).getAsJsonObject();
        } catch (RuntimeException e) {
            // Not a request: no text to say.
        }
        String sentence = request == null || !request.has("sentence") ? "" : request.get("sentence").getAsString();
        if (sentence.trim().isEmpty()) {
            call.result(400, "合成文本不能为空", null);
            return;
        }
        long millis = Plain.speechMillis(sentence, request.has("speechRate") ? request.get("speechRate").getAsInt() : 0);
        boolean wav = request.has("format") && "wav".equalsIgnoreCase(request.get("format").getAsString());
        int rate = request.has("sampleRate") ? Integer.parseInt(request.get("sampleRate").getAsString()) : 16000;
        String name = "voice/" + (++next) + (wav ? ".wav" : ".mp3");
        call.write(name, wav ? Plain.wav(millis, rate) : Plain.mp3(millis));
        call.file(name);
    }

    /** An audio upload to recognize: kept, answered with its task id. */
    private void listen(Call call) throws IOException {
        byte[] audio = call.upload("file");
        if (audio == null || audio.length == 0) {
            call.result(400, "音频文件不能为空", null);
            return;
        }
        String id = String.valueOf(++next);
        call.write("listen/" + id, audio);
        JsonObject tasks = call.load("listen.json", new JsonObject()).getAsJsonObject();
        JsonObject task = new JsonObject();
        task.addProperty("bytes", audio.length);
        task.addProperty("time", System.currentTimeMillis());
        tasks.add(id, task);
        call.save("listen.json", tasks);
        call.result(0, "ok", id);
    }

    /** What the recognizer heard in the task's audio: it has finished and heard no words. */
    private void heard(Call call) throws IOException {
        String id = call.param("taskId");
        if (id == null || !call.load("listen.json", new JsonObject()).getAsJsonObject().has(id)) {
            call.result(404, "转换任务不存在", null);
            return;
        }
        JsonObject data = new JsonObject();
        data.addProperty("finished", true);
        data.add("result", new JsonArray());
        call.result(0, "ok", data);
    }

    /** A TranslateParams body: answered with the source and no translation found. */
    private void translate(Call call) throws IOException {
        String source = call.param("source");
        if (source == null || source.trim().isEmpty() || call.param("toLang") == null) {
            call.result(400, "翻译内容不能为空", null);
            return;
        }
        JsonObject data = new JsonObject();
        data.addProperty("source", source);
        data.addProperty("fromLang", call.param("fromLang"));
        data.addProperty("toLang", call.param("toLang"));
        data.addProperty("destination", "");
        call.result(0, "ok", data);
    }

    /** A share link: the stored video whose item id is one of the link's path segments or query values. */
    private void extract(Call call) throws IOException {
        JsonElement videos = call.load("watermark.json");
        for (String part : parts(call.param("url"))) {
            if (videos != null && videos.getAsJsonObject().has(part)) {
                call.result(0, "ok", videos.getAsJsonObject().get(part));
                return;
            }
        }
        call.result(400, "解析失败，请检查链接是否正确", null);
    }

    private static List<String> parts(String link) {
        List<String> parts = new ArrayList<>();
        try {
            URI uri = new URI(link == null ? "" : link.trim());
            for (String segment : String.valueOf(uri.getPath()).split("/")) {
                parts.add(segment);
            }
            if (uri.getQuery() != null) {
                for (String pair : uri.getQuery().split("&")) {
                    parts.add(pair.substring(pair.indexOf('=') + 1));
                }
            }
        } catch (Exception e) {
            // Not a link: no item id.
        }
        return parts;
    }

    private boolean lists(Call call) throws IOException {
        switch (call.path()) {
            case "/api/v1/bgvideo":
            case "/api/v1/bgImage":
            case "/api/v1/StyleTemplate":
            case "/api/v1/music":
                String file = call.path().equals("/api/v1/StyleTemplate") ? "styles.json"
                        : call.path().substring("/api/v1/".length()) + ".json";
                JsonElement all = call.load(file);
                if (all == null) {
                    return false;
                }
                content(call, Call.where(all.getAsJsonArray(), "category", call.param("category")));
                return true;
            case "/api/v1/aeModel/enabled":
                content(call, Call.where(call.load("aeModels.json").getAsJsonArray(), "categoryId",
                        call.param("category")));
                return true;
            case "/api/v1/HandDrawImage/categories":
                call.result(0, "ok", handDraw(call).get("categories"));
                return true;
            case "/api/v1/HandDrawImage":
                content(call, Call.where(handDraw(call).getAsJsonArray("images"), "category", call.param("category")));
                return true;
            case "/api/v1/HandDrawImage/search":
                JsonArray found = Call.search(handDraw(call).getAsJsonArray("images"), "tags", call.param("tag"));
                call.result(0, "ok", Call.page(found, call.param("page", 0), call.param("size", 20)));
                return true;
            case "/api/v1/lyric":
                JsonArray songs = call.load("lyrics.json").getAsJsonArray();
                JsonArray matches = Call.search(songs, "title", call.param("content"));
                for (JsonElement song : Call.search(songs, "artistName", call.param("content"))) {
                    if (!matches.contains(song)) {
                        matches.add(song);
                    }
                }
                content(call, matches);
                return true;
            default:
                return false;
        }
    }

    private static JsonObject handDraw(Call call) throws IOException {
        return call.load("handdraw.json").getAsJsonObject();
    }

    /** A page of the items (page from 0, size) as {"content":[...],"last":...}. */
    private static void content(Call call, JsonArray items) throws IOException {
        int page = call.param("page", 0);
        int size = call.param("size", 20);
        JsonObject data = new JsonObject();
        data.add("content", Call.page(items, page, size));
        data.addProperty("last", (page + 1) * size >= items.size());
        call.result(0, "ok", data);
    }
}
