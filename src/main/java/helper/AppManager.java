package helper;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/** The app's open activities, in the order they opened, so that all can be closed at once. */
public class AppManager {
    private static final AppManager INSTANCE = new AppManager();
    private final List<Activity> activities = new ArrayList<>();

    public static AppManager getInstance() {
        return INSTANCE;
    }

    public synchronized void register(Activity activity) {
        if (!activities.contains(activity)) activities.add(activity);
    }

    public synchronized void unregister(Activity activity) {
        activities.remove(activity);
    }

    public synchronized void finishAllActivities() {
        List<Activity> open = new ArrayList<>(activities);
        activities.clear();
        for (Activity a : open) {
            if (!a.isFinishing()) a.finish();
        }
    }
}
