/* Native engine stand-in for CCLive's native methods (see NativeEngine). */
package engine;

import com.mojang.minecraftpe.CCLive;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = CCLive.class, isInAndroidSdk = false)
public class ShadowCCLive {
    @Implementation
    protected static void NativeRegisterClass() { NativeEngine.record("CCLive.NativeRegisterClass"); }

    @Implementation
    protected static void OnNotify(String notify) { NativeEngine.record("OnNotify", notify); }

    @Implementation
    protected static void OnVbrsUpdate(String vbrUrl, String fallbackUrl) { NativeEngine.record("OnVbrsUpdate", vbrUrl, fallbackUrl); }

    @Implementation
    protected static void NativeOnFrameRawData(Object y, int yStride, Object u, int uStride, Object v, int vStride, int width, int height, int clockWise) {
        NativeEngine.record("NativeOnFrameRawData", width, height, clockWise);
    }
}
