package store;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelvovik.model.TransitionInfo;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import app.context.AppContext;

/**
 * The transitions known on this device (downloaded or listed before), kept in the app's files
 * folder as JSON, so that a server list can be compared with what is already there.
 */
public class TransitionStore {
    private static final String FILE_NAME = "transitions.json";
    private static final Type LIST_TYPE = new TypeToken<ArrayList<TransitionInfo>>() {
    }.getType();
    private static final TransitionStore INSTANCE = new TransitionStore();

    private final Gson gson = new Gson();
    private ArrayList<TransitionInfo> items;

    private TransitionStore() {
    }

    public static TransitionStore getInstance() {
        return INSTANCE;
    }

    private File file() {
        Context context = AppContext.get();
        return context == null ? null : new File(context.getFilesDir(), FILE_NAME);
    }

    private ArrayList<TransitionInfo> items() {
        if (items == null) {
            items = new ArrayList<>();
            File file = file();
            if (file != null && file.isFile()) {
                try {
                    ArrayList<TransitionInfo> read = gson.fromJson(
                            new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8), LIST_TYPE);
                    if (read != null) {
                        items = read;
                    }
                } catch (IOException | RuntimeException e) {
                    items = new ArrayList<>();
                }
            }
        }
        return items;
    }

    public synchronized List<TransitionInfo> getAll() {
        return new ArrayList<>(items());
    }

    /** Adds the transition, or replaces the one with the same resource id (else the same url). */
    public synchronized void save(TransitionInfo info) {
        ArrayList<TransitionInfo> list = items();
        for (int i = list.size() - 1; i >= 0; i--) {
            TransitionInfo old = list.get(i);
            boolean same = info.getResourceId() != null
                    ? info.getResourceId().equals(old.getResourceId())
                    : info.getUrl() != null && info.getUrl().equals(old.getUrl());
            if (same) {
                list.remove(i);
            }
        }
        list.add(info);
        File file = file();
        if (file != null) {
            try {
                Files.write(file.toPath(), gson.toJson(list, LIST_TYPE).getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                // The list stays in memory for this run.
            }
        }
    }
}
