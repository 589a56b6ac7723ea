/*
 * Shows the given AV clips as a horizontal cover strip where tapping one marks it as the single
 * chosen clip. A tap clears isClip on every clip, sets it on the tapped one and redraws the whole
 * list. It then passes that clip to the settings listener, if one is set.
 */
package com.dalmeren.dissolvekge.view;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dalmeren.dissolvekge.adapter.CoverImageAdapter;
import com.dalmeren.subtitles.entity.AV;
import com.dalmeren.subtitles.subviews.BaseView;
import com.dalmeren.ui.R;
import com.dalmeren.util.CommUtil;

import java.util.List;

/**
 *  同时显示
 */
public class PlayeInSameTimeFragment extends BaseView {
    private RecyclerView recyclerView;
    private CoverImageAdapter adapter;

    public PlayeInSameTimeFragment(@NonNull Context context) {
        super(context);
    }


    @Override
    protected void init(Context context) {
        View.inflate(context, R.layout.fragment_play_in_same,this);
        recyclerView = findViewById(R.id.rv);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
    }

    public void setData(List<AV> datas){
        // An empty list returns early, keeping whatever adapter an earlier call installed.
        if (CommUtil.isEmpty(datas)){
            return;
        }
        CoverImageAdapter adapter = new CoverImageAdapter(datas);
        recyclerView.setAdapter(adapter);
        this.adapter = adapter;

        adapter.setOnItemClickListener((adapter1, view, position) -> selectClip(datas,adapter1,view,position));
    }

    private void selectClip(List<AV> mDatas, BaseQuickAdapter adapter1, View view, int position1) {
        for (AV clip:mDatas){
            clip.isClip = false;
        }
        // position1 indexes the list given to setData, which is the list the adapter was built
        // from, so the tapped cover and the marked clip match.
        AV clip = mDatas.get(position1);
        clip.isClip = true;
        // A full refresh is used because both the previously chosen cover and the new one change.
        adapter1.notifyDataSetChanged();
        if (mSettingChangedListener!=null){
            mSettingChangedListener.onSettingChanged(37,clip);
        }

    }

}
