/* Stand-in for the Honor game-center SDK (not served by any registry): only the members the app calls. */
package com.hihonor.gamecenter.gcjointsdk.sdk;

import com.hihonor.gamecenter.gcjointsdk.AntiAddictionCallback;

public class AppParams {
    String appId = "";
    String cpId = "";
    String sanBoxToken;
    AntiAddictionCallback antiAddictionCallback;

    public static class Builder {
        private final AppParams params = new AppParams();

        public Builder setAppId(String appId) { params.appId = appId; return this; }
        public Builder setCpId(String cpId) { params.cpId = cpId; return this; }
        public Builder setEnableLog(boolean enable) { return this; }
        public Builder setSanBoxToken(String token) { params.sanBoxToken = token; return this; }
        public Builder setAntiAddictionCallback(AntiAddictionCallback cb) { params.antiAddictionCallback = cb; return this; }
        public AppParams build() { return params; }
    }
}
