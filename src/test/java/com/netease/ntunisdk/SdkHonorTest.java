/*
 * Drives the honor_sdk channel through SdkMgr under Robolectric: each test starts MainActivity,
 * then records login codes, order callbacks and extendFunc answers in lists and asserts on them in
 * arrival order. Several GCJointSdk calls answer by posting to the main looper, so each step that
 * triggers one calls idle() before checking. The GCJointSdk switches testPaid, testSigningKey and
 * the Application are static, so tests that change them rely on reset to put them back.
 */
package com.netease.ntunisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.util.Base64;

import com.hihonor.gamecenter.gcjointsdk.sdk.GCJointSdk;
import com.mojang.minecraftpe.MainActivity;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkMgr;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SdkHonorTest {
    private final List<Integer> logins = new ArrayList<>();
    private final List<OrderInfo> orders = new ArrayList<>();
    private final List<String> answers = new ArrayList<>();
    private MainActivity activity;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Delivers the sign-in answer GCJointSdk.init posted during start-up, so UIN and SESSION
        // are set before any test body runs.
        idle();
        SdkMgr mgr = SdkMgr.getInst();
        // The listeners are set only after that sign-in, so the start-up login never lands in
        // these lists and a test sees only the callbacks it triggers.
        mgr.setLoginListener(logins::add);
        mgr.setOrderListener(orders::add);
        mgr.setExtendFuncListener(answers::add);
    }

    @After
    public void reset() {
        // These GCJointSdk fields are static and outlive the test; the Application is restored
        // because the failure tests null it so that sign-in and product lookups fail.
        GCJointSdk.testPaid = false;
        GCJointSdk.testSigningKey = null;
        GCJointSdk.setApplication((Application) RuntimeEnvironment.getApplication());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startLogsInWithThePlayerOfTheAppIds() {
        SdkMgr mgr = SdkMgr.getInst();
        // GCJointSdk.init builds the openid as cpId + "_" + appId, so the expected UIN and login
        // uid are the app's cp id and app id joined by an underscore.
        assertEquals("200000001_100000001", mgr.getPropStr("UIN"));
        assertEquals("200000001_100000001", mgr.getChannels().get(0).getLoginUid());
        assertTrue(mgr.getPropStr("SESSION").length() > 0);
    }

    @Test
    public void loginFailureReportsCode10() {
        // With no Application, GCJointSdk sign-in fails with ERROR_NOT_READY (1001); the channel
        // is expected to report login code 10, store it in NT_ERROR_CODE and mark the session
        // not_login.
        GCJointSdk.setApplication(null);
        SdkMgr.getInst().login();
        idle();
        assertEquals(List.of(10), logins);
        assertEquals("10", SdkMgr.getInst().getPropStr("NT_ERROR_CODE"));
        assertEquals("not_login", SdkMgr.getInst().getChannels().get(0).getLoginSession());
    }

    /**
     * Buys one product and waits for the posted answer. The order id is "order-" + productId, e.g.
     * pay("pass", 5) gives "order-pass", which the inventory and owned-purchase tests look for;
     * the paid test shows goods type 0 consumed while 5 stays owned.
     */
    private OrderInfo pay(String productId, int goodsType) {
        OrderInfo order = new OrderInfo(productId);
        order.setOrderId("order-" + productId);
        order.getChannelGoodsTypes().put("honor_sdk", goodsType);
        SdkMgr.getInst().checkOrder(order);
        idle();
        return order;
    }

    @Test
    public void unpaidOrderFails() {
        // With testPaid false, launchPayFlow stores nothing and reports purchase state 1, which
        // the channel must turn into order status 3.
        OrderInfo order = pay("gem", 0);
        assertEquals(List.of(order), orders);
        assertEquals(3, order.getOrderStatus());
    }

    @Test
    public void paidOrderSucceedsAndConsumablesAreConsumed() {
        // With testPaid true, each purchase is kept in GCJointSdk's owned map under its token and
        // reported with state 0, expected as order status 2.
        GCJointSdk.testPaid = true;
        pay("gem", 0);
        pay("pass", 5);
        assertEquals(2, orders.get(0).getOrderStatus());
        assertEquals(2, orders.get(1).getOrderStatus());
        // Dropped so only queryInventory's reports are counted; the gem is gone because
        // consumeProduct removes a purchase from the owned map by its token.
        orders.clear();
        // queryInventory: only the non-consumable is still owned and reported with status 10
        SdkMgr.getInst().queryInventory();
        idle();
        assertEquals(1, orders.size());
        assertEquals("order-pass", orders.get(0).getOrderId());
        assertEquals(10, orders.get(0).getOrderStatus());
    }

    @Test
    public void ownedPurchasesCarryTheirSignatureCheck() throws Exception {
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(2048);
        KeyPair signer = gen.generateKeyPair();
        GCJointSdk.testPaid = true;
        GCJointSdk.testSigningKey = signer.getPrivate();
        pay("pass", 5);

        SdkMgr.getInst().setPropStr("HONOR_IAP_PUBLIC_KEY", Base64.encodeToString(signer.getPublic().getEncoded(), Base64.NO_WRAP));
        SdkMgr.getInst().extendFunc("{\"methodId\":\"obtainOwnedPurchases\",\"channel\":\"honor_sdk\"}");
        idle();
        // A public key from a fresh pair does not match the signer, so the second answer must
        // report verify false while still giving respCode 0 and the same purchase.
        SdkMgr.getInst().setPropStr("HONOR_IAP_PUBLIC_KEY", Base64.encodeToString(gen.generateKeyPair().getPublic().getEncoded(), Base64.NO_WRAP));
        SdkMgr.getInst().extendFunc("{\"methodId\":\"obtainOwnedPurchases\",\"channel\":\"honor_sdk\"}");
        idle();

        assertEquals(2, answers.size());
        for (int i = 0; i < 2; i++) {
            JSONObject answer = new JSONObject(answers.get(i));
            assertEquals(0, answer.getInt("respCode"));
            JSONArray result = new JSONArray(answer.getString("result"));
            assertEquals("order-pass", result.getJSONObject(0).getString("bizOrderNo"));
            assertEquals(i == 0, result.getJSONObject(0).getBoolean("verify"));
        }
    }

    @Test
    public void extendFuncRules() throws Exception {
        // Five requests give four answers: the one for channel "other" gets none, so answers 0 to
        // 3 belong to the unknown method, the missing itemType, the missing skus and the full
        // request.
        SdkMgr.getInst().extendFunc("{\"methodId\":\"nothing\",\"channel\":\"honor_sdk\"}");
        SdkMgr.getInst().extendFunc("{\"methodId\":\"querySkuDetails\",\"channel\":\"honor_sdk\",\"skus\":\"a\"}");
        SdkMgr.getInst().extendFunc("{\"methodId\":\"querySkuDetails\",\"channel\":\"honor_sdk\",\"itemType\":\"0\"}");
        SdkMgr.getInst().extendFunc("{\"methodId\":\"querySkuDetails\",\"channel\":\"other\",\"itemType\":\"0\",\"skus\":\"a\"}");
        SdkMgr.getInst().extendFunc("{\"methodId\":\"querySkuDetails\",\"channel\":\"honor_sdk\",\"itemType\":\"0\",\"skus\":\"a;b\"}");
        idle();
        assertEquals(4, answers.size());
        assertEquals(1, new JSONObject(answers.get(0)).getInt("respCode"));
        assertEquals("itemType is empty", new JSONObject(answers.get(1)).getString("errorMsg"));
        assertEquals("skus is empty", new JSONObject(answers.get(2)).getString("errorMsg"));
        JSONObject skus = new JSONObject(answers.get(3));
        assertEquals(0, skus.getInt("respCode"));
        assertEquals("b", new JSONArray(skus.getString("result")).getJSONObject(1).getString("productId"));
    }

    @Test
    public void querySkuDetailsReachesTheListener() {
        List<String> skus = new ArrayList<>();
        // Each sku is recorded as sku/type; GCJointSdk.getProductInfo gives one product per
        // requested id with the request's type, so "1" with a and b yields a/1 then b/1.
        SdkMgr.getInst().setQuerySkuDetailsListener(list -> list.forEach(sku -> skus.add(sku.sku + "/" + sku.type)));
        SdkMgr.getInst().querySkuDetails("1", List.of("a", "b"));
        idle();
        assertEquals(List.of("a/1", "b/1"), skus);

        // a failed product request still answers, with no skus
        GCJointSdk.setApplication(null);
        List<Integer> sizes = new ArrayList<>();
        SdkMgr.getInst().setQuerySkuDetailsListener(list -> sizes.add(list.size()));
        SdkMgr.getInst().querySkuDetails("1", List.of("a"));
        idle();
        assertEquals(List.of(0), sizes);
    }

    @Test
    public void exitViewFinishesTheActivity() {
        // GCJointSdk.exit posts onExit(1), so the activity can be finishing only after idle() runs
        // that task.
        assertTrue(SdkMgr.getInst().openExitView());
        idle();
        assertTrue(activity.isFinishing());
    }
}
