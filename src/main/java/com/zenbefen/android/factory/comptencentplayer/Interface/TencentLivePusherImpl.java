/*
 * Contract for a stream pusher covering the camera preview, the push and capture. startPushStream
 * takes the target url, a boolean image flag, a screen mode string and a TencentLiveCallback. The
 * other methods switch camera and flash, set beauty, mirror and mute, capture a frame as a String,
 * record, and manage the preview view.
 */
package com.zenbefen.android.factory.comptencentplayer.Interface;

import android.graphics.Bitmap;
import android.view.View;

import com.zenbefen.android.factory.comptencentplayer.TencentLiveCallback;

public interface TencentLivePusherImpl {
    void initView();

    void setPushPauseImg(Bitmap bitmap);

    void startPushStream(String url, boolean isImage, String screenMode, TencentLiveCallback callback);

    void stopPushStream();

    void pausePushStream();

    void resumePushStream();

    void release();

    void switchCamera();

    void beautyFilter(int beautyLevel, int whitenessLevel);

    void setMirror(boolean isMirror);

    boolean isFrontCamera();

    void switchFlash();

    void setMute(boolean isMute);

    String captureCurrentFrame();

    void startRecord();

    void stopRecord();

    View getPreviewView();

    void setPreviewView();

    void stopPreview();

    void recoveryPreview();

    boolean startFilter();

    void pausePreview();

    void setHomeOrientation(int homeOrientation);

    void setHostRenderRotation(int type);
}
