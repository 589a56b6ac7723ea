/*
 * Loads one page of background pictures for the fragment's category and shows them in a horizontal
 * list through BgPicAdapter. Results go into a list that is shared with the adapter. On the first
 * page, setData places two built-in entries with ids -1 and -2 ahead of them. Item taps go to the
 * MaterialActionListener given to the constructor, and the highlight is moved through
 * setSelectedId.
 */
package com.dalmeren.material;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalmeren.common.BaseFragment;
import com.dalmeren.request.ApiObserver;
import com.dalmeren.request.ObservableDecorator;
import com.dalmeren.request.ResourceRequest;
import com.dalmeren.ui.R;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class BgPicListFragment extends BaseFragment {

    private RecyclerView recyclerView;
    private BgPicAdapter adapter;
    /**
     * The same list instance the adapter reads, so it is changed in place and each change is
     * followed by notifyDataSetChanged.
     */
    private ArrayList<MaterialData> materials = new ArrayList<>();
    private final int startPage = 0;
    /**
     * Only startPage is ever requested here, so setData always takes its first-page branch.
     */
    private int page = startPage;

    /**
     * Asks for up to 100 items in a single request.
     */
    private final int pageSize = 100;
    private MaterialActionListener listener;

    public BgPicListFragment(MaterialActionListener listener) {
        this.listener = listener;
    }

    /**
     * Runs from onCreateView. The adapter must exist before loadPage starts, because the result
     * callbacks notify it.
     */
    protected void initViews(View rootView) {
        recyclerView = rootView.findViewById(R.id.listView);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        adapter = new BgPicAdapter(getActivity(), materials, listener);
        recyclerView.setAdapter(adapter);
        loadPage(page);
    }

    private void loadPage(int page) {

        // The category id comes from BaseFragment's getCategoryId. Results arrive through the
        // ApiObserver callbacks below.
        ObservableDecorator.decorateRx2(ResourceRequest.get().getBgPicList(getCategoryId(), page, pageSize))
                .subscribe(new ApiObserver<MaterialListResult>() {

                    @Override
                    public void onResult(MaterialListResult data) {
                        ArrayList<MaterialData> templateList = data.getData();
                        data.getPageInfo();
                        setData(templateList);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed load logs and keeps any previous contents. An empty list still
                        // gets the built-in entries.
                        e.printStackTrace();
                        if (materials.isEmpty()) {
                            setData(new ArrayList<MaterialData>());
                        }
                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        super.onSubscribe(d);
                    }
                });


    }

    /**
     * Null input is ignored. On the start page the list is rebuilt as the two built-in entries
     * followed by the results, so 3 results give 5 rows. Later pages append only.
     */
    private void setData(List<MaterialData> datas) {
        if (datas != null) {
            if(page == startPage) {
                MaterialData data1 = new MaterialData(-1, "", "");
                MaterialData data2 = new MaterialData(-2, "", "");
                materials.clear();
                materials.add(data1);
                materials.add(data2);
                materials.addAll(datas);
            }
            else {
                materials.addAll(datas);
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Views and the first request are set up here, so loading starts as soon as the view is
        // created.
        View rootView = inflater.inflate(R.layout.fragment_bg_pic_list, null);
        initViews(rootView);
        return rootView;
    }

    /**
     * Call only after onCreateView, because adapter is null until then.
     */
    public void setSelectedId(int id) {
        adapter.setSelectedId(id);
    }
}
