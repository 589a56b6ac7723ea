/*
 * Shows a scene's draw units as a RecyclerView list, one row layout per kind of unit: image, text
 * line or shape. Binding fills the row's content, mirrors each unit's selected and hidden flags,
 * and wires the row buttons to the listener. A tap on a row changes selection on the shared list
 * and redraws every row. The listener hears about edits (modify, set top, copy, visibility) and
 * selection changes but is never required, since every call is null-checked.
 */
package com.dalmeren.material;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dalmeren.ui.R;
import com.valnero.animation.widget.material.DrawUnit;
import com.valnero.animation.widget.material.MaterialTextLineInfo;
import com.valnero.animation.widget.material.img.ImgDrawUnit;
import com.valnero.animation.widget.material.shape.BaseShape;
import com.valnero.animation.widget.material.shape.Circle;
import com.valnero.animation.widget.material.shape.CornerRectangle;
import com.valnero.animation.widget.material.shape.Line;
import com.valnero.animation.widget.material.shape.Ring;
import com.valnero.animation.widget.material.shape.RoundRectangle;

import java.util.ArrayList;

/**
 * Each row holder is built for exactly one view type, so type-specific fields such as the text
 * content view exist only on holders of that type.
 */
public class DrawUnitAdapter extends RecyclerView.Adapter<DrawUnitAdapter.Holder> {

    /**
     * View type ids returned by getItemViewType and matched in onCreateViewHolder.
     */
    private static int VIEW_TYPE_IMG = 1;
    private static int VIEW_TYPE_TEXT = 2;
    /**
     * Never assigned, so it keeps the Java default of 0, the same value super.getItemViewType
     * returns.
     */
    private static int VIEW_TYPE_SHAPE;
    /**
     * The caller's list is held, not copied; selection and hidden flags are flipped on these same
     * objects, so the caller sees the changes.
     */
    private ArrayList<DrawUnit> drawUnits;
    private Context context;
    private OnDrawUnitActionListener listener;

    public interface OnDrawUnitActionListener {
        void onSetTop(DrawUnit drawUnit);

        void onCopy(DrawUnit drawUnit);

        void onModify(DrawUnit drawUnit);

        void onVisibilityChanged(DrawUnit drawUnit);

        void onSelect(DrawUnit drawUnit);
    }

    public DrawUnitAdapter(Context context, ArrayList<DrawUnit> drawUnits, OnDrawUnitActionListener listener) {
        this.context = context;
        this.drawUnits = drawUnits;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // A null list shows as an empty list instead of failing.
        return drawUnits == null ? 0 : drawUnits.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Text lines are checked first, then shapes, then images; a unit matching none falls
        // through to the default type.
        DrawUnit drawUnit = drawUnits.get(position);
        if (drawUnit instanceof MaterialTextLineInfo) {
            return VIEW_TYPE_TEXT;
        } else if (drawUnit instanceof BaseShape) {
            return VIEW_TYPE_SHAPE;
        } else if (drawUnit instanceof ImgDrawUnit) {
            return VIEW_TYPE_IMG;
        }
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        DrawUnit drawUnit = drawUnits.get(position);
        if (holder instanceof ImgHolder) {
            // Requests a bitmap with the arguments 0, 60, 60; if it comes back null the image view
            // is left as it was.
            Bitmap bitmap = ((ImgDrawUnit) drawUnit).getBitmap(context, 0, 60, 60);
            if (bitmap != null)
                Glide.with(context).load(bitmap).into(((ImgHolder) holder).imgView);
        } else if (holder instanceof TextHolder) {
            String text = ((MaterialTextLineInfo) drawUnit).getLineInfo().getStr();
            ((TextHolder) holder).contentView.setText(text);
        } else if (holder instanceof ShapeHolder) {
            ((ShapeHolder) holder).drawUnitView.setBaseShape((BaseShape) drawUnit);
        }

        // Only the listed shape subclasses get a title here; image and text rows keep whatever
        // title their layout or an earlier bind set.
        if (drawUnit instanceof Circle) {
            holder.titleView.setText("圆形");
        } else if (drawUnit instanceof RoundRectangle) {
            holder.titleView.setText("矩形");
        } else if (drawUnit instanceof Line) {
            holder.titleView.setText("直线");
        } else if (drawUnit instanceof CornerRectangle) {
            holder.titleView.setText("圆角");
        } else if (drawUnit instanceof Ring) {
            holder.titleView.setText("环形");
        }
        // The selected state drives the row's background selector, and below it also the button
        // bar and the divider.
        holder.itemView.setSelected(drawUnit.isSelected());

        // Listeners are set again on every bind because holders are recycled; each closure
        // captures this position's unit.
        holder.modifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onModify(drawUnit);
            }
        });
        holder.setTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onSetTop(drawUnit);
            }
        });
        // Only text rows get a copy action, since copyButton is wired only for TextHolder.
        if (holder instanceof TextHolder) {
            holder.copyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onCopy(drawUnit);
                    }
                }
            });
        }

        // The action buttons appear only on the selected row.
        holder.buttonsLayout.setVisibility(drawUnit.isSelected() ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Single selection: tapping the selected row deselects it, and tapping another
                // selects that row and clears every other one. For example, with A selected,
                // tapping B leaves A false and B true.
                for (DrawUnit s : drawUnits) {
                    if (s == drawUnit) {
                        s.setSelected(!s.isSelected());
                    } else {
                        s.setSelected(false);
                    }
                }
                // Rebinds all rows so that the previously selected row also loses its buttons and
                // gets its divider back.
                notifyDataSetChanged();

                // Reports the new selection, or null when the tap deselected the row.
                if (listener != null)
                    listener.onSelect(drawUnit.isSelected() ? drawUnit : null);
            }
        });
        // The icon shows the current state, and a tap flips hidden to the other value, refreshes
        // the list and notifies the listener.
        if (drawUnit.isHidden()) {
            Glide.with(context).load(R.drawable.ico_hide_dark).into(holder.showHideView);
            holder.showHideView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    drawUnit.setHidden(false);
                    notifyDataSetChanged();

                    if (listener != null)
                        listener.onVisibilityChanged(drawUnit);
                }
            });
        } else {
            Glide.with(context).load(R.drawable.ico_show_dark).into(holder.showHideView);
            holder.showHideView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    drawUnit.setHidden(true);
                    notifyDataSetChanged();

                    if (listener != null)
                        listener.onVisibilityChanged(drawUnit);
                }
            });
        }

        // The divider is hidden under the last row and under the selected row; it shows on every
        // other row.
        if (position == getItemCount() - 1) {
            holder.borderView.setVisibility(View.GONE);
        } else if (drawUnit.isSelected()) {
            holder.borderView.setVisibility(View.GONE);
        } else {
            holder.borderView.setVisibility(View.VISIBLE);
        }
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates the layout matching the type from getItemViewType; the shape layout is used for
        // view type 0.
        if (viewType == VIEW_TYPE_IMG) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.draw_unit_item_img, parent, false);
            return new ImgHolder(itemView);
        } else if (viewType == VIEW_TYPE_SHAPE) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.draw_unit_item_shape, parent, false);
            return new ShapeHolder(itemView);
        } else if (viewType == VIEW_TYPE_TEXT) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.draw_unit_item_text_line, parent, false);
            return new TextHolder(itemView);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Item ids are just positions, so an id follows the slot, not the unit.
        return position;
    }

    /**
     * Shared views present in all three row layouts.
     */
    public class Holder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private View copyButton;
        private View modifyButton;
        private View setTopButton;
        private View borderView;
        private ImageView showHideView;
        private LinearLayout buttonsLayout;

        public Holder(@NonNull View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.title);
            borderView = itemView.findViewById(R.id.border_view);
            showHideView = itemView.findViewById(R.id.show_hide_view);
            buttonsLayout = itemView.findViewById(R.id.buttons);
            // The three action buttons are looked up inside the buttons container, so each row
            // layout must nest them there.
            modifyButton = buttonsLayout.findViewById(R.id.modify);
            setTopButton = buttonsLayout.findViewById(R.id.set_top);
            copyButton = buttonsLayout.findViewById(R.id.copy);
        }
    }

    public class TextHolder extends Holder {
        private TextView contentView;

        public TextHolder(@NonNull View itemView) {
            super(itemView);

            contentView = itemView.findViewById(R.id.content_view);
        }
    }

    public class ShapeHolder extends Holder {
        private ShapeDrawUnitView drawUnitView;

        public ShapeHolder(@NonNull View itemView) {
            super(itemView);

            drawUnitView = itemView.findViewById(R.id.draw_unit_view);
        }
    }

    public class ImgHolder extends Holder {
        private ImageView imgView;

        public ImgHolder(@NonNull View itemView) {
            super(itemView);

            imgView = itemView.findViewById(R.id.img_view);
        }
    }
}
