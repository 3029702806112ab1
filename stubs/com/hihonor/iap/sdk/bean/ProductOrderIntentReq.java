/* Stand-in for the Honor IAP SDK (not served by any registry): only the members the app calls. */
package com.hihonor.iap.sdk.bean;

public class ProductOrderIntentReq {
    int productType;
    String productId;
    String bizOrderNo;
    String developerPayload;
    int needSandboxTest;

    public void setProductType(int type) { productType = type; }
    public void setProductId(String id) { productId = id; }
    public void setBizOrderNo(String no) { bizOrderNo = no; }
    public void setDeveloperPayload(String payload) { developerPayload = payload; }
    public void setNeedSandboxTest(int flag) { needSandboxTest = flag; }
    public int getProductType() { return productType; }
    public String getProductId() { return productId; }
    public String getBizOrderNo() { return bizOrderNo; }
    public String getDeveloperPayload() { return developerPayload; }
}
