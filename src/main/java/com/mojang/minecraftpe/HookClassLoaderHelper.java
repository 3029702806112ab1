/*
 * Decides at startup whether a downloaded replacement engine library may be used, tracking launch
 * failures in the native_lib_loader SharedPreferences and in marker files under the app's files
 * directory. installDownloadedSo is the entry point. It first calls checkUpdateApp so a package
 * update resets the state, then counts the previous launch as failed when lastMsg is non-empty.
 * After that it either installs the patch folder and copies a verified download into it, or, after
 * three failures in a row, deletes the patch and leaves a so_fail marker. The static helpers
 * handle recursive deletion, MD5 and size, and line or whole-file I/O, and m_need_use_new_so holds
 * the outcome.
 */
package com.mojang.minecraftpe;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.math.BigInteger;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HookClassLoaderHelper {
    private static final String TAG = "HookClassLoaderHelper";
    private static final boolean m_so_patch_on = true;
    /**
     * A relative path that getPatchLibPath resolves under the app's files directory.
     */
    public static final String m_patched_engine_so_path = "/games/com.netease/so";
    public static final String m_so_name = "libminecraftpe.so";
    /**
     * Static and only ever set to true here, so once raised it stays true for the process.
     */
    public static boolean m_need_use_new_so = false;

    /**
     * Set by installDownloadedSo; checkUpdateApp and every path method dereference it, so they
     * need that call to have happened first.
     */
    private Context m_client_context = null;
    private String m_root_path = "";

    private static final int allow_consecutive_failed_count = 3; // 允许的连续失败次数
    private static final String so_log_file = "so_log"; // 保存历史使用的so和失败的次数等整体记录
    private static final String so_fail_file = "so_fail"; // 标记当前so运行失败
    private static final String so_version_file = "so_version"; // 当前所用的version.ini内容 如果so发生了变化就更新这个文件内容
    private static final String so_info_file = "so_info"; // so 的文件长度/md5
    private static final String version_file = "version.ini";

    public HookClassLoaderHelper() {
    }

    public void installDownloadedSo(Context client_context, String root_path) {
        m_client_context = client_context;
        m_root_path = root_path;
        // Must run before the preferences are read below, because on a package update it clears
        // lastMsg and the counter that this method then relies on.
        checkUpdateApp();
        SharedPreferences pref = m_client_context.getSharedPreferences("native_lib_loader", 0);
        try {
            File dir = new File(getPatchLibPath());
            String newSoPath = dir.getPath();
            if (!dir.exists())
                dir.mkdirs();

            // This class never stores a non-empty lastMsg, so any non-empty value left from an
            // earlier run is taken to mean that launch failed.
            String lastMsg = pref.getString("lastMsg", "");
            int consecutive_failed_count = pref.getInt("consecutive_failed_count", 0);
            SharedPreferences.Editor edit = pref.edit();

            // 如果上次没有成功进游戏，说明上次失败了
            if (!lastMsg.isEmpty()) {
                int total_failed_count = pref.getInt("total_failed_count", 0);
                total_failed_count++;
                edit.putInt("total_failed_count", total_failed_count);
                edit.putString("lastMsgBackup", lastMsg);
                // For example, with 2 stored and lastMsg still set, the count becomes 3, which
                // fails the < 3 test below and takes the removal branch.
                consecutive_failed_count++;
                // Snapshots all preferences as JSON into Patch/so_log; the edits above are
                // committed only after this, so the snapshot holds the previous values.
                updateSoLog();
            } else {
                consecutive_failed_count = 0;
            }

            // 写上次失败的次数信息，后面判断连续失败次数，进入游戏后会重置为0
            edit.putInt("consecutive_failed_count", consecutive_failed_count);
            // commit writes synchronously, so the counter is on disk before the library
            // installation below.
            edit.commit();

            // 连续失败次数 >= allow_consecutive_failed_count 时，则不使用new so
            if (lastMsg.isEmpty() || consecutive_failed_count < allow_consecutive_failed_count) {
                NativeLibraryLoader.installNavitveLibraryABI(m_client_context, newSoPath);

                // 检查外部下载的so是否需要更新
                if (checkDownloadedNewSo()) {
                    String downloadLibPath = getDownloadedLibPath();
                    // 拷贝下载的so到补丁目录
                    copySoFolder(new File(downloadLibPath), dir);
                    // 把下载的version.ini拷贝到so_version
                    File downloadVersion = new File(downloadLibPath, version_file);
                    // so_version receives the downloaded version.ini, so the Patch folder records
                    // the version.ini that came with the copied library.
                    File newVersion = new File(getPatchPath(), so_version_file);
                    File newVersion_dir = newVersion.getParentFile();
                    if (!newVersion_dir.exists())
                        newVersion_dir.mkdirs();
                    copyFile(downloadVersion, newVersion);
                    Log.i(TAG, "[SO] copy file " + downloadVersion.getPath().toString() + " to " + newVersion.getPath().toString());
                }

                File newSoFile = new File(dir, m_so_name);
                // The flag is raised only when NativeLibraryLoader reports its class loader hook
                // as active and the patched libminecraftpe.so exists after any copying.
                if (NativeLibraryLoader.isClassLoaderHacked && newSoFile.exists()) {
                    m_need_use_new_so = true;
                }
                // 没有发生崩溃则删除 so_fail 文件
                removeDirectory(new File(getPatchPath(), so_fail_file).getPath());
            } else {
                removeDirectory(dir.getPath()); // 删除 patch 出的新 so
                // The marker is an empty so_fail file; generateFile with empty content creates it
                // and returns without writing.
                generateFile(new File(getPatchPath(), so_fail_file).getPath(), ""); // 重置写
                removeDirectory(new File(getPatchPath(), so_version_file).getPath());  // 删除上次存的版本
            }
        } catch (Throwable e) {
            // Any failure goes to NativeLibraryLoader.onThrowable, and the finally block still
            // records the outcome.
            NativeLibraryLoader.onThrowable(e);
        } finally {
            // 写入本次日志
            SharedPreferences.Editor edit = pref.edit();
            // msg is built as native_lib_loader_ plus the hook flag, followed by one line per
            // recorded error; with no errors it reads native_lib_loader_true or
            // native_lib_loader_false.
            edit.putBoolean("isClassLoaderHacked", NativeLibraryLoader.isClassLoaderHacked);
            StringBuilder builder = new StringBuilder();
            builder.append("native_lib_loader_");
            builder.append(String.valueOf(NativeLibraryLoader.isClassLoaderHacked));
            for (String s : NativeLibraryLoader.errorMsg) {
                builder.append("\n").append(s);
            }
            edit.putString("msg", builder.toString());
            edit.commit();
        }
    }

    /**
     * Deletes a single file, or a folder's whole tree depth-first, since File.delete only removes
     * empty folders. It returns true whatever happened, and exceptions go to onThrowable.
     */
    public static boolean removeDirectory(String path) {
        try {
            File file = new File(path); // 文件夹
            if (file.isDirectory() == false) {
                file.delete();
            } else if (file.isDirectory()) {
                File[] child = file.listFiles(); // 删除文件夹下所有内容
                for (int j = 0; j < child.length; j++) {
                    File child_sub = child[j];
                    if (child_sub.isDirectory() == false) {
                        child_sub.delete(); // 删除子文件
                    } else if (child_sub.isDirectory()) {
                        removeDirectory(child_sub.getAbsolutePath());
                    }
                }
                file.delete();
            }
        } catch (Exception e) {
            NativeLibraryLoader.onThrowable(e);
        }
        return true;
    }

    /**
     * Reads the size through a FileChannel; missing paths, folders and any exception all yield 0,
     * so 0 does not tell an empty file from an error.
     */
    public static long getFileSize(String filePath) {
        FileChannel fc = null;
        try {
            long s = 0;
            File f = new File(filePath);
            if (f.exists() && f.isFile()) {
                fc = new FileInputStream(f).getChannel();
                s = fc.size();
            } else {
                Log.e("getFileSize", "file doesn't exist or is not a file");
            }
            return s;
        } catch (Exception e) {
            Log.e("getFileSize", e.getMessage());
        } finally {
            if (null != fc) {
                try {
                    fc.close();
                } catch (IOException e) {
                    Log.e("getFileSize", e.getMessage());
                }
            }
        }
        return 0;
    }

    /**
     * Streams the file in 8 KiB blocks and returns lower-case hex, or an empty string on any
     * failure.
     */
    public static String getFileMD5(String filePath) {
        MessageDigest md;
        try {
            md = MessageDigest.getInstance("MD5");
        } catch (Exception e) {
            Log.e(TAG, "Exception while MessageDigest getInstance");
            return "";
        }

        File file = new File(filePath);
        InputStream inputStream;
        try {
            inputStream = new FileInputStream(file);
        } catch (FileNotFoundException ex) {
            Log.e(TAG, "Exception while getting FileInputStream");
            NativeLibraryLoader.onThrowable(ex);
            return "";
        }

        int size = 8192;
        byte[] buffer = new byte[size];
        int bytes;
        try {
            while ((bytes = inputStream.read(buffer)) > 0) {
                md.update(buffer, 0, bytes);
            }
            byte[] digest = md.digest();
            // Signum 1 makes the digest unsigned, but toString drops leading zeros, so a digest
            // starting with byte 0x0f prints 31 digits and the %32s pad restores the leading 0.
            BigInteger bigInt = new BigInteger(1, digest);
            String md5 = bigInt.toString(16);
            return String.format("%32s", md5).replace(' ', '0');
        } catch (IOException e) {
            Log.e(TAG, "Unable to process file");
            NativeLibraryLoader.onThrowable(e);
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                Log.e(TAG, "Exception on closing inputstream");
                NativeLibraryLoader.onThrowable(e);
            }
        }
        return "";
    }

    /**
     * Always recreates the file from scratch and creates missing parent folders; with empty
     * content it leaves a zero-length file and returns true.
     */
    public static boolean generateFile(String filename, String content) {
        boolean ret = false;
        File file = new File(filename);
        if (file.exists())
            file.delete();
        OutputStreamWriter out = null;
        try {
            File dir = file.getParentFile(); //返回由此抽象路径名所表示的文件的父路径名的路径名字符串
            if (!dir.exists())
                dir.mkdirs();
            file.createNewFile();
        } catch (Exception e) {
            Log.e(TAG, "Exception while createNewFile");
            return false;
        }
        if (content.length() == 0) {
            return true;
        }
        try {
            out = new OutputStreamWriter(new FileOutputStream(file));
        } catch (Exception e) {
            Log.e(TAG, "Exception while getting FileOutputStream");
            return false;
        }
        try {
            out.write(content);
            out.flush();
            ret = true;
        } catch (IOException e) {
            Log.e(TAG, "Exception on write File");
            ret = false;
        } finally {
            try {
                out.close();
            } catch (IOException e) {
                Log.e(TAG, "Exception on closing FileOutputStream");
            }
        }
        return ret;
    }

    /**
     * Returns an empty array for a missing file, and on a read error returns the lines read so
     * far.
     */
    public static String[] loadFile(File file) {
        if (!file.exists())
            return new String[0];
        List<String> lines = new ArrayList<String>();
        BufferedReader reader = null;
        String line;
        try {
            reader = new BufferedReader(new FileReader(file));
            while ((line = reader.readLine()) != null) {
                lines.add(line);
            }
        } catch (IOException e) {
            Log.e(TAG, "Unable to process file");
            NativeLibraryLoader.onThrowable(e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    Log.e(TAG, "Exception on closing inputstream");
                    NativeLibraryLoader.onThrowable(e);
                }
            }
        }
        return lines.toArray(new String[lines.size()]);
    }

    /**
     * 检查马甲包更新，更新后重置失败记录并删除补丁so
     */
    public void checkUpdateApp() {
        SharedPreferences pref = m_client_context.getSharedPreferences("native_lib_loader", 0);

        // 检测马甲包更新，重置 lastMsg、consecutive_failed_count
        long last_update_time = getPackageLastUpdateTime(m_client_context);
        try {
            if (last_update_time != pref.getLong("last_update_time", 0)) {
                SharedPreferences.Editor e = pref.edit();
                e.putString("lastMsg", "");
                e.putInt("consecutive_failed_count", 0);
                e.putLong("last_update_time", last_update_time);
                e.commit();

                // Removes the patch library folder and the so_version record, so a library placed
                // there for the previous package is not picked up after the update.
                File dir = new File(getPatchLibPath());
                String newSoPath = dir.getPath();
                removeDirectory(newSoPath); // 删除mc补丁包下的so
                Log.i(TAG, "[SO] remove so path " + newSoPath);
                removeDirectory(new File(getPatchPath(), so_version_file).getPath());  // 删除上次存的版本
                Log.i(TAG, "[SO] remove so version " + newSoPath);
            }
        } catch (Throwable e) {
            Log.e(TAG, "Throwable while check update");
            NativeLibraryLoader.onThrowable(e);
        }
    }

    /**
     * 生成 so_info 信息
     */
    private void updateSoInfo() {

        // Falls back to the installed copy in nativeLibraryDir when no patched library exists, and
        // writes [md5, size] as a JSON array to Patch/so_info.
        File soFile = new File(getPatchLibPath(), m_so_name);
        if (!soFile.exists()) {
            soFile = new File(m_client_context.getApplicationInfo().nativeLibraryDir, m_so_name);
        }

        String soFile_md5 = getFileMD5(soFile.getPath());
        long    soFile_size = getFileSize(soFile.getPath());
        JSONArray soFile_info = new JSONArray();
        try {
            soFile_info.put(soFile_md5);
            soFile_info.put(soFile_size);
        } catch (Throwable e) {
            Log.e(TAG, "Throwable while generate so info");
            return;
        }
        generateFile(new File(getPatchPath(), so_info_file).getPath(), soFile_info.toString());
    }

    public void updateSoLog() {
        SharedPreferences pref = m_client_context.getSharedPreferences("native_lib_loader", 0);

        JSONObject infoFile_content = new JSONObject(pref.getAll());
        generateFile(new File(getPatchPath(), so_log_file).getPath(), infoFile_content.toString());
    }

    /**
     * Returns true only when the download folder holds both libminecraftpe.so and version.ini, the
     * library's MD5 equals the trimmed second line of version.ini, and that MD5 differs from the
     * one of the library now in the patch folder.
     */
    public Boolean checkDownloadedNewSo() {
        File new_so = new File(getDownloadedLibPath(), m_so_name);
        File new_version_info = new File(getDownloadedLibPath(), version_file);
        Log.i(TAG, "[SO] check download so " + Boolean.toString(new_so.exists()) + " " + Boolean.toString(new_version_info.exists()));
        if (new_so.exists() && new_version_info.exists()) {
            String so_md5 = getFileMD5(new_so.getPath());  // 计算so的md5值
            String[] new_version_lines = loadFile(new_version_info);
            // A version.ini with fewer than two lines gives an empty expected value.
            String new_version_content = new_version_lines.length > 1 ? new_version_lines[1] : "";  // 读取version.ini文件的md5值
            Log.i(TAG, "[SO] check download so broken " + so_md5 + " " + new_version_content);

            // 检测下md5一致性
            if (!so_md5.equals(new_version_content.strip())) {
                return false;
            }

            // 读取当前补丁so的md5，如果不一致则需要更新
            File currentVersion = new File(getPatchLibPath(), m_so_name);
            String currentVersion_content = "";
            // With no current patch library the current hash stays empty, so any download that
            // passed the check above counts as new.
            if (currentVersion.exists()) {
                currentVersion_content = getFileMD5(currentVersion.getPath());
            }
            Log.e(TAG, "[SO] check current and last so " + so_md5 + " " + currentVersion_content);
            if (!so_md5.equals(currentVersion_content)) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     *
     * 拷贝so文件夹下	所有的so文件
     *
     */
    private void copySoFolder(File srcPath,File desPath){
        // Copies only top-level entries ending in .so, replacing same-named files, and does
        // nothing unless both folders exist; version.ini is copied separately by the caller.
        if (desPath.exists() && desPath.isDirectory() && srcPath.exists() && srcPath.isDirectory()) {
            File[] currentFiles = srcPath.listFiles();
            if(currentFiles != null && currentFiles.length != 0) {
                for (File srcFile : currentFiles) {
                    String name = srcFile.getName();
                    if(name.endsWith(".so")){
                        copyFile(srcFile, new File(desPath, name));
                    }
                }
            }
        }
    }

    /**
     * 拷贝文件
     */
    private void copyFile(File src, File dist) {
        // A missing source is skipped silently; an existing target is deleted first, then the
        // whole file is sent in one transferTo call.
        if (!src.exists())
            return;
        // 如果目标文件存在的话则删除
        if (dist.exists())
            dist.delete();

        try (FileChannel fromChannle = new FileInputStream(src).getChannel();
             FileChannel targetChannel = new FileOutputStream(dist).getChannel()) {
             long pos = fromChannle.transferTo(0, fromChannle.size(), targetChannel);
             Log.d(TAG, "Copy In Size : " + fromChannle.size() + " Out Size :" + targetChannel.size() + " Real Size : " + pos);
        } catch (IOException ex) {
            Log.e(TAG, "failed to copy file " + src.getName());
            NativeLibraryLoader.onThrowable(ex);
        }
    }

    /**
     * All three folders live under the app's internal files directory: so holds the active patch,
     * so_dl the downloads, and Patch the marker and log files.
     */
    public String getPatchLibPath() {
        return new File(m_client_context.getFilesDir(), m_patched_engine_so_path).getPath();
    }

    private String getDownloadedLibPath() {
        return m_client_context.getFilesDir() + "/games/com.netease/so_dl";
    }

    private String getPatchPath() {
        return m_client_context.getFilesDir() + "/games/com.netease/Patch";
    }
    /**
     * 取当前包的更新时间
     *
     * @param context 上下文信息
     * @return 更新时间，失败时为 -1
     */
    private long getPackageLastUpdateTime(Context context) {
        long lastUpdateTime = -1;
        String pkName = context.getPackageName();

        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(pkName, 0);
            lastUpdateTime = pInfo.lastUpdateTime;
        } catch (Throwable e) {
            Log.e(TAG, "Get Package LastUpdateTime fail");
            NativeLibraryLoader.onThrowable(e);
        }
        return lastUpdateTime;
    }
}
