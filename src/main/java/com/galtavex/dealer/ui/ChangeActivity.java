/*
 * Shows the signed-in user's transfer records in a list, fetched once when the screen's data is
 * set up. initData binds an empty model list to ChangeAdapter, then queues loadRunnable on
 * TaskExecutor to request page 1 from ApiUrls.userScheduling. handleResponse turns the server's
 * code into a Message whose what equals that code, so the main-thread handler can act on it. The
 * handler fills the shared models list from the data array, shows the empty view when a failure
 * arrives before any rows exist, or broadcasts the login action on code 99.
 */
package com.galtavex.dealer.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galtavex.dealer.R;
import com.galtavex.dealer.adapter.ChangeAdapter;
import com.galtavex.dealer.base.BaseActivity;
import com.galtavex.dealer.base.MApplication;
import com.galtavex.dealer.model.ChangModel;
import com.galtavex.dealer.session.PrefsHelper;
import com.galtavex.dealer.utils.ApiUrls;
import com.galtavex.dealer.utils.HttpUtil;
import com.galtavex.dealer.utils.TaskExecutor;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangeActivity extends BaseActivity {
    private ListView listView;
    private List<ChangModel> models;
    private ChangeAdapter adapter;
    private TextView emptyView;
    @Override
    public void initViews() {
        MApplication.getInstance().addLoginActivity(this);
        setupTopBar(true,"我的调货");
        listView = (ListView) findViewById(R.id.list_me_changge);
        emptyView=(TextView) findViewById(R.id.tv_change);
    }

    @Override
    public void initData() {
        // The adapter holds this same list, so rows the handler adds later appear once
        // notifyDataSetChanged is called; nothing else replaces the list.
        models = new ArrayList<ChangModel>();
        adapter = new ChangeAdapter(this, models);
        listView.setAdapter(adapter);
        // The request runs off the main thread, and its outcome reaches the screen only through
        // handler.
        TaskExecutor.getInstance().execute(loadRunnable);
    }
    /**
     * Runs on the executor thread. Any exception from the request or from parsing, including a
     * reply that is not JSON, is reported as what 2 with a timeout text, which the handler treats
     * the same as a server code 2.
     */
    private Runnable loadRunnable = new Runnable() {
        @Override
        public void run() {
            Bundle bundle= new Bundle();
            bundle.putString("uid", PrefsHelper.getId(ChangeActivity.this));
            bundle.putString("key",PrefsHelper.getKey(ChangeActivity.this));
            // The page is fixed at "1", so only the first page is ever requested.
            bundle.putString("p","1");
            try {
                String response =  HttpUtil.get(ApiUrls.userScheduling, bundle);
                JSONObject jsonObject = new JSONObject(response);
                handleResponse(jsonObject);
            } catch (Exception e) {
                Message msg = new Message();
                msg.what = 2;
                msg.obj = "网络连接超时";
                handler.sendMessage(msg);
            }
        }
    };

    @Override
    public void bindListeners() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_me_change;
    }

    /**
     * Example: {"code":1,"msg":"x"} becomes a Message with what 1 and obj "x". A reply with no
     * "code", or a code outside 0–3 and 99, sends nothing and the screen stays as it is. A matched
     * code whose "data" or "msg" key is absent throws JSONException, which is printed, and no
     * message is sent.
     */
    public void handleResponse(JSONObject jsonObject) {
        try {
            if (jsonObject.has("code")){
                int code = jsonObject.getInt("code");
                Message msg =  Message.obtain();
                switch (code) {
                    case 0:
                        msg.what=0;
                        msg.obj=jsonObject.getString("data");
                        handler.sendMessage(msg);
                        break;
                    case 1:
                        msg.what=1;
                        msg.obj=jsonObject.getString("msg");
                        handler.sendMessage(msg);
                        break;
                    case 2:
                        msg.what=2;
                        msg.obj=jsonObject.getString("msg");
                        handler.sendMessage(msg);
                        break;
                    case 3:
                        msg.what=3;
                        msg.obj=jsonObject.getString("msg");
                        handler.sendMessage(msg);
                        break;
                    case 99:
                        msg.what=99;
                        msg.obj=jsonObject.getString("msg");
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

    /**
     * Created with the main thread's looper when the activity is constructed, so handleMessage
     * runs on the UI thread where views may be changed.
     */
    private Handler handler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // The list is shown for any code 0, even when the array is empty; the empty
                    // view only appears on what 2.
                    emptyView.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    String str= (String) msg.obj;
                    try {
                        // The "data" value was read with getString and is parsed here as an array;
                        // if it is not an array, this throws before any row is added.
                        JSONArray jsonArray = new JSONArray(str);
                        for (int i = 0; i <jsonArray.length() ; i++) {
                            JSONObject item=jsonArray.getJSONObject(i);
                            // Every field is read with getString. A row missing any of these keys
                            // throws and ends the loop; the rows read before it are still shown.
                            ChangModel changModel=new ChangModel(item.getString("id"),item.getString("uid"),item.getString("inventory_id"),item.getString("num"),item.getString("discount"),item.getString("type"),
                            item.getString("addtime"),item.getString("book_name"),item.getString("title"),item.getString("logo"),item.getString("areaid"),item.getString("price"),item.getString("area"));
                            models.add(changModel);
                        }
                        // Called once after the loop so the list redraws a single time for the
                        // whole batch.
                        adapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        adapter.notifyDataSetChanged();
                    }
                    break;
                case 1:
                    break;
                case 2:
                    // Only when no rows have been loaded, so an error never hides rows already
                    // shown.
                    if (models.size()==0){
                        listView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    }
                    break;
                case 3:
                    break;
                case 99:
                    // Code 99 sends this implicit broadcast; whatever receives it is registered
                    // elsewhere.
                    Intent intent=new Intent("com.galtavex.dealer.login");
                    sendBroadcast(intent);
                    break;
                default:
                    break;
            }

        }

    };
}
