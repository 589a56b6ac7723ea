/*
 * Adds a picked image to the chat as a new system message, either appended or inserted after a
 * given item. It tells the edit view which kind of change happened, then saves a draft.
 */
package com.dalmeren.subtitles;

import android.text.TextUtils;

import com.dalmeren.common.MediaSelector;
import com.valnero.animation.widget.chat.ChatItemInfo;
import com.valnero.animation.widget.chat.SystemImgMessageInfo;
import com.valnero.animation.widget.chat.SystemRoleInfo;

import java.io.File;

class SystemImageInsertCallback implements MediaSelector.MediaCallback
{
    final ItemMenuListener itemMenu;
    /**
     * -1 means append at the end; otherwise this is the index of the item to insert after. It must
     * be at most the last index, or add throws IndexOutOfBoundsException.
     */
    final int insertIndex;

    SystemImageInsertCallback(ItemMenuListener itemMenu, int insertIndex) {
        this.itemMenu = itemMenu;
        this.insertIndex = insertIndex;
    }

    @Override
    public void onMediaCaptured(String path) {
        if (!TextUtils.isEmpty(path) && new File(path).exists()) {
            if (insertIndex == -1) {
                itemMenu.chatActivity.chatItemList.add(new ChatItemInfo(new SystemRoleInfo(), new SystemImgMessageInfo(path)));
                itemMenu.chatActivity.editView.onChatMessageAdd();
            } else {
                // The new item goes right after insertIndex; with insertIndex 2 it lands at
                // position 3.
                itemMenu.chatActivity.chatItemList.add(insertIndex + 1, new ChatItemInfo(new SystemRoleInfo(), new SystemImgMessageInfo(path)));
                itemMenu.chatActivity.editView.onChatMessageInsert();
            }
            // Only a valid picked file reaches the draft save; an empty or missing path changes
            // nothing.
            itemMenu.chatActivity.saveDraft(false, null);
        }
    }
}
