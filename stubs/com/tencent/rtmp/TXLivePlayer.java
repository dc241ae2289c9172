// Stand-in for the Tencent streaming SDK (LiteAVSDK), whose native player cannot run on the JVM.
// It decodes and draws nothing: it keeps the state the caller gives it, and reports event 2004
// (playback started) on the main looper after startPlay, as the SDK does when a stream starts.
package com.tencent.rtmp;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.rtmp.ui.TXCloudVideoView;

public class TXLivePlayer {

    public String url;
    public int playType = -1;
    public int starts;
    public boolean playing;
    public boolean paused;
    public int renderMode;
    public int renderRotation;
    public int seekPosition;
    public TXLivePlayConfig config;
    public TXCloudVideoView playerView;
    public ITXLivePlayListener listener;

    public TXLivePlayer(Context context) {
    }

    public void setRenderMode(int mode) {
        renderMode = mode;
    }

    public void setRenderRotation(int rotation) {
        renderRotation = rotation;
    }

    public void setConfig(TXLivePlayConfig config) {
        this.config = config;
    }

    public void setPlayerView(TXCloudVideoView view) {
        playerView = view;
    }

    public void setPlayListener(ITXLivePlayListener listener) {
        this.listener = listener;
    }

    public void startPlay(String playUrl, int type) {
        url = playUrl;
        playType = type;
        playing = true;
        paused = false;
        starts++;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (playing && listener != null) {
                    listener.onPlayEvent(2004, new Bundle());
                }
            }
        });
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public void seek(int time) {
        seekPosition = time;
    }

    public void stopPlay(boolean clearLastFrame) {
        playing = false;
        paused = false;
    }

    public boolean isPlaying() {
        return playing && !paused;
    }
}
