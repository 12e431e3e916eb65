/*
 * Shows the dealer's orders, requested with ordertype "1", as a paged pull-to-refresh list whose
 * orders can be selected and sent on to payment. fetchTask runs on TaskExecutor, posts the number
 * held in page, and passes the JSON reply to handleResponse, which turns its code into a message
 * for messageHandler. For a successful page the handler fills the static orderList and orderItems
 * and the payModels list, then refreshOrderList appends that page's rows to the adapter. Selection
 * lives in each BuyPaymodel's all flag ("1" means selected), which countSelected, joinSelectedIds,
 * sumSelectedMoney and iouStatus read when paying. Pull-down and the order001 broadcast clear
 * these lists and start again at page 1.
 */
package com.galtavex.dealer.ui.buycart;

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
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.galtavex.dealer.R;
import com.galtavex.dealer.adapter.OrderPayAdapter;
import com.galtavex.dealer.adapter.OrderPayAdapter.OrderPayItem;
import com.galtavex.dealer.session.PrefsHelper;
import com.galtavex.dealer.model.BuyPaymodel;
import com.galtavex.dealer.model.OrderMainModel;
import com.galtavex.dealer.ui.PayActivity;
import com.galtavex.dealer.utils.HttpUtil;
import com.galtavex.dealer.utils.ApiUrls;
import com.galtavex.dealer.utils.TaskExecutor;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderListFragment extends Fragment implements View.OnClickListener {

    private View rootView;
    private OrderPayAdapter adapter;

    private ImageView emptyImage;
    private ImageView allCheckImage;

    private TextView totalMoneyView;
    private TextView allCheckText;

    private LinearLayout allCheckLayout;
    private LinearLayout bottomLayout;

    private Button payButton;

    private PullToRefreshListView listView;

    private List<OrderMainModel> orders;

    /**
     * page is the number fetchTask sends as p; lastPage is kept for the scroll loader, and every
     * path that changes one of them sets the other to the same value.
     */
    private int page = 1;
    private int lastPage = 1;
    /** True from a next-page request until its answer: scrolling or pulling up then asks for nothing more. */
    private boolean loading;
    /**
     * Scratch value reused while parsing: reset to "1" for each order and set to "3" when any of
     * its books has is_iou "1".
     */
    String payType = "1";
    /**
     * One selection model per loaded order, across all loaded pages; it is created in initViews
     * and given to the adapter, so it must exist before the first answer is handled.
     */
    private List<BuyPaymodel> payModels;

    /**
     * State of the select-all toggle in onClick: while true, the next tap clears every flag; while
     * false, it sets them all.
     */
    private Boolean allSelected = true;

    /**
     * Created on the main thread with the fragment, so view updates from fetchTask happen here.
     * Codes 1 and 3 show the server's message and end the refresh indicator.
     */
    private Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Every answer, errors included, ends the current load, so the scroll listener and
            // pull-up may ask for another page afterwards.
            loading = false;
            switch (msg.what) {
                case 0:
                    listView.setVisibility(View.VISIBLE);
                    emptyImage.setVisibility(View.GONE);
                    bottomLayout.setVisibility(View.VISIBLE);
                    String result = (String) msg.obj;
                    List<Map<String, Object>> listData = new ArrayList<Map<String, Object>>();
                    listData.clear();
                    // orderList is emptied here so that it holds only the page just received, and
                    // refreshOrderList then appends only these orders to the rows kept from
                    // earlier pages.
                    orderList.clear();
                    try {
                        JSONArray array = new JSONArray(result);
                        Map<String, Object> map = new HashMap<String, Object>();
                        List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            map = new HashMap<String, Object>();

                            map.put("orderid", object.getString("orderid"));
                            map.put("uid", object.getString("uid"));
                            map.put("address_id", object.getString("address_id"));
                            map.put("create_time", object.getString("create_time"));
                            map.put("freight", object.getString("freight"));
                            map.put("note", object.getString("note"));
                            map.put("shopnum", object.getString("shopnum"));
                            map.put("money", object.getString("money"));
                            map.put("type", object.getString("type"));
                            map.put("paytype", object.getString("paytype"));
                            map.put("status", object.getString("status"));
                            // all is always "1" here and later becomes the row's iouFlag; id is
                            // the 1-based position inside this page and is the key of the order's
                            // books in orderItems.
                            map.put("all", "1");
                            map.put("id", i + 1);

                            orderList.add(map);

                            // Pay type per order: books with is_iou "0" and "1" give "3", and
                            // books with no is_iou "1" at all leave it "1".
                            JSONArray bookArray = object.getJSONArray("orderinfo");
                            List<Map<String, Object>> books = new ArrayList<Map<String, Object>>();
                            payType = "1";
                            for (int j = 0; j < bookArray.length(); j++) {
                                JSONObject book = bookArray.getJSONObject(j);
                                Map<String, Object> bookMap = new HashMap<String, Object>();
                                bookMap.put("num", book.getString("num"));
                                bookMap.put("bookid", book.getString("bookid"));
                                bookMap.put("title", book.getString("title"));
                                bookMap.put("price", book.getString("price"));
                                bookMap.put("unitprice", book.getString("unitprice"));
                                bookMap.put("discount", book.getString("discount"));
                                bookMap.put("type", book.getString("type"));
                                if (book.has("is_iou")) {
                                    bookMap.put("is_iou", book.getString("is_iou"));
                                    if ("1".equals(book.getString("is_iou"))) {
                                        payType = "3";
                                    }
                                }
                                books.add(bookMap);
                            }
                            // Keys start again at "1" for every page, so a later page stores its
                            // books under the same keys used by the earlier page.
                            orderItems.put((i + 1) + "", books);
                            // payModels is not cleared in this branch, so it grows page by page
                            // while the adapter rows grow with it.
                            BuyPaymodel paymodel = new BuyPaymodel((i + 1) + "", object.getString("orderid"), object.getString("money"), "1", payType);
                            payModels.add(paymodel);
                        }
                        // Rows first, then the total over every loaded model, then RefreshTask to
                        // close the pull indicator.
                        refreshOrderList();
                        totalMoneyView.setText(sumSelectedMoney(payModels));
                        new RefreshTask().execute();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 2:
                    // An empty orderItems means nothing has loaded since the last reset, so the
                    // empty image is shown. fetchTask's failure message also arrives as code 2, so
                    // a failed first load looks the same, and the text in msg.obj is never shown
                    // in this branch.
                    if (orderItems.size() == 0) {
                        emptyImage.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                        bottomLayout.setVisibility(View.GONE);
                    } else {
                        Toast.makeText(getActivity(), "已经加载全部", Toast.LENGTH_LONG).show();
                        // This page was not loaded: the counters go back to the last page shown.
                        if (page > 1) {
                            page -= 1;
                            lastPage = page;
                        }
                    }
                    new RefreshTask().execute();
                    break;
                case 1:
                case 3:
                    Toast.makeText(getActivity(), (String) msg.obj, Toast.LENGTH_LONG).show();
                    new RefreshTask().execute();
                    break;
                // msg.obj is not used; only the login broadcast is sent.
                case 99:
                    Intent intent = new Intent("com.galtavex.dealer.login");
                    getActivity().sendBroadcast(intent);
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * Joins the ids of selected models with commas, and overwrites the trailing comma with a space
     * that trim removes: ids 101 and 205 give "101,205," and then "101,205". An empty list returns
     * null. A non-empty list needs at least one selected model, because setCharAt replaces the
     * last character, so onClick calls this only after countSelected reports one or more.
     */
    public static String joinSelectedIds(List<BuyPaymodel> data) {
        String selectIds = null;
        StringBuilder builder = new StringBuilder();
        if (data.size() > 0) {
            for (int i = 0; i < data.size(); i++) {
                if ("1".equals(data.get(i).getAll())) {
                    builder.append(data.get(i).getOrderid());
                    builder.append(",");
                }
            }
            builder.setCharAt(builder.length() - 1, ' ');
            selectIds = builder.toString().trim();
        }
        return selectIds;
    }

    /**
     * 初始化基本控件
     */
    private void initViews() {
        // Created before the adapter, so the adapter is built with this list.
        this.payModels = new ArrayList<BuyPaymodel>();

        this.listView = (PullToRefreshListView) rootView.findViewById(R.id.li_tab2_main_order);
        this.emptyImage = (ImageView) rootView.findViewById(R.id.iv_me_oreder_no);
        this.allCheckImage = (ImageView) rootView.findViewById(R.id.iv_main_buy_all);
        this.allCheckLayout = (LinearLayout) rootView.findViewById(R.id.li_main_buy_all);
        this.totalMoneyView = (TextView) rootView.findViewById(R.id.tv_main_buy_toalmoney);
        this.payButton = (Button) rootView.findViewById(R.id.btn_main_buy_go);
        this.allCheckText = (TextView) rootView.findViewById(R.id.tv_main_buy_all);
        this.bottomLayout = (LinearLayout) rootView.findViewById(R.id.ly_main_buy_line);

        this.adapter = new OrderPayAdapter(getActivity(), "1", this.payModels);
        this.listView.setAdapter(adapter);

        this.allCheckLayout.setOnClickListener(this);
        this.payButton.setOnClickListener(this);
    }

    /**
     * 统计选中的订单数量
     */
    public static int countSelected(List<BuyPaymodel> data) {
        int count = 0;
        for (int i = 0; i < data.size(); i++) {
            if ("1".equals(data.get(i).getAll())) {
                count++;
            }
        }
        return count;
    }

    /**
     * 设置刷新提示文字
     */
    private void setRefreshLabels() {
        // Arguments (true, false) address the pull-down header and (false, true) the pull-up
        // footer, so each end gets its own labels.
        ILoadingLayout startLabels = listView.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("下拉刷新...");// 刚下拉时，显示的提示
        startLabels.setRefreshingLabel("正在载入...");// 刷新时
        startLabels.setReleaseLabel("放开刷新...");// 下来达到一定距离时，显示的提示

        ILoadingLayout endLabels = listView.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("上拉刷新...");
        endLabels.setRefreshingLabel("正在载入...");
        endLabels.setReleaseLabel("放开刷新...");
    }

    /**
     * Starts at "1" and becomes "3" once any selected model's is_iou value is other than "1";
     * unselected models are ignored. Selected values "1","1" give "1", "1","0" give "3", and a
     * list with nothing selected gives "1".
     */
    private String iouStatus(List<BuyPaymodel> data) {
        String iou_status = "1";
        for (int i = 0; i < data.size(); i++) {
            if ("1".equals(data.get(i).getAll())) {
                if ("1".equals(data.get(i).getIs_iou())) {
                    iou_status = iou_status;
                } else {
                    iou_status = "3";
                }
            }
        }
        return iou_status;
    }

    /**
     * Appends one OrderPayItem per map in orderList to the list returned by adapter.getOrders(),
     * then notifies the adapter. That list is also kept in orderRows so that pull-down and the
     * receiver can clear it. Each item's books come from orderItems under the map's id, and
     * create_time fills both createTime and displayTime.
     */
    private void refreshOrderList() {
        orderRows = this.adapter.getOrders();
        for (int i = 0; i < orderList.size(); i++) {
            OrderPayItem item = new OrderPayItem();
            item.uid = orderList.get(i).get("uid").toString();
            item.orderId = orderList.get(i).get("orderid").toString();
            item.addressId = orderList.get(i).get("address_id").toString();
            item.createTime = orderList.get(i).get("create_time").toString();
            item.freight = orderList.get(i).get("freight").toString();
            item.note = orderList.get(i).get("note").toString();
            item.itemCount = orderList.get(i).get("shopnum").toString();
            item.money = orderList.get(i).get("money").toString();
            item.orderStatus = orderList.get(i).get("type").toString();
            item.payType = orderList.get(i).get("paytype").toString();
            item.closedFlag = orderList.get(i).get("status").toString();
            // all is always "1" when parsed, so every row starts with iouFlag "1".
            item.iouFlag = orderList.get(i).get("all").toString();
            item.books = orderItems.get(orderList.get(i).get("id").toString());
            item.displayTime = orderList.get(i).get("create_time").toString();
            orderRows.add(item);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Adds each selected model's money as a float and rounds the running sum half-up to two places
     * at every step. The value passes through floatValue, so trailing zeros drop: "10.50" plus
     * "2.00" gives "12.5", not "12.50". The "0.00" default is returned only when nothing is
     * selected, and each money string must parse as a float, because Float.parseFloat throws
     * otherwise.
     */
    private String sumSelectedMoney(List<BuyPaymodel> data) {
        String totalMoney = "0.00";
        float money = 0;
        for (int i = 0; i < data.size(); i++) {
            if ("1".equals(data.get(i).getAll())) {
                Log.e("data.get(i).getMoney()", data.get(i).getMoney());
                money += Float.parseFloat(data.get(i).getMoney());
                totalMoney = new BigDecimal(money).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue() + "";
            }
        }
        return totalMoney;
    }

    /**
     * This runs on whatever thread runs fetchTask, so results go through messageHandler to reach
     * the views. A response without "code", or without the expected "data" or "msg", sends no
     * message at all. Code 99 does not schedule RefreshTask.
     */
    public void handleResponse(JSONObject response) {
        try {
            if (response.has("code")) {
                int code = response.getInt("code");
                Message msg = Message.obtain();
                // Any code other than 0, 1, 2, 3 or 99 sends nothing, so loading stays true and
                // the pull indicator stays up.
                switch (code) {
                    case 0:
                        msg.what = 0;
                        msg.obj = response.getString("data");
                        messageHandler.sendMessage(msg);
                        break;
                    case 1:
                        msg.what = 1;
                        msg.obj = response.getString("msg");
                        messageHandler.sendMessage(msg);
                        break;
                    case 2:
                        msg.what = 2;
                        msg.obj = response.getString("msg");
                        messageHandler.sendMessage(msg);
                        break;
                    case 3:
                        msg.what = 3;
                        msg.obj = response.getString("msg");
                        messageHandler.sendMessage(msg);
                        break;
                    case 99:
                        msg.what = 99;
                        msg.obj = response.getString("msg");
                        messageHandler.sendMessage(msg);
                        break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Payment needs at least one selected order; PayActivity receives the joined ids, the
            // total string as money2 and the result of iouStatus as IS_IOU.
            case R.id.btn_main_buy_go:
                if (countSelected(payModels) < 1) {
                    Toast.makeText(getActivity(), "请选择订单！", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(getActivity(), PayActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("orderid", joinSelectedIds(payModels));
                    bundle.putString("money2", sumSelectedMoney(payModels));
                    bundle.putString("IS_IOU", iouStatus(payModels));
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
                break;
            // Sets or clears the flag on every loaded model, then recomputes the total and redraws
            // the rows so they show the new flags.
            case R.id.li_main_buy_all:
                if (allSelected) {
                    for (int i = 0; i < payModels.size(); i++) {
                        payModels.get(i).setAll("0");
                    }
                    allCheckText.setText("选择全部");
                    allCheckImage.setImageResource(R.drawable.icon_main_buy_no);
                    allSelected = false;
                } else {
                    for (int i = 0; i < payModels.size(); i++) {
                        payModels.get(i).setAll("1");
                    }
                    allCheckImage.setImageResource(R.drawable.icon_main_buy_over);
                    allCheckText.setText("取消全部");
                    allSelected = true;
                }
                totalMoneyView.setText(sumSelectedMoney(payModels));
                adapter.notifyDataSetChanged();
                break;
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.main_tab_02_two, container, false);
        // initViews must run before the first fetch, because the handler writes into these views
        // and into payModels.
        initViews();

        // The first request uses page 1, the field's starting value.
        TaskExecutor.getInstance().execute(fetchTask);
        // BOTH enables the pull-down header and the pull-up footer that the listener below
        // handles.
        listView.setMode(PullToRefreshBase.Mode.BOTH);

        setRefreshLabels();
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

                Log.e("TAG", "onPullDownToRefresh");

                // orderRows is null until a first page has loaded; a pull-down does not check or
                // change loading.
                if (orderRows != null) {
                    orderRows.clear();
                }
                page = 1;
                lastPage = page;
                if (null != payModels) {
                    payModels.clear();
                }
                orderItems.clear();
                orderList.clear();

                TaskExecutor.getInstance().execute(fetchTask);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

                Log.e("TAG", "onPullUpToRefresh");

                // Pull-up asks for the next page and keeps lastPage in step with page, unless a
                // next page is already on its way.
                if (loading) {
                    new RefreshTask().execute();
                    return;
                }
                page += 1;
                lastPage = page;
                loading = true;

                TaskExecutor.getInstance().execute(fetchTask);
            }

        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            public void onScrollStateChanged(AbsListView view, int scrollState) {

                synchronized (this) {
                    // 滚动停止且已到底部时加载下一页
                    if (scrollState == SCROLL_STATE_IDLE && !loading
                            && view.getLastVisiblePosition() == view.getCount() - 1) {

                        Log.e("LOADMORE==========", "loading...");
                        // The scroll path raises lastPage and copies it into page, the mirror of
                        // pull-up; loading blocks another request until the handler clears it.
                        lastPage += 1;
                        page = lastPage;
                        loading = true;
                        TaskExecutor.getInstance().execute(fetchTask);
                    }
                }

            }

            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

            }
        });

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume; unregistering a receiver that is not registered
        // throws IllegalArgumentException, so the two must stay matched.
        getActivity().unregisterReceiver(receiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // order001 reloads from page 1, while buypay only recomputes the total from the flags now
        // held in payModels.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.galtavex.order001");
        filter.addAction("com.galtavex.dealer.buypay");
        getActivity().registerReceiver(receiver, filter);
    }

    /**
     * Waits about a second off the main thread, then ends the pull indicator in onPostExecute on
     * the main thread; an interrupted wait just ends early.
     */
    private class RefreshTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            try {
                Thread.sleep(1 * 1000);
            } catch (InterruptedException e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            listView.onRefreshComplete();
        }
    }

    /**
     * Reads page when it runs, so callers set page before handing it to TaskExecutor. Any failure,
     * whether in the request or in parsing the reply as JSON, is sent as code 2 with a timeout
     * text, which the handler treats as the end of the list.
     */
    private Runnable fetchTask = new Runnable() {

        @Override
        public void run() {

            Bundle params = new Bundle();
            params.putString("uid", PrefsHelper.getUid(getActivity()));
            params.putString("key", PrefsHelper.getKey(getActivity()));
            params.putString("ordertype", "1");
            params.putString("p", page + "");
            try {
                String response = HttpUtil.request(ApiUrls.ORDER_LIST_URL, params);
                JSONObject resultObject = new JSONObject(response);
                Log.e("12", response);
                handleResponse(resultObject);
            } catch (Exception e) {
                Message msg = new Message();
                msg.what = 2;
                msg.obj = "网络连接超时";
                messageHandler.sendMessage(msg);
            }
        }
    };

    /**
     * Receives only between onResume and onPause.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Same reset as pull-down, followed by a fresh fetch of page 1.
            if (action.equals("com.galtavex.order001")) {
                if (orders != null) {
                    orders.clear();
                }
                if (orderRows != null) {
                    orderRows.clear();
                }
                page = 1;
                lastPage = page;
                if (payModels != null) {
                    payModels.clear();
                }

                orderItems.clear();
                orderList.clear();

                TaskExecutor.getInstance().execute(fetchTask);
            } else if ("com.galtavex.dealer.buypay".equals(action)) {
                totalMoneyView.setText(sumSelectedMoney(payModels));
            }
        }

    };


    /**
     * Static, so every instance of this fragment shares them. orderList holds the maps of the page
     * being parsed, and orderItems holds each order's book maps keyed by its 1-based position
     * string.
     */
    public static List<Map<String, Object>> orderList = new ArrayList<Map<String, Object>>();
    public static Map<String, List<Map<String, Object>>> orderItems = new HashMap<String, List<Map<String, Object>>>();
    /**
     * Set in refreshOrderList from adapter.getOrders(); null until the first page loads.
     */
    List<OrderPayItem> orderRows;
}
