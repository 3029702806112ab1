/*
 * Stand-in for the Honor game-center and IAP SDK (not served by any registry; a sign-in and billing
 * service is not rebuilt). Sign-in answers with a player built from the app's ids (no picture) once
 * the Application was handed in; billing answers "not paid" and owns nothing. Only a test may set
 * testPaid (and testSigningKey, to sign what it owns). Answers arrive later on the main thread.
 */
package com.hihonor.gamecenter.gcjointsdk.sdk;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.hihonor.gamecenter.gcjointsdk.APICallback;
import com.hihonor.gamecenter.gcjointsdk.ExitCallback;
import com.hihonor.gamecenter.gcjointsdk.model.UserGameInfoParam;
import com.hihonor.iap.framework.data.ApiException;
import com.hihonor.iap.sdk.IapClient;
import com.hihonor.iap.sdk.bean.ConsumeReq;
import com.hihonor.iap.sdk.bean.ConsumeResult;
import com.hihonor.iap.sdk.bean.OwnedPurchasesReq;
import com.hihonor.iap.sdk.bean.OwnedPurchasesResult;
import com.hihonor.iap.sdk.bean.ProductInfo;
import com.hihonor.iap.sdk.bean.ProductInfoReq;
import com.hihonor.iap.sdk.bean.ProductInfoResult;
import com.hihonor.iap.sdk.bean.ProductOrderIntentReq;
import com.hihonor.iap.sdk.bean.PurchaseProductInfo;
import com.hihonor.iap.sdk.bean.PurchaseResultInfo;
import com.hihonor.iap.sdk.tasks.Task;

import org.json.JSONObject;

import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.PSSParameterSpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class GCJointSdk {
    /** Sign-in or product info before setApplication, or sign-in without app id / cp id. */
    public static final int ERROR_NOT_READY = 1001;
    public static final int ERROR_NOT_OWNED = 1002;

    /** Test-only: billing answers paid. */
    public static boolean testPaid = false;
    /** Test-only: signs owned purchases (RSA_V2); unset, signatures are empty. */
    public static PrivateKey testSigningKey;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static Application application;
    /** purchase token to purchase JSON; owned until consumed. */
    private static final Map<String, String> owned = new LinkedHashMap<>();
    private static final List<String> history = new ArrayList<>();

    public static void setApplication(Application app) {
        application = app;
    }

    public static void init(AppParams params, APICallback callback) {
        MAIN.post(() -> {
            if (application == null || TextUtils.isEmpty(params.appId) || TextUtils.isEmpty(params.cpId)) {
                callback.onFailure(ERROR_NOT_READY, "sdk not ready");
                return;
            }
            try {
                // The Honor SDK gets the player from its sign-in service; this stub builds the
                // openid from the ids instead, cpId 200000001 and appId 100000001 giving
                // 200000001_100000001, with a new random token each call.
                String openId = params.cpId + "_" + params.appId;
                JSONObject player = new JSONObject()
                        .put("openid", openId)
                        .put("unionId", "u_" + openId)
                        .put("token", UUID.randomUUID().toString())
                        .put("isAdult", "true")
                        .put("displayName", "player " + openId);
                callback.onSuccess(player.toString());
            } catch (Exception e) {
                callback.onFailure(ERROR_NOT_READY, e.getMessage());
            }
        });
    }

    public static void launchPayFlow(Activity activity, ProductOrderIntentReq req, IapClient.QuickPayCallback callback) {
        MAIN.post(() -> {
            String token = UUID.randomUUID().toString();
            if (testPaid) {
                try {
                    String purchase = new JSONObject()
                            .put("productId", req.getProductId())
                            .put("productType", req.getProductType())
                            .put("bizOrderNo", req.getBizOrderNo())
                            .put("developerPayload", req.getDeveloperPayload())
                            .put("purchaseToken", token)
                            .put("purchaseState", 0).toString();
                    synchronized (owned) {
                        owned.put(token, purchase);
                        history.add(purchase);
                    }
                } catch (Exception e) {
                    callback.onFail(new ApiException(-1, e.getMessage()));
                    return;
                }
            }
            callback.onSuccess(new PurchaseResultInfo(), new PurchaseProductInfo(req.getProductId(),
                    req.getProductType(), req.getDeveloperPayload(), testPaid ? 0 : 1, token));
        });
    }

    public static Task<ConsumeResult> consumeProduct(ConsumeReq req) {
        synchronized (owned) {
            String purchase = owned.remove(req.getPurchaseToken());
            return purchase == null ? Task.failure(new ApiException(ERROR_NOT_OWNED, "not owned"))
                    : Task.success(new ConsumeResult(purchase));
        }
    }

    public static Task<ProductInfoResult> getProductInfo(ProductInfoReq req) {
        if (application == null) return Task.failure(new ApiException(ERROR_NOT_READY, "sdk not ready"));
        List<ProductInfo> infos = new ArrayList<>();
        for (String id : req.getProductIds()) infos.add(new ProductInfo(req.getProductType(), id));
        return Task.success(new ProductInfoResult(infos));
    }

    public static Task<OwnedPurchasesResult> obtainOwnedPurchases(OwnedPurchasesReq req) {
        synchronized (owned) {
            return Task.success(signed(new ArrayList<>(owned.values())));
        }
    }

    public static Task<OwnedPurchasesResult> obtainOwnedPurchaseRecord(OwnedPurchasesReq req) {
        synchronized (owned) {
            return Task.success(signed(new ArrayList<>(history)));
        }
    }

    private static OwnedPurchasesResult signed(List<String> purchases) {
        List<String> sigs = new ArrayList<>();
        for (String p : purchases) {
            String sig = "";
            if (testSigningKey != null) {
                try {
                    Signature s = Signature.getInstance("RSASSA-PSS");
                    s.setParameter(new PSSParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA256, 32, 1));
                    s.initSign(testSigningKey);
                    s.update(p.getBytes("UTF-8"));
                    sig = Base64.getEncoder().encodeToString(s.sign());
                } catch (Exception e) {
                    sig = "";
                }
            }
            sigs.add(sig);
        }
        return new OwnedPurchasesResult(purchases, sigs, "RSA_V2");
    }

    public static void reportUserGameInfoData(UserGameInfoParam param, APICallback callback) {
        MAIN.post(() -> {
            if (application == null) callback.onFailure(ERROR_NOT_READY, "sdk not ready");
            else callback.onSuccess(param.toString());
        });
    }

    /** The stand-in's exit dialog is confirmed at once (result 1). */
    public static void exit(Activity activity, ExitCallback callback) {
        MAIN.post(() -> callback.onExit(1));
    }
}
