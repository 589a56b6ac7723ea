package ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.pelvovik.R;
import com.pelvovik.fragment.TemplateExtSearchFragment;
import com.pelvovik.ui.ClearEditText;
import com.vecore.base.lib.utils.InputUtls;

import app.edit.callback.SelectionProvider;
import app.media.TimeUtils;

/**
 * The template search bar: the search key opens the results (TemplateExtSearchFragment with the
 * text, the data url and the book flag) in the container that the provider names; touching the
 * field lets the provider show the search layout. close removes the results.
 */
public class SearchController {

    private final ClearEditText searchField;
    private final FragmentActivity activity;
    private final String dataUrl;
    private final boolean isBook;
    private final boolean clearOnClose;
    private final SelectionProvider provider;
    private TemplateExtSearchFragment searchFragment;

    public SearchController(ClearEditText searchField, FragmentActivity activity, String dataUrl, boolean isBook,
                            boolean clearOnClose, SelectionProvider provider) {
        this.searchField = searchField;
        this.activity = activity;
        this.dataUrl = dataUrl;
        this.isBook = isBook;
        this.clearOnClose = clearOnClose;
        this.provider = provider;
        searchField.setOnTouchListener(this::onSearchTouch);
        searchField.setOnEditorActionListener(this::onSearchEditorAction);
    }

    private boolean onSearchTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            provider.clearSelection();
        }
        return false;
    }

    private boolean onSearchEditorAction(TextView textView, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            search(searchField.getText() == null ? "" : searchField.getText().toString());
            return true;
        }
        return false;
    }

    /** Opens the results of the text; an empty text only shows a hint. */
    public void search(String text) {
        if (TextUtils.isEmpty(text)) {
            TimeUtils.showToast(activity, R.string.vemultitrack_search_null_toast);
            return;
        }
        provider.clearSelection();
        Bundle bundle = new Bundle();
        bundle.putString("param_search_text", text);
        bundle.putBoolean("is_book", isBook);
        bundle.putString("data_url", dataUrl);
        searchFragment = new TemplateExtSearchFragment();
        searchFragment.setArguments(bundle);
        activity.getSupportFragmentManager().beginTransaction()
                .replace(provider.getSelectedIndex(), searchFragment)
                .commitAllowingStateLoss();
        InputUtls.hideKeyboard(searchField);
    }

    /** Removes the results (and clears the text when asked at creation). */
    public void close() {
        if (searchFragment != null) {
            activity.getSupportFragmentManager().beginTransaction().remove(searchFragment).commitAllowingStateLoss();
            searchFragment = null;
        }
        if (clearOnClose) {
            searchField.setText("");
        }
        InputUtls.hideKeyboard(searchField);
        searchField.clearFocus();
    }
}
