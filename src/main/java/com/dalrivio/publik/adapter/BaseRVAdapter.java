package com.dalrivio.publik.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import callback.OnItemClickListener;

/**
 * Base adapter of the editing lists: keeps the selected row and the click listener, and gives rows a
 * click holder that knows the position it was last bound to. The state is public: the lists' click
 * handlers, classes of their own, read and set it.
 */
public abstract class BaseRVAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    protected String TAG = getClass().getSimpleName();
    /** The adapter's own name in logs and download tags. */
    protected String tag;

    /** Selected row, -1 for none. */
    public int selectedPosition = -1;
    public int selectedIndex = -1;
    public int checkedIndex = -1;
    /** Checked row of the lists that name it so, -1 for none. */
    public int checkedPosition = -1;

    /** Lets a tap on the selected row be reported again. */
    public boolean allowReselect = false;
    public boolean enableRepeatClick = false;
    public boolean repeatClickEnabled = false;

    public OnItemClickListener itemClickListener;
    public OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
        onItemClickListener = listener;
    }

    /** Nothing is selected any more. */
    public void reset() {
        selectedPosition = -1;
        notifyDataSetChanged();
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    protected <T extends View> T findView(View parent, int id) {
        return parent.findViewById(id);
    }

    /**
     * Click handler kept in a row's tag; each bind gives it the row's position.
     */
    public abstract class ItemClickHolder implements View.OnClickListener {
        protected int position;
        protected int mPos;

        public void setPosition(int position) {
            this.position = position;
            this.mPos = position;
        }
    }
}
