package com.pelvovik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvovik.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Edit history list: the undo steps oldest first, the last of them current, then the redo steps in
 * the order they would be redone. A tap reports the row, that is how many steps stay done.
 */
public class StepAdapter extends BaseRVAdapter<StepAdapter.StepHolder> {

    private final Context context;
    private final List<String> labels = new ArrayList<>();
    private int undoCount;

    public StepAdapter(Context context) {
        this.context = context;
    }

    /**
     * @param undoLabels labels of the done steps, oldest first
     * @param redoLabels labels of the undone steps, the next to redo last
     */
    public void setSteps(List<String> undoLabels, List<String> redoLabels) {
        labels.clear();
        labels.addAll(undoLabels);
        for (int i = redoLabels.size() - 1; i >= 0; i--) {
            labels.add(redoLabels.get(i));
        }
        undoCount = undoLabels.size();
        setCurrentPosition(undoCount - 1);
    }

    public String getStep(int position) {
        return labels.get(position);
    }

    public boolean isRedoStep(int position) {
        return position >= undoCount;
    }

    @NonNull
    @Override
    public StepHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new StepHolder(LayoutInflater.from(context).inflate(R.layout.item_step, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull StepHolder holder, int position) {
        holder.text.setText(labels.get(position));
        holder.text.setSelected(position == currentPosition);
        // Undone steps are dimmed.
        holder.text.setAlpha(isRedoStep(position) ? 0.5f : 1f);
        holder.itemView.setOnClickListener(v -> {
            if (itemClickListener != null) {
                int index = holder.getAdapterPosition();
                itemClickListener.onItemUpdated(index, labels.get(index));
            }
        });
    }

    @Override
    public int getItemCount() {
        return labels.size();
    }

    static class StepHolder extends RecyclerView.ViewHolder {
        final TextView text;

        StepHolder(View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.tv_step);
        }
    }
}
