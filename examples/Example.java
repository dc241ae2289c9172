/*
 * Drives the subscribe component, then the live player and pusher, inside a Robolectric activity
 * and prints what a user would see. The component gets a string map whose api and attrs values are
 * JSON text. It is added to the content view and polled with await, since responses land through
 * the main looper. The clicks must come in order: the first, made while signed out, rebuilds the
 * list, and the second waits for a toast and an icon change. One Callbacks object serves as both
 * listener and callback for the player and the pusher.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbefen.android.factory.comp.CompSubscribeStyle1;
import com.zenbefen.android.factory.comp.compsubscribestyle1.R;
import com.zenbefen.android.factory.comptencentplayer.Interface.TencentLivePlayListener;
import com.zenbefen.android.factory.comptencentplayer.TencentLiveCallback;
import com.zenbefen.android.factory.comptencentplayer.TencentLivePlayer;
import com.zenbefen.android.factory.comptencentplayer.TencentLivePusher;
import com.zenbefen.android.factory.comptencentplayer.bean.TencentLivePlayInfo;
import com.zenbefen.android.factory.views.comp.CompSubscirbeBase;
import com.zenbefen.android.server.SubscribeApiServer;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The host app's part: a list page with the subscribe component, then a live screen with the
 * player and the pusher. Run with: mvn -q test -Dtest=Example
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() throws Exception {
        // The server is seeded with three columns, which is why the waits below expect exactly
        // three rows; only the second sets has_live.
        SubscribeApiServer server = new SubscribeApiServer("[{\"id\":\"1\",\"name\":\"新闻频道\",\"brief\":\"每日要闻\",\"current_num\":\"120\"},"
                + "{\"id\":\"2\",\"name\":\"体育频道\",\"brief\":\"赛事直播\",\"current_num\":\"86\",\"has_live\":\"1\"},"
                + "{\"id\":\"3\",\"name\":\"美食频道\",\"brief\":\"家常菜谱\",\"current_num\":\"45\"}]");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Map<String, String> module = new HashMap<>();
        module.put("uniqueid", "subscribe");
        // api and attrs are JSON text stored as map values; ConfigureUtils.getMultiValue reads
        // into them with slash paths such as api/list_subscribe.
        module.put("api", new JSONObject().put("list_subscribe", server.listUrl()).put("har_to_subscribe", server.subscribeUrl()).toString());
        module.put("attrs", "{\"CompSubscribe\":{\"subscribeTitle\":\"推荐订阅\",\"topMargin\":\"8\"},\"listBackground\":\"#fff5f5f5\"}");
        CompSubscirbeBase comp = CompSubscribeStyle1.getInstance(activity).setModule_data(module);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(comp);
        LinearLayout items = comp.findViewById(R.id.subscirbe1_sl_ll_layout);
        await(() -> items.getChildCount() == 3);
        System.out.println("title: " + ((TextView) comp.findViewById(R.id.subscirbe1_sl_tv_title)).getText());
        print(items);

        // Keeps the first row view so the reload can be detected as a different object at index 0.
        View first = items.getChildAt(0);
        // Variable.SETTING_USER_TOKEN still holds its empty default here, so this click runs while
        // signed out.
        first.findViewById(R.id.subscribe1_sil_tv_subscride).performClick();
        await(() -> items.getChildCount() == 3 && items.getChildAt(0) != first);
        System.out.println("signed in, list reloaded");
        // Row 0 is read again because the list was rebuilt; a toast and then an icon change mark
        // the finished request.
        items.getChildAt(0).findViewById(R.id.subscribe1_sil_tv_subscride).performClick();
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        await(() -> state(items.getChildAt(0)).equals("subscribed"));
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        print(items);
        // The local server is stopped before the live part, which uses only rtmp urls.
        server.stop();

        Callbacks callbacks = new Callbacks();
        TencentLivePlayer player = new TencentLivePlayer(activity);
        player.setLivePlayListener(callbacks);
        player.playtype(0);
        player.play("rtmp://localhost/live/demo", callbacks);
        // Running queued main-looper work lets posted callbacks print before isPlaying is read.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("player: isPlaying " + player.isPlaying());
        Bundle progress = new Bundle();
        progress.putInt("EVT_PLAY_PROGRESS", 30);
        progress.putInt("EVT_PLAY_DURATION", 600);
        // Feeds a hand-made event Bundle with progress 30 and duration 600 straight into the
        // player's event method.
        player.onPlayEvent(2005, progress);
        player.release();

        TencentLivePusher pusher = new TencentLivePusher(activity, false);
        pusher.setPreviewView();
        System.out.println("pusher: preview started, pushing");
        pusher.startPushStream("rtmp://localhost/live/push ", true, "vertical", callbacks);
        shadowOf(Looper.getMainLooper()).idle();
        pusher.stopPushStream();
    }

    /**
     * Reads the resource id the button's drawable was created from; the unsub icon means the row
     * is already subscribed.
     */
    private static String state(View item) {
        int icon = shadowOf(((android.widget.ImageView) item.findViewById(R.id.subscribe1_sil_tv_subscride)).getDrawable()).getCreatedFromResId();
        return icon == R.drawable.compsubscribe1_icon_unsub ? "subscribed" : "not subscribed";
    }

    private static void print(LinearLayout items) {
        for (int i = 0; i < items.getChildCount(); i++) {
            View item = items.getChildAt(i);
            System.out.println("  " + ((TextView) item.findViewById(R.id.subscribe1_sil_tv_name)).getText() + " | "
                    + ((TextView) item.findViewById(R.id.subscribe1_sil_tv_num)).getText() + " | " + state(item));
        }
    }

    /**
     * Polls up to 500 times, sleeping 10 ms and running main-looper work each round, so it gives
     * up after roughly five seconds plus that work. A condition that is already true returns
     * without sleeping, and the final check throws AssertionError on timeout.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }

    /**
     * One class serves both interfaces; the two onError methods differ by parameter type, Bundle
     * versus Exception, so they overload rather than clash.
     */
    static class Callbacks implements TencentLivePlayListener, TencentLiveCallback {
        public void onPlay(Bundle bundle) { System.out.println("player: onPlay"); }
        public void onBuffer(Bundle bundle) { System.out.println("player: onBuffer"); }
        public void onError(Bundle bundle) { System.out.println("player: onError"); }
        public void onCompletion(Bundle bundle) { System.out.println("player: onCompletion"); }
        public void onUpdateProgress(TencentLivePlayInfo info) {
            System.out.println("player: progress " + info.getCurrentPosition() + " of " + info.getDuration());
        }
        public void onSuccess() { System.out.println("callback: onSuccess"); }
        public void onError(Exception e) { System.out.println("callback: onError " + e.getMessage()); }
        public void onStreamError(boolean isStop) { System.out.println("callback: onStreamError " + isStop); }
    }
}
