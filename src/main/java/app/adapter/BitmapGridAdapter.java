/*
 * Shows a list of in-memory bitmaps as rounded 90x90 thumbnails in a grid and keeps track of one
 * selected cell. The constructor takes the starting selection and builds one shared set of Glide
 * options. getView reuses each cell's holder and gives the selected cell the focus background and
 * every other cell the plain one. It also wires a click that moves the selection, redraws the grid
 * and then tells the listener.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.dalmeren.ui.R;
import com.dalmeren.view.ItemClickListener;

import java.util.List;

public class BitmapGridAdapter extends BaseAdapter {

    private Context context;
    private List<Bitmap> bitmaps;
    private LayoutInflater inflater;
    private ItemClickListener itemClickListener;
    /**
     * Built once in the constructor and reused for every cell: no disk cache, a 5-pixel corner
     * radius, a 90x90 size, and the default placeholder both while loading and on error.
     */
    private RequestOptions options ;
    /**
     * Index of the highlighted cell. A value outside 0..getCount()-1, such as -1, leaves every
     * cell plain.
     */
    private int selectedPosition;

    public BitmapGridAdapter(Context context, List<Bitmap> list, int selected) {
        this.context = context;
        this.bitmaps = list;
        this.selectedPosition = selected;
        this.inflater = LayoutInflater.from(context);
        options = new RequestOptions().bitmapTransform(new RoundedCorners(5))
                .placeholder(R.drawable.placeholder_default)
                .error(R.drawable.placeholder_default)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .override(90,90);
    }
    @Override
    public int getCount() {
        // A null list reads as an empty grid. BaseAdapter callers only ask getItem and getView for
        // positions below getCount, so those methods never see the null list.
        return bitmaps == null ? 0 : bitmaps.size();
    }

    @Override
    public Bitmap getItem(int i) {
        return bitmaps.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ImageHolder holder = null;
        // Holder pattern: a new view is inflated and its two child views are looked up once and
        // kept in the tag. A recycled view reads them back from the tag.
        if(view == null) {
            view = inflater.inflate(R.layout.layout_setting_grid1,null);
            holder = new ImageHolder();
            holder.rootView = view.findViewById(R.id.rootView);
            holder.imageView = view.findViewById(R.id.imageView);
            view.setTag(holder);
        }else {
            holder = (ImageHolder)view.getTag();
        }
        final Bitmap bitmap = bitmaps.get(position);
        if(selectedPosition == position) {
            holder.rootView.setBackgroundResource(R.drawable.shape_corner_gray_focus);
        }else {
            holder.rootView.setBackgroundResource(R.drawable.shape_corner_gray);
        }
        // The position stored here is read back at click time. For example, clicking the cell at
        // index 3 sets selectedPosition to 3.
        holder.rootView.setTag(position);
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int itemPosition = (int)view.getTag();
                selectedPosition = itemPosition;
                // The redraw repaints both the old and the new selected cells. It runs before the
                // listener, so the selection has already moved when the callback fires.
                notifyDataSetChanged();
                if(itemClickListener != null) {
                    itemClickListener.onItemClick(position,bitmap);
                }
            }
        });
        // Glide decodes nothing here; it scales and rounds the given bitmap with the shared
        // options.
        Glide.with(context).load(bitmap).apply(options).into(holder.imageView);
        return view;
    }
    class ImageHolder {
        View rootView;
        ImageView imageView;

    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
}
