/*
 * Builds the game's Java-side parts in onCreate: the engine library patch, the keyboard, the web
 * view, the photo picker, the live player and the channel SDK. It then forwards the activity's
 * lifecycle, result and permission events to them. A shared-preferences flag set in onCreate and
 * cleared in onResume marks whether a start got through. Activity results go to the web view first
 * and to the photo picker only when the web view did not take them. The SDK always sees every
 * result.
 */
package com.mojang.minecraftpe;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.netease.ntunisdk.base.SdkMgr;

import java.io.File;

/**
 * The app's start: creates the game's Java parts and the channel plug-ins, and hands them the
 * activity's events. The game drives them afterwards through their static calls and SdkMgr.
 */
public class MainActivity extends Activity {
    /** Set by Photo before it asks for the camera permission; run once it is granted. */
    public Photo.OnRequestCameraPermission mOnRequestCameraPermission = null;

    /**
     * Each part is created once in onCreate and kept for the activity's life; the tests compare
     * them with the parts' getInstance values.
     */
    HookClassLoaderHelper mSoLoader;
    CocosUIKeyboard mKeyboard;
    CocosWebView mWebView;
    Photo mPhoto;
    CCLive mLive;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The patched engine library must be in place before the engine loads.
        mSoLoader = new HookClassLoaderHelper();
        mSoLoader.installDownloadedSo(this, getFilesDir().getPath());
        // Marks the start as in progress; onResume clears it, so a start that dies first is counted.
        SharedPreferences loaderPref = getSharedPreferences("native_lib_loader", 0);
        // commit writes synchronously, so the mark is on disk even if the process dies before
        // onResume.
        loaderPref.edit().putString("lastMsg", loaderPref.getString("msg", "")).commit();

        mKeyboard = new CocosUIKeyboard(this);
        mKeyboard.initialize();
        // Feeds each layout pass of the window to the keyboard part, which lets it notice size
        // changes of the visible area.
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(mKeyboard::onGlobalLayout);
        mWebView = new CocosWebView(this);
        mWebView.initialize();
        mPhoto = new Photo(this);
        mPhoto.initialize();
        mLive = new CCLive(this);
        mLive.initialize();

        File storage = getExternalFilesDir(null);
        // getExternalFilesDir returns null when external storage is unavailable; the internal
        // files dir is then used, and the photo picker and web view share whichever root is
        // chosen.
        String storagePath = (storage != null ? storage : getFilesDir()).getPath();
        Photo.initPath(storagePath);
        CocosWebView.initPath(storagePath);

        // Two channel class names are given, which is why the SDK reports two channels afterwards.
        SdkMgr.init(this, "com.netease.ntunisdk.SdkHonor", "com.netease.ntunisdk.SdkMPayAssistant");
        SdkMgr.getInst().setExitListener(this::finish);
        // Only the first channel's init result starts a login, and only on code 0; any other code
        // leaves the player logged out.
        SdkMgr.getInst().getChannels().get(0).init(code -> {
            if (code == 0) SdkMgr.getInst().login();
        });
        // Starts at 1 because channel 0 was initialised above with its login callback.
        for (int i = 1; i < SdkMgr.getInst().getChannels().size(); i++) {
            SdkMgr.getInst().getChannels().get(i).init(null);
        }
    }

    @Override
    public void onBackPressed() {
        // When the SDK does not open its own exit view, the default back handling runs; otherwise
        // the exit listener's finish ends the activity.
        if (!SdkMgr.getInst().openExitView()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // onActivityResult reports whether the web view consumed the result; only unconsumed
        // results reach the photo picker.
        if (!mWebView.onActivityResult(requestCode, resultCode, data)) {
            mPhoto.onActivityResult(requestCode, resultCode, data);
        }
        SdkMgr.getInst().handleOnActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Bounded by both arrays so mismatched lengths cannot index past either one.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (Manifest.permission.CAMERA.equals(permissions[i]) && grantResults[i] == PackageManager.PERMISSION_GRANTED
                    && mOnRequestCameraPermission != null) {
                // The field is cleared before the call, so the pending request runs at most once
                // per grant and a callback that asks again can register a new request.
                Photo.OnRequestCameraPermission request = mOnRequestCameraPermission;
                mOnRequestCameraPermission = null;
                request.OnRequestCamera();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reaching onResume counts as a successful start, so the in-progress mark is cleared here.
        getSharedPreferences("native_lib_loader", 0).edit().putString("lastMsg", "").commit();
        mLive.onResume();
        SdkMgr.getInst().handleOnResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mLive.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        SdkMgr.getInst().handleOnStop();
    }

    @Override
    protected void onDestroy() {
        // The live player is torn down before super.onDestroy, while the activity is still valid.
        mLive.onDestroy();
        super.onDestroy();
    }
}
