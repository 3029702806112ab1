/* Stand-in for the Honor IAP SDK (not served by any registry): only the members the app calls. */
package com.hihonor.iap.sdk.bean;

import java.util.List;

public class OwnedPurchasesResult {
    private final List<String> purchaseList;
    private final List<String> sigList;
    private final String sigAlgorithm;

    public OwnedPurchasesResult(List<String> purchaseList, List<String> sigList, String sigAlgorithm) {
        this.purchaseList = purchaseList;
        this.sigList = sigList;
        this.sigAlgorithm = sigAlgorithm;
    }

    public List<String> getPurchaseList() { return purchaseList; }
    public List<String> getSigList() { return sigList; }
    public String getSigAlgorithm() { return sigAlgorithm; }
    /** Everything fits in one page, so there is never a next page to ask for. */
    public String getContinueToken() { return null; }

    @Override
    public String toString() { return "OwnedPurchasesResult" + purchaseList; }
}
