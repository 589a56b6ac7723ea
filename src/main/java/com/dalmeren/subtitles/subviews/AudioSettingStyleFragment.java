/*
 * Shows one group of text animation styles as a five-column grid and keeps its selection in step
 * with the other grids. A tap posts a TEXT_ANIM_STYLE event carrying the style's type on the
 * EventBus, then reports code 19 with the tapped StyleEntity to the listener. Each grid attached
 * to a window, including the one tapped, receives that event on the main thread and marks only the
 * matching entity as selected, so picking a style in one tab clears it in the others. setData must
 * run before such events arrive, because updateSelection uses the adapter that setData creates.
 */
package com.dalmeren.subtitles.subviews;

import android.content.Context;
import android.os.BaseBundle;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;

import androidx.annotation.NonNull;

import app.adapter.StyleAdapter;

import com.dalmeren.data.MessageEvent;
import com.dalmeren.subtitles.entity.StyleEntity;
import com.dalmeren.ui.R;
import com.dalmeren.view.ItemClickListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class AudioSettingStyleFragment extends BaseView {
    private GridView gridView;
    private List<StyleEntity> styles = new ArrayList<>();

    private StyleAdapter adapter;

    public AudioSettingStyleFragment(@NonNull Context context) {
        super(context);
    }

    /**
     * Ignores null or empty codes. Otherwise an entity is selected exactly when its type equals
     * the code: code "x" selects only entities of type "x" and clears all the rest.
     */
    public void updateSelection(String code){
        if(!TextUtils.isEmpty(code) && styles!=null){
            for(StyleEntity styleEntity:styles){
                styleEntity.isSelect = code.equals(styleEntity.type);
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void init(Context context) {
        View.inflate(context, R.layout.fragment_setting_grid,this);
        gridView = findViewById(R.id.gridView);
        gridView.setNumColumns(5);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration lasts only while the view is attached, so detached grids get no events and
        // the bus does not keep holding them.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        EventBus.getDefault().unregister(this);
        super.onDetachedFromWindow();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStyleEvent(MessageEvent event){
        // Other event codes are ignored, and so is an event whose bundle is null.
        if(event.getCode()== MessageEvent.TEXT_ANIM_STYLE){
            BaseBundle baseBundle = event.getData();
            if(baseBundle!=null){
                String code = baseBundle.getString("type");
                updateSelection(code);
            }
        }
    }


    public void setData(final List<StyleEntity> styles){
        // Sorts the list passed in, in place, by StyleEntity's natural order, so the caller's list
        // is reordered too.
        Collections.sort(styles);
        this.styles = styles;
        adapter = new StyleAdapter(mContext,styles);
        gridView.setAdapter(adapter);

        adapter.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(int position, Object data) {
                Bundle bundle = new Bundle();
                // The type is read from the list captured here; after the sort, positions match
                // the adapter's order.
                bundle.putString("type",styles.get(position).type);
                EventBus.getDefault().post( new MessageEvent(MessageEvent.TEXT_ANIM_STYLE,bundle));
                sendSettingChangedEvent(19,styles.get(position));
            }
        });

    }
}
