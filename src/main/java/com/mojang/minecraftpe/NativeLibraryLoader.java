/*
 * Moves a chosen folder to the front of the app class loader's native library search, so a later
 * System.loadLibrary picks a .so found there first. It reads the loader's pathList by reflection
 * and puts the folder at index 0 of its directory list. It then rebuilds the lookup elements from
 * those directories plus the system ones and writes them back. Any error along the way is logged
 * and appended to errorMsg, and the success flag stays false.
 */
package com.mojang.minecraftpe;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Puts a patch folder first in the app class loader's native library path, so that
 * System.loadLibrary finds a downloaded .so before the installed one. Failures are kept in
 * errorMsg and leave isClassLoaderHacked false.
 */
public class NativeLibraryLoader {
    private static final String TAG = "NativeLibraryLoader";

    /**
     * Set only after every reflective step has succeeded; it is never reset here.
     */
    public static boolean isClassLoaderHacked = false;
    /**
     * Grows by one entry per failure and is never cleared here, so messages from repeated calls
     * accumulate.
     */
    public static final List<String> errorMsg = new ArrayList<String>();

    @SuppressWarnings("unchecked")
    public static void installNavitveLibraryABI(Context context, String libPath) {
        try {
            ClassLoader loader = context.getClassLoader();
            Object pathList = findField(loader.getClass(), "pathList").get(loader);
            Class<?> pathListClass = pathList.getClass();
            List<File> dirs = (List<File>) findField(pathListClass, "nativeLibraryDirectories").get(pathList);
            List<File> systemDirs = (List<File>) findField(pathListClass, "systemNativeLibraryDirectories").get(pathList);
            File patchDir = new File(libPath);
            // Removing before inserting keeps a repeated call from listing the folder twice; File
            // equality compares paths.
            dirs.remove(patchDir);
            dirs.add(0, patchDir);
            // Lookup order is the app directories, patch folder first, followed by the system
            // directories.
            List<File> all = new ArrayList<File>(dirs);
            all.addAll(systemDirs);
            Object elements;
            try {
                // The static helper exists either with a single List parameter or with (List,
                // File, List); the one-argument form is tried first.
                Method make = findMethod(pathListClass, "makePathElements", List.class);
                elements = make.invoke(null, all);
            } catch (NoSuchMethodException e) {
                Method make = findMethod(pathListClass, "makePathElements", List.class, File.class, List.class);
                // A null optimised-dir File and an empty list to collect suppressed IOExceptions
                // satisfy the three-argument form.
                elements = make.invoke(null, all, null, new ArrayList<IOException>());
            }
            // Reordering nativeLibraryDirectories alone leaves the element array untouched;
            // writing the rebuilt array back is what changes the search.
            findField(pathListClass, "nativeLibraryPathElements").set(pathList, elements);
            isClassLoaderHacked = true;
        } catch (Throwable e) {
            onThrowable(e);
        }
    }

    public static void onThrowable(Throwable e) {
        Log.e(TAG, "native lib loader", e);
        errorMsg.add(e.toString());
    }

    private static Field findField(Class<?> cls, String name) throws NoSuchFieldException {
        // Walks up the superclass chain, because the field may be declared in a parent of the
        // loader's class, for example in BaseDexClassLoader for a PathClassLoader.
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException ignored) {
            }
        }
        // Reached only when no class in the chain declares the field.
        throw new NoSuchFieldException(name + " in " + cls.getName());
    }

    private static Method findMethod(Class<?> cls, String name, Class<?>... types) throws NoSuchMethodException {
        // Looks only at cls itself; a NoSuchMethodException here is what triggers the fallback
        // signature.
        Method m = cls.getDeclaredMethod(name, types);
        m.setAccessible(true);
        return m;
    }
}
