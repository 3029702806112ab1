/* Stand-in for the Honor IAP SDK (not served by any registry): only the members the app calls. */
package com.hihonor.iap.sdk.bean;

/** A product the stand-in store knows only by id and type: no price is set for it. */
public class ProductInfo {
    private final int productType;
    private final String productId;

    public ProductInfo(int productType, String productId) {
        this.productType = productType;
        this.productId = productId;
    }

    public int getProductType() { return productType; }
    public String getProductId() { return productId; }
    public String getProductName() { return productId; }
    public String getProductDesc() { return ""; }
    public String getCountry() { return ""; }
    public String getCurrency() { return ""; }
    public long getMicrosPrice() { return 0; }
    public String getOriginalLocalPrice() { return ""; }
    public Long getOriginalMicroPrice() { return 0L; }
    public String getPrice() { return ""; }
    public int getStatus() { return 0; }

    @Override
    public String toString() { return "ProductInfo{" + productType + "," + productId + "}"; }
}
