/* Stand-in for the Honor IAP SDK (not served by any registry): only the members the app calls. */
package com.hihonor.iap.sdk.bean;

public class ConsumeReq {
    String purchaseToken;

    public void setPurchaseToken(String token) { purchaseToken = token; }
    public String getPurchaseToken() { return purchaseToken; }
}
