/*
 * Shows a paged list of orders of type "2" in a pull-to-refresh list. Each page is fetched on a
 * TaskExecutor thread by loadRunnable. handleResponse turns the reply into a handler message by
 * its code. The handler parses page data into the static orderList and orderItemsMap, and
 * updateAdapter appends the result to the adapter's list. A new view, a pull-down and the
 * broadcast received while resumed all reset to page 1, while a pull-up or scrolling to the last
 * row fetches the next page. Each handled code except a page that fails to parse then starts
 * RefreshTask, which closes the refresh indicator about a second later.
 */
package com.galtavex.dealer.ui;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.galtavex.dealer.R;
import com.galtavex.dealer.adapter.OrderListAdapter;
import com.galtavex.dealer.adapter.OrderListAdapter.OrderInfo2;
import com.galtavex.dealer.session.PrefsHelper;
import com.galtavex.dealer.model.OrderMainModel;
import com.galtavex.dealer.utils.ApiUrls;
import com.galtavex.dealer.utils.HttpUtil;
import com.galtavex.dealer.utils.TaskExecutor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderTypeListFragment extends Fragment implements OnClickListener {

    /**
     * Set to the list from adapter.getOrders() by the first successful page, so it is null until
     * then, and case 2 relies on that to choose the empty image.
     */
    List<OrderInfo2> adapterItems;
    private View rootView;
    private List<OrderMainModel> orderModels;
    private OrderListAdapter adapter;
    private PullToRefreshListView listView;

    /**
     * Image shown in place of the list when the first page answers with code 2.
     */
    private ImageView emptyView;
    /**
     * page is the page asked for last and loadedPage the last page shown (0 before the first).
     * They differ while a page is on its way, and only then is no next page asked for.
     */
    private int page = 1;
    private int loadedPage = 0;
    /**
     * Static fields of this class only, separate from those of OrderFirstTabFragment. orderList holds
     * only the orders of the latest page.
     */
    public static List<Map<String, Object>> orderList = new ArrayList<Map<String, Object>>();
    /**
     * Items of each order on the latest page, keyed by the order's 1-based position on that page
     * as a string. The first order's items are under "1". Each page reuses these keys, so an entry
     * matches the current orderList only until the next page is parsed.
     */
    public static Map<String, List<Map<String, Object>>> orderItemsMap = new HashMap<String, List<Map<String, Object>>>();

    /**
     * Runs off the main thread and reads page when it runs, so the counter must be set before the
     * runnable is queued. Any exception, whether from the request or from a reply that is not a
     * JSON object, becomes message 1 with a timeout text, and the handler then rolls page back as
     * for a refused request.
     */
    private Runnable loadRunnable = new Runnable() {
        @Override
        public void run() {
            Bundle params = new Bundle();
            params.putString("uid", PrefsHelper.getId(getActivity()));
            params.putString("key", PrefsHelper.getKey(getActivity()));
            params.putString("ordertype", "2");
            params.putString("p", page + "");
            try {
                String result = HttpUtil.request(ApiUrls.ORDER_LIST_URL, params);
                JSONObject json = new JSONObject(result);
                handleResponse(json);
            } catch (Exception e) {
                Message msg = new Message();
                msg.what = 1;
                msg.obj = "网络连接超时";
                handler.sendMessage(msg);
            }
        }
    };
    /**
     * Built without a Looper argument, so it runs on the looper of the thread that creates the
     * fragment. The view changes and Toasts below expect that to be the main thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A reply that comes after the fragment has left its activity has no screen to go to.
            if (getActivity() == null) {
                return;
            }
            switch (msg.what) {
                case 0:
                    listView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                    String data = (String) msg.obj;

                    // Only the latest page is kept here; earlier pages stay on screen because
                    // updateAdapter appends to the adapter's list rather than replacing it.
                    orderList.clear();

                    try {
                        JSONArray jsonArray = new JSONArray(data);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jobject = jsonArray.getJSONObject(i);

                            Map<String, Object> map = new HashMap<String, Object>();

                            // getString throws if any key is missing, which jumps to the catch
                            // below. Orders parsed before that point stay in orderList, but they
                            // are never passed to the adapter.
                            map.put("orderid", jobject.getString("orderid"));
                            map.put("uid", jobject.getString("uid"));
                            map.put("address_id", jobject.getString("address_id"));
                            map.put("create_time", jobject.getString("create_time"));
                            map.put("freight", jobject.getString("freight"));
                            map.put("note", jobject.getString("note"));
                            map.put("shopnum", jobject.getString("shopnum"));
                            map.put("money", jobject.getString("money"));
                            map.put("type", jobject.getString("type"));
                            map.put("paytype", jobject.getString("paytype"));
                            map.put("status", jobject.getString("status"));
                            // The order's 1-based position on this page, which links it to its
                            // items. The third order gets id 3, and its items go under key "3" in
                            // orderItemsMap.
                            map.put("id", i + 1);
                            orderList.add(map);

                            JSONArray itemArray = jobject.getJSONArray("orderinfo");
                            List<Map<String, Object>> datalist = new ArrayList<Map<String, Object>>();
                            Log.e("ssssss", "jsonObject33.length()=" + itemArray.length());
                            for (int j = 0; j < itemArray.length(); j++) {
                                JSONObject itemObject = itemArray.getJSONObject(j);
                                HashMap<String, Object> itemMap = new HashMap<String, Object>();
                                itemMap.put("num", itemObject.getString("num"));
                                itemMap.put("bookid", itemObject.getString("bookid"));
                                itemMap.put("title", itemObject.getString("title"));
                                itemMap.put("price", itemObject.getString("price"));
                                itemMap.put("unitprice", itemObject.getString("unitprice"));
                                itemMap.put("discount", itemObject.getString("discount"));
                                itemMap.put("type", itemObject.getString("type"));
                                // is_iou is copied only when the server sends it, so code reading
                                // an item map must allow for it being absent.
                                if (itemObject.has("is_iou")) {
                                    itemMap.put("is_iou", itemObject.getString("is_iou"));
                                }
                                datalist.add(itemMap);
                            }
                            orderItemsMap.put("" + (i + 1), datalist);
                        }
                        // Must run after both maps are filled, since it looks up each order's
                        // items by id.
                        updateAdapter();
                        // Marks the page as shown, so page equals loadedPage again and the next
                        // page may be asked for.
                        loadedPage = page;
                        new RefreshTask().execute();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Rolling page back lets the same page be requested again by the next
                        // pull-up or scroll.
                        page = loadedPage;
                    }
                    break;
                case 1:
                case 3:
                    // A refused or failed request shows its message and closes the refresh
                    // indicator; the page is asked for again next time.
                    Toast.makeText(getActivity(), (String) msg.obj, Toast.LENGTH_SHORT).show();
                    page = loadedPage;
                    new RefreshTask().execute();
                    break;
                case 2:
                    // adapterItems stays null until the first successful page and is never set
                    // back to null; resets only clear it. So the empty image can show only before
                    // any page has loaded. After that, a code 2 only shows the toast, and the next
                    // page is asked for again next time.
                    page = loadedPage;
                    if (adapterItems == null) {
                        emptyView.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    } else {
                        Toast.makeText(getActivity(), "已经加载全部", Toast.LENGTH_LONG).show();
                    }
                    new RefreshTask().execute();
                    break;
                // Broadcasts the login action, rolls page back and closes the indicator; the msg
                // text is not shown.
                case 99:
                    Intent intent = new Intent("com.galtavex.dealer.login");
                    getActivity().sendBroadcast(intent);
                    page = loadedPage;
                    new RefreshTask().execute();
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        int id = v.getId();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Must come before initViews, which looks up the list and the empty image inside rootView.
        rootView = inflater.inflate(R.layout.main_tab_2_two, container, false);
        initViews();
        // A new view starts from page 1, whatever an earlier view left in the counters and statics.
        page = 1;
        loadedPage = 0;
        orderItemsMap.clear();
        orderList.clear();
        // The first page is queued before the refresh listeners are attached; its reply comes back
        // through the handler's queue, not inside this method.
        TaskExecutor.getInstance().execute(loadRunnable);
        /**
         * 设置是否允许上滑或下滑
         */
        listView.setMode(Mode.BOTH);
        /**
         *
         * 设置上拉和下拉刷新文本
         */
        initLoadingLabels();
        /**
         * 设置上拉和下拉刷新监听器
         */
        listView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                Log.e("TAG", "onPullDownToRefresh");

                // Clears the rows already shown before page 1 is fetched again, because
                // updateAdapter appends. The null check covers a pull-down before any page has
                // loaded.
                if (adapterItems != null)
                    adapterItems.clear();
                adapter.notifyDataSetChanged();
                page = 1;
                loadedPage = 0;
                orderItemsMap.clear();
                orderList.clear();
                TaskExecutor.getInstance().execute(loadRunnable);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                Log.e("TAG", "onPullUpToRefresh");
                // Pull-up and scroll-to-bottom each ask for the page after the last one shown,
                // e.g. 1 -> 2 -> 3, and not while a page is still on its way.
                if (page == loadedPage) {
                    page = loadedPage + 1;
                    TaskExecutor.getInstance().execute(loadRunnable);
                }
            }

        });

        /**
         * 滑动到底部溢出时实现滑动加载
         */
        listView.setOnScrollListener(new OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                synchronized (this) {
                    // Requests the next page once scrolling stops with the last row visible and no
                    // page is on its way.
                    if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1 && page == loadedPage) {
                        Log.e("LOADMORE==========", "loading...");
                        page = loadedPage + 1;
                        TaskExecutor.getInstance().execute(loadRunnable);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with onResume, so the receiver is registered only while the fragment is resumed
        // and broadcasts sent while paused are not received.
        getActivity().unregisterReceiver(refreshReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A broadcast with this action, received while resumed, triggers the full reload in
        // refreshReceiver.
        IntentFilter filter = new IntentFilter("com.galtavex.order002");
        getActivity().registerReceiver(refreshReceiver, filter);
    }

    /**
     * Does the same reset as pull-down: it clears the shown orders and both statics, puts the
     * counters back to page 1 and fetches it.
     */
    BroadcastReceiver refreshReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (orderModels != null)
                orderModels.clear();
            if (adapterItems != null)
                adapterItems.clear();
            if (adapterItems != null)
                adapterItems.clear();
            adapter.notifyDataSetChanged();
            page = 1;
            loadedPage = 0;
            orderItemsMap.clear();
            orderList.clear();
            TaskExecutor.getInstance().execute(loadRunnable);
        }
    };

    private void initViews() {
        emptyView = (ImageView) rootView.findViewById(R.id.iv_me_oreder_no);
        listView = (PullToRefreshListView) rootView.findViewById(R.id.li_tab2_main_order);
        // The adapter is given order type "2", the same type loadRunnable asks the server for.
        adapter = new OrderListAdapter(getActivity(),"2");
        listView.setAdapter(adapter);
    }

    private void initLoadingLabels() {
        // The flags (true, false) select the header shown on pull-down, and (false, true) below
        // select the footer shown on pull-up.
        ILoadingLayout startLabels = listView.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("下拉刷新...");// 刚下拉时，显示的提示
        startLabels.setRefreshingLabel("正在载入...");// 刷新时
        startLabels.setReleaseLabel("放开刷新...");// 下拉达到一定距离时，显示的提示

        ILoadingLayout endLabels = listView.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("上拉刷新...");// 刚上拉时，显示的提示
        endLabels.setRefreshingLabel("正在载入...");// 刷新时
        endLabels.setReleaseLabel("放开刷新...");// 上拉达到一定距离时，显示的提示
    }

    /**
     * Builds one OrderInfo2 from each map of the latest page and appends it to the list from
     * adapter.getOrders(), so pages add up: two pages of 10 orders give 20 rows. Each order's
     * items are looked up in orderItemsMap by its id, so that map must belong to the same page as
     * orderList.
     */
    private void updateAdapter() {
        adapterItems = adapter.getOrders();
        for (int i = 0; i < orderList.size(); i++) {
            OrderInfo2 info = new OrderInfo2();
            info.uid = orderList.get(i).get("uid").toString();
            info.orderId = orderList.get(i).get("orderid").toString();
            info.addressId = orderList.get(i).get("address_id").toString();
            info.displayTime = orderList.get(i).get("create_time").toString();
            info.shippingFee = orderList.get(i).get("freight").toString();
            info.note = orderList.get(i).get("note").toString();
            info.itemCount = orderList.get(i).get("shopnum").toString();
            info.payMoney = orderList.get(i).get("money").toString();
            // The server's type field becomes orderStatus and status becomes closedFlag;
            // create_time fills both displayTime and createTime.
            info.orderStatus = orderList.get(i).get("type").toString();
            info.payType = orderList.get(i).get("paytype").toString();
            info.closedFlag = orderList.get(i).get("status").toString();
            info.items = orderItemsMap.get(orderList.get(i).get("id").toString());
            info.createTime=orderList.get(i).get("create_time").toString();
            adapterItems.add(info);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Turns a server reply into a handler message. A reply without code, or with a code other than
     * 0, 1, 2, 3 or 99, sends nothing.
     */
    public void handleResponse(JSONObject json) {
        try {
            if (json.has("code")) {
                int code = json.getInt("code");
                Message message = Message.obtain();
                switch (code) {
                    case 0:
                        message.what = 0;
                        // For code 0 the data stays a string and is parsed as a JSON array in the
                        // handler; for the other codes msg is the text the handler may show. If a
                        // needed field is missing, the exception is caught below and no message is
                        // sent.
                        message.obj = json.getString("data");
                        handler.sendMessage(message);
                        break;
                    case 1:
                        message.what = 1;
                        message.obj = json.getString("msg");
                        handler.sendMessage(message);
                        break;
                    case 2:
                        message.what = 2;
                        message.obj = json.getString("msg");
                        handler.sendMessage(message);
                        break;

                    case 3:
                        message.what = 3;
                        message.obj = json.getString("msg");
                        handler.sendMessage(message);
                        break;
                    case 99:
                        message.what = 99;
                        message.obj = json.getString("msg");
                        handler.sendMessage(message);
                        break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 异步执行刷新工具类
     */
    private class RefreshTask extends AsyncTask<Void, Void, Void> {
        protected Void sleepInBackground(Void... params) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
            return null;
        }

        /**
         * 回到主线程更行UI
         */
        protected void finishRefresh(Void result) {
            listView.onRefreshComplete();
        }

        @Override
        protected Void doInBackground(Void... params) {
            return sleepInBackground(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            finishRefresh(result);
        }
    }
}
