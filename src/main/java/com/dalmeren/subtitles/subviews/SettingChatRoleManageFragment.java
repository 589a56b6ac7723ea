/*
 * Lists chat roles in a grid and turns taps into change events. Tapping an ordinary role selects
 * it and sends 87 with that RoleInfo. Two special role ids act as commands: "roleId_add_new" sends
 * 88 with no payload, and "roleId_remove" sends 89 with the currently selected id. setData moves
 * the selection without sending anything.
 */
package com.dalmeren.subtitles.subviews;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalmeren.ui.R;
import com.dalmeren.view.ItemClickListener;
import com.valnero.animation.widget.chat.RoleInfo;

import java.util.ArrayList;

import app.adapter.RoleChatAdapter;

/**
 * 角色管理
 */
public class SettingChatRoleManageFragment extends BaseView {


    private GridView roleGrid;
    private RoleChatAdapter roleAdapter;
    private ArrayList<RoleInfo> roles;
    /**
     * Id of the last role selected by a tap or by setData; it stays null until one of those
     * happens, and a remove tap then sends null.
     */
    private String selectedRoleId;

    /**
     * Keeps the caller's list reference, then builds the grid; roleGrid must already be bound by
     * init, because setupGrid uses it first.
     */
    public SettingChatRoleManageFragment(@NonNull Context context, ArrayList<RoleInfo> roles) {
        super(context);
        this.roles = roles;
        setupGrid();
    }


    private void setupGrid() {
        roleGrid.setVisibility(View.VISIBLE);

        if (roles == null) {
            roles = new ArrayList<>();
        }

        roleAdapter = new RoleChatAdapter(getContext(), roles);
        roleAdapter.setItemClickListener(new ItemClickListener<RoleInfo>() {
            @Override
            public void onItemClick(int position, RoleInfo roleInfo) {
                // TextUtils.equals accepts a null role id, so such a role falls through to the
                // ordinary branch and becomes the selection with a null id.
                if (TextUtils.equals("roleId_add_new", roleInfo.getRoleId())) {
                    sendSettingChangedEvent(88, null);
                } else if (TextUtils.equals("roleId_remove", roleInfo.getRoleId())) {
                    sendSettingChangedEvent(89, selectedRoleId);
                } else {
                    selectedRoleId=roleInfo.getRoleId();
                    roleAdapter.setSelectedRoleId(roleInfo.getRoleId());
                    sendSettingChangedEvent(87, roleInfo);
                }


            }
        });
        roleGrid.setAdapter(roleAdapter);

    }


    private void bindGridView(View rootView) {
        roleGrid = rootView.findViewById(R.id.gridView);
    }


    @Override
    protected void init(Context context) {
        View rootView = View.inflate(context, R.layout.fragment_setting_chat_role_manage, this);
        bindGridView(rootView);
    }

    public SettingChatRoleManageFragment(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SettingChatRoleManageFragment(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setData(String roleId) {
        this.selectedRoleId=roleId;
        // roleAdapter exists only once the constructor that takes a role list has run setupGrid.
        roleAdapter.setSelectedRoleId(roleId);
        roleAdapter.notifyDataSetChanged();
    }
}
