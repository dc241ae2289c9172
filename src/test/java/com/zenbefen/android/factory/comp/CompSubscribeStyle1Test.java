/*
 * Robolectric tests for the CompSubscribeStyle1 subscribe component, each run against a local
 * SubscribeApiServer seeded with two columns and a fresh Activity. Tests build the module map the
 * component reads (uniqueid, api urls, attrs JSON), then drive it through clicks, EventUtil posts
 * and cache rows written with Util.getFinalDb(). They wait with a polling await because responses
 * arrive on background threads and land on the main looper. Together they cover layout settings,
 * cache-then-network drawing, empty and failed lists, subscribing with and without a token, detail
 * links, list insertion, adapter notification, event refresh, the Parcel round trip and parsing.
 */
package com.zenbefen.android.factory.comp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.Parcel;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.zenbefen.android.factory.bean.DBListBean;
import com.zenbefen.android.factory.comp.bean.CompSubscribeBean;
import com.zenbefen.android.factory.comp.compsubscribestyle1.R;
import com.zenbefen.android.factory.comp.util.CompSubscribeDataPrase;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.variable.Variable;
import com.zenbefen.android.library.EventUtil;
import com.zenbefen.android.server.SubscribeApiServer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CompSubscribeStyle1Test {

    static final String COLUMNS = "[{\"id\":\"11\",\"name\":\"新闻\",\"brief\":\"每日要闻\",\"column_id\":\"3\",\"has_live\":\"0\",\"current_num\":\"5\","
            + "\"indexpic\":{\"host\":\"file://\",\"dir\":\"" + new File("target").getAbsolutePath() + "/\",\"filepath\":\"\",\"filename\":\"column.png\"}},"
            + "{\"id\":\"12\",\"name\":\"体育\",\"brief\":\"赛事\",\"column_id\":\"4\",\"has_live\":\"1\",\"current_num\":\"8\"}]";
    /**
     * subscribeLine 1 is the insert index checked in setDataListInsertsAtSubscribeLine; the
     * margins 10 and 4, the top line on, the bottom line off and detailLink are each asserted by a
     * test below.
     */
    static final String ATTRS = "{\"subscribeTitle\":\"推荐订阅\",\"subscribeLine\":\"1\",\"topMargin\":\"10\",\"bottomMargin\":\"4\","
            + "\"showTopLine\":\"1\",\"showBottomLine\":\"0\",\"detailLink\":\"app://column\"}";

    private SubscribeApiServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // The token is a static that outlives a test and that subscribe tests set, so each test
        // starts signed out.
        Variable.SETTING_USER_TOKEN = "";
        // Robolectric stops background loopers after each test: the image loader starts anew
        java.lang.reflect.Field picasso = com.squareup.picasso.Picasso.class.getDeclaredField("singleton");
        picasso.setAccessible(true);
        // Clearing the static field makes the next Picasso use build a new instance.
        picasso.set(null, null);
        // One server per test, stopped in tearDown; servers made inside a test are stopped there.
        server = new SubscribeApiServer(COLUMNS);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Mirrors the map a host passes: api and attrs are JSON text, with the component's own
     * settings nested under CompSubscribe beside listBackground #ff112233.
     */
    static Map<String, String> module(String attrs, String listUrl, String subscribeUrl) throws Exception {
        Map<String, String> module = new HashMap<>();
        module.put("uniqueid", "subscribe");
        module.put("api", new JSONObject().put("list_subscribe", listUrl).put("har_to_subscribe", subscribeUrl).toString());
        module.put("attrs", "{\"CompSubscribe\":" + attrs + ",\"listBackground\":\"#ff112233\"}");
        return module;
    }

    /**
     * Returns at once, before any response arrives; load adds the wait for both COLUMNS rows.
     */
    private CompSubscribeStyle1 start(String listUrl, String subscribeUrl) throws Exception {
        return (CompSubscribeStyle1) CompSubscribeStyle1.getInstance(activity).setModule_data(module(ATTRS, listUrl, subscribeUrl));
    }

    private CompSubscribeStyle1 load() throws Exception {
        CompSubscribeStyle1 comp = start(server.listUrl(), server.subscribeUrl());
        await(() -> items(comp).getChildCount() == 2);
        return comp;
    }

    /**
     * Each round advances the main looper's clock by 10 ms so that delayed posts also run, then
     * checks the condition. It fails after five seconds of wall time, sleeping between rounds so
     * background threads can finish.
     */
    static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    static LinearLayout items(View comp) {
        return comp.findViewById(R.id.subscirbe1_sl_ll_layout);
    }

    static String text(View comp, int index, int id) {
        return ((TextView) items(comp).getChildAt(index).findViewById(id)).getText().toString();
    }

    static ImageView button(View comp, int index) {
        return items(comp).getChildAt(index).findViewById(R.id.subscribe1_sil_tv_subscride);
    }

    /**
     * Compares by the resource id the drawable was created from, read through the Robolectric
     * shadow.
     */
    static int icon(View comp, int index) {
        return shadowOf(button(comp, index).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void setsUpFromModuleSettings() throws Exception {
        // Empty urls are enough here, since the checks read only what the attrs set up.
        CompSubscribeStyle1 comp = start("", "");
        TextView title = comp.findViewById(R.id.subscirbe1_sl_tv_title);
        assertEquals("推荐订阅", title.getText().toString());
        assertEquals(View.VISIBLE, title.getVisibility());
        assertEquals(View.VISIBLE, comp.findViewById(R.id.subscirbe1_sl_top_line).getVisibility());
        assertEquals(View.GONE, comp.findViewById(R.id.subscirbe1_sl_bottom_line).getVisibility());
        // The margins sit on the component's first child and are converted with Util.toDip, so the
        // checks hold at any density; at density 1, 10 gives 10 px.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) comp.getChildAt(0).getLayoutParams();
        assertEquals(Util.toDip(10), params.topMargin);
        assertEquals(Util.toDip(4), params.bottomMargin);
        assertEquals(0xff112233, ((ColorDrawable) comp.getBackground()).getColor());
    }

    @Test
    public void drawsCachedListThenServerList() throws Exception {
        // A cached row under the list url, saved before start, is what the first synchronous draw
        // shows.
        DBListBean cached = new DBListBean();
        cached.setId(server.listUrl());
        cached.setData("{\"data\":[{\"id\":\"11\",\"name\":\"缓存\",\"current_num\":\"2\",\"is_subscribe\":\"1\"}]}");
        Util.getFinalDb().save(cached);
        // Writes a real 60 by 60 PNG where the first column's indexpic points, so the image load
        // can succeed.
        try (FileOutputStream out = new FileOutputStream("target/column.png")) {
            Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        CompSubscribeStyle1 comp = start(server.listUrl(), server.subscribeUrl());
        // Checked straight after start with no wait, when only the cached single row can have been
        // drawn.
        assertEquals(1, items(comp).getChildCount());
        assertEquals("缓存", text(comp, 0, R.id.subscribe1_sil_tv_name));
        assertEquals(View.VISIBLE, comp.getVisibility());

        await(() -> items(comp).getChildCount() == 2);
        assertEquals(View.VISIBLE, comp.getVisibility());
        assertEquals("新闻", text(comp, 0, R.id.subscribe1_sil_tv_name));
        assertEquals("每日要闻", text(comp, 0, R.id.subscribe1_sil_tv_biref));
        // The count shows as the number followed by the subscribe1_attention string.
        assertEquals("8" + activity.getString(R.string.subscribe1_attention), text(comp, 1, R.id.subscribe1_sil_tv_num));
        assertEquals(R.drawable.compsubscribe1_icon_sub, icon(comp, 0));
        ImageView picture = items(comp).getChildAt(0).findViewById(R.id.subscribe1_sil_imageurl);
        // The loaded image is expected to be resized to 40 dp wide, for example 40 px at density
        // 1.
        await(() -> ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() == Util.toDip(40));
        assertTrue(comp.hasData());
        // The server response has replaced the cached copy under the same url.
        DBListBean stored = (DBListBean) Util.find(Util.getFinalDb(), DBListBean.class, server.listUrl());
        assertTrue(stored.getData().contains("体育"));
    }

    @Test
    public void emptyListHidesComponentAndTellsAdapter() throws Exception {
        SubscribeApiServer empty = new SubscribeApiServer("[]");
        int[] notified = {0};
        // Counts notifyDataSetChanged calls instead of drawing anything.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, 0) {
            @Override
            public void notifyDataSetChanged() {
                notified[0]++;
            }
        };
        CompSubscribeStyle1 comp = (CompSubscribeStyle1) CompSubscribeStyle1.getInstance(activity);
        // Layout params are set first so that the collapsed height can be read back.
        comp.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The adapter is attached before the module data, so the first redraw already has an
        // adapter to notify.
        comp.setAdapter(adapter);
        comp.setModule_data(module(ATTRS, empty.listUrl(), ""));
        await(() -> notified[0] > 0);
        empty.stop();
        // An empty list is expected to collapse the component to height 0 and GONE.
        assertEquals(0, comp.getLayoutParams().height);
        assertEquals(View.GONE, comp.getVisibility());
        assertFalse(comp.hasData());

        // a later redraw with items shows it again at its own height
        DBListBean cached = new DBListBean();
        // Same url as the now stopped server, so refreshData can only redraw from this cached row,
        // and the height is checked straight after it returns.
        cached.setId(empty.listUrl());
        cached.setData("{\"data\":[{\"id\":\"11\",\"name\":\"n\"}]}");
        Util.getFinalDb().save(cached);
        comp.refreshData();
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, comp.getLayoutParams().height);
    }

    @Test
    public void failedRequestToastsOnlyWhenOffline() throws Exception {
        // A failing list url while the shadow network still reports a connection: no toast should
        // appear.
        start(server.listUrl() + "/missing", "");
        // A fixed wait, because the check is for something not happening and there is no condition
        // to poll.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ShadowToast.shownToastCount());

        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network Util.isConnected returns false, and the same failure now shows
        // the net_error toast once.
        shadowOf(manager).setActiveNetworkInfo(null);
        start(server.listUrl() + "/missing", "");
        await(() -> ShadowToast.shownToastCount() == 1);
        assertEquals(activity.getString(R.string.net_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void subscribesAndUnsubscribesWithUser() throws Exception {
        // A non-empty token lets the click subscribe instead of signing in; compare
        // subscribeWithoutTokenSignsInAndReloads.
        Variable.SETTING_USER_TOKEN = "u1";
        CompSubscribeStyle1 comp = load();
        CompSubscribeStyle1 other = load();
        // Taken before any click, so after the other instance reloads, this button belongs to a
        // replaced row.
        ImageView otherButton = button(other, 0);

        button(comp, 0).performClick();
        // A progress dialog is expected while the request runs, and closed once the answer
        // arrives.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        await(() -> "订阅成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        await(() -> icon(comp, 0) == R.drawable.compsubscribe1_icon_unsub);
        // Subscribing raises the first column's count from 5 to 6.
        assertEquals("6" + activity.getString(R.string.subscribe1_attention), text(comp, 0, R.id.subscribe1_sil_tv_num));
        // the other instance reloads on the posted event
        await(() -> icon(other, 0) == R.drawable.compsubscribe1_icon_unsub);

        // a stale button repeats the subscription: the server's error_message is shown
        otherButton.performClick();
        await(() -> "已订阅".equals(ShadowToast.getTextOfLatestToast()));

        // The same row clicked again now unsubscribes, and its icon returns to the subscribe one.
        button(comp, 0).performClick();
        await(() -> "取消订阅成功".equals(ShadowToast.getTextOfLatestToast()));
        await(() -> icon(comp, 0) == R.drawable.compsubscribe1_icon_sub);
    }

    @Test
    public void subscribeUrlJoinsIdWithOneSlash() throws Exception {
        Variable.SETTING_USER_TOKEN = "u1";
        // The subscribe url ends in a slash; the test expects the request for the second column,
        // id 12, to succeed anyway.
        CompSubscribeStyle1 comp = (CompSubscribeStyle1) CompSubscribeStyle1.getInstance(activity)
                .setModule_data(module(ATTRS, server.listUrl(), server.subscribeUrl() + "/"));
        await(() -> items(comp).getChildCount() == 2);
        button(comp, 1).performClick();
        await(() -> "订阅成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void responseWithBothMessagesShowsBoth() throws Exception {
        Variable.SETTING_USER_TOKEN = "u1";
        // Port 0 lets the system choose a free port; every path gets one body holding both
        // messages.
        HttpServer both = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        both.createContext("/", exchange -> {
            byte[] body = "{\"success_message\":\"好\",\"error_message\":\"坏\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        both.start();
        CompSubscribeStyle1 comp = start(server.listUrl(), "http://127.0.0.1:" + both.getAddress().getPort() + "/sub");
        await(() -> items(comp).getChildCount() == 2);
        button(comp, 0).performClick();
        // Two toasts are expected, and the latest is the error_message text.
        await(() -> ShadowToast.shownToastCount() == 2);
        both.stop(0);
        assertEquals("坏", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void subscribeWithoutTokenSignsInAndReloads() throws Exception {
        // setUp left the token empty, so this click takes the sign-in route.
        CompSubscribeStyle1 comp = load();
        View before = items(comp).getChildAt(0);
        button(comp, 0).performClick();
        // Checked right after the click, so the token must be set synchronously.
        assertFalse(Variable.SETTING_USER_TOKEN.isEmpty());
        await(() -> items(comp).getChildCount() == 2 && items(comp).getChildAt(0) != before);
        // No progress dialog was shown, and the first count stays 5 after the reload.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("5" + activity.getString(R.string.subscribe1_attention), text(comp, 0, R.id.subscribe1_sil_tv_num));
    }

    @Test
    public void itemClickOpensDetailLinkWithId() throws Exception {
        CompSubscribeStyle1 comp = load();
        // The second row, id 12, opens an intent whose data is the detailLink from ATTRS and whose
        // id extra is the column id.
        items(comp).getChildAt(1).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("app://column", intent.getDataString());
        assertEquals("12", intent.getStringExtra("id"));
    }

    @Test
    public void setDataListInsertsAtSubscribeLine() throws Exception {
        CompSubscribeStyle1 comp = start("", "");
        // With subscribeLine 1, [a, b, c] gains the component at index 1, and a one-item list [a]
        // gets it appended at the end.
        assertEquals(Arrays.asList("a", comp, "b", "c"), comp.setDataList(new ArrayList<>(Arrays.asList("a", "b", "c")), comp));
        assertEquals(Arrays.asList("a", comp), comp.setDataList(new ArrayList<>(Arrays.asList("a")), comp));
        // An empty or non-numeric subscribeLine leaves the list unchanged.
        for (String line : new String[]{"", "x"}) {
            CompSubscribeStyle1 other = (CompSubscribeStyle1) CompSubscribeStyle1.getInstance(activity)
                    .setModule_data(module("{\"subscribeLine\":\"" + line + "\"}", "", ""));
            assertEquals(Arrays.asList("a"), other.setDataList(new ArrayList<>(Arrays.asList("a")), other));
        }
        // A null list yields a new list that holds only the given item.
        assertEquals(Arrays.asList("x"), comp.setDataList(null, "x"));
    }

    @Test
    public void recyclerAdapterIsNotifiedOnRedraw() throws Exception {
        int[] notified = {0};
        // The observer counts onChanged calls, which RecyclerView.Adapter.notifyDataSetChanged
        // triggers.
        RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notified[0]++;
            }
        };
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return null;
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 0;
            }
        };
        adapter.registerAdapterDataObserver(observer);
        // setAdapter returns the component itself, and before any load it reports no data.
        CompSubscribeStyle1 comp = (CompSubscribeStyle1) CompSubscribeStyle1.getInstance(activity).setAdapter(adapter);
        assertFalse(comp.hasData());
        comp.setModule_data(module(ATTRS, server.listUrl(), ""));
        // Exactly one notification is expected once the server list is drawn.
        await(() -> notified[0] == 1);
        assertTrue(comp.hasData());
    }

    @Test
    public void refreshesOnEventsFromElsewhereButNotItsOwnPost() throws Exception {
        CompSubscribeStyle1 comp = load();
        // a refresh redraws the cached copy at once, before the request returns
        for (String action : new String[]{"AUTHORITY_LOGIN_SUCCESS", "AUTHORITY_PRMS_FAIL"}) {
            View before = items(comp).getChildAt(0);
            // Both login actions refresh at once: the row at index 0 is already a new view when
            // post returns, so delivery happens during the post.
            EventUtil.getInstance().post("login", action, null);
            assertNotSame(before, items(comp).getChildAt(0));
        }
        View before = items(comp).getChildAt(0);
        // The payload is the component's own hashCode as text; the component is expected to ignore
        // events carrying its own mark and to refresh for any other payload.
        EventUtil.getInstance().post("refresh_subscribe_sign", "action_refresh_subscribe_list", comp.hashCode() + "");
        assertSame(before, items(comp).getChildAt(0));
        EventUtil.getInstance().post("refresh_subscribe_sign", "action_refresh_subscribe_list", "other");
        assertNotSame(before, items(comp).getChildAt(0));

        // detached from the window it no longer refreshes; attached again it does
        activity.setContentView(comp);
        ((ViewGroup) comp.getParent()).removeView(comp);
        // Removed from its parent after being attached, so it has left the window and should
        // ignore login events.
        before = items(comp).getChildAt(0);
        EventUtil.getInstance().post("login", "AUTHORITY_LOGIN_SUCCESS", null);
        assertSame(before, items(comp).getChildAt(0));
        // Attached again, it refreshes on the next login event.
        activity.setContentView(comp);
        EventUtil.getInstance().post("login", "AUTHORITY_LOGIN_SUCCESS", null);
        assertNotSame(before, items(comp).getChildAt(0));
    }

    @Test
    public void beanTravelsThroughParcel() {
        CompSubscribeBean bean = new CompSubscribeBean();
        bean.setId("1");
        bean.setName("n");
        bean.setColumn_id("c");
        bean.setCurrent_num("3");
        bean.setHas_live("0");
        bean.setIndexpic("p");
        bean.setIs_subscribe("1");
        bean.setBrief("b");
        Parcel parcel = Parcel.obtain();
        // Writes all eight fields; setDataPosition(0) rewinds so that CREATOR reads from the start
        // in the same order.
        bean.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        CompSubscribeBean copy = CompSubscribeBean.CREATOR.createFromParcel(parcel);
        assertEquals(Arrays.asList("1", "n", "c", "3", "0", "p", "1", "b"), Arrays.asList(copy.getId(), copy.getName(),
                copy.getColumn_id(), copy.getCurrent_num(), copy.getHas_live(), copy.getIndexpic(), copy.getIs_subscribe(), copy.getBrief()));
    }

    @Test
    public void parsingJoinsIndexpicAndSurvivesBadInput() {
        // An indexpic object is joined as host + dir + filepath + filename; a plain string gives a
        // null indexpic while the item's other fields still parse.
        ArrayList<CompSubscribeBean> list = CompSubscribeDataPrase.getSubscribeColumnList("{\"data\":[{\"id\":\"1\",\"indexpic\":"
                + "{\"host\":\"http://img/\",\"dir\":\"d/\",\"filepath\":\"2020/\",\"filename\":\"a.png\"}},{\"id\":\"2\",\"indexpic\":\"plain\"}]}");
        assertEquals("http://img/d/2020/a.png", list.get(0).getIndexpic());
        assertNull(list.get(1).getIndexpic());
        assertEquals("2", list.get(1).getId());
        // Unparsable text yields an empty list and null yields a non-null list, so callers need no
        // null check.
        assertTrue(CompSubscribeDataPrase.getSubscribeColumnList("not json").isEmpty());
        assertNotNull(CompSubscribeDataPrase.getSubscribeColumnList(null));
    }
}
