/*
 * Replacement of the channel SDK framework's order (com.netease.ntunisdk.base is served by no
 * registry): the product, the game's order id, the channel product ids and goods types keyed by
 * channel, and the status the channel sets.
 */
package com.netease.ntunisdk.base;

import java.util.HashMap;
import java.util.Map;

public class OrderInfo {
    private final String productId;
    private String orderId = "";
    private int orderStatus;
    private String orderErrReason = "";
    private final Map<String, Object> sdkPids = new HashMap<>();
    private final Map<String, Object> channelGoodsTypes = new HashMap<>();

    public OrderInfo(String productId) {
        this.productId = productId;
    }

    public String getProductId() { return productId; }
    public String getOrderId() { return orderId; }
    public void setOrderId(String orderId) { this.orderId = orderId; }
    public int getOrderStatus() { return orderStatus; }
    public void setOrderStatus(int orderStatus) { this.orderStatus = orderStatus; }
    public void setOrderErrReason(String reason) { orderErrReason = reason; }
    public Map<String, Object> getSdkPids() { return sdkPids; }
    public Map<String, Object> getChannelGoodsTypes() { return channelGoodsTypes; }

    @Override
    public String toString() {
        return "OrderInfo{" + productId + "," + orderId + "," + orderStatus + "," + orderErrReason + "}";
    }
}
