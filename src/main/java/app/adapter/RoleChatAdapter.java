/*
 * Lists chat roles as rounded avatars with their names and marks the role whose id matches
 * selectedRoleId. Each avatar comes from a drawable found by name or from an image path, depending
 * on isHeaderImgRes(). The selection is set from outside through setSelectedRoleId, which redraws
 * the list. A tap on an avatar only reports the position and role to the listener, so the caller
 * decides whether to select it. Roles with the ids "roleId_add_new" and "roleId_remove" show their
 * names in the accent color.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.dalmeren.ui.R;
import com.dalmeren.view.ItemClickListener;
import com.valnero.animation.widget.chat.RoleInfo;

import java.util.List;

public class RoleChatAdapter extends BaseAdapter {
    private Context context;
    private List<RoleInfo> roles;
    private LayoutInflater inflater;
    private ItemClickListener itemClickListener;
    /**
     * Matched with TextUtils.equals, so a null value marks only a role whose id is also null.
     */
    private String selectedRoleId;

    public RoleChatAdapter(Context context, List<RoleInfo> list) {
        this.context = context;
        this.roles = list;
        this.inflater = LayoutInflater.from(context);
    }

    public void setSelectedRoleId(String roleId) {
        // Redraws so that the row holding the old selection and the row holding the new one both
        // update.
        selectedRoleId = roleId;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list is shown as an empty list.
        return roles == null ? 0 : roles.size();
    }

    @Override
    public Object getItem(int i) {
        return roles.get(i);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the row id.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        RoleViewHolder holder;
        if(view == null) {
            view = inflater.inflate(R.layout.layout_setting_chat_role, null);
            holder = new RoleViewHolder(view);
            view.setTag(holder);
        }else {
            holder = (RoleViewHolder)view.getTag();
        }
        final RoleInfo role = roles.get(position);
        if(role.isHeaderImgRes()) {
            // The name is resolved to a drawable id at runtime, and getIdentifier returns 0 when
            // no drawable matches. Both branches use a 16-pixel corner radius.
            int headImgResId = context.getResources().getIdentifier(role.getHeadImgResName(),"drawable",context.getPackageName());
            Glide.with(context).load(headImgResId)
                    .apply(RequestOptions.bitmapTransform(new RoundedCorners(16)))
                    .into(holder.avatar);
        }else {
            Glide.with(context).load(role.getHeaderImgPath())
                    .apply(RequestOptions.bitmapTransform(new RoundedCorners(16)))
                    .into(holder.avatar);
        }
        // the "add" and "remove" entries are highlighted
        if(TextUtils.equals(role.getRoleId(), "roleId_add_new")) {
            holder.nameText.setTextColor(context.getResources().getColor(R.color.colorAccent));
        }else if(TextUtils.equals(role.getRoleId(), "roleId_remove")) {
            holder.nameText.setTextColor(context.getResources().getColor(R.color.colorAccent));
        }else {
            // Every other role is set back to black, so a recycled row never keeps the accent
            // color.
            holder.nameText.setTextColor(Color.parseColor("#000000"));
        }


        String roleName = role.getRoleName();
        // A null or empty name is shown as empty text instead of leaving the old text in a
        // recycled row.
        holder.nameText.setText(TextUtils.isEmpty(roleName) ? "" : roleName);
        // The selected state goes on the root view, so how it looks depends on that view's
        // background in the layout.
        holder.rootView.setSelected(TextUtils.equals(selectedRoleId, role.getRoleId()));
        // Only the avatar reacts to taps; the name and the rest of the row do not.
        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(itemClickListener != null) {
                    itemClickListener.onItemClick(position, role);
                }
            }
        });
        return view;
    }

    /**
     * Looks up the root, avatar and name views once per inflated row, and is kept in the view tag.
     */
    class RoleViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        ImageView avatar;
        TextView nameText;
        public RoleViewHolder(@NonNull View itemView) {
            super(itemView);
            rootView = itemView.findViewById(R.id.rootView);
            avatar = itemView.findViewById(R.id.imageView);
            nameText = itemView.findViewById(R.id.role_name);
        }
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
}
