/*
 * Wires a language RecyclerView inside the given view to a SortSelectListener. Tapping a row
 * forwards its index and item to select, and the confirm button calls cancel. The listener's
 * current item is passed to the adapter along with each list.
 */
package app.sort;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvovik.R;
import com.pelvovik.adapter.LanguageAdapter2;
import com.pelvovik.model.ISortApi;

import java.util.List;

import app.edit.callback.IndexedCallback;

public class LanguagePanel {

    private List<ISortApi> sortList;
    private RecyclerView recyclerView;
    private LanguageAdapter2 adapter;
    private SortSelectListener listener;

    private static void dispatchSelect(SortSelectListener listener, int position, ISortApi api) {
        listener.select(position, api);
    }

    private static void dispatchCancel(SortSelectListener listener, View view) {
        listener.cancel();
    }

    public LanguagePanel(View view, List<ISortApi> items, SortSelectListener listener) {
        this.sortList = items;
        this.listener = listener;

        // 初始化RecyclerView
        recyclerView = view.findViewById(R.id.rv_language);
        
        // 设置适配器
        adapter = new LanguageAdapter2(view.getContext());
        adapter.setLanguages(items, listener.getCurrent());
        // 设置点击监听
        adapter.setOnItemClickListener((IndexedCallback<ISortApi>) (i, api) -> dispatchSelect(listener, i, api));
        // 设置适配器
        recyclerView.setAdapter(adapter);

        view.findViewById(R.id.ivLanguageSure).setOnClickListener(view1 -> dispatchCancel(listener, view1));

    }

    public void updateList(List<ISortApi> list) {
        // Asks the listener for the current item again, so any selection made since construction
        // is passed along.
        adapter.setLanguages(list, listener.getCurrent());
    }
}
