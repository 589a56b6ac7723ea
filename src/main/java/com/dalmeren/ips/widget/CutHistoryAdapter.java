/*
 * Shows the saved history entries kept in CutHistoryManager, reading the count and the items from
 * CutHistoryManager.getAll() on every call instead of holding its own list. Each row loads the
 * entry's image file asynchronously through BitmapUtil.loadBitmap and shows it on the main thread.
 * A tap passes the entry to the listener. A long press asks for confirmation, then deletes the
 * file, removes the entry by markId and refreshes the list.
 */
package com.dalmeren.ips.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dalmeren.ui.R;

import java.io.File;

import model.CutHistoryItem;
import model.CutHistoryManager;

import app.util2.BitmapUtil;
import app.util2.LogUtil2;

public class CutHistoryAdapter extends RecyclerView.Adapter<CutHistoryAdapter.ItemHoler> implements View.OnClickListener {
    private Context context;
    private OnHistorySelectedListener listener;

    public CutHistoryAdapter(Context con) {
        context = con;
    }

    @Override
    public int getItemCount() {
        // The count follows the manager's current state, but the rows only redraw after a notify,
        // so changes made elsewhere need a refresh call.
        return CutHistoryManager.getAll().size();
    }

    public CutHistoryItem getItem(int pos) {
        return CutHistoryManager.getAll().get(pos);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull ItemHoler holer, int position) {
        // The tag records which position this reused holder currently shows. The async callbacks
        // compare against it before touching the view.
        holer.image.setTag(position);
        CutHistoryItem item = getItem(position);
        try {
            // Results are observed on the Android main thread so the ImageView is only updated
            // there. An exception while setting up the chain is logged, and the row keeps whatever
            // image it had.
            BitmapUtil.loadBitmap(item.filePath)
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(
                            (call) -> {
                                // Drops stale results. For example, if the holder is bound at
                                // position 3 and then rebound to 9 before the load finishes, the
                                // tag is 9 and the bitmap for 3 is ignored.
                                if (!Integer.valueOf(position).equals(holer.image.getTag())) return;
                                Bitmap bitmap = call;
                                // A null or already recycled bitmap shows the error image instead.
                                if (bitmap != null && !bitmap.isRecycled()) {
                                    holer.image.setImageBitmap(bitmap);
                                } else {
                                    holer.image.setImageResource(R.mipmap.ips_loading_error);
                                }

                            },
                            (call) -> {
                                // The error path also checks the tag, so a failure for an old
                                // position does not overwrite the current row.
                                if (!Integer.valueOf(position).equals(holer.image.getTag())) return;
                                holer.image.setImageResource(R.mipmap.ips_loading_error);
                            });
        } catch (Exception e) {
            LogUtil2.error(e);
        }
        holer.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onHistorySelected(item);
                }
            }
        });
        holer.image.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {

                // The left button only dismisses. The right button performs the deletion.
                new ConfirmDialog(context, false, "提示", "确认删除此历史记录？", "取消", "确定", new CommonConfigDialog.DialogButtonListener() {
                    @Override
                    public void onRightClick(Object data) {
                        // The result of delete() is not checked, so the entry is removed from the
                        // manager even if the file stays on disk.
                        File file = new File(item.filePath);
                        file.delete();
                        CutHistoryManager.remove(item.markId);
                        // Uses a full refresh because every position after the removed entry
                        // shifts down by one.
                        CutHistoryAdapter.this.notifyDataSetChanged();
                    }

                    @Override
                    public void onLeftClick() {
                    }
                }).show();
                // Returning true consumes the long press, so the tap listener does not also
                // fire when the finger lifts.
                return true;
            }
        });
    }

    @NonNull
    @Override
    public ItemHoler onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ips_item_cut_history, parent, false);
        // The row-level click handler is empty. Taps and long presses are handled on the image
        // instead.
        view.setOnClickListener(this);
        return new ItemHoler(view);
    }

    @Override
    public void onClick(View view) {

    }

    public static class ItemHoler extends RecyclerView.ViewHolder {
        ImageView image;

        public ItemHoler(@NonNull View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.iv_cutout_history);
        }
    }

    public void setOnItemClickListener(OnHistorySelectedListener l) {
        listener = l;
    }

    public interface OnHistorySelectedListener {
        void onHistorySelected(CutHistoryItem filePath);
    }
}
