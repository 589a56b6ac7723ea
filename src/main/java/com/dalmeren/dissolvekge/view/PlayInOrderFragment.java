/*
 * Shows a horizontal strip of cover images for a list of AV clips that the user can reorder by
 * long-press drag and remove by swiping. setData builds a CoverImageAdapter over the given list
 * and only then attaches moveListener. The listener's callbacks first edit the adapter's data list
 * and then tell the adapter what changed, so the strip animates the same edit.
 */
package com.dalmeren.dissolvekge.view;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalmeren.dissolvekge.adapter.CoverImageAdapter;
import com.dalmeren.subtitles.entity.AV;
import com.dalmeren.subtitles.subviews.BaseView;
import com.dalmeren.ui.R;
import com.dalmeren.util.CommUtil;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.util.List;

import com.yanzhenjie.recyclerview.touch.OnItemMoveListener;

/**
 * 按顺序播放
 */
public class PlayInOrderFragment extends BaseView {
    private SwipeRecyclerView recyclerView;
    private CoverImageAdapter adapter;
    public PlayInOrderFragment(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void init(Context context) {
        // Inflates into this view itself, so the rv list can only be found after this call.
        View.inflate(context, R.layout.fragment_play_in_order,this);
        recyclerView = findViewById(R.id.rv);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setLongPressDragEnabled(true); // 拖拽排序
    }

    public void setData(List<AV> mDatas){
        // An empty list returns early and keeps any adapter set by an earlier call.
        if (CommUtil.isEmpty(mDatas)){
            return;
        }
        CoverImageAdapter adapter = new CoverImageAdapter(mDatas);
        recyclerView.setAdapter(adapter);
        // moveListener reads this field, so it must hold the same adapter the list shows before
        // the listener is attached below.
        this.adapter = adapter;

        recyclerView.setOnItemMoveListener(moveListener); // 监听拖拽、删除。
    }


    OnItemMoveListener moveListener=new OnItemMoveListener() {
        /**
         * 当Item滑动删除时会调用这里。
         */
        @Override
        public void onItemDismiss(RecyclerView.ViewHolder srcHolder) {
            int position = srcHolder.getAdapterPosition();
            // The position is read once, so the data removal and the removal notice use the same
            // index.
            adapter.getData().remove(position);
            adapter.notifyItemRemoved(position);
        }

        /**
         * 当Item拖拽时会调用这里。
         */
        @Override
        public boolean onItemMove(RecyclerView.ViewHolder srcHolder, RecyclerView.ViewHolder targetHolder) {
            // Example: in [A,B,C,D], moving from 0 to 2 removes A to give [B,C,D], then inserts it
            // at 2 to give [B,C,A,D].
            int fromPosition = srcHolder.getAdapterPosition();
            int toPosition = targetHolder.getAdapterPosition();
            // The data is moved before the list is told about the move; returning true reports
            // the move as applied.
            adapter.getData().add(toPosition, adapter.getData().remove(fromPosition));
            adapter.notifyItemMoved(fromPosition, toPosition);
            return true;
        }
    };

}
