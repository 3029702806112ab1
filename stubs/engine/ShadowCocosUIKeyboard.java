/* Native engine stand-in for CocosUIKeyboard's native methods (see NativeEngine). */
package engine;

import com.mojang.minecraftpe.CocosUIKeyboard;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = CocosUIKeyboard.class, isInAndroidSdk = false)
public class ShadowCocosUIKeyboard {
    @Implementation
    protected static void NativeRegisterClass() { NativeEngine.record("CocosUIKeyboard.NativeRegisterClass"); }

    @Implementation
    protected static void OnTextChanged(String text) { NativeEngine.record("OnTextChanged", text); }

    @Implementation
    protected static void OnHeightChanged(float y, boolean isClose) { NativeEngine.record("OnHeightChanged", y, isClose); }

    @Implementation
    protected static void OnInputFinish(String text, boolean canceled) { NativeEngine.record("OnInputFinish", text, canceled); }
}
