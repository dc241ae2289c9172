package com.zenbefen.android.factory.comptencentplayer;

/**
 * Handed in by the host: how a play or push request went.
 */
public interface TencentLiveCallback {
    void onSuccess();

    void onError(Exception e);

    void onStreamError(boolean isStop);
}
