/*
 * Contract for a player with separate live and on-demand (vod) variants of pause, stop and end;
 * play reports through a TencentLiveCallback, while ongoing events go to the listener given to
 * setLivePlayListener.
 */
package com.zenbefen.android.factory.comptencentplayer.Interface;

import android.view.View;

import com.zenbefen.android.factory.comptencentplayer.TencentLiveCallback;

public interface TencentLivePlayerImpl {
    void initView();

    void playtype(int type);

    void setRenderMode(boolean isfillscreen);

    void setRenderRotation(int type);

    void play(String path, TencentLiveCallback callback);

    void tryPaly();

    void livePause();

    void vodPause();

    void resume();

    void seekTo(int mSec);

    void liveStop();

    void vodStop();

    boolean isPlaying();

    View getPlayerView();

    void liveEnd();

    void vodEnd();

    void release();

    void setLivePlayListener(TencentLivePlayListener listener);
}
