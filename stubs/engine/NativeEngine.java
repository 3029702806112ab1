/*
 * Stand-in for the game's native engine (the engine is not rebuilt): the shadows beside this class
 * take the place of the Java classes' native methods under Robolectric and record each call here,
 * as "Name:arg1,arg2", so what the Java side sent can be read back.
 */
package engine;

import java.util.ArrayList;
import java.util.List;

public final class NativeEngine {
    private static final List<String> calls = new ArrayList<>();

    private NativeEngine() {
    }

    public static synchronized void record(String name, Object... args) {
        StringBuilder sb = new StringBuilder(name);
        for (int i = 0; i < args.length; i++) {
            sb.append(i == 0 ? ":" : ",").append(args[i]);
        }
        calls.add(sb.toString());
    }

    public static synchronized List<String> calls() {
        return new ArrayList<>(calls);
    }

    public static synchronized void clear() {
        calls.clear();
    }
}
