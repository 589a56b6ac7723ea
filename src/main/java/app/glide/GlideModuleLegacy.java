package app.glide;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;

/**
 * Two-step hook: set builder options in applyOptions, then add components in registerComponents
 * with the same context. The Glide instance passed there is only partly initialised and must not
 * load URLs.
 */
@Deprecated
public interface GlideModuleLegacy {
    /**
     * Override to apply options before manifest parsing and provide limited control over how Glide is
     * initialized.
     */
    void applyOptions(@NonNull Context context, @NonNull com.bumptech.glide.GlideBuilder builder);

    /**
     * Optionally register any components you wish to replace or add to Glide. You must not attempt to
     * initialize an instance of Glide here either directly or indirectly via Glide.get. A safe
     * alternative is to register the component via a factory that lazily specifies the Glide
     * instance required to construct the component.
     *
     * @param context Context used to create and initialize application level options and components,
     *                should be the same context passed to applyOptions.
     * @param glide   The (partially initialized) Glide instance, will not have any components added to it
     *                yet, and must not be used to load any URLs.
     * @param registry The registry that this module should be applied to.
     */
    void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry);
}
