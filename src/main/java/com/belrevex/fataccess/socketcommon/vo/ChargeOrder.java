/*
 * Bean with one getter and setter per field and no logic. HClient fills it from the "order" object
 * by matching JSON keys to these property names. Every field is a reference type, so a key missing
 * from the message leaves its field null, including uid and amount.
 */
package com.belrevex.fataccess.socketcommon.vo;

/**
 * A paid order as the pay-notify server pushes it; the game receives it as JSON.
 */
public class ChargeOrder {
    private String orderId;
    private Long uid;
    private Integer amount;
    private String itemName;
    private String callbackInfo;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public Long getUid() {
        return uid;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }

    public Integer getAmount() {
        return amount;
    }

    public void setAmount(Integer amount) {
        this.amount = amount;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getCallbackInfo() {
        return callbackInfo;
    }

    public void setCallbackInfo(String callbackInfo) {
        this.callbackInfo = callbackInfo;
    }
}
