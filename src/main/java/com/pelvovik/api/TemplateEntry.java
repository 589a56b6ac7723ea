package com.pelvovik.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Entry points of the template screens: using a loaded template, editing a book template or a
 * template draft, and reading what the template maker returned.
 */
public class TemplateEntry {
    /** TemplateMakeActivity returns 21 when the user cancels (keeps editing), 20 when it finished. */
    private static final String EXTRA_TEMPLATE_MAKE = "TemplateMakeExtra";
    private static final int MAKE_CANCELED = 21;

    /** Whether the editor offers making a template. */
    public static boolean enableTemplate = true;

    /** Opens the template in TemplateManager with the media set there. */
    public static void useTemplate(Activity activity, int requestCode) {
        Intent intent = new Intent();
        intent.setClassName(activity, "com.pelvovik.activity.TemplateUseActivity");
        activity.startActivityForResult(intent, requestCode);
    }

    /** Opens the book template in TemplateManager in the book editor. */
    public static void editBook(Activity activity, int requestCode) {
        Intent intent = new Intent();
        intent.setClassName(activity, "com.pelvovik.activity.BookVideoActivity");
        activity.startActivityForResult(intent, requestCode);
    }

    /** Reopens a draft made from a template; TemplateUseActivity reads its template folder. */
    public static void editTemplateDraft(Context context, IShortVideoInfo draft, int requestCode) {
        Intent intent = new Intent();
        intent.setClassName(context, "com.pelvovik.activity.TemplateUseActivity");
        intent.putExtra("_draft_id", draft.getId());
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /** True when the template maker was left without making the template, so editing goes on. */
    public static boolean isEdit(Intent intent) {
        return intent != null && intent.getIntExtra(EXTRA_TEMPLATE_MAKE, 0) == MAKE_CANCELED;
    }

    /** The template was made: the editor closes with a result. */
    public static void onTemplateResult(Activity activity) {
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }
}
