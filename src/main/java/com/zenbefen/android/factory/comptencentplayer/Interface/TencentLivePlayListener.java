/*
 * Events a player reports: four methods receive the raw event Bundle, while onUpdateProgress
 * receives a TencentLivePlayInfo with position and duration.
 */
package com.zenbefen.android.factory.comptencentplayer.Interface;

import android.os.Bundle;

import com.zenbefen.android.factory.comptencentplayer.bean.TencentLivePlayInfo;

/**
 * Handed in by the host: the player's events.
 */
public interface TencentLivePlayListener {
    void onPlay(Bundle bundle);

    void onBuffer(Bundle bundle);

    void onError(Bundle bundle);

    void onCompletion(Bundle bundle);

    void onUpdateProgress(TencentLivePlayInfo playInfo);
}
