/*
 * Replacement of the channel SDK framework's product details (com.netease.ntunisdk.base is served
 * by no registry).
 */
package com.netease.ntunisdk.base;

public class SkuDetailsInfo {
    public final String sku, type, price, microsPrice, currency, title, description;

    public SkuDetailsInfo(String sku, String type, String price, String microsPrice, String currency, String title, String description) {
        this.sku = sku;
        this.type = type;
        this.price = price;
        this.microsPrice = microsPrice;
        this.currency = currency;
        this.title = title;
        this.description = description;
    }
}
