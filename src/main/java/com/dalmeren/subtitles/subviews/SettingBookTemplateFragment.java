/*
 * Fetches book-list templates over the network and shows them in a selectable download grid.
 * initView creates templateList first and gives that same list to DownloadGridAdapter, then calls
 * loadTemplates. The result callback appends into the shared list and notifies the adapter so the
 * grid redraws. A tap marks the position as selected and sends the tapped AeItem as settings event
 * 137.
 */
package com.dalmeren.subtitles.subviews;

import android.content.Context;
import android.view.View;
import android.widget.GridView;

import androidx.annotation.NonNull;

import com.dalmeren.request.ApiObserver;
import com.dalmeren.request.ObservableDecorator;
import com.dalmeren.request.ResourceRequest;
import com.dalmeren.ui.R;
import com.dalmeren.view.ItemClickListener;

import java.util.ArrayList;
import java.util.List;

import app.adapter.DownloadGridAdapter;

import app.model.AeItem;
import aeffect.AeffectListResult;
import aeffect.EffectPage;

/**
 * 书单模板选择
 */
public class SettingBookTemplateFragment extends BaseView {

    private DownloadGridAdapter templateAdapter;
    private ArrayList<AeItem> templateList;

    public SettingBookTemplateFragment(@NonNull Context context) {
        super(context);
    }

    private void loadTemplates(int page, boolean isHttp) {

        // Always requests page 0 of the "书单" category over HTTP. On an error the trace is printed
        // and nothing is added to the grid.
        ObservableDecorator.decorateRx2(ResourceRequest.get().getAeffectList("书单", 0, isHttp)).subscribe(new ApiObserver<AeffectListResult>() {
            @Override
            public void onResult(AeffectListResult result) {

                EffectPage aeList = result.getData();
                // A placeholder item with id "-1" is added first, so it sits at position 0 ahead
                // of the fetched templates.
                AeItem aeInfo = new AeItem();
                aeInfo.setId("-1");
                templateList.add(aeInfo);

                List<AeItem> list = aeList.getContent();

                // Appends the fetched templates in reverse order, without clearing earlier
                // entries: a page of A, B, C shows as placeholder, C, B, A.
                for (int i = list.size() - 1; i >= 0; i--) {
                    AeItem item = list.get(i);
                    templateList.add(item);
                }

                templateAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void onComplete() {

            }
        });
    }

    private void initView(Context context) {
        View view = View.inflate(context, R.layout.fragment_setting_grid, SettingBookTemplateFragment.this);
        GridView gridView = (GridView) view.findViewById(R.id.gridView);
        // The list must exist before the adapter is built, because the adapter and the load
        // callback share this one instance.
        templateList = new ArrayList<>();
        templateAdapter = new DownloadGridAdapter(context, templateList);
        templateAdapter.setItemClickListener(new ItemClickListener<AeItem>() {
            @Override
            public void onItemClick(int position, AeItem item) {
                templateAdapter.setSelectedPosition(position);
                // Tapping position 0 sends the placeholder, so receivers can get an item with id
                // "-1".
                sendSettingChangedEvent(137, item);
            }
        });
        gridView.setAdapter(templateAdapter);
        loadTemplates(0, true);
    }

    @Override
    protected void init(Context context) {
        initView(context);
    }

    public String getMenuName() {
        return "huai_jiu_person";
    }
}
