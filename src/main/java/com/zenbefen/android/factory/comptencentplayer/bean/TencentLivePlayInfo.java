/*
 * A mutable holder of two ints, both 0 until set; TencentLivePlayListener.onUpdateProgress hands
 * one to the listener, which reads position and duration from it.
 */
package com.zenbefen.android.factory.comptencentplayer.bean;

/**
 * Playback progress, in the units the SDK reports.
 */
public class TencentLivePlayInfo {

    private int duration;
    private int currentPosition;

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }
}
