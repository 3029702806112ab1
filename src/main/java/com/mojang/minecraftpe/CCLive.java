/*
 * Bridges an IjkMediaPlayer video player to native code. The native side calls initialize, which
 * sets the static instance and registers the class, and then calls StartLive or
 * StartLiveWithLocalVideo to create a single player. That player decodes either in hardware into
 * an OES texture, or in software into a texture id or raw YUV frames. Player events reach native
 * code as "android:..." strings through OnNotify, raw frames through NativeOnFrameRawData and
 * bitrate lists through OnVbrsUpdate. Redraw requests set the static updated flag, which
 * UpdateFrame consumes. A null mPlayer means no session, and StopLive releases the player and
 * clears the pause state.
 */
package com.mojang.minecraftpe;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.util.Log;

import java.nio.ByteBuffer;
import java.util.List;

import tv.danmaku.cc.media.player.IMediaPlayer;
import tv.danmaku.cc.media.player.IjkMediaPlayer;

public class CCLive {
	private Activity mActivity = null;
	/**
	 * Set only by initialize. getInstance returns it even when null, after logging an error.
	 */
	public static CCLive instance = null;
	public IjkMediaPlayer mPlayer = null;
	/**
	 * Defaults to one. It is applied to the player when a local video starts and by SetLoopCount,
	 * and it is kept while no player exists so that it takes effect on the next start.
	 */
	public int mLoopCount = 1;
	public String root_path = null;
	/**
	 * Records a pause requested through Pause. onPause and onResume leave the player alone while
	 * this is set, so a user pause survives an activity resume. StopLive resets it.
	 */
	private boolean mIsPause = false;
	
    /**
     * Native method declarations.
     */
	
	/*
	 * 字段介绍
	 *
	 * yBuffer: Y分量
	 * yStride: 跨距
	 * uBuffer: U分量
	 * uStride: 跨距
	 * vBuffer: V分量
	 * vStride: 跨距
	 * width: 画面宽
	 * height: 画面高
	 * clockWise: 顺时针转向90度数（即0/90/180/270四种角度）
	 */
	public static native void NativeOnFrameRawData(Object yBuffer, int yStride, Object uBuffer, int uStride, Object vBuffer, int vStride, int width, int height, int clockWise);
	public static native int NativeOnRead(long handle,byte[] buf, int offset,int length);
    public static native void NativeOnClose();
    public static native long NativeOnGetSize();
    public static native void NativeRegisterClass();
    /**
     * Receives event strings of the form "android:<kind>" or "android:<kind>:<value>" from the
     * listeners at the end of the class.
     */
    public static native void OnNotify(String notify);
    public static native void OnVbrsUpdate(String vbrUrl,String fallbackUrl);
    public Object[] FetchMessage(){return null;}
    public int ControlLiveMsg(String message, int timestamp){return 0;}
    public String GetLiveData(){return "";};
    public int ControlLiveData(String msg){return 0;};
    
    public CCLive(Activity activity) {
        // Connect activity.
    	mActivity = activity;
    }
    
    /**
     * Returns null until initialize has run on some instance.
     */
    public static CCLive getInstance() {
    	if (instance == null) {
    		Log.e("Messiah CCLive", "instance is null");
    	}
        return instance;
    }


    /**
     * Must run before native code relies on getInstance, because this is the only place that
     * publishes the instance.
     */
    public void initialize() {
        instance = this;
        NativeRegisterClass();
    }

    /**
     * Restarts playback only when the user has not paused it. With no player it does nothing.
     */
    public void onResume() {
    	if (mPlayer == null) {
        	return;
        }
        if (!mIsPause) {
        	mPlayer.start();
        }
    }

    /**
     * Pauses only when the user has not already paused, so that mIsPause keeps its meaning across
     * the lifecycle.
     */
    public void onPause() {
    	if (mPlayer == null) {
        	return;
        }
        if (!mIsPause) {
        	mPlayer.pause();
        }
    }

    public void onDestroy() {
        StopLive();
    }
    
    /**
     * Returns true only when the preferred H264 decoder name is neither null nor empty. Both
     * outcomes are logged at error level.
     */
    public boolean IsSupportHardDec() {
    	String prefer_codec = IjkMediaPlayer.getPreferH264Decoder();
    	
    	if (prefer_codec == null) {
    		Log.e("Messiah CCLive", "IsSupportHardDec: null");
    		return false;
    	} else {
    		Log.e("Messiah CCLive", "IsSupportHardDec: " + prefer_codec);
    		if (prefer_codec.equals("")) {
    			return false;
    		} else {
    			return true;
    		}
    	}
    }
    
    /**
     * Returns 1 only when a new player was created and StartPlay was called. The result of
     * StartPlay is only logged. It returns 0 when there is no activity, when a player already
     * exists (StopLive must come first), or when an exception is thrown during setup.
     */
    public int StartLive(String url, String appID, String account, String room, String token, String startts, long openid, int textureParam, int clockWise, boolean enable_hard_dec, boolean use_rawdata) {
    	if (mActivity == null) {
    		return 0;
    	}
    	try{
            if (mPlayer == null) {
            	Log.e("Messiah CCLive", "StartLive Begin : " + textureParam);
                mPlayer = new IjkMediaPlayer();
                mPlayer.setDevMode(0);
                mPlayer.setOnReUpdateTextureListener(mOnRequestRedraw);
                mPlayer.setOnGetVbrListListener(mOnGetVideoUrlListener);
                mPlayer.setNotifyIsFreeStreamListener(mNotifyIsFreeStreamListener);
                mPlayer.setOnBufferingUpdateListener(mBufferingUpdateListener);
                mPlayer.setOnErrorListener(mErrorListener);
                mPlayer.setOnCompletionListener(mCompListener);
                mPlayer.setOnReportStatics(mActivity, mReportStaics);
            	mPlayer.setOnPreparedListener(mPrepareListener);
                mPlayer.setRawDecoderListener(mOnRawDecodeRawData);
            	// The hardware OES path needs enable_hard_dec with use_rawdata off. For example,
            	// enable_hard_dec=true with use_rawdata=true falls through to the software branch,
            	// where textureParam becomes a plain texture id and frames arrive through the
            	// raw-data listener.
            	if (enable_hard_dec && !use_rawdata) {
            		mPlayer.setHardDecodeTexture(textureParam);
                    mPlayer.setRenderSurfaceEnabled(true);
                    mPlayer.setMediaCodecEnabled(true);
                    Log.e("Messiah CCLive", "StartLive OES");
            	} else {
	          		mPlayer.setTextureId(textureParam);
	          		mPlayer.setMediaCodecEnabled(false);
	                // Converts the flag to the player's integer form: 1 when raw YUV callbacks are
	                // wanted, 0 otherwise.
	                mPlayer.setDecodeRawData(use_rawdata ? 1 : 0);
	                Log.e("Messiah CCLive", "StartLive Not OES");
	                if (use_rawdata) {
	                	Log.e("Messiah CCLive", "StartLiveWithLocalVideo Use Raw Data");
	                }
            	}
                
            	int res = mPlayer.StartPlay(url, appID, account, openid, room, token, startts, false);
            	Log.e("Messiah CCLive", "StartLive Begin res : " + res);
                return 1;
            }
        }catch(Exception e) {
        	Log.e("Messiah CCLive", "StartLive Failed");
        }
    	return 0;
    	
    }
    
    /**
     * Same setup and return rules as StartLive, but it takes only a URL. It also applies the
     * stored loop count and a frame-drop value of 1, and it registers no prepared listener, so
     * "android:prepare" is not sent from this path.
     */
    public int StartLiveWithLocalVideo(String url, int textureParam, boolean enable_hard_dec, boolean use_rawdata) {
    	if (mActivity == null) {
    		return 0;
    	}
    	try{
            if (mPlayer == null) {
            	Log.e("Messiah CCLive", "StartLiveWithLocalVideo Begin : " + url);
                mPlayer = new IjkMediaPlayer();
                mPlayer.setDevMode(0);
                mPlayer.setOnReUpdateTextureListener(mOnRequestRedraw);
                mPlayer.setOnGetVbrListListener(mOnGetVideoUrlListener);
                mPlayer.setNotifyIsFreeStreamListener(mNotifyIsFreeStreamListener);
                mPlayer.setOnBufferingUpdateListener(mBufferingUpdateListener);
                mPlayer.setOnErrorListener(mErrorListener);
                mPlayer.setOnCompletionListener(mCompListener);
                mPlayer.setOnReportStatics(mActivity, mReportStaics);
                mPlayer.setLoopLocalFileNumber(mLoopCount);
                mPlayer.setRawDecoderListener(mOnRawDecodeRawData);
                mPlayer.setFrameDrop(1);
                
                if (enable_hard_dec && !use_rawdata) {
                	mPlayer.setHardDecodeTexture(textureParam);
                    mPlayer.setRenderSurfaceEnabled(true);
                    mPlayer.setMediaCodecEnabled(true);
                    Log.e("Messiah CCLive", "StartLiveWithLocalVideo OES");
                } else {
	                mPlayer.setTextureId(textureParam);
	                mPlayer.setMediaCodecEnabled(false);
	                mPlayer.setDecodeRawData(use_rawdata ? 1 : 0);
	                Log.e("Messiah CCLive", "StartLiveWithLocalVideo Not OES");
	                if (use_rawdata) {
	                	Log.e("Messiah CCLive", "StartLiveWithLocalVideo Use Raw Data");
	                }
                }
                
            	int res;
                if (url.startsWith("http")) {
                	res = mPlayer.StartPlay(url);
                } else {
                	res = mPlayer.StartPlay(url);
                }
            	Log.e("Messiah CCLive", "StartLiveWithLocalVideo Begin res : " + res);
                return 1;
            }
        }catch(Exception e) {
        	Log.e("Messiah CCLive", "StartLiveWithLocalVideo Failed");
        }
    	return 0;
    }
    
    /**
     * Points hardware decoding at a new texture name and wraps that texture in a fresh
     * SurfaceTexture. It then reapplies the stored pause state, so playback continues unless the
     * user had paused.
     */
    public void SetTexture(int texture) {
    	if (mActivity == null) {
    		return;
    	}
    	if (mPlayer == null) {
    		return;
    	}
    	mPlayer.setHardDecodeTexture(texture);
    	mPlayer.setSurfaceTexture(new SurfaceTexture(texture));
    	
    	if (mIsPause) {
        	mPlayer.pause();
        } else {
        	mPlayer.start();
        }
    }
    
    /**
     * Consumes the updated flag and returns true at most once per redraw request. Several requests
     * that arrive between two calls collapse into a single updateTextureContent.
     */
    public boolean UpdateFrame() {
    	if (mPlayer == null) {
    		return false;
    	}
    	if (updated) {
        	updated = false;
    		mPlayer.updateTextureContent();
    		return true;
        }
    	return false;
    }
    
    /**
     * The integer is passed to the player unchanged. Nothing happens when there is no player.
     */
    public void MuteLive(int param) {
    	if (mPlayer != null) {
    		mPlayer.setMuted(param);
    	}
    }
    
    public void SetLoopCount(int count) {
    	mLoopCount = count;
    	if (mPlayer != null) {
    		mPlayer.setLoopLocalFileNumber(mLoopCount);
    	}
    }
    
    /**
     * Returns true only when a player exists and its OpenCCApp call returns 0.
     */
    public boolean OpenCCApp(String json) {
    	if (mPlayer == null) {
    		return false;
    	}
    	if (mPlayer.OpenCCApp(mActivity, json) == 0) {
    		return true;
    	}
    	return false;
    }
    
    public void SetLogEnable(boolean enable) {
    	if (mPlayer == null) {
    		return;
    	}
    	mPlayer.setLogEnabled(enable);
    	
    }
    
    /**
     * Like the other getters, this returns 0 while no player exists.
     */
    public int GetVideoHeight() {
    	if (mPlayer == null) {
    		return 0;
    	} else {
    		return mPlayer.getVideoHeight();
    	}
    }
    
    /**
     * Widens the player's position to a double, with 0 when there is no player.
     */
    public double GetCurrentPosition() {
    	if (mPlayer == null) {
    		return 0;
    	} else {
    		return mPlayer.getCurrentPosition();
    	}
    }
    
    public double GetDuration() {
    	if (mPlayer == null) {
    		return 0;
    	} else {
    		return mPlayer.getDuration();
    	}
    }
    
    public int GetVideoWidth() {
    	if (mPlayer == null) {
    		return 0;
    	} else {
    		return mPlayer.getVideoWidth();
    	}
    }
    
    /**
     * Clears the redraw, bitrate-list, free-stream and error listeners, then stops and releases
     * the player. It drops the reference so that later starts create a new player. Calling it with
     * no player does nothing, and onDestroy goes through here.
     */
    public void StopLive() {
    	if (mPlayer != null) {
    		mPlayer.setOnReUpdateTextureListener(null);
	    	mPlayer.setOnGetVbrListListener(null);
	    	mPlayer.setNotifyIsFreeStreamListener(null);
	    	mPlayer.setOnErrorListener(null);
	        mPlayer.stop();
	        mPlayer.release();
	        mPlayer = null;
	        mIsPause = false;
	        Log.e("Messiah CCLive", "StopLive");
    	}
    	
    }

    /**
     * Mode 0 resumes playback, and any other value pauses. mIsPause is updated to match, so
     * lifecycle callbacks respect it.
     */
    public void Pause(int mode) {
    	if (mPlayer == null) {
        	return;
        }
        
        if (mode == 0) {
        	mPlayer.start();
        	mIsPause = false;
        } else {
        	 mPlayer.pause();
        	 mIsPause = true;
        }
    }
    
    /**
     * The argument is a fraction of the duration. For example, a duration of 120000 with 0.25
     * gives 30000.0, which is truncated to the long 30000 before seekTo.
     */
    public void Seek(float persent) {
    	if (mPlayer == null) {
        	return;
        }
    	double target_pos = (double)mPlayer.getDuration() * persent;
    	mPlayer.seekTo((long)target_pos);
    }
    
    /**
     * Applies the same fraction to both the left and right channels.
     */
    public void SetVolume(float persent) {
    	if (mPlayer == null) {
        	return;
        }
    	mPlayer.setVolume(persent, persent);
    }
    
    public void SetAvCodecOption(String name, String value) {
    	if (mPlayer == null) {
        	return;
        }
    	mPlayer.setAvCodecOption(name, value);
    }
    
    /**
     * Overrides the frame-drop value, including the 1 set for local video.
     */
    public void SetFrameDrop(int count) {
    	if (mPlayer == null) {
    		return;
    	}
    	mPlayer.setFrameDrop(count);
    }
    
    /**
     * Set when the player asks for the texture to be updated.
     */
    public static boolean updated = false;
    
    /**
     * Render method part
     */
    private IMediaPlayer.OnRawDecodeListener mOnRawDecodeRawData = new IMediaPlayer.OnRawDecodeListener() {
		// Hands the three planes and their strides straight to native code. clockHeight is not
		// forwarded.
		@Override
		public void onRawImageAvailable(ByteBuffer yBuf, int ySt,
				ByteBuffer uBuf, int uSt, ByteBuffer vBuf, int vSt, int width,
				int height, int clockWise, int clockHeight) {
			NativeOnFrameRawData(yBuf, ySt, uBuf, uSt, vBuf, vSt, width,
					height, clockWise);
		}
	};
	private IMediaPlayer.OnRequestUpdateTexture mOnRequestRedraw = new IMediaPlayer.OnRequestUpdateTexture(){
		// Runs on the player's callback. It only marks the frame dirty, and the actual texture
		// update waits for UpdateFrame.
		@Override
		public void onRequestUpdateTexture(){
			updated = true;
		}	
	};
	
	private IMediaPlayer.onGetVbrListListener mOnGetVideoUrlListener = new IMediaPlayer.onGetVbrListListener(){
		// Joins the list with ";" and reports its first entry as the real URL, ignoring
		// current_url. For example, [a, b, c] gives "a;b;c" and "a", while an empty list gives two
		// empty strings.
		@Override
		public void setVbrList(List<String> vbrList, String current_url) {
			String allUrl = "";
			String realUrl = "";
			for (int i = 0; i < vbrList.size(); ++i) {
				allUrl += vbrList.get(i);
				if (i < vbrList.size() - 1) {
					allUrl += ";";
				}
				if (i == 0) {
					realUrl = vbrList.get(0);
				}
			}
			OnVbrsUpdate(allUrl, realUrl);
		}
	};
	
	private IMediaPlayer.onNotifyIsFreeStreamListener mNotifyIsFreeStreamListener = new IMediaPlayer.onNotifyIsFreeStreamListener(){
		// Forwards the player's integer as is, for example "android:netfree:1".
		@Override
		public void notifyIsFreeStream(int isFree) {
			OnNotify("android:netfree:" + isFree);
		}
	};
	
	private IMediaPlayer.OnBufferingUpdateListener mBufferingUpdateListener = new IMediaPlayer.OnBufferingUpdateListener() {
		@Override
		public void onBufferingUpdate(IMediaPlayer mp, int percent) {
			OnNotify("android:buffer:" + percent);
		}
	};
	
	private IMediaPlayer.OnErrorListener mErrorListener = new IMediaPlayer.OnErrorListener() {
		@Override
		public boolean onError(IMediaPlayer mp, int what, int extra) {
			Log.e("Messiah CCLive", "OnErrorListener : " + what + ":" + extra);
			OnNotify("android:error:" + what + ":" + extra);
			return true;
		}
	};
	
	private IMediaPlayer.OnCompletionListener mCompListener = new IMediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(IMediaPlayer mp) {
			OnNotify("android:finish:" + 1);
		}
	};
	
	private IMediaPlayer.onReportStatics mReportStaics = new IMediaPlayer.onReportStatics() {
		@Override
		public void reportHttpStatics(String json) {
			OnNotify("android:url:" + json);
		}
	};
	
	private IMediaPlayer.OnPreparedListener mPrepareListener = new IMediaPlayer.OnPreparedListener() {
		@Override
		public void onPrepared(IMediaPlayer mp) {
			OnNotify("android:prepare");
		}
	};
}
