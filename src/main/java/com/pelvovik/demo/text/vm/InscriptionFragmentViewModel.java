/*
 * loadInscriptions picks the asset by type, reads it whole into a string with readText, parses it
 * with parse, and publishes the list through setValue. Because setValue is used, loadInscriptions
 * must be called on the main thread. parse and readText are static and keep no state, so parse can
 * be tested on a JSON string alone.
 */
package com.pelvovik.demo.text.vm;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import model.InscriptionItem;

/**
 * The inscriptions of one type, read from the app's assets: "inscription/TYPE.json", or
 * "inscription.json" without a type; a JSON array of {name, details, paths: [lines]}. A missing
 * or unreadable file gives an empty list.
 */
public class InscriptionFragmentViewModel extends ViewModel {

    /**
     * The elements are the InscriptionItem objects that loadInscriptions builds.
     */
    private final MutableLiveData<ArrayList> inscriptions = new MutableLiveData<>();

    public MutableLiveData<ArrayList> getInscriptions() {
        return inscriptions;
    }

    public void loadInscriptions(Context context, String type) {
        String asset = type == null ? "inscription.json" : "inscription/" + type + ".json";
        ArrayList<InscriptionItem> list = new ArrayList<>();
        try (InputStream in = context.getAssets().open(asset)) {
            // If reading or parsing fails, list keeps the empty list made above, so observers
            // never get a partial result.
            list = parse(readText(in));
        } catch (IOException | JSONException e) {
            // No inscriptions of this type.
        }
        inscriptions.setValue(list);
    }

    public static ArrayList<InscriptionItem> parse(String json) throws JSONException {
        ArrayList<InscriptionItem> list = new ArrayList<>();
        JSONArray array = new JSONArray(json);
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.getJSONObject(i);
            InscriptionItem item = new InscriptionItem();
            // optString gives "" for a missing key, so name and details are never null.
            item.setName(obj.optString("name"));
            item.setDetails(obj.optString("details"));
            ArrayList<String> paths = new ArrayList<>();
            // A missing or non-array "paths" leaves the item with an empty line list.
            JSONArray lines = obj.optJSONArray("paths");
            if (lines != null) {
                for (int j = 0; j < lines.length(); j++) {
                    paths.add(lines.getString(j));
                }
            }
            item.setPaths(paths);
            list.add(item);
        }
        return list;
    }

    private static String readText(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        // The loop stops when read returns -1 at the end of the asset.
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        // The bytes are decoded only once all of them are read, so a multi-byte UTF-8 character
        // split across two 4096-byte reads still decodes correctly.
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
