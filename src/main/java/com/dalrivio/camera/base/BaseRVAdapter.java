package com.dalrivio.camera.base;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import camera.effect.ValueListener;

/**
 * Base adapter of the camera lists: keeps the selected and checked rows and the listener that a tap
 * reports its position and value to.
 */
public abstract class BaseRVAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    protected String TAG = getClass().getSimpleName();
    /** The adapter's own name in logs and download tags. */
    protected String tag;

    /** Selected row, -1 for none. */
    public int selectedPosition = -1;
    protected int checkedPosition = -1;

    /** Lets a tap on the selected row be reported again. */
    protected boolean allowReselect = false;

    public ValueListener listener;

    public <T> void setOnItemClickListener(ValueListener<T> listener) {
        this.listener = listener;
    }

    /** Marks the row as checked (-1 for none). */
    public void setChecked(int position) {
        checkedPosition = position;
        notifyDataSetChanged();
    }

    public int getCheckedPosition() {
        return checkedPosition;
    }

    /** Highlights the row (-1 for none). */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    public int getCurrentPosition() {
        return selectedPosition;
    }

    /**
     * Click handler kept in a row's tag; each bind gives it the row's position.
     */
    public abstract class ItemClickListener implements View.OnClickListener {
        protected int position;

        public void setPosition(int position) {
            this.position = position;
        }
    }
}
