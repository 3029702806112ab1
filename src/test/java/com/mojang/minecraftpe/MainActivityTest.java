package com.mojang.minecraftpe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.netease.ntunisdk.base.SdkMgr;

import engine.NativeEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts MainActivity and checks that each part is the one its getInstance returns and that each
 * registered with the engine. It also checks that the SDK has the Honor channel and two channels
 * in all.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startCreatesAndJoinsTheParts() {
        NativeEngine.clear();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertSame(activity.mKeyboard, CocosUIKeyboard.getInstance());
        assertSame(activity.mWebView, CocosWebView.getInstance());
        assertSame(activity.mPhoto, Photo.getInstance());
        assertSame(activity.mLive, CCLive.getInstance());
        assertNotNull(activity.mSoLoader);
        // Each part registers with the engine during creation.
        assertTrue(NativeEngine.calls().containsAll(java.util.Arrays.asList(
                "CocosUIKeyboard.NativeRegisterClass", "CocosWebView.NativeRegisterClass",
                "Photo.NativeRegisterClass", "CCLive.NativeRegisterClass")));
        assertEquals("honor_sdk", SdkMgr.getInst().getChannel());
        // Matches the two channel class names passed to SdkMgr.init.
        assertEquals(2, SdkMgr.getInst().getChannels().size());
    }
}
