/* Stand-in for the Honor IAP SDK (not served by any registry): only the members the app calls. */
package com.hihonor.iap.sdk.bean;

/** purchaseState 0 is paid; any other value is not paid. */
public class PurchaseProductInfo {
    private final String productId;
    private final int productType;
    private final String developerPayload;
    private final int purchaseState;
    private final String purchaseToken;

    public PurchaseProductInfo(String productId, int productType, String developerPayload, int purchaseState, String purchaseToken) {
        this.productId = productId;
        this.productType = productType;
        this.developerPayload = developerPayload;
        this.purchaseState = purchaseState;
        this.purchaseToken = purchaseToken;
    }

    public int getProductType() { return productType; }
    public String getDeveloperPayload() { return developerPayload; }
    public int getPurchaseState() { return purchaseState; }
    public String getPurchaseToken() { return purchaseToken; }

    @Override
    public String toString() { return "PurchaseProductInfo{" + productId + "," + productType + ",state=" + purchaseState + "}"; }
}
