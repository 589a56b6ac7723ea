package com.dalrivio.lite.demo.ae;

import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dalrivio.lite.R;
import com.dalrivio.lite.fragment.AEPageFragment;

/**
 * The template lists' search: the screen's search field (R.id.etSearch) runs a search when the
 * keyboard's search (or enter) key is pressed; the host then shows its search area, where the
 * matching templates are listed a page at a time. hide() takes the results away again.
 */
public class SearchHelper {

    /** What the host screen does for the search. */
    public interface SearchCallback {
        /** Shows the area that holds the results (and hides what it covers). */
        void showSearchLayout();

        /** The id of the container that the results go into. */
        int getContainerId();
    }

    private final FragmentActivity activity;
    private final String dataUrl;
    private final SearchCallback callback;
    private final boolean sameStyle;
    private final EditText searchEdit;
    private Fragment resultFragment;

    /**
     * @param hint      shown in the empty search field when given
     * @param sameStyle true to search the camera's "same style" templates
     */
    public SearchHelper(FragmentActivity activity, String dataUrl, @Nullable String hint,
                        SearchCallback callback, boolean sameStyle) {
        this.activity = activity;
        this.dataUrl = dataUrl;
        this.callback = callback;
        this.sameStyle = sameStyle;
        searchEdit = activity.findViewById(R.id.etSearch);
        if (searchEdit != null) {
            if (hint != null) {
                searchEdit.setHint(hint);
            }
            searchEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
            searchEdit.setSingleLine(true);
            searchEdit.setOnEditorActionListener((v, actionId, event) -> {
                if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null
                        && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    search(v.getText().toString().trim());
                    return true;
                }
                return false;
            });
        }
    }

    /** Lists the templates that match text; empty text does nothing. */
    public void search(String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        hideKeyboard();
        callback.showSearchLayout();
        resultFragment = AEPageFragment.newSearchInstance(sameStyle, text, dataUrl);
        activity.getSupportFragmentManager().beginTransaction()
                .replace(callback.getContainerId(), resultFragment)
                .commitAllowingStateLoss();
    }

    /** Takes the results away and empties the search field; the host hides its search area. */
    public void hide() {
        hideKeyboard();
        if (searchEdit != null) {
            searchEdit.setText("");
        }
        if (resultFragment != null) {
            activity.getSupportFragmentManager().beginTransaction().remove(resultFragment)
                    .commitAllowingStateLoss();
            resultFragment = null;
        }
    }

    private void hideKeyboard() {
        if (searchEdit == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
        }
    }
}
