/*
 * Applies a bubble style number to chat messages in the scope chosen in an option dialog, then
 * rebuilds the chat list. In every scope it also sets the style on the current item's role, found
 * through findRole. Option 0 covers the current role's messages, 1 only the current item, and 2
 * every message.
 */
package com.dalmeren.subtitles;

import android.text.TextUtils;
import android.widget.Toast;

import com.dalmeren.component.OptionDialog;
import com.valnero.animation.widget.chat.ChatItemInfo;

class PopStyleAllSelectListener implements OptionDialog.OptionSelectListener
{
    final ItemMenuListener itemMenu;
    final int popStyle;

    PopStyleAllSelectListener(ItemMenuListener itemMenu, int popStyle) {
        this.itemMenu = itemMenu;
        this.popStyle = popStyle;
    }

    @Override
    public void onSelect(int which) {
        // -1 means nothing was chosen, so only a hint is shown and nothing changes.
        if (which == -1) {
            Toast.makeText(itemMenu.chatActivity, "请选择一个选项", Toast.LENGTH_SHORT).show();
        } else if (which == 0) {
            // Items with no message info are skipped. Role ids are compared with TextUtils.equals,
            // where two nulls match.
            String roleId = itemMenu.chatItem.getRoleInfo().getRoleId();
            for (ChatItemInfo chatItemInfo : itemMenu.chatActivity.chatItemList) {
                if (chatItemInfo.getMessageInfo() != null && TextUtils.equals(chatItemInfo.getRoleInfo().getRoleId(), roleId)) {
                    chatItemInfo.getMessageInfo().setPopStyle(popStyle);
                }
            }
            itemMenu.chatActivity.findRole(itemMenu.chatItem.getRoleInfo()).setPopStyle(popStyle);
            itemMenu.chatActivity.editView.initChaItemList();
        } else if (which == 1) {
            // An item without message info still gets its role's style set below.
            if (itemMenu.chatItem.getMessageInfo() != null) {
                itemMenu.chatItem.getMessageInfo().setPopStyle(popStyle);
            }
            itemMenu.chatActivity.editView.initChaItemList();
            itemMenu.chatActivity.findRole(itemMenu.chatItem.getRoleInfo()).setPopStyle(popStyle);
        } else if (which == 2) {
            // Every message changes, but only the current item's role object gets the new style;
            // other roles keep theirs.
            for (ChatItemInfo chatItemInfo : itemMenu.chatActivity.chatItemList) {
                if (chatItemInfo.getMessageInfo() != null) {
                    chatItemInfo.getMessageInfo().setPopStyle(popStyle);
                }
            }
            itemMenu.chatActivity.editView.initChaItemList();
            itemMenu.chatActivity.findRole(itemMenu.chatItem.getRoleInfo()).setPopStyle(popStyle);
        }
    }
}
