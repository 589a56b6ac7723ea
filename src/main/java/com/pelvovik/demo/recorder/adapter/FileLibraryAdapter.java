/*
 * Binds RecordAudioInfo rows as folders or recordings and routes their clicks to one of two
 * listener types. The two setFileLibraryListener overloads fill separate fields, and for every
 * click the FileLibraryListener wins when both are set. Manage mode, switched by setManageMode,
 * shows check boxes and hides the text and more views; in it a row click toggles the row's
 * position in selectedPositions instead of calling out. Replacing the data or switching the mode
 * clears the selection, since stored positions would then point at other rows.
 */
package com.pelvovik.demo.recorder.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvovik.R;
import com.pelvovik.demo.recorder.bean.RecordAudioInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The recorder's file library: folders and recordings. In manage mode a click checks the row
 * (selected positions are kept as strings); otherwise it goes to the listener. The library
 * fragment listens through FileLibraryListener, the folder dialog through OnItemListener.
 */
public class FileLibraryAdapter extends RecyclerView.Adapter<FileLibraryAdapter.Holder> {

    public interface FileLibraryListener {
        void onManageChanged(boolean isOn);

        void onItemClick(boolean isFolder, int pos);

        void onItemTextMenu(int pos);

        boolean isItemPlaying();

        void onItemMenu(boolean isFolder, int pos);
    }

    public interface OnItemListener {
        void onItemClick(boolean isNotDirectory, int pos);

        void onMoreClick(boolean isNotDirectory, int pos);

        void onShareClick(int pos);

        boolean isAudioPlaying();

        void onFolderStateChanged(boolean isFolder);
    }

    private final List<RecordAudioInfo> data = new ArrayList<>();
    /**
     * Positions are stored as decimal strings such as "3"; contains and remove compare them by
     * string value.
     */
    private final List<String> selectedPositions = new ArrayList<>();
    private boolean manageMode;
    private FileLibraryListener libraryListener;
    private OnItemListener itemListener;

    public void setFileLibraryListener(FileLibraryListener listener) {
        libraryListener = listener;
    }

    /**
     * Chosen over the other overload by the argument's type; the two listeners are kept side by
     * side.
     */
    public void setFileLibraryListener(OnItemListener listener) {
        itemListener = listener;
    }

    public void updateData(ArrayList<RecordAudioInfo> list) {
        data.clear();
        if (list != null) {
            data.addAll(list);
        }
        selectedPositions.clear();
        notifyDataSetChanged();
    }

    public RecordAudioInfo getItem(int pos) {
        return data.get(pos);
    }

    /**
     * Same as getItem; both throw for a position outside the list.
     */
    public RecordAudioInfo getItemInfo(int pos) {
        return getItem(pos);
    }

    public void setManageMode(boolean manageMode) {
        this.manageMode = manageMode;
        selectedPositions.clear();
        notifyDataSetChanged();
        // The listener is told after the rows were asked to rebind, and the call is made even when
        // the mode did not change.
        if (libraryListener != null) {
            libraryListener.onManageChanged(manageMode);
        }
    }

    public void setSelectAll(boolean selectAll) {
        selectedPositions.clear();
        if (selectAll) {
            // Selects every position from 0 to size - 1; with empty data the selection stays
            // empty.
            for (int i = 0; i < data.size(); i++) {
                selectedPositions.add(String.valueOf(i));
            }
        }
        notifyDataSetChanged();
    }

    public List<String> getSelectedPositions() {
        // Returns a copy, so a caller that edits the result leaves the selection unchanged.
        return new ArrayList<>(selectedPositions);
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.vemultitrack_item_file_library, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        RecordAudioInfo info = data.get(position);
        boolean folder = info.isDirectory();
        holder.name.setText(info.getName());
        if (folder) {
            holder.info.setText(holder.itemView.getContext().getString(R.string.vemultitrack_recorder_folder_count, info.getNumber()));
        } else {
            // Recording line: duration as mm:ss, two spaces, then the size text, or nothing for a
            // null size.
            holder.info.setText(formatDuration(info.getDuration()) + "  " + (info.getSize() == null ? "" : info.getSize()));
        }
        holder.icon.setImageResource(folder ? R.drawable.vemultitrack_recorder_file_library_folder
                : R.drawable.vemultitrack_recorder_file_library_play);
        holder.check.setVisibility(manageMode ? View.VISIBLE : View.GONE);
        holder.check.setChecked(selectedPositions.contains(String.valueOf(position)));
        // The text view shows only for recordings outside manage mode.
        holder.text.setVisibility(folder || manageMode ? View.GONE : View.VISIBLE);
        holder.more.setVisibility(manageMode ? View.GONE : View.VISIBLE);
        holder.itemView.setOnClickListener(v -> {
            int pos = holder.getAdapterPosition();
            if (pos < 0) {
                return;
            }
            if (manageMode) {
                String key = String.valueOf(pos);
                // remove(Object) reports whether the key was there, so one call both tests and
                // removes; a missing key is added, which toggles the row.
                if (!selectedPositions.remove(key)) {
                    selectedPositions.add(key);
                }
                notifyItemChanged(pos);
            } else if (libraryListener != null) {
                libraryListener.onItemClick(folder, pos);
            } else if (itemListener != null) {
                if (folder) {
                    // For the OnItemListener a folder click first reports the folder state, then
                    // the click with the flag inverted, true for recordings.
                    itemListener.onFolderStateChanged(true);
                }
                itemListener.onItemClick(!folder, pos);
            }
        });
        holder.more.setOnClickListener(v -> {
            int pos = holder.getAdapterPosition();
            if (pos < 0) {
                return;
            }
            if (libraryListener != null) {
                libraryListener.onItemMenu(folder, pos);
            } else if (itemListener != null) {
                itemListener.onMoreClick(!folder, pos);
            }
        });
        holder.text.setOnClickListener(v -> {
            int pos = holder.getAdapterPosition();
            if (pos < 0) {
                return;
            }
            // The text view goes to the text menu of FileLibraryListener or, without it, to the
            // share action of OnItemListener.
            if (libraryListener != null) {
                libraryListener.onItemTextMenu(pos);
            } else if (itemListener != null) {
                itemListener.onShareClick(pos);
            }
        });
    }

    private static String formatDuration(int ms) {
        // Negative input counts as 0; 125000 ms gives 125 s and "02:05", and 100 minutes or more
        // gives three minute digits, as in "100:00".
        int s = Math.max(0, ms) / 1000;
        return String.format(java.util.Locale.US, "%02d:%02d", s / 60, s % 60);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final CheckBox check;
        final ImageView icon;
        final TextView name;
        final TextView info;
        final TextView text;
        final TextView more;

        Holder(View itemView) {
            super(itemView);
            check = itemView.findViewById(R.id.cb_select);
            icon = itemView.findViewById(R.id.iv_icon);
            name = itemView.findViewById(R.id.tv_name);
            info = itemView.findViewById(R.id.tv_info);
            text = itemView.findViewById(R.id.tv_text);
            more = itemView.findViewById(R.id.tv_more);
        }
    }
}
