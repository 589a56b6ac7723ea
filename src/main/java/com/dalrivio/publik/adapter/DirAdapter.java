package com.dalrivio.publik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vecore.base.cache.GalleryImageFetcher;
import com.vecore.base.lib.ui.PreviewFrameLayout;
import com.dalrivio.publik.R;
import com.dalrivio.publik.model.HostUtils;
import com.dalrivio.publik.model.GalleryMedia;

import java.util.ArrayList;
import java.util.List;

/**
 * Gallery folder list. Each row shows the folder name, its media count and its first media item as
 * a thumbnail.
 */
public class DirAdapter extends BaseRVAdapter<DirAdapter.DirViewHolder> {

    private List<HostUtils> dirs = new ArrayList<>();
    private GalleryImageFetcher imageFetcher;
    private LayoutInflater inflater;

    public DirAdapter(Context context, boolean alwaysNotify, GalleryImageFetcher imageFetcher) {
        super();
        this.imageFetcher = imageFetcher;
        // alwaysNotify becomes allowReselect. When it is true, tapping the already selected folder
        // still notifies the listener.
        this.allowReselect = alwaysNotify;

        inflater = LayoutInflater.from(context);
    }

    private HostUtils getDir(int position) {
        return dirs.get(position);
    }

    @Override
    public int getItemCount() {
        return dirs.size();
    }

    public void setDirs(List<HostUtils> dirs) {
        // Copies the entries into the adapter's own list; null or empty input leaves the list
        // empty.
        this.dirs.clear();
        if (null != dirs && dirs.size() > 0) {
            this.dirs.addAll(dirs);
        }

        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(DirViewHolder holder, int position) {
        // The listener made in onCreateViewHolder sits in the view tag; rebinding only updates its
        // position.
        DirClickListener listener = (DirClickListener) holder.itemView.getTag();
        listener.setPosition(position);

        HostUtils dir = getDir(position);
        holder.name.setText(dir.getName());

        List<GalleryMedia> medias = dir.getMedia();

        // A null media list counts as 0.
        int count = null != medias ? medias.size() : 0;

        holder.count.setText(Integer.toString(count));
        // The failure placeholder is also used when the first item's uri is invalid, replacing any
        // thumbnail left on a recycled row.
        if (count > 0 && medias.get(0).uri.isValid()) {
            imageFetcher.loadImage(medias.get(0).uri, holder.thumbnail);
        }
        else {
            holder.thumbnail.setImageResource(R.drawable.vepub_gallery_image_failed);
        }
    }

    @Override
    public DirViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = inflater.inflate(R.layout.vepub_item_gallery_dir_layout, parent, false);

        DirClickListener listener = new DirClickListener();
        view.setOnClickListener(listener);
        view.setTag(listener);

        return new DirViewHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    class DirViewHolder extends RecyclerView.ViewHolder {

        PreviewFrameLayout frameLayout;
        ImageView thumbnail;
        TextView name;
        TextView count;

        DirViewHolder(View itemView) {
            super(itemView);

            frameLayout = itemView.findViewById(R.id.aspDir);
            // A ratio of 1.0 keeps each cell square.
            frameLayout.setAspectRatio(1.0);
            thumbnail = itemView.findViewById(R.id.ivPhotoListThumbnail);
            name = itemView.findViewById(R.id.tvDirName);
            count = itemView.findViewById(R.id.tvDirNum);
        }
    }

    class DirClickListener extends ItemClickHolder {
        @Override
        public void onClick(View view) {
            if (!allowReselect && selectedPosition == position) {
                return;
            }

            // Selection is updated before the listener runs, so the listener sees the new
            // selectedPosition.
            selectedPosition = position;

            notifyDataSetChanged();

            if (itemClickListener != null) {
                itemClickListener.onItemClick(position, getDir(position));
            }
        }
    }

}
