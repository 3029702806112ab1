/*
 * Replacement of the channel SDK framework's manager (com.netease.ntunisdk.base is served by no
 * registry). init creates the channel plug-ins by class name, loads the game's config from
 * assets/ntunisdk.cfg into the shared props, and the game's calls go to the channels; results come
 * back through the listeners set here.
 */
package com.netease.ntunisdk.base;

import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class SdkMgr {
    private static final String TAG = "UniSDK SdkMgr";

    public interface OnLoginDoneListener { void loginDone(int code); }
    public interface OnOrderCheckListener { void orderCheckDone(OrderInfo order); }
    public interface OnQuerySkuDetailsListener { void querySkuDetailsFinished(List<SkuDetailsInfo> skus); }
    public interface OnExitListener { void onExitDone(); }

    private static SdkMgr inst;

    private final Map<String, String> props = new ConcurrentHashMap<>();
    private final List<SdkBase> channels = new ArrayList<>();
    private OnLoginDoneListener loginListener;
    private OnOrderCheckListener orderListener;
    private OnQuerySkuDetailsListener skuListener;
    private OnExtendFuncListener extendFuncListener;
    private OnExitListener exitListener;

    /** Null until init has run. */
    public static SdkMgr getInst() {
        return inst;
    }

    /** Creates the channels; the first one is the main channel that login and pay go to. */
    public static SdkMgr init(Context ctx, String... channelClasses) {
        inst = new SdkMgr();
        JSONObject cfg = new JSONObject();
        try (InputStream in = ctx.getAssets().open("ntunisdk.cfg")) {
            cfg = new JSONObject(new String(in.readAllBytes(), "UTF-8"));
            for (Iterator<String> keys = cfg.keys(); keys.hasNext(); ) {
                String key = keys.next();
                inst.setPropStr(key, cfg.optString(key));
            }
        } catch (Exception e) {
            UniSdkUtils.w(TAG, "no ntunisdk.cfg: " + e.getMessage());
        }
        for (String name : channelClasses) {
            try {
                SdkBase sdk = (SdkBase) Class.forName(name).getConstructor(Context.class).newInstance(ctx);
                sdk.doSepcialConfigVal(cfg);
                inst.channels.add(sdk);
            } catch (Exception e) {
                UniSdkUtils.e(TAG, "cannot create channel " + name + ": " + e);
            }
        }
        return inst;
    }

    public List<SdkBase> getChannels() {
        return channels;
    }

    private SdkBase main() {
        return channels.get(0);
    }

    public String getChannel() {
        return channels.isEmpty() ? "" : main().getChannel();
    }

    public void setPropStr(String key, String value) {
        if (value == null) props.remove(key); else props.put(key, value);
    }

    public String getPropStr(String key) {
        return getPropStr(key, "");
    }

    public String getPropStr(String key, String def) {
        String value = props.get(key);
        return value == null ? def : value;
    }

    public void setPropInt(String key, int value) {
        setPropStr(key, String.valueOf(value));
    }

    public int getPropInt(String key, int def) {
        try {
            return Integer.parseInt(props.get(key));
        } catch (Exception e) {
            return def;
        }
    }

    public void setLoginListener(OnLoginDoneListener l) { loginListener = l; }
    public void setOrderListener(OnOrderCheckListener l) { orderListener = l; }
    public void setQuerySkuDetailsListener(OnQuerySkuDetailsListener l) { skuListener = l; }
    public void setExtendFuncListener(OnExtendFuncListener l) { extendFuncListener = l; }
    public void setExitListener(OnExitListener l) { exitListener = l; }

    public void login() { main().login(); }
    public void checkOrder(OrderInfo order) { main().checkOrder(order); }
    public void querySkuDetails(String type, List<String> skus) { main().querySkuDetails(type, skus); }
    public void queryInventory() { main().queryInventory(); }
    public void upLoadUserInfo() { main().upLoadUserInfo(); }
    public boolean openExitView() { return main().openExitView(); }

    /** Every channel sees the call; each one answers only what is meant for it. */
    public void extendFunc(String json) {
        for (SdkBase sdk : channels) sdk.extendFunc(json);
    }

    public void handleOnActivityResult(int requestCode, int resultCode, Intent data) {
        for (SdkBase sdk : channels) sdk.sdkOnActivityResult(requestCode, resultCode, data);
    }

    public void handleOnResume() {
        for (SdkBase sdk : channels) sdk.sdkOnResume();
    }

    public void handleOnStop() {
        for (SdkBase sdk : channels) sdk.sdkOnStop();
    }

    void onLoginDone(int code) { if (loginListener != null) loginListener.loginDone(code); }
    void onOrderCheckDone(OrderInfo order) { if (orderListener != null) orderListener.orderCheckDone(order); }
    void onQuerySkuDetailsDone(List<SkuDetailsInfo> skus) { if (skuListener != null) skuListener.querySkuDetailsFinished(skus); }
    void onExitDone() { if (exitListener != null) exitListener.onExitDone(); }
    void onExtendFuncCall(String json) { if (extendFuncListener != null) extendFuncListener.onExtendFuncCall(json); }
}
