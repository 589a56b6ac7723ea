/*
 * Edits the background of a text item in a panel with two tabs: a color tab with a drag color
 * picker and a straw picker, and a style tab listing background images. Choices go out through
 * CanvasListener, whose applyBackground gets either an image path with color 0 or a null path with
 * a color. Image data lives in a CanvasFragmentViewModel scoped to the activity, so the host and
 * this fragment share one list and one background flag. onCreateView inflates the layout, binds
 * views, restores the saved tab and selection, then loads images and observes them.
 */
package com.pelvovik.demo.text.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.edit.callback.IndexedCallback;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.pelvovik.adapter.ImageAdapter;
import com.pelvovik.contracts.SelectMediaContract;
import com.pelvovik.demo.text.vm.CanvasFragmentViewModel;
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.manager.layoutmanager.WrapContentLinearLayoutManager;
import com.pelvovik.model.ImageBean;
import com.pelvovik.ui.ColorDragView;
import com.pelvovik.ui.StrawColorView;

import java.util.ArrayList;
import java.util.List;

import app.edit.anim.CanvasState;

public class CanvasFragment extends BaseFragment {

    private CheckBox bgCheckBox;
    private TextView styleButton;
    private LinearLayout styleLayout;
    private RecyclerView styleList;

    private ColorDragView colorDragView;
    private TextView colorButton;
    private LinearLayout colorLayout;

    private StrawColorView strawView;
    private ViewGroup colorSelectLayout;
    private ImageView strawButton;
    private ImageView swatchesButton;

    private ImageAdapter imageAdapter;
    /**
     * Registered in onCreateView and launched from the second row of the style list; results
     * arrive in onMediaSelected.
     */
    private ActivityResultLauncher<SelectMediaContract.SelectMediaInput> mediaLauncher;
    private int selectedColor;
    /**
     * Index in the image list to highlight and scroll to, where -1 means none. It is set when a
     * saved background is restored or after a pick, and is passed to the adapter on every list
     * change.
     */
    private int selectedIndex = -1;

    private CanvasFragmentViewModel viewModel;
    private CanvasListener listener;

    public interface CanvasListener {
        void applyColor(int color);

        void startStraw();

        void applyBackground(String path, int color);

        CanvasState getTextStyle();

        void onClickSure();
    }

    /**
     * Binds views first, because the steps below use colorDragView and styleList. With no listener
     * or no saved state, the tabs stay as laid out.
     */
    private void restoreColorState() {
        initViews();
        if (listener != null) {
            CanvasState data = listener.getTextStyle();
            if (data != null) {
                String bgAssetStr = data.getBackgroundPath();
                // An empty background path means the saved style is a plain color, so the color
                // tab opens with that color selected. Otherwise the style tab opens at the
                // matching image.
                if (TextUtils.isEmpty(bgAssetStr)) {
                    showTab(true);
                    colorDragView.setSelectColor(data.getColor());
                } else {
                    showTab(false);
                    selectedIndex = viewModel.findImageIndex(bgAssetStr);
                    // The scroll is posted so it runs after the list has been laid out.
                    styleList.post(() -> {
                        scrollToEnd();
                    });
                }
            }
        }
    }

    private void initData() {
        viewModel.loadImages(requireContext());
    }

    private void initViews() {
        strawButton = findView(R.id.color_straw);
        swatchesButton = findView(R.id.color_swatches);
        colorSelectLayout = findView(R.id.ll_color_select);
        strawView=findView(R.id.staraw_color);
        strawButton.setOnClickListener(this::onStrawButtonClick);
        swatchesButton.setOnClickListener(this::onSwatchesClick);
        strawView.setOnClickListener(this::onStrawViewClick);
        bgCheckBox = findView(R.id.cbSrcBG);
        bgCheckBox.setOnCheckedChangeListener(this::onBgCheckChanged);
        colorButton = findView(R.id.btn_color);
        colorButton.setOnClickListener(this::onColorTabClick);
        styleButton = findView(R.id.btn_style);
        styleButton.setOnClickListener(this::onStyleTabClick);
        colorLayout = findView(R.id.ll_color);
        colorDragView = findView(R.id.color);
        colorDragView.setShowSelect(true);
        colorDragView.setColorChangedListener(this::onColorChanged);
        styleLayout = findView(R.id.ll_style);
        styleList = findView(R.id.rv_style);
        styleList.setLayoutManager(new WrapContentLinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        imageAdapter = new ImageAdapter(getContext(), Glide.with(this));
        imageAdapter.setOnItemClickListener((IndexedCallback<ImageBean>) this::onStyleItemClick);
        styleList.setAdapter(imageAdapter);
    }

    private void scrollToEnd() {
        styleList.scrollToPosition(selectedIndex);
    }

    /**
     * Rows 0 and 1 are fixed entries. Row 0 clears the image by passing a null path, row 1 opens
     * the media picker, and every later row applies its own local file.
     */
    private void onStyleItemClick(int position, ImageBean item) {
        if (position == 0) {
            applyImagePath(null);
        } else if (position == 1) {
            mediaLauncher.launch(new SelectMediaContract.SelectMediaInput(2, false));
        } else {
            applyImagePath(item.getLocalPath());
        }
    }

    /**
     * Uses listener without a null check, so setListener must run before this button can be
     * tapped. It shows the picked-color panel and leaves strawView unselected until
     * updateColorPanel selects it.
     */
    private void onStrawButtonClick(View view) {
        strawButton.setSelected(true);
        listener.startStraw();
        colorSelectLayout.setVisibility(View.VISIBLE);
        strawView.setShowSelect(false);
    }

    /**
     * If the picked-color panel is showing, its color is applied. Otherwise -2 is sent, the same
     * value updateColorPanel gives colorDragView. In both cases the straw button is then
     * unselected.
     */
    private void onSwatchesClick(View view) {
        if (colorSelectLayout.getVisibility()==View.VISIBLE){
            selectedColor=strawView.getColor();
        }else{
            selectedColor=-2;
        }
        listener.applyColor(selectedColor);
        strawButton.setSelected(false);
    }

    private void onStrawViewClick(View view) {
        strawView.setShowSelect(true);
    }

    /**
     * The flag is stored in the shared view model. An empty string is posted to its refresh event
     * so observers are notified on the main thread.
     */
    private void onBgCheckChanged(CompoundButton compoundButton, boolean b) {
        viewModel.setSourceBackground(b);
        viewModel.getRefreshEvent().postValue("");
    }


    private void onColorTabClick(View view) {
        showTab(true);
    }

    private void onStyleTabClick(View view) {
        showTab(false);
    }

    /**
     * Only the new color, the second argument, is used. The null path means a chosen color
     * replaces any background image.
     */
    private void onColorChanged(int i, int i1) {
        if (listener != null) {
            listener.applyBackground(null, i);
        }
    }

    /**
     * Only the first returned path is used, and a null or empty result changes nothing. The view
     * model's list must already be loaded, because it is read and changed in place.
     */
    private void onMediaSelected(List<String> pathes) {
        if (pathes != null && pathes.size() > 0) {
            String path = pathes.get(0);
            ImageBean item = new ImageBean(path, path);
            item.setLocalPath(path);
            ArrayList<ImageBean> images = viewModel.getImages().getValue();
            // a picked local image occupies slot 2, after the "none" and "add" entries
            if (images.size() > 2 && images.get(2).getFileUrl().startsWith("/")) {
                images.set(2, item);
            } else {
                images.add(2, item);
            }
            selectedIndex = 2;
            // Setting the list again triggers onImagesChanged, which highlights slot 2 through
            // selectedIndex.
            viewModel.getImages().setValue(images);
            applyImagePath(path);
        }
    }

    private void onImagesChanged(ArrayList images) {
        imageAdapter.setImages(images, selectedIndex);
        // Two entries or fewer means only the two fixed rows exist and no images came back.
        if (images.size() <= 2) {
            showToast(R.string.data_null);
        }
    }

    public static CanvasFragment newInstance() {
        return new CanvasFragment();
    }

    private void applyImagePath(String path) {
        if (listener != null) {
            listener.applyBackground(path, 0);
        }
    }

    /**
     * True shows the color tab and false shows the style tab; the active button's text turns
     * white. Text colors are skipped when there is no context, but the panels still switch.
     */
    private void showTab(boolean color) {
        Context context = getContext();
        if (color) {
            if (context != null) {
                colorButton.setTextColor(ContextCompat.getColor(context, R.color.white));
                styleButton.setTextColor(ContextCompat.getColor(context, R.color.vecamera_fu_menu_text_color));
            }
            colorLayout.setVisibility(View.VISIBLE);
            styleLayout.setVisibility(View.GONE);
        } else {
            if (context != null) {
                colorButton.setTextColor(ContextCompat.getColor(context, R.color.vecamera_fu_menu_text_color));
                styleButton.setTextColor(ContextCompat.getColor(context, R.color.white));
            }
            colorLayout.setVisibility(View.GONE);
            styleLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 更新颜色面板(返回颜色)
     */
    public void updateColorPanel(boolean show, int color) {
        // Shows the picked-color panel with color set in strawView and selected, and sets
        // colorDragView to -2, the same value onSwatchesClick applies when this panel is hidden.
        if (show) {
            colorSelectLayout.setVisibility(View.VISIBLE);
            strawView.setColor(color);
            strawView.setShowSelect(true);
            colorDragView.setSelectColor(-2);
        } else {
            colorSelectLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public int onBackPressed2() {
        // With a listener set, back confirms through onClickSure and returns -1 instead of the
        // base result.
        if (listener != null) {
            listener.onClickSure();
            return -1;
        }
        return super.onBackPressed2();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reset so a recreated view does not keep an earlier selection.
        selectedIndex = -1;
        // Scoped to the activity, so its state outlives this fragment's views and is shared with
        // the host.
        viewModel = new ViewModelProvider(requireActivity()).get(CanvasFragmentViewModel.class);
        rootView = inflater.inflate(R.layout.vemultitrack_fragment_anim_canvas, container, false);
        mediaLauncher = registerForActivityResult(new SelectMediaContract(), this::onMediaSelected);
        // restoreColorState binds the views, so it must run before the lines below that use
        // bgCheckBox and strawButton.
        restoreColorState();
        initData();
        // The source background checkbox and the straw button are hidden when sourcePath is null
        // or empty.
        bgCheckBox.setVisibility(TextUtils.isEmpty(viewModel.sourcePath) ? View.GONE : View.VISIBLE);
        strawButton.setVisibility(TextUtils.isEmpty(viewModel.sourcePath) ? View.GONE : View.VISIBLE);
        // Tied to the view lifecycle, so updates stop when the view is destroyed.
        viewModel.getImages().observe(getViewLifecycleOwner(), this::onImagesChanged);
        return rootView;
    }

    public void setListener(CanvasListener listener) {
        this.listener = listener;
    }
}
