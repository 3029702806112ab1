/* Stand-in for the Honor IAP SDK (not served by any registry): only the members the app calls. */
package com.hihonor.iap.sdk.bean;

import java.util.List;

public class ProductInfoReq {
    int productType;
    List<String> productIds;

    public void setProductType(int type) { productType = type; }
    public void setProductIds(List<String> ids) { productIds = ids; }
    public int getProductType() { return productType; }
    public List<String> getProductIds() { return productIds; }
}
