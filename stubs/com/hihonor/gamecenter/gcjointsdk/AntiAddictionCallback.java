/* Stand-in for the Honor game-center SDK (not served by any registry): only the members the app calls. */
package com.hihonor.gamecenter.gcjointsdk;

public interface AntiAddictionCallback {
    void onExit();
}
