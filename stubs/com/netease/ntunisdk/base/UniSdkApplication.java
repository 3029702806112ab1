/*
 * Replacement of the channel SDK framework's Application (com.netease.ntunisdk.base is served by
 * no registry): creates the channel hooks named in the manifest's "ntunisdk_applications"
 * meta-data (comma separated) and hands them attachBaseContext and onCreate.
 */
package com.netease.ntunisdk.base;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

public class UniSdkApplication extends Application {
    private final List<SdkApplication> hooks = new ArrayList<>();

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        try {
            String names = base.getPackageManager().getApplicationInfo(base.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.getString("ntunisdk_applications", "");
            for (String name : names.split(",")) {
                if (!name.trim().isEmpty()) {
                    hooks.add((SdkApplication) Class.forName(name.trim()).getConstructor(Context.class).newInstance(base));
                }
            }
        } catch (Exception e) {
            UniSdkUtils.e("UniSDK Application", "cannot create application hooks: " + e);
        }
        for (SdkApplication hook : hooks) hook.handleOnApplicationAttachBaseContext(base, this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        for (SdkApplication hook : hooks) hook.handleOnApplicationOnCreate(this, this);
    }
}
