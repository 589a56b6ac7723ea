/*
 * Hosts an InscriptionFragment list as a child fragment and lays a detail page over it. The list's
 * "more" fills the page with one item's lines, while "use" from the list or from the page closes
 * the page and forwards the lines to the LibraryListener. detailItem holds the item on the page,
 * and detailLayout's visibility is what onBackPressed checks, so a back press first closes an open
 * page.
 */
package com.pelvovik.demo.text.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.pelvovik.R;
import com.pelvovik.fragment.edit.BaseFragment;

import java.util.ArrayList;

import model.InscriptionItem;

/**
 * The inscription library: the inscription list, with a page that shows one inscription's whole
 * text ("more"). Using an inscription hands its lines to the listener.
 */
public class InscriptionLibraryFragment extends BaseFragment {

    public interface LibraryListener {
        void onUse(ArrayList<String> lines);
    }

    private LibraryListener listener;
    private View detailLayout;
    private TextView detailText;
    /**
     * The item on the open detail page, null while the page is closed; the page's use button reads
     * it.
     */
    private InscriptionItem detailItem;

    public void setListener(LibraryListener listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.vemultitrack_fragment_inscription_library, container, false);
        detailLayout = findView(R.id.ll_inscription_detail);
        detailText = findView(R.id.tv_inscription_detail);
        findView(R.id.tv_inscription_use).setOnClickListener(v -> {
            // With no page open the use button does nothing.
            if (detailItem != null) {
                use(detailItem.getPaths());
            }
        });
        // A new list is made on each view creation and replaces whatever the container held, so
        // its callbacks always reach this fragment's use and showDetail; commitAllowingStateLoss
        // lets the commit go through even after the state has been saved.
        InscriptionFragment list = InscriptionFragment.newInstance(null);
        list.setListener(new InscriptionFragment.InscriptionListener() {
            @Override
            public void onItemUse(ArrayList<String> paths) {
                use(paths);
            }

            @Override
            public void onItemMore(InscriptionItem item) {
                showDetail(item);
            }
        });
        getChildFragmentManager().beginTransaction().replace(R.id.fl_inscription_list, list).commitAllowingStateLoss();
        return rootView;
    }

    private void use(ArrayList<String> lines) {
        // The page closes before the listener is called, and it closes even when no listener is
        // set.
        hideDetail();
        if (listener != null) {
            listener.onUse(lines);
        }
    }

    private void showDetail(InscriptionItem item) {
        detailItem = item;
        // One line per row, e.g. paths ["a", "b"] shows "a\nb".
        detailText.setText(TextUtils.join("\n", item.getPaths()));
        detailLayout.setVisibility(View.VISIBLE);
    }

    private void hideDetail() {
        detailItem = null;
        // detailLayout is null until the view has been created.
        if (detailLayout != null) {
            detailLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 1 when an open inscription page took the press (it closes), else 0.
     */
    public int onBackPressed() {
        if (detailLayout != null && detailLayout.getVisibility() == View.VISIBLE) {
            hideDetail();
            return 1;
        }
        return 0;
    }
}
