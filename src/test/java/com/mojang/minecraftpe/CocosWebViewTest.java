/*
 * Creates the web view with a user-agent suffix and the "mcgame" scheme for tag 0, then drives its
 * client callbacks directly. It checks which URLs reach the engine, file chooser results for
 * picked, captured and cancelled files, and cookie syncing.
 */
package com.mojang.minecraftpe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import engine.NativeEngine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CocosWebViewTest {
    private MainActivity activity;
    private WebView webView;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        CocosWebView.createWebView("game-ua");
        CocosWebView.setJavascriptInterfaceScheme(0, "mcgame");
        // Creation is posted to the main looper, so the view exists only after idling.
        shadowOf(Looper.getMainLooper()).idle();
        // Reads the internal WebView to reach its shadow clients.
        webView = ReflectionHelpers.getField(CocosWebView.getInstance(), "mWebView");
        NativeEngine.clear();
    }

    /**
     * A minimal main-frame GET request, enough for shouldOverrideUrlLoading.
     */
    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }

    @Test
    public void loadsAUrlAndReportsFinish() {
        CocosWebView.loadUrl(0, "https://example.com/", false);
        assertEquals("https://example.com/", shadowOf(webView).getLastLoadedUrl());
        // The suffix is appended to the default user agent rather than replacing it.
        assertTrue(webView.getSettings().getUserAgentString().endsWith("game-ua"));
        WebViewClient client = shadowOf(webView).getWebViewClient();
        client.onPageFinished(webView, "https://example.com/");
        assertEquals("didFinishLoading:0,https://example.com/", NativeEngine.calls().get(0));

        // once released, nothing more reaches the game
        CocosWebView.setVisible(0, true, true);
        client.onPageFinished(webView, "https://example.com/2");
        assertEquals(1, NativeEngine.calls().size());
    }

    @Test
    public void urlLoadingRules() {
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // file URLs load in the view without an engine call.
        assertFalse(client.shouldOverrideUrlLoading(webView, request("file:///a.html")));
        // URLs of the registered scheme are intercepted and sent to the engine as onJsCallback.
        assertTrue(client.shouldOverrideUrlLoading(webView, request("mcgame://pay?x=1")));
        // the engine stand-in lets other URLs load
        assertFalse(client.shouldOverrideUrlLoading(webView, request("https://example.com/next")));
        // Only two calls are recorded, confirming the file URL produced none.
        assertEquals(java.util.List.of("onJsCallback:0,mcgame://pay?x=1", "shouldStartLoading:0,https://example.com/next"),
                NativeEngine.calls());
    }

    @Test
    public void fileChooserGetsThePickedFileOrNothing() {
        Uri[][] got = new Uri[1][];
        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, v -> got[0] = v, null);
        // The chooser is started for a result; 0x9001 is the request code its result comes back
        // with.
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri picked = Uri.parse("content://x/1.png");
        activity.onActivityResult(0x9001, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(picked, got[0][0]);

        // a camera shot comes back with an intent that holds no Uri
        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, v -> got[0] = v, null);
        activity.onActivityResult(0x9001, Activity.RESULT_OK, new Intent());
        // An empty result intent falls back to the capture Uri the web view prepared.
        assertEquals(ReflectionHelpers.getField(CocosWebView.getInstance(), "m_captureUri"), got[0][0]);

        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, v -> got[0] = v, null);
        activity.onActivityResult(0x9001, Activity.RESULT_CANCELED, null);
        // A cancel yields an empty array rather than null.
        assertEquals(0, got[0].length);
    }

    @Test
    public void syncedCookieKeepsItsDomainAndPath() {
        CocosWebView.syncCookie(0, "sid", "42", "example.com", "/");
        // The cookie is written on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("sid=42", CookieManager.getInstance().getCookie("example.com"));
    }
}
