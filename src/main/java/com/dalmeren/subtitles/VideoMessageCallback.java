/*
 * Puts a picked video on the current chat item. An existing video message gets the new path, and
 * any other message is replaced by a new video message; then the chat list is rebuilt and the menu
 * content area hidden.
 */
package com.dalmeren.subtitles;

import android.text.TextUtils;

import com.dalmeren.common.MediaSelector;
import com.valnero.animation.widget.chat.VideoMessageInfo;

import java.io.File;

class VideoMessageCallback implements MediaSelector.MediaCallback
{
    final ItemMenuListener itemMenu;

    VideoMessageCallback(ItemMenuListener itemMenu) {
        this.itemMenu = itemMenu;
    }

    @Override
    public void onMediaCaptured(String path) {
        // Only a non-empty path to an existing file is used; otherwise the item and menu stay as
        // they were.
        if (!TextUtils.isEmpty(path) && new File(path).exists()) {
            // The instanceof test is false for null, so an item with no message takes the replace
            // branch.
            if (itemMenu.chatItem.getMessageInfo() != null && itemMenu.chatItem.getMessageInfo() instanceof VideoMessageInfo) {
                ((VideoMessageInfo)itemMenu.chatItem.getMessageInfo()).setVideoPath(path);
                itemMenu.chatActivity.editView.initChaItemList();
            } else {
                VideoMessageInfo videoMessageInfo = new VideoMessageInfo(path);
                itemMenu.chatItem.setMessageInfo(videoMessageInfo);
                itemMenu.chatActivity.editView.initChaItemList();
            }
            itemMenu.chatActivity.hideMenuContentLayout();
        }
    }
}
