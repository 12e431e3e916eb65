/*
 * Shows the signed-in user's system messages in a list and lets the user clear them. Two
 * Runnables, handed to TaskExecutor, call the server with the stored uid and key and pass the
 * parsed reply to handleResponse, which turns the server's code into a Message for messageHandler.
 * Only that handler changes the list and the views. The messages list is created in initViews and
 * wrapped by the adapter, so the handler refills it in place and then notifies the adapter. A load
 * runs once when the views are built, and a delete runs on each tap of the delete area.
 */
package com.galtavex.dealer.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galtavex.dealer.R;
import com.galtavex.dealer.adapter.MessageAdapter;
import com.galtavex.dealer.base.BaseActivity;
import com.galtavex.dealer.base.MApplication;
import com.galtavex.dealer.model.MeMessageModel;
import com.galtavex.dealer.session.PrefsHelper;
import com.galtavex.dealer.utils.ApiUrls;
import com.galtavex.dealer.utils.HttpUtil;
import com.galtavex.dealer.utils.TaskExecutor;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MeMessageInfoActivity extends BaseActivity implements View.OnClickListener
{
    private TextView titleText;
    private LinearLayout noDataLayout;
    private ListView messageList;
    /**
     * Backing list owned by this activity and handed to the adapter; it is assigned once in
     * initViews and afterwards only cleared and refilled, so the adapter keeps seeing the same
     * instance.
     */
    private List<MeMessageModel> messages;
    private MessageAdapter adapter;
    private LinearLayout backLayout;
    private LinearLayout deleteLayout;
    private Runnable loadMessagesTask;
    private Runnable deleteMessagesTask;
    /**
     * Built while the activity is constructed, so it delivers messages on the thread that created
     * the activity, where the list and views may be changed; the tasks post to it instead of
     * touching views themselves.
     */
    private Handler messageHandler;


    public MeMessageInfoActivity()
    {
        super();
        // Fetches the message list by GET; any exception from the request or from parsing the
        // reply as JSON is reported as what 2, the same branch a server code 2 reaches.
        this.loadMessagesTask = new Runnable()
        {
            @Override
            public void run()
            {
                final Bundle map = new Bundle();

                map.putString("uid", PrefsHelper.getId(MeMessageInfoActivity.this));
                map.putString("key", PrefsHelper.getKey(MeMessageInfoActivity.this));
                try
                {
                    final String response = HttpUtil.get(ApiUrls.messageList, map);
                    final  JSONObject jsonObject = new JSONObject(response);


                    handleResponse(jsonObject);
                }
                catch (Exception e)
                {
                    final Message msg = new Message();
                    msg.what = 2;
                    msg.obj = "网络连接超时";
                    messageHandler.sendMessage(msg);
                }
            }
        };
        // Asks the server to empty the message list; the reply goes through the same
        // handleResponse as a load, so a code 0 reply carrying a data array would refill the list.
        this.deleteMessagesTask = new Runnable()
        {
            @Override
            public void run() {
                final Bundle map = new Bundle();
                map.putString("uid", PrefsHelper.getId(MeMessageInfoActivity.this));
                map.putString("key", PrefsHelper.getKey(MeMessageInfoActivity.this));
                try
                {
                    final String response = HttpUtil.get(ApiUrls.emptyMessageList, map);
                    final JSONObject jsonObject = new JSONObject(response);
                    // throws when the response carries no code
                    final int code = jsonObject.getInt("code");
                    handleResponse(jsonObject);
                }
                catch (Exception e)
                {
                    final Message msg = new Message();
                    // A failed delete posts what 5, not 2, so unlike a failed load it does not
                    // clear the list or show the no-data view.
                    msg.what = 5;
                    msg.obj = "网络连接超时";
                    MeMessageInfoActivity.this.messageHandler.sendMessage(msg);
                }
            }
        };
        this.messageHandler = new Handler()
        {
            @Override
            public void handleMessage(final Message message) {
                switch (message.what) {
                    default: {
                        break;
                    }
                    case 0: {
                        // Clearing first means a repeated load or a delete reply replaces the
                        // entries instead of appending to them.
                        MeMessageInfoActivity.this.messages.clear();
                        final String data = (String)message.obj;
                        try {
                            // obj holds the JSON text of the data array, which handleResponse read
                            // with getString, and it is parsed back here. Example: data
                            // [{"id":"7","title":"a","content":"b","create_time":"c"}] yields one
                            // model holding those four strings.
                            final JSONArray array = new JSONArray(data);
                            for (int i = 0; i < array.length(); ++i) {
                                final JSONObject item = array.getJSONObject(i);
                                final MeMessageModel model = new MeMessageModel(item.getString("id"), item.getString("title"), item.getString("content"), item.getString("create_time"));
                                MeMessageInfoActivity.this.messages.add(model);
                            }
                        }
                        catch (JSONException e) {
                            e.printStackTrace();
                        }
                        MeMessageInfoActivity.this.adapter.notifyDataSetChanged();
                        break;
                    }
                    case 1: {
                        Toast.makeText(MeMessageInfoActivity.this, "参数错误", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    case 2: {
                        MeMessageInfoActivity.this.messages.clear();
                        MeMessageInfoActivity.this.adapter.notifyDataSetChanged();
                        // Both a server code 2 and a failed load end up here.
                        MeMessageInfoActivity.this.noDataLayout.setVisibility(View.VISIBLE);
                        MeMessageInfoActivity.this.titleText.setText("暂时还没有系统消息");
                        break;
                    }
                    case 99: {
                        // This activity does not act on code 99 itself; it only sends a broadcast
                        // with this action.
                        final Intent intent = new Intent("com.galtavex.dealer.login");
                        MeMessageInfoActivity.this.sendBroadcast(intent);
                        break;
                    }
                }
            }
        };
    }

    @Override
    public void initViews()
    {
        MApplication.getInstance().addLoginActivity(this);
        // The list and adapter must exist before the load task is started at the end of this
        // method, because a fast reply lands in the handler, which clears the list and notifies
        // the adapter.
        this.messages = new ArrayList<>();
        this.messageList = (ListView)findViewById(R.id.list_me_message);
        this.backLayout = (LinearLayout)findViewById(R.id.ly_main_back);
        this.deleteLayout = (LinearLayout)findViewById(R.id.ly_main_delt);
        this.deleteLayout.setVisibility(View.VISIBLE);
        setupTopBar(true, "消息");

        this.titleText = (TextView)findViewById(R.id.tv_main_title);
        this.noDataLayout = (LinearLayout)findViewById(R.id.li_main_nodata);
        this.adapter = new MessageAdapter(this, this.messages);
        this.messageList.setAdapter(this.adapter);
        TaskExecutor.getInstance().execute(this.loadMessagesTask);
    }

    @Override
    public void initData()
    {
    }

    @Override
    public void bindListeners()
    {
        this.deleteLayout.setOnClickListener(this);
    }

    @Override
    public int getLayoutId()
    {
        return R.layout.activity_me_message;
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.ly_main_delt: {
                // Each tap starts another delete request through the shared executor.
                TaskExecutor.getInstance().execute(this.deleteMessagesTask);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    // Passes the server's result code and payload on to the handler.
    public void handleResponse(JSONObject json)
    {
        try
        {
            // A reply without a code sends nothing, leaving the screen as it was.
            if (json.has("code"))
            {
                int code = json.getInt("code");

                // Taken from the platform's message pool before the code is known; for any code
                // other than 0, 1, 2, 3 and 99 it is never sent.
                Message message = Message.obtain();
                switch (code)
                {
                    case 0:
                        message.what = 0;
                        // getString returns the data value as text even when it is a JSON array,
                        // and the handler's branch 0 parses it again; if data is absent the
                        // JSONException is caught below and nothing is sent.
                        message.obj = json.getString("data");
                        messageHandler.sendMessage(message);
                        break;

                    case 1:
                        message.what = 1;
                        // For codes 1 to 3 and 99, obj carries the server's msg, though branch 1
                        // of the handler shows a fixed text instead.
                        message.obj = json.getString("msg");
                        messageHandler.sendMessage(message);
                        break;

                    case 2:
                        message.what = 2;
                        message.obj = json.getString("msg");
                        messageHandler.sendMessage(message);
                        break;

                    case 3:
                        message.what = 3;
                        message.obj = json.getString("msg");
                        messageHandler.sendMessage(message);
                        break;

                    case 99:
                        message.what = 99;
                        message.obj = json.getString("msg");
                        messageHandler.sendMessage(message);
                        break;
                    default:
                        break;
                }
            }

        }
        catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
