/* Stand-in for the Honor IAP SDK (not served by any registry): only the members the app calls. */
package com.hihonor.iap.sdk.bean;

import java.util.List;

public class ProductInfoResult {
    private final List<ProductInfo> productInfos;

    public ProductInfoResult(List<ProductInfo> productInfos) { this.productInfos = productInfos; }
    public List<ProductInfo> getProductInfos() { return productInfos; }
}
