/*
 * Drives Photo's chooser dialog and then feeds the activity the results a library pick, a crop or
 * a camera grant would return. It checks the engine callback, which is the saved path under
 * LocalData plus the width and height, or an empty path with 0,0 on cancel. It also checks the
 * saved file itself.
 */
package com.mojang.minecraftpe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.soundcloud.android.crop.Crop;
import com.soundcloud.android.crop.CropActivity;

import engine.NativeEngine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PhotoTest {
    private MainActivity activity;
    private String localData;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Saved photos land under the external files dir that MainActivity passed to
        // Photo.initPath.
        localData = activity.getExternalFilesDir(null).getPath() + "/LocalData/";
        NativeEngine.clear();
    }

    /**
     * selectPhoto posts the dialog to the main looper; the click's work is posted as well, hence
     * the two idles.
     */
    private void choose(int type, int button) {
        activity.mPhoto.selectPhoto(type);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Writes a blank PNG of the given size.
     */
    private File image(File file, int width, int height) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void libraryPickIsSavedAndReported() throws Exception {
        // With type -1 the neutral button opens a plain content pick.
        choose(-1, DialogInterface.BUTTON_NEUTRAL);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        File picked = image(new File(activity.getCacheDir(), "picked.png"), 30, 20);
        activity.onActivityResult(pick.requestCode, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // The picked image is saved as a file and reported with its own size, 30 by 20.
        assertEquals(List.of("OnGetPhotoPathCallback:" + localData + "photo-2.jpg,30,20"), NativeEngine.calls());
        assertTrue(new File(localData, "photo-2.jpg").length() > 0);
    }

    @Test
    public void cancelReportsAnEmptyPath() {
        choose(1, DialogInterface.BUTTON_NEGATIVE);
        // Cancelling reports an empty path and a zero size.
        assertEquals(List.of("OnGetPhotoPathCallback:,0,0"), NativeEngine.calls());
    }

    @Test
    public void squareCropIsCroppedAndSaved() throws Exception {
        // With type 1 the neutral button picks a file for cropping.
        choose(1, DialogInterface.BUTTON_NEUTRAL);
        File picked = image(new File(activity.getCacheDir(), "picked.png"), 300, 200);
        activity.onActivityResult(Crop.REQUEST_PICK, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // The picked file is sent on to the cropper.
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Crop.REQUEST_CROP, crop.requestCode);
        CropActivity cropper = Robolectric.buildActivity(CropActivity.class, crop.intent).create().get();
        // The cropper writes its output and finishes during create.
        assertTrue(cropper.isFinishing());
        Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertTrue(new File(output.getPath()).exists());
        activity.onActivityResult(crop.requestCode, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        String saved = localData + "photo-2.jpg";
        // The 300 by 200 image is cut to a 200 by 200 square.
        assertEquals(List.of("OnGetPhotoPathCallback:" + saved + ",200,200"), NativeEngine.calls());
        byte[] jpeg = Files.readAllBytes(new File(saved).toPath());
        assertEquals((byte) 0xFF, jpeg[0]);
        // FF D8 is the JPEG start marker, so the result was re-encoded as JPEG.
        assertEquals((byte) 0xD8, jpeg[1]);
        // The cropper's output file is deleted once it is saved.
        assertFalse(new File(output.getPath()).exists());
    }

    @Test
    public void cameraStartsOnceThePermissionIsGranted() {
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new android.content.pm.ActivityInfo();
        camera.activityInfo.packageName = "camera";
        camera.activityInfo.name = "Camera";
        // Registers a camera app so the capture intent resolves.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        choose(1, DialogInterface.BUTTON_POSITIVE);
        assertEquals(List.of("RequestCameraPermission"), NativeEngine.calls());
        // The permission request shows up as a started activity with request code 1.
        assertEquals(1, shadowOf(activity).getNextStartedActivityForResult().requestCode);

        // The grant runs the stored request: capture starts with an output Uri and the callback
        // field is cleared.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(4096, capture.requestCode);
        assertTrue(capture.intent.hasExtra(MediaStore.EXTRA_OUTPUT));
        assertNull(activity.mOnRequestCameraPermission);
    }
}
