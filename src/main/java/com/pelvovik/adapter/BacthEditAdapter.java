/*
 * Binds a list of timed word entries, each with text, start and end, to a RecyclerView and runs
 * two modes. In normal mode a tap on a row's text makes that row current and moves currentTime to
 * its start, and a delete button shows only on the row whose time span holds currentTime.
 * selectAll switches to batch selection, where checkboxes replace the delete button and taps
 * toggle ids in selectedIds, until clearSelection switches back. Row actions go out through
 * EditListener, and state changes rebuild every row with notifyDataSetChanged.
 */
package com.pelvovik.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.model.WordInfoExt;

import java.util.ArrayList;

import app.media.TimeFormatter;

@SuppressLint("NotifyDataSetChanged")
public class BacthEditAdapter extends BaseRVAdapter<BacthEditAdapter.EditViewHolder> {
    /**
     * Owned by the adapter: setItems copies the caller's elements into it rather than keeping the
     * caller's list.
     */
    private ArrayList<WordInfoExt> items = new ArrayList<>();
    private Context context;
    /**
     * Holds item ids, not positions, so a checked entry keeps its meaning when rows move; removals
     * use Integer.valueOf to remove by value instead of by index.
     */
    private ArrayList<Integer> selectedIds = new ArrayList<>();
    /**
     * While true every row is drawn checked, whatever selectedIds holds.
     */
    private boolean selectAll = false;
    /**
     * True means batch selection mode: checkboxes shown and delete buttons hidden.
     */
    private boolean showCheckBox = false;
    /**
     * Playback time in the same units as item start and end; the row whose span contains it is
     * highlighted.
     */
    private int currentTime = 0;
    private EditListener listener;
    private int selectedIndex = -1;

    public BacthEditAdapter(Context context) {
        this.context = context;
    }

    public ArrayList<Integer> getSelectedIds() {
        return selectedIds;
    }

    public void clearSelection() {
        selectedIds.clear();
        selectAll = false;
        showCheckBox = false;
        notifyDataSetChanged();
    }

    public void setCurrentTime(int currentTime) {
        this.currentTime = currentTime;
        notifyDataSetChanged();
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        notifyDataSetChanged();
    }

    /**
     * With true, selectedIds ends up holding every item's id; with false it ends up empty. Either
     * way checkboxes become visible, so selectAll(false) enters selection mode with nothing
     * checked.
     */
    public void selectAll(boolean isSelectAll) {
        selectAll = isSelectAll;
        selectedIds.clear();
        if (selectAll) {
            for (int i = 0; i < items.size(); i++) {
                selectedIds.add(items.get(i).getId());
            }
        }
        showCheckBox = true;
        notifyDataSetChanged();
    }

    /**
     * Replaces the entry with a matching id and makes it the selected index; if no id matches
     * nothing is replaced, but all rows are still rebound.
     */
    public void updateItem(WordInfoExt item) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getId() == item.getId()) {
                selectedIndex = i;
                items.set(i, item);
                break;
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull EditViewHolder holder, int position) {
        WordInfoExt item = items.get(position);
        holder.tvText.setText(item.getText());
        // Only the first row shows the top spacer and only the last row shows the bottom spacer in
        // place of the divider; a single-item list shows both.
        if (position == 0) {
            holder.vTop.setVisibility(View.VISIBLE);
        } else {
            holder.vTop.setVisibility(View.GONE);
        }
        if (position == items.size() - 1) {
            holder.vBottom.setVisibility(View.VISIBLE);
            holder.vLine.setVisibility(View.GONE);
        } else {
            holder.vBottom.setVisibility(View.GONE);
            holder.vLine.setVisibility(View.VISIBLE);
        }
        // This delete visibility is provisional: the time check below hides delete on every row
        // that is not current.
        if (showCheckBox) {
            holder.cbSelect.setVisibility(View.VISIBLE);
            holder.tvDelete.setVisibility(View.GONE);
        } else {
            holder.cbSelect.setVisibility(View.GONE);
            holder.tvDelete.setVisibility(View.VISIBLE);
        }
        if (selectAll) {
            holder.cbSelect.setChecked(true);
        } else {
            holder.cbSelect.setChecked(selectedIds.contains(item.getId()));
        }
        holder.tvTime.setText(TimeFormatter.format(item.getStart()));
        // Both ends are inclusive: with start 1000 and end 2000, currentTime 2000 still highlights
        // the row in white at 14dip, while 2001 turns it back to the normal colour at 12dip.
        if (item.getStart() <= currentTime && item.getEnd() >= currentTime) {
            holder.tvText.setTextColor(context.getResources().getColor(R.color.white));
            holder.tvText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            if (!showCheckBox) holder.tvDelete.setVisibility(View.VISIBLE);

        } else {
            holder.tvText.setTextColor(context.getResources().getColor(R.color.pad_btn_text_color));
            holder.tvText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            holder.tvDelete.setVisibility(View.GONE);
        }

        // The lambdas capture the position at bind time; every state change calls
        // notifyDataSetChanged, so rows are rebound with current positions.
        holder.cbSelect.setOnClickListener(v -> onCheckClick(position, holder, v));
        holder.tvText.setOnClickListener(v -> onItemClick(holder, position, v));
        holder.tvDelete.setOnClickListener(v -> onDeleteClick(position, v));
    }

    private void onDeleteClick(int position, View v) {
        Log.e(className, "====>: " + position);
        if (listener != null) {
            // Only the index is reported; the adapter does not remove the item itself, and the
            // rows are rebound only when a listener is set.
            listener.onDelete(position);
            notifyDataSetChanged();
        }
    }

    /**
     * Checkbox visibility decides the mode. In normal mode with a listener, the tap selects the
     * row, seeks to its start and reports an edit. In selection mode, a tap on the text toggles
     * the checkbox and the id as a checkbox click would, then reports whether any id is still
     * selected.
     */
    private void onItemClick(EditViewHolder holder, int position, View v) {
        if (listener != null && holder.cbSelect.getVisibility() != View.VISIBLE) {
            selectedIndex = position;
            currentTime = items.get(position).getStart();
            listener.onEdit(position);
            notifyDataSetChanged();
        } else if (holder.cbSelect.getVisibility() == View.VISIBLE) {
            // Stores the row in the base class's currentPosition, the same field updateSelection
            // reads.
            currentPosition = position;
            if (holder.cbSelect.isChecked()) {
                selectedIds.remove(Integer.valueOf(items.get(currentPosition).getId()));
                holder.cbSelect.setChecked(false);
            } else {
                holder.cbSelect.setChecked(true);
                selectedIds.add(items.get(currentPosition).getId());
            }
            if (listener != null) {
                listener.onSelectionChanged(selectedIds.size() > 0);
            }
        }
    }

    /**
     * By the time the click listener runs, the checkbox has already toggled, so isChecked gives
     * the new state.
     */
    private void onCheckClick(int position, EditViewHolder holder, View view) {
        currentPosition = position;
        updateSelection(holder.cbSelect.isChecked());
    }

    /**
     * Adds or removes the id of the item at currentPosition, then tells the listener whether at
     * least one id is selected.
     */
    private void updateSelection(boolean isSelect) {
        boolean hasSelection = false;
        if (isSelect) {
            selectedIds.add(items.get(currentPosition).getId());
        } else {
            selectedIds.remove(Integer.valueOf(items.get(currentPosition).getId()));
        }
        if (listener != null) {
            hasSelection = selectedIds.size() > 0;
            listener.onSelectionChanged(hasSelection);
        }
    }

    @NonNull
    @Override
    public EditViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        // The pad layout is chosen when the SDK's UI config reports a pad; otherwise the phone
        // layout is used.
        if (SdkEntry.getSdkService().getUIConfig().isPad()) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.pad_item_bacth_edit, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bacth_edit, parent, false);
        }
        return new EditViewHolder(view);
    }

    public void setOnBacthEditListener(EditListener listener) {
        this.listener = listener;
    }

    /**
     * Callbacks raised by row taps: selection becoming empty or non-empty, and edit or delete
     * requests by position.
     */
    public interface EditListener {
        void onSelectionChanged(boolean hasSelection);

        void onEdit(int index);

        void onDelete(int index);
    }

    public void setItems(ArrayList<WordInfoExt> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    class EditViewHolder extends RecyclerView.ViewHolder {
        LinearLayout layoutItem;
        TextView tvTime;
        TextView tvText;
        TextView tvDelete;
        View vTop;
        View vLine;
        View vBottom;
        CheckBox cbSelect;

        EditViewHolder(View itemView) {
            super(itemView);
            layoutItem = itemView.findViewById(R.id.ll_bacth_edit);
            tvTime = itemView.findViewById(R.id.tvTime);
            tvText = itemView.findViewById(R.id.tvText);
            tvDelete = itemView.findViewById(R.id.tvDelete);
            vTop = itemView.findViewById(R.id.vTop);
            vLine = itemView.findViewById(R.id.vLine);
            vBottom = itemView.findViewById(R.id.vBottom);
            cbSelect = itemView.findViewById(R.id.cbSelect);
        }
    }
}
