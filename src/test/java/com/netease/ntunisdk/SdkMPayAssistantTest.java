/*
 * Exercises the ban and channel-migration methods that SdkMgr.extendFunc routes to mpay_assistant,
 * under Robolectric. Answers are collected as JSON strings; call() expects exactly one per request
 * once the main looper has run, while migrateConfig() polls because that answer follows an HTTP
 * fetch from a local ChannelConfigServer.
 */
package com.netease.ntunisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import channelconfig.ChannelConfigServer;

import com.mojang.minecraftpe.MainActivity;
import com.netease.ntunisdk.base.SdkMgr;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SdkMPayAssistantTest {
    private final List<String> answers = new ArrayList<>();
    private MainActivity activity;
    private SdkMgr mgr;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        mgr = SdkMgr.getInst();
        mgr.setExtendFuncListener(answers::add);
    }

    /**
     * Clears earlier answers first, so a method that answers twice or not at all fails the size
     * check here.
     */
    private JSONObject call(String json) throws Exception {
        answers.clear();
        mgr.extendFunc(json);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, answers.size());
        return new JSONObject(answers.get(0));
    }

    @Test
    public void checkBanSwitchReadsPropsAndMarkerFile() throws Exception {
        String check = "{\"methodId\":\"checkBanSwitch\",\"channel\":\"mpay_assistant\"}";
        // With no prop and no marker file the switch is closed, and the result is written back to
        // CHANNEL_BAN_SWITCH_OPEN as 0.
        assertFalse(call(check).getBoolean("isOpen"));
        assertEquals(0, mgr.getPropInt("CHANNEL_BAN_SWITCH_OPEN", -1));

        mgr.setPropInt("ENABLE_HONOR_SDK_BAN", 1);
        assertTrue(call(check).getBoolean("isOpen"));
        // Set back to 0 so the next check shows the marker file alone opening the switch.
        mgr.setPropInt("ENABLE_HONOR_SDK_BAN", 0);

        File marker = new File(activity.getFilesDir(), "channel_ban/ENABLE_CHANNEL_BAN");
        assertTrue(marker.getParentFile().mkdirs() && marker.createNewFile());
        assertTrue(call(check).getBoolean("isOpen"));
        assertEquals(1, mgr.getPropInt("CHANNEL_BAN_SWITCH_OPEN", -1));
    }

    private JSONObject migrateConfig() throws Exception {
        answers.clear();
        mgr.extendFunc("{\"methodId\":\"getChannelMigrateConfig\"}");
        // Up to 100 rounds of 50 ms, about 5 seconds, idling each round and stopping once an
        // answer arrives; a single idle() can run before the HTTP request has finished.
        for (int i = 0; i < 100 && answers.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, answers.size());
        return new JSONObject(answers.get(0));
    }

    @Test
    public void channelMigrateConfigComesFromTheConfigServer() throws Exception {
        // Port 0 lets the system pick a free port; start() returns the one actually bound, which
        // becomes CHANNEL_CONFIG_HOST.
        ChannelConfigServer server = new ChannelConfigServer(0, "stubs/channelconfig/channel_migrate_ban.json");
        int port = server.start();
        try {
            mgr.setPropStr("CHANNEL_CONFIG_HOST", "http://localhost:" + port);
            JSONObject answer = migrateConfig();
            assertEquals(0, answer.getInt("respCode"));
            assertTrue(new JSONObject(answer.getString("result")).getBoolean("is_ban"));
            assertEquals(1, mgr.getPropInt("CHANNEL_IS_BAN", -1));
            assertEquals("https://example.com/migrate", mgr.getPropStr("CHANNEL_GUIDE_URL"));
            assertEquals("honor_sdk,huawei", mgr.getPropStr("CHANNEL_BAN_LIST"));

            // handleBannedCallBack hands the stored config to the game, then answers
            answers.clear();
            mgr.extendFunc("{\"methodId\":\"handleBannedCallBack\",\"isInit\":true}");
            // Checked without idling, so both answers must come during the extendFunc call itself.
            assertEquals(2, answers.size());
            JSONObject banResult = new JSONObject(answers.get(0));
            assertEquals("onBanConfigResult", banResult.getString("methodId"));
            assertTrue(new JSONObject(banResult.getString("result")).getBoolean("is_ban"));

        } finally {
            server.stop();
        }
        // no answer from the server: every ban prop goes back to not banned
        assertEquals(0, migrateConfig().getInt("respCode"));
        // The earlier fetch had set CHANNEL_IS_BAN to 1 and a ban list, so these asserts show the
        // failed fetch clears them rather than leaving them.
        assertEquals(0, mgr.getPropInt("CHANNEL_IS_BAN", -1));
        assertEquals("", mgr.getPropStr("CHANNEL_BAN_LIST"));
    }

    @Test
    public void unknownMethodAnswersOnlyWhenNamed() throws Exception {
        // An unknown method on mpay_assistant answers respCode 2, while checkBanSwitch aimed at
        // another channel is expected to give no answer.
        assertEquals(2, call("{\"methodId\":\"nothing\",\"channel\":\"mpay_assistant\"}").getInt("respCode"));
        answers.clear();
        mgr.extendFunc("{\"methodId\":\"checkBanSwitch\",\"channel\":\"other\"}");
        assertTrue(answers.isEmpty());
        // banByServerClientLog names no channel, and its answer echoes back the func it was given.
        assertEquals("login", call("{\"methodId\":\"banByServerClientLog\",\"func\":\"login\"}").getString("func"));
    }
}
