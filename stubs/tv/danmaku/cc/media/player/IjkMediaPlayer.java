/*
 * Stand-in for the ijk media player (not served by any registry; a video decoder is not rebuilt).
 * It keeps the player's state (source, prepared, playing, position, volume, mute, loop) and fires
 * the listeners: StartPlay prepares at once and reports the stream; a local file that does not
 * exist fails with an error; seeking to the end of a local file completes it once its loops are
 * used up. No frame is decoded, so the duration of a local file is its length in bytes (as ms).
 */
package tv.danmaku.cc.media.player;

import android.content.Context;
import android.graphics.SurfaceTexture;

import java.io.File;
import java.util.Collections;

public class IjkMediaPlayer implements IMediaPlayer {
    public static final int MEDIA_ERROR_IO = -1004;

    private OnPreparedListener onPrepared;
    private OnCompletionListener onCompletion;
    private OnBufferingUpdateListener onBuffering;
    private OnErrorListener onError;
    private OnRequestUpdateTexture onUpdateTexture;
    private onGetVbrListListener onVbrList;
    private onNotifyIsFreeStreamListener onFreeStream;
    private onReportStatics onStatics;

    public String dataSource;
    public boolean prepared, playing, released, muted;
    public long position, duration;
    public float leftVolume = 1f, rightVolume = 1f;
    public int loopCount = 1;
    private int loopsPlayed;

    /** No hardware H264 decoder is known to the stand-in. */
    public static String getPreferH264Decoder() { return ""; }

    public void setOnPreparedListener(OnPreparedListener l) { onPrepared = l; }
    public void setOnCompletionListener(OnCompletionListener l) { onCompletion = l; }
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener l) { onBuffering = l; }
    public void setOnErrorListener(OnErrorListener l) { onError = l; }
    public void setOnReUpdateTextureListener(OnRequestUpdateTexture l) { onUpdateTexture = l; }
    public void setOnGetVbrListListener(onGetVbrListListener l) { onVbrList = l; }
    public void setNotifyIsFreeStreamListener(onNotifyIsFreeStreamListener l) { onFreeStream = l; }
    public void setOnReportStatics(Context ctx, onReportStatics l) { onStatics = l; }
    public void setRawDecoderListener(OnRawDecodeListener l) { }

    public void setDevMode(int mode) { }
    public void setHardDecodeTexture(int texture) { }
    public void setRenderSurfaceEnabled(boolean enabled) { }
    public void setMediaCodecEnabled(boolean enabled) { }
    public void setTextureId(int texture) { }
    public void setDecodeRawData(int raw) { }
    public void setFrameDrop(int count) { }
    public void setSurfaceTexture(SurfaceTexture texture) { }
    public void setLogEnabled(boolean enabled) { }
    public void setAvCodecOption(String name, String value) { }
    public void setLoopLocalFileNumber(int count) { loopCount = count; }
    public void setMuted(int mute) { muted = mute != 0; }
    public void setVolume(float left, float right) { leftVolume = left; rightVolume = right; }

    /** Live stream of a room. */
    public int StartPlay(String url, String appId, String account, long openId, String room, String token, String startTs, boolean flag) {
        int res = StartPlay(url);
        if (res == 0) {
            if (onVbrList != null) onVbrList.setVbrList(Collections.singletonList(url), url);
            if (onFreeStream != null) onFreeStream.notifyIsFreeStream(0);
        }
        return res;
    }

    /** A URL or a local file; 0 when it plays. */
    public int StartPlay(String url) {
        dataSource = url;
        boolean remote = url.startsWith("http") || url.startsWith("rtmp");
        if (!remote) {
            File file = new File(url.startsWith("file://") ? url.substring(7) : url);
            if (!file.isFile()) {
                if (onError != null) onError.onError(this, MEDIA_ERROR_IO, 0);
                return -1;
            }
            duration = file.length();
        }
        prepared = true;
        playing = true;
        loopsPlayed = 0;
        if (onPrepared != null) onPrepared.onPrepared(this);
        if (onBuffering != null) onBuffering.onBufferingUpdate(this, 100);
        if (remote && onStatics != null) onStatics.reportHttpStatics("{\"url\":\"" + url + "\"}");
        if (onUpdateTexture != null) onUpdateTexture.onRequestUpdateTexture();
        return 0;
    }

    public void start() { if (prepared) playing = true; }
    public void pause() { playing = false; }

    public void stop() {
        playing = false;
        prepared = false;
    }

    public void release() {
        stop();
        released = true;
    }

    public void seekTo(long pos) {
        position = Math.max(0, Math.min(pos, duration));
        if (duration > 0 && position == duration) {
            loopsPlayed++;
            if (loopCount > 0 && loopsPlayed >= loopCount) {
                playing = false;
                if (onCompletion != null) onCompletion.onCompletion(this);
            } else {
                position = 0;
            }
        }
    }

    public void updateTextureContent() { }
    public int OpenCCApp(Context ctx, String json) { return -1; }
    public int getVideoWidth() { return 0; }
    public int getVideoHeight() { return 0; }
    public long getCurrentPosition() { return position; }
    public long getDuration() { return duration; }
}
