/*
 * Checks the startup patch of the engine library and the class loader's path order. A downloaded
 * .so with a matching MD5 is copied to the patch folder on each start until three starts in a row
 * end before onResume. Then the copy is removed and a fail mark is written. A start that reaches
 * onResume resets the run. A separate case checks that NativeLibraryLoader puts the patch folder
 * first.
 */
package com.mojang.minecraftpe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import dalvik.system.PathClassLoader;

@RunWith(RobolectricTestRunner.class)
public class HookClassLoaderHelperTest {
    private MainActivity activity;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void downloadedSoIsInstalledUntilThreeFailuresInARow() throws Exception {
        // The download folder holds the .so and a version.ini whose second line is the .so's MD5.
        File download = new File(activity.getFilesDir(), "games/com.netease/so_dl");
        download.mkdirs();
        File so = new File(download, HookClassLoaderHelper.m_so_name);
        Files.write(so.toPath(), new byte[]{1, 2, 3});
        Files.write(new File(download, "version.ini").toPath(),
                List.of("v2", HookClassLoaderHelper.getFileMD5(so.getPath())));
        File patched = new File(activity.getFilesDir(), HookClassLoaderHelper.m_patched_engine_so_path + "/" + HookClassLoaderHelper.m_so_name);
        File failMark = new File(activity.getFilesDir(), "games/com.netease/Patch/so_fail");
        SharedPreferences pref = activity.getSharedPreferences("native_lib_loader", 0);

        // the start in start() reached the game; three starts that stop after create() follow
        for (int run = 0; run <= 3; run++) {
            Robolectric.buildActivity(MainActivity.class).create();
            assertEquals(run, pref.getInt("consecutive_failed_count", -1));
            // After the third consecutive failure the patched copy is gone and the fail mark
            // exists.
            assertEquals(run < 3, patched.exists());
            assertEquals(run == 3, failMark.exists());
        }
        assertEquals(3, pref.getInt("total_failed_count", 0));
        // lastMsg keeps the failure message copied from msg.
        assertTrue(pref.getString("lastMsg", "").startsWith("native_lib_loader_"));

        // a start that reaches the game resets the count, and the next start installs again
        Robolectric.buildActivity(MainActivity.class).setup();
        Robolectric.buildActivity(MainActivity.class).create();
        assertEquals(0, pref.getInt("consecutive_failed_count", -1));
        assertTrue(patched.exists());
    }

    @Test
    public void patchFolderGoesFirstInTheNativeLibraryPath() {
        // The loader's state is static and outlives each test, so it is reset first.
        NativeLibraryLoader.isClassLoaderHacked = false;
        NativeLibraryLoader.errorMsg.clear();
        // Robolectric's own class loader has no native library path: the failure is recorded
        NativeLibraryLoader.installNavitveLibraryABI(activity, "/data/patch");
        assertFalse(NativeLibraryLoader.isClassLoaderHacked);
        assertEquals(1, NativeLibraryLoader.errorMsg.size());

        // An empty dex path and one library dir give a real pathList to rewrite.
        PathClassLoader loader = new PathClassLoader("", "/system/lib64", getClass().getClassLoader());
        // The wrapper makes installNavitveLibraryABI read that loader instead of the app's.
        Context app = new ContextWrapper(activity) {
            @Override
            public ClassLoader getClassLoader() {
                return loader;
            }
        };
        NativeLibraryLoader.installNavitveLibraryABI(app, "/data/patch");
        assertTrue(NativeLibraryLoader.errorMsg.toString(), NativeLibraryLoader.isClassLoaderHacked);
        Object pathList = ReflectionHelpers.getField(loader, "pathList");
        List<File> dirs = ReflectionHelpers.getField(pathList, "nativeLibraryDirectories");
        // The patch folder comes first, ahead of the existing directory.
        assertEquals(List.of(new File("/data/patch"), new File("/system/lib64")), dirs);
    }
}
