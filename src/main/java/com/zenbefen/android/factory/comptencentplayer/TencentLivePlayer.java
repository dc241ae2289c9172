/*
 * Wraps TXLivePlayer to render a stream into a TXCloudVideoView and turns the player's numeric
 * events into TencentLivePlayListener calls. The constructor builds the player and view through
 * initView; playtype should be called before play, which starts the stream and keeps the path for
 * retries. onPlayEvent dispatches events to the listener, and event -2301 drives a retry cycle of
 * up to three restarts before onError. release drops both objects, and isPlaying or getPlayerView
 * rebuild them lazily afterwards.
 */
package com.zenbefen.android.factory.comptencentplayer;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.zenbefen.android.factory.comptencentplayer.Interface.TencentLivePlayListener;
import com.zenbefen.android.factory.comptencentplayer.Interface.TencentLivePlayerImpl;
import com.zenbefen.android.factory.comptencentplayer.bean.TencentLivePlayInfo;
import com.tencent.rtmp.ITXLivePlayListener;
import com.tencent.rtmp.TXLivePlayConfig;
import com.tencent.rtmp.TXLivePlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;

/**
 * 腾讯云直播拉流
 */
public class TencentLivePlayer implements TencentLivePlayerImpl, ITXLivePlayListener {
    private final static String TAG = "TencentLivePlayer";

    protected Context mContext;
    private TXLivePlayer mLivePlayer;
    // 视频显示控件
    private TXCloudVideoView mPlayerView;
    private TXLivePlayConfig mTXLivePlayConfig;
    protected String path;
    /**
     * Passed as the second argument to every startPlay, both in play and in tryPaly.
     */
    private int playType = 0;
    /**
     * Counts consecutive -2301 events. It is reset by event 2004 and after the fourth timeout.
     */
    private int try_play_time = 0;
    protected TencentLiveCallback mTencentLiveCallback;

    public TencentLivePlayer(Context context) {
        this.mContext = context;
        initView();
    }

    @Override
    public void initView() {

        mPlayerView = new TXCloudVideoView(mContext);
        mPlayerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mPlayerView.disableLog(false);

        mLivePlayer = new TXLivePlayer(mContext);
        // Default render mode 1 is the same mode setRenderMode(false) selects.
        mLivePlayer.setRenderMode(1);
        mLivePlayer.setRenderRotation(0);

        mLivePlayer.setConfig(mTXLivePlayConfig);

        mLivePlayer.setPlayerView(mPlayerView);
        // Registers this object so that onPlayEvent receives the player's events.
        mLivePlayer.setPlayListener(this);
    }

    @Override
    public void playtype(int type) {
        playType = type;
    }

    /**
     * true selects render mode 0 and false selects mode 1.
     */
    @Override
    public void setRenderMode(boolean isfillscreen) {
        if (mLivePlayer != null) {
            if (isfillscreen) {
                mLivePlayer.setRenderMode(0);
            } else {
                mLivePlayer.setRenderMode(1);
            }

        }
    }

    /**
     * Only 0 keeps rotation 0; any other value, not just 1, gives 270.
     */
    @Override
    public void setRenderRotation(int type) {
        if (mLivePlayer != null) {
            if (type == 0) {//竖屏
                mLivePlayer.setRenderRotation(0);
            } else {//横屏
                mLivePlayer.setRenderRotation(270);
            }
        }
    }

    /**
     * An empty path is ignored and no callback is made. The path is kept for tryPaly. onBuffer and
     * callback.onSuccess are raised right after startPlay is issued, before any play event
     * arrives.
     */
    @Override
    public void play(String path, TencentLiveCallback callback) {
        this.path = path;
        this.mTencentLiveCallback = callback;
        if (!TextUtils.isEmpty(path)) {
            if (mLivePlayer != null) {
                mLivePlayer.startPlay(path, playType);
                resultBuffer();
                if(callback != null){
                    callback.onSuccess();
                }
            } else {
                if(callback != null){
                    callback.onError(new Exception("TXCloudVideoView is null"));
                }
            }
        }
    }
    /**
     * Restarts with the path and playType from the last play call; the timeout retries use this.
     */
    @Override
    public void tryPaly(){
        if (mLivePlayer != null) {
            mLivePlayer.startPlay(path,playType);
        }
    }
    /**
     * Unlike vodPause, this also pauses the video view.
     */
    @Override
    public void livePause() {
        if (mPlayerView != null)
            mPlayerView.onPause();
        if (mLivePlayer != null)
            mLivePlayer.pause();
    }

    @Override
    public void vodPause() {
        if (mLivePlayer != null) {
            mLivePlayer.pause();
        }
    }

    @Override
    public void resume() {
        if (mPlayerView != null)
            mPlayerView.onResume();
        if (mLivePlayer != null)
            mLivePlayer.resume();
    }

    @Override
    public void seekTo(int mSec) {
        if (mLivePlayer != null) {
            mLivePlayer.seek(mSec);
        }
    }

    @Override
    public void liveStop() {

    }

    /**
     * Stops playback but, unlike liveEnd, leaves the view alive.
     */
    @Override
    public void vodStop() {
        if (mLivePlayer != null) {
            mLivePlayer.stopPlay(true);
        }
    }


    /**
     * May rebuild the player and view through isInit when release has cleared them.
     */
    @Override
    public boolean isPlaying() {
        if (isInit()) {
            return mLivePlayer.isPlaying();
        } else {
            return false;
        }
    }

    /**
     * Lazily recreates the player and view via initView. It returns false only if the player is
     * still null afterwards.
     */
    private boolean isInit() {
        if (mLivePlayer == null) {
            initView();
            if (mLivePlayer == null) {
                return false;
            }
        }
        return true;
    }

    /**
     * After release the view is null, so this rebuilds both the player and the view and returns
     * the new view.
     */
    @Override
    public View getPlayerView() {
        if (mPlayerView != null) {
            return mPlayerView;
        } else {
            initView();
            if (mLivePlayer != null) {
                return mPlayerView;
            }
        }
        return null;
    }

    /**
     * Stops playback and destroys the view but keeps both references, unlike release.
     */
    @Override
    public void liveEnd() {
        if (mLivePlayer != null) {
            mLivePlayer.stopPlay(true);
            mPlayerView.onDestroy();
        }
    }

    /**
     * Only destroys the view; playback is not stopped here.
     */
    @Override
    public void vodEnd() {
        if (mLivePlayer != null) {
            mPlayerView.onDestroy();
        }
    }

    /**
     * Nulls the player and view so that later calls to isPlaying or getPlayerView rebuild them
     * from scratch.
     */
    @Override
    public void release() {
        if (mLivePlayer != null) {
            mLivePlayer.stopPlay(true);
            mLivePlayer = null;
        }

        if (mPlayerView != null) {
            mPlayerView.onDestroy();
            mPlayerView = null;
        }
        mTXLivePlayConfig = null;
    }



    /**
     * Event 2004 goes to onPlay, 2007 to onBuffer, 2005 to onUpdateProgress, 2006 to onCompletion
     * and -2301 to the retry logic. Every other code is ignored.
     */
    @Override
    public void onPlayEvent(int event, Bundle param) {

        if (event == 2004) {
            resultStart();
        } else if (event == 2007) {
            resultBuffer();
        } else if (event == 2005) {
            resultUpdateProgress(param);
        } else if (event == 2006) {
            resultCompletion();
        }else if(event == -2301){
            didPlayTimeOut();
        }
    }

    private void resultCompletion() {
        if(mTencentLivePlayListener!=null){
            mTencentLivePlayListener.onCompletion(null);
        }
    }

    /**
     * Reads progress and duration from the event bundle under the keys EVT_PLAY_PROGRESS and
     * EVT_PLAY_DURATION; Bundle.getInt gives 0 for a missing key.
     */
    private void resultUpdateProgress(Bundle param) {
        if(mTencentLivePlayListener!=null){
            int progress = param.getInt("EVT_PLAY_PROGRESS");
            int duration = param.getInt("EVT_PLAY_DURATION");
            TencentLivePlayInfo playInfo = new TencentLivePlayInfo();
            playInfo.setDuration(duration);
            playInfo.setCurrentPosition(progress);
            mTencentLivePlayListener.onUpdateProgress(playInfo);
        }
    }

    /**
     * Timeouts 1 to 3 each restart playback, with the toast shown only on the first. The fourth
     * resets the count to 0 and reports onError after 2000 ms, so a fifth timeout starts a fresh
     * cycle of three retries.
     */
    private void didPlayTimeOut() {

        try_play_time++;
        if(try_play_time <= 3){
            if(try_play_time == 1){
                Toast.makeText(mContext,mContext.getResources().getString(R.string.disconnect_remind),Toast.LENGTH_SHORT).show();
            }
            tryPaly();
        }else{
            try_play_time = 0;
            // new Handler() binds to the calling thread's looper, so the delayed onError runs on
            // the thread that delivered the event.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    resultError();
                }
            },2000);
        }
    }

    @Override
    public void onNetStatus(Bundle bundle) {

    }
    protected TencentLivePlayListener mTencentLivePlayListener;

    @Override
    public void setLivePlayListener(TencentLivePlayListener listener) {
        this.mTencentLivePlayListener = listener;
    }
    /**
     * A successful start clears the retry count, so a later drop gets three fresh retries.
     */
    private void resultStart(){
        if(mTencentLivePlayListener!=null)
            mTencentLivePlayListener.onPlay(null);
        try_play_time = 0;
    }
    private void resultBuffer(){
        if(mTencentLivePlayListener!=null)
            mTencentLivePlayListener.onBuffer(null);
    }
    private void resultError(){
        if(mTencentLivePlayListener!=null)
            mTencentLivePlayListener.onError(null);
    }
}
