/*
 * Shows the inscriptions of one type in a pull-to-refresh list and forwards row taps to an
 * InscriptionListener. The type comes from the fragment arguments. The items come from an
 * InscriptionFragmentViewModel scoped to this fragment, and each new list reaches the adapter
 * through a LiveData observer. Row actions arrive from InscriptionAdapter as codes -1 and -3 and
 * become onItemUse or onItemMore.
 */
package com.pelvovik.demo.text.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.edit.callback.IndexedCallback;

import com.pelvovik.R;
import com.pelvovik.demo.text.adapter.InscriptionAdapter;
import com.pelvovik.demo.text.vm.InscriptionFragmentViewModel;
import com.pelvovik.fragment.edit.BaseFragment;
import com.dalrivio.camera.ui.MyRefreshLayout;

import java.util.ArrayList;

import model.InscriptionItem;

public class InscriptionFragment extends BaseFragment {

    private MyRefreshLayout refreshLayout;
    private RecyclerView listView;

    private InscriptionAdapter adapter;
    private InscriptionFragmentViewModel viewModel;
    private InscriptionListener listener;
    /**
     * Stays null unless the arguments supply a type; it is passed as is to loadInscriptions.
     */
    private String type = null;

    private void initViews() {
        refreshLayout = findView(R.id.swipe_inscription);
        listView = findView(R.id.rv_inscription);
    }

    public static InscriptionFragment newInstance(String type) {
        InscriptionFragment fragment = new InscriptionFragment();
        Bundle args = new Bundle();
        // Stored in the arguments rather than a field, so the framework restores it when it
        // recreates the fragment.
        args.putString("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            type = getArguments().getString("type");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.vemultitrack_fragment_inscription, container, false);
        viewModel = new ViewModelProvider(this).get(InscriptionFragmentViewModel.class);
        // The observer only fires once the view lifecycle is started, which is after setupList
        // below has created the adapter.
        viewModel.getInscriptions().observe(getViewLifecycleOwner(), this::showItems);
        initViews();
        setupList();
        return rootView;
    }

    /**
     * Codes match those InscriptionAdapter sends: -1 is use and -3 is more. Other codes, and taps
     * with no listener set, are ignored.
     */
    private void onItemAction(int cmd, InscriptionItem item) {
        if (cmd == -1) {
            if (listener != null) listener.onItemUse(item.getPaths());
        } else if (cmd == -3) {
            if (listener != null) listener.onItemMore(item);
        }
    }

    private void onLoadMore() {
        refreshLayout.noLoad();
    }

    /**
     * Pull-to-refresh only ends the spinner; it does not reload data.
     */
    private void stopRefreshing() {
        refreshLayout.setRefreshing(false);
    }

    private void showItems(ArrayList inscriptions) {
        adapter.setItems(inscriptions);
    }

    private void setupList() {
        adapter = new InscriptionAdapter(getContext());
        listView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        listView.setAdapter(adapter);
        adapter.setOnItemClickListener((IndexedCallback<InscriptionItem>) this::onItemAction);
        refreshLayout.setOnLoadListener(this::onLoadMore);
        refreshLayout.setOnRefreshListener(this::stopRefreshing);
        refreshLayout.onUpPromat();
        // Loading starts last, once the adapter and the refresh listeners are in place.
        viewModel.loadInscriptions(requireContext(), type);
    }


    public interface InscriptionListener {
        void onItemUse(ArrayList<String> paths);
        void onItemMore(InscriptionItem item);
    }

    public void setListener(InscriptionListener listener) {
        this.listener = listener;
    }
}
