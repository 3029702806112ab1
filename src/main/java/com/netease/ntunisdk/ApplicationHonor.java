/*
 * Hooks the Honor game-center SDK into the application lifecycle. On application create it passes
 * the Application object to GCJointSdk. The attach-base-context step only logs. The channel
 * reported to the framework is always the fixed string "honor_sdk".
 */
package com.netease.ntunisdk;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.hihonor.gamecenter.gcjointsdk.sdk.GCJointSdk;
import com.netease.ntunisdk.base.SdkApplication;

/*
 * SDK 入口
 * Application start entrance
 */

public class ApplicationHonor extends SdkApplication {
    final static private String TAG = "UniSDK ApplicationHonor";

    public ApplicationHonor(Context ctx) { super(ctx); }

    @Override
    public void handleOnApplicationOnCreate(Context ctx,Application app){
        Log.d(TAG, "#handleOnApplicationOnCreate#");
        GCJointSdk.setApplication(app);

    }

    @Override
    public void handleOnApplicationAttachBaseContext(Context ctx,Application app){
        Log.d(TAG, "#handleOnApplicationAttachBaseContext#");
    }

    @Override
    public String getChannel() {
        return "honor_sdk";
    }

}
