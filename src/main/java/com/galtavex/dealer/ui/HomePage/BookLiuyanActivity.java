/*
 * Lets the user write a message for a book and send it, with the book id and sblid taken from the
 * launching intent. A click on the submit button stores the text in content and hands
 * submitRunnable to TaskExecutor. The runnable posts the request and passes the parsed reply to
 * handleResponse. handleResponse turns the reply code into a Message for resultHandler, which
 * shows a toast, closes the screen or sends a login broadcast on the main thread.
 */
package com.galtavex.dealer.ui.HomePage;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.galtavex.dealer.R;
import com.galtavex.dealer.base.BaseActivity;
import com.galtavex.dealer.base.MApplication;
import com.galtavex.dealer.session.PrefsHelper;
import com.galtavex.dealer.utils.ApiUrls;
import com.galtavex.dealer.utils.HttpUtil;
import com.galtavex.dealer.utils.TaskExecutor;

import org.json.JSONException;
import org.json.JSONObject;

public class BookLiuyanActivity extends BaseActivity implements View.OnClickListener {

	private EditText contentEdit;
	private Button submitButton;
	/**
	 * onClick writes this just before it queues submitRunnable, and the runnable reads it when it
	 * builds the request.
	 */
	private String content;
	private String sblid;
	private String bookId;
	private String lidCache;

	private Runnable submitRunnable = new Runnable() {

		@Override
		public void run() {
			Bundle params = new Bundle();
			params.putString("uid", PrefsHelper.getId(BookLiuyanActivity.this));
			params.putString("key", PrefsHelper.getKey(BookLiuyanActivity.this));
			params.putString("sbid", bookId);
			params.putString("sblid", sblid);
			params.putString("content", content);

			try {
				String jsonStr = HttpUtil.post(ApiUrls.booksReply, params);
				JSONObject json = new JSONObject(jsonStr);
				handleResponse(json);
			} catch (Exception e) {
				Message message = new Message();
				message.what = 2;
				message.obj = "网络连接超时";
				resultHandler.sendMessage(message);
			}
		}
	};

	/**
	 * Only codes 0, 1, 2, 3 and 99 send a message, each with the reply's msg as obj. A reply
	 * without a code, or with another code, sends nothing, and a missing msg ends in the caught
	 * JSONException.
	 */
	public void handleResponse(JSONObject json) {
		try {
			if (json.has("code")) {
				int code = json.getInt("code");
				Message message = Message.obtain();
				switch (code) {
				case 0:
					message.what = 0;
					message.obj = json.getString("msg");
					resultHandler.sendMessage(message);
					break;
				case 1:
					message.what = 1;
					message.obj = json.getString("msg");
					resultHandler.sendMessage(message);
					break;

				case 2:
					message.what = 2;
					message.obj = json.getString("msg");
					resultHandler.sendMessage(message);
					break;

				case 3:
					message.what = 3;
					message.obj = json.getString("msg");
					resultHandler.sendMessage(message);
					break;

				case 99:
					message.what = 99;
					message.obj = json.getString("msg");
					resultHandler.sendMessage(message);
					break;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Created on the main thread along with the activity, so handleMessage runs there even when
	 * messages come from the submit runnable.
	 */
	private Handler resultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Code 0 shows the server text and closes the screen, and code 1 shows a fixed text
			// instead of msg. Code 3 has no case here, so it shows nothing.
			case 0:
				String str = "";
				if (msg.obj != null) {
					str = (String) msg.obj;
				}
				Toast.makeText(BookLiuyanActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
				finish();
				break;
			case 1:
				Toast.makeText(BookLiuyanActivity.this, "参数错误", Toast.LENGTH_SHORT).show();
				break;
			case 2:
				Toast.makeText(BookLiuyanActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
				break;
			case 99:
				// Code 99 only broadcasts the login action, and this screen stays open.
				Intent intent = new Intent(
						"com.galtavex.dealer.login");
				sendBroadcast(intent);
				break;
			}
		}
	};

	@Override
	public void initViews() {
		MApplication.getInstance().addLoginActivity(this);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			if (extras.containsKey("sbid")) {
				bookId = extras.getString("sbid");
				sblid = extras.getString("sblid");
				lidCache = extras.getString("sblid");
			}
		}
		setupTopBar(true, "写留言");
		contentEdit = (EditText) findViewById(R.id.et_me_text);
		submitButton = (Button) findViewById(R.id.bt_me_self_summit);
	}

	@Override
	public void initData() {
	}

	@Override
	public void bindListeners() {
		submitButton.setOnClickListener(this);
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_me_book_liuyan;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ly_main_back:
			finish();
			break;
		case R.id.bt_me_self_summit:
			// Any non-empty text is sent, including text made only of spaces; empty input gets a
			// toast and no request.
			if (contentEdit.getText().toString().length() > 0) {
				content = contentEdit.getText().toString();
				TaskExecutor.getInstance().execute(submitRunnable);
			} else {
				Toast.makeText(this, "您的输入为空！", Toast.LENGTH_SHORT).show();
			}
			break;

		default:
			break;
		}

	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

}
