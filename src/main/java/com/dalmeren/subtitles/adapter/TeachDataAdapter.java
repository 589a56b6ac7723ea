/*
 * Lists TeachData entries with a cover, title, description, author and use count, using a light or
 * dark item layout chosen by the constructor flag. Each bind loads the cover through Glide and
 * fills the text fields. It also attaches a click handler on the root view that hands the whole
 * TeachData to the selection listener, if one was given. The adapter reads the list it is given
 * but never changes it.
 */
package com.dalmeren.subtitles.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dalmeren.material.TeachData;
import com.dalmeren.material.TeachDataSelectListener;
import com.dalmeren.ui.R;

import java.util.ArrayList;

/**
 * RecyclerView适配器
 */

public class TeachDataAdapter extends RecyclerView.Adapter<TeachDataAdapter.ViewHolder> {
  private Context context;
  private ArrayList<TeachData> items;
  private TeachDataSelectListener selectListener;
  private boolean lightTheme;

  public TeachDataAdapter(Context context, ArrayList<TeachData> items, boolean lightTheme, TeachDataSelectListener listener) {
    this.context = context;
    this.items = items;
    this.lightTheme = lightTheme;
    this.selectListener = listener;
  }
  @NonNull
  @Override
  public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    // The theme flag is fixed for the adapter's life, so every row uses the same layout and
    // viewType is not consulted.
    if (lightTheme) {
      return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.teach_data_item_light, parent, false));
    }
    return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.teach_data_item_dark, parent, false));
  }

  @Override
  public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
    final TeachData teachData = items.get(position);
    Glide.with(context).load(teachData.getCover()).into(holder.coverView);
    holder.titleView.setText(teachData.getTitle());
    holder.descriptionView.setText(teachData.getDescription());
    // The author gets a fixed label in front and the use count a fixed label after it. The count
    // is joined as plain text, with no number formatting.
    holder.authorView.setText("作者："+teachData.getAuthor());
    holder.useCountView.setText(teachData.getUse_count()+"人学习");
    // Each bind creates a listener that captures this row's TeachData, so a recycled holder
    // reports the item it currently shows.
    holder.rootView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (selectListener != null) {
          selectListener.onSelect(teachData);
        }
      }
    });
  }

  /**
   * The list is read directly, so the one passed to the constructor must be non-null.
   */
  public int getItemCount() {
    return items.size();
  }

  // 自定义ViewHolder
  public class ViewHolder extends RecyclerView.ViewHolder {
    private View rootView;
    ImageView coverView;
    TextView titleView;
    TextView descriptionView;
    TextView authorView;
    TextView useCountView;

    public ViewHolder(@NonNull View view) {
      super(view);
      rootView = view.findViewById(R.id.root_view);
      coverView = view.findViewById(R.id.cover_view);
      titleView = view.findViewById(R.id.title_view);
      descriptionView = view.findViewById(R.id.description_view);
      authorView = view.findViewById(R.id.author_view);
      useCountView = view.findViewById(R.id.use_times_view);
    }
  }
}
