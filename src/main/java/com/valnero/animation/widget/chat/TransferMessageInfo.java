/*
 * A transfer message holding a note text, an amount, an open time and a type label. Both
 * constructors set the type MESSAGE_TYPE_TRANSFER and the style POP_STYLE_TRANSFER.
 */
package com.valnero.animation.widget.chat;

/**
 * 转账的消息类型
 */
public class TransferMessageInfo extends MessageInfo {

    private String text = "";
    private float money;
    private float openTime;
    private String transferTypeText = "转账";

    public TransferMessageInfo() {
        // Reassigns the same values the field initializers give: empty text, zero money and open
        // time, and the label 转账.
        super(MESSAGE_TYPE_TRANSFER);
        this.text = "";
        this.money = 0;
        this.openTime = 0;
        this.transferTypeText = "转账";
        setPopStyle(POP_STYLE_TRANSFER);
    }

    public float getMoney() {
        return money;
    }

    public float getOpenTime() {
        return openTime;
    }

    public String getText() {
        return text;
    }

    public String getTransferTypeText() {
        return transferTypeText;
    }

    public void setMoney(float money) {
        this.money = money;
    }

    public void setOpenTime(float openTime) {
        this.openTime = openTime;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTransferTypeText(String transferTypeText) {
        this.transferTypeText = transferTypeText;
    }

    /**
     * openTime and transferTypeText keep their field initializers, 0 and 转账. The text is stored as
     * given, null included.
     */
    public TransferMessageInfo(String text, float money) {
        super(MESSAGE_TYPE_TRANSFER);
        setPopStyle(POP_STYLE_TRANSFER);
        this.text = text;
        this.money = money;
    }
}
