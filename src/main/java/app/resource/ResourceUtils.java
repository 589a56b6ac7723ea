package app.resource;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import app.context.AppContext;

/** Drawables looked up by the names that the function lists carry. */
public final class ResourceUtils {

    private ResourceUtils() {
    }

    /** The id of the drawable of that name in the app's package, or 0. */
    public static int getDrawableId(String name) {
        Context context = AppContext.get();
        if (context == null || name == null) {
            return 0;
        }
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    /** The colour of that id, from the app's resources. */
    public static int getColor(int colorId) {
        return ContextCompat.getColor(AppContext.get(), colorId);
    }

    /** The drawable of that id, from the app's resources. */
    public static Drawable getDrawable(int drawableId) {
        return ContextCompat.getDrawable(AppContext.get(), drawableId);
    }

    /** The string of that id, from the app's resources. */
    public static String getString(int stringId) {
        return AppContext.get().getString(stringId);
    }
}
