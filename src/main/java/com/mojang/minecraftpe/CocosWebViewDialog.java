/*
 * Hosts a view in a full-screen translucent dialog that hides the system bars, places the view at
 * a given pixel rectangle, and passes single-pointer touches on the dialog to native code. The
 * window flags are set at construction and set again on every show. Touch forwarding runs only
 * while CocosWebView.getInstance() reports its web view as not released.
 */
package com.mojang.minecraftpe;

import android.app.Activity;
import android.app.Dialog;
import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

class CocosWebViewDialog extends Dialog {

    private Activity m_activity;

    public CocosWebViewDialog(Activity context) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        m_activity = context;
        setCanceledOnTouchOutside(false); // Keep the dialog open when touched outside
        updateWindow();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches are forwarded only while the singleton's web view is alive, but
        // super.onTouchEvent runs either way, so the dialog's default handling is kept.
        if (!CocosWebView.getInstance().isWebViewRelease()) {
            // Masking drops the pointer index bits, so a second finger's ACTION_POINTER_DOWN or
            // ACTION_POINTER_UP lands in default and is ignored; only pointer 0's id and the
            // event's primary coordinates are sent.
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN: {
                    final float x = event.getX();
                    final float y = event.getY();
                    // Native action codes are 0 for down, 1 for move and 2 for up, and a cancel is
                    // reported as an up.
                    onTouchExt(0, event.getPointerId(0), x, y);
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    final float x = event.getX();
                    final float y = event.getY();
                    onTouchExt(1, event.getPointerId(0), x, y);
                    break;
                }
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP: {
                    final float x = event.getX();
                    final float y = event.getY();
                    onTouchExt(2, event.getPointerId(0), x, y);
                    break;
                }
                default:
                    break;
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void show() {
        // Re-applies the immersive flags before each display, so every showing gets them, not just
        // the first.
        updateWindow();
        super.show();
    }

    public void setContentView(View view, int x, int y, int width, int height) {
        // The WRAP_CONTENT values are overwritten below, and with LEFT|TOP gravity the margins act
        // as an offset: x=100, y=50 puts the view's corner 100 px right of and 50 px below the
        // window's top-left.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.leftMargin = x;
        params.topMargin = y;
        params.width = width;
        params.height = height;
        params.gravity = Gravity.LEFT | Gravity.TOP;
        super.setContentView(view, params);
    }

    private void updateWindow() {
        Window dialogWindow = getWindow();
        // IMMERSIVE_STICKY exists only from API 19, so older devices get the same set without it.
        final int flag = Build.VERSION.SDK_INT >= 19 ?
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                : View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN;

        dialogWindow.getDecorView().setSystemUiVisibility(flag);

        // Display cutout modes exist from API 28, and SHORT_EDGES lets the window lay out into the
        // cutout on the screen's short edges.
        if (Build.VERSION.SDK_INT >= 28) {
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            dialogWindow.setAttributes(lp);
        }
    }

    /**
     * Implemented in the loaded native library; it receives the action code, the pointer id and
     * the event coordinates.
     */
    private static native void onTouchExt(int action, int pointerId, float x, float y);

}
