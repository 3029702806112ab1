/*
 * Carries canGoForward back to a caller on another thread: the caller shares a one-slot array and
 * a latch, and this runnable counts down only after result[0] is written, so the waiter sees the
 * stored value.
 */
package com.mojang.minecraftpe;

import android.webkit.WebView;

import java.util.concurrent.CountDownLatch;

/** Reads WebView.canGoForward on the UI thread into result[0]. */
class CanGoForwardRunnable implements Runnable {
    private final CountDownLatch countdown;
    private final boolean[] result;
    private final WebView webView;

    CanGoForwardRunnable(CountDownLatch countdown, boolean[] result, WebView webView) {
        this.countdown = countdown;
        this.result = result;
        this.webView = webView;
    }

    @Override
    public void run() {
        result[0] = webView.canGoForward();
        countdown.countDown();
    }
}
