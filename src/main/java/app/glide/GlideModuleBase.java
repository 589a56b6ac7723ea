/*
 * Base for Glide modules whose registerComponents hook adds nothing unless a subclass overrides
 * it.
 */
package app.glide;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;

public abstract class GlideModuleBase {
    public void registerComponents(@NonNull Context app, @NonNull Glide glide, @NonNull Registry registry) {
        // Default empty.
    }
}
