// Stand-in for the Tencent streaming SDK (LiteAVSDK): the video view. It renders nothing and
// keeps the state the caller gives it.
package com.tencent.rtmp.ui;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

public class TXCloudVideoView extends FrameLayout {

    public boolean paused;
    public boolean destroyed;
    public boolean hardwareDecode;
    public boolean logDisabled;

    public TXCloudVideoView(Context context) {
        super(context);
    }

    public void disableLog(boolean disable) {
        logDisabled = disable;
    }

    public void enableHardwareDecode(boolean enable) {
        hardwareDecode = enable;
    }

    public void setLogText(Bundle status, Bundle event, int eventId) {
    }

    public void onPause() {
        paused = true;
    }

    public void onResume() {
        paused = false;
    }

    public void onDestroy() {
        destroyed = true;
    }
}
