/*
 * Binds the option views to one index in the activity-scoped ProportionFragmentViewModel: a click
 * writes the option's position in OPTION_IDS, and an observer of that value marks only the
 * matching view as selected. Because the view model comes from requireActivity(), the panel and
 * its activity share one instance, and the choice outlives a recreation of the panel.
 */
package com.pelvovik.demo.text.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import com.pelvovik.R;
import com.pelvovik.demo.text.vm.ProportionFragmentViewModel;
import com.pelvovik.fragment.edit.BaseFragment;

/**
 * The text animation's proportion panel: one option per proportion; the chosen one goes into the
 * activity's ProportionFragmentViewModel, which the activity observes.
 */
public class ProportionFragment extends BaseFragment {

    /**
     * The order has to match ProportionFragmentViewModel.RATIOS, since a position here is stored
     * as an index there.
     */
    private static final int[] OPTION_IDS = {R.id.tv_proportion_9_16, R.id.tv_proportion_16_9,
            R.id.tv_proportion_1_1, R.id.tv_proportion_4_3, R.id.tv_proportion_3_4};

    private ProportionFragmentViewModel viewModel;

    public static ProportionFragment newInstance() {
        return new ProportionFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.vemultitrack_fragment_text_proportion, container, false);
        viewModel = new ViewModelProvider(requireActivity()).get(ProportionFragmentViewModel.class);
        for (int i = 0; i < OPTION_IDS.length; i++) {
            final int index = i;
            findView(OPTION_IDS[i]).setOnClickListener(v -> viewModel.getProportion().setValue(index));
        }
        // LiveData delivers its current value right away, initially 0, so the first option starts
        // selected; the view lifecycle owner stops delivery once the view is destroyed.
        viewModel.getProportion().observe(getViewLifecycleOwner(), this::showSelected);
        return rootView;
    }

    private void showSelected(Integer index) {
        for (int i = 0; i < OPTION_IDS.length; i++) {
            // A null index clears every option.
            findView(OPTION_IDS[i]).setSelected(index != null && index == i);
        }
    }
}
