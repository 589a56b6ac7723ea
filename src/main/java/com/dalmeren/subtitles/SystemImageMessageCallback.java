/*
 * Sets a picked image on the current chat item as a system image message. It updates the path of
 * an existing one or replaces any other message, then rebuilds the chat list and hides the menu
 * content area.
 */
package com.dalmeren.subtitles;

import android.text.TextUtils;

import com.dalmeren.common.MediaSelector;
import com.valnero.animation.widget.chat.SystemImgMessageInfo;

import java.io.File;

class SystemImageMessageCallback implements MediaSelector.MediaCallback
{
    final ItemMenuListener itemMenu;

    SystemImageMessageCallback(ItemMenuListener itemMenu) {
        this.itemMenu = itemMenu;
    }

    @Override
    public void onMediaCaptured(String path) {
        // Nothing happens for a null, empty or nonexistent path, and the menu stays open.
        if (!TextUtils.isEmpty(path) && new File(path).exists()) {
            // The instanceof test is also false for null, so an item with no message takes the
            // replace branch.
            if (itemMenu.chatItem.getMessageInfo() != null && itemMenu.chatItem.getMessageInfo() instanceof SystemImgMessageInfo) {
                ((SystemImgMessageInfo)itemMenu.chatItem.getMessageInfo()).setPath(path);
                itemMenu.chatActivity.editView.initChaItemList();
            } else {
                SystemImgMessageInfo systemImgMessageInfo = new SystemImgMessageInfo(path);
                itemMenu.chatItem.setMessageInfo(systemImgMessageInfo);
                itemMenu.chatActivity.editView.initChaItemList();
            }
            itemMenu.chatActivity.hideMenuContentLayout();
        }
    }
}
