/*
 * Replacement of the channel SDK framework's application hook (com.netease.ntunisdk.base is served
 * by no registry): UniSdkApplication creates one per channel and passes on its lifecycle.
 */
package com.netease.ntunisdk.base;

import android.app.Application;
import android.content.Context;

public abstract class SdkApplication {
    protected Context myCtx;

    public SdkApplication(Context ctx) {
        myCtx = ctx;
    }

    public void handleOnApplicationAttachBaseContext(Context ctx, Application app) {
    }

    public void handleOnApplicationOnCreate(Context ctx, Application app) {
    }

    public abstract String getChannel();
}
