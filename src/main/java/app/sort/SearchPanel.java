/*
 * Adds a search box over a language list: typed text filters the items, and an empty box restores
 * them all. show must run first; it supplies the anchor and container and builds a fresh
 * LanguagePanel, and listeners are attached 200 ms later. attachListeners hooks the text watcher
 * and a KeyboardLayoutHelper to the anchor's layout events, and detachListeners undoes both and
 * resets the panel position. keyboardShown follows the helper's callbacks.
 */
package app.sort;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.pelvovik.R;
import com.pelvovik.model.ISortApi;
import com.vecore.base.lib.utils.InputUtls;

import java.util.ArrayList;
import java.util.List;

import app.edit.callback.KeyboardCallback;
import app.edit.callback.KeyboardLayoutHelper;

public class SearchPanel {

    private View rootView;
    private EditText searchEditText;
    private LanguagePanel languagePanel;
    private List<ISortApi> allItems;
    private KeyboardLayoutHelper keyboardHelper;
    private View anchorView;
    private ViewGroup container;
    private View locationView;
    /**
     * Holds the initial top taken from the first attach, which every later attach reuses.
     */
    private int savedHeight;

    /**
     * 监听输入框的变化
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            String text = charSequence.toString();
            if (!TextUtils.isEmpty(text)) {
                // 过滤数据
                languagePanel.updateList(filterList(text));
            } else {
                // 恢复显示全部数据
                languagePanel.updateList(allItems);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    };
    private boolean keyboardShown = false;

    public SearchPanel(View rootView, List<ISortApi> allItems) {
        this.rootView = rootView;
        searchEditText = rootView.findViewById(R.id.etSearch);
        this.allItems = allItems;
    }

    private void onAttachDelayed() {
        attachListeners();
    }

    /**
     * 根据输入的文本过滤语言列表
     */
    private List<ISortApi> filterList(String text) {
        // Matches case-insensitive substrings of getName and keeps the original order; for
        // example, typing "EN" keeps a name such as "English".
        List<ISortApi> filteredList = new ArrayList<>();
        for (int i = 0, m = allItems.size(); i < m; i++) {
            ISortApi item = allItems.get(i);
            if (item.getName().toLowerCase().contains(text.toLowerCase())) {
                filteredList.add(item);
            }
        }

        return filteredList;
    }

    public void attachListeners() {
        // Detaching first prevents a second watcher or layout listener when attach runs again.
        detachListeners();
        // Does nothing until show has set these views.
        if (anchorView != null && container != null && locationView != null) {
            if (textWatcher != null && searchEditText != null) {
                searchEditText.addTextChangedListener(textWatcher);
            }
            int extraHeight = rootView.getResources().getDimensionPixelSize(R.dimen.input_edit_parent_height);
            // For example, a 1200 px root with a 150 px input dimension gives an initial top of
            // 1050.
            int initialTop = rootView.getHeight() - extraHeight;
            keyboardHelper = new KeyboardLayoutHelper(anchorView, container, locationView, initialTop, true);
            keyboardHelper.setAutoHide(false);
            keyboardHelper.setListener(new KeyboardCallback() {
                @Override
                public void onShow() {
                }

                @Override
                public void onResize() {
                    // Only a resize marks the keyboard as shown; onShow leaves the flag alone.
                    keyboardShown = true;
                }

                @Override
                public void onHide() {
                    keyboardShown = false;
                    searchEditText.clearFocus();
                }
            });
            // The first attach records the helper's top; later attaches force that saved value
            // even if the root height has changed.
            if (savedHeight <= 0) {
                savedHeight = keyboardHelper.getInitialTop();
            } else {
                keyboardHelper.setInitialTop(savedHeight);
            }
            anchorView.getViewTreeObserver().addOnGlobalLayoutListener(keyboardHelper);
        }
    }

    public void show(View anchorView, ViewGroup container, SortSelectListener selectListener) {
        this.anchorView = anchorView;
        this.container = container;
        this.locationView = rootView.findViewById(R.id.thelocation);

        // Clears any old query before the new panel is built.
        searchEditText.setText("");
        this.languagePanel = new LanguagePanel(this.rootView, allItems, new SortSelectListener() {
            @Override
            public void select(int position, ISortApi api) {
                selectListener.select(position, api);
            }

            @Override
            public void cancel() {
                selectListener.cancel();
            }

            @Override
            public ISortApi getCurrent() {
                return selectListener.getCurrent();
            }
        });
        keyboardShown = false;
        // Attaching is posted to the root view's queue to run 200 ms later.
        rootView.postDelayed(() -> onAttachDelayed(), 200);
    }

    /**
     * Returns -1 after asking the keyboard to hide when it is shown, and 0 when nothing was done.
     */
    public int hideKeyboardIfShown() {
        if (keyboardShown) {
            InputUtls.hideKeyboard(searchEditText);
            return -1;
        } else {
            return 0;
        }
    }

    public void detachListeners() {
        if (searchEditText != null)
            searchEditText.removeTextChangedListener(textWatcher);
        if (anchorView != null && keyboardHelper != null) {
            anchorView.getViewTreeObserver().removeOnGlobalLayoutListener(keyboardHelper);
            // The helper puts the panel back before it is dropped, so a later attach starts with a
            // new helper.
            keyboardHelper.resetPanelPosition();
            keyboardHelper = null;
        }
    }
}
