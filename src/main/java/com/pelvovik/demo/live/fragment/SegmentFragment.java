/*
 * Shows the cutout options (off, green screen, AI) and writes the chosen mode into the
 * LiveRoomViewModel. The three options form one exclusive choice: resetSelection clears every
 * highlight before the tapped one gets the orange stroke and selected text. Green screen swaps the
 * option row for a chroma-key panel, inflated from a ViewStub on first use and backed by the
 * host's color picker. onBackPressed first closes that panel; otherwise it reports completion
 * through EditCallback.onSure.
 */
package com.pelvovik.demo.live.fragment;

import android.content.Context;
import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.imageview.ShapeableImageView;
import com.pelvovik.R;
import com.pelvovik.base.BaseFragment;
import com.pelvovik.demo.live.LiveRoomViewModel;
import com.pelvovik.ui.ColorpickerView;

import callback.EditCallback;

/**
 * @description 抠图相关的Fragment
 */
public class SegmentFragment extends BaseFragment{
    private LiveRoomViewModel viewModel;
    /**
     * Both callbacks are the host activity, cast without a check in onAttach, so the host must
     * implement EditCallback and SceneController or attaching throws ClassCastException.
     */
    private EditCallback callback;
    private SceneController cameraHost;
    private LinearLayout closeLayout;
    private ShapeableImageView closeImage;
    private TextView closeText;
    private LinearLayout greenScreenLayout;
    private ShapeableImageView greenScreenImage;
    private TextView greenScreenText;
    private LinearLayout aiLayout;
    private ShapeableImageView aiImage;
    private TextView aiText;
    private View modelLayout;
    private View greenLayout;
    private ViewStub greenLayoutStub;



    public static SegmentFragment newInstance() {
        return new SegmentFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_live_room_segment;
    }

    /**
     * Confirm behaves exactly like back: it closes an open green-screen panel, or else reports
     * onSure and defers to the base back handling.
     */
    private void onSureClick(View view){
        onBackPressed();
    }

    @Override
    public void initView(View view) {
        // Views are wired only when a host callback exists; otherwise no listeners are set.
        if (callback!=null){
            findViewById(R.id.iv_sure).setOnClickListener(view1 -> onSureClick(view1));
            modelLayout=findViewById(R.id.modelLayout);
            // Scoped to the activity when there is one, falling back to this fragment, and built
            // with NewInstanceFactory.
            viewModel = new ViewModelProvider( (getActivity()==null)? this:getActivity(), new ViewModelProvider.NewInstanceFactory()).get(LiveRoomViewModel.class);
            closeLayout=findViewById(R.id.ll_close);
            closeImage=findViewById(R.id.iv_close);
            closeText=findViewById(R.id.tv_close);
            greenScreenLayout=findViewById(R.id.ll_green_screen);
            greenScreenImage=findViewById(R.id.iv_green_screen);
            greenScreenText=findViewById(R.id.tv_green_screen);
            aiLayout=findViewById(R.id.ll_ai);
            aiImage=findViewById(R.id.iv_ai);
            aiText=findViewById(R.id.tv_ai);
            // AI starts highlighted; the view model is not written here.
            resetSelection();
            aiImage.setStrokeColor(AppCompatResources.getColorStateList(getContext(),
                    R.color.main_orange));
            aiText.setSelected(true);
            closeLayout.setOnClickListener(view1 -> onCloseClick(view1));
            greenScreenLayout.setOnClickListener(view1 -> onGreenScreenClick(view1));
            aiLayout.setOnClickListener(view1 -> onAiClick(view1));
        }
    }

    private void onCloseClick(View view){
        resetSelection();
        // Off disables segmentation; the green-screen flag keeps its last value.
        viewModel.setSegmentEnabled(false);
        closeImage.setStrokeColor(AppCompatResources.getColorStateList(getContext(),
                R.color.main_orange));
        closeText.setSelected(true);
    }

    private void onGreenScreenClick(View view){
        resetSelection();
        greenScreenImage.setStrokeColor(AppCompatResources.getColorStateList(getContext(),
                R.color.main_orange));
        greenScreenText.setSelected(true);
        viewModel.setGreenScreen(true);
        viewModel.setSegmentEnabled(true);
        // The first tap inflates the stub; later taps call setVisibility on the stub, which after
        // inflation applies to the inflated greenLayout.
        if (greenLayoutStub==null){
            greenLayoutStub =(ViewStub) rootView.findViewById(R.id.vsGreenLayout);
            greenLayout=greenLayoutStub.inflate();
        }else {
            greenLayoutStub.setVisibility(View.VISIBLE);
        }
        // The option row stays hidden while the chroma-key panel is open and is restored by
        // onBackPressed.
        modelLayout.setVisibility(View.GONE);
        // A new panel is built on every tap; its host supplies the activity's color picker and
        // routes confirm to onBackPressed, which closes the panel.
        new ChromaKeyPanel(rootView,viewModel, new ChromaKeyPanel.ColorPanelHost() {
            @Override
            public ColorpickerView getColorPicker() {
                return cameraHost.getColorPicker();
            }

            @Override
            public void onConfirm() {
                onBackPressed();
            }
        });
    }

    private void onAiClick(View view){
        resetSelection();
        aiImage.setStrokeColor(AppCompatResources.getColorStateList(getContext(),
                R.color.main_orange));
        aiText.setSelected(true);
        // AI means segmentation with the green-screen flag off.
        viewModel.setGreenScreen(false);
        viewModel.setSegmentEnabled(true);
    }

    private void resetSelection(){
        closeImage.setStrokeColor(AppCompatResources.getColorStateList(getContext(),
                R.color.transparent));
        closeText.setSelected(false);
        greenScreenImage.setStrokeColor(AppCompatResources.getColorStateList(getContext(),
                R.color.transparent));
        greenScreenText.setSelected(false);
        aiImage.setStrokeColor(AppCompatResources.getColorStateList(getContext(),
                R.color.transparent));
        aiText.setSelected(false);
    }

    @Override
    public int onBackPressed() {
        // Returns 0 when only the green-screen panel was closed, which also clears the editing
        // flag and hides the color picker; otherwise onSure is reported before the base class
        // handles back.
        if (greenLayout!=null&&greenLayout.getVisibility()==View.VISIBLE){
            greenLayout.setVisibility(View.GONE);
            modelLayout.setVisibility(View.VISIBLE);
            viewModel.getGreenScreenEditing().setValue(false);
            cameraHost.getColorPicker().setVisibility(View.GONE);
            return 0;
        }
        if (callback != null) {
            callback.onSure();
        }
        return super.onBackPressed();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        callback = (EditCallback) context;
        cameraHost =(SceneController)context;
    }

}
