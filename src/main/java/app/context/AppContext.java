package app.context;

import android.content.Context;

import com.dalmeren.ui.DalmerenUI;

/** The application's context, for code that runs without one of its own. */
public final class AppContext {

    private AppContext() {
    }

    public static Context get() {
        return DalmerenUI.getContext();
    }
}
