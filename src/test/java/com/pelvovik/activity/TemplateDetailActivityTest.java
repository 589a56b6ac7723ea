package com.pelvovik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.pelvovik.R;
import com.pelvovik.fragment.TemplateExtSearchFragment;
import com.pelvovik.model.template.TemplateShowInfo;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** Searching the template list: the search key opens the results of the typed text over the list. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TemplateDetailActivityTest {

    @Test
    public void theSearchKeyOpensTheResultsOfTheText() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        TemplateDetailActivity.startWithSearch(caller, new ArrayList<>(Collections.singletonList(new TemplateShowInfo())),
                0, false, 1, 1, null, "7", "http://localhost/template", false, 200);
        TemplateDetailActivity activity = Robolectric.buildActivity(TemplateDetailActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();

        activity.findViewById(R.id.tvSearch).performClick();
        EditText search = activity.findViewById(R.id.etSearch);
        search.setText("wedding");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ShadowLooper.idleMainLooper();

        Fragment results = activity.getSupportFragmentManager().findFragmentById(R.id.searchDataLayout);
        assertTrue(results instanceof TemplateExtSearchFragment);
        assertEquals("wedding", results.getArguments().getString("param_search_text"));
    }
}
