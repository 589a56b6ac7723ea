/*
 * Applies one change from a chat editor's settings menu to a single chat item, and sometimes to
 * every item or every item of the same role, in the owning activity's `chatItemList`.
 * `onSettingChanged` switches on an integer tag. Each case casts `value` to the type that tag
 * carries, changes the item's message info, the shared list or the role's `MessageConfig`, and
 * then usually calls `editView.initChaItemList()` to redraw. Choices that need more input open a
 * `PromptDialog`, an `OptionDialog` or a `MediaSelector` with a callback that holds this listener,
 * so those changes happen later, inside the callback. The two private helpers run only from the
 * system-message prompts in cases 2 and 7.
 */
package com.dalmeren.subtitles;

import android.app.Dialog;
import android.text.TextUtils;
import android.widget.Toast;

import com.dalmeren.common.MediaSelector;
import com.dalmeren.component.OptionDialog;
import com.dalmeren.component.PromptDialog;
import com.dalmeren.component.player.MusicPlayer;
import com.dalmeren.material.MaterialData;
import com.dalmeren.music.entity.Music;
import com.valnero.animation.data.LineInfo;
import com.valnero.animation.widget.chat.ChatItemInfo;
import com.valnero.animation.widget.chat.EmojiMessageInfo;
import com.valnero.animation.widget.chat.ImgMessageInfo;
import com.valnero.animation.widget.chat.MessageConfig;
import com.valnero.animation.widget.chat.RedPacketMessageInfo;
import com.valnero.animation.widget.chat.SystemMessageInfo;
import com.valnero.animation.widget.chat.SystemRoleInfo;
import com.valnero.animation.widget.chat.TextMessageInfo;
import com.valnero.animation.widget.chat.TransferMessageInfo;
import com.valnero.animation.widget.chat.TransferOpenMessageInfo;
import com.valnero.animation.widget.chat.VideoMessageInfo;

import java.io.File;

import app.editor.model.MenuAction;

import callback.SettingChangedListener;

class ItemMenuListener implements SettingChangedListener {
    /**
     * Activity whose item list, edit view, drawer and per-role configs every case reads or writes.
     */
    final ChatVideoActivity chatActivity;
    /**
     * Item the menu was opened for. It is fixed at construction, so each case that says "this
     * item" means this one, even after the list is reordered.
     */
    final ChatItemInfo chatItem;

    ItemMenuListener(ChatVideoActivity chatActivity, ChatItemInfo chatItem) {
        this.chatActivity = chatActivity;
        this.chatItem = chatItem;
    }

    /**
     * Runs from the font prompt in case 2. The dialog is dismissed first, then the font is
     * applied. With `selectOption` true it goes to every system message in the list; otherwise it
     * goes to the selected item only, which is cast to `SystemMessageInfo` without a check, so the
     * caller must pass a system message. Both branches also store the font in the `MessageConfig`
     * for the selected item's role.
     */
    private void applyFontToSystemMessages(String fontPath, ChatItemInfo selectedChatItem,
                                          Dialog dialog, boolean selectOption) {
        dialog.dismiss();
        if (selectOption) {

            // Only `SystemMessageInfo` entries whose `LineInfo` is present are changed. Text,
            // image and other message types keep their font.
            for (ChatItemInfo item : chatActivity.chatItemList) {
                if (item.getMessageInfo() == null) {
                    continue;
                }
                if (item.getMessageInfo() instanceof SystemMessageInfo) {
                    LineInfo lineInfo = ((SystemMessageInfo) item.getMessageInfo()).getLineInfo();
                    if (lineInfo != null) {
                        lineInfo.setFontPath(fontPath);
                    }
                }
            }
            // The redraw runs once, after the whole loop, not once per changed item.
            chatActivity.editView.initChaItemList();
            MessageConfig config = chatActivity.getMessageConfig(selectedChatItem.getRoleInfo());
            config.setFontPath(fontPath);
        } else {
            // Single-message branch: only the chosen item's line is changed, but the role config
            // below is still updated, as in the "all" branch.
            LineInfo lineInfo = ((SystemMessageInfo) selectedChatItem.getMessageInfo()).getLineInfo();
            if (lineInfo != null) {
                lineInfo.setFontPath(fontPath);
            }
            chatActivity.editView.initChaItemList();
            MessageConfig config = chatActivity.getMessageConfig(selectedChatItem.getRoleInfo());
            config.setFontPath(fontPath);
        }
    }

    /**
     * Runs from the colour prompt in case 7 and mirrors `applyFontToSystemMessages`. The colour is
     * the `MenuAction`'s string value, passed unchanged to `setTextColor` on each system message
     * (all of them, or only the selected one) and to the role's config.
     */
    private void applyTextColorToSystemMessages(MenuAction menuAction, ChatItemInfo selectedChatItem,
                                               Dialog dialog, boolean selectOption) {
        dialog.dismiss();
        if (selectOption) {
            // Non-system messages, and items with no message info, keep their colour.
            for (ChatItemInfo item : chatActivity.chatItemList) {
                if (item.getMessageInfo() == null) {
                    continue;
                }
                if (item.getMessageInfo() instanceof SystemMessageInfo) {
                    ((SystemMessageInfo) item.getMessageInfo()).setTextColor(menuAction.getValue());
                }
            }
            // The role config is updated in the "all" branch too, before the redraw.
            MessageConfig config = chatActivity.getMessageConfig(selectedChatItem.getRoleInfo());
            config.setTextColor(menuAction.getValue());
            chatActivity.editView.initChaItemList();
        } else {
            ((SystemMessageInfo) selectedChatItem.getMessageInfo()).setTextColor(menuAction.getValue());
            MessageConfig config = chatActivity.getMessageConfig(selectedChatItem.getRoleInfo());
            config.setTextColor(menuAction.getValue());
            chatActivity.editView.initChaItemList();
        }
    }

    /**
     * Dispatches on `settingTag`, and the type of `value` depends on the tag. The `(float) value`
     * casts unbox a `Float`, so a tag that receives an `Integer` or a `String` instead throws
     * `ClassCastException`. Tags not listed fall to the default and do nothing. Most cases end
     * with `initChaItemList()`, but some only change state and leave the redraw to other code.
     */
    @Override
    public void onSettingChanged(int settingTag, Object value) {
        // Declared outside the switch because cases 2, 48 and 62 all reuse it.
        LineInfo lineInfo;
        switch (settingTag) {
            // Closing the menu also clears the activity's selection, so later menu actions have no
            // selected item until one is chosen again.
            case -1://关闭菜单
                chatActivity.hideMenuContentLayout();
                chatActivity.selectedChatItem = null;
                chatActivity.hideKeyboard();
                break;
            case 90:
                // Sets the text of this item. An existing text message is edited in place. Any
                // other state, either no message or another type such as a red packet, is replaced
                // by a new text message seeded from the role's config.
                String content = (String) value;
                MessageConfig messageConfig = chatActivity.getMessageConfig(chatItem.getRoleInfo());
                if (chatItem.getMessageInfo() != null && chatItem.getMessageInfo() instanceof TextMessageInfo) {
                    // The role's bubble style is copied in only when the old text is empty, so a
                    // message getting its first text takes the role default while a restyled
                    // message keeps its own style.
                    if (TextUtils.isEmpty(((TextMessageInfo) chatItem.getMessageInfo()).getText())) {
                        chatItem.getMessageInfo().setPopStyle(messageConfig.getPopStyle());
                    }
                    ((TextMessageInfo) chatItem.getMessageInfo()).setText(content);
                    // Clearing the text also clears the refused flag.
                    if (TextUtils.isEmpty(content)) {
                        chatItem.setRefused(false);
                    }
                    chatActivity.editView.initChaItemList();
                } else {
                    // New text messages take font, colour, size and bubble style from the role's
                    // `MessageConfig`, so they match what the role's other settings last stored.
                    TextMessageInfo messageInfo = new TextMessageInfo();
                    messageInfo.getLineInfo().setFontPath(messageConfig.getFontPath());
                    messageInfo.getLineInfo().setTextColor(messageConfig.getTextColor());
                    messageInfo.getLineInfo().setTextSize(messageConfig.getTextSize());
                    messageInfo.setPopStyle(messageConfig.getPopStyle());
                    chatItem.setMessageInfo(messageInfo);
                    messageInfo.setText(content);
                    chatActivity.editView.initChaItemList();
                }
                break;
            case 91:
                // The image is picked asynchronously. `ImageMessageCallback` receives this
                // listener and makes the change when the picker returns; nothing changes here.
                new MediaSelector(chatActivity).selectImage(new ImageMessageCallback(this));
                break;

            case 92://红包message
                // Red packet text. An empty or null value falls back to a fixed default text, so
                // the message never shows blank.
                content = (String) value;
                if (TextUtils.isEmpty(content)) {
                    content = "恭喜发财";
                }
                // The same pattern repeats through case 193: edit the message in place if it
                // already has the needed type, otherwise replace whatever message the item had
                // with a new one of that type holding only this field.
                if (chatItem.getMessageInfo() != null && chatItem.getMessageInfo() instanceof RedPacketMessageInfo) {
                    ((RedPacketMessageInfo) chatItem.getMessageInfo()).setText(content);
                    chatActivity.editView.initChaItemList();
                } else {
                    RedPacketMessageInfo messageInfo = new RedPacketMessageInfo();
                    chatItem.setMessageInfo(messageInfo);
                    messageInfo.setText(content);
                    chatActivity.editView.initChaItemList();
                }
                break;
            case 93://红包金额
                // `parseFloat` throws on bad text, and on null. The catch covers both and shows a
                // toast, so nothing changes. For example "8.88" stores 8.88f, while "abc" only
                // shows the toast.
                String money = (String) value;
                try {
                    float f = Float.parseFloat(money);
                    if (chatItem.getMessageInfo() != null && chatItem.getMessageInfo() instanceof RedPacketMessageInfo) {
                        ((RedPacketMessageInfo) chatItem.getMessageInfo()).setMoney(f);
                        chatActivity.editView.initChaItemList();
                    } else {
                        RedPacketMessageInfo messageInfo = new RedPacketMessageInfo();
                        chatItem.setMessageInfo(messageInfo);
                        messageInfo.setMoney(f);
                        chatActivity.editView.initChaItemList();
                    }
                } catch (Exception e) {
                    Toast.makeText(chatActivity, "金额格式错误", Toast.LENGTH_SHORT).show();
                }
                break;
            case 94://红包打开时间
                // The open time arrives as a `Float`, not as text, so there is no parsing or error
                // toast here.
                float openTime = (float) value;
                if (chatItem.getMessageInfo() != null && chatItem.getMessageInfo() instanceof RedPacketMessageInfo) {
                    ((RedPacketMessageInfo) chatItem.getMessageInfo()).setOpenTime(openTime);
                    chatActivity.editView.initChaItemList();
                } else {
                    RedPacketMessageInfo messageInfo = new RedPacketMessageInfo();
                    chatItem.setMessageInfo(messageInfo);
                    messageInfo.setOpenTime(openTime);
                    chatActivity.editView.initChaItemList();
                }
                break;
            case 95://红包打开提示
                // No default here, so an empty open notice is stored as given.
                content = (String) value;
                if (chatItem.getMessageInfo() != null && chatItem.getMessageInfo() instanceof RedPacketMessageInfo) {
                    ((RedPacketMessageInfo) chatItem.getMessageInfo()).setOpenNotice(content);
                    chatActivity.editView.initChaItemList();
                } else {
                    RedPacketMessageInfo messageInfo = new RedPacketMessageInfo();
                    chatItem.setMessageInfo(messageInfo);
                    messageInfo.setOpenNotice(content);
                    chatActivity.editView.initChaItemList();
                }
                break;
            case 96://转账message
                // Transfer text falls back to the same fixed default as the red packet text.
                content = (String) value;
                if (TextUtils.isEmpty(content)) {
                    content = "恭喜发财";
                }
                if (chatItem.getMessageInfo() != null && chatItem.getMessageInfo() instanceof TransferMessageInfo) {
                    ((TransferMessageInfo) chatItem.getMessageInfo()).setText(content);
                    chatActivity.editView.initChaItemList();
                } else {
                    TransferMessageInfo messageInfo = new TransferMessageInfo();
                    chatItem.setMessageInfo(messageInfo);
                    messageInfo.setText(content);
                    chatActivity.editView.initChaItemList();
                }
                break;
            case 97://转账金额
                // Parsed and guarded the same way as the red packet amount in case 93.
                String transferMoney = (String) value;
                try {
                    float f = Float.parseFloat(transferMoney);
                    if (chatItem.getMessageInfo() != null && chatItem.getMessageInfo() instanceof TransferMessageInfo) {
                        ((TransferMessageInfo) chatItem.getMessageInfo()).setMoney(f);
                        chatActivity.editView.initChaItemList();
                    } else {
                        TransferMessageInfo messageInfo = new TransferMessageInfo();
                        chatItem.setMessageInfo(messageInfo);
                        messageInfo.setMoney(f);
                        chatActivity.editView.initChaItemList();
                    }
                } catch (Exception e) {
                    Toast.makeText(chatActivity, "金额格式错误", Toast.LENGTH_SHORT).show();
                }
                break;
            case 98://转账打开时间
                // Sets the open time on a `TransferMessageInfo`, replacing any other message type.
                float transferOpenTime = (float) value;
                if (chatItem.getMessageInfo() != null && chatItem.getMessageInfo() instanceof TransferMessageInfo) {
                    ((TransferMessageInfo) chatItem.getMessageInfo()).setOpenTime(transferOpenTime);
                    chatActivity.editView.initChaItemList();
                } else {
                    TransferMessageInfo messageInfo = new TransferMessageInfo();
                    chatItem.setMessageInfo(messageInfo);
                    messageInfo.setOpenTime(transferOpenTime);
                    chatActivity.editView.initChaItemList();
                }
                break;
            case 99://显示的金额
                // This targets `TransferOpenMessageInfo`, a different type from
                // `TransferMessageInfo`, so using it on a plain transfer item replaces that
                // transfer with a new opened-transfer message.
                float menoyf = (float) value;
                if (chatItem.getMessageInfo() != null && chatItem.getMessageInfo() instanceof TransferOpenMessageInfo) {
                    ((TransferOpenMessageInfo) chatItem.getMessageInfo()).setMoney(menoyf);
                    chatActivity.editView.initChaItemList();
                } else {
                    TransferOpenMessageInfo messageInfo = new TransferOpenMessageInfo();
                    chatItem.setMessageInfo(messageInfo);
                    messageInfo.setMoney(menoyf);
                    chatActivity.editView.initChaItemList();
                }
                break;
            case 192://转账类型文字
                // An empty or null value falls back to a fixed default label before it is stored.
                String transferTypeText = (String) value;
                if (TextUtils.isEmpty(transferTypeText)) {
                    transferTypeText = "转账";
                }
                if (chatItem.getMessageInfo() != null && chatItem.getMessageInfo() instanceof TransferMessageInfo) {
                    ((TransferMessageInfo) chatItem.getMessageInfo()).setTransferTypeText(transferTypeText);
                    chatActivity.editView.initChaItemList();
                } else {
                    TransferMessageInfo messageInfo = new TransferMessageInfo();
                    chatItem.setMessageInfo(messageInfo);
                    messageInfo.setTransferTypeText(transferTypeText);
                    chatActivity.editView.initChaItemList();
                }
                break;
            case 193://收款或者退还
                // Stored as given, with no default, on a `TransferOpenMessageInfo`.
                String openText = (String) value;
                if (chatItem.getMessageInfo() != null && chatItem.getMessageInfo() instanceof TransferOpenMessageInfo) {
                    ((TransferOpenMessageInfo) chatItem.getMessageInfo()).setTransferType(openText);
                    chatActivity.editView.initChaItemList();
                } else {
                    TransferOpenMessageInfo messageInfo = new TransferOpenMessageInfo();
                    chatItem.setMessageInfo(messageInfo);
                    messageInfo.setTransferType(openText);
                    chatActivity.editView.initChaItemList();
                }
                break;
            case 106:
                // The float size is truncated to int, so 15.7 becomes 15. It is applied to this
                // item, to every line through the activity, and to the role's config. This case
                // does not call `initChaItemList()` itself.
                float fontSize = (float) value;
                if (chatItem.getMessageInfo() != null && chatItem.getMessageInfo() instanceof TextMessageInfo) {
                    ((TextMessageInfo) chatItem.getMessageInfo()).setTextSize((int) fontSize);
                } else {
                    TextMessageInfo textMessageInfo = new TextMessageInfo();
                    chatItem.setMessageInfo(textMessageInfo);
                    textMessageInfo.setTextSize((int) fontSize);
                }
                chatActivity.setTextSizeForAllLines((int) fontSize);
                MessageConfig messageConfig1 = chatActivity.getMessageConfig(chatItem.getRoleInfo());
                messageConfig1.setTextSize((int) fontSize);
                break;
            case 2:
                // Font choice. A system message opens a prompt, and the change runs later in
                // `applyFontToSystemMessages`. A text message applies it right away to every text
                // message of the same role. Any other message type, or an item with no message, is
                // left unchanged.
                String fontPath = (String) value;
                if (chatItem.getMessageInfo() != null) {
                    if (chatItem.getMessageInfo() instanceof SystemMessageInfo) {
                            new PromptDialog(chatActivity, "字体是否应用到所有系统文本消息？",
                                    (dialog, selectOption) -> {
                                        applyFontToSystemMessages(fontPath, chatItem, dialog, selectOption);
                            }).show();
                    } else if (chatItem.getMessageInfo() instanceof TextMessageInfo) {
                        String roleId = chatItem.getRoleInfo().getRoleId();
                        for (ChatItemInfo item : chatActivity.chatItemList) {
                            if (item.getMessageInfo() == null) {
                                continue;
                            }
                            // `TextUtils.equals` treats two null role ids as equal, so items whose
                            // roles both lack an id are grouped together.
                            if (!TextUtils.equals(item.getRoleInfo().getRoleId(), roleId)) {
                                continue;
                            }
                            if (item.getMessageInfo() instanceof TextMessageInfo) {
                                lineInfo = ((TextMessageInfo) item.getMessageInfo()).getLineInfo();
                                if (lineInfo != null) {
                                    lineInfo.setFontPath(fontPath);
                                }
                            }
                        }
                        messageConfig1 = chatActivity.getMessageConfig(chatItem.getRoleInfo());
                        messageConfig1.setFontPath(fontPath);
                        chatActivity.editView.initChaItemList();
                    }
                }
                break;
            case 48:
                // Reset because the shared variable may still hold a line from an earlier case.
                // Only text and system messages have a line to change, so other types skip both
                // the margin change and the redraw.
                lineInfo = null;
                if (chatItem.getMessageInfo() != null) {
                    if (chatItem.getMessageInfo() instanceof TextMessageInfo) {
                        lineInfo = ((TextMessageInfo) chatItem.getMessageInfo()).getLineInfo();
                    } else if (chatItem.getMessageInfo() instanceof SystemMessageInfo) {
                        lineInfo = ((SystemMessageInfo) chatItem.getMessageInfo()).getLineInfo();
                    }
                }
                if (lineInfo != null) {
                    // The word margin comes from the `MenuAction`'s string value; for example
                    // "1.5" gives 1.5f.
                    lineInfo.setWordMargin(Float.parseFloat(((MenuAction) value).getValue()));
                    chatActivity.editView.initChaItemList();
                }
                break;
            case 7:
                // Text colour, with the same split as the font in case 2: system messages open a
                // prompt, and text messages update every text message of the same role plus the
                // role's config at once.
                MenuAction menuAction = (MenuAction) value;
                if (chatItem.getMessageInfo() != null) {
                    if (chatItem.getMessageInfo() instanceof SystemMessageInfo) {
                            new PromptDialog(chatActivity, "文字颜色是否应用到所有系统文本消息？",
                                    (dialog, selectOption) -> {
                                        applyTextColorToSystemMessages(menuAction, chatItem, dialog, selectOption);
                            }).show();
                    } else if (chatItem.getMessageInfo() instanceof TextMessageInfo) {
                        String roleId = chatItem.getRoleInfo().getRoleId();
                        for (ChatItemInfo item : chatActivity.chatItemList) {
                            if (item.getMessageInfo() == null) {
                                continue;
                            }
                            if (!TextUtils.equals(item.getRoleInfo().getRoleId(), roleId)) {
                                continue;
                            }
                            if (item.getMessageInfo() instanceof TextMessageInfo) {
                                ((TextMessageInfo) item.getMessageInfo()).setTextColor(menuAction.getValue());
                            }
                        }
                        MessageConfig config = chatActivity.getMessageConfig(chatItem.getRoleInfo());
                        config.setTextColor(menuAction.getValue());
                        chatActivity.editView.initChaItemList();
                    }
                }
                break;
            case 62:
                // Same lookup as case 48, but it sets the line margin instead of the word margin.
                lineInfo = null;
                if (chatItem.getMessageInfo() != null) {
                    if (chatItem.getMessageInfo() instanceof TextMessageInfo) {
                        lineInfo = ((TextMessageInfo) chatItem.getMessageInfo()).getLineInfo();
                    } else if (chatItem.getMessageInfo() instanceof SystemMessageInfo) {
                        lineInfo = ((SystemMessageInfo) chatItem.getMessageInfo()).getLineInfo();
                    }
                }
                if (lineInfo != null) {
                    lineInfo.setLineMargin(Float.parseFloat(((MenuAction) value).getValue()));
                    chatActivity.editView.initChaItemList();
                }
                break;
            case 111:
                // Stops the current sound before previewing the new one, so two sounds do not
                // overlap. The chosen sound is then stored on every item in the list, with no
                // redraw.
                MenuAction mediaSelectObjectt = (MenuAction) value;
                MusicPlayer.get().stop();
                MusicPlayer.get().play(mediaSelectObjectt.getValue());

                for (int i = 0; i < chatActivity.chatItemList.size(); i++) {
                    ChatItemInfo item = chatActivity.chatItemList.get(i);
                    item.setNewMessageAudio(mediaSelectObjectt.getValue());
                }
                break;
            case 109:
                // Clears the sound for this item only by storing an empty string. Other items keep
                // theirs.
                chatItem.setNewMessageAudio("");//提内声设置为无
                break;
            case 131:
                // Case 131 sets the show interval on every item; case 130 below sets it on this
                // item only.
                for (int i = 0; i < chatActivity.chatItemList.size(); i++) {
                    ChatItemInfo item = chatActivity.chatItemList.get(i);
                    item.setShowInterval((float) value);
                }
                chatActivity.editView.initChaItemList();
                break;
            case 130:
                chatItem.setShowInterval((float) value);
                chatActivity.editView.initChaItemList();
                break;
            case 132:
                // The video is picked asynchronously, and `VideoMessageCallback` applies it later.
                new MediaSelector(chatActivity).selectVideo(new VideoMessageCallback(this));
                break;
            case 133:
                // Cases 133 and 198 set spacing on the edit view itself rather than on any item.
                float itemMargin = (float) value;
                chatActivity.editView.setItemMargin(itemMargin);
                break;
            case 198:
                float systemMessageMargin = (float) value;
                chatActivity.editView.setSystemMessageMargin(systemMessageMargin);
                break;
            case 100:
                // Cases 100, 178 and 177 all end in `setEmojiMessage`. They differ only in how the
                // path arrives: a `MenuAction` value, a plain `String` or a `MaterialData`. Each
                // returns early when the path is empty or the file does not exist. Nothing follows
                // the switch, so that return has the same effect as `break`.
                MenuAction menuAction1 = (MenuAction) value;
                String emojiPath = menuAction1.getValue();
                if (TextUtils.isEmpty(emojiPath) || !new File(emojiPath).exists()) {
                    return;
                }
                chatActivity.setEmojiMessage(chatItem, emojiPath);
                break;
            case 178:
                String emojiFilePath = (String) value;
                if (TextUtils.isEmpty(emojiFilePath) || !new File(emojiFilePath).exists()) {
                    return;
                }
                chatActivity.setEmojiMessage(chatItem, emojiFilePath);
                break;
            case 177:
                MaterialData materialData = (MaterialData) value;
                // An id of -1 opens another menu instead of setting a message, and passes this
                // same listener so later choices come back here.
                if (materialData.getId() == -1) {
                    chatActivity.showDongHuaRoleMenu(this);
                    return;
                }
                String animationbPath = materialData.getPath();
                if (TextUtils.isEmpty(animationbPath) || !new File(animationbPath).exists()) {
                    return;
                }
                chatActivity.setEmojiMessage(chatItem, animationbPath);
                break;
            case 144:
                // Cases 144, 145 and 197 set a single flag or hint on this item and redraw.
                chatItem.setRefused((boolean) value);
                chatActivity.editView.initChaItemList();
                break;
            case 145:
                chatItem.setRefuseHint((String) value);
                chatActivity.editView.initChaItemList();
                break;
            case 197:
                chatItem.setFriendVerify((boolean) value);
                chatActivity.editView.initChaItemList();
                break;
            case 146:
                // Recomputes each item's begin time on the drawer and does not redraw.
                chatActivity.chatsDrawer.computeEachItemBeginTime();
                break;
            case 147:
                chatActivity.editView.initChaItemList();
                break;
            case 150:
                // Moves this item up one place by taking its upper neighbour out and reinserting
                // that neighbour at this item's old index. With [A,B,C] and the item C at index 2:
                // B is removed, giving [A,C], then added at index 2, giving [A,C,B]. The first
                // item cannot move up.
                int index = chatActivity.chatItemList.indexOf(chatItem);
                if (index != 0) {
                    ChatItemInfo chatItemInfo = chatActivity.chatItemList.get(index - 1);
                    chatActivity.chatItemList.remove(chatItemInfo);
                    chatActivity.chatItemList.add(index, chatItemInfo);
                    chatActivity.editView.initChaItemList();
                    // Each reorder is saved to the draft at once.
                    chatActivity.saveDraft(false, null);
                }
                break;
            case 151:
                // Moves this item down by pulling the next item above it. With [A,B,C] and the
                // item A at index 0: B is removed, giving [A,C], then added at index 0, giving
                // [B,A,C]. The last item cannot move down.
                index = chatActivity.chatItemList.indexOf(chatItem);
                if (index != chatActivity.chatItemList.size() - 1) {
                    ChatItemInfo chatItemInfo = chatActivity.chatItemList.get(index + 1);
                    chatActivity.chatItemList.remove(chatItemInfo);
                    chatActivity.chatItemList.add(index, chatItemInfo);
                    chatActivity.editView.initChaItemList();
                    chatActivity.saveDraft(false, null);
                }
                break;
            case 199:
                // Opens role selection with the position just after this item. If the item is not
                // in the list, `indexOf` gives -1 and the position becomes 0. Case 200 differs
                // only in the boolean it passes.
                index = chatActivity.chatItemList.indexOf(chatItem);
                chatActivity.showRoleSelectMenu(false, index + 1);
                break;
            case 200:
                index = chatActivity.chatItemList.indexOf(chatItem);
                chatActivity.showRoleSelectMenu(true, index + 1);
                break;
            case 201://在当前消息后插入系统消息
                // Inserts a new system message right after this item, styled from the config that
                // `getMessageConfig` returns for a new `SystemRoleInfo`.
                index = chatActivity.chatItemList.indexOf(chatItem);
                SystemMessageInfo newSystemMessage = new SystemMessageInfo();
                MessageConfig systemConfig = chatActivity.getMessageConfig(new SystemRoleInfo());
                newSystemMessage.getLineInfo().setTextSize(systemConfig.getTextSize());
                newSystemMessage.getLineInfo().setTextColor(systemConfig.getTextColor());
                newSystemMessage.getLineInfo().setFontPath(systemConfig.getFontPath());
                newSystemMessage.setPopStyle(systemConfig.getPopStyle());
                ChatItemInfo systemItem;
                // If the item is not found (-1), the new message is appended and the view is told
                // of an add; otherwise it goes in at index + 1 and the view is told of an insert.
                if (index == -1) {
                    systemItem = new ChatItemInfo(new SystemRoleInfo(), newSystemMessage);
                    chatActivity.chatItemList.add(systemItem);
                    chatActivity.editView.onChatMessageAdd();
                } else {
                    systemItem = new ChatItemInfo(new SystemRoleInfo(), newSystemMessage);
                    chatActivity.chatItemList.add(index + 1, systemItem);
                    chatActivity.editView.onChatMessageInsert();
                }
                // The new item is saved to the draft and then opened in the settings menu, so it
                // can be edited at once.
                chatActivity.saveDraft(false, null);
                chatActivity.showMessageSettings(systemItem);
                break;
            case 183:
                // The width is set on the drawer through a setter for the message's type, not
                // stored on this item. Red packet, transfer and opened-transfer messages share one
                // setter. The redraw runs whenever the item has a message, even if no branch
                // matched.
                float value1 = (float) value;
                if (chatItem.getMessageInfo() != null) {
                    if (chatItem.getMessageInfo() instanceof TextMessageInfo) {
                        chatActivity.chatsDrawer.setTextMessageBodyWidth(value1);
                    } else if (chatItem.getMessageInfo() instanceof SystemMessageInfo) {
                        chatActivity.chatsDrawer.setSystemMessageBodyWidth(value1);
                    } else if (chatItem.getMessageInfo() instanceof ImgMessageInfo) {
                        chatActivity.chatsDrawer.setImgMessageBodyWidth(value1);
                    } else if (chatItem.getMessageInfo() instanceof EmojiMessageInfo) {
                        chatActivity.chatsDrawer.setEmojiMessageBodyWidth(value1);
                    } else if (chatItem.getMessageInfo() instanceof VideoMessageInfo) {
                        chatActivity.chatsDrawer.setVideoMessageBodyWidth(value1);
                    } else if (chatItem.getMessageInfo() instanceof RedPacketMessageInfo
                            || chatItem.getMessageInfo() instanceof TransferMessageInfo
                            || chatItem.getMessageInfo() instanceof TransferOpenMessageInfo) {
                        chatActivity.chatsDrawer.setRedPackageAndTransferMessageBodyWidth(value1);
                    }
                    chatActivity.editView.initChaItemList();
                }
                break;
            case 102:
                // Sets the text of a system message only. Any other message type is ignored, with
                // no redraw.
                String subtitles = (String) value;
                if (chatItem.getMessageInfo() != null
                        && chatItem.getMessageInfo() instanceof SystemMessageInfo) {
                    SystemMessageInfo systemMessageInfo = (SystemMessageInfo) chatItem.getMessageInfo();
                    systemMessageInfo.setText(subtitles);
                    chatActivity.editView.initChaItemList();
                }
                break;
            case 103:
                // Sets this system message's size when it is one, but the role config gets the
                // truncated size whatever the message type.
                value1 = (float) value;
                if (chatItem.getMessageInfo() != null
                        && chatItem.getMessageInfo() instanceof SystemMessageInfo) {
                    SystemMessageInfo systemMessageInfo = (SystemMessageInfo) chatItem.getMessageInfo();
                    systemMessageInfo.setTextSize((int) value1);
                    chatActivity.editView.initChaItemList();
                }
                messageConfig1 = chatActivity.getMessageConfig(chatItem.getRoleInfo());
                messageConfig1.setTextSize((int) value1);
                break;
            case 104:
                // Sets the size on every text message whose role id matches this item's, then on
                // the role config, then redraws once.
                value1 = (float) value;
                for (ChatItemInfo item : chatActivity.chatItemList) {
                    if (item.getMessageInfo() == null) {
                        continue;
                    }
                    if (item.getMessageInfo() instanceof TextMessageInfo
                            && TextUtils.equals(item.getRoleInfo().getRoleId(), chatItem.getRoleInfo().getRoleId())) {
                        ((TextMessageInfo) item.getMessageInfo()).setTextSize((int) value1);
                    }
                }
                messageConfig1 = chatActivity.getMessageConfig(chatItem.getRoleInfo());
                messageConfig1.setTextSize((int) value1);
                chatActivity.editView.initChaItemList();
                break;
            case 105:
                // Like case 103, but it also pushes the size to the activity-wide system text
                // size, and it does not redraw.
                value1 = (float) value;
                if (chatItem.getMessageInfo() != null
                        && chatItem.getMessageInfo() instanceof SystemMessageInfo) {
                    SystemMessageInfo systemMessageInfo = (SystemMessageInfo) chatItem.getMessageInfo();
                    systemMessageInfo.setTextSize((int) value1);
                    chatActivity.setSystemTextSize((int) value1);
                }
                messageConfig1 = chatActivity.getMessageConfig(chatItem.getRoleInfo());
                messageConfig1.setTextSize((int) value1);
                break;
            case 101:
                // Bubble style chosen by an integer. Items with no message, empty text messages,
                // and image, video or emoji messages are rejected with a toast.
                int trySize = (Integer) value;

                if (chatItem.getMessageInfo() == null) {
                    Toast.makeText(chatActivity, "空消息不能设置气泡样式", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (chatItem.getMessageInfo() instanceof TextMessageInfo) {
                    if(((TextMessageInfo) chatItem.getMessageInfo()).isEmpty()){
                        Toast.makeText(chatActivity, "空消息不能设置气泡样式", Toast.LENGTH_SHORT).show();
                        return;
                    }
                } else if (chatItem.getMessageInfo() instanceof ImgMessageInfo) {
                    Toast.makeText(chatActivity, "图片消息不能设置气泡样式", Toast.LENGTH_SHORT).show();
                    return;
                } else if (chatItem.getMessageInfo() instanceof VideoMessageInfo) {
                    Toast.makeText(chatActivity, "视频消息不能设置气泡样式", Toast.LENGTH_SHORT).show();
                    return;
                } else if (chatItem.getMessageInfo() instanceof EmojiMessageInfo) {
                    Toast.makeText(chatActivity, "表情消息不能设置气泡样式", Toast.LENGTH_SHORT).show();
                    return;
                } if (chatItem.getMessageInfo() instanceof SystemMessageInfo) {
                    // System messages get two choices: this message only, or all system-text
                    // messages. `PopStyleRoleSelectListener` applies the style once a choice is
                    // made.
                    OptionDialog optionDialog = new OptionDialog(chatActivity,new PopStyleRoleSelectListener(this,trySize));
                    optionDialog.setOptions("仅应用于本消息", "应用到全部文字提醒消息");
                    optionDialog.show();
                    return;
                }
                // Any message that passes the checks and is not a system message gets three
                // choices: the role's messages, this message only, or all messages.
                OptionDialog optionDialog = new OptionDialog(chatActivity, new PopStyleAllSelectListener(this,trySize));
                optionDialog.setOptions("应用到角色下的所有消息", "仅应用于本消息", "应用到全部消息");
                optionDialog.show();
                break;
            case 107:
                Music music = (Music) value;
                // Hands the chosen track to the activity; this listener changes nothing itself.
                chatActivity.setMusicForAudioMessage(music);
                break;
            case 108:
                MenuAction menuAction2 = (MenuAction) value;
                // Previews the sound, then asks how widely to apply it. `AudioSelectListener`
                // keeps the path and does the update.
                MusicPlayer.get().stop();
                MusicPlayer.get().play(menuAction2.getValue());
                OptionDialog optionDialog1 = new OptionDialog(chatActivity,new AudioSelectListener(this,menuAction2.getValue()));
                optionDialog1.setOptions("应用到角色下的所有消息", "仅应用于本消息", "应用到全部消息");
                optionDialog1.show();
                break;
            case 153:
                // Picks an image for a system message asynchronously through
                // `SystemImageMessageCallback`.
                new MediaSelector(chatActivity).selectImage(new SystemImageMessageCallback(this));
                break;
            case 202:
                // The index is taken when the picker opens and is handed to
                // `SystemImageInsertCallback`, which uses it once the image is chosen.
                index = chatActivity.chatItemList.indexOf(chatItem);
                new MediaSelector(chatActivity).selectImage(new SystemImageInsertCallback(this, index));
                break;
            default:
                break;
        }
    }
}
