/*
 * Lists drafts or backups and keeps the user's checks as position strings in selectedIds. Row
 * views depend on the list type and edit mode, and clicks go to Listener for drafts or to
 * OnItemActionListener for backups. Because a key is a position, setData and deleteItem clear the
 * selection, as does leaving edit mode.
 */
package com.pelvovik.demo.draft;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.pelvovik.R;
import com.pelvovik.api.IShortVideoInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of the draft list (type 1) or of the backup list (type 2). Drafts are opened, previewed
 * and, in edit mode, checked; selected drafts are kept as their positions written as strings.
 * Backups carry a check box that reports each change with the row's position.
 */
public class DraftAdapter extends RecyclerView.Adapter<DraftAdapter.Holder> {

    public static final int TYPE_DRAFT = 1;
    public static final int TYPE_BACKUP = 2;

    /** Listener of the draft list. */
    public interface Listener {
        /**
         * isChecked is whether the clicked position is among the selected keys at the moment of
         * the click.
         */
        void onItemClick(int position, boolean isChecked);

        void onItemMenu(int position);

        void onItemPreview(int position);

        void onSelectionChanged();
    }

    /** Listener of the backup list. */
    public interface OnItemActionListener {
        void onListEmpty();

        void onSelectChanged(int position, boolean selected);

        void onItemClick(int position);

        void onMenuClick(int position);
    }

    private final Context context;
    private final int type;
    private RequestManager glide;
    private final List<IShortVideoInfo> data = new ArrayList<>();
    /**
     * Positions written with String.valueOf, e.g. "0" and "4"; they name rows only until the list
     * changes.
     */
    private final ArrayList<String> selectedIds = new ArrayList<>();
    private boolean editMode;
    private Listener listener;
    private OnItemActionListener actionListener;

    public DraftAdapter(Context context, int type, RequestManager glide) {
        this.context = context;
        this.type = type;
        this.glide = glide;
    }

    /**
     * Draft rows send clicks, preview and menu here; backup rows use the OnItemActionListener
     * overload.
     */
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setListener(OnItemActionListener listener) {
        this.actionListener = listener;
    }

    /**
     * Selection is cleared because its keys were positions in the old list; onListEmpty is not
     * sent here, even for an empty list.
     */
    public void setData(List<IShortVideoInfo> list) {
        data.clear();
        if (list != null) {
            data.addAll(list);
        }
        selectedIds.clear();
        notifyDataSetChanged();
    }

    /**
     * Removes the row at position from this list only; an emptied backup list is reported.
     */
    public void deleteItem(int position) {
        if (position < 0 || position >= data.size()) {
            return;
        }
        data.remove(position);
        // Positions shift on removal: with "3" checked, deleting row 1 moves that row to position
        // 2, and "3" would name another row.
        selectedIds.clear();
        notifyDataSetChanged();
        if (data.isEmpty() && actionListener != null) {
            actionListener.onListEmpty();
        }
    }

    /**
     * Redraws every row, since edit mode decides check box, preview and menu visibility.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        if (!editMode) {
            selectedIds.clear();
        }
        notifyDataSetChanged();
    }

    public List<String> getSelectedIds() {
        return new ArrayList<>(selectedIds);
    }

    /**
     * Keys must be position strings like those getSelectedIds returns; matching rows show checked
     * after the redraw.
     */
    public void setSelection(ArrayList<String> ids) {
        selectedIds.clear();
        if (ids != null) {
            selectedIds.addAll(ids);
        }
        notifyDataSetChanged();
    }

    /**
     * Drops the rows, the image loader and both listeners without requesting a redraw; later
     * clicks reach no listener.
     */
    public void release() {
        data.clear();
        selectedIds.clear();
        glide = null;
        listener = null;
        actionListener = null;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.vemultitrack_item_draft, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        IShortVideoInfo info = data.get(position);
        String key = String.valueOf(position);
        holder.name.setText(info.getName());
        // Drafts show when they were last updated, backups when they were created;
        // DateFormat.format reads the value as epoch milliseconds.
        long time = type == TYPE_DRAFT ? info.getUpdateTime() : info.getCreateTime();
        holder.time.setText(DateFormat.format("yyyy-MM-dd HH:mm", time));
        // Without a loader (after release) or a cover path the image is cleared, so a recycled row
        // does not keep another item's cover.
        if (glide != null && !TextUtils.isEmpty(info.getCover())) {
            glide.load(info.getCover()).into(holder.cover);
        } else {
            holder.cover.setImageDrawable(null);
        }
        // Backup rows always show the check box, draft rows only in edit mode; only draft rows
        // outside edit mode get the preview button.
        boolean showCheck = type == TYPE_BACKUP || editMode;
        holder.check.setVisibility(showCheck ? View.VISIBLE : View.GONE);
        holder.check.setChecked(selectedIds.contains(key));
        holder.preview.setVisibility(type == TYPE_DRAFT && !editMode ? View.VISIBLE : View.GONE);
        holder.more.setVisibility(editMode ? View.GONE : View.VISIBLE);
        // Listeners read getAdapterPosition at click time rather than the bound position, which
        // may be stale; -1 means the row is gone.
        holder.itemView.setOnClickListener(v -> onRowClick(holder.getAdapterPosition()));
        holder.preview.setOnClickListener(v -> {
            int pos = holder.getAdapterPosition();
            if (pos >= 0 && listener != null) {
                listener.onItemPreview(pos);
            }
        });
        holder.more.setOnClickListener(v -> {
            int pos = holder.getAdapterPosition();
            if (pos < 0) {
                return;
            }
            if (type == TYPE_BACKUP) {
                if (actionListener != null) {
                    actionListener.onMenuClick(pos);
                }
            } else if (listener != null) {
                listener.onItemMenu(pos);
            }
        });
    }

    /**
     * Backup rows always toggle and report both events; draft rows toggle only in edit mode and
     * otherwise hand the click to the listener.
     */
    private void onRowClick(int pos) {
        if (pos < 0) {
            return;
        }
        if (type == TYPE_BACKUP) {
            boolean selected = toggle(pos);
            if (actionListener != null) {
                actionListener.onSelectChanged(pos, selected);
                actionListener.onItemClick(pos);
            }
        } else if (editMode) {
            toggle(pos);
            if (listener != null) {
                listener.onSelectionChanged();
            }
        } else if (listener != null) {
            listener.onItemClick(pos, selectedIds.contains(String.valueOf(pos)));
        }
    }

    /**
     * remove returns true when the key was present, so selected is its negation: toggling
     * unchecked "2" adds it and returns true, toggling again removes it and returns false. Only
     * that row is redrawn.
     */
    private boolean toggle(int pos) {
        String key = String.valueOf(pos);
        boolean selected = !selectedIds.remove(key);
        if (selected) {
            selectedIds.add(key);
        }
        notifyItemChanged(pos);
        return selected;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final CheckBox check;
        final ImageView cover;
        final TextView name;
        final TextView time;
        final TextView preview;
        final TextView more;

        Holder(View itemView) {
            super(itemView);
            check = itemView.findViewById(R.id.cb_select);
            cover = itemView.findViewById(R.id.iv_cover);
            name = itemView.findViewById(R.id.tv_name);
            time = itemView.findViewById(R.id.tv_time);
            preview = itemView.findViewById(R.id.tv_preview);
            more = itemView.findViewById(R.id.tv_more);
        }
    }
}
