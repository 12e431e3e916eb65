/*
 * Shows the orders due for repayment on the "day" passed in the intent and leads on to paying all
 * of them together. Each onResume runs loadTask on TaskExecutor: it sends a GET to repaymentList
 * with uid, key and day, then handleResponse turns the server's "code" into a Message for handler.
 * handler is bound to the looper of the thread that built the activity, and it updates the views
 * there. Case 0 rebuilds orderList, which the adapter shares. Case 2 swaps the list for a blank
 * image. Case 99 broadcasts the login action. The pay button sends the joined order ids and the
 * summed money to PayActivity.
 */
package com.galtavex.dealer.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galtavex.dealer.R;
import com.galtavex.dealer.adapter.RepaymentAdapter;
import com.galtavex.dealer.base.BaseActivity;
import com.galtavex.dealer.base.MApplication;
import com.galtavex.dealer.model.RepaymentModel;
import com.galtavex.dealer.session.PrefsHelper;
import com.galtavex.dealer.utils.ApiUrls;
import com.galtavex.dealer.utils.DateUtils;
import com.galtavex.dealer.utils.HttpUtil;
import com.galtavex.dealer.utils.OrderUtils;
import com.galtavex.dealer.utils.TaskExecutor;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RepaymentActivity extends BaseActivity implements View.OnClickListener {

	private TextView tv_title;
	private LinearLayout backLayout;
	private TextView paymentButton;
	private RepaymentAdapter adapter;
	private ListView repaymentListView;
	/**
	 * Shared by reference with the adapter and with the item-click handler, so it is changed in
	 * place and never replaced.
	 */
	private List<RepaymentModel> orderList;
	private ImageView imgBlank;
	private String title;
	/**
	 * Stays null when the extras lack "title", even if they hold "day", and is then sent as a null
	 * parameter.
	 */
	private String day;
	/**
	 * Runs off the main thread. Any exception, including a timeout or a body that is not JSON,
	 * posts what=2, which shows the blank view.
	 */
	private Runnable loadTask = new Runnable() {
		@Override
		public void run() {
			Bundle param = new Bundle();
			param.putString("uid", PrefsHelper.getId(RepaymentActivity.this));
			param.putString("key", PrefsHelper.getKey(RepaymentActivity.this));
			param.putString("day", day);
			try {
				String response = HttpUtil.get(ApiUrls.repaymentList, param);
				JSONObject jsonObj = new JSONObject(response);
				Log.e("sss", response);
				handleResponse(jsonObj);
			} catch (Exception e) {
				Message msg = new Message();
				msg.what = 2;
				msg.obj = "网络连接超时";
				handler.sendMessage(msg);
			}
		}
	};
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
			 // The list is cleared first so that each reload, which runs on every resume, replaces
			 // items instead of appending. If parsing fails midway, the items read so far stay
			 // listed. The list and the pay button come back if an earlier load showed the blank view.
			 orderList.clear();
				imgBlank.setVisibility(View.GONE);
				repaymentListView.setVisibility(View.VISIBLE);
				paymentButton.setVisibility(View.VISIBLE);
				String responseData = (String) msg.obj;
				Log.e("", responseData);
				try {
					JSONArray array = new JSONArray(responseData);
					for (int i = 0; i < array.length(); i++) {
						JSONObject item = array.getJSONObject(i);
						// Each item needs orderid, money, deadlinetime and title. A missing key
						// throws, which ends the loop early. The last constructor argument is
						// always "1".
						RepaymentModel repaymentmodel = new RepaymentModel(

						item.getString("orderid"), (Double.valueOf(item.getDouble("money"))), item.getString("deadlinetime"), item.getString("title"),"1");

						Log.e("", "12");
						orderList.add(repaymentmodel);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				adapter.notifyDataSetChanged();
				break;
			case 1:
				// Shows a fixed toast and ignores the server message in msg.obj.
				Toast.makeText(RepaymentActivity.this, "参数错误", Toast.LENGTH_SHORT).show();
				break;
			// Reached both for server code 2 and for any exception in loadTask.
			case 2:// 显示空白界面
				imgBlank.setVisibility(View.VISIBLE);
				repaymentListView.setVisibility(View.GONE);
					paymentButton.setVisibility(View.GONE);
				break;
			// Broadcasts the login action to whatever receiver is registered for it; the list is
			// left unchanged.
			case 99: {
				Intent intent = new Intent("com.galtavex.dealer.login");
				RepaymentActivity.this.sendBroadcast(intent);
				break;
			}
			default:
				break;
			}
		}
	};

	/**
	 * Runs on the worker thread and only posts messages. A body without "code", or any code other
	 * than 0, 1, 2, 3 and 99, posts nothing and leaves the screen as it was. Code 3 is posted, but
	 * handler ignores it. For codes 1, 2, 3 and 99, a missing "msg" key throws before anything is
	 * sent.
	 */
	public void handleResponse(JSONObject jsonObj) {
		try {
			if (jsonObj.has("code")) {
				int code = jsonObj.getInt("code");
				Message msg = Message.obtain();
				switch (code) {
				case 0:// 请求待还款列表成功
					msg.what = 0;
					msg.obj = jsonObj.getString("data");
					handler.sendMessage(msg);
					break;
				case 1:
					msg.what = 1;
					msg.obj = jsonObj.getString("msg");
					handler.sendMessage(msg);
					break;
				case 2:
					msg.what = 2;
					msg.obj = jsonObj.getString("msg");
					handler.sendMessage(msg);
					break;
				case 3:
					msg.what = 3;
					msg.obj = jsonObj.getString("msg");
					handler.sendMessage(msg);
					break;
				case 99:
					msg.what = 99;
					msg.obj = jsonObj.getString("msg");
					handler.sendMessage(msg);
					break;
				default:
					break;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void initViews() {
		MApplication.getInstance().addLoginActivity(this);
		MApplication.getInstance().addMainActivity(this);
		MApplication.getInstance().addOtherActivity(this);
		Bundle bundle = getIntent().getExtras();
		// title and day are read only when the extras contain "title"; setupTopBar then receives a
		// null title if it is absent.
		if (bundle != null && bundle.containsKey("title")) {
			title = bundle.getString("title");
			day = bundle.getString("day");
		}
		repaymentListView = (ListView) findViewById(R.id.li_baitiao_repayment);
		backLayout = (LinearLayout) findViewById(R.id.ly_main_back);
		tv_title = (TextView) findViewById(R.id.tv_main_top_title);
		imgBlank = (ImageView) findViewById(R.id.iv_baitiao_img);
		paymentButton = (TextView) findViewById(R.id.tv_baitiao_order_payment);
		
		setupTopBar(true, title);
		
		orderList = new ArrayList<RepaymentModel>();
		adapter = new RepaymentAdapter(this, orderList);
		repaymentListView.setAdapter(adapter);
		/*
		 * 点击跳转到订单详情页面
		 */
		repaymentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(RepaymentActivity.this, OrderDetailsActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("orderid", orderList.get(position).getOrderid());
				bundle.putString("type1", "0");
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}

	@Override
	public void initData() {

	}

	@Override
	public void bindListeners() {
		paymentButton.setOnClickListener(this);
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_baitiao_repayment;
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.tv_baitiao_order_payment:
			// No order is selected individually: every listed order is joined and paid together.
			// The toast asking the user to choose repayment orders appears only when the joined
			// ids are empty according to DateUtils.isNotEmpty.
			if (DateUtils.isNotEmpty(OrderUtils.joinOrderIds(orderList))) {
				Intent intent = new Intent(RepaymentActivity.this, PayActivity.class);
				Bundle b = new Bundle();
				b.putString("orderid", OrderUtils.joinOrderIds(orderList));
				// The sum is turned into a string by concatenation, so PayActivity receives the
				// double's default text form.
				b.putString("money1", OrderUtils.sumRepaymentMoney(orderList) + "");
				Log.e("mon2ey", OrderUtils.sumRepaymentMoney(orderList) + "");
				intent.putExtras(b);
				startActivity(intent);
			} else {
				Toast.makeText(RepaymentActivity.this, "请选择还款订单", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.ly_main_back:
			finish();
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		TaskExecutor.getInstance().execute(loadTask);
	}

}
