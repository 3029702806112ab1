/*
 * Native engine stand-in for Photo's native methods (see NativeEngine). RequestCameraPermission
 * asks for the camera permission on Photo's activity, as the engine does.
 */
package engine;

import android.Manifest;
import android.app.Activity;

import com.mojang.minecraftpe.Photo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

@Implements(value = Photo.class, isInAndroidSdk = false)
public class ShadowPhoto {
    public static final int REQUEST_CAMERA_PERMISSION = 1;

    @Implementation
    protected static void NativeRegisterClass() { NativeEngine.record("Photo.NativeRegisterClass"); }

    @Implementation
    protected static void OnGetPhotoPathCallback(String path, int width, int height) { NativeEngine.record("OnGetPhotoPathCallback", path, width, height); }

    @Implementation
    protected static void RequestCameraPermission() {
        NativeEngine.record("RequestCameraPermission");
        Activity activity = ReflectionHelpers.getStaticField(Photo.class, "m_activity");
        activity.requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
    }
}
