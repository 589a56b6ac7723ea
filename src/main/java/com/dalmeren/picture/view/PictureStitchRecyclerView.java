/*
 * Vertical list of stitched picture entries, each made of an item view plus an optional middle
 * view placed between consecutive items. Callers must go through createAdapter, because the public
 * setLayoutManager and setAdapter are overridden to do nothing. Two StitchEntryProvider objects
 * create and bind the inner views, wrapped in StitchItemHolder. The adapter inflates a fixed entry
 * layout and puts the provider views into its containers. After each bind it posts a pass that
 * sizes a spacer and sets a negative bottom margin from the middle view's measured height.
 */
package com.dalmeren.picture.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalmeren.ui.R;

import java.util.List;

public class PictureStitchRecyclerView extends RecyclerView {
    public PictureStitchRecyclerView(Context context) {
        this(context, null);
    }

    public PictureStitchRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PictureStitchRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Ignored on purpose; the only layout manager comes from createAdapter through super.
     */
    @Override
    @Deprecated
    public void setLayoutManager(LayoutManager layout) {
    }

    /**
     * Ignored likewise; the adapter is installed only by createAdapter.
     */
    @Override
    @Deprecated
    public void setAdapter(Adapter adapter) {
    }

    /**
     * Each call installs a fresh vertical LinearLayoutManager and EntryAdapter, replacing any
     * earlier pair.
     */
    public EntryAdapter createAdapter(@NonNull StitchEntryProvider<?> itemProvider,
                                      @Nullable StitchEntryProvider<?> middleProvider,
                                      List<?> middleData
    ) {
        super.setLayoutManager(new LinearLayoutManager(getContext()));

        EntryAdapter adapter = new EntryAdapter(itemProvider, middleProvider);
        super.setAdapter(adapter);
        // Item animations are turned off, so rebinding a row swaps content without animated
        // transitions.
        setItemAnimator(null);
        return adapter;
    }

    public static class StitchItemHolder {
        public final View itemView;
        private int position;

        /**
         * Rejects null so itemView is never null when the adapter adds it to a container.
         */
        public StitchItemHolder(View view) throws NullPointerException {
            if (view == null) {
                throw new NullPointerException("View can not be null!");
            }
            itemView = view;
        }

        public int getPosition() {
            return position;
        }

        public void setPosition(int position) {
            this.position = position;
        }
    }

    /**
     * Containers are filled in onCreateViewHolder; middleHolder stays null when no middle provider
     * was given.
     */
    public class EntryViewHolder extends RecyclerView.ViewHolder {
        public ViewGroup entryContainer;
        public ViewGroup itemContainer;
        public ViewGroup middleContainer;
        public View emptySpace;

        public StitchItemHolder itemHolder;
        public StitchItemHolder middleHolder;

        public EntryViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * The adapter reads getCount only from the item provider, never from the middle provider.
     */
    public static abstract class StitchEntryProvider<T extends StitchItemHolder> {

        public abstract T createItem(ViewGroup parent, int viewType);

        public abstract void bindItem(T holder, int position);

        public abstract int getCount();
    }

    public class EntryAdapter extends RecyclerView.Adapter<EntryViewHolder> {
        private StitchEntryProvider itemProvider;
        private StitchEntryProvider middleProvider;

        EntryAdapter(StitchEntryProvider itemProvider, StitchEntryProvider middleProvider) {
            this.itemProvider = itemProvider;
            this.middleProvider = middleProvider;
        }

        @NonNull
        @Override
        public EntryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) throws NullPointerException {
            // Inflated without attaching to the parent, as RecyclerView attaches rows itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_stitch_entry_item, parent, false);
            EntryViewHolder holder = new EntryViewHolder(view);
            holder.entryContainer = view.findViewById(R.id.stitch_entry_container);
            holder.itemContainer = view.findViewById(R.id.stitch_entry_item_container);
            holder.middleContainer = view.findViewById(R.id.stitch_entry_middle_container);
            holder.emptySpace = view.findViewById(R.id.stitch_entry_empty_space);

            // viewType comes from the adapter's default getItemViewType, and a null holder from a
            // provider is rejected at once.
            StitchItemHolder itemHolder = itemProvider.createItem(parent, viewType);
            if (itemHolder == null) {
                throw new NullPointerException("itemViewHolder is null");
            }

            holder.itemHolder = itemHolder;
            holder.itemContainer.addView(itemHolder.itemView);

            if (middleProvider != null) {
                StitchItemHolder middleHolder = middleProvider.createItem(parent, viewType);
                if (middleHolder == null) {
                    throw new NullPointerException("middleHolder is null");
                }

                holder.middleHolder = middleHolder;
                holder.middleContainer.addView(middleHolder.itemView);
            }

            return holder;
        }

        @Override
        public void onBindViewHolder(EntryViewHolder holder, int position) {
            // The position is stored before the provider binds, so bindItem can read it from the
            // holder.
            holder.itemHolder.setPosition(position);
            itemProvider.bindItem(holder.itemHolder, position);
            if (middleProvider != null) {
                holder.middleHolder.setPosition(position);
                middleProvider.bindItem(holder.middleHolder, position);

                // The last row hides its middle view with INVISIBLE rather than GONE, so it keeps
                // its space and height; e.g. with 5 items, row 4 is hidden.
                if (position == itemProvider.getCount() - 1) {
                    holder.middleHolder.itemView.setVisibility(View.INVISIBLE);
                } else {
                    holder.middleHolder.itemView.setVisibility(View.VISIBLE);
                }
            }
            // Posted so it runs after layout, when middleContainer has a real height; before the
            // first layout that height is 0.
            post(new Runnable() {
                @Override
                public void run() {
                    layoutMiddle(holder);
                }
            });
        }

        @Override
        public int getItemCount() {
            // The row count is the item provider's count.
            return itemProvider.getCount();
        }

        /**
         * Integer halves of the middle height; e.g. height 40 gives a bottom margin of -20 and a
         * spacer of 20, while height 41 gives the same -20 and 20.
         */
        private void layoutMiddle(final EntryViewHolder holder) {
            int height = holder.middleContainer.getHeight();
            // level0
            {
                // A negative bottom margin pulls the following row up by half the middle height.
                MarginLayoutParams params = (MarginLayoutParams) holder.entryContainer.getLayoutParams();
                // layout middle entry translation, let showing down half and keep up half in original entry
                params.bottomMargin = -height / 2;
                holder.entryContainer.setLayoutParams(params);
            }
            // level1
            {
                ViewGroup.LayoutParams params = holder.emptySpace.getLayoutParams();
                // layout empty space, its height is half of the middle entry
                params.height = height / 2;
                holder.emptySpace.setLayoutParams(params);
            }
        }
    }
}
