/*
 * Shows the dealer's return orders in a pull-to-refresh list, fetched from the server one page at
 * a time. loadOrdersTask runs off the UI thread and posts uid, key and the page number.
 * handleResponse turns the reply's code into a Message for messageHandler. On the UI thread, the
 * handler parses the order data into the static orderList and orderItems, and fillAdapter copies
 * them into the adapter. Pulling down restarts at page 1, while pulling up or scrolling onto the
 * last row asks for the next page; the loading flag holds back a second request meanwhile.
 * RefreshTask closes the refresh indicator one second after a reply.
 */
package com.galtavex.dealer.ui.SalesReturn;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.galtavex.dealer.R;
import com.galtavex.dealer.adapter.OrderReturnAdapter;
import com.galtavex.dealer.base.BaseActivity;
import com.galtavex.dealer.session.PrefsHelper;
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

public class ReturnMainActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * 标题栏
	 */
	private TextView titleText;
	private LinearLayout backLayout;
	private OrderReturnAdapter adapter;
	private PullToRefreshListView listView;
	private ImageView emptyImage;
	/**
	 * Once fillAdapter has run, this is the same list object the adapter returns from getOrders,
	 * so changing it changes what the list shows.
	 */
	List<OrderReturnAdapter.OrderReturnItem> items;
	/** 订单 */
	public static List<Map<String, Object>> orderList = new ArrayList<Map<String, Object>>();

	/** 订单 */
	public static Map<String, List<Map<String, Object>>> orderItems = new HashMap<String, List<Map<String, Object>>>();

	/**
	 * Both counters go up on pull-up and on scroll-to-bottom, go back by one when that page is not
	 * there and are reset to 1 on pull-down; only page is sent as "p".
	 */
	private int page = 1, loadedPage = 1;
	/** True from a next-page request until its answer: scrolling or pulling up then asks for nothing more. */
	private boolean loading;
	/**
	 * 加载退货订单数据线程
	 */
	private Runnable loadOrdersTask = new Runnable() {
		@Override
		public void run() {
			// Runs on a TaskExecutor thread and reads page when it runs, not when it was queued.
			// Its result reaches the views only through messageHandler.
			Bundle params = new Bundle();
			params.putString("uid", PrefsHelper.getId(ReturnMainActivity.this));
			params.putString("key",
					PrefsHelper.getKey(ReturnMainActivity.this));
			params.putString("p", "" + page);
			try {
				String result = HttpUtil
						.request(ApiUrls.RETURN_ORDER_LIST,
								params);
				JSONObject jsonObj = new JSONObject(result);
				Log.e("12", result);
				handleResponse(jsonObj);
			} catch (Exception e) {
				// Any failure here, including a reply that is not valid JSON, becomes message 2
				// with a timeout text. The handler then treats it like a missing page: it shows
				// the empty image or the all-loaded toast, and page steps back.
				Message msg = new Message();
				msg.what = 2;
				msg.obj = "网络连接超时";
				messageHandler.sendMessage(msg);
			}
		}
	};

	/**
	 * The no-argument Handler binds to the thread that builds the activity, so every branch below
	 * runs on the UI thread and may touch views.
	 */
	private Handler messageHandler = new Handler() {
		public void handleMessage(final Message msg) {
			// Every reply ends a pending next-page request, whatever its code.
			loading = false;
			switch (msg.what) {
			case 0: // success
				listView.setVisibility(View.VISIBLE);
				emptyImage.setVisibility(View.GONE);
				String result = (String) msg.obj;
				List<Map<String, Object>> ord;
				ord = new ArrayList<Map<String, Object>>();
				ord.clear();
				// Only the orders of this reply are kept here; earlier pages survive only in the
				// adapter's items.
				orderList.clear();
				try {
					JSONArray jsonArr = new JSONArray(result);
					Map<String, Object> shopgroup = new HashMap<String, Object>();
					Map<String, Object> shopitem = new HashMap<String, Object>();
					JSONObject jsonObj;
					for (int i = 0; i < jsonArr.length(); i++) {
						jsonObj = jsonArr.getJSONObject(i);
						shopgroup = new HashMap<String, Object>();
						JSONArray orderInfo = jsonObj.getJSONArray("orderinfo");
						shopgroup.put("orderid", jsonObj.getString("orderid"));
						shopgroup.put("uid", jsonObj.getString("uid"));
						shopgroup.put("address_id",
								jsonObj.getString("address_id"));
						shopgroup.put("create_time",
								jsonObj.getString("create_time"));
						shopgroup.put("freight", jsonObj.getString("freight"));
						shopgroup.put("note", jsonObj.getString("note"));
						shopgroup.put("shopnum", jsonObj.getString("shopnum"));
						shopgroup.put("money", jsonObj.getString("money"));
						shopgroup.put("type", jsonObj.getString("type"));
						shopgroup.put("paytype", jsonObj.getString("paytype"));
						shopgroup.put("status", jsonObj.getString("status"));
						// The number of book lines in this order, which fillAdapter passes on as
						// displayFlag.
						shopgroup.put("num_item", "" + orderInfo.length());
						// The 1-based position within this reply, used as the key into orderItems.
						// For example, the third order gets id 3 and its books are stored under
						// "3", replacing whatever an earlier page stored there.
						shopgroup.put("id", i + 1);
						orderList.add(shopgroup);
						List<Map<String, Object>> ordersItem = new ArrayList<Map<String, Object>>();
						for (int j = 0; j < orderInfo.length(); j++) {
							JSONObject bookJson = orderInfo.getJSONObject(j);
							shopitem = new HashMap<String, Object>();
							shopitem.put("num", bookJson.getString("num"));
							shopitem.put("bookid", bookJson.getString("bookid"));
							shopitem.put("title", bookJson.getString("title"));
							shopitem.put("price", bookJson.getString("price"));
							shopitem
									.put("unitprice", bookJson.getString("unitprice"));
							shopitem.put("discount", bookJson.getString("discount"));
							shopitem.put("type", bookJson.getString("type"));
							// is_iou is copied only when the server sends it, so a book map may
							// lack that key.
							if (bookJson.has("is_iou")) {
								shopitem.put("is_iou", bookJson.getString("is_iou"));
							}
							ordersItem.add(shopitem);
						}
						orderItems.put((i + 1) + "", ordersItem);
					}
					fillAdapter();
					// Messages 0, 1, 2 and 3 end the pull-to-refresh indicator.
					new RefreshTask().execute();

				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 2:
				// An empty orderItems means nothing is held since the maps were last cleared, so
				// the empty image replaces the list instead of the toast.
				if (orderItems.size() == 0) {
					emptyImage.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
				} else {
					Toast.makeText(ReturnMainActivity.this, "已经加载全部", Toast.LENGTH_LONG)
							.show();
					// This page was not loaded: the counters go back to the last page shown.
					if (page > 1) {
						// For example, if page 3 comes back with code 2, page and loadedPage both
						// become 2, and the next request asks for page 3 again.
						page--;
						loadedPage = page;
					}
				}
				new RefreshTask().execute();
				break;
			case 1:
			case 3:
				// The server refused the request: its message is shown and the indicator ends.
				Toast.makeText(ReturnMainActivity.this, (String) msg.obj, Toast.LENGTH_LONG)
						.show();
				new RefreshTask().execute();
				break;
			case 99:
				// Code 99 is passed on as a broadcast with the login action and nothing else. This
				// branch does not close the refresh indicator.
				Intent intent = new Intent("com.galtavex.dealer.login");
				sendBroadcast(intent);
				break;

			default:
				break;
			}
		}
	};

	/**
	 * 设置下拉、上拉文字信息
	 */
	private void initLoadingLabels() {
		// The flags (true, false) pick the pull-down header's labels; (false, true) below picks
		// the pull-up footer's.
		ILoadingLayout startLabels = listView.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("下拉刷新...");// 下拉刷新
		startLabels.setRefreshingLabel("正在载入...");// 加载中
		startLabels.setReleaseLabel("放开刷新...");// 松开刷新

		ILoadingLayout endLabels = listView.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("上拉刷新...");// 上拉刷新
		endLabels.setRefreshingLabel("正在载入...");// 加载中
		endLabels.setReleaseLabel("放开刷新...");// 松开刷新
	}

	/**
	 * Turns the orders in orderList into adapter items, looking up each order's books in
	 * orderItems by its id. On page 1 it replaces what is shown; on later pages it appends, so the
	 * list grows one page at a time.
	 */
	private void fillAdapter() {
		items = adapter.getOrders();
		if (page == 1) {
			items.clear();
		}
		for (int i = 0; i < orderList.size(); i++) {

			OrderReturnAdapter.OrderReturnItem item = new OrderReturnAdapter.OrderReturnItem();
			item.uid = orderList.get(i).get("uid").toString();
			item.orderId = orderList.get(i).get("orderid").toString();
			item.addressId = orderList.get(i).get("address_id").toString();
			item.displayTime = orderList.get(i).get("create_time").toString();
			item.freight = orderList.get(i).get("freight").toString();
			item.note = orderList.get(i).get("note").toString();
			item.itemCount = orderList.get(i).get("shopnum").toString();
			item.money = orderList.get(i).get("money").toString();
			item.orderStatus = orderList.get(i).get("type").toString();
			item.payType = orderList.get(i).get("paytype").toString();
			item.closedFlag = orderList.get(i).get("status").toString();
			item.closedFlag = orderList.get(i).get("status").toString();

			item.displayFlag = orderList.get(i).get("num_item").toString();
			item.books = orderItems.get(orderList.get(i).get("id").toString());

			Log.e("ddd124", "" + orderList.size());

			items.add(item);
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Passes the server's code on as the message's what field. Code 0 carries the data string;
	 * codes 1, 2, 3 and 99 carry the msg text. Any other code, or a reply without code, sends no
	 * message, so the handler never runs for it.
	 */
	public void handleResponse(JSONObject jsonObj) {
		try {
			if (jsonObj.has("code")) {
				int errcode = jsonObj.getInt("code");
				Message msg = Message.obtain();
				switch (errcode) {
				case 0:
					msg.what = 0;
					msg.obj = jsonObj.getString("data");
					messageHandler.sendMessage(msg);
					break;
				case 1:
					msg.what = 1;
					msg.obj = jsonObj.getString("msg");
					messageHandler.sendMessage(msg);
					break;
				case 2:
					msg.what = 2;
					msg.obj = jsonObj.getString("msg");
					messageHandler.sendMessage(msg);
					break;
				case 3:
					msg.what = 3;
					msg.obj = jsonObj.getString("msg");
					messageHandler.sendMessage(msg);
					break;
				case 99:
					msg.what = 99;
					msg.obj = jsonObj.getString("msg");
					messageHandler.sendMessage(msg);
					break;

				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void initViews() {

		titleText = (TextView) findViewById(R.id.tv_main_top_title);
		backLayout = (LinearLayout) findViewById(R.id.ly_main_back);
		setupTopBar(true, "退货主页");
		emptyImage = (ImageView) findViewById(R.id.iv_me_oreder_no);

		 listView = (PullToRefreshListView) findViewById(R.id.li_tab2_main_order);
		 adapter = new OrderReturnAdapter(ReturnMainActivity.this,"0");
		 listView.setAdapter(adapter);
		// The first page is requested here on a background thread while the rest of the list is
		// still being set up.
		TaskExecutor.getInstance().execute(loadOrdersTask);
		// BOTH allows pulling down at the top and pulling up at the bottom, which feed the two
		// callbacks below.
		listView.setMode(com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.BOTH);
		initLoadingLabels();
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				Log.e("TAG", "onPullDownToRefresh");
				 
				// items stays null until the first successful reply has gone through fillAdapter.
				if (items != null) {
					items.clear();
				}
				page = 1;
				loadedPage = page;
				// The static maps are cleared too. If this reload then fails, handler case 2 finds
				// orderItems empty and shows the empty image.
				orderItems.clear();
				orderList.clear();
				Log.e("ddddddddddd", "" + orderItems.size());
				Log.e("groups", "" + orderList.size());

				TaskExecutor.getInstance().execute(loadOrdersTask);

			}

			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				Log.e("TAG", "onPullUpToRefresh");
				// A next page already on its way is not asked for again.
				if (loading) {
					// No request is made in this case, so RefreshTask alone closes the pull-up
					// indicator.
					new RefreshTask().execute();
					return;
				}
				page++;
				loadedPage = page;
				loading = true;
				TaskExecutor.getInstance().execute(loadOrdersTask);

			}

		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			public void onScrollStateChanged(AbsListView view, int scrollState) {
				synchronized (this) {
					// The check passes only when scrolling has stopped, the last row is in view
					// and no request is pending. For example, loadedPage 2 becomes 3, and page 3
					// is requested.
					if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && !loading
							&& view.getLastVisiblePosition() == (view.getCount() - 1)) {
						Log.e("LOADMORE==========", "loading...");
						loadedPage++;
						page = loadedPage;
						loading = true;
						TaskExecutor.getInstance().execute(loadOrdersTask);
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}

		});

	}

	@Override
	public void initData() {

	}

	@Override
	public void bindListeners() {

	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_return_main;
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.ly_main_back:
			finish();
			break;
		default:
			break;
		}

	}
	/**
	 * Sleeps one second off the UI thread and then calls onRefreshComplete in onPostExecute, which
	 * runs on the UI thread. An interrupted sleep is ignored and completion still happens.
	 */
	private class RefreshTask extends AsyncTask<Void, Void, Void> {

        protected Void simulateDelay(Void... params) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
            return null;
        }

        protected void completeRefresh(Void result) {
            listView.onRefreshComplete();
        }

        @Override
        protected Void doInBackground(Void... params) {
            return simulateDelay(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            completeRefresh(result);
        }
    }
}
