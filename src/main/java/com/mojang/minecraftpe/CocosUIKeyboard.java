/*
 * Bridges native code to the Android soft keyboard through two input paths, a full-width
 * AlertDialog holding editText and a floating CocosUIKeyboardBox placed in its own Dialog at
 * caller-given coordinates. After construction, initialize() publishes the instance and registers
 * the natives. showInputView picks the floating box when it gets a positive width and height, and
 * the full-width dialog otherwise. onGlobalLayout turns the visible window frame into a keyboard
 * height, reports it through OnHeightChanged and closes both paths when it drops to zero. Whether
 * mEditText is null decides which path inputFinish, closeInputView and setEditTextString act on,
 * and the static mInputViewHeight holds the last reported height, with zero meaning closed.
 */
package com.mojang.minecraftpe;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.DisplayCutout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.mc.honor.R;

import java.util.Timer;
import java.util.TimerTask;

public class CocosUIKeyboard {
    /**
     * Root of the full-width input layout; it is measured at construction to seed
     * mInitViewMeasureHeight and again each time the dialog is shown.
     */
    private RelativeLayout linearLayout;

    /**
     * Full-width dialog that holds editText; it is built once in initInputView and reused for
     * every showInputView call that has no positive size.
     */
    private AlertDialog mInputViewDialog = null;
    private EditText editText;

    /**
     * Floating edit box of the active createEditBox call. While it is non-null, text, finish and
     * selection calls go to it instead of editText, and closeEditBox sets it back to null.
     */
    private CocosUIKeyboardBox mEditText = null;
    /**
     * Non-null from createEditBox until closeEditBox runs, and while it is set, showInputView
     * refuses to open another input.
     */
    private Dialog mEditTextDialog = null;
    private View	 mEditTextView = null;
    private ViewGroup mEditTextViewGroup = null;
    /**
     * Extra vertical offset from the caller that onGlobalLayout adds to the keyboard height when
     * it moves a multi-line box.
     */
    private int mEditTextDH = 0;
    /**
     * The nTop passed to createEditBox, kept so the box can be placed again relative to the
     * keyboard.
     */
    private int mEditTextTop = 0;

    /**
     * Left and right edges of the last visible display frame, read back through getKeyboardLeft
     * and getKeyboardRight.
     */
    private int mKeyboardLeft = 0;
    private int mKeyboardRight = 0;

    // editbox的类型
    private boolean mEditTextType = false;

    /**
     * Raised only while onGlobalLayout re-adds the edit box, so a zero height reported during that
     * re-layout is not taken as the keyboard closing.
     */
    private boolean mIgnoreHeightChange = false;

    // 列表输入法的高度有时会延迟改变，这个用来插队获取开始的状态
    private boolean mIsFirstOpen = false;
    /**
     * Set from bit 0x4 of the showInputView flags. When false, editor actions are not treated as
     * finishing input and the input type gains the multi-line flag.
     */
    private boolean mIsSingleLine = true;
    /**
     * Measured height of linearLayout at construction, doubled to size the dialog window for
     * multi-line input.
     */
    private int mInitViewMeasureHeight = 0;

    /**
     * Callbacks into native code. OnHeightChanged gets pixels and isClose; layout, cancel and
     * touch closures pass true, while inputFinish and closeInputView pass false.
     */
    public static native void OnTextChanged(String text);
    public static native void OnHeightChanged(float y, boolean isClose);
    public static native void OnInputFinish(String text, boolean canceled);
    public static native void NativeRegisterClass();

    /**
     * Static, so the latest constructed instance replaces the activity every other instance uses.
     */
    private static Activity m_activity = null;
    private View mView;
	
    /**
     * Input modes that getInputType maps to Android input types.
     */
    static final int TYPE_NUMBER = 1;
    static final int TYPE_ALPHABET = 2;
    static final int TYPE_ALPHANUMERIC = 3;
    static final int TYPE_EMAILADDRESS = 4;
    static final int TYPE_PASSWORD = 5;

    // Launching activity need to set here..
    public CocosUIKeyboard(Activity activity){
        this.m_activity = activity;
        initInputView();
        initEditBox();
    }
    /**
     * Assigned only in initialize(), so getInstance logs an error and returns null until then.
     */
    public static CocosUIKeyboard instance;
    
    public static CocosUIKeyboard getInstance()
    {
        if (instance == null) {
            Log.e("CocosUIKeyboard", "instance is null");
        }
        return instance;
    }

    public void initialize()
    {
        this.instance = this;
        NativeRegisterClass();
    }

    /**
     * Last keyboard height passed to native code, shared statically; the cancel, touch and finish
     * paths reset it to zero. mMaxInputViewHeight is the largest height seen so far and serves as
     * the fallback for the models listed below.
     */
    private static int mInputViewHeight = 0;
    private static int mMaxInputViewHeight = 0;
    public void onGlobalLayout()
    {
        Rect r = new Rect();

        // decorview是window中的最顶层view，可以从window中通过getDecorView获取到decorview。
        // 通过decorview获取到程序显示的区域，包括标题栏，但不包括状态栏。

        View decorView = this.m_activity.getWindow().getDecorView();

        // The visible display frame leaves out the area the soft keyboard covers, so its height
        // shrinks when the keyboard opens.
        decorView.getWindowVisibleDisplayFrame(r);

        // 获取屏幕的高度
        int screenHeight = decorView.getRootView().getHeight();

        // 计算键盘高度,软件盘弹出和收起状态，某些手机会有差异
        int keyboardHeight = screenHeight - r.height();

        // 针对V2049A手机第一次键盘高度会是0这个机型判断处理
        if (((Build.MODEL.equals("V2056A") || Build.MODEL.equals("V2049A") || Build.MODEL.equals("V2164KA")) && mIsFirstOpen && mInputViewHeight <= 0) && (keyboardHeight == 0)) {
            if (mMaxInputViewHeight > 0) {
                keyboardHeight = mMaxInputViewHeight;
            }
        }

        // 针对Pixel 4a/Pixel 5机型，过小的键盘高度视为收起
        if (Build.MODEL.equals("Pixel 4a") || Build.MODEL.equals("Pixel 5")) {
            // With 840 stored and a reading of 40, the height becomes 0 and the keyboard is
            // treated as closed. Readings from 45 up, or readings when nothing larger is stored,
            // pass through unchanged.
            if ((keyboardHeight > 0) && (keyboardHeight <= 44) && mInputViewHeight > keyboardHeight) {
                keyboardHeight = 0;
            }
        }

        // Cleared after the first pass, so the model fallback above applies once per showInputView
        // call.
        mIsFirstOpen = false;

        // Recorded before the early returns, so the edges stay current even when the height has
        // not changed.
        if (keyboardHeight >= 0) {
            mKeyboardLeft = r.left;
            mKeyboardRight = r.right;
        }

        // An unchanged height sends no callback, so native code hears each change once.
        if (keyboardHeight == mInputViewHeight || keyboardHeight < 0) {
            return;
        }

        // 当前状态强制为收起键盘，同时键盘高度也为0，就忽略
        if (mIgnoreHeightChange && keyboardHeight == 0){
            return;
        }

        // 之前的键盘高度为0，同时当前高度小于100，就忽略
        if (mInputViewHeight <= 0 && keyboardHeight < 100) {
            return;
        }

        // 将当前高度记住
        mInputViewHeight = keyboardHeight;
        if (keyboardHeight > mMaxInputViewHeight) {
            mMaxInputViewHeight = keyboardHeight;
        }

        // A zero height closes whichever path is open, after telling native code that the keyboard
        // closed.
        if (keyboardHeight == 0) {
            OnHeightChanged(keyboardHeight, true);

            if (this.mEditText != null) {
                closeEditBox();
            }

            if (mInputViewDialog != null) {
                mInputViewDialog.cancel();
            }

        }
        else {
            // Only a box created with isMultiLine true is moved. Other boxes keep the position set
            // in createEditBox.
            if (this.mEditText != null && this.mEditTextType)
            {
                // 重新布局期间屏蔽高度变化
                this.mIgnoreHeightChange = true;
                
                // Both views are detached before they are added again, because Android throws if
                // addView gets a view that still has a parent.
                ViewGroup vg = (ViewGroup)this.mEditText.getParent();
                if (vg != null)
                    vg.removeView(this.mEditText);
                vg = (ViewGroup)this.mEditTextView.getParent();
                if (vg != null)
                    vg.removeView(this.mEditTextView);
                // Space left between the box top and the keyboard plus dh. With top 1200, dh 100,
                // keyboard 800 and box height 160, offset is 300, so topMargin is 1200-40-900 =
                // 260. A negative offset pins the margin at -height/4, here -40.
                int offset = this.mEditTextTop - (this.mEditTextDH + keyboardHeight);
                if (offset < 0)
                {
                    // 屏幕显示不下了，弹出框紧挨着键盘上方
                    this.mLayoutParams.topMargin = -this.mLayoutParams.height / 4;
                }
                else
                    this.mLayoutParams.topMargin = this.mEditTextTop - this.mLayoutParams.height / 4 - (this.mEditTextDH + keyboardHeight);
                // Re-adding with the shared mLayoutParams applies the new topMargin, and focus is
                // requested again because the view was detached.
                this.mEditTextViewGroup.addView(this.mEditText, this.mLayoutParams);
                this.mEditTextDialog.setContentView(this.mEditTextView, this.mLayoutParams);
                this.mEditText.requestFocus();

                this.mIgnoreHeightChange = false;
            }
            // Sent after any re-layout, so native code sees the height once the box has moved.
            OnHeightChanged(keyboardHeight, false);
        }
    }

    /**
     * Builds the full-width dialog once, wiring its text, clear and editor listeners and its show
     * and cancel behaviour.
     */
    private void initInputView(){
    	mView = LayoutInflater.from(this.m_activity).inflate(R.layout.cocosui_inputview, null);
    	linearLayout = mView.findViewById(R.id.linearlayout);
        linearLayout.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mInitViewMeasureHeight = linearLayout.getMeasuredHeight();
        
    	editText = mView.findViewById(R.id.edit_text);
    	editText.setOnEditorActionListener(new TextView.OnEditorActionListener()
    	{
            @Override
            public boolean onEditorAction(TextView v, int actionID, KeyEvent event)
            {
                Log.d("initInputView", String.format("actionId: %d", actionID));
                // Send, Done, None, Go and IME_NULL (which a hardware Enter produces) finish
                // single-line input. Returning false in multi-line mode lets the editor insert the
                // newline.
                if (mIsSingleLine) {
                    if( actionID == EditorInfo.IME_ACTION_SEND ||
                        actionID == EditorInfo.IME_ACTION_DONE ||
                        actionID == EditorInfo.IME_ACTION_NONE ||
                        actionID == EditorInfo.IME_ACTION_GO ||
                        actionID == EditorInfo.IME_NULL)
                    {
                        inputFinish();
                        return true;
                    }
                }
                return false;
            }
    	});
    	
    	editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				// Every edit, including setText from showInputView and the clear button, forwards
				// the whole current text.
				OnTextChanged(editText.getText().toString());
			} 
        });  
    	
    	ImageButton clearTxt = mView.findViewById(R.id.clear_txt);
    	clearTxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing goes through the text watcher, so native code receives the empty
				// string.
				editText.setText("");
			}
		});
    	
    	AlertDialog.Builder builder = new AlertDialog.Builder(this.m_activity, R.style.CocosUIAlertDialogStyle)
    	.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Cancelling by touch outside, back key, or cancel() from code all report a closed
				// keyboard and reset the stored height. The keyboard is then hidden 10 ms later
				// from a Timer task.
				OnHeightChanged(0, true);
				mInputViewHeight = 0;
				Timer timer = new Timer();
			    timer.schedule(new TimerTask() {
			        @Override
			        public void run() {
			            timer.cancel();
			            InputMethodManager manager = (InputMethodManager) m_activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
			            manager.hideSoftInputFromWindow(mView.getWindowToken(), 0);
			        }
			    }, 10);
			}
		});
      builder.setCancelable(true);
      mInputViewDialog = builder.create();
      mInputViewDialog.setOnShowListener(new DialogInterface.OnShowListener() {
		@Override
		public void onShow(DialogInterface dialog) {
			InputMethodManager manager = (InputMethodManager) m_activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
			// showSoftInput is paired with a forced toggle when the dialog appears.
			manager.showSoftInput(editText, 0);
			manager.toggleSoftInputFromWindow(mView.getWindowToken(), InputMethodManager.SHOW_FORCED, 1);
		}
      });
      // Zero spacing lets the inflated layout fill the dialog with no AlertDialog padding.
      mInputViewDialog.setView(mView, 0,0,0,0);
      mInputViewDialog.setCanceledOnTouchOutside(true);
    }
    
    private void initEditBox()
    {
    	// The container layout is inflated once. Each createEditBox adds its new box to
    	// mEditTextViewGroup, and closeEditBox detaches it again.
    	this.mEditTextView = LayoutInflater.from(this.m_activity).inflate(R.layout.cocosui_inputview2, null);
    	this.mEditTextViewGroup = this.mEditTextView.findViewById(R.id.layout);
    }
    
    /**
     * Acts on the floating box when one exists, otherwise on editText. Both branches report height
     * 0 with isClose false, pass the text with canceled true, and reset the stored height before
     * closing.
     */
    private void inputFinish()
    {
        if (this.mEditText != null) {
            OnHeightChanged(0, false);
            if( mEditText.getText() != null)
            	OnInputFinish(mEditText.getText().toString(), true);
            mInputViewHeight = 0;
            closeEditBox();
        }
    	else{
            OnHeightChanged(0, false);
            if( editText.getText() != null)
            	OnInputFinish(editText.getText().toString(), true);
            mInputViewHeight = 0;
            // cancel() also runs the dialog's cancel listener, so native code next gets
            // OnHeightChanged(0, true) and the keyboard is hidden.
            mInputViewDialog.cancel();
    	}
    }
    
    /**
     * Runs later on the UI thread, so mEditText and mEditTextDialog stay set until the posted task
     * executes. It hides the keyboard, detaches both views so they can be added again, then clears
     * the fields so the other methods fall back to editText.
     */
    public void closeEditBox()
    {
        m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mEditTextDialog != null)
                {
                    InputMethodManager manager = (InputMethodManager) m_activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                    manager.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
                    ViewGroup vg = (ViewGroup)CocosUIKeyboard.this.mEditText.getParent();
                    if (vg != null)
                        vg.removeView(CocosUIKeyboard.this.mEditText);
                    vg = (ViewGroup)CocosUIKeyboard.this.mEditTextView.getParent();
                    if (vg != null)
                        vg.removeView(CocosUIKeyboard.this.mEditTextView);
                    mEditTextDialog.cancel();
                    mEditTextDialog = null;
                    mEditText = null;
                }
            }
        });
    }

    /**
     * Shared between createEditBox, which builds it, and onGlobalLayout, which changes its
     * topMargin.
     */
    private FrameLayout.LayoutParams mLayoutParams = null;
    /**
     * mEditTextDH, mEditTextType and mEditTextTop are stored at once on the calling thread. The
     * dialog and box are built in a task posted to the UI thread.
     */
    public void createEditBox(final String pszText, final String hintText, final int nLeft, final int nTop, final int nWidth, final int nHeight, final int nColor,
                              final int imeOptions, final int maxLength, int inputType, int dh, boolean isMultiLine) {

        this.mEditTextDH = dh;
        this.mEditTextType = isMultiLine;
        int nDefFontSize = nHeight;
        mEditTextTop = nTop;
    	Log.d("createEditBox", String.format("%d - %d", nWidth, nHeight));
    	this.m_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
			    // Touches the window's views do not consume, that is taps outside the box, close
			    // it and report the keyboard as closed.
			    mEditTextDialog = new Dialog(m_activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen) {
			        @Override
			        public boolean onTouchEvent(MotionEvent event) {
                        OnHeightChanged(0, true);
                        mInputViewHeight = 0;
                        closeEditBox();
                        return true;
			        }
			    };
                CocosUIKeyboard.this.mEditTextDialog.setCanceledOnTouchOutside(true);

                Window g_window = CocosUIKeyboard.this.mEditTextDialog.getWindow();
				
				mEditText = new CocosUIKeyboardBox(m_activity.getApplicationContext());
				mEditText.setFocusable(true);
		        mEditText.setFocusableInTouchMode(true);
				mEditText.setBackgroundColor(0);
				mEditText.setSingleLine(mIsSingleLine);
				// returnType 1, 2 and 3 select Send, None and Go, and any other value selects
				// Done. The two flags stop the IME from opening its own full-screen editor.
				if (imeOptions == 1) {
                    mEditText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_FLAG_NO_FULLSCREEN | EditorInfo.IME_ACTION_SEND);
                }
                else if (imeOptions == 2) {
                    mEditText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_FLAG_NO_FULLSCREEN | EditorInfo.IME_ACTION_NONE);
                }
                else if (imeOptions == 3) {
                    mEditText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_FLAG_NO_FULLSCREEN | EditorInfo.IME_ACTION_GO);
                }
                else {
                    mEditText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_FLAG_NO_FULLSCREEN | EditorInfo.IME_ACTION_DONE);
                }
                mEditText.setInputType(inputType);
                // A maxLength of zero or less leaves the length unlimited.
                if (maxLength > 0) {
                    mEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
                }
                mEditText.setPadding(0, 0, 0, 0);
				// Text size is in pixels, 2 below the height the caller gave.
				mEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, nDefFontSize - 2);
				// 颜色按 RGBA 传入
				mEditText.setTextColor(Color.argb(nColor & 255, nColor >> 24 & 255, nColor >> 16 & 255, nColor >> 8 & 255));
				mEditText.addTextChangedListener(new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
					}
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}
					@Override
					public void afterTextChanged(Editable s) {
						if (mEditText.getText() != null)
							OnTextChanged(mEditText.getText().toString());
					} 
				});
				mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener()
			    {
	                @Override
	                public boolean onEditorAction(TextView v, int actionID, KeyEvent event)
	                {
                        Log.d("initInputView", String.format("actionId: %d", actionID));
                        // Same rules as the full-width editor, except IME_NULL is not taken as
                        // finishing input.
                        if (mIsSingleLine) {
                            if (actionID == EditorInfo.IME_ACTION_SEND ||
                                    actionID == EditorInfo.IME_ACTION_DONE ||
                                    actionID == EditorInfo.IME_ACTION_NONE ||
                                    actionID == EditorInfo.IME_ACTION_GO) {
                                inputFinish();
                                return true;
                            }
                        }
                        return false;
	                }
			    });
				
				mEditText.setHint(hintText);
                // The watcher is attached first, so this initial text is also sent to
                // OnTextChanged.
                mEditText.setText(pszText);
				
				// Moves the caret to the end of any initial text.
				if (mEditText.getText() != null && mEditText.getText().toString().length() > 0)
                    mEditText.setSelection(mEditText.getText().toString().length());
                mLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                mLayoutParams.leftMargin = nLeft;
                // The box is centred on nTop and twice as tall as nHeight. With nTop 500 and
                // nHeight 60 that gives topMargin 470 and height 120.
                mLayoutParams.topMargin = nTop - nHeight / 2; //按钮中点向上半个偏移
                mLayoutParams.width = nWidth;
                mLayoutParams.height = nHeight * 2; // 增加高度留下键盘类型空间
                mLayoutParams.gravity = Gravity.START | Gravity.TOP;
				mEditTextViewGroup.addView(mEditText, mLayoutParams);
				mEditTextDialog.setContentView(mEditTextView, mLayoutParams);

				mEditTextDialog.setOnShowListener(new DialogInterface.OnShowListener() {
					@Override
					public void onShow(DialogInterface dialog) {
						InputMethodManager manager = (InputMethodManager) m_activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                        manager.showSoftInput(mEditText, 0);
					}
				});
				
				// Asks for the keyboard whenever this window has focus.
				g_window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
				mEditText.requestFocus();
				mEditTextDialog.show();
			}
    	});
    }
    
    /**
     * Flag bit 0x4 sets single-line mode and 0x8 turns off suggestions. The low two bits are 0 to
     * show the field, 3 to mark the box as multi-line, and any other non-zero value to move the
     * full-width dialog off screen. Flags 12 give a visible single-line field with no suggestions.
     * Returns false only when a floating box is already open.
     */
    public boolean showInputView(final String pszText, 
    		 final String hintText,
    		 final int inputMode,
    		 final int returnType,
    		 final int maxLength,
    		 final int flags,
    		 final int nLeft, final int nTop, final int nWidth, final int nHeight, int dh, int nColor){
    	// Only the floating box blocks a second call; an open full-width dialog does not.
    	if (mEditTextDialog != null) {
    		Log.e("showInputView", "Cannot show input view more than once.");
            return false;
        }

    	int nImeOption = getInputType(inputMode);
    	mIsSingleLine = (flags & 0x4) != 0;
    	int onlyTextHint = flags & 3;
    	boolean needShowEditText = (onlyTextHint == 0);
		if (!mIsSingleLine) {
			nImeOption |= InputType.TYPE_TEXT_FLAG_MULTI_LINE;
		}
		if ((flags & 8) != 0) {
			nImeOption |= InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
		}

    	final int inputType = nImeOption;

		// Set before either path opens so the first onGlobalLayout pass can use the model
		// fallback.
		mIsFirstOpen = true;
    	// returnType is passed on as imeOptions, and onlyTextHint 3 becomes isMultiLine.
    	if (nWidth > 0 && nHeight > 0) {
    		createEditBox(pszText, hintText, nLeft, nTop, nWidth, nHeight, nColor, returnType, maxLength, inputType, dh, onlyTextHint == 3);
    	}
    	else {
	    	this.m_activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
                    // The cutout insets are taken off the window width so the field avoids the
                    // notch.
                    final Rect r = getSafeInsetLeftRight();
					Window g_window = mInputViewDialog.getWindow();
					g_window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
					mInputViewDialog.show();
                    linearLayout.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

					// Window attributes are changed after show() and applied with setAttributes.
					WindowManager.LayoutParams wl = g_window.getAttributes();
					wl.gravity = Gravity.TOP;
					wl.x = 0;
					// 不显示输入框时移出屏幕
					wl.y = (needShowEditText?0:-10000);

					if (!mIsSingleLine) {
						// Multi-line input doubles the height measured at construction;
						// single-line input wraps its content.
						wl.height = mInitViewMeasureHeight * 2;
					}
					else {
						wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
					}
					wl.dimAmount = 0.0f;
					DisplayMetrics dm = new DisplayMetrics();
					CocosUIKeyboard.this.m_activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
					// For example, 2400 px wide with a 80 px left inset gives a 2320 px window.
					wl.width = dm.widthPixels - r.left - r.right;
					wl.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_DIM_BEHIND;
					g_window.setAttributes(wl);
					
					if (returnType == 1) {
                        editText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_FLAG_NO_FULLSCREEN | EditorInfo.IME_ACTION_SEND);
                    }
                    else if (returnType == 2) {
                        editText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_FLAG_NO_FULLSCREEN | EditorInfo.IME_ACTION_NONE);
                    }
                    else if (returnType == 3) {
                            editText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_FLAG_NO_FULLSCREEN | EditorInfo.IME_ACTION_GO);
                    }
                    else {
                            editText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_FLAG_NO_FULLSCREEN | EditorInfo.IME_ACTION_DONE);
                    }

					editText.setHint(hintText);
					// setText fires the watcher, so native code gets the initial text before any
					// typing.
					editText.setText(pszText);
					if( editText.getText() != null && editText.getText().toString().length() > 0)
						editText.setSelection(editText.getText().toString().length());
					editText.setInputType(inputType);
					editText.requestFocus();
                    if (maxLength > 0) {
                        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
                    }
                    editText.setSingleLine(mIsSingleLine);
				}
	    	});
    	}
		return true;
    }
    
    /**
     * Returns false, doing nothing, when the stored height is zero. Otherwise it reports height 0
     * with isClose false and the text with canceled true, then closes whichever path is open.
     */
    public boolean closeInputView(){
    	if (mEditTextDialog != null) {
            if( mInputViewHeight == 0)
            	return false;
            OnHeightChanged(0, false);
            mInputViewHeight = 0;
            if( mEditText.getText() != null)
            	OnInputFinish(mEditText.getText().toString(), true);
            closeEditBox();
        }
    	else{
    		if( mInputViewHeight == 0)
            	return false;
            OnHeightChanged(0, false);
            mInputViewHeight = 0;
			OnInputFinish(editText.getText().toString(), true);
			// As in inputFinish, cancel() then runs the cancel listener, which reports isClose
			// true and hides the keyboard.
			mInputViewDialog.cancel();
        }
    	return true;
    }

    /**
     * Left edge of the last visible frame, or 0 before any layout pass.
     */
    public int getKeyboardLeft()
    {
        return mKeyboardLeft;
    }
    public int getKeyboardRight()
    {
        return mKeyboardRight;
    }

    /**
     * On API 28 and above the result holds the cutout's left and right safe insets. Otherwise, or
     * with no cutout, it is an empty Rect with both set to 0.
     */
    public Rect getSafeInsetLeftRight()
    {
        Rect safeInsetRect = new Rect();
        if (Build.VERSION.SDK_INT >= 28) {
            final DisplayCutout displayCutout = this.m_activity.getWindow().getDecorView().getRootWindowInsets().getDisplayCutout();

            if (displayCutout == null) {
                return safeInsetRect;
            }
            else {
                safeInsetRect.left = displayCutout.getSafeInsetLeft();
                safeInsetRect.right = displayCutout.getSafeInsetRight();
                return safeInsetRect;
            }
        }

        return safeInsetRect;
    }

    /**
     * Indices are clamped to the text length, so "abc" with start -1 and end 10 selects 0 to 3,
     * and again to the length that the field keeps after its length filter. The floating box takes
     * priority over editText.
     */
    public void setEditTextString(final String text, final String hint, final int nStart, final int nEnd)
    {
        final int tmpStart = Math.min(Math.max(0, nStart),text.length());
        final int tmpEnd = Math.min(Math.max(0, nEnd),text.length());
        this.m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mEditText != null) {
                    mEditText.setText(text);
                    mEditText.setHint(hint);
                    mEditText.setSelection(Math.min(tmpStart, mEditText.length()), Math.min(tmpEnd, mEditText.length()));
                }
                else if (editText != null){
                    editText.setText(text);
                    editText.setHint(hint);
                    editText.setSelection(Math.min(tmpStart, editText.length()), Math.min(tmpEnd, editText.length()));
                }
            }
        });
    }

    /**
     * Alphabet and alphanumeric both map to plain text, and an unknown mode also falls back to
     * plain text.
     */
    private int getInputType(int mode)
	{
		switch (mode)
		{
			case TYPE_NUMBER:
                return InputType.TYPE_CLASS_NUMBER;

			case TYPE_ALPHABET:
				return InputType.TYPE_CLASS_TEXT;

			case TYPE_ALPHANUMERIC:
				return InputType.TYPE_CLASS_TEXT;

			case TYPE_EMAILADDRESS:
				return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;

			case TYPE_PASSWORD:
				return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
		}

		return InputType.TYPE_CLASS_TEXT;
	}
}
