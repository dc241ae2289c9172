/*
 * Wraps TXLivePusher to show a camera preview in a TXCloudVideoView and push it to a URL, retrying
 * when the push fails. The constructor runs initView, which sizes the preview view and builds the
 * pusher and its config. setPreviewView starts the camera, and startPushStream starts the push and
 * parks a callback until event 1002 arrives. onPushEvent moves that callback into
 * mTencentLiveCallback and sends failure events to pushTimeOut, which restarts through startRecord
 * using the static pushUrl. release stops the preview and the push and detaches the listener.
 */
package com.zenbefen.android.factory.comptencentplayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import com.zenbefen.android.factory.comptencentplayer.Interface.TencentLivePusherImpl;
import com.tencent.rtmp.ITXLivePushListener;
import com.tencent.rtmp.TXLivePushConfig;
import com.tencent.rtmp.TXLivePusher;
import com.tencent.rtmp.ui.TXCloudVideoView;

public class TencentLivePusher implements TencentLivePusherImpl, ITXLivePushListener {

    private final static String TAG = "TencentLivePusher";
    protected TXLivePusher mLivePusher;
    private TXLivePushConfig mLivePushConfig;
    protected TXCloudVideoView mTXCloudVideoView;
    /**
     * Fixed at construction. It chooses the preview shape, the home orientation and the
     * resolution.
     */
    private boolean landscape = false;
    /**
     * Field initializers run before the constructor body, so this is true during the first
     * initView, where initPreview and initPreviewWidthHeight read it.
     */
    protected boolean mEnableFilter = true;

    protected int PREVIEW_WIDTH;
    protected int PREVIEW_HEIGHT;
    protected boolean isPushStream;
    /**
     * mCallback waits for event 1002. It then moves to mTencentLiveCallback, which afterwards
     * receives only the delayed stream-error report.
     */
    private TencentLiveCallback mCallback;
    private TencentLiveCallback mTencentLiveCallback;
    private boolean isImage = true;
    /**
     * 是否开启闪光灯
     */
    private boolean isFlashLight = false;
    private boolean frontCamera;
    private int try_push_time = 0;
    /**
     * new Handler() binds to the current thread's looper, so constructing this object needs a
     * thread that has a Looper.
     */
    private Handler handler = new Handler();

    protected Context mContext;

    public TencentLivePusher(Context context, boolean landscape) {
        this.mContext = context;
        this.landscape = landscape;
        initView();
    }

    @Override
    public void initView() {
        // initPreview must run before initEngine, because initEngine calls enableHardwareDecode on
        // the preview view and would fail on null.
        initPreview();
        initPreviewWidthHeight();
        initEngine();
    }

    /**
     * Builds a new pusher and config on each call and resets frontCamera to true. The bitrate
     * adapts between 400 and 1000, starting from 700.
     */
    public void initEngine() {
        mLivePusher = new TXLivePusher(mContext);
        mLivePushConfig = new TXLivePushConfig();
        frontCamera = true;

        mLivePushConfig.setTouchFocus(false);
        mLivePusher.setVideoQuality(2);
        mTXCloudVideoView.enableHardwareDecode(true);
        if (landscape)
            mLivePushConfig.setHomeOrientation(0);
        else
            mLivePushConfig.setHomeOrientation(1);

        mLivePushConfig.setAutoAdjustBitrate(true);
        mLivePushConfig.setMaxVideoBitrate(1000);
        mLivePushConfig.setMinVideoBitrate(400);
        mLivePushConfig.setVideoBitrate(700);
        if (landscape)
            mLivePushConfig.setVideoResolution(7);
        else
            mLivePushConfig.setVideoResolution(2);
        mLivePushConfig.setPauseFlag(3);
        mLivePusher.setBeautyFilter(7, 3);
        mLivePusher.setMirror(true);
        mLivePusher.setConfig(mLivePushConfig);
        mLivePusher.setPushListener(this);
    }

    /**
     * The long side is the screen width times 16/9, and the short side follows 16:9 when
     * mEnableFilter is set, otherwise 4:3. For a 1080 px wide screen in portrait, height is
     * 1080*16/9 = 1920 and width is 1920*9/16 = 1080; landscape swaps them to 1920 by 1080.
     */
    private void initPreview() {
        mTXCloudVideoView = new TXCloudVideoView(mContext);
        int width, height;
        int scrrenW = mContext.getResources().getDisplayMetrics().widthPixels;
        if (landscape) {
            width = scrrenW * 16 / 9;
            if (mEnableFilter) {
                height = width * 9 / 16;
            } else {
                height = width * 3 / 4;
            }
        } else {
            height = scrrenW * 16 / 9;
            if (mEnableFilter) {
                width = height * 9 / 16;
            } else {
                width = height * 3 / 4;
            }
        }

        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(width, height);
        mTXCloudVideoView.setLayoutParams(lp);


    }

    /**
     * 1280 by 720 needs both mEnableFilter and API level 18 or higher; otherwise the size is 640
     * by 480.
     */
    private void initPreviewWidthHeight() {
        if (mEnableFilter && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            PREVIEW_WIDTH = 1280;
            PREVIEW_HEIGHT = 720;
        } else {
            PREVIEW_WIDTH = 640;
            PREVIEW_HEIGHT = 480;
        }
    }

    /**
     * Needs initEngine to have run, since the config and pusher are used without null checks. The
     * changed config takes effect only through setConfig.
     */
    @Override
    public void setPushPauseImg(Bitmap bitmap) {
        mLivePushConfig.setPauseImg(300, 10);
        mLivePushConfig.setPauseImg(bitmap);//暂停时传输的图片
        mLivePusher.setConfig(mLivePushConfig);
    }


    /**
     * The URL is saved in the static pushUrl before the empty check, so an empty URL also clears
     * the address that startRecord and resumePushStream later use. The listener is attached again
     * here because release detaches it.
     */
    @Override
    public void startPushStream(String url, boolean isImage, String screenMode, TencentLiveCallback callback) {
        this.isImage = isImage;
        pushUrl = url;
        if(TextUtils.isEmpty(url)){
            return;
        }
        if (mLivePusher != null) {
            mLivePusher.setPushListener(this);
            mLivePusher.startPusher(url.trim());
            isPushStream = true;
            mCallback = callback;
        }
    }

    /**
     * isPushStream is cleared only when release completes without throwing.
     */
    @Override
    public void stopPushStream() {
        if (mLivePusher != null) {
            mLivePusher.pausePusher();

            try {
                release();
                isPushStream = false;
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }


    @Override
    public void pausePushStream() {
        if (mTXCloudVideoView != null)
            mTXCloudVideoView.onPause();
        if (mLivePusher != null && mLivePusher.isPushing()) {
            mLivePusher.pausePusher();
        }
    }

    /**
     * Static, so every pusher instance shares the last URL given to startPushStream.
     */
    protected static String pushUrl = "";

    @Override
    public void resumePushStream() {
        String screen_mode = "";
        if (mTXCloudVideoView != null)
            mTXCloudVideoView.onResume();
        if (mLivePusher != null) {
            mLivePusher.resumePusher();

            // Restarts the push with the saved URL only if a push was started, handing on any
            // callback still waiting for event 1002.
            if (!TextUtils.isEmpty(pushUrl) && isPushStream) {
                 if (landscape)
                    screen_mode = "landscape";
                else
                    screen_mode = "vertical";
                startPushStream(pushUrl, isImage, screen_mode, mCallback);
            }

        }
    }

    /**
     * mLivePusher is not nulled, so later calls still reach the same pusher.
     */
    @Override
    public void release() {
        if (mLivePusher != null) {
            mLivePusher.stopCameraPreview(true);
            mLivePusher.stopPusher();
            // The listener is detached last, so no push events or retries arrive after release
            // until startPushStream sets it again.
            mLivePusher.setPushListener(null);
        }
    }

    @Override
    public void switchCamera() {
        if (mLivePusher != null) {
            mLivePusher.switchCamera();
            frontCamera = !frontCamera;
        }
    }

    @Override
    public void beautyFilter(int beautyLevel, int whitenessLevel) {
        if (mLivePusher != null) {
            //美颜
            mLivePusher.setBeautyFilter(beautyLevel, whitenessLevel);
        }
    }

    @Override
    public void setMirror(boolean isMirror) {
        if (mLivePusher != null)
            mLivePusher.setMirror(isMirror);
    }

    /**
     * Reports the flag that switchCamera flips rather than querying the camera, and gives false
     * when there is no pusher.
     */
    @Override
    public boolean isFrontCamera(){
        return mLivePusher!=null && frontCamera;
    }

    @Override
    public void switchFlash() {
        if (mLivePusher != null) {
            isFlashLight = !isFlashLight;
            mLivePusher.turnOnFlashLight(isFlashLight);
        }
    }

    @Override
    public void setMute(boolean isMute) {
        if (mLivePusher != null) {
            mLivePusher.setMute(isMute);
        }
    }


    @Override
    public String captureCurrentFrame() {
        return null;
    }

    /**
     * Restarts the push with the shared pushUrl and is used by pushTimeOut for its retries. It
     * does not attach the listener again.
     */
    @Override
    public void startRecord() {
        if (mLivePusher != null) {
            mLivePusher.startPusher(pushUrl == null ? null : pushUrl.trim());
        }
    }


    @Override
    public void stopRecord() {
    }

    /**
     * Rebuilding through initView replaces the pusher and the config too, not just the view.
     */
    @Override
    public View getPreviewView() {
        if (mTXCloudVideoView != null) {
            return mTXCloudVideoView;
        } else {
            initView();
            return mTXCloudVideoView;
        }
    }

    /**
     * If either the pusher or the view is missing, everything is rebuilt before the camera preview
     * starts.
     */
    @Override
    public void setPreviewView() {
        if (mLivePusher != null && mTXCloudVideoView!=null) {
            mLivePusher.startCameraPreview(mTXCloudVideoView);
        } else {
            initView();
            mLivePusher.startCameraPreview(mTXCloudVideoView);
        }
    }

    /**
     * Calls stopPusher only; stopCameraPreview is called by release.
     */
    @Override
    public void stopPreview() {
        if (mLivePusher != null) {
            mLivePusher.stopPusher();
        }
    }

    @Override
    public void recoveryPreview() {
        if (mLivePusher != null)
            mLivePusher.resumePusher();
    }


    @Override
    public boolean startFilter() {
        return true;
    }

    @Override
    public void pausePreview() {
        if (mLivePusher != null)
            mLivePusher.pausePusher();
    }

    @Override
    public void setHomeOrientation(int homeOrientation) {
        if (mLivePushConfig != null && mLivePusher != null) {
            mLivePushConfig.setHomeOrientation(homeOrientation);
            mLivePusher.setConfig(mLivePushConfig);
        }
    }

    @Override
    public void setHostRenderRotation(int type) {
        if (mLivePusher != null) {
            mLivePusher.setRenderRotation(type);
        }
    }

    /**
     * Returns the longer side of the default display, so the result does not depend on
     * orientation: a 1080 by 1920 display gives 1920 either way.
     */
    public static int getScreenHeight(Context context) {
        Point p = new Point();

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display d = wm.getDefaultDisplay();
        d.getSize(p);
        return p.x > p.y ? p.x : p.y;
    }

    public void setBeauty(boolean isBeauty) {
    }

    /**
     * Every event is first passed to the view's log text.
     */
    @Override
    public void onPushEvent(int event, Bundle bundle) {
        if (mTXCloudVideoView != null) {
            mTXCloudVideoView.setLogText(null, bundle, event);
        }

        // Any negative event except -1301, -1302 and -1311 starts a retry through pushTimeOut;
        // -1307 takes that same path.
        if (event < 0) {
            if (event == -1307) {
                pushTimeOut();
            } else {
                if (event == -1301 || event == -1302 || event == -1311) {

                } else {
                    pushTimeOut();
                }
            }
        }

        // On 1103 the config falls back to resolution 2, bitrate 700 and hardware acceleration 0,
        // and is then applied again.
        if (event == 1103) {
            Log.d(TAG, "当前机型不支持视频硬编码");
            mLivePushConfig.setVideoResolution(2);
            mLivePushConfig.setVideoBitrate(700);
            mLivePushConfig.setHardwareAcceleration(0);
            mLivePusher.setConfig(mLivePushConfig);
        }

        if (event == 1002) {
            // A successful (re)connect clears the retry count, so each drop gets its own retries.
            try_push_time = 0;
            // The pending callback still gets onSuccess even after onError for a missing view. It
            // is then kept as mTencentLiveCallback for stream errors and cleared, so onSuccess
            // fires once per startPushStream.
            if (mCallback != null) {
                if (mTXCloudVideoView == null) {
                    mCallback.onError(new Exception("TXCloudVideoView is null"));
                }

                mTencentLiveCallback = mCallback;
                mCallback.onSuccess();
                mCallback = null;
            }

        }

    }

    @Override
    public void onNetStatus(Bundle bundle) {

    }

    /**
     * Up to three restarts with the saved URL, with the toast shown only on the first. The fourth
     * failure resets the counter and reports onStreamError(false) after 2000 ms. Event 1002 resets
     * it too.
     */
    private void pushTimeOut(){
        try_push_time ++;
        if(try_push_time <=3){ // 重连3次
            if(try_push_time == 1)
                Toast.makeText(mContext,mContext.getResources().getString(R.string.disconnect_remind),Toast.LENGTH_SHORT).show();
            startRecord();
        }else{// 重连三次后提示用户停止直播
            try_push_time = 0;
            // onStreamError goes to mTencentLiveCallback, which only an earlier 1002 event sets,
            // so a push that never connected gets no report.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(mTencentLiveCallback!=null){

                        mTencentLiveCallback.onStreamError(false);
                    }
                }
            },2000);
        }
    }
}
