package com.mojang.minecraftpe;

import java.util.concurrent.CountDownLatch;

/**
 * Asks the game on the UI thread whether the web view should leave a URL to it; ret[0] is the
 * value shouldOverrideUrlLoading returns.
 */
class ShouldStartLoadingWorker implements Runnable {
    private final CountDownLatch countdown;
    private final boolean[] ret;
    private final int tag;
    private final String url;

    ShouldStartLoadingWorker(CountDownLatch countdown, boolean[] ret, int tag, String url) {
        this.countdown = countdown;
        this.ret = ret;
        this.tag = tag;
        this.url = url;
    }

    @Override
    public void run() {
        ret[0] = CocosWebView._shouldStartLoading(tag, url);
        countdown.countDown();
    }
}
