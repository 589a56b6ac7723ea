/*
 * Shows a mixed course list in which each item's type field picks the row kind: 1 is a plain
 * header text, 0 a cover card, 2 a video card, and any other value an empty view. The adapter owns
 * one list: setData replaces it and addData extends it. Each holder reads its row from that list
 * by adapter position, both when it is bound and when it is tapped. Rows of types 0, 1 and 2 cast
 * their item to Background to get a small cover and a title, so those items must be Background
 * instances. Tapping a cover or video card opens the course info screen for that item.
 */
package com.dalmeren.handdraw.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import utils.PermissionUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.dalmeren.handdraw.HandrawCourseInfoActivity;
import com.dalmeren.subtitles.entity.Background;
import com.dalmeren.ui.R;

import element.ElementListItem;

import java.util.ArrayList;
import java.util.List;

public class HandrawCourseAdapter extends RecyclerView.Adapter<HandrawCourseAdapter.CourseViewHolder> {

    private Context context;
    /**
     * Callers' lists are copied in with addAll and their references are never kept, so changes a
     * caller makes to its own list later do not reach the adapter.
     */
    private List<ElementListItem>items = new ArrayList<>();

    public HandrawCourseAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        ElementListItem item = items.get(position);
        // The returned value is the type argument that onCreateViewHolder receives, which decides
        // the holder class used for this row.
        return item.type;
    }

    /**
     * Appends to the current rows. A null or empty argument adds nothing, but the full refresh
     * below still runs.
     */
    public void addData(List<ElementListItem> items) {
        if(items != null && items.isEmpty() == false){
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull CourseViewHolder courseViewHolder, int i) {
        // The position argument is not used, because each holder looks up its own position through
        // getAdapterPosition inside bind.
        courseViewHolder.bind();
    }

    @NonNull
    @Override
    public CourseViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int type) {
        if(type == 1){
            TextView textView = new TextView(context);
            return new TextViewHolder(textView);
        }else if(type == 0){
            View view = LayoutInflater.from(context).inflate(R.layout.layout_handraw_course_1, viewGroup, false);
            return new CoverViewHolder(view);
        }else if(type == 2){
            View view1 = LayoutInflater.from(context).inflate(R.layout.layout_handraw_course_2, viewGroup, false);
            return new VideoViewHolder(view1);
        }
        // Fallback for unknown types: a bare View whose base bind does nothing, so the row stays
        // blank.
        return new CourseViewHolder(new View(context));
    }

    /**
     * Clears the list first, so passing null or an empty list leaves the adapter with no rows.
     */
    public void setData(List<ElementListItem>items) {
        this.items.clear();
        if(items != null && items.isEmpty() == false){
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    class CourseViewHolder extends RecyclerView.ViewHolder{

        public CourseViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        /**
         * Deliberately empty so the fallback holder binds to nothing. The subclasses override it
         * to fill their views.
         */
        protected void bind(){

        }
    }

    class CoverViewHolder extends CourseViewHolder implements View.OnClickListener{

        ImageView cover;
        TextView title;

        public CoverViewHolder(@NonNull View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.cover);
            title = itemView.findViewById(R.id.title);

            itemView.setOnClickListener(this);
        }

        @Override
        protected void bind() {
            // getAdapterPosition returns NO_POSITION while the adapter is being changed, and
            // binding is skipped then instead of indexing the list with -1.
            int pos = getAdapterPosition();
            if(pos != RecyclerView.NO_POSITION){
                ElementListItem item = items.get(pos);
                // The cover card centre-crops its thumbnail. The video card below loads the same
                // small cover without a crop.
                Background background = (Background) item;

                ((RequestBuilder) Glide.with(context).load(background.getSmallCover()).centerCrop()).into(cover);
                title.setText(background.getTitle());
            }
        }

        @Override
        public void onClick(View v) {
            int pos = getAdapterPosition();
            if (pos != RecyclerView.NO_POSITION){
                // Looks the item up again at click time, so the tap opens whatever item occupies
                // this row now.
                HandrawCourseInfoActivity.start(context, (Background) items.get(pos));

            }
        }
    }

    class VideoViewHolder extends CourseViewHolder implements View.OnClickListener{

        ImageView cover;
        TextView title;

        public VideoViewHolder(@NonNull View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.video_cover);
            title = itemView.findViewById(R.id.video_title);

            itemView.setOnClickListener(this);
        }

        @Override
        protected void bind() {
            int pos = getAdapterPosition();
            if(pos != RecyclerView.NO_POSITION){
                ElementListItem item = items.get(pos);
                Background background = (Background) item;

                Glide.with(context).load(background.getSmallCover()).into(cover);

                title.setText(background.getTitle());
            }
        }

        @Override
        public void onClick(View v) {
            int pos = getAdapterPosition();
            if (pos != RecyclerView.NO_POSITION){
                HandrawCourseInfoActivity.start(context, (Background) items.get(pos));

            }
        }
    }

    class TextViewHolder extends CourseViewHolder{

        TextView textView;

        public TextViewHolder(@NonNull View itemView) {
            super(itemView);
            textView = (TextView) itemView;
            // Header styling: text color from resources, 17sp text and fake bold on the paint.
            // These are set once per holder because every header looks the same.
            textView.setTextColor(context.getResources().getColor(R.color.text));
            textView.setTextSize(17.0F);
            textView.getPaint().setFakeBoldText(true);
            textView.getPaint().setAntiAlias(true);
            RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // Top and bottom margins are raw pixels (40 px), while the left margin is 15dp
            // converted through dp2px. Only the left margin therefore scales with screen density.
            layoutParams.topMargin = 40;
            layoutParams.bottomMargin = 40;
            layoutParams.leftMargin = PermissionUtils.dp2px(15.0F);
            textView.setLayoutParams(layoutParams);
        }

        @Override
        protected void bind() {
            int pos = getAdapterPosition();
            if(pos != RecyclerView.NO_POSITION){
                ElementListItem item = items.get(pos);
                Background background = (Background) item;
                textView.setText(background.getTitle());
            }
        }
    }
}
