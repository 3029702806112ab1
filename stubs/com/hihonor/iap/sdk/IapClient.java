/* Stand-in for the Honor IAP SDK (not served by any registry): only the members the app calls. */
package com.hihonor.iap.sdk;

import com.hihonor.iap.framework.data.ApiException;
import com.hihonor.iap.sdk.bean.PurchaseProductInfo;
import com.hihonor.iap.sdk.bean.PurchaseResultInfo;

public interface IapClient {
    interface QuickPayCallback {
        void onSuccess(PurchaseResultInfo resultInfo, PurchaseProductInfo productInfo);

        void onFail(ApiException e);
    }
}
