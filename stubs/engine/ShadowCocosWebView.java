/* Native engine stand-in for CocosWebView's native methods (see NativeEngine); it lets every URL load. */
package engine;

import com.mojang.minecraftpe.CocosWebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = CocosWebView.class, isInAndroidSdk = false)
public class ShadowCocosWebView {
    @Implementation
    protected static void NativeRegisterClass() { NativeEngine.record("CocosWebView.NativeRegisterClass"); }

    @Implementation
    protected static boolean shouldStartLoading(int tag, String url) {
        NativeEngine.record("shouldStartLoading", tag, url);
        return true;
    }

    @Implementation
    protected static void onJsCallback(int tag, String url) { NativeEngine.record("onJsCallback", tag, url); }

    @Implementation
    protected static void didFinishLoading(int tag, String url) { NativeEngine.record("didFinishLoading", tag, url); }

    @Implementation
    protected static void didFailLoading(int tag, String url) { NativeEngine.record("didFailLoading", tag, url); }

    @Implementation
    protected static void onTouch(int action, int id, float x, float y) { NativeEngine.record("onTouch", action, id, x, y); }
}
