/* Stand-in for the ijk media player (not served by any registry): the listener types CCLive uses. */
package tv.danmaku.cc.media.player;

import java.nio.ByteBuffer;
import java.util.List;

public interface IMediaPlayer {
    interface OnPreparedListener { void onPrepared(IMediaPlayer mp); }
    interface OnCompletionListener { void onCompletion(IMediaPlayer mp); }
    interface OnBufferingUpdateListener { void onBufferingUpdate(IMediaPlayer mp, int percent); }
    interface OnErrorListener { boolean onError(IMediaPlayer mp, int what, int extra); }
    interface OnRequestUpdateTexture { void onRequestUpdateTexture(); }
    interface onGetVbrListListener { void setVbrList(List<String> vbrList, String currentUrl); }
    interface onNotifyIsFreeStreamListener { void notifyIsFreeStream(int isFree); }
    interface onReportStatics { void reportHttpStatics(String json); }
    interface OnRawDecodeListener {
        void onRawImageAvailable(ByteBuffer yBuf, int ySt, ByteBuffer uBuf, int uSt, ByteBuffer vBuf, int vSt,
                                 int width, int height, int clockWise, int clockHeight);
    }
}
