/* Native engine stand-in for CocosWebViewDialog's native method (see NativeEngine). */
package engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

@Implements(className = "com.mojang.minecraftpe.CocosWebViewDialog", isInAndroidSdk = false)
public class ShadowCocosWebViewDialog extends ShadowDialog {
    /**
     * Only records the touch in NativeEngine; no native code runs here.
     */
    @Implementation
    protected static void onTouchExt(int action, int pointerId, float x, float y) { NativeEngine.record("onTouchExt", action, pointerId, x, y); }
}
