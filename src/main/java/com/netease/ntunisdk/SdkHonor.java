/*
 * Connects the GCJointSdk game-center library and its in-app purchase client to the SdkBase
 * channel contract: login, payment, product and purchase queries, role-data reporting and the exit
 * dialog. GCJointSdk is started inside login rather than init. Its success callback stores UIN and
 * SESSION, and its failure path either retries login or reports a mapped NT_ERROR_CODE. checkOrder
 * drives pay, which launches the purchase flow, reports the outcome through checkOrderDone and
 * then consumes consumable items. Product and purchase queries take one of two paths, chosen by
 * whether a JSON request object is passed: the base callbacks (querySkuDetailsDone,
 * checkOrderDone) or extendFuncCall through onCallback. Most steps are also written to the client
 * log as flat key/value JSON built by the private saveClientLog.
 */
package com.netease.ntunisdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.hihonor.gamecenter.gcjointsdk.APICallback;
import com.hihonor.gamecenter.gcjointsdk.ExitCallback;
import com.hihonor.gamecenter.gcjointsdk.model.UserGameInfoParam;
import com.hihonor.gamecenter.gcjointsdk.sdk.AppParams;
import com.hihonor.gamecenter.gcjointsdk.sdk.GCJointSdk;
import com.hihonor.iap.framework.data.ApiException;
import com.hihonor.iap.sdk.IapClient;
import com.hihonor.iap.sdk.bean.ConsumeReq;
import com.hihonor.iap.sdk.bean.OwnedPurchasesReq;
import com.hihonor.iap.sdk.bean.ProductInfo;
import com.hihonor.iap.sdk.bean.ProductInfoReq;
import com.hihonor.iap.sdk.bean.ProductOrderIntentReq;
import com.hihonor.iap.sdk.bean.PurchaseProductInfo;
import com.hihonor.iap.sdk.bean.PurchaseResultInfo;
import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.SkuDetailsInfo;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.honor.HonorConstant;
import com.netease.ntunisdk.honor.RSAUtil;

import java.security.PublicKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance holds the login guard, the main-thread handler and the owned-purchase paging token
 * used by the methods below.
 */
public class SdkHonor extends SdkBase {

    private static final String TAG = "UniSDK SdkHonor";

    /**
     * Property name read from SdkMgr in pay. Only the value 1 turns on the sandbox-test flag of a
     * purchase request, and the default when it is unset is -1.
     */
    private static final String HONOR_NEED_SANDBOX_TEST = "HONOR_NEED_SANDBOX_TEST";

    private static final String HONOR_SDK_IAP_AVAILABLE = "HONOR_SDK_IAP_AVAILABLE";

    /**
     * Config key for the public key that checks RSA_V2 signatures of returned purchases. It is
     * registered through doSepcialConfigVal and read back from SdkMgr when verifying.
     */
    private static final String HONOR_IAP_PUBLIC_KEY = "HONOR_IAP_PUBLIC_KEY";

    /**
     * Guards login against re-entry. It is set when a login starts and cleared by either init
     * callback or, at the latest, by a main-thread task two seconds later, so a callback that
     * never arrives cannot block login for good.
     */
    private AtomicBoolean isLogining = new AtomicBoolean(false);

    /**
     * Bound to the main looper so the delayed isLogining reset runs on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public SdkHonor(Context ctx) {
        super(ctx);
    }

    /**
     * Continuation token of the last owned-purchase page, shared by obtainOwnedPurchases and
     * obtainOwnedPurchaseRecord. Null asks for the first page, and each successful reply
     * overwrites it.
     */
    private String mContinueTokenRecord;



    @Override
    public void init(OnFinishInitListener initLisener) {
        // Set before the listener is told, so callers see querySkuDetails support and the exit
        // view as soon as init finishes.
        setPropInt("FEATURE_HAS_QUERYSKUDETAILS", 1);
        setFeature("FEATURE_EXIT_VIEW",true);
        saveClientLog(null, "step", "init_start", "func", "init");
        // No channel SDK work happens here: init reports code 0 at once, and the real
        // GCJointSdk.init runs in login. With a null listener, neither the callback nor the done
        // log happens.
        if (initLisener != null) {
            UniSdkUtils.d(TAG, "SdkHonor.init: OK");
            initLisener.finishInit(0);
            saveClientLog(null, "func", "init", "step", "onInitDone", "unisdk_code", "" + 0);
        }
    }

    @Override
    public void login() {
        UniSdkUtils.d(TAG, "login");
        // A second call while a login is pending is dropped, and the caller gets no callback for
        // it.
        if (isLogining.get()) {
            UniSdkUtils.d(TAG, "isLogining = true");
            return;
        }
        isLogining.set(true);
        // Safety reset: after 2000 ms the flag is cleared even if GCJointSdk never answered, which
        // lets a new login start.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isLogining.get()) {
                    UniSdkUtils.d(TAG, "auto set isLogining = false");
                }
                isLogining.set(false);
            }
        }, 2000);
        saveClientLog(null, "step", "login_start", "func", "login");
        // Clears any error code left by an earlier failed login, so the value read after this
        // attempt belongs to this attempt.
        SdkMgr.getInst().setPropStr("NT_ERROR_CODE", "");
        // The app and CP ids come from the string resources hihonor_appid and hihonor_cpid in the
        // app package. getIdentifier returns 0 for a missing name and getString then throws
        // Resources.NotFoundException, so both resources must be defined.
        AppParams.Builder builder = new AppParams.Builder()
                //请填写您从荣耀开发者联盟申请的appId
                .setAppId(myCtx.getResources().getString(myCtx.getResources().getIdentifier("hihonor_appid", "string", myCtx.getPackageName())))
                //请填写您从荣耀开发者联盟申请的cpId
                .setCpId(myCtx.getResources().getString(myCtx.getResources().getIdentifier("hihonor_cpid", "string", myCtx.getPackageName())))
                //是否开启SDK日志
                .setEnableLog(UniSdkUtils.isDebug)
                //未成年人保护机制回调函数
                .setAntiAddictionCallback(() -> {
                    // Called by GCJointSdk's minor-protection mechanism. It is logged and handled
                    // as the game exiting, through exitDone.
                    saveClientLog(null, "step", "antiAddictionCallback", "func", "AntiAddictionCallback.onExit");
                    exitDone();
                });

        // The same resource lookup rule applies: hihonor_sanbox_token must exist, though its value
        // may be empty.
        String sanboxToken = myCtx.getResources().getString(myCtx.getResources().getIdentifier("hihonor_sanbox_token", "string", myCtx.getPackageName()));
        UniSdkUtils.d(TAG, "hihonor_sanbox_token set = " + !TextUtils.isEmpty(sanboxToken));
        // An empty token and the value testabc both leave the sandbox token unset. Any other value
        // is passed to the builder.
        if (!TextUtils.isEmpty(sanboxToken) && !sanboxToken.equals("testabc")) {
            //测试环境的沙盒令牌
            builder.setSanBoxToken(sanboxToken);
        }
        //调用如下初始化方法
        GCJointSdk.init(builder.build(), new APICallback() {
            //初始化成功，登录成功
            @Override
            public void onSuccess(String message) {
                // Clearing the guard here lets a later login call proceed at once instead of
                // waiting for the timed reset.
                isLogining.set(false);
                UniSdkUtils.d(TAG, "GCJointSdk.init.onSuccess");
                try {
                    // The success message must be a JSON object carrying openid and token. If
                    // either is missing, getString throws, loginDone is never reached and the
                    // exception is only logged.
                    JSONObject json = new JSONObject(message);
                    String uid = json.getString("openid");       // 获取登录用户uid
                    String token = json.getString("token");
                    setPropStr("UIN", uid);
                    setPropStr("SESSION", token);
                    // Login state and the UIN/SESSION props are set before loginDone, so listeners
                    // that call getLoginUid or getLoginSession inside the callback see the new
                    // values.
                    setLoginStat(1);
                    loginDone(0);
                    // 日志中不记录登录令牌
                    json.remove("token");
                    JSONObject extraJson = new JSONObject();
                    try {
                        extraJson.putOpt("func", "GCJointSdk.init.onSuccess");
                        extraJson.putOpt("step", "loginDone");
                        extraJson.putOpt("unisdk_code", 0);
                        extraJson.putOpt("msg", json.toString());
                    } catch (JSONException e) {
                        UniSdkUtils.d(TAG, "extraJson:" + e.getMessage());
                    }
                    saveClientLog(null, extraJson.toString());
                } catch (Exception e0) {
                    UniSdkUtils.e(TAG, "GCJointSdk.init.onSuccess error: " + e0.getMessage());
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                // Must be cleared before initFailure, because several error codes call login()
                // again, and that call would otherwise be dropped by the isLogining check.
                isLogining.set(false);
                String msg = "SdkHonor.init: code = " + errorCode + " message = " + errorMsg;
                UniSdkUtils.d(TAG, msg);

                initFailure(errorCode, msg);
            }
        });
    }

    /**
     * Maps a GCJointSdk init/login error code to an outcome. The seven codes in the first group
     * retry login and log unisdk_code 12. Every other code resets common props, stores a numeric
     * NT_ERROR_CODE and ends the login with code 10. For example, errorCode 107021 stores
     * NT_ERROR_CODE "21" and calls loginDone(10), while an unlisted code such as 500 stores "10".
     */
    private void initFailure(int errorCode, String errorMsg) {
        switch (errorCode) {
            case 207014:
            case 207013:
            case 307001:
            case 307002:
            case 202002:
            case 307003:
            case 10009:
            {
                saveClientLog(null, "func", "GCJointSdk.init.onFailure", "step", "login_reLogin", "unisdk_code", "" + 12, "raw_code", "" + errorCode, "raw_msg", errorMsg);
                //重新登陆
                login();
                break;
            }
            case 10021:
            {
                // Each terminal branch sets NT_ERROR_CODE before calling loginDone, so the error
                // code can already be read inside the game's login callback.
                resetCommonProp();
                SdkMgr.getInst().setPropStr("NT_ERROR_CODE", "" + 20);
                loginDone(10);
                saveClientLog(null, "func", "GCJointSdk.init.onFailure", "step", "loginDone", "unisdk_code", "" + 20, "raw_code", "" + errorCode, "raw_msg", errorMsg);
                break;
            }
            case 107021:
            {
                resetCommonProp();
                SdkMgr.getInst().setPropStr("NT_ERROR_CODE", "" + 21);
                loginDone(10);
                saveClientLog(null, "func", "GCJointSdk.init.onFailure", "step", "loginDone", "unisdk_code", "" + 21, "raw_code", "" + errorCode, "raw_msg", errorMsg);
                break;
            }
            case 307004:
            {
                resetCommonProp();
                SdkMgr.getInst().setPropStr("NT_ERROR_CODE", "" + 22);
                loginDone(10);
                saveClientLog(null, "func", "GCJointSdk.init.onFailure", "step", "loginDone", "unisdk_code", "" + 22, "raw_code", "" + errorCode, "raw_msg", errorMsg);
                break;
            }
            default: {
                resetCommonProp();
                SdkMgr.getInst().setPropStr("NT_ERROR_CODE", "" + 10);
                loginDone(10);
                saveClientLog(null, "func", "GCJointSdk.init.onFailure", "step", "loginDone", "unisdk_code", "" + 10, "raw_code", "" + errorCode, "raw_msg", errorMsg);
                break;
            }
        }
    }

    @Override
    public String getLoginSession() {
        // Returns the fixed text "not_login" instead of any stored token while the login state
        // says no user is logged in.
        if (hasLogin()) {
            return getPropStr("SESSION");
        }
        return "not_login";
    }

    @Override
    public String getLoginUid() {
        // Returns an empty string, not null, when no user is logged in.
        if (!hasLogin()) {
            return "";
        }
        return getPropStr("UIN");
    }

    @Override
    public void logout() {

    }

    @Override
    public void checkOrder(OrderInfo order) {
        // Checking an order here means starting the payment itself. The order's final state
        // arrives later through checkOrderDone from the purchase callbacks.
        saveClientLog(order, "step", "check_start", "func", "checkOrder");
        pay(order);
    }

    private void pay(OrderInfo order) {
        // The per-channel id stored under "honor_sdk" is used first. An empty or missing entry
        // falls back to the generic product id.
        String productId = (String) order.getSdkPids().get(getChannel());
        if(TextUtils.isEmpty(productId)){
            productId = order.getProductId();
        }
        // The goods type also comes from the per-channel map and defaults to 0 when there is no
        // entry. The values 5 and 8 are rewritten to 1 and 2 before being sent, and other values
        // pass through unchanged: 5 becomes 1, while 3 stays 3.
        int productType = 0;
        if (order.getChannelGoodsTypes() != null && order.getChannelGoodsTypes().containsKey(getChannel())) {
            productType = (Integer) order.getChannelGoodsTypes().get(getChannel());
        }
        if (5 == productType) {
            productType = 1;
        }
        if (8 == productType) {
            productType = 2;
        }
        UniSdkUtils.d(TAG, "honor_sdk checkOrder, product_id:" + productId + ",type:" + productType);

        // The order id is sent both as the business order number and as the developer payload.
        // onSuccess reads the payload back to set the order id again.
        ProductOrderIntentReq request = new ProductOrderIntentReq();
        //商品类型
        request.setProductType(productType);
        //商品id
        request.setProductId(productId);
        // 开发者订单号
        request.setBizOrderNo(order.getOrderId());
        //开发者透传字段
        request.setDeveloperPayload(order.getOrderId());
        // Sandbox testing is requested only when the SdkMgr property equals exactly 1.
        if (1 == SdkMgr.getInst().getPropInt(HONOR_NEED_SANDBOX_TEST, -1)) {
            // 发起沙盒测试标志
            request.setNeedSandboxTest(1);
        }

        // myCtx must be an Activity here, or the cast throws before the purchase flow starts.
        GCJointSdk.launchPayFlow((Activity) myCtx, request, new IapClient.QuickPayCallback() {
            @Override
            public void onSuccess(PurchaseResultInfo purchaseResultInfo, PurchaseProductInfo purchaseProductInfo) {
                UniSdkUtils.i(TAG, "launchPayFlow pms success:purchaseResultInfo = "
                        + purchaseResultInfo + ";;;productInfo="
                        + purchaseProductInfo);
                // A success callback without a result is handled as a cancellation: status 11 with
                // the reason "payment canceled".
                if (purchaseResultInfo == null) {
                    order.setOrderStatus(11);
                    order.setOrderErrReason("payment canceled");
                    checkOrderDone(order);
                    saveClientLog(order, "step", "checkOrderDone", "func", "GCJointSdk.launchPayFlow.onSuccess", "msg", "payment canceled", "unisdk_code", "" + order.getOrderStatus(), "raw_code", "" + order.getOrderStatus(), "raw_msg", "payment canceled");
                } else {
                    try {
                        // A non-empty developer payload overwrites the order id. An empty one
                        // keeps the id already on the order.
                        if (!TextUtils.isEmpty(purchaseProductInfo.getDeveloperPayload())) {
                            UniSdkUtils.d(TAG, "purchaseProductInfo.getDeveloperPayload() = "
                                    + purchaseProductInfo.getDeveloperPayload());
                            order.setOrderId(purchaseProductInfo.getDeveloperPayload());
                        }
                        int purchaseState = purchaseProductInfo.getPurchaseState();
                        //如果支付结果为成功
                        if (purchaseState == 0) {
                            UniSdkUtils.d(TAG, "pay_onSuccess:" + purchaseProductInfo);
                            order.setOrderStatus(2);
                            // The game is told of success before consumption starts. Consumption
                            // results are only logged and never change the order already reported.
                            checkOrderDone(order);
                            saveClientLog(order, "step", "checkOrderDone", "func", "GCJointSdk.launchPayFlow.onSuccess", "msg", "pay_onSuccess:" + purchaseProductInfo, "unisdk_code", "" + order.getOrderStatus());

                            // Only product type 0 is consumed here. Purchases of other types keep
                            // their token unconsumed.
                            int type = purchaseProductInfo.getProductType();
                            //消耗型
                            if (0 == type) {
                                //创建消耗型商品消耗请求
                                ConsumeReq req = new ConsumeReq();
                                //支付成功后签发的购买令牌
                                req.setPurchaseToken(purchaseProductInfo.getPurchaseToken());
                                GCJointSdk.consumeProduct(req)
                                        .addOnSuccessListener(consumeResult -> {
                                            String msg = ("comsumeResp: " + consumeResult.getConsumeData());
                                            UniSdkUtils.d(TAG, msg);
                                            saveClientLog(order, "step", "comsumeResp", "func", "comsumeRespTask.addOnSuccessListener", "msg", msg);
                                        })
                                        .addOnFailureListener(e -> {
                                            String msg = ("comsume failed: " + e.getErrorCode() + ": " + e.getMessage());
                                            UniSdkUtils.d(TAG, msg);
                                            saveClientLog(order, "step", "comsumeResp", "func", "comsumeRespTask.addOnFailureListener", "msg", msg);
                                        });
                            }
                        } else {
                            order.setOrderStatus(3);
                            String msg = "payment failed:" + purchaseProductInfo;
                            order.setOrderErrReason(msg);
                            checkOrderDone(order);
                            saveClientLog(order, "step", "checkOrderDone", "func", "GCJointSdk.launchPayFlow.onSuccess", "msg", msg, "unisdk_code", "" + order.getOrderStatus(), "raw_code", "" + order.getOrderStatus(), "raw_msg", msg);
                        }
                    } catch (Throwable e) {
                        order.setOrderStatus(3);
                        order.setOrderErrReason("payment failed");
                        checkOrderDone(order);
                        saveClientLog(order, "step", "checkOrderDone", "func", "GCJointSdk.launchPayFlow.onSuccess", "msg", "payment failed", "unisdk_code", "" + order.getOrderStatus(), "raw_code", "" + order.getOrderStatus(), "raw_msg", "payment failed");
                    }
                }
            }

            @Override
            public void onFail(ApiException apiException) {
                UniSdkUtils.e(TAG, "launchPayFlow pms fail:" + apiException);
                // Only the error codes 800010 and 80011 count as cancellation (status 11). Every
                // other ApiException becomes status 3, with its code and message in the reason.
                if (800010 == apiException.errorCode
                        || 80011 == apiException.errorCode) {
                    order.setOrderStatus(11);
                    order.setOrderErrReason("payment canceled");
                    checkOrderDone(order);
                    saveClientLog(order, "step", "checkOrderDone", "func", "GCJointSdk.launchPayFlow.onFail", "msg", "payment canceled", "unisdk_code", "" + order.getOrderStatus(), "raw_code", "" + apiException.errorCode, "raw_msg", apiException.message);
                } else {
                    String msg = "payment failed code=" + apiException.errorCode + " message=" + apiException.message;
                    order.setOrderStatus(3);
                    order.setOrderErrReason(msg);
                    checkOrderDone(order);
                    saveClientLog(order, "step", "checkOrderDone", "func", "GCJointSdk.launchPayFlow.onFail", "msg", msg, "unisdk_code", "" + order.getOrderStatus(), "raw_code", "" + apiException.errorCode, "raw_msg", apiException.message);
                }
            }
        });
    }

    @Override
    public void querySkuDetails(String productType, List<String> queryList) {
        UniSdkUtils.d(TAG, "querySkuDetails,itemType = " + productType);
        int type = 0;
        try {
            type = Integer.parseInt(productType);
        } catch (Exception e) {
            // not number
        }
        obtainProductInfo(type, queryList, null);
    }

    @Override
    protected void queryInventory() {
        UniSdkUtils.d(TAG, "queryInventory");
        mContinueTokenRecord = null;
        obtainOwnedPurchases(null);
    }

    @Override
    public void upLoadUserInfo() {
        // Role id, role name, server id and server name are required, and an empty one stops the
        // report. The level defaults to 0 and the chapter to "default".
        UniSdkUtils.d(TAG, "upLoadUserInfo");
        String roleId = getUserInfo("USERINFO_UID");
        String roleName = getUserInfo("USERINFO_NAME");
        int level = getPropInt("USERINFO_GRADE", 0);
        String serverId = getUserInfo("USERINFO_HOSTID");
        String serverName = getUserInfo("USERINFO_HOSTNAME");
        String achievement = getPropStr("USERINFO_CHAPTER", "default");
        String userExt = getPropStr("USERINFO_EXT");

        UniSdkUtils.i(TAG, "roleId:" + roleId);
        UniSdkUtils.i(TAG, "roleName:" + roleName);
        UniSdkUtils.i(TAG, "realmId:" + serverId);
        UniSdkUtils.i(TAG, "realmName:" + serverName);
        UniSdkUtils.i(TAG, "chapter:" + achievement);
        UniSdkUtils.i(TAG, "extJson:" + userExt);

        if (TextUtils.isEmpty(roleId) || TextUtils.isEmpty(roleName) || TextUtils.isEmpty(serverId) || TextUtils.isEmpty(serverName)) {
            UniSdkUtils.e(TAG, "empty param in uploadUserInfo");
            return;
        }

        Map<String, String> extension = new HashMap<>();
        // USERINFO_EXT is read as a flat JSON object, and each value is taken through optString.
        // Nested objects therefore become their JSON text and numbers become strings, so {"vip":3}
        // gives "vip" -> "3". Invalid JSON leaves the map empty, and the report is still sent.
        if (!TextUtils.isEmpty(userExt)) {
            try {
                JSONObject obj = new JSONObject(userExt);
                Iterator<String> keys = obj.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    String value = obj.optString(key);
                    extension.put(key, value);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        UserGameInfoParam param = new UserGameInfoParam(roleId, roleName, level, serverId, serverName, achievement,
                extension);
        saveClientLog(null, "step", "uploadUserInfo_start", "func", "upLoadUserInfo", "msg", (param.toString()));
        GCJointSdk.reportUserGameInfoData(param, new APICallback() {
            @Override
            public void onSuccess(String resultMessage) {
                // Both outcomes of the report are only logged; the game gets no callback for it.
                String msg = "上报游戏角色数据成功 ,resultMessage:" + resultMessage;
                UniSdkUtils.i(TAG, msg);
                saveClientLog(null, "step", "uploadUserInfo_onSuccess", "func", "GCJointSdk.reportUserGameInfoData.onSuccess", "msg", msg);
            }

            @Override
            public void onFailure(int resultCode, String resultMessage) {
                String msg = "上报游戏角色数据失败 ,resultCode:" + resultCode + "resultMessage:" + resultMessage;
                UniSdkUtils.e(TAG, msg);
                saveClientLog(null, "step", "uploadUserInfo_onFailure", "func", "GCJointSdk.reportUserGameInfoData.onFailure", "msg", msg);
            }
        });
    }

    @Override
    public String getChannel() {
        // Channel key used by pay to pick per-channel product ids and goods types, and by
        // extendFunc to filter requests.
        return "honor_sdk";
    }

    @Override
    public String getSDKVersion() {
        return "2.0.14.301";
    }

    @Override
    public String getUniSDKVersion() {
        return getSDKVersion() + "(1)";
    }

    @Override
    public void openManager() {

    }

    @Override
    public boolean openExitView() {
        // Always returns true, even when myCtx is null and no dialog is shown. The game is told to
        // exit only when GCJointSdk reports result 1 or 3. Any other result leaves the game
        // running with no callback.
        UniSdkUtils.d(TAG, "openExitView");
        saveClientLog(null, "step", "openExitView_start", "func", "openExitView");
        if (myCtx != null) {
            GCJointSdk.exit((Activity) myCtx, new ExitCallback() {
                @Override
                public void onExit(int resultCode) {
                    switch (resultCode) {
                        // 只有 1 和 3 视为退出
                        case 1:
                        case 3: {
                            UniSdkUtils.i(TAG, "exitGame");
                            saveClientLog(null, "step", "openExitViewDone", "func", "onExit");
                            exitDone();
                            break;
                        }

                        default:
                            break;
                    }
                }
            });
        }
        return true;
    }

    @Override
    public void sdkOnActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // Activity results are only logged and not passed on anywhere.
        UniSdkUtils.d(TAG, "onActivityResult(" + requestCode + "," + resultCode
                + "," + data);
    }

    @Override
    public void sdkOnResume() {

    }

    @Override
    public void sdkOnStop() {

    }

    @Override
    public void exit() {
        UniSdkUtils.d(TAG, "exit...");
        super.exit();
    }

    @Override
    public Map<String, String> getJfPaylMap(OrderInfo order) {
        // Returns a new empty map on each call, so no channel-specific entries are added for the
        // order.
        Map<String, String> jfOrderParamMap = new HashMap<String, String>();
        return jfOrderParamMap;
    }

    @Override
    public Map<String, String> getJfQueryOrderlMap(OrderInfo order) {
        // Returns a new empty map on each call, as getJfPaylMap does.
        Map<String, String> jfOrderParamMap = new HashMap<String, String>();
        return jfOrderParamMap;
    }

    // 扩展方法回调
    public void onCallback(JSONObject obj, HonorConstant.HonorExtendCode status) {
        // Callers pass the request object they received, so fields of the request such as methodId
        // and channel travel back with the result string.
        HonorConstant.HonorExtendCode.formatResult(obj, status);
        extendFuncCall(obj.toString());
    }

    // 扩展方法回调，msgData 为键值对
    public void onCallback(JSONObject obj, HonorConstant.HonorExtendCode status, int code, String msg, Object... msgData) {
        // msgData is read as key/value pairs: ("result", "[...]") adds one field. An odd trailing
        // element is ignored, and a non-String key throws ClassCastException. That exception is
        // caught, so the callback is still delivered with the fields added before it.
        try {
            obj.put("errorCode", code);
            obj.put("errorMsg", msg);
            if (null != msgData && 1 < msgData.length) {
                for (int i = 0; i < msgData.length - 1; i += 2) {
                    obj.put((String) msgData[i], msgData[i + 1]);
                }
            }
        } catch (Throwable e) {
            UniSdkUtils.w(TAG, e.getMessage());
        }
        onCallback(obj, status);
    }

    private void saveClientLog(OrderInfo order, String... msg) {
        // Builds a flat JSON object from alternating key/value strings. For example,
        // ("step","a","func") gives {"step":"a"}, with the odd trailing key dropped. putOpt skips
        // a pair whose key or value is null, and any failure is only logged as a warning.
        JSONObject obj = new JSONObject();
        try {
            if (null != msg && 1 < msg.length) {
                for (int i = 0; i < msg.length - 1; i += 2) {
                    obj.putOpt(msg[i], msg[i + 1]);
                }
            }
            super.saveClientLog(order, obj.toString());
        } catch (Throwable e) {
            UniSdkUtils.w(TAG, e.getMessage());
        }
    }


    @Override
    protected void doSepcialConfigVal(JSONObject jo) {
        // Passes HONOR_IAP_PUBLIC_KEY to the base config handling. The signature checks read the
        // key back through SdkMgr.getPropStr.
        doConfigVal(jo, HONOR_IAP_PUBLIC_KEY, true);
    }


    @Override
    public void extendFunc(String json) {
        // Dispatches JSON calls from the game by methodId, compared without regard to case. A
        // request for another channel is ignored. A request with no channel is handled, but it
        // gets no reply when its methodId is unknown.
        UniSdkUtils.d(TAG, "extendFunc : " + json);
        String channel = "";
        try {
            JSONObject obj = new JSONObject(json);
            String methodId = obj.optString("methodId");
            channel = obj.optString("channel");

            // For example, a channel of "honor_sdk", "HONOR_SDK" or "" proceeds, while "xyz"
            // returns with no callback.
            if (!TextUtils.isEmpty(channel) && !getChannel().equalsIgnoreCase(channel)) {
                return;
            }

            if ("obtainOwnedPurchases".equalsIgnoreCase(methodId)) {
                obtainOwnedPurchases(obj);
            } else if ("obtainOwnedPurchaseRecord".equalsIgnoreCase(methodId)) {
                obtainOwnedPurchaseRecord(obj);
            } else if ("querySkuDetails".equalsIgnoreCase(methodId)) {
                querySkuDetails(obj);
            } else if (!TextUtils.isEmpty(channel)){
                onCallback(obj, HonorConstant.HonorExtendCode.NO_EXIST_METHOD);
            }
        } catch (Exception e) {
            e.printStackTrace();
            UniSdkUtils.d(TAG, "extendFunc exception:" + e.getMessage());
            // If the input was not valid JSON, channel is still "" at this point, so no error
            // callback is sent. Otherwise the request is parsed again and returned with errorCode
            // 1 and UNKNOWN_ERROR.
            if (!TextUtils.isEmpty(channel)) {
                try {
                    JSONObject obj = new JSONObject(json);
                    obj.put("errorCode", 1);
                    obj.put("errorMsg", e.getMessage());
                    onCallback(obj, HonorConstant.HonorExtendCode.UNKNOWN_ERROR);
                } catch (Exception ex) {
                    UniSdkUtils.e(TAG, "unknowException: " + ex.getMessage());
                }
            }
        }
    }

    private void querySkuDetails(JSONObject object) {
        // Extension form of querySkuDetails. itemType and a ';'-separated skus string are both
        // required, and if either is missing the reply is PARAM_ERROR with errorCode 1.
        String itemType = object.optString("itemType");
        String queryList = object.optString("skus");

        if (TextUtils.isEmpty(itemType)) {
            String msg = "itemType is empty";
            UniSdkUtils.d(TAG, msg);
            onCallback(object, HonorConstant.HonorExtendCode.PARAM_ERROR, 1, msg);
            return;
        }

        if (TextUtils.isEmpty(queryList)) {
            String msg = "skus is empty";
            UniSdkUtils.d(TAG, msg);
            onCallback(object, HonorConstant.HonorExtendCode.PARAM_ERROR, 1, msg);
            return;
        }

        // String.split drops trailing empty parts but keeps leading and inner ones, so "a;b;"
        // gives [a, b] while ";a" gives ["", "a"].
        String[] skuArr = queryList.split(";");
        if (skuArr == null) {
            String msg = "skus is empty";
            onCallback(object, HonorConstant.HonorExtendCode.PARAM_ERROR, 1, msg);
            return;
        }
        UniSdkUtils.d(TAG, "skuArr:" + Arrays.toString(skuArr));

        ArrayList<String> skuList = new ArrayList<>();
        for (String sku : skuArr) {
            skuList.add(sku);
        }
        // Same fallback as the public overload: a non-numeric itemType queries product type 0.
        int type = 0;
        try {
            type = Integer.parseInt(itemType);
        } catch (Exception e) {
            // not number
        }
        obtainProductInfo(type, skuList, object);
    }

    public void obtainProductInfo(int productType, List<String> productIds, JSONObject jo) {
        // A non-null request object selects the extension path, which returns a JSON array of
        // product fields through onCallback. Null selects the base path, which builds
        // SkuDetailsInfo entries for querySkuDetailsDone.
        boolean isSpecial = jo != null;
        List<SkuDetailsInfo> skuDetailsInfoList = new ArrayList<>();
        //构造查询商品详情请求入参
        ProductInfoReq req = new ProductInfoReq();
        //商品类型
        req.setProductType(productType);
        //开发者在荣耀开放平台定义的商品id列表
        req.setProductIds(productIds);
        //发起查询商品详情请求
        GCJointSdk.getProductInfo(req).addOnSuccessListener(obj -> {
            UniSdkUtils.d(TAG, "product data is：" + obj.getProductInfos().toString());
            List<ProductInfo> productInfos = obj.getProductInfos();

            JSONArray array = new JSONArray();
            for (int i = 0; i < productInfos.size(); i++) {
                ProductInfo productInfo = productInfos.get(i);
                if (isSpecial) {
                    int tempProductType = productInfo.getProductType();
                    String tempProductId = productInfo.getProductId();
                    String productName = productInfo.getProductName();
                    String productDesc = productInfo.getProductDesc();
                    String country = productInfo.getCountry();
                    String currency = productInfo.getCurrency();
                    long microsPrice = productInfo.getMicrosPrice();
                    String originalLocalPrice = productInfo.getOriginalLocalPrice();
                    Long originalMicroPrice = productInfo.getOriginalMicroPrice();
                    String price = productInfo.getPrice();
                    int status = productInfo.getStatus();

                    // Each product's fields are copied into the reply entry at the same index as
                    // the product in the response list.
                    JSONObject productObj = new JSONObject();
                    try {
                        productObj.put("productType", tempProductType);
                        productObj.put("productId", tempProductId);
                        productObj.put("productName", productName);
                        productObj.put("productDesc", productDesc);
                        productObj.put("country", country);
                        productObj.put("currency", currency);
                        productObj.put("microsPrice", microsPrice);
                        productObj.put("originalLocalPrice", originalLocalPrice);
                        productObj.put("originalMicroPrice", originalMicroPrice);
                        productObj.put("price", price);
                        productObj.put("status", status);
                        array.put(i, productObj);
                    } catch (Exception e) {
                       e.printStackTrace();
                    }
                } else {
                    // The type and micro price are passed as strings: product type 0 becomes "0"
                    // and a micro price of 6000000 becomes "6000000".
                    skuDetailsInfoList.add(new SkuDetailsInfo(
                            productInfo.getProductId(),
                            String.valueOf(productInfo.getProductType()),
                            productInfo.getPrice(),
                            String.valueOf(productInfo.getMicrosPrice()),
                            productInfo.getCurrency(),
                            productInfo.getProductName(),
                            productInfo.getProductDesc()));
                }
            }
            if (isSpecial) {
                onCallback(jo, HonorConstant.HonorExtendCode.SUCCESS, 0, "success", "result", array.toString());
            } else {
                querySkuDetailsDone(skuDetailsInfoList);
            }
        }).addOnFailureListener(e -> {
            String msg = String.format("getProductInfo %d %s", e.errorCode, e.message);
            UniSdkUtils.e(TAG, msg);

            // On failure, the extension path gets UNKNOWN_ERROR with the code and message. The
            // base path still completes, with an empty list, so querySkuDetailsDone is called on
            // both outcomes.
            if (isSpecial) {
                onCallback(jo, HonorConstant.HonorExtendCode.UNKNOWN_ERROR, 1, msg);
            } else {
                querySkuDetailsDone(skuDetailsInfoList);
            }
        });
    }

    public void obtainOwnedPurchases(JSONObject jo) {
        // The query resumes from whatever token the previous owned-purchase or record query left.
        // queryInventory resets it to null first.
        OwnedPurchasesReq req = new OwnedPurchasesReq();
        req.setContinuationToken(mContinueTokenRecord);
        GCJointSdk.obtainOwnedPurchases(req)
                .addOnSuccessListener(ownedPurchasesResult -> {
                    JSONArray array = new JSONArray();
                    mContinueTokenRecord = ownedPurchasesResult.getContinueToken();
                    List<String> signatures = ownedPurchasesResult.getSigList();
                    List<String> dataStr = ownedPurchasesResult.getPurchaseList();
                    String signatureAlg = ownedPurchasesResult.getSigAlgorithm();
                    // 带有业务订单号的已购商品回调给游戏
                    for (int i = 0; i < dataStr.size(); i++) {
                        String dataSignature = dataStr.get(i);
                        try {
                            JSONObject tmpJson = new JSONObject(dataSignature);
                            OrderInfo order = new OrderInfo(tmpJson.optString("productId"));
                            if (tmpJson.has("bizOrderNo") && !TextUtils.isEmpty(tmpJson.optString("bizOrderNo"))) {
                                order.setOrderId(tmpJson.optString("bizOrderNo"));
                                order.setOrderStatus(10);
                                checkOrderDone(order);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // queryInventory goes on through the remaining pages
                    if (null == jo && !TextUtils.isEmpty(mContinueTokenRecord)) {
                        obtainOwnedPurchases(null);
                    }

                    if (null != jo) {
                        // Entries are collected only when the algorithm is RSA_V2; for any other
                        // algorithm the reply result is "[]". If parsing or verification throws
                        // partway, the entries added so far are still returned.
                        if ("RSA_V2".equals(signatureAlg)) {
                            try {
                                PublicKey publicKey = RSAUtil.getPublicKey(SdkMgr.getInst().getPropStr(HONOR_IAP_PUBLIC_KEY));
                                Log.d(TAG, " publicKey :" + publicKey);
                                for (int i = 0; i < dataStr.size(); i++) {
                                    String dataSignature = dataStr.get(i);
                                    JSONObject productInfoObj = new JSONObject(dataSignature);
                                    // Signature i is matched to purchase string i, and
                                    // verification runs over the raw purchase string. The result
                                    // is added to each entry as "verify".
                                    boolean isSignatureCorrect = RSAUtil.verify(dataSignature, publicKey, signatures.get(i));
                                    productInfoObj.put("verify", isSignatureCorrect);
                                    UniSdkUtils.d(TAG," PurchaseProductInfoStr verify " + isSignatureCorrect + "  , " + dataSignature);
                                    array.put(productInfoObj);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        UniSdkUtils.d(TAG, ownedPurchasesResult.toString());
                        onCallback(jo, HonorConstant.HonorExtendCode.SUCCESS, 0, "success", "result", array.toString());
                    }
                }).addOnFailureListener(e -> {
                    String errorMsg = String.format("obtainOwnedPurchases %d %s", e.errorCode, e.message);
                    UniSdkUtils.e(TAG, errorMsg);
                    if (null != jo) {
                        onCallback(jo, HonorConstant.HonorExtendCode.UNKNOWN_ERROR, 1, errorMsg);
                    }
                });
    }

    /**
     * Queries purchase history rather than current purchases. It uses the same RSA_V2 check and
     * reply format as the extension path of obtainOwnedPurchases, but it reports no orders and
     * follows no further pages. It is called here only with a request object.
     */
    public void obtainOwnedPurchaseRecord(JSONObject jo) {
        //创建查询历史购买信息请求入参
        OwnedPurchasesReq req = new OwnedPurchasesReq();
        // 上次查询返回的续查令牌
        req.setContinuationToken(mContinueTokenRecord);
        //发起查询历史购买信息请求
        GCJointSdk.obtainOwnedPurchaseRecord(req).addOnSuccessListener(ownedPurchasesResult -> {
            JSONArray array = new JSONArray();
            // Overwrites the token it shares with obtainOwnedPurchases, so the next call of either
            // method resumes from this reply's token.
            mContinueTokenRecord = ownedPurchasesResult.getContinueToken();
            Log.d(TAG, ownedPurchasesResult.toString());
            List<String> signatures = ownedPurchasesResult.getSigList();
            List<String> ownedPurchases = ownedPurchasesResult.getPurchaseList();
            String signatureAlg = ownedPurchasesResult.getSigAlgorithm();
            if ("RSA_V2".equals(signatureAlg)) {
                try {
                    PublicKey publicKey = RSAUtil.getPublicKey(SdkMgr.getInst().getPropStr(HONOR_IAP_PUBLIC_KEY));
                    Log.d(TAG, " publicKey :" + publicKey);
                    for (int i = 0; i < ownedPurchases.size(); i++) {
                        String dataSignature = ownedPurchases.get(i);
                        JSONObject productInfoObj = new JSONObject(dataSignature);
                        boolean isSignatureCorrect = RSAUtil.verify(dataSignature, publicKey, signatures.get(i));
                        productInfoObj.put("verify", isSignatureCorrect);
                        UniSdkUtils.d(TAG," PurchaseProductInfoStr verify " + isSignatureCorrect + "  , " + dataSignature);
                        array.put(productInfoObj);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            UniSdkUtils.d(TAG, ownedPurchasesResult.toString());
            onCallback(jo, HonorConstant.HonorExtendCode.SUCCESS, 0, "success", "result", array.toString());
        }).addOnFailureListener(e -> {
            String errorMsg = String.format("obtainOwnedPurchaseRecord %d %s", e.errorCode, e.message);
            UniSdkUtils.e(TAG, errorMsg);
            onCallback(jo, HonorConstant.HonorExtendCode.UNKNOWN_ERROR, 1, errorMsg);
        });
    }

}
