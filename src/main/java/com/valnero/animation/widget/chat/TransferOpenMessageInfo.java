/*
 * Records a claimed transfer. It has its own type, MESSAGE_TYPE_TRANSFER_OPEN, but uses the same
 * POP_STYLE_TRANSFER bubble as TransferMessageInfo, and carries an amount and a label that
 * defaults to 转账.
 */
package com.valnero.animation.widget.chat;

/**
 * 描述: 领取
 */
public class TransferOpenMessageInfo extends MessageInfo {

    private float money;

    private String transferType = "转账";

    public float getMoney() {
        return money;
    }

    public String getTransferType() {
        return transferType;
    }

    public void setMoney(float money) {
        this.money = money;
    }

    public void setTransferType(String transferType) {
        this.transferType = transferType;
    }

    public TransferOpenMessageInfo() {
        super(MESSAGE_TYPE_TRANSFER_OPEN);
        this.money = 0;
        setPopStyle(POP_STYLE_TRANSFER);
    }

    public TransferOpenMessageInfo(float money) {
        super(MESSAGE_TYPE_TRANSFER_OPEN);
        setPopStyle(POP_STYLE_TRANSFER);
        this.money = money;
    }
}
