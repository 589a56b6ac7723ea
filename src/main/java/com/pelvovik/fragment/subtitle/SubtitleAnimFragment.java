/*
 * Loads the animation categories of "ani_subtitle" through SortModel, drops the filtered ones, and
 * renames and types the in, out and repeat categories. It shows one pager page per category,
 * linked to the horizontal category row. The picks live in inAnim, outAnim and groupAnim. apply
 * clears in and out when a loop is set and clears the loop when in or out is set, and it reports
 * all three after each change. restoreSelection moves the pager and highlight to the stored
 * animation and runs again when the current page's data arrives. The listener should be set before
 * the view is created, because onCreateView reads the subtitle from it.
 */
package com.pelvovik.fragment.subtitle;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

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
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.fragment.edit.DataSelectionFragment;
import com.pelvovik.model.AnimInfo;
import com.pelvovik.model.AnimPaint;
import com.pelvovik.model.ISortApi;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.model.template.TemplateUtils;
import com.pelvovik.mvp.model.SortModel;
import com.pelvovik.ui.ColorDragView;
import com.pelvovik.ui.loading.CustomLoadingView;

import java.util.ArrayList;
import java.util.List;

import app.media.AnimPaintUtil;
import paint.AnimChangeListener;
import paint.PaintCallback;

/**
 * Picks the in, out and loop animations of a subtitle ("ani_subtitle" data): type 1 is in, 2 is
 * out and 3 is loop. A loop replaces in and out; in and out can stand together. Index 0 of every
 * page is "none". A karaoke animation also shows the karaoke colour row. A second tap on the
 * selected paint-mode in animation asks for the paint panel, whose pick comes back through
 * onPaintPicked.
 */
public class SubtitleAnimFragment extends BaseFragment implements PaintCallback {

    /**
     * The data type key passed to both SortModel and the page adapter.
     */
    private static final String TYPE = "ani_subtitle";
    private String typeUrl, dataUrl;
    /**
     * The categories after filtering and retyping; pager page i shows sortItems.get(i).
     */
    private final ArrayList<ISortApi> sortItems = new ArrayList<>();
    private final ArrayList<String> filterNames = new ArrayList<>();
    private RecyclerView sortRecycler;
    private ViewPager2 pager;
    private CustomLoadingView loadingView;
    private ColorDragView kokColorView;
    private SortAdapter sortAdapter;
    private EditDataPageAdapter pageAdapter;
    private SortModel sortLoader;
    private SubtitleAnimListener listener;
    private AnimChangeListener animChangeListener;
    private OnCustomPaintListener customPaintListener;
    private AnimInfo inAnim, outAnim, groupAnim;
    private int animType = 1;
    /**
     * The visible page. onPageSelected, onSortSelected and restoreSelection keep it current, and
     * onDataChanged uses it to decide which page's load matters.
     */
    private int pageIndex = 0;
    private int selectedIndex = 0;

    public static SubtitleAnimFragment newInstance(String typeUrl, String dataUrl) {
        SubtitleAnimFragment fragment = new SubtitleAnimFragment();
        Bundle args = new Bundle();
        args.putString("type_url", typeUrl);
        args.putString("data_url", dataUrl);
        fragment.setArguments(args);
        return fragment;
    }

    public void setListener(SubtitleAnimListener listener) {
        this.listener = listener;
    }

    public void setAnimChangeListener(AnimChangeListener listener) {
        animChangeListener = listener;
    }

    public void setOnCustomPaintListener(OnCustomPaintListener listener) {
        customPaintListener = listener;
    }

    /** Categories with these names are left out of the panel. */
    public void setFilterNames(List<String> names) {
        filterNames.clear();
        if (names != null) {
            filterNames.addAll(names);
        }
    }

    /** Starts the panel from "none": no in, out or loop animation picked. */
    public void prepare() {
        // The pager and highlight are not touched here; they change only through restoreSelection.
        inAnim = null;
        outAnim = null;
        groupAnim = null;
        animType = 1;
        selectedIndex = 0;
    }

    /**
     * Shows the animations of this subtitle; null (or anything that is not a subtitle) starts from
     * "none".
     */
    public void setWordInfo(Object word) {
        prepare();
        if (word instanceof WordInfoExt) {
            WordInfoExt info = (WordInfoExt) word;
            inAnim = info.getAnimIn();
            outAnim = info.getAnimOut();
            groupAnim = info.getAnimGroup();
        }
        // Before the pager exists, this updates only the karaoke row; the selection is shown once
        // the first page's data arrives.
        restoreSelection();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            typeUrl = getArguments().getString("type_url");
            dataUrl = getArguments().getString("data_url");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_edit_subtitle_anim, container, false);
        sortRecycler = findView(R.id.rv_sort);
        pager = findView(R.id.viewpager);
        loadingView = findView(R.id.loading);
        kokColorView = findView(R.id.kok_color);
        // Karaoke colour changes go straight to the listener; the colour is not stored here.
        kokColorView.setColorChangedListener((color, x) -> {
            if (listener != null) {
                listener.onKokColorChanged(color);
            }
        });
        // The error view has no cancel; its retry asks the loader again when one exists.
        loadingView.setHideCancel(true);
        loadingView.setListener(new CustomLoadingView.OnCustomLoadingListener() {
            @Override
            public boolean reloadLoading() {
                if (sortLoader != null) {
                    sortLoader.getApiSort();
                    // Returns true only when a retry was started; it returns false when the URLs
                    // were missing and no loader was made.
                    return true;
                }
                return false;
            }

            @Override
            public void onCancel() {
            }
        });
        // The subtitle is read only when nothing is set yet, so a setWordInfo call made before the
        // view existed is not overwritten.
        if (listener != null && listener.getData() instanceof WordInfoExt && inAnim == null && outAnim == null && groupAnim == null) {
            setWordInfo(listener.getData());
        }
        loadSorts();
        return rootView;
    }

    private void loadSorts() {
        sortAdapter = new SortAdapter(Glide.with(this), getContext());
        sortRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        sortRecycler.setAdapter(sortAdapter);
        sortAdapter.setOnItemClickListener((position, id) -> onSortSelected(position));
        // Without both URLs nothing is requested, and sortLoader stays null, so retry cannot start
        // a load either.
        if (TextUtils.isEmpty(typeUrl) || TextUtils.isEmpty(dataUrl)) {
            loadingView.loadError(getString(R.string.url_null), false);
            return;
        }
        sortLoader = new SortModel(getContext(), typeUrl, dataUrl, TYPE, new SortModel.SortResultCallback() {
            @Override
            public void onSortData(ArrayList<ISortApi> items) {
                sortItems.clear();
                for (ISortApi item : items) {
                    // The filter matches raw server names, before in, out and repeat are replaced
                    // with localized text.
                    if (filterNames.contains(item.getName())) {
                        continue;
                    }
                    // The server names "in", "out" and "repeat" become types "1", "2" and "3".
                    // Other categories keep their own type, and typeOf counts anything other than
                    // "2" or "3" as in.
                    if ("in".equals(item.getName())) {
                        item.setName(getString(R.string.edit_menu_anim_in));
                        item.setType("1");
                    } else if ("out".equals(item.getName())) {
                        item.setName(getString(R.string.edit_menu_anim_out));
                        item.setType("2");
                    } else if ("repeat".equals(item.getName())) {
                        item.setName(getString(R.string.edit_menu_anim_repeat));
                        item.setType("3");
                    }
                    sortItems.add(item);
                }
                if (sortItems.isEmpty()) {
                    // When every category is filtered out, that is treated as a load failure.
                    onFailed(getString(R.string.data_null));
                } else {
                    sortAdapter.setItems(sortItems, 0);
                    initPager();
                }
            }

            @Override
            public void onFailed(String message) {
                loadingView.setVisibility(View.VISIBLE);
                loadingView.loadError(message);
            }
        });
        sortLoader.getApiSort();
    }

    private void initPager() {
        // With a single category the row is hidden, and the pager alone shows it.
        sortRecycler.setVisibility(sortItems.size() <= 1 ? View.GONE : View.VISIBLE);
        // Pads get four columns and phones one; the boolean argument is true only on phones.
        int spanCount = SdkEntry.getSdkService().getUIConfig().isPad() ? 4 : 1;
        pageAdapter = new EditDataPageAdapter(this, sortItems, dataUrl, TYPE, spanCount == 1, spanCount, new DataSelectionFragment.DataSelectionListener() {
            @Override
            public void onDataChanged(int position, ArrayList data) {
                // Only the visible page's data triggers a restore, so offscreen pages that finish
                // later do not move the pager.
                if (position == pageIndex) {
                    loadingView.setVisibility(View.GONE);
                    restoreSelection();
                }
            }

            @Override
            public void onItemClick(int position, Object data, ISortApi sort) {
                onAnimClicked(position, data, sort);
            }
        });
        pageIndex = 0;
        pager.setAdapter(pageAdapter);
        // The offscreen limit equals the category count, so every page is kept alive.
        pager.setOffscreenPageLimit(sortItems.size());
        pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                pageIndex = position;
                // A swipe moves the row's highlight, matched by category id, and scrolls it into
                // view.
                sortAdapter.setSelectedById(sortItems.get(position).getId());
                sortRecycler.scrollToPosition(position);
            }
        });
    }

    /** The category type "1", "2" or "3"; a category of another name counts as "in". */
    static int typeOf(ISortApi sort) {
        // For example, type "3" gives 3, while null or "7" gives 1.
        String type = sort.getType();
        if ("2".equals(type)) {
            return 2;
        } else if ("3".equals(type)) {
            return 3;
        }
        return 1;
    }

    private void onAnimClicked(int position, Object data, ISortApi sort) {
        if (!(data instanceof AnimInfo)) {
            return;
        }
        AnimInfo item = (AnimInfo) data;
        int type = typeOf(sort);
        // The current animation of the tapped page's type, used to detect a repeat tap.
        AnimInfo current = current(type);
        // A second tap on the picked paint-mode in animation opens the paint panel.
        if (type == 1 && position != 0 && current != null && item.isPaintMode()
                && TextUtils.equals(current.getResourceId(), item.getResourceId())) {
            // Each listener that is set is told; the stored animations stay unchanged.
            if (animChangeListener != null) {
                animChangeListener.onPaintEdit(current);
            }
            if (customPaintListener != null) {
                customPaintListener.onCustomPaint(current);
            }
            return;
        }
        // An item not yet on the device is only downloaded; it is picked once it is there.
        if (position != 0 && !item.isDownloaded()) {
            pageAdapter.setFragmentOption(pageIndex, position);
            return;
        }
        if (listener != null) {
            // Playback is paused before the animation changes.
            listener.onVideoPause();
        }
        animType = type;
        selectedIndex = position;
        AnimInfo anim = null;
        if (position != 0) {
            // A copy is used so that setting its type and registering it leave the list's item
            // unchanged.
            anim = item.copy();
            anim.setAnimType(type);
            // An animId of -1 means the animation is not registered yet. If registration fails,
            // nothing is applied and the listener is not told.
            if (anim.getAnimId() == -1) {
                if (!TemplateUtils.registeredAnim(anim)) {
                    return;
                }
                // The list's item shows what the registration gave (a paint animation offers its paint).
                pageAdapter.setFragmentParams(pageIndex, anim.getResourceId(), anim.getAnimId(), anim.isKok(), anim.isPaintMode(), anim.getWriteMode());
            }
        }
        // Position 0 ("none") arrives here with null and clears that type. For example, "none" on
        // the loop page clears the loop, and apply with type 3 also clears in and out.
        apply(type, anim);
    }

    private AnimInfo current(int type) {
        // Type 1 gives in, 2 gives out, and anything else gives the loop.
        return type == 1 ? inAnim : type == 2 ? outAnim : groupAnim;
    }

    /** Sets the animation of this type (null clears it) and tells the listener. */
    private void apply(int type, AnimInfo anim) {
        // For example, with in and out set, picking a loop leaves only the loop. Picking an out
        // after that clears the loop and leaves in empty.
        if (type == 3) {
            inAnim = null;
            outAnim = null;
            groupAnim = anim;
        } else {
            groupAnim = null;
            if (type == 1) {
                inAnim = anim;
            } else {
                outAnim = anim;
            }
        }
        // The karaoke row is updated before the listener hears about the change.
        showKokColor();
        if (listener != null) {
            listener.onAnimChanged(type, inAnim, outAnim, groupAnim);
        }
    }

    /** The paint picked in the paint panel becomes the in animation's custom paint (null removes it). */
    @Override
    public void onPaintPicked(AnimPaint paint) {
        // A paint applies only to an in animation, so with no in animation the pick is ignored.
        if (inAnim == null) {
            return;
        }
        // It works on a copy, so inAnim stays as it was if registration fails.
        AnimInfo anim = inAnim.copy();
        if (paint != null) {
            AnimInfo custom = AnimPaintUtil.create(getContext(), paint, anim, 101);
            if (!TemplateUtils.registeredAnim(custom)) {
                return;
            }
            anim.setCustomPaint(custom);
        } else {
            anim.setCustomPaint(null);
        }
        // apply stores the copy as inAnim and reports it to the listener.
        apply(1, anim);
    }

    private void showKokColor() {
        if (kokColorView == null) {
            return;
        }
        // Only the in and loop animations' karaoke flags count; an out animation alone never shows
        // the row.
        boolean kok = (inAnim != null && inAnim.isKok()) || (groupAnim != null && groupAnim.isKok());
        kokColorView.setVisibility(kok ? View.VISIBLE : View.GONE);
    }

    /** Highlights the picked animation: in, then out, then loop; "none" of the first page without one. */
    private void restoreSelection() {
        showKokColor();
        if (pageAdapter == null) {
            return;
        }
        // The priority is in, then out, then loop. For example, with in and out both set, the in
        // page is shown and out is not highlighted.
        AnimInfo restore = inAnim != null ? inAnim : outAnim != null ? outAnim : groupAnim;
        int type = restore == null ? 1 : inAnim != null ? 1 : outAnim != null ? 2 : 3;
        int page = 0;
        // The first category of the matching type is used; if none matches, page 0 stays.
        for (int i = 0; i < sortItems.size(); i++) {
            if (typeOf(sortItems.get(i)) == type) {
                page = i;
                break;
            }
        }
        pageIndex = page;
        pager.setCurrentItem(page, false);
        sortAdapter.setSelectedPosition(page);
        if (restore == null) {
            // With no animation, selectedIndex returns to 0, the "none" entry.
            pageAdapter.setFragmentSelection(page, "");
            selectedIndex = 0;
        } else {
            selectedIndex = pageAdapter.indexOfItem(page, restore.getResourceId());
            pageAdapter.setFragmentSelection(page, restore.getResourceId());
        }
        animType = type;
    }

    private void onSortSelected(int position) {
        int oldPage = pageIndex;
        // Setting the pager also fires onPageSelected, which updates the highlight; the call is
        // skipped when the pager is already there.
        if (pager.getCurrentItem() != position) {
            pager.setCurrentItem(position, true);
        }
        if (pageAdapter != null) {
            // The old page is captured before pageIndex changes, so the adapter gets both pages.
            pageAdapter.switchFragment(oldPage, position);
        }
        pageIndex = position;
    }

    @Override
    public int onBackPressed2() {
        return -1;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (sortLoader != null) {
            // A loader exists only if both URLs were given.
            sortLoader.recycle();
        }
    }

    public interface SubtitleAnimListener {

        /** type 1 in, 2 out, 3 loop: the one just changed; the three are the subtitle's animations now. */
        void onAnimChanged(int type, AnimInfo animIn, AnimInfo animOut, AnimInfo animGroup);

        void onKokColorChanged(int color);

        /** The subtitle (or caption) being edited. */
        Object getData();

        void onVideoPause();
    }

    public interface OnCustomPaintListener {
        void onCustomPaint(AnimInfo info);
    }
}
