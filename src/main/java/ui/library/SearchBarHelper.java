/*
 * Drives a search field inside a host fragment. Pressing the keyboard's search action with
 * non-empty text replaces a child container with a DataSelectionFragment of cloud_video results
 * for the query. Tapping a MaterialLibrary result forwards its path, resolved by
 * PathUtils2.getPath, to the library listener. The SelectionProvider is state shared with the
 * host: it is cleared when the field is touched or a search runs, and its getSelectedIndex value
 * is the container id the results go into. clearSearchInput and resetSearchFragment undo a search
 * by emptying the field and removing the result fragment.
 */
package ui.library;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pelvovik.R;
import com.pelvovik.fragment.MaterialLibraryFragment;
import com.pelvovik.fragment.edit.DataSelectionFragment;
import com.pelvovik.model.ISortApi;
import com.pelvovik.model.MaterialLibrary;
import com.pelvovik.ui.ClearEditText;
import com.vecore.base.lib.utils.InputUtls;

import java.util.ArrayList;

import app.edit.callback.SelectionProvider;

import app.media.PathUtils2;
import app.media.TimeUtils;

public class SearchBarHelper {

    private ClearEditText searchField;
    private String sourceId;
    private SelectionProvider searchCallback;
    private DataSelectionFragment dataSelectionFragment;

    private Fragment fragment;

    private MaterialLibraryFragment.LibraryListener materialListener;

    public SearchBarHelper(Fragment fragment, ClearEditText searchField, String sourceId, SelectionProvider searchCallback) {
        this.fragment = fragment;
        this.sourceId = sourceId;
        this.searchCallback = searchCallback;
        this.searchField = searchField;
        searchField.setOnTouchListener(this::onSearchTouch);
        searchField.setOnEditorActionListener(this::onSearchEditorAction);
        searchField.setCallback(SearchBarHelper::onSearchCleared);
    }

    /**
     * Returning false leaves the touch unconsumed, so after the selection is cleared the field
     * still handles the touch in its usual way.
     */
    private boolean onSearchTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            searchCallback.clearSelection();
        }
        return false;
    }
    /**
     * Only the search action key triggers a query and is consumed; other actions fall through to
     * the field's default handling.
     */
    private boolean onSearchEditorAction(TextView textView, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            performSearch();
            return true;
        }
        return false;
    }



    private void performSearch() {
        String query = searchField.getText().toString();
        if (!TextUtils.isEmpty(query)) {
            searchCallback.clearSelection();
            ISortApi sortApi = new ISortApi("search", query);
            // A new fragment is built for each search and replaces the previous one in the same
            // container, and only the newest reference is kept for later removal.
            dataSelectionFragment = DataSelectionFragment.newInstanceWithOptions("cloud_video", sourceId, sortApi, 0, false, 3);
            dataSelectionFragment.setListener(new DataSelectionFragment.DataSelectionListener() {
                @Override
                public void onItemClick(int position, Object data, ISortApi sortApi) {
                    if (materialListener != null && data instanceof MaterialLibrary) {
                        MaterialLibrary material = (MaterialLibrary) data;
                        materialListener.onUrlSelected(PathUtils2.getPath(material.getUrl()));
                    }
                }

                @Override
                public void onDataChanged(int total, ArrayList data) {
                }
            });
            // commitAllowingStateLoss lets the transaction go through even after the host has
            // saved its state, where commit would throw.
            fragment.getChildFragmentManager().beginTransaction()
                    .replace(searchCallback.getSelectedIndex(), dataSelectionFragment)
                    .commitAllowingStateLoss();
            InputUtls.hideKeyboard(searchField);
        } else {
            TimeUtils.showToast(fragment.getContext(), R.string.vemultitrack_search_null_toast);
        }
    }

    /**
     * The field is cleared and the results removed only when a search fragment exists, so a reset
     * with no active search leaves the typed text in place.
     */
    public void resetSearchFragment() {
        if (dataSelectionFragment != null) {
            clearSearchInput();
        }
        dataSelectionFragment = null;
    }


    /**
     * With no active search this still empties the field, hides the keyboard and drops focus; only
     * the fragment removal is skipped.
     */
    public void clearSearchInput() {
        searchField.setText("");
        if (dataSelectionFragment != null) {
            fragment.getChildFragmentManager().beginTransaction().remove(dataSelectionFragment).commitAllowingStateLoss();
            dataSelectionFragment = null;
        }
        InputUtls.hideKeyboard(searchField);
        searchField.clearFocus();
    }


    public void setLibraryListener(MaterialLibraryFragment.LibraryListener listener) {
        this.materialListener = listener;
    }

    private static void onSearchCleared() {

    }
}
