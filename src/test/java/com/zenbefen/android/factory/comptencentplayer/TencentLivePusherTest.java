/*
 * Checks with Robolectric how TencentLivePusher sizes its preview, configures and drives the SDK
 * pusher, and answers push events with restarts, toasts and stream errors. Most tests start from
 * pushing(), which starts a portrait stream and runs the looper so the posted start event reaches
 * the recorder. They then read the SDK pusher through mLivePusher and the push config through
 * reflection. The Events recorder, field reader and idle() come from TencentLivePlayerTest.
 * Delayed reports are checked by advancing the main looper clock with idleFor.
 */
package com.zenbefen.android.factory.comptencentplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Looper;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.tencent.rtmp.TXLivePushConfig;
import com.tencent.rtmp.TXLivePusher;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TencentLivePusherTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final TencentLivePlayerTest.Events events = new TencentLivePlayerTest.Events();

    private static TXLivePushConfig config(TencentLivePusher pusher) throws Exception {
        return (TXLivePushConfig) TencentLivePlayerTest.field(pusher, "mLivePushConfig");
    }

    /**
     * The padded URL checks that it is trimmed before it reaches the SDK. Idling delivers the
     * posted start event, so the recorder already holds one success.
     */
    private TencentLivePusher pushing() {
        TencentLivePusher pusher = new TencentLivePusher(app, false);
        pusher.startPushStream("  rtmp://push/room  ", true, "vertical", events);
        TencentLivePlayerTest.idle();
        return pusher;
    }

    @Test
    public void previewFollowsOrientation() throws Exception {
        // Worked example for a screen 1080 pixels wide: the landscape preview is 1080*16/9 = 1920
        // wide and 1920*9/16 = 1080 high. The assertions repeat the same integer division so that
        // rounding on other widths matches.
        int width = app.getResources().getDisplayMetrics().widthPixels;
        TencentLivePusher landscape = new TencentLivePusher(app, true);
        ViewGroup.LayoutParams params = landscape.getPreviewView().getLayoutParams();
        assertEquals(width * 16 / 9, params.width);
        assertEquals(width * 16 / 9 * 9 / 16, params.height);
        // Landscape expects home orientation 0, resolution 7 and bitrates of 1000 max, 400 min and
        // 700 start; portrait expects orientation 1 and resolution 2.
        assertEquals(0, config(landscape).homeOrientation);
        assertEquals(7, config(landscape).videoResolution);
        assertEquals(Arrays.asList(1000, 400, 700), Arrays.asList(config(landscape).maxVideoBitrate,
                config(landscape).minVideoBitrate, config(landscape).videoBitrate));

        TencentLivePusher portrait = new TencentLivePusher(app, false);
        params = portrait.getPreviewView().getLayoutParams();
        // Portrait checks only the height, width*16/9, which is 1920 on the same 1080-pixel
        // screen.
        assertEquals(width * 16 / 9, params.height);
        assertEquals(1, config(portrait).homeOrientation);
        assertEquals(2, config(portrait).videoResolution);

        portrait.setPreviewView();
        assertSame(portrait.getPreviewView(), portrait.mLivePusher.previewView);
        // With the SDK pusher cleared, setPreviewView is expected to build a new one and attach
        // the preview to it rather than fail.
        portrait.mLivePusher = null;
        portrait.setPreviewView();
        assertSame(portrait.getPreviewView(), portrait.mLivePusher.previewView);

        Point size = new Point();
        ((WindowManager) app.getSystemService(WindowManager.class)).getDefaultDisplay().getSize(size);
        // Screen height is expected to be the longer display side, so it does not depend on the
        // current orientation.
        assertEquals(Math.max(size.x, size.y), TencentLivePusher.getScreenHeight(app));
    }

    @Test
    public void pushesAndControlsTheStream() throws Exception {
        TencentLivePusher pusher = pushing();
        TXLivePusher sdk = pusher.mLivePusher;
        assertEquals("rtmp://push/room", sdk.url);
        // Only the posted start event has been reported, and only once.
        assertEquals(Collections.singletonList("success"), events.seen);

        pusher.pausePushStream();
        assertTrue(sdk.paused);
        assertTrue(pusher.mTXCloudVideoView.paused);
        pusher.resumePushStream();
        assertFalse(sdk.paused);
        // Resuming restarts the push, so starts counts the first push plus the resume: 2.
        assertEquals(2, sdk.starts);

        Bitmap image = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        pusher.setPushPauseImg(image);
        assertSame(image, sdk.config.pauseImg);
        // Setting the pause image also sets a pause time of 300.
        assertEquals(300, sdk.config.pauseImgTime);

        // Preview pause and recovery use the SDK pause flag; stopping the preview stops the push,
        // and startRecord pushes again.
        pusher.pausePreview();
        assertTrue(sdk.paused);
        pusher.recoveryPreview();
        assertFalse(sdk.paused);
        pusher.stopPreview();
        assertFalse(sdk.pushing);
        pusher.startRecord();
        assertTrue(sdk.pushing);

        pusher.stopPushStream();
        assertFalse(sdk.pushing);
        // Stopping detaches the listener, so start events still queued on the looper no longer
        // reach the pusher.
        assertNull(sdk.listener);

        // started again, and resumed while still connecting: the callback still hears of the start
        pusher.startPushStream("rtmp://push/room", true, "vertical", events);
        // Start and resume each call startPusher, so two start events are posted, yet the list is
        // expected to grow by exactly one success.
        pusher.pausePushStream();
        pusher.resumePushStream();
        TencentLivePlayerTest.idle();
        assertEquals(Arrays.asList("success", "success"), events.seen);
    }

    @Test
    public void cameraAndEffects() {
        TencentLivePusher pusher = new TencentLivePusher(app, false);
        TXLivePusher sdk = pusher.mLivePusher;
        assertTrue(pusher.isFrontCamera());
        // A new pusher starts on the front camera; switchCamera flips the SDK camera and
        // isFrontCamera follows it.
        pusher.switchCamera();
        assertFalse(sdk.frontCamera);
        assertFalse(pusher.isFrontCamera());
        pusher.beautyFilter(5, 2);
        assertEquals(Arrays.asList(5, 2), Arrays.asList(sdk.beautyLevel, sdk.whitenessLevel));
        pusher.setMirror(false);
        assertFalse(sdk.mirror);
        // switchFlash toggles from off: the first call turns it on and the second turns it off.
        pusher.switchFlash();
        assertTrue(sdk.flashOn);
        pusher.switchFlash();
        assertFalse(sdk.flashOn);
        pusher.setMute(true);
        assertTrue(sdk.mute);
        // The home orientation goes into the config the SDK holds, while the render rotation goes
        // straight to the SDK pusher.
        pusher.setHomeOrientation(0);
        assertEquals(0, sdk.config.homeOrientation);
        pusher.setHostRenderRotation(90);
        assertEquals(90, sdk.renderRotation);
    }

    @Test
    public void pushErrorsRestartThenReportStreamError() throws Exception {
        TencentLivePusher pusher = pushing();
        TXLivePusher sdk = pusher.mLivePusher;
        // These three codes are expected neither to restart the push nor to show a toast, which
        // leaves starts at 1.
        for (int event : new int[]{-1301, -1302, -1311}) {
            pusher.onPushEvent(event, null);
        }
        assertEquals(1, sdk.starts);
        assertEquals(0, ShadowToast.shownToastCount());

        // -1307 and -1 share one retry count: three in a row give three restarts, so starts is 1 +
        // 3 = 4, with a single toast.
        pusher.onPushEvent(-1307, null);
        pusher.onPushEvent(-1, null);
        pusher.onPushEvent(-1307, null);
        assertEquals(4, sdk.starts);
        assertEquals(1, ShadowToast.shownToastCount());
        // The fourth drop restarts nothing and reports a stream error with false 2000 ms later,
        // not at 1999 ms.
        pusher.onPushEvent(-1307, null);
        assertEquals(4, sdk.starts);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1999));
        assertFalse(events.seen.contains("streamError false"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertTrue(events.seen.contains("streamError false"));

        // Event 1103 is expected to switch the config to resolution 2, bitrate 700 and hardware
        // acceleration 0, and to hand the same config object to the SDK.
        pusher.onPushEvent(1103, null);
        assertEquals(Arrays.asList(2, 700, 0), Arrays.asList(config(pusher).videoResolution,
                config(pusher).videoBitrate, config(pusher).hardwareAcceleration));
        assertSame(config(pusher), sdk.config);

        // separate drops, each followed by a reconnect, each get their own retries
        for (int i = 0; i < 4; i++) {
            pusher.onPushEvent(-1307, null);
            // Delivers the start event posted by the restart, which resets the retry count before
            // the next drop.
            TencentLivePlayerTest.idle();
        }
        // Each of the four drops restarts once, so starts goes from 4 to 8.
        assertEquals(8, sdk.starts);
    }
}
