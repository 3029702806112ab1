/*
 * Connects a native game layer to one Android WebView shown inside a dialog. Native code calls the
 * static methods, which post their work to the UI thread through m_activity and act on the single
 * shared instance. The constructor must run first, because it sets m_activity and instance, which
 * every static method reads; createWebView then builds the WebView, and initPath prepares the
 * camera capture file. Page events go back to native code mostly through the underscore wrappers,
 * which drop callbacks once mWebViewRelease is set. File-chooser requests from a page open a
 * chooser intent, and onActivityResult hands the chosen or captured Uri back to the page.
 */
package com.mojang.minecraftpe;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import androidx.core.content.FileProvider;

import com.netease.mc.honor.R;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URI;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class CocosWebView {
    /**
     * Matches the chooser result in onActivityResult; results carrying any other request code are
     * left to the caller (that method returns false).
     */
    private static final int INPUT_FILE_REQUEST_CODE = 0x9001;
    /**
     * Set by the constructor and used by every static method to post UI-thread work; calling those
     * methods before any construction throws NullPointerException.
     */
    public static Activity m_activity;

    /**
     * Each construction replaces this, so only the newest object is driven by the static methods.
     */
    public static CocosWebView instance;
    private WebView mWebView = null;
    private CocosWebViewDialog mWebViewDialog = null;
    private View mView = null;
    private ViewGroup mViewGroup = null;
    private ImageButton mBackButton = null;
    /**
     * The back button is shown only while both this flag and mWebViewVis are true.
     */
    private boolean mBackButtonVis = false;
    private boolean mWebViewVis = false;
    /**
     * While true, the wrappers swallow page callbacks instead of passing them to native code, and
     * _shouldStartLoading returns false without asking native code.
     */
    private boolean mWebViewRelease = false;
    /**
     * URLs whose scheme equals this are routed to onJsCallback and are not loaded; it is empty
     * until setJavascriptInterfaceScheme runs.
     */
    private String mJSScheme = "";
    /**
     * Text appended to the WebView's default user agent by createWebView.
     */
    private String mUAS = "";
    /**
     * Pending file-chooser callback, held from onShowFileChooser until onActivityResult answers it
     * and then cleared.
     */
    private ValueCallback<Uri[]> uploadFiles = null;
    /**
     * Set by initPath; it stays null if the capture directory or cache directory could not be
     * created, which drops the camera option from the chooser.
     */
    private Uri m_captureUri = null;
    private File m_captureFile = null;
    /**
     * -1 is the ARGB int 0xFFFFFFFF, opaque white; createWebView applies it to each new WebView.
     */
    private int mBackGroundColor = -1;

    /**
     * Inflates the layout and wires the back button, which does not navigate itself: it reports
     * "WebView:canGoBack:true" or "WebView:canGoBack:false" to native code with tag 0 and leaves
     * the decision there. It calls the native didFinishLoading directly, so this report is not
     * filtered by mWebViewRelease.
     */
    public CocosWebView(Activity activity) {
        m_activity = activity;
        instance = this;
        mView = LayoutInflater.from(activity).inflate(R.layout.cocosui_webview, null);
        mViewGroup = mView.findViewById(R.id.layout);
        mBackButton = mView.findViewById(R.id.button);
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (instance.mWebView != null) {
                    if (instance.mWebView.canGoBack()) {
                        didFinishLoading(0, "WebView:canGoBack:" + "true");
                    } else {
                        didFinishLoading(0, "WebView:canGoBack:" + "false");
                    }
                }
            }
        });
        // mBackButtonVis is false at this point, so the button always starts out GONE.
        mBackButton.setVisibility(mBackButtonVis ? View.VISIBLE : View.GONE);
    }

    /**
     * Logs an error when no object has been constructed, but still returns null.
     */
    public static CocosWebView getInstance() {
        if (null == instance) {
            Log.e("CocosWebView","instance is null");
        }
        return instance;
    }

    public void initialize() {
        CocosWebView.NativeRegisterClass();
    }

    /**
     * Needs the constructor to have run, since it reads m_activity and writes into instance. Below
     * Android 11 (R) the capture directory is storagePath plus "/LocalData/capture_img", e.g.
     * "/sdcard/x" gives "/sdcard/x/LocalData/capture_img"; from R on, the public Pictures
     * directory is used.
     */
    public static void initPath(String storagePath) {
        File captureFileDir = null;

        String pictureDirPath = storagePath + "/LocalData/capture_img";

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            captureFileDir = new File(pictureDirPath);
        } else {
            captureFileDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        }

        // mkdirs can fail silently, so existence is checked again; if the directory is still
        // missing, no capture file is set.
        if (!captureFileDir.exists()) {
            captureFileDir.mkdirs();
            if (!captureFileDir.exists()) {
                captureFileDir = null;
            }
        }

        // A cache directory that cannot be created also disables the capture file.
        if (!m_activity.getCacheDir().exists()) {
            m_activity.getCacheDir().mkdirs();
            if (!m_activity.getCacheDir().exists()) {
                captureFileDir = null;
            }
        }

        // When the capture directory is unavailable, m_captureFile and m_captureUri keep their
        // earlier values, which are null on the first call.
        if (null != captureFileDir) {
            instance.m_captureFile = new File(captureFileDir, "messiah_capture.jpg");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                instance.m_captureUri = FileProvider.getUriForFile(
                        m_activity.getApplicationContext(),
                        m_activity.getPackageName() + ".provider",
                        instance.m_captureFile);
            }
            else {
                instance.m_captureUri = Uri.fromFile(instance.m_captureFile);
            }
        }
    }
    public native static void NativeRegisterClass();

    /**
     * Inverts the native answer into WebView terms: native true means "start loading", so this
     * returns false to let the WebView load it. After release it returns false without asking, so
     * loads go ahead.
     */
    public static boolean _shouldStartLoading(int tag, String url) {
        if (instance.mWebViewRelease) {
            return false;
        } else {
            return !shouldStartLoading(tag, url);
        }
    }
    private static native boolean shouldStartLoading(int tag, String url);

    /**
     * Forwards a URL that matched mJSScheme to native code, unless the WebView has been released.
     */
    public static void _onJsCallback(int tag, String url) {
        if (!instance.mWebViewRelease) {
            onJsCallback(tag, url);
        }
    }
    private static native void onJsCallback(int tag, String url);

    /**
     * Forwards a page-finished or back-state report to native code, unless released.
     */
    public static void _didFinishLoading(int tag, String url) {
        if (!instance.mWebViewRelease) {
            didFinishLoading(tag, url);
        }
    }
    private static native void didFinishLoading(int tag, String url);

    /**
     * Forwards a failing URL to native code, unless released.
     */
    public static void _didFailLoading(int tag, String url) {
        if (!instance.mWebViewRelease) {
            didFailLoading(tag, url);
        }
    }
    private static native void didFailLoading(int tag, String url);

    /**
     * Action codes sent to native code are 0 for down, 1 for move and 2 for up or cancel.
     */
    private static native void onTouch(int action, int id, float x, float y);

    /**
     * Stores the user agent at once but builds everything else on the UI thread, so it returns 0
     * before mWebView exists. Calls made right after it can find mWebView null; those methods
     * check for null and then do nothing.
     */
    public static int createWebView(final String userAgentString) {
        instance.mUAS = userAgentString;
        m_activity.runOnUiThread(new Runnable() {
            public void run() {
                instance.mWebViewDialog = new CocosWebViewDialog(m_activity);
                // Anonymous subclass that reports each touch to native code, then still lets the
                // WebView handle it normally.
                instance.mWebView = new WebView(instance.mView.getContext()) {
                    @Override
                    public boolean onTouchEvent(MotionEvent event) {
                        int action = event.getAction();
                        // ACTION_MASK strips the pointer-index bits. Secondary-finger down and up
                        // events match no branch and are not reported, and only the first
                        // pointer's id and position are sent.
                        int actionCode = action & MotionEvent.ACTION_MASK;

                        float x = event.getX();
                        float y = event.getY();
                        int id = event.getPointerId(0);

                        if (actionCode == MotionEvent.ACTION_DOWN) {
                            CocosWebView.onTouch(0, id, x, y);
                        } else if (actionCode == MotionEvent.ACTION_CANCEL || actionCode == MotionEvent.ACTION_UP) {
                            CocosWebView.onTouch(2, id, x, y);
                        } else if (actionCode == MotionEvent.ACTION_MOVE) {
                            CocosWebView.onTouch(1, id, x, y);
                        }
                        return super.onTouchEvent(event);
                    }
                };

                instance.mWebView.setBackgroundColor(instance.mBackGroundColor);
                instance.mWebView.setFocusable(true);
                instance.mWebView.setFocusableInTouchMode(true);

                // Use the mixed content compatibility mode on Lollipop and later
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Compatibility mode lets some http subresources load inside https pages
                    // instead of all of them being blocked.
                    instance.mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
                }

                instance.mWebView.getSettings().setSupportZoom(true);
                instance.mWebView.getSettings().setBuiltInZoomControls(true);
                // Pinch zoom stays available, but no on-screen zoom buttons are drawn.
                instance.mWebView.getSettings().setDisplayZoomControls(false);
                instance.mWebView.getSettings().setDomStorageEnabled(true);

                // The extra text is appended only if the default user agent does not already
                // contain it, so the same string is never added twice. For example, default "A"
                // and mUAS "B" give "A; B".
                if (null != instance.mUAS && !instance.mUAS.equals("")) {
                    Log.d("SingleWebViewClient", "setUserAgentString: " + instance.mUAS);
                    String oriUAS = instance.mWebView.getSettings().getUserAgentString();
                    if (null != oriUAS ) {
                        if (oriUAS.indexOf(instance.mUAS) == -1) {
                            instance.mWebView.getSettings().setUserAgentString(oriUAS + "; " + instance.mUAS);
                        }
                    } else {
                        instance.mWebView.getSettings().setUserAgentString(instance.mUAS);
                    }
                }

                instance.mWebView.getSettings().setJavaScriptEnabled(true);
                // Page JavaScript can reach a JsObject under the global name "$CallbackInterface".
                instance.mWebView.addJavascriptInterface(new JsObject(), "$CallbackInterface");
                instance.mWebView.getSettings().setMediaPlaybackRequiresUserGesture(false);
                // resumeTimers is process-wide; it undoes the pauseTimers call that removeWebView
                // makes before destroying an earlier WebView.
                instance.mWebView.resumeTimers();

                // Consumes only the key-down of BACK and reports canGoBack to native code instead
                // of navigating; key-up events and other keys return false so default handling
                // continues.
                instance.mWebView.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            WebView view = (WebView) v;
                            switch (keyCode) {
                                case KeyEvent.KEYCODE_BACK:
                                    if (view.canGoBack()) {
                                        _didFinishLoading(0, "WebView:canGoBack:" + "true");
                                    } else {
                                        _didFinishLoading(0, "WebView:canGoBack:" + "false");
                                    }
                                    return true;
                            }
                        }
                        return false;
                    }
                });

                instance.mWebView.setWebViewClient(new WebViewClient() {
                    @TargetApi(Build.VERSION_CODES.N)
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                        String url = request.getUrl().toString();
                        Log.d("WebView", "shouldOverrideUrlLoading: " + url);

                        if (url.startsWith("file://")) {
                            return false;
                        }

                        if (url.startsWith("javascript:")) {
                            return false;
                        }

                        try {
                            URI uri = URI.create(url);
                            Log.d("WebView", "shouldOverrideUrlLoading: " + uri.getScheme());
                            // The comparison is exact and case-sensitive against mJSScheme; any
                            // exception here, including from URI.create, is logged and the URL
                            // falls through to the native check.
                            if (uri != null && uri.getScheme().equals(instance.mJSScheme)) {
                                final String urlString = url;
                                m_activity.runOnUiThread(new Runnable() {
                                    public void run() {
                                        _onJsCallback(0, urlString);
                                    }
                                });
                                // Returning true stops the WebView from loading the callback URL
                                // itself.
                                return true;
                            }
                        } catch (Exception e) {
                            Log.e("SingleWebViewClient", "Failed to create URI from url");
                        }

                        // ret starts at true, so the navigation is blocked if the wait is
                        // interrupted before the worker writes a result.
                        boolean[] ret = new boolean[1];
                        ret[0] = true;
                        CountDownLatch countdown = new CountDownLatch(1);

                        // This callback normally runs on the UI thread, where runOnUiThread runs
                        // the worker immediately. The worker has therefore finished before await
                        // is reached.
                        m_activity.runOnUiThread(new ShouldStartLoadingWorker(countdown, ret, 0, url));

                        try {
                            countdown.await();
                        } catch (InterruptedException e) {
                            Log.e("SingleWebViewClient", "shouldOverrideUrlLoading is failed");
                        }

                        return ret[0];
                    }

                    @Override
                    public void onPageFinished(WebView webView, final String url) {
                        // Reports the finished URL through the wrapper, so nothing reaches native
                        // code after release.
                        super.onPageFinished(webView, url);

                        m_activity.runOnUiThread(new Runnable() {
                            public void run() {
                                _didFinishLoading(0, url);
                            }
                        });
                    }

                    @Override
                    public void onReceivedError(WebView webView,
                                                int errorCode,
                                                String description,
                                                final String failingUrl) {
                        super.onReceivedError(webView, errorCode, description, failingUrl);

                        m_activity.runOnUiThread(new Runnable() {
                            public void run() {
                                _didFailLoading(0, failingUrl);
                            }
                        });
                    }
                }); // instance.mWebView.setWebViewClient

                instance.mWebView.setWebChromeClient(new WebChromeClient() {
                    @Override
                    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                        instance.uploadFiles = filePathCallback;
                        instance.openCustomServiceProcess();
                        return true;
                    }
                });

                // The WebView fills the inflated layout; that layout only appears once
                // setWebViewRect puts it into the dialog and setVisible shows the dialog.
                instance.mWebView.requestFocus();
                instance.mViewGroup.addView(instance.mWebView, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
            }
        });

        return 0;
    }

    /**
     * Builds a chooser whose main entry picks openable image or video content, with a camera
     * capture added as an extra choice when m_captureUri is set.
     */
    private void openCustomServiceProcess() {
        // Camera
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Grants the camera app read access to the FileProvider content Uri.
            takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        if (takePictureIntent.resolveActivity(m_activity.getPackageManager()) != null) {
            // Without a capture Uri, there is nowhere for the photo to be written, so the camera
            // entry is dropped.
            if (null != instance.m_captureUri) {
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, instance.m_captureUri);
            } else {
                takePictureIntent = null;
            }
        }

        // File system approach
        Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
        contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
        contentSelectionIntent.setType("*/*");
        String[] allowedFileTypes = {"image/*", "video/*"};
        contentSelectionIntent.putExtra(Intent.EXTRA_MIME_TYPES,allowedFileTypes);

        // Intent chain
        Intent[] intentArrays;
        if (takePictureIntent != null) {
            intentArrays = new Intent[]{takePictureIntent};
        } else {
            intentArrays = new Intent[0];
        }

        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
        // An empty array still gives a valid chooser, just with no camera entry.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArrays);

        // The result comes back to the Activity; this object's onActivityResult handles it when
        // the Activity forwards the call.
        m_activity.startActivityForResult(chooserIntent, INPUT_FILE_REQUEST_CODE);
    }

    /**
     * Returns false for other request codes so the caller can handle them, and true when consumed.
     * Tracing: RESULT_OK with a data Uri gives [that Uri]; RESULT_OK with no data, as after a
     * camera capture with EXTRA_OUTPUT, gives [m_captureUri]; any other result code gives an empty
     * array.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e("MessiahWebView", String.format("onActivityResult: %d, %d", requestCode, resultCode));
        if (requestCode != INPUT_FILE_REQUEST_CODE) {
            return false;
        }

        if (resultCode == Activity.RESULT_OK) {
            if (uploadFiles == null) {
                // A result with no pending callback is consumed without doing anything.
                return true;
            }

            Uri result = data == null || data.getData() == null ? m_captureUri : data.getData();
            if (result == null) {
                Log.e("MessiahWebView", "onReceiveValue with null Uri.");
                uploadFiles.onReceiveValue(new Uri[]{});
            } else {
                Log.e("MessiahWebView", "onReceiveValue with valid Uri");
                uploadFiles.onReceiveValue(new Uri[]{result});
            }
            // Clearing it means a later result cannot answer a callback that was already used.
            uploadFiles = null;
        } else {
            if (null != uploadFiles) {
                uploadFiles.onReceiveValue(new Uri[]{});
                uploadFiles = null;
            }
        }

        return true;
    }

    /**
     * Tears down the WebView on the UI thread; tag is unused. The null check makes a second call
     * do nothing. Afterward, createWebView must run again before the other methods have any
     * effect.
     */
    public static void removeWebView(int tag)
    {
        m_activity.runOnUiThread(new Runnable() {
            public void run() {
                if (instance.mWebView != null) {
                    // Detaches the WebView from its layout before destroy, since a destroyed
                    // WebView should not remain in the view tree.
                    instance.mViewGroup.removeAllViews();
                    ViewParent parent;
                    instance.mWebView.clearHistory();
                    instance.mWebView.clearCache(true);
                    instance.mWebView.onPause();
                    instance.mWebView.removeAllViews();
                    instance.mWebView.destroyDrawingCache();
                    // pauseTimers stops JavaScript timers for every WebView in the process, not
                    // only this one.
                    instance.mWebView.pauseTimers();
                    instance.mWebView.destroy();
                    instance.mWebView = null;
                    // mView must leave its old parent so setContentView can attach it again later;
                    // adding a view that still has a parent throws IllegalStateException.
                    parent = instance.mView.getParent();
                    if (parent != null) {
                        ((ViewGroup) parent).removeView(instance.mView);
                    }
                    instance.mWebViewDialog.dismiss();
                    instance.mWebViewDialog = null;
                }
            }
        });
    }

    /**
     * release is stored on every call, even when visibility does not change. For example,
     * setVisible(t, false, true) while already hidden only sets the release flag. The early return
     * skips re-showing the dialog and scheduling another focus timer.
     */
    public static void setVisible(int tag, final boolean visible, final boolean release) {
        m_activity.runOnUiThread(new Runnable() {
            public void run() {
                instance.mWebViewRelease = release;
                if (instance.mWebViewVis == visible) {
                    return;
                }
                instance.mWebViewVis = visible;

                if (instance.mWebView != null) {
                    if (visible) {
                        instance.mWebViewDialog.show();
                    } else {
                        // Hides the dialog but keeps mWebView, so a later setVisible(true) can
                        // show it again.
                        instance.mWebViewDialog.cancel();
                    }

                    instance.mWebView.setVisibility(visible ? View.VISIBLE : View.GONE);
                    if (visible) {
                        instance.mWebView.resumeTimers();
                        // 500 ms after showing, focus is requested again from the UI thread. State
                        // is checked on the timer thread and again on the UI thread, because the
                        // view may be hidden or removed in between. timer.cancel ends the timer's
                        // thread after this single run.
                        Timer timer = new Timer();
                        TimerTask ensureWebViewFocus = new TimerTask() {
                            public void run() {
                                timer.cancel();
                                if (instance == null || instance.mWebView == null || !instance.mWebViewVis || m_activity == null) {
                                    return;
                                }
                                m_activity.runOnUiThread(new Runnable() {
                                    public void run() {
                                        if (instance == null || instance.mWebView == null || !instance.mWebViewVis) {
                                            return;
                                        }
                                        instance.mWebView.requestFocus();
                                    }
                                });
                            }
                        };
                        // Request focus for the web view again after a short delay
                        timer.schedule(ensureWebViewFocus, 500);
                    }
                    // The back button follows both flags, so hiding the WebView also hides the
                    // button.
                    instance.mBackButton.setVisibility(
                            (instance.mBackButtonVis && instance.mWebViewVis) ? View.VISIBLE : View.GONE);
                }
            }
        });
    }

    /**
     * Has no effect; the background stays as createWebView or setBackgroundColor set it.
     */
    public static void setBackgroundTransparent(int tag)
    {

    }

    /**
     * Re-shows the dialog and restores focus only if the WebView exists and is meant to be
     * visible; it does not change mWebViewVis. mWebViewVis is known to be true here, so only
     * mBackButtonVis decides the button.
     */
    public static void leaveInactive() {
        m_activity.runOnUiThread(new Runnable() {
            public void run() {
                if (instance.mWebView != null && instance.mWebViewVis) {
                    instance.mWebViewDialog.show();
                    instance.mWebView.setVisibility(View.VISIBLE);
                    instance.mWebView.resumeTimers();
                    instance.mWebView.requestFocus();
                    instance.mBackButton.setVisibility(
                            (instance.mBackButtonVis) ? View.VISIBLE : View.GONE);
                }
            }
        });
    }

    /**
     * Reports the flag last set by setVisible.
     */
    public boolean isWebViewRelease() {
        return mWebViewRelease;
    }

    /**
     * The flag is stored even with no WebView; setVisible or leaveInactive apply it later.
     */
    public static void setBackButtonVisible(int tag, final boolean visible) {
        m_activity.runOnUiThread(new Runnable() {
            public void run() {
                instance.mBackButtonVis = visible;
                if (instance.mWebView != null) {
                    instance.mBackButton.setVisibility(
                            (instance.mBackButtonVis && instance.mWebViewVis) ? View.VISIBLE : View.GONE);
                }
            }
        });
    }

    /**
     * The version check admits API 11 and later, where View.setAlpha exists; it is reached through
     * reflection, and any failure is only printed.
     */
    public static void setOpacityWebView(int tag, final float opacity) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            m_activity.runOnUiThread(new Runnable() {
                public void run() {
                    if (instance.mWebView != null) {
                        try {
                            Method m = instance.mWebView.getClass().getMethod("setAlpha", float.class);
                            m.invoke(instance.mWebView, opacity);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    /**
     * Places mView in the dialog at the given rectangle and sizes the back button as if the screen
     * were a 1334x750 layout scaled to fit. For 2400x1080 the ratio is 2.22, above 1.78, so
     * scaledWidth is 1080*1334/750 = 1920.96, the width is (int)(1.44*139) = 200, and the height
     * is (int)(200/139*92) = 132. For 1334x1000 it takes the width branch and gives 139x92.
     */
    public static void setWebViewRect(int tag, final int left, final int top, final int maxWidth, final int maxHeight) {
        m_activity.runOnUiThread(new Runnable() {
            public void run() {
                if (instance.mWebView != null) {
                    instance.mWebViewDialog.setContentView(instance.mView, left, top, maxWidth, maxHeight);

                    // When maxHeight is 0 the ratio is Infinity, the first branch is taken, and
                    // the button gets zero size.
                    double screenAspectRatio = (double) maxWidth / (double) maxHeight;
                    double backButtonWidth = 139.0;
                    double backButtonHeight = 92.0;
                    double guiWidth = 1334.0;
                    double guiHeight = 750.0;
                    double guiAspectRatio = guiWidth / guiHeight;

                    double scaledWidth;

                    if (screenAspectRatio > guiAspectRatio) {
                        scaledWidth = maxHeight * guiWidth / guiHeight;
                    } else {
                        scaledWidth = maxWidth;
                    }

                    int buttonWidth = (int) (scaledWidth / guiWidth * backButtonWidth);
                    // The height is derived from the truncated width, so the aspect ratio can
                    // drift by a pixel.
                    int buttonHeight = (int) (buttonWidth / backButtonWidth * backButtonHeight);

                    instance.mBackButton.getLayoutParams().width = buttonWidth;
                    instance.mBackButton.getLayoutParams().height = buttonHeight;
                }
            }
        });
    }

    /**
     * A null scheme is stored as an empty string.
     */
    public static void setJavascriptInterfaceScheme(int tag, final String scheme) {
        m_activity.runOnUiThread(new Runnable() {
            public void run() {
                instance.mJSScheme = (scheme != null) ? scheme : "";
            }
        });
    }

    public static void loadHTMLString(int tag, final String data, final String baseUrl) {
        m_activity.runOnUiThread(new Runnable() {
            public void run() {
                if (instance.mWebView != null) {
                    // Null MIME type and encoding leave the WebView defaults in place, and the
                    // history URL is left unset.
                    instance.mWebView.loadDataWithBaseURL(baseUrl, data, null, null, null);
                }
            }
        });
    }

    public static void loadUrl(int tag, final String url, final boolean cleanCachedData) {
        m_activity.runOnUiThread(new Runnable() {
            public void run() {
                if (instance.mWebView != null) {
                    // The cache mode stays in the settings, so it also applies to later loads
                    // until another loadUrl call changes it.
                    instance.mWebView.getSettings().setCacheMode(cleanCachedData ? WebSettings.LOAD_NO_CACHE : WebSettings.LOAD_DEFAULT);
                    instance.mWebView.loadUrl(url);
                }
            }
        });
    }

    public static void loadFile(int tag, final String filePath) {
        m_activity.runOnUiThread(new Runnable() {
            public void run() {
                if (instance.mWebView != null) {
                    instance.mWebView.loadUrl(filePath);
                }
            }
        });
    }

    public static void stopLoading(int tag) {
        m_activity.runOnUiThread(new Runnable() {
            public void run() {
                if (instance.mWebView != null) {
                    instance.mWebView.stopLoading();
                }
            }
        });
    }

    /**
     * Builds a single Set-Cookie style string; for example, key "sid", value "1", domain "a.com"
     * and path "/" give "sid=1; Domain=a.com; Path=/". flush writes cookies to persistent storage.
     * Nothing is set while no WebView exists.
     */
    public static void syncCookie(int tag, final String key, final String value, final String domain, final String path ) {
        m_activity.runOnUiThread(new Runnable() {
            public void run() {
                if (instance.mWebView != null) {
                    CookieManager cookieManager = CookieManager.getInstance();
                    cookieManager.setAcceptCookie(true);

                    cookieManager.setCookie(domain, key + "=" + value + "; Domain=" + domain + "; Path=" + path);
                    cookieManager.flush();
                }
            }
        });
    }

    public static void reload(int tag) {
        m_activity.runOnUiThread(new Runnable() {
            public void run() {
                if (instance.mWebView != null) {
                    instance.mWebView.reload();
                }
            }
        });
    }

    public static void goBack(int tag) {
        m_activity.runOnUiThread(new Runnable() {
            public void run() {
                if (instance.mWebView != null) {
                    instance.mWebView.goBack();
                }
            }
        });
    }

    /**
     * Blocks the caller for at most 200 ms waiting for the UI thread. If the answer is not ready
     * in time, or the wait is interrupted, it returns false. Called on the UI thread,
     * runOnUiThread runs the check immediately.
     */
    public static boolean canGoBack(int tag) {
        if (instance.mWebView == null) {
            return false;
        }

        CountDownLatch countdown = new CountDownLatch(1);
        boolean[] checkBack = new boolean[1];
        checkBack[0] = false;
        m_activity.runOnUiThread(new CanGoBackRunnable(countdown, checkBack, instance.mWebView));
        try {
            countdown.await(200, TimeUnit.MILLISECONDS);
        } catch (InterruptedException ex) {
            checkBack[0] = false;
        }

        return checkBack[0];
    }

    /**
     * mBackGroundColor is not updated, so a WebView created later starts with the default color
     * again.
     */
    public static void setBackgroundColor(int tag, final int bgColor) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            m_activity.runOnUiThread(new Runnable() {
                public void run() {
                    if (instance.mWebView != null) {
                        instance.mWebView.setBackgroundColor(bgColor);
                    }
                }
            });
        }
    }

    public static void goForward(int tag) {
        m_activity.runOnUiThread(new Runnable() {
            public void run() {
                if (instance.mWebView != null) {
                    instance.mWebView.goForward();
                }
            }
        });
    }

    /**
     * Works like canGoBack: it waits up to 200 ms for the UI thread and falls back to false.
     */
    public static boolean canGoForward(int tag) {
        if (instance.mWebView == null) {
            return false;
        }
        CountDownLatch countdown = new CountDownLatch(1);
        boolean[] checkForward = new boolean[1];
        checkForward[0] = false;
        m_activity.runOnUiThread(new CanGoForwardRunnable(countdown, checkForward, instance.mWebView));
        try {
            countdown.await(200, TimeUnit.MILLISECONDS);
        } catch (InterruptedException ex) {
            checkForward[0] = false;
        }
        return checkForward[0];
    }

    /**
     * Runs the script as a javascript: URL, so no result is returned; shouldOverrideUrlLoading
     * lets such URLs through.
     */
    public static void evaluateJS(int tag, final String js) {
        m_activity.runOnUiThread(new Runnable() {
            public void run() {
                if (instance.mWebView != null) {
                    instance.mWebView.loadUrl("javascript:" + js);
                }
            }
        });
    }

    /**
     * Only toggles zoom support; page layout settings are left unchanged.
     */
    public static void setScalesPageToFit(int tag, final boolean scalesPageToFit) {
        m_activity.runOnUiThread(new Runnable() {
            public void run() {
                if (instance.mWebView != null) {
                    instance.mWebView.getSettings().setSupportZoom(scalesPageToFit);
                }
            }
        });
    }
};
