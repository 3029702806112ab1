/*
 * Launcher: Robolectric is the app's host here. It builds MainActivity through Robolectric and
 * keeps its main looper running for -Dapp.seconds (default 10) so the parts go on with their jobs;
 * the calls the native engine stand-in received are printed at the end.
 */
package engine;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.mojang.minecraftpe.MainActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AppHost {
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(AppHost.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("MainActivity up: " + activity);
        long end = System.currentTimeMillis() + 1000L * Long.getLong("app.seconds", 10);
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        NativeEngine.calls().forEach(c -> System.out.println("engine <- " + c));
    }
}
