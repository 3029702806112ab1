package com.mojang.minecraftpe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import engine.NativeEngine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import tv.danmaku.cc.media.player.IjkMediaPlayer;

/**
 * Starts MainActivity under Robolectric and drives the CCLive singleton. It checks which callbacks
 * reach NativeEngine during live streaming and local playback. It also checks pause, loop, seek
 * and volume behaviour of the player.
 */
@RunWith(RobolectricTestRunner.class)
public class CCLiveTest {
    private ActivityController<MainActivity> controller;
    private CCLive live;

    @Before
    public void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        live = CCLive.getInstance();
        // Clears the calls recorded during activity start so each test sees only its own.
        NativeEngine.clear();
    }

    @Test
    public void liveEventsReachTheEngineAndPauseSurvivesResume() {
        assertEquals(1, live.StartLive("https://live/1", "app", "acc", "room", "tok", "0", 7L, 3, 0, false, false));
        // A second start while a stream is running returns 0 and adds no calls for the second URL.
        assertEquals(0, live.StartLive("https://live/2", "app", "acc", "room", "tok", "0", 7L, 3, 0, false, false));
        assertEquals(List.of("OnNotify:android:prepare", "OnNotify:android:buffer:100",
                "OnNotify:android:url:{\"url\":\"https://live/1\"}",
                "OnVbrsUpdate:https://live/1,https://live/1", "OnNotify:android:netfree:0"), NativeEngine.calls());
        // A new frame is reported once; the next call finds nothing new.
        assertTrue(live.UpdateFrame());
        assertFalse(live.UpdateFrame());

        IjkMediaPlayer player = live.mPlayer;
        live.Pause(1);
        // An activity pause and resume must not restart a player the game paused itself.
        controller.pause().resume();
        assertFalse(player.playing);
        live.Pause(0);
        assertTrue(player.playing);

        live.StopLive();
        assertNull(live.mPlayer);
        assertTrue(player.released);
    }

    @Test
    public void localVideoLoopsSeeksAndFinishes() throws Exception {
        // A missing file still returns 1 but reports error -1004.
        assertEquals(1, live.StartLiveWithLocalVideo("/nowhere.mp4", 3, false, false));
        assertEquals(List.of("OnNotify:android:error:-1004:0"), NativeEngine.calls());
        live.StopLive();

        File video = File.createTempFile("clip", ".mp4");
        Files.write(video.toPath(), new byte[1000]);
        // With a loop count of 2, the first seek to the end loops without a notice and the second
        // reports finish.
        live.SetLoopCount(2);
        live.StartLiveWithLocalVideo(video.getPath(), 3, false, true);
        NativeEngine.clear();
        live.Seek(0.25f);
        // With this 1000-byte clip, seeking to 0.25 gives position 250.
        assertEquals(250.0, live.GetCurrentPosition(), 0);
        live.Seek(1f);
        assertTrue(NativeEngine.calls().isEmpty());
        live.Seek(1f);
        assertEquals(List.of("OnNotify:android:finish:1"), NativeEngine.calls());
        live.SetVolume(0.5f);
        assertEquals(0.5f, live.mPlayer.leftVolume, 0);
    }
}
