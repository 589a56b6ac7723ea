/*
 * Shows one category of materials from ResourceRequest in a selectable grid and sends event 177
 * with whichever item is clicked. Loading waits for refresh because category and showMore are
 * assigned only after super(context), which is where init builds the grid. A loaded page replaces
 * the list contents and can be headed by a placeholder titled 更多.
 */
package com.dalmeren.subtitles.subviews;

import android.content.Context;
import android.view.View;
import android.widget.GridView;

import androidx.annotation.NonNull;

import com.dalmeren.material.MaterialData;
import com.dalmeren.material.MaterialListResult;
import com.dalmeren.request.ApiObserver;
import com.dalmeren.request.ObservableDecorator;
import com.dalmeren.request.ResourceRequest;
import com.dalmeren.ui.R;
import com.dalmeren.view.ItemClickListener;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;

import app.adapter.MaterialGridAdapter;

public class SettingDongHuaActionBaseView extends BaseView {

    private MaterialGridAdapter adapter;
    private ArrayList<MaterialData> materials;
    private String category;
    /**
     * Only one page of this size is requested, and refresh always asks for page 0.
     */
    private final int pageSize = 100;
    private boolean showMore;

    public SettingDongHuaActionBaseView(@NonNull Context context, String category) {
        this(context, category, false);
    }

    private void loadPage(int pageNumber) {
        ObservableDecorator.decorateRx2(ResourceRequest.get().getDongHuaList(category, pageNumber, pageSize))
                .subscribe(new ApiObserver<MaterialListResult>() {
                    @Override
                    public void onResult(MaterialListResult result) {
                        ArrayList<MaterialData> subtitlesList = result.getData();
                        // Cleared only once a result arrives, so an error leaves any earlier items
                        // in place.
                        materials.clear();
                        if (showMore) {
                            // Placeholder built from -1 and two empty strings; the click listener
                            // receives it like any other item.
                            MaterialData more = new MaterialData(-1, "", "");
                            more.setTitle("更多");
                            materials.add(more);
                        }
                        materials.addAll(subtitlesList);
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Failures are only logged, and nothing retries until refresh is called
                        // again while the list is still empty.
                        e.printStackTrace();
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        super.onSubscribe(d);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    @Override
    protected void init(Context context) {
        View.inflate(context, R.layout.fragment_setting_dong_hua_action, this);
        GridView gridView = findViewById(R.id.actionGridView);
        materials = new ArrayList<>();
        adapter = new MaterialGridAdapter(context, materials);
        adapter.setSelectionEnabled(true);
        adapter.setItemClickListener(new ItemClickListener<MaterialData>() {
            @Override
            public void onItemClick(int i, MaterialData item) {
                sendSettingChangedEvent(177, item);
            }
        });
        gridView.setAdapter(adapter);
    }

    public String getMenuName() {
        return "dong_hua_role";
    }

    public void refresh() {
        // Loads only when nothing is held yet. An empty response without the placeholder leaves
        // the list empty, so a later refresh asks again, while a held placeholder stops any
        // further loads.
        if (materials == null || materials.isEmpty())
            loadPage(0);
    }

    public SettingDongHuaActionBaseView(@NonNull Context context, String cate, boolean showMore) {
        super(context);
        // Assigned after super(context) returns, so init cannot see them.
        this.category = cate;
        this.showMore = showMore;
    }

}
