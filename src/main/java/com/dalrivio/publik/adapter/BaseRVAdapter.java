package com.dalrivio.publik.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import callback.OnItemClickListener;

/**
 * Base adapter of the editing lists: keeps the selected row and the click listener, and gives rows a
 * click holder that knows the position it was last bound to.
 */
public abstract class BaseRVAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    protected String TAG = getClass().getSimpleName();

    /** Selected row, -1 for none. */
    protected int selectedPosition = -1;
    protected int selectedIndex = -1;
    protected int checkedIndex = -1;
    /** Checked row of the lists that name it so, -1 for none. */
    protected int checkedPosition = -1;

    /** Lets a tap on the selected row be reported again. */
    protected boolean allowReselect = false;
    protected boolean enableRepeatClick = false;
    protected boolean repeatClickEnabled = false;

    protected OnItemClickListener itemClickListener;
    protected OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
        onItemClickListener = listener;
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
