package com.mellaren.of.util;

/**
 * A paid bill that the pay server reported: bill number, the payer's open id and the item id.
 */
public class Purchase {
    private final String orderId;
    private final String openid;
    private final String itemId;

    public Purchase(String orderId, String openid, String itemId) {
        this.orderId = orderId;
        this.openid = openid;
        this.itemId = itemId;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getOpenid() {
        return openid;
    }

    public String getItemId() {
        return itemId;
    }
}
