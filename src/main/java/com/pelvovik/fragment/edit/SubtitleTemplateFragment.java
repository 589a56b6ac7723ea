/*
 * Lets the user pick a text template from a catalog split into categories, applies it to the host
 * editor's timeline, and edits the caption text. onAttach takes the host as the editor and reads
 * the two URLs, and onCreateView chooses a pad or phone layout. initSortList then loads the
 * categories, and when that succeeds initPager builds one page per category. Clicking a template
 * item runs applyTemplate, which creates or updates wordTemplate, the state shared by the caption
 * row, the sort strip and the pages. applyTemplate uses the editor and the timeline controller
 * without null checks, so onAttach and setTimelineController must run before any item is clicked.
 */
package com.pelvovik.fragment.edit;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.pelvovik.adapter.EditDataPageAdapter;
import com.pelvovik.adapter.SortAdapter;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.manager.layoutmanager.WrapContentLinearLayoutManager;
import com.pelvovik.model.ISortApi;
import com.pelvovik.model.SortModelEx;
import com.pelvovik.model.WordTemplateInfo;
import com.pelvovik.model.subtitle.SubTemplateInfo;
import com.pelvovik.model.subtitle.SubTemplateManager;
import com.pelvovik.mvp.model.SortModel;
import com.pelvovik.ui.loading.CustomLoadingView;
import com.vecore.base.lib.utils.InputUtls;
import com.vecore.models.Scene;

import java.util.ArrayList;

import app.edit.data.EditController;

import app.edit.callback.EditorView;

import app.media.TimeUtils;

/**
 * <p>
 * 字幕界面
 * </p>
 */

public class SubtitleTemplateFragment extends BaseFragment {

    /**
     * Catalog endpoints read from the arguments in onAttach; if either is empty, initSortList
     * shows an error and sends no request.
     */
    private String typeUrl;
    private String dataUrl;
    private SortModelEx sortModel;
    /**
     * Kept as one final list and refilled in place, because the sort strip and the page adapter
     * are both given this same list.
     */
    private final ArrayList<ISortApi> sortItems = new ArrayList<>();

    private CustomLoadingView loadingView;
    private ViewPager2 viewPager;
    private RecyclerView sortRecyclerView;

    private EditDataPageAdapter pageAdapter;

    private SortAdapter sortAdapter;
    private String sortId;
    private String category;
    /**
     * Position of the selected template within the current page, or -1 when nothing is selected.
     */
    private int resourceIndex;

    /**
     * Index of the visible category page; the pager callback, onSortSelected and
     * refreshTemplateState all change it.
     */
    private int currentPage = 0;

    private LinearLayout inputLayout;
    private TextView subtitleText;
    private EditText subtitleEdit;
    private ImageView cancelView;

    private EditController timelineController;

    /**
     * Set in onCreateView before initViews, which reads it to decide whether to add the live text
     * watcher.
     */
    private boolean isPad = false;

    /**
     * The template being edited; null means none is applied yet, and onBackPressed2 sets it back
     * to null so the next apply creates a new one.
     */
    private WordTemplateInfo wordTemplate;
    private void hideKeyboard() {
        InputUtls.hideKeyboard(subtitleEdit);
    }

    /**
     * Sets up the horizontal category strip, then asks SortModelEx for the categories; the
     * callback fills sortItems and builds the pager.
     */
    private void initSortList() {
        sortRecyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        sortAdapter = new SortAdapter(Glide.with(this), hostContext);
        sortRecyclerView.setAdapter(sortAdapter);
        sortAdapter.enableBadge();
        sortAdapter.setOnItemClickListener(this::onSortSelected);
        if (!TextUtils.isEmpty(typeUrl) && !TextUtils.isEmpty(dataUrl)) {
            sortModel = new SortModelEx(getContext(), typeUrl, dataUrl, "text_template", new SortModel.SortResultCallback() {
                @Override
                public void onSortData(ArrayList<ISortApi> sortList) {
                    sortItems.clear();
                    sortItems.addAll(sortList);
                    // The strip is updated before the empty check, so an empty result also clears
                    // the old entries shown in the strip.
                    sortAdapter.setItems(sortItems, 0);
                    // An empty list is treated as a failure, so the pager is never built with zero
                    // pages.
                    if (sortItems.size() <= 0) {
                        onFailed(getString(R.string.data_null));
                        return;
                    }
                    initPager();
                }

                @Override
                public void onFailed(String msg) {
                    // The loading view is made visible again because onDataChanged hides it after
                    // a successful load.
                    loadingView.setVisibility(View.VISIBLE);
                    loadingView.loadError(msg);
                }
            });
            sortModel.getApiSort();
        } else {
            loadingView.setVisibility(View.VISIBLE);
            loadingView.loadError(getString(R.string.url_null), false);
        }
    }

    private void initViews() {
        sortRecyclerView = (RecyclerView) findView(R.id.template_sort);
        viewPager = (ViewPager2) findView(R.id.viewpager);

        loadingView = (CustomLoadingView) findView(R.id.loading);
        loadingView.setListener(new CustomLoadingView.OnCustomLoadingListener() {
            @Override
            public boolean reloadLoading() {
                // Returning false when there is no model (the URLs were missing) tells the loading
                // view that a reload is not possible.
                if (sortModel != null) {
                    sortModel.getApiSort();
                    return true;
                }
                return false;
            }

            @Override
            public void onCancel() {
                onBackPressed2();
            }
        });

        inputLayout = (LinearLayout) findView(R.id.ll_input);
        subtitleText = (TextView) findView(R.id.et_subtitle);
        subtitleEdit = (EditText) findView(R.id.et_subtitles);
        subtitleEdit.setOnClickListener(this::onSubtitleEditClick);
        subtitleText.setOnClickListener(this::onSubtitleTextClick);
        // Only the pad layout pushes typed text straight into the template; on a phone, tapping
        // the label opens the timeline's text editor instead.
        if (isPad) {
            subtitleEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    boolean isNull = charSequence.length() <= 0;

                    // Empty text is not pushed, so deleting every character keeps the template's
                    // last non-empty text; clearing goes through onClearClick.
                    if (wordTemplate != null && !isNull) {
                        final String text = charSequence.toString();
                        wordTemplate.setText(text);
                        wordTemplate.refreshMeasuring();
                    }

                }
                @Override
                public void afterTextChanged(Editable editable) {
                }
            });
        }
        findView(R.id.iv_clear).setOnClickListener(this::onClearClick);
        findView(R.id.input_save).setOnClickListener(this::onSaveClick);
        cancelView = (ImageView) findView(R.id.cancel);
        cancelView.setOnClickListener(this::onCancelClick);
    }

    /**
     * Called when a category in the strip is tapped, with that category's position and id.
     */
    private void onSortSelected(int index, String id) {
        sortId = id;
        int oldPage = currentPage;
        if (viewPager.getCurrentItem() != index) {
            viewPager.setCurrentItem(index, true);
        }
        if (pageAdapter != null) {
            // switchFragment needs the page being left, taken before the pager's page callback
            // moved currentPage.
            pageAdapter.switchFragment(oldPage, index);
            // Puts the newly shown page back to its first value.
            pageAdapter.setFragmentValue(index, 0);
        }
        currentPage = index;
    }

    /**
     * With no template applied there is nothing to edit, so the keyboard is dismissed rather than
     * shown.
     */
    private void onSubtitleEditClick(View view) {
        if (wordTemplate == null) {
            hideKeyboard();
            return;
        }
        if (!TextUtils.isEmpty(wordTemplate.getText())) {
            subtitleEdit.setText(wordTemplate.getText());
            // Puts the caret after the existing text so typing continues at the end.
            subtitleEdit.setSelection(wordTemplate.getText().length());
        } else {
            subtitleEdit.setHint(wordTemplate.getHintText());
            subtitleEdit.setText("");
        }
        showKeyboard();
    }

    private final Runnable showInputTask = new Runnable() {
        @Override
        public void run() {
            InputUtls.showInput(subtitleEdit);
        }
    };

    /**
     * Phone path: the timeline controller owns the text editor, and updateCaptionView's key
     * listener copies edits back into the label.
     */
    private void onSubtitleTextClick(View view) {
        if (timelineController != null) {
            timelineController.showTextEditor();
        }
    }

    /**
     * Clears the template's text and redraws it, then shows the hint, if there is one, in both the
     * label and the edit box so the row is not left blank.
     */
    private void onClearClick(View view) {
        if (wordTemplate != null) {
           wordTemplate.setText(null);
           wordTemplate.refresh();

           String hint = wordTemplate.getHintText();
            if (hint == null) {
                subtitleText.setText("");
                subtitleEdit.setText("");
            } else {
                subtitleText.setText(hint);
                subtitleEdit.setText("");
                subtitleEdit.setHint(hint);
            }
        } else {
            subtitleText.setText("");
            subtitleEdit.setText("");
        }
    }

    /**
     * Save and cancel both just close through onBackPressed2; no other commit step happens here.
     */
    private void onSaveClick(View view) {
       onBackPressed2();
    }

    private void onCancelClick(View view) {
        onBackPressed2();
    }

    private EditorView editor;

    /**
     * Stores the URLs under the keys that onAttach reads back.
     */
    public static SubtitleTemplateFragment newInstance(String typeUr, String dataUrl) {
        SubtitleTemplateFragment fragment = new SubtitleTemplateFragment();
        Bundle args = new Bundle();
        args.putString("param_type_url", typeUr);
        args.putString("param_data_url", dataUrl);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Runs after each successful category load, so any earlier pages are cleared before a new
     * adapter replaces them.
     */
    private void initPager() {
        // With one category or none, the strip is hidden because there is nothing to switch
        // between.
        sortRecyclerView.setVisibility(sortItems.size() <= 1 ? View.GONE : View.VISIBLE);
        if (pageAdapter != null) {
            pageAdapter.clearFragments();
        }

        pageAdapter = new EditDataPageAdapter(this, sortItems, dataUrl, "text_template",
                false, 4, new DataSelectionFragment.DataSelectionListener() {
            @Override
            public void onDataChanged(int index, ArrayList tag) {
                // Only the visible page hides the loading view and resyncs the selection; other
                // pages load without changing the state.
                if (index == currentPage) {
                    loadingView.setVisibility(View.GONE);
                    sortId = sortItems.get(index).getId();
                    refreshTemplateState();
                }
            }

            @Override
            public void onItemClick(int index, Object model, ISortApi sort) {
                if(model instanceof WordTemplateInfo) {
                    resourceIndex = index;
                    // Marks the clicked item as selected within the current category before the
                    // template is applied.
                    pageAdapter.findSelected(sortId, resourceIndex);
                    applyTemplate((WordTemplateInfo) model);
                }
            }
        });

        currentPage = 0;
        viewPager.setAdapter(pageAdapter);
        viewPager.setCurrentItem(currentPage, false);
        // A limit equal to the category count keeps every page alive, so each page keeps its
        // loaded data and selection while the user swipes.
        viewPager.setOffscreenPageLimit(sortItems.size());
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);

            }

            @Override
            public void onPageSelected(int position) {
                // A swipe keeps currentPage, sortId and the strip's highlight in step with the
                // visible page.
                currentPage = position;
                sortId = sortItems.get(position).getId();
                sortAdapter.setSelectedById(sortId);
                sortRecyclerView.scrollToPosition(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }
        });
    }

    /**
     * Syncs the strip, the pager and the page selection with wordTemplate. With a template, its
     * category picks the page: if the strip finds that category at position 2 while currentPage is
     * 0, switchFragment(0, 2) runs and currentPage becomes 2. A negative position means the
     * category was not found, and the current page is kept. Without a template, everything goes
     * back to the first page with no item selected.
     */
    private void refreshTemplateState() {
        if (wordTemplate != null) {
            category = wordTemplate.getCategory();
            sortAdapter.setSelectedById(wordTemplate.getCategory());
            if (sortAdapter.getCurrentPosition2() >= 0) {
                pageAdapter.switchFragment(currentPage, sortAdapter.getCurrentPosition2());
                currentPage = sortAdapter.getCurrentPosition2();
            }

            sortRecyclerView.scrollToPosition(currentPage);
            viewPager.setCurrentItem(currentPage, false);

            pageAdapter.setFragmentSelection(currentPage, wordTemplate.getResourceId());
            // Records the selected item's position so later item clicks and the page selection
            // stay consistent.
            resourceIndex =pageAdapter.indexOfItem(currentPage, wordTemplate.getResourceId());

            updateCaptionView();
        } else {
            currentPage = 0;
            resourceIndex = -1;
            sortAdapter.setCurrentPosition(currentPage);
            sortRecyclerView.scrollToPosition(currentPage);
            viewPager.setCurrentItem(currentPage, true);
            pageAdapter.switchFragment(currentPage, 0);

            sortId = sortAdapter.getSelectedId();
            pageAdapter.findSelected(sortId, -1);
            pageAdapter.setFragmentValue(0, 0);

            // With no template, the phone layout shows the cancel button and hides the input row;
            // the pad layout only hides the cancel button.
            if (!isPad) {
                cancelView.setVisibility(View.VISIBLE);
                inputLayout.setVisibility(View.INVISIBLE);
            } else {
                cancelView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Fills the caption row from the template's text, falling back to its hint and then to a
     * default prompt, and then shows the input row.
     */
    private void updateCaptionView() {
        if (wordTemplate == null)
            return;
        String text = wordTemplate.getText();
        if (TextUtils.isEmpty(text)) {
            text = wordTemplate.getHintText();
            if (text == null) {
                text = getString(R.string.please_sub_hint);
            }
        }

        subtitleEdit.setHint(text);
        subtitleText.setText(text);

        inputLayout.setVisibility(View.VISIBLE);
        cancelView.setVisibility(View.GONE);

        if (timelineController != null) {
            // Replaces any earlier listener so that edits in the timeline's text editor are copied
            // into the label; onBackPressed2 removes it.
            timelineController.setKeyListener(new EditController.KeyListener() {
                @Override
                public void onKeyChanged(boolean hasText) {
                    if (wordTemplate != null) {
                        subtitleText.setText(wordTemplate.getCaption().getText());
                    }
                }

                @Override
                public void onDelete() {

                }
            });
        }
    }

    /**
     * A null model is ignored. Both the first apply and later applies end by setting the source,
     * aspect ratio and style, then refreshing the timeline and the caption row.
     */
    private void applyTemplate(final WordTemplateInfo mode) {
        if (mode == null) {
            return;
        }

        // The first apply creates the template, gives it an id, a timeline and a place in the
        // editor. Later applies reuse it, keeping its id and timeline, and only change its source
        // and its folder.
        if (wordTemplate == null) {
             wordTemplate = new WordTemplateInfo(mode.getUrl(), mode.getIcon());
            wordTemplate.setId(TimeUtils.generateId());
            wordTemplate.setVirtualVideo(editor.getEditorVideo(), editor.getEditor());

            // When the editor is modifying a scene, the template takes that scene and its
            // location; otherwise it spans 3000 from the playhead, capped at the duration minus
            // the end margin. For example, position 10000, duration 12000 and margin 500 give
            // min(13000, 11500) = 11500.
            if (editor.isModified()) {
                Scene appliedScene = editor.getCurrentScene();
                wordTemplate.setApplyScene(appliedScene, true);

                int[] pos = editor.getLocation();
                wordTemplate.setTimeline(pos[0], pos[1]);
            } else {
                int st = editor.getCurrentPosition();
                int et = Math.min(st + 3000, editor.getDuration() - editor.getParamHandler().getEndMargin());
                wordTemplate.setTimeline(st, et);
            }
            // The index returned from adding the template is used to select it in the timeline.
            int index = editor.getParamHandler().addWordTemplate(wordTemplate, true);
            if (isPad) {
                editor.selectScene(wordTemplate.getId());
            }
            timelineController.selectItem(index, 3001);
        } else {
            wordTemplate.getCaption().removeListLiteObject();
            wordTemplate.setUrl(mode.getUrl(), mode.getIcon());
            wordTemplate.setLocalPath(mode.getLocalPath());
        }
        // Set on both paths so refreshTemplateState can later find the category and item from the
        // template.
        wordTemplate.setSource(mode.getCategory(), mode.getResourceId());

        View v = editor.getContainer();
        // Computed in float so that a 1080x1920 container gives 0.5625 instead of the 0 that
        // integer division would give; the container needs a non-zero height.
        float previewAsp = v.getWidth() * 1.0f / v.getHeight();
        wordTemplate.setPreviewAsp(previewAsp);

        // 解析样式
        SubTemplateInfo subInfo = SubTemplateManager.getInstance().parsingConfig(mode.getLocalPath());
        wordTemplate.setTemplateInfo(subInfo);

        timelineController.onGetPosition(editor.getCurrentPosition());

        // The phone selects the scene on every apply; the pad selected it only when the template
        // was created.
        if (!isPad) {
            editor.selectScene(wordTemplate.getId());
        }
        timelineController.refresh();

        // Auto-sized captions are re-measured and then reported at the playhead again; others are
        // fitted into the controller's caption area.
        if (wordTemplate.getCaption().isAutoSize()) {
            wordTemplate.refresh(true);
            timelineController.onGetPosition(editor.getCurrentPosition());
        } else {
           wordTemplate.getCaption().cutoverCaption(timelineController.getCaptionArea());
        }
        updateCaptionView();

        if (editor.isModified()) {
            editor.setLoopEnabled(true);
        }
    }

    /**
     * Sets the template to edit; on the pad the edit box is prefilled from it, which needs a
     * non-null argument.
     */
    public void setWordTemplate(WordTemplateInfo wordTemplate) {
        this.wordTemplate = wordTemplate;
        if (isPad) {
            subtitleEdit.setHint(wordTemplate.getHintText());
            subtitleEdit.setText(this.wordTemplate.getText());
        }
    }

    /**
     * Tears down the editing session: removes the key listener, unlocks the editor, reselects the
     * scene on the phone and clears wordTemplate. It always returns -1.
     */
    @Override
    public int onBackPressed2() {
        if (isPad) {
            hideKeyboard();
            subtitleEdit.setText("");
            subtitleEdit.setHint("");
        }
        if (timelineController != null) {
            timelineController.setKeyListener(null);
        }
        editor.setLocked(false);
        if (wordTemplate != null && !isPad) {
            editor.selectScene(wordTemplate.getId());
        }
        wordTemplate = null;
        return -1;
    }

    public void onSure() {

    }

    /**
     * Must be called before a template is applied, since applyTemplate calls the controller
     * without a null check.
     */
    public void setTimelineController(EditController timelineController) {
        this.timelineController = timelineController;
    }

    public void showKeyboard() {
        InputUtls.showInput(subtitleEdit);
    }

    /**
     * The host activity has to implement EditorView, or the cast fails with a ClassCastException.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        editor = (EditorView) context;
        if (getArguments() != null) {
            typeUrl = getArguments().getString("param_type_url");
            dataUrl = getArguments().getString("param_data_url");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Read first because it chooses both the layout and how initViews wires the edit box.
        isPad = SdkEntry.getSdkService().getUIConfig().isPad();
        if (isPad) {
            rootView = inflater.inflate(R.layout.fragment_edit_pad_subtitle_template, container, false);
        } else {
            rootView = inflater.inflate(R.layout.fragment_edit_subtitle_template, container, false);
        }
        // initViews must run before initSortList, because the load callbacks use the strip and the
        // loading view it looks up.
        initViews();
        initSortList();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (sortModel != null) {
            // Releases the category loader when the fragment is destroyed.
            sortModel.recycle();
        }
    }


    /**
     * When the fragment is shown again, the selection is resynced, posted so that it runs after
     * the pager is laid out; if the pager was never built, nothing happens.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            if (pageAdapter != null) {
                viewPager.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshTemplateState();
                    }
                });
            }
        }
    }
}
