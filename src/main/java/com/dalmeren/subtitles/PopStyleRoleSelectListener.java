/*
 * Uses the same scheme as PopStyleAllSelectListener, but with two options in the other order.
 * Option 0 styles only the current item's message, and option 1 styles every message of the same
 * role. Both also set the style on the role found by findRole and rebuild the chat list.
 */
package com.dalmeren.subtitles;

import android.text.TextUtils;
import android.widget.Toast;

import com.dalmeren.component.OptionDialog;
import com.valnero.animation.widget.chat.ChatItemInfo;

class PopStyleRoleSelectListener implements OptionDialog.OptionSelectListener
{
    final ItemMenuListener itemMenu;
    final int popStyle;

    PopStyleRoleSelectListener(ItemMenuListener itemMenu, int popStyle) {
        this.itemMenu = itemMenu;
        this.popStyle = popStyle;
    }

    @Override
    public void onSelect(int which) {
        // -1 means no option was chosen; only a hint is shown.
        if (which == -1) {
            Toast.makeText(itemMenu.chatActivity, "请选择一个选项", Toast.LENGTH_SHORT).show();
        } else if (which == 0) {
            // An item without message info still has its role's style set.
            if (itemMenu.chatItem.getMessageInfo() != null) {
                itemMenu.chatItem.getMessageInfo().setPopStyle(popStyle);
            }
            itemMenu.chatActivity.findRole(itemMenu.chatItem.getRoleInfo()).setPopStyle(popStyle);
            itemMenu.chatActivity.editView.initChaItemList();
        } else if (which == 1) {
            String roleId = itemMenu.chatItem.getRoleInfo().getRoleId();
            // Items of other roles, and items without message info, are left alone;
            // TextUtils.equals matches two null role ids.
            for (ChatItemInfo chatItemInfo : itemMenu.chatActivity.chatItemList) {
                if (chatItemInfo.getMessageInfo() != null && TextUtils.equals(chatItemInfo.getRoleInfo().getRoleId(), roleId)) {
                    chatItemInfo.getMessageInfo().setPopStyle(popStyle);
                }
            }
            itemMenu.chatActivity.findRole(itemMenu.chatItem.getRoleInfo()).setPopStyle(popStyle);
            itemMenu.chatActivity.editView.initChaItemList();
        }
    }
}
