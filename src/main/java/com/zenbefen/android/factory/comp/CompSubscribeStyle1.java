/*
 * Renders a horizontal strip of subscription cards whose title, margins, divider lines, insert
 * position and detail link come from a configuration map. setModule_data must be called first: it
 * reads the settings, builds the views and starts the first load, and refreshData does nothing
 * until module_data is set. Each load draws any cached list from the local database at once, then
 * redraws from the network response, and always ends by notifying the host list adapter. Tapping a
 * card's icon subscribes or unsubscribes through a POST, then reloads and broadcasts an event so
 * other instances reload too.
 */
package com.zenbefen.android.factory.comp;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbefen.android.core.dialog.MMProgress;
import com.zenbefen.android.factory.bean.DBListBean;
import com.zenbefen.android.factory.comp.bean.CompSubscribeBean;
import com.zenbefen.android.factory.comp.compsubscribestyle1.R;
import com.zenbefen.android.factory.comp.util.CompSubscribeDataPrase;
import com.zenbefen.android.factory.login.ILoginListener;
import com.zenbefen.android.factory.login.LoginUtil;
import com.zenbefen.android.factory.ui.views.imageview.CircleImageView;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.DataRequestUtil;
import com.zenbefen.android.factory.util.Go2Util;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.util.json.JsonUtil;
import com.zenbefen.android.factory.util.ui.ImageLoaderUtil;
import com.zenbefen.android.factory.variable.Variable;
import com.zenbefen.android.factory.views.comp.CompSubscirbeBase;
import com.zenbefen.android.library.EventUtil;
import com.zenbefen.android.library.bean.EventBean;
import com.zenbefen.android.util.CustomToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.db.FinalDb;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class CompSubscribeStyle1 extends CompSubscirbeBase {

    private static final String TAG = "CompSubscribeStyle1";

    /**
     * Used for inflating layouts, image loading, network requests, toasts, login and navigation.
     */
    private Context context;
    private Map<String, String> module_data;
    /**
     * Read from "uniqueid" and passed to the login screen when a tap needs a logged-in user.
     */
    private String sign;
    private String subscribeTitle;//模块标题
    private String subscribeLine; //显示行
    /**
     * Raw config values; they are converted with Util.toDip only when initView sets the content
     * margins.
     */
    private float topMargin;
    private float bottomMargin;
    private String showTopLine;//是否显示上分割线
    private String showBottomLine;//是否显示下分割线
    private String detailLink;

    /**
     * Held as Object because the host may pass either a BaseAdapter or a RecyclerView.Adapter;
     * notifyData handles both and ignores any other type.
     */
    private Object adapter;

    /**
     * Static, so every instance shares one handle, which each constructor reassigns from
     * Util.getFinalDb().
     */
    private static FinalDb fdb;

    /**
     * Set when a tap sends the user to log in; the login callback clears it so the reload runs
     * once for that prompt.
     */
    private boolean isFirst = false;

    private View subscirbe1_sl_top_line;
    private TextView subscirbe1_sl_tv_title;
    private LinearLayout subscirbe1_sl_ll_layout;
    private View subscirbe1_sl_bottom_line;

    /**
     * Set by setListDataToView: true only after a non-empty list is drawn.
     */
    private boolean hasData = false;

    public CompSubscribeStyle1(Context context) {
        super(context);
        this.context = context;
        fdb = Util.getFinalDb();
        // Registration happens here, so every constructed instance receives onEventMainThread
        // events until it is detached from the window; attaching registers it again.
        EventUtil.getInstance().register(this);
    }

    public static CompSubscirbeBase getInstance(Context context) {
        return new CompSubscribeStyle1(context);
    }

    @Override
    public CompSubscirbeBase setModule_data(Map<String, String> module_data) {
        // setModuleData has to run before initView, because initView reads the margins, divider
        // flags and title that it fills in, and its load needs module_data.
        this.module_data = module_data;
        setModuleData();
        initView(context);
        return this;
    }

    /**
     * Inserts dataList into the host list at the index given by subscribeLine, capped at the list
     * size. Example: subscribeLine "3" with a 2-item list gives position 2, so the item is
     * appended. An empty or non-numeric value throws in parseInt, and a negative one throws in
     * add. Both are swallowed, so the list comes back unchanged. A null list becomes a new empty
     * list first.
     */
    @Override
    public ArrayList setDataList(ArrayList list,Object dataList){
        if(list == null){
            list = new ArrayList();
        }
        try {
            int position = Integer.parseInt(subscribeLine);
            if (position >= list.size()) {
                position = list.size();
            }
            list.add(position, dataList);
        } catch (Exception e) {
        }

        return list;
    }

    @Override
    public CompSubscirbeBase setAdapter(Object adapter){
        this.adapter = adapter;
        return this;
    }

    @Override
    public CompSubscribeStyle1 refreshData() {
        getSubscribeData();
        return this;
    }

    @Override
    public boolean hasData(){
        return hasData;
    }


    /**
     * A divider flag shows its line only when it equals "1", which is also its default. The
     * background defaults to opaque white when attrs/listBackground is absent.
     */
    public void setModuleData() {
        sign = ConfigureUtils.getSingleValue(module_data, "uniqueid", "");
        subscribeTitle = ConfigureUtils.getMultiValue(module_data, "attrs/CompSubscribe/subscribeTitle", "1");
        subscribeLine = ConfigureUtils.getMultiValue(module_data, "attrs/CompSubscribe/subscribeLine", "");
        topMargin = ConfigureUtils.getMultiFloatNum(module_data, "attrs/CompSubscribe/topMargin", 0);
        bottomMargin = ConfigureUtils.getMultiFloatNum(module_data, "attrs/CompSubscribe/bottomMargin", 0);
        showTopLine = ConfigureUtils.getMultiValue(module_data, "attrs/CompSubscribe/showTopLine", "1");
        showBottomLine = ConfigureUtils.getMultiValue(module_data, "attrs/CompSubscribe/showBottomLine", "1");
        detailLink = ConfigureUtils.getMultiValue(module_data, "attrs/CompSubscribe/detailLink", "");

        setBackgroundColor(ConfigureUtils.getMultiColor(module_data, "attrs/listBackground", "#ffffffff"));
    }

    private void initView(Context context) {

        // Inflated with no parent; the FrameLayout params below set its width, height and margins.
        View contentView = LayoutInflater.from(context).inflate(R.layout.subscribe1_layout, null);
        FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layout.topMargin = Util.toDip(topMargin);
        layout.bottomMargin = Util.toDip(bottomMargin);
        addView(contentView, layout);

        subscirbe1_sl_top_line = contentView.findViewById(R.id.subscirbe1_sl_top_line);
        subscirbe1_sl_tv_title = (TextView) contentView.findViewById(R.id.subscirbe1_sl_tv_title);
        subscirbe1_sl_ll_layout = (LinearLayout) contentView.findViewById(R.id.subscirbe1_sl_ll_layout);
        subscirbe1_sl_bottom_line = contentView.findViewById(R.id.subscirbe1_sl_bottom_line);

        // These calls only make views visible. When a flag is not "1", the line keeps the
        // visibility set in the layout file.
        if (TextUtils.equals("1", showTopLine)) {
            Util.setVisibility(subscirbe1_sl_top_line, View.VISIBLE);
        }

        if (TextUtils.equals("1", showBottomLine)) {
            Util.setVisibility(subscirbe1_sl_bottom_line, View.VISIBLE);
        }

        if (!TextUtils.isEmpty(subscribeTitle)) {
            subscirbe1_sl_tv_title.setText(subscribeTitle);
            Util.setVisibility(subscirbe1_sl_tv_title, View.VISIBLE);
        }

        // Hidden before the fetch, so a cached list drawn synchronously below shows at once. Else
        // the component becomes visible only when a later callback brings data.
        setVisibility(View.GONE);
        getSubscribeData();
    }

    /**
     * The cache entry is keyed by the same api_url as the request. Both the cached and the network
     * paths call setListDataToView, which clears the old children first, so the network result
     * replaces the cached cards rather than adding to them. On error a toast appears only when
     * offline, and whatever was drawn stays.
     */
    private void getSubscribeData() {
        Log.e(TAG,"getSubscribeData:");
        if (module_data != null) {
            String url = module_data.get("api");
            Map<String, String> apiMap = ConfigureUtils.toMap(url);
            String api_url = ConfigureUtils.getUrl(apiMap, "list_subscribe");
            DBListBean dbListBean = (DBListBean) Util.find(fdb, DBListBean.class, api_url);
            ArrayList<CompSubscribeBean> data = null;

            if (dbListBean != null) {
                data = CompSubscribeDataPrase.getSubscribeColumnList(dbListBean.getData());
                setListDataToView(data);
            }
            Log.e(TAG,"DataRequestUtil:");
            DataRequestUtil.getInstance(context).request(api_url, new DataRequestUtil.SuccessResponseListener() {
                @Override
                public void successResponse(String result) {
                    Log.e(TAG,"successResponse:");
                    ArrayList<CompSubscribeBean> data = CompSubscribeDataPrase.getSubscribeColumnList(result);
                    setListDataToView(data);
                }
            }, new DataRequestUtil.ErrorResponseListener() {
                @Override
                public void errorResponse(String errorMsg) {
                    Log.e(TAG,"errorResponse:");
                    if (!Util.isConnected()) {
                        CustomToast.showToast(context, R.string.net_error, 101);
                    }
                }
            });
        }
    }

    /**
     * The two checks are independent, and an adapter of neither type is left alone.
     */
    private void notifyData(){
        if(adapter != null){
            if(adapter instanceof BaseAdapter){
                ((BaseAdapter)adapter).notifyDataSetChanged();
            }
            if(adapter instanceof RecyclerView.Adapter){
                ((RecyclerView.Adapter)adapter).notifyDataSetChanged();
            }
        }
    }


    /**
     * Clears all cards first. For null or empty data the component hides and, if it already has
     * layout params, gets height 0 so its row in the host list collapses. Non-empty data restores
     * WRAP_CONTENT. Either way the adapter is notified so the host remeasures.
     */
    private void setListDataToView(ArrayList<CompSubscribeBean> data) {
        subscirbe1_sl_ll_layout.removeAllViews();

        if (data == null || data.size() == 0) {
            hasData = false;
            setVisibility(View.GONE);
            if(getLayoutParams() != null){
                getLayoutParams().height = 0;
            }
            notifyData();
            return;
        }

        setVisibility(View.VISIBLE);
        if(getLayoutParams() != null){
            getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        hasData = true;
        for (int i = 0; i < data.size(); i++) {
            final CompSubscribeBean bean = data.get(i);

            View view = LayoutInflater.from(context).inflate(R.layout.subscribe1_item_layout, null);
            CircleImageView subscribe1_sil_imageurl = (CircleImageView) view.findViewById(R.id.subscribe1_sil_imageurl);
            TextView subscribe1_sil_tv_name = (TextView) view.findViewById(R.id.subscribe1_sil_tv_name);
            TextView subscribe1_sil_tv_biref = (TextView) view.findViewById(R.id.subscribe1_sil_tv_biref);
            TextView subscribe1_sil_tv_num = (TextView) view.findViewById(R.id.subscribe1_sil_tv_num);
            final ImageView subscribe1_sil_tv_subscride = (ImageView) view.findViewById(R.id.subscribe1_sil_tv_subscride);

            ImageLoaderUtil.loadingImg(context, bean.getIndexpic(), subscribe1_sil_imageurl, R.drawable.default_logo_50, Util.toDip(40), Util.toDip(40));
            subscribe1_sil_tv_name.setText(bean.getName());
            subscribe1_sil_tv_biref.setText(bean.getBrief());
            // The count is followed by a localized suffix from resources.
            subscribe1_sil_tv_num.setText(bean.getCurrent_num() + context.getString(R.string.subscribe1_attention));

            // is_subscribe "1" means already subscribed, so the icon shows the unsubscribe action;
            // any other value, null included, shows subscribe.
            if(TextUtils.equals("1",  bean.getIs_subscribe())){
                subscribe1_sil_tv_subscride.setImageResource(R.drawable.compsubscribe1_icon_unsub);
            }else{
                subscribe1_sil_tv_subscride.setImageResource(R.drawable.compsubscribe1_icon_sub);
            }

            subscribe1_sil_tv_subscride.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // With no user token the tap opens login instead. After login the list is only
                    // reloaded so the states match the new user; the tap itself is not repeated,
                    // and the user taps again to subscribe.
                    if (TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {
                        isFirst = true;
                        LoginUtil.getInstance(context).goLogin(sign, new ILoginListener() {
                            @Override
                            public void onLoginSuccess(Context context) {
                                if (isFirst) {
                                    isFirst = false;
                                    getSubscribeData();
                                }
                            }
                        });

                    } else {
                        doSubscribe(bean, subscribe1_sil_tv_subscride);
                    }
                }
            });

            // Each card is 27% of Variable.WIDTH; for example 1080 px gives 291 px. The first card
            // gets a 12 dp left margin, the rest 5 dp, and the last also gets a 12 dp right
            // margin. A single card therefore gets 12 dp on both sides.
            LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams((int) (Variable.WIDTH * 0.27), LinearLayout.LayoutParams.WRAP_CONTENT);
            if (i == 0) {
                layout.leftMargin = Util.toDip(12);
            } else {
                layout.leftMargin = Util.toDip(5);
            }
            if (i == data.size() - 1) {
                layout.rightMargin = Util.toDip(12);
            }

            // A tap on the card body opens detailLink with the item's id in the bundle.
            view.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    Bundle bundle = new Bundle();
                    bundle.putString("id", bean.getId());
                    Go2Util.goTo(context, "", detailLink, "", bundle);
                }
            });

            subscirbe1_sl_ll_layout.addView(view, layout);
        }
        notifyData();
    }

    /**
     * The operation is the opposite of the bean's current state. The bean is not changed here; the
     * icon updates only through the reload after a successful response.
     */
    private void doSubscribe(CompSubscribeBean bean, final ImageView subscribe1_sil_tv_subscride) {
        final String operation;
        if (TextUtils.equals("1", bean.getIs_subscribe())) {
            operation = "unsub";
        } else {
            operation = "sub";
        }

        final Dialog progressDialog = MMProgress.showProgress(context, (TextUtils.equals("1", bean.getIs_subscribe())) ? "取消订阅中" : "订阅中",
                false);
        String urlString = module_data.get("api");
        Map<String, String> apiMap = ConfigureUtils.toMap(urlString);
        String har_to_subscribe = ConfigureUtils.getMultiValue(apiMap, "har_to_subscribe", "");
        // Joins the base path and the item id with exactly one slash. Example: "sub/" and "42"
        // give "sub/42", "sub" gives "sub/42", and an empty base gives "/42".
        if (!TextUtils.isEmpty(har_to_subscribe) && har_to_subscribe.endsWith("/")) {
            har_to_subscribe += bean.getId();
        } else {
            har_to_subscribe += "/" + bean.getId();
        }
        String api_url = ConfigureUtils.getUrl(har_to_subscribe);
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("operation", operation);
        DataRequestUtil.getInstance(context).post(api_url, new DataRequestUtil.SuccessResponseListener() {
            @Override
            public void successResponse(String result) {
                // The dialog is dismissed before parsing, so a malformed response cannot leave it
                // on screen.
                MMProgress.dismissProgress(progressDialog);
                // A response may carry both keys, so both toasts can appear. On success the event
                // carries this instance's hashCode as a string, so this instance can recognize its
                // own broadcast. Parse errors are swallowed after the dialog is gone.
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.has("success_message")) {
                        getSubscribeData();
                        CustomToast.showToast(context, JsonUtil.parseJsonBykey(jsonObject, "success_message"));
                        EventUtil.getInstance().post("refresh_subscribe_sign", "action_refresh_subscribe_list", (CompSubscribeStyle1.this.hashCode() + ""));
                    }
                    if (jsonObject.has("error_message")) {
                        CustomToast.showToast(context, JsonUtil.parseJsonBykey(jsonObject, "error_message"));
                    }
                } catch (Exception e) {
                }

            }
        }, new DataRequestUtil.ErrorResponseListener() {
            @Override
            public void errorResponse(String errorMsg) {
                // The error path dismisses the dialog as well, so it closes on every outcome.
                MMProgress.dismissProgress(progressDialog);
                if (!Util.isConnected()) {
                    CustomToast.showToast(context, R.string.net_error, 101);
                }
            }
        }, params);
    }

    @Override
    protected void onAttachedToWindow(){
        // Registering again on attach restores events after a detach; together with unregistering
        // on detach, events reach only views that are in a window.
        super.onAttachedToWindow();
        EventUtil.getInstance().register(this);
    }

    @Override
    protected void onDetachedFromWindow(){
        super.onDetachedFromWindow();
        EventUtil.getInstance().unregister(this);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventBean eventBean) {
        // Reloads on the login-success or permission-failure actions. It also reloads on the
        // subscribe broadcast, but only when the sender's hashCode string differs from this
        // instance's, so the sender is not reloaded a second time.
        if ((TextUtils.equals("AUTHORITY_LOGIN_SUCCESS", eventBean.action))
                || TextUtils.equals("AUTHORITY_PRMS_FAIL", eventBean.action)
                || (EventUtil.isEvent(eventBean, "refresh_subscribe_sign", "action_refresh_subscribe_list") && !TextUtils.equals(eventBean.object.toString(), hashCode() + ""))) {

            refreshData();
            Log.e(TAG, "onEventMainThread:"+hashCode());
        }
    }
}
