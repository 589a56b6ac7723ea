/*
 * Panel for choosing an output size, either from a horizontal row of preset icons or by typing a
 * width and height after ticking a checkbox. Picking a preset reports its size and index at once
 * and disables the typed fields. Ticking the box enables the fields and clears the preset
 * highlight by setting the shared index to -1. When the box is ticked, the done button checks the
 * typed size and reports it, then sends a confirmation with the current index.
 */
package com.dalmeren.gif.subview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalmeren.ui.R;

public class SettingResolutionView extends FrameLayout {
    private OnResolutionSelectedListener listener;
    private EditText widthEdit, heightEdit;
    private CheckBox fixedCheckbox;
    private MenuAdapter adapter;
    /**
     * Highlighted preset, shared by the panel and its adapter. It is -1 while the typed size is in
     * use.
     */
    private int selectedIndex = 0;

    public interface OnResolutionSelectedListener {
        void onResolutionSelected(int width, int height, int index);

        /**
         * Sent by done after any typed size has been reported, with the index current at that
         * moment.
         */
        void onSizeConfirmed(int index);
    }

    public SettingResolutionView(Context context, OnResolutionSelectedListener listener) {
        super(context);
        this.listener = listener;
        initViews(context);
    }

    private void initViews(Context context) {
        inflate(context, R.layout.layout_gif_menu_resolution, this);
        fixedCheckbox = (CheckBox) findViewById(R.id.fixedCheckbox);
        fixedCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                setFixedEditable(b);
            }
        });
        widthEdit = (EditText) findViewById(R.id.preWidthEdit);
        heightEdit = (EditText) findViewById(R.id.preHeightEdit);
        findViewById(R.id.doneTv).setOnClickListener(view -> onDoneClick(context, view));
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                outRect.set(0, 0, 20, 0);
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        adapter = new MenuAdapter();
        recyclerView.setAdapter(adapter);
    }

    private void onDoneClick(Context context, View view) {
        if (listener == null) {
            return;
        }
        // With the box unticked only the confirmation is sent, since the preset size was already
        // reported when it was tapped.
        if (fixedCheckbox.isChecked()) {
            String widthString = widthEdit.getText().toString();
            String heightString = heightEdit.getText().toString();
            if (TextUtils.isEmpty(widthString) || TextUtils.isEmpty(heightString)) {
                Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
                return;
            }
            // Integer.valueOf throws NumberFormatException for text that does not parse as an int,
            // such as a number beyond int range.
            int width = Integer.valueOf(widthString);
            int height = Integer.valueOf(heightString);
            // Zero or negative sizes are turned away like empty fields, with neither callback
            // sent.
            if (width <= 0 || height <= 0) {
                Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
                return;
            }
            // selectedIndex is -1 here unless setSelection changed it after the box was ticked.
            listener.onResolutionSelected(width, height, selectedIndex);
        }
        listener.onSizeConfirmed(selectedIndex);
    }

    private class MenuAdapter extends RecyclerView.Adapter<MenuViewHolder> {
        /**
         * Parallel arrays: icon i is drawn for the preset whose {width, height} pair is
         * resolutions[i]. The item count comes from iconIds alone.
         */
        private int[] iconIds = {};
        private int[][] resolutions = {};

        private void onItemClick(int position, View view) {
            // Unticks the box first. setChecked(false) on a ticked box fires its change listener,
            // which calls setFixedEditable(false) again and sets the same state.
            setFixedEditable(false);
            if (listener != null) {
                int[] resolution = resolutions[position];
                listener.onResolutionSelected(resolution[0], resolution[1], position);
            }
            selectedIndex = position;
            // A full rebind moves the highlight from the old index to the new one.
            notifyDataSetChanged();
        }


        @Override
        public int getItemCount() {
            return iconIds.length;
        }

        @Override
        public void onBindViewHolder(@NonNull MenuViewHolder holder, int position) {
            holder.menuIcon.setImageResource(iconIds[position]);
            // The click handler keeps the position this row was bound with.
            holder.itemView.setOnClickListener(view -> onItemClick(position, view));
            if (position == selectedIndex) {
                holder.itemView.setBackgroundResource(R.drawable.shape_corner_gray_focus);
            } else {
                holder.itemView.setBackgroundResource(R.drawable.view_selector);
            }
        }

        @Override
        @NonNull
        public MenuViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new MenuViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_menu_item, parent, false));
        }
    }

    private class MenuViewHolder extends RecyclerView.ViewHolder {
        ImageView menuIcon;
        View menuLayout;

        public MenuViewHolder(@NonNull View itemView) {
            super(itemView);
            menuLayout = itemView.findViewById(R.id.menuLayout);
            menuIcon = (ImageView) itemView.findViewById(R.id.menuIv);
        }
    }

    private void setFixedEditable(boolean editable) {
        fixedCheckbox.setChecked(editable);
        widthEdit.setEnabled(editable);
        heightEdit.setEnabled(editable);
        if (editable) {
            widthEdit.setTextColor(Color.BLACK);
            heightEdit.setTextColor(Color.BLACK);
            // Typed mode drops the preset highlight. Leaving typed mode does not touch
            // selectedIndex, which the preset tap then sets.
            selectedIndex = -1;
            adapter.notifyDataSetChanged();
        } else {
            widthEdit.setTextColor(Color.GRAY);
            heightEdit.setTextColor(Color.GRAY);
        }
    }

    /**
     * Highlights a preset without reporting it to the listener; -1 highlights none.
     */
    public void setSelection(int index) {
        selectedIndex = index;
        adapter.notifyDataSetChanged();
    }

}
