/*
 * Applies a picked audio path to chat items in the scope chosen in an option dialog, reaching the
 * current item and the shared chat item list through the item menu listener. It only sets the
 * audio on items; it does not rebuild the list or save a draft.
 */
package com.dalmeren.subtitles;

import android.text.TextUtils;
import android.widget.Toast;

import com.dalmeren.component.OptionDialog;
import com.valnero.animation.widget.chat.ChatItemInfo;

class AudioSelectListener implements OptionDialog.OptionSelectListener
{
    final ItemMenuListener itemMenu;
    final String audioPath;

    AudioSelectListener(ItemMenuListener itemMenu, String audioPath) {
        this.itemMenu = itemMenu;
        this.audioPath = audioPath;
    }

    @Override
    public void onSelect(int which) {
        // -1 means the dialog closed with nothing chosen, so only a hint is shown.
        if (which == -1) {
            Toast.makeText(itemMenu.chatActivity, "请选择一个选项", Toast.LENGTH_SHORT).show();
        } else if (which == 0) {
            // Option 0 covers every item whose role id matches the current item's;
            // TextUtils.equals also counts two null ids as a match.
            String roleId = itemMenu.chatItem.getRoleInfo().getRoleId();
            for (ChatItemInfo chatItemInfo : itemMenu.chatActivity.chatItemList) {
                if (TextUtils.equals(chatItemInfo.getRoleInfo().getRoleId(), roleId)) {
                    chatItemInfo.setNewMessageAudio(audioPath);
                }
            }
        } else if (which == 1) {
            // Option 1 covers only the item the menu was opened on.
            itemMenu.chatItem.setNewMessageAudio(audioPath);
        } else if (which == 2) {
            // Option 2 covers every item in the chat, whatever its role.
            for (ChatItemInfo chatItemInfo : itemMenu.chatActivity.chatItemList) {
                chatItemInfo.setNewMessageAudio(audioPath);
            }
        }
    }
}
