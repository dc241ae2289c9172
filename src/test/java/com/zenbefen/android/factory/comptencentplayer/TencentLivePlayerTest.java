/*
 * Checks with Robolectric how TencentLivePlayer drives the SDK player and turns its events into
 * listener and callback calls. Each test builds a fresh player whose listener is an Events
 * recorder. It reads the SDK player back out of the private mLivePlayer field by reflection and
 * compares the recorded names in order. The SDK player posts its start event to the main looper,
 * so tests run the looper with idle() or idleFor() before checking anything that depends on that
 * event or on a delayed report. The reflection reader and idle() are static so the pusher tests
 * can reuse them.
 */
package com.zenbefen.android.factory.comptencentplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import com.tencent.rtmp.TXLivePlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.zenbefen.android.factory.comptencentplayer.Interface.TencentLivePlayListener;
import com.zenbefen.android.factory.comptencentplayer.bean.TencentLivePlayInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TencentLivePlayerTest {

    /**
     * Records what the player reports, as the host's listener and callback would.
     */
    static class Events implements TencentLivePlayListener, TencentLiveCallback {
        /**
         * Names are kept in arrival order. The Bundle and Exception overloads of onError record
         * different names so the two can be told apart, and progress is written as
         * position/duration, e.g. "12/90".
         */
        final List<String> seen = new ArrayList<>();

        public void onPlay(Bundle bundle) { seen.add("play"); }
        public void onBuffer(Bundle bundle) { seen.add("buffer"); }
        public void onError(Bundle bundle) { seen.add("error"); }
        public void onCompletion(Bundle bundle) { seen.add("completion"); }
        public void onUpdateProgress(TencentLivePlayInfo info) { seen.add(info.getCurrentPosition() + "/" + info.getDuration()); }
        public void onSuccess() { seen.add("success"); }
        public void onError(Exception e) { seen.add("callbackError"); }
        public void onStreamError(boolean isStop) { seen.add("streamError " + isStop); }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private TencentLivePlayer player;
    private final Events events = new Events();

    @Before
    public void setUp() {
        // A new player per test keeps SDK state from leaking between tests; setUp only sets the
        // listener, while play() is given the same recorder as its callback.
        player = new TencentLivePlayer(app);
        player.setLivePlayListener(events);
    }

    /**
     * getDeclaredField looks only in the object's own class, not its superclasses, so a field
     * inherited from a parent throws NoSuchFieldException; setAccessible lets a private field be
     * read.
     */
    static Object field(Object owner, String name) throws Exception {
        java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /**
     * This is read afresh on each call because release() is expected to replace the SDK player,
     * and a cached reference would then be stale.
     */
    private TXLivePlayer sdk() throws Exception {
        return (TXLivePlayer) field(player, "mLivePlayer");
    }

    /**
     * Runs the tasks already due on the paused main looper, such as the start event posted by
     * startPlay; tasks posted with a delay stay queued until idleFor advances the clock.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void playsWithTypeAndRender() throws Exception {
        // An empty URL is expected to start nothing and report nothing, not even an error.
        player.play("", events);
        assertEquals(0, sdk().starts);
        assertTrue(events.seen.isEmpty());

        // Worked expectation: playtype(1) reaches the SDK as play type 1, render mode true as 0,
        // and rotation 1 as 270 degrees.
        player.playtype(1);
        player.setRenderMode(true);
        player.setRenderRotation(1);
        player.play("rtmp://live/room", events);
        assertEquals("rtmp://live/room", sdk().url);
        assertEquals(1, sdk().playType);
        assertEquals(0, sdk().renderMode);
        assertEquals(270, sdk().renderRotation);
        // Buffer and success are recorded synchronously inside play(). Play appears only once the
        // looper delivers the posted start event, as the third entry.
        assertEquals(Arrays.asList("buffer", "success"), events.seen);
        idle();
        assertEquals("play", events.seen.get(2));
        assertTrue(player.isPlaying());
    }

    @Test
    public void controlsAndRebuildAfterRelease() throws Exception {
        player.play("rtmp://live/room", events);
        TXCloudVideoView view = (TXCloudVideoView) player.getPlayerView();
        // livePause is expected to pause the video view too, whereas vodPause is checked only
        // through isPlaying.
        player.livePause();
        assertTrue(view.paused);
        assertFalse(player.isPlaying());
        player.resume();
        assertTrue(player.isPlaying());
        assertFalse(view.paused);
        player.vodPause();
        assertFalse(player.isPlaying());
        player.seekTo(42);
        assertEquals(42, sdk().seekPosition);
        player.vodStop();
        assertFalse(sdk().playing);
        // vodEnd here and liveEnd below are both expected to destroy the current view.
        player.vodEnd();
        assertTrue(view.destroyed);

        // After release the wrapper must still be usable: a new SDK player is expected, wired to a
        // new view and to the wrapper itself as its play listener.
        player.release();
        assertFalse(player.isPlaying());
        TXLivePlayer rebuilt = sdk();
        TXCloudVideoView newView = (TXCloudVideoView) player.getPlayerView();
        assertNotSame(view, newView);
        assertSame(newView, rebuilt.playerView);
        assertSame(player, rebuilt.listener);
        player.liveEnd();
        assertTrue(newView.destroyed);
    }

    @Test
    public void sdkEventsReachListener() {
        Bundle progress = new Bundle();
        progress.putInt("EVT_PLAY_PROGRESS", 12);
        progress.putInt("EVT_PLAY_DURATION", 90);
        // Event 2004 maps to play, 2007 to buffer, 2005 to progress read from the bundle, 2006 to
        // completion, and 2003 to nothing; null bundles must be accepted for the events other than
        // progress.
        player.onPlayEvent(2004, null);
        player.onPlayEvent(2007, null);
        player.onPlayEvent(2005, progress);
        player.onPlayEvent(2006, null);
        player.onPlayEvent(2003, null);
        assertEquals(Arrays.asList("play", "buffer", "12/90", "completion"), events.seen);
    }

    @Test
    public void timeoutsRetryThreeTimesThenReportError() throws Exception {
        player.play("rtmp://live/room", events);
        // Idling first delivers the start event, which clears the timeout count, and clearing the
        // list leaves only what the timeouts cause.
        idle();
        events.seen.clear();
        for (int i = 0; i < 3; i++) {
            player.onPlayEvent(-2301, null);
        }
        // One start from play plus one restart per timeout gives 4, yet only one toast is shown
        // for the whole round.
        assertEquals(4, sdk().starts);
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(app.getString(R.string.disconnect_remind), ShadowToast.getTextOfLatestToast());

        // The fourth timeout restarts nothing and schedules the error 2000 ms later; 1999 ms is
        // one short, and the next millisecond delivers it.
        player.onPlayEvent(-2301, null);
        assertEquals(4, sdk().starts);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1999));
        assertFalse(events.seen.contains("error"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertTrue(events.seen.contains("error"));

        // the count starts again after the error, and a start event resets it too
        player.onPlayEvent(-2301, null);
        // The first timeout of each new round shows the toast again, so the counts of 2 and then 3
        // prove that both the error and the start event reset the count.
        assertEquals(2, ShadowToast.shownToastCount());
        player.onPlayEvent(2004, null);
        player.onPlayEvent(-2301, null);
        assertEquals(3, ShadowToast.shownToastCount());
    }
}
