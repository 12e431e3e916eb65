/*
 * Loads the after-sales service text and phone number once and lets the user call that number.
 * initData runs loadTask on TaskExecutor, which POSTs uid and key to customerService.
 * handleResponse then turns the "code" into a Message for handler, which fills the text view and
 * stores the phone number. Tapping the phone view dials the stored number.
 */
package com.galtavex.dealer.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.galtavex.dealer.R;
import com.galtavex.dealer.base.BaseActivity;
import com.galtavex.dealer.base.MApplication;
import com.galtavex.dealer.session.PrefsHelper;
import com.galtavex.dealer.utils.ApiUrls;
import com.galtavex.dealer.utils.HttpUtil;
import com.galtavex.dealer.utils.TaskExecutor;

import org.json.JSONException;
import org.json.JSONObject;

public class ShouhouActivity extends BaseActivity implements View.OnClickListener {
	private TextView phoneView;
	private TextView shouText;
	/**
	 * Null until a code 0 response is handled; a tap before then builds the URI "tel:null".
	 */
	private String phoneshou;// 售后服务电话

	/**
	 * Any exception posts what=2, which handler does not act on, so a failed load leaves the
	 * screen blank.
	 */
	private Runnable loadTask = new Runnable() {
		@Override
		public void run() {
			Bundle b = new Bundle();
			b.putString("uid", PrefsHelper.getId(ShouhouActivity.this));
			b.putString("key", PrefsHelper.getKey(ShouhouActivity.this));
			try {
				String responseData = HttpUtil.post(ApiUrls.customerService, b);
				JSONObject json = new JSONObject(responseData);
				handleResponse(json);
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
			// data is a JSON string. If "service_info" is missing, the exception is thrown before
			// phoneshou is assigned, so the number stays unset.
			case 0:
				String responseData = (String) msg.obj;
				try {
					JSONObject jso = new JSONObject(responseData);
					shouText.setText(jso.getString("service_info"));
					phoneshou=jso.getString("service_phone");

				} catch (JSONException e) {
					e.printStackTrace();
				}

				break;
			case 99: {
				Intent intent = new Intent("com.galtavex.dealer.login");
				ShouhouActivity.this.sendBroadcast(intent);
				break;
			}
			default:
				break;
			}
		}
	};

	/**
	 * Maps the codes the same way as the other list screens, but only 0 and 99 have any effect in
	 * this handler; a body without "code" posts nothing.
	 */
	public void handleResponse(JSONObject jsonObj) {
		try {
			if (jsonObj.has("code")) {
				int code = jsonObj.getInt("code");
				Message msg = Message.obtain();
				switch (code) {
				case 0:// 请求初始化数据成功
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
		setupTopBar(true, "售后");
		phoneView = (TextView) findViewById(R.id.tv_me_tell);
		shouText = (TextView) findViewById(R.id.tv_me_shou);
	}

	@Override
	public void initData() {
		// Loads once per creation, not on each resume.
		TaskExecutor.getInstance().execute(loadTask);
	}

	@Override
	public void bindListeners() {
		phoneView.setOnClickListener(this);
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_shouhou;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_me_tell:// 拨打电话
			Intent intent = new Intent();
			// ACTION_CALL places the call directly, without the dialer, and needs the CALL_PHONE
			// permission.
			intent.setAction(Intent.ACTION_CALL);
			intent.setData(Uri.parse("tel:" + phoneshou));
			startActivity(intent);
			break;
		}

	}

}
