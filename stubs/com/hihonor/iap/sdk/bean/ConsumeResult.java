/* Stand-in for the Honor IAP SDK (not served by any registry): only the members the app calls. */
package com.hihonor.iap.sdk.bean;

public class ConsumeResult {
    private final String consumeData;

    public ConsumeResult(String consumeData) { this.consumeData = consumeData; }
    public String getConsumeData() { return consumeData; }
}
