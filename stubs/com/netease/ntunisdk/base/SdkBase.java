/*
 * Replacement of the channel SDK framework (com.netease.ntunisdk.base is served by no registry):
 * the base class every channel plug-in extends. Props live in SdkMgr, shared with the framework,
 * and each *Done call reaches the listener the game registered on SdkMgr.
 */
package com.netease.ntunisdk.base;

import android.content.Context;
import android.content.Intent;

import com.netease.ntunisdk.base.model.JsonContext;

import org.json.JSONObject;

import java.util.List;
import java.util.Map;

public abstract class SdkBase {
    private static final String TAG = "UniSDK SdkBase";

    protected Context myCtx;

    public SdkBase(Context ctx) {
        myCtx = ctx;
    }

    public abstract void init(OnFinishInitListener listener);
    public abstract void login();
    public abstract void logout();
    public abstract String getLoginSession();
    public abstract String getLoginUid();
    public abstract void checkOrder(OrderInfo order);
    public abstract String getChannel();
    public abstract String getSDKVersion();
    protected abstract String getUniSDKVersion();
    public abstract void openManager();
    public abstract void upLoadUserInfo();

    public void extendFunc(String json) {
    }

    public void extendFunc(JsonContext jcb) {
    }

    public void querySkuDetails(String productType, List<String> queryList) {
    }

    protected void queryInventory() {
    }

    public boolean openExitView() {
        return false;
    }

    public void exit() {
    }

    public void sdkOnActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void sdkOnResume() {
    }

    public void sdkOnStop() {
    }

    public Map<String, String> getJfPaylMap(OrderInfo order) {
        return null;
    }

    public Map<String, String> getJfQueryOrderlMap(OrderInfo order) {
        return null;
    }

    /** Reads this channel's own keys out of the game's config (ntunisdk.cfg). */
    protected void doSepcialConfigVal(JSONObject jo) {
    }

    /** Copies jo[key] into the props; an existing value is kept unless overwrite is set. */
    protected void doConfigVal(JSONObject jo, String key, boolean overwrite) {
        if (jo != null && jo.has(key) && (overwrite || getPropStr(key, "").isEmpty())) {
            setPropStr(key, jo.optString(key));
        }
    }

    public void setPropStr(String key, String value) {
        SdkMgr.getInst().setPropStr(key, value);
    }

    public String getPropStr(String key) {
        return SdkMgr.getInst().getPropStr(key);
    }

    public String getPropStr(String key, String def) {
        return SdkMgr.getInst().getPropStr(key, def);
    }

    public void setPropInt(String key, int value) {
        SdkMgr.getInst().setPropInt(key, value);
    }

    public int getPropInt(String key, int def) {
        return SdkMgr.getInst().getPropInt(key, def);
    }

    public String getUserInfo(String key) {
        return getPropStr(key);
    }

    public void setFeature(String feature, boolean on) {
        setPropInt(feature, on ? 1 : 0);
    }

    public void setLoginStat(int stat) {
        setPropInt("LOGIN_STAT", stat);
    }

    public boolean hasLogin() {
        return getPropInt("LOGIN_STAT", 0) == 1;
    }

    /** Forgets the logged-in user. */
    protected void resetCommonProp() {
        setPropStr("UIN", "");
        setPropStr("SESSION", "");
        setLoginStat(0);
    }

    public void loginDone(int code) {
        SdkMgr.getInst().onLoginDone(code);
    }

    public void checkOrderDone(OrderInfo order) {
        SdkMgr.getInst().onOrderCheckDone(order);
    }

    public void querySkuDetailsDone(List<SkuDetailsInfo> skus) {
        SdkMgr.getInst().onQuerySkuDetailsDone(skus);
    }

    public void exitDone() {
        SdkMgr.getInst().onExitDone();
    }

    public void extendFuncCall(String json) {
        SdkMgr.getInst().onExtendFuncCall(json);
    }

    public void saveClientLog(OrderInfo order, String json) {
        UniSdkUtils.i(TAG, getChannel() + " client log" + (order == null ? "" : " [" + order.getOrderId() + "]") + ": " + json);
    }
}
