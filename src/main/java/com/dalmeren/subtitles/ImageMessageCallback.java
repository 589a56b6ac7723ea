/*
 * Puts a picked image on the chat item the menu was opened on, then rebuilds the chat list and
 * hides the menu content area.
 */
package com.dalmeren.subtitles;

import android.text.TextUtils;

import com.dalmeren.common.MediaSelector;
import com.valnero.animation.widget.chat.ImgMessageInfo;

import java.io.File;

class ImageMessageCallback implements MediaSelector.MediaCallback
{
    final ItemMenuListener itemMenu;

    ImageMessageCallback(ItemMenuListener itemMenu) {
        this.itemMenu = itemMenu;
    }

    @Override
    public void onMediaCaptured(String path) {
        // A null, empty or missing-file path does nothing, and the menu stays open.
        if (!TextUtils.isEmpty(path) && new File(path).exists()) {
            // An existing image message keeps its object and only changes its path. Any other
            // message type, or none, is replaced by a new image message.
            if (itemMenu.chatItem.getMessageInfo() != null && itemMenu.chatItem.getMessageInfo() instanceof ImgMessageInfo) {
                ((ImgMessageInfo) itemMenu.chatItem.getMessageInfo()).setImgPath(path);
                itemMenu.chatActivity.editView.initChaItemList();
            } else {
                ImgMessageInfo imgMessageInfo = new ImgMessageInfo(path);
                itemMenu.chatItem.setMessageInfo(imgMessageInfo);
                itemMenu.chatActivity.editView.initChaItemList();
            }
            itemMenu.chatActivity.hideMenuContentLayout();
        }
    }
}
