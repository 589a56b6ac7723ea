package com.valnero.animation.widget.chat;

/**
 * 红包消息: a red packet with its wish text and money. From openTime seconds after the message
 * (0 for never) it shows as opened, with the openNotice line under it.
 */
public class RedPacketMessageInfo extends MessageInfo {

    private String text = "恭喜发财，大吉大利";
    private float money;
    private float openTime;
    private String openNotice = "";

    public RedPacketMessageInfo() {
        super(MESSAGE_TYPE_RED_PACKET);
        setPopStyle(POP_STYLE_RED_PACKAGE);
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public float getMoney() {
        return money;
    }

    public void setMoney(float money) {
        this.money = money;
    }

    public float getOpenTime() {
        return openTime;
    }

    public void setOpenTime(float openTime) {
        this.openTime = openTime;
    }

    public String getOpenNotice() {
        return openNotice;
    }

    public void setOpenNotice(String openNotice) {
        this.openNotice = openNotice;
    }
}
