/* Stand-in for the Honor IAP SDK (not served by any registry): only the members the app calls. */
package com.hihonor.iap.sdk.tasks;

import android.os.Handler;
import android.os.Looper;

import com.hihonor.iap.framework.data.ApiException;

/** A finished call; listeners run later on the main thread. */
public class Task<T> {
    public interface OnSuccessListener<T> { void onSuccess(T result); }
    public interface OnFailureListener { void onFailure(ApiException e); }

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final T result;
    private final ApiException error;

    private Task(T result, ApiException error) {
        this.result = result;
        this.error = error;
    }

    public static <T> Task<T> success(T result) { return new Task<>(result, null); }
    public static <T> Task<T> failure(ApiException error) { return new Task<>(null, error); }

    public Task<T> addOnSuccessListener(OnSuccessListener<T> l) {
        if (error == null) MAIN.post(() -> l.onSuccess(result));
        return this;
    }

    public Task<T> addOnFailureListener(OnFailureListener l) {
        if (error != null) MAIN.post(() -> l.onFailure(error));
        return this;
    }
}
