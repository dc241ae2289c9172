// Stand-in for the Tencent streaming SDK (LiteAVSDK), whose native pusher, camera and encoder
// cannot run on the JVM. It captures and sends nothing: it keeps the state the caller gives it,
// and reports event 1002 (push started) on the main looper after startPusher, as the SDK does.
package com.tencent.rtmp;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.rtmp.ui.TXCloudVideoView;

public class TXLivePusher {

    public String url;
    public int starts;
    public boolean pushing;
    public boolean paused;
    public boolean frontCamera = true;
    public boolean flashOn;
    public boolean mute;
    public boolean mirror;
    public int videoQuality;
    public int beautyLevel;
    public int whitenessLevel;
    public int renderRotation;
    public TXLivePushConfig config;
    public TXCloudVideoView previewView;
    public ITXLivePushListener listener;

    public TXLivePusher(Context context) {
    }

    public void setVideoQuality(int quality) {
        videoQuality = quality;
    }

    public void setBeautyFilter(int beautyLevel, int whitenessLevel) {
        this.beautyLevel = beautyLevel;
        this.whitenessLevel = whitenessLevel;
    }

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
    }

    public void setConfig(TXLivePushConfig config) {
        this.config = config;
    }

    public void setPushListener(ITXLivePushListener listener) {
        this.listener = listener;
    }

    public void startPusher(String pushUrl) {
        url = pushUrl;
        pushing = true;
        paused = false;
        starts++;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (pushing && listener != null) {
                    listener.onPushEvent(1002, new Bundle());
                }
            }
        });
    }

    public void stopPusher() {
        pushing = false;
        paused = false;
    }

    public void pausePusher() {
        paused = true;
    }

    public void resumePusher() {
        paused = false;
    }

    public boolean isPushing() {
        return pushing;
    }

    public void startCameraPreview(TXCloudVideoView view) {
        previewView = view;
    }

    /**
     * clearLastFrame is ignored here, and only the stored view is dropped; the SDK instead stops
     * the camera and, when the flag is true, clears the last frame from the view.
     */
    public void stopCameraPreview(boolean clearLastFrame) {
        previewView = null;
    }

    public void switchCamera() {
        frontCamera = !frontCamera;
    }

    public void turnOnFlashLight(boolean enable) {
        flashOn = enable;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }

    public void setRenderRotation(int rotation) {
        renderRotation = rotation;
    }
}
