/*
 * Shows a return cart. The cart is loaded from the server, and the user can select items to total
 * their price and quantity, edit them in a second list, and pass them to a submit screen. loadCart
 * fills cartItems, marks every item "1" and writes the totals; row taps and the select-all
 * controls flip mtype flags and recompute the same sums. The edit label swaps to an edit list over
 * the same items, and its second tap serializes them and runs requestTask on TaskExecutor.
 * handleResponse turns the reply code into a Message for messageHandler, whose success case
 * reloads the cart. onResume rebuilds the views, registers the refresh receiver and reloads;
 * onPause unregisters it.
 */
package com.galtavex.dealer.ui.afterSales;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galtavex.dealer.R;
import com.galtavex.dealer.adapter.MainBuyAdapter;
import com.galtavex.dealer.adapter.PurchaseCartAdapter;
import com.galtavex.dealer.base.BaseActivity;
import com.galtavex.dealer.model.ReturnModel;
import com.galtavex.dealer.model.ReturnModelNew;
import com.galtavex.dealer.network.HttpClient2;
import com.galtavex.dealer.network.inteface.UniversalCallback;
import com.galtavex.dealer.utils.ApiUrls;
import com.galtavex.dealer.utils.DateUtils;
import com.galtavex.dealer.utils.HttpUtil;
import com.galtavex.dealer.utils.TaskExecutor;
import com.galtavex.dealer.utils.ViewUtils;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Return cart screen
 */
public class ReturnCartActivity extends BaseActivity implements View.OnClickListener {
    private MainBuyAdapter cartAdapter;
    private PurchaseCartAdapter editAdapter;
    private ListView mainListView;
    private ListView editListView;
    private LinearLayout buyLineLayout, weixinLayout;
    private RelativeLayout buyHeadLayout;
    private Button goButton;
    private TextView totalMoneyView, totalCountView, editToggleView, selectedCountView, selectAllView;
    private ImageView selectAllIcon, emptyImage;

    /**
     * These are sums over items whose mtype is "1". Every selection change recomputes them from
     * scratch rather than adjusting them.
     */
    private float totalPrice = 0;
    private int totalNum = 0;
    private int selectedCount = 0;

    /**
     * When allSelected is true, applySelectionState marks every item "1", otherwise every item
     * "0". When mainListShown is true the main list is showing, and tapping the edit label opens the
     * edit list.
     */
    private Boolean allSelected = true;
    private Boolean mainListShown = true;

    /**
     * Once editing starts, savedItems refers to the same list object as cartItems, not a copy, so
     * it sees any change made to those items.
     */
    private List<ReturnModel.ResultsBean> cartItems, savedItems;

    /**
     * Set just before requestTask is queued; the task sends it as the jsonback form field.
     */
    private String jsonBack;
    /**
     * A value of 1 marks a submit from the edit list, so messageHandler's success case switches
     * back to the main list.
     */
    public int pendingAction;
    /**
     * Taken from the loaded cart data and forwarded unchanged as user_owe to the submit screen.
     */
    public float userOwe;

    /**
     * Marks all items in the list with type "1" (all selected) or type "0" (all unselected).
     */
    private void applySelectionState(List<ReturnModel.ResultsBean> items) {
        // Only the flag is written. The caller must recompute the totals and refresh the adapter.
        for (int i = 0; i < items.size(); i++) {
            if (allSelected) {
                items.get(i).setMtype("1");
            } else {
                items.get(i).setMtype("0");
            }
        }
    }

    /**
     * Initializes header/footer views and wires up click listeners.
     */
    private void initCartViews() {
        // Both bars stay hidden until loadCart has items to show.
        buyLineLayout = (LinearLayout) findViewById(R.id.ly_main_buy_line);
        buyLineLayout.setVisibility(View.GONE);

        weixinLayout = (LinearLayout) findViewById(R.id.ly_main_weixin);
        buyHeadLayout = (RelativeLayout) findViewById(R.id.re_buy_head);
        buyHeadLayout.setVisibility(View.GONE);

        goButton = (Button) findViewById(R.id.btn_main_buy_go);
        totalMoneyView = (TextView) findViewById(R.id.tv_main_buy_toalmoney);
        totalCountView = (TextView) findViewById(R.id.tv_main_buy_num2);
        editToggleView = (TextView) findViewById(R.id.tv_main_buy_make);
        selectedCountView = (TextView) findViewById(R.id.tv_main_buy_num);
        selectAllView = (TextView) findViewById(R.id.tv_main_buy_all);
        selectAllIcon = (ImageView) findViewById(R.id.iv_main_buy_all);
        emptyImage = (ImageView) findViewById(R.id.iv_me_buy);

        selectAllIcon.setOnClickListener(this);
        selectAllView.setOnClickListener(this);
        editToggleView.setOnClickListener(this);
        goButton.setOnClickListener(this);
        emptyImage.setOnClickListener(this);

        // initCartViews runs on every onResume, so both lists and the main adapter are replaced each
        // time the screen returns.
        cartItems = new ArrayList<ReturnModel.ResultsBean>();
        savedItems = new ArrayList<ReturnModel.ResultsBean>();
        mainListView = (ListView) findViewById(R.id.li_main_buy);
        editListView = (ListView) findViewById(R.id.li_main_buy3);
        cartAdapter = new MainBuyAdapter(this);
        mainListView.setAdapter(cartAdapter);
    }

    /**
     * Loads the back-order (return cart) list from the server.
     */
    public void loadCart(String userId, String token) {
        // The request is asynchronous: loadCart returns at once, and every view update happens
        // later in onSuccess.
        HttpClient2.postAsync(ApiUrls.backList2, QueryParams.backListParams(userId, token), new UniversalCallback<ReturnModelNew>(this) {

            @Override
            public void onSuccess(ReturnModelNew result) {
                super.onSuccess(result);
                Log.e("result",result.toString());
                // Every loaded item starts selected, so the selected count is that of the new list.
                selectedCount = 0;
                // Missing data and missing results are handled alike: the bars hide and emptyImage
                // becomes the list's empty view. selectedCount stays 0, so the go button does
                // nothing.
                if(result.getData()!=null) {
                    cartItems = result.getData().getResults();
                    userOwe = result.getData().getUser_owe();
                    totalPrice = 0;
                    totalNum = 0;

                    // A non-null but empty list still takes this branch, so the bars show with
                    // 0.00 and zero counts.
                    if (cartItems != null) {
                        buyLineLayout.setVisibility(View.VISIBLE);
                        buyHeadLayout.setVisibility(View.VISIBLE);
                        for (int i = 0; i < cartItems.size(); i++) {
                            cartItems.get(i).setMtype("1");
                            // Price is added once per item, not multiplied by num. For example,
                            // items (price 10.5, num 2) and (price 4, num 1) give totalPrice 14.5,
                            // totalNum 3 and selectedCount 2.
                            totalPrice = totalPrice + cartItems.get(i).getPrice();
                            totalNum = totalNum + cartItems.get(i).getNum();
                            selectedCount++;
                        }

                        // The pattern always keeps two decimals and has no grouping, using the
                        // default locale's decimal sign: 14.5 gives "14.50", 0 gives "0.00" and
                        // 1234.5 gives "1234.50".
                        String formattedTotal = new DecimalFormat("##0.00").format(totalPrice);
                        totalMoneyView.setText("" + formattedTotal);
                        totalCountView.setText("" + totalNum);
                        selectedCountView.setText("" + selectedCount);
                        buyLineLayout.setVisibility(View.VISIBLE);
                        selectAllIcon.setVisibility(View.VISIBLE);
                        selectAllView.setVisibility(View.VISIBLE);
                        editToggleView.setText("编辑");
                        editListView.setVisibility(View.GONE);
                        mainListView.setVisibility(View.VISIBLE);
                        cartAdapter.setItems(cartItems);
                        cartAdapter.notifyDataSetChanged();
                        mainListView.setEmptyView(emptyImage);
                    } else {
                        buyHeadLayout.setVisibility(View.GONE);
                        mainListView.setEmptyView(emptyImage);
                        cartAdapter.notifyDataSetChanged();
                        buyLineLayout.setVisibility(View.GONE);
                        mainListView.setEmptyView(emptyImage);
                    }
                }else{
                    buyHeadLayout.setVisibility(View.GONE);
                    mainListView.setEmptyView(emptyImage);
                    cartAdapter.notifyDataSetChanged();
                    buyLineLayout.setVisibility(View.GONE);
                    mainListView.setEmptyView(emptyImage);
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                super.onError(throwable, b);
            }
        });
    }

    /**
     * Maps the server code to a handler message: 0 becomes 10 (success) and 1 to 3 keep their
     * number. Any other code, or a reply without "code", sends nothing. A reply that has a code
     * but no "msg" throws JSONException, which is only printed, so nothing is sent then either.
     */
    public void handleResponse(JSONObject json) {
        try {
            if (json.has("code")) {
                int code = json.getInt("code");
                Message message = Message.obtain();
                switch (code) {
                    case 1:
                        message.what = 1;
                        message.obj = json.getString("msg");
                        messageHandler.sendMessage(message);
                        break;
                    case 0:
                        message.what = 10;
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
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // ==================== Receive Intent Broadcast ====================
    BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each "com.galtavex.return" broadcast received while the screen is resumed reloads
            // the cart, and loadCart marks every item selected again.
            loadCart(userId, token);
        }
    };

    /**
     * The task never touches views itself. Each outcome goes back to messageHandler as a Message.
     */
    private Runnable requestTask = new Runnable() {
        @Override
        public void run() {
            Bundle requestParams = new Bundle();
            requestParams.putString("uid", userId);
            requestParams.putString("key", token);
            requestParams.putString("jsonback", jsonBack);
            try {
                String response = HttpUtil.postForm(ApiUrls.editBackCart, requestParams);
                JSONObject json = new JSONObject(response);
                Log.e("dd", response);
                handleResponse(json);
            } catch (Exception e) {
                Message message = new Message();
                message.what = 2;
                message.obj = "网络连接超时";
                messageHandler.sendMessage(message);
            }
        }
    };

    /**
     * Message 10 is a successful edit. Messages 1 to 3 hide the bars and broadcast
     * "com.galtavex.buy008". Messages 4 and 5 toast their text, and 99 broadcasts the login
     * action.
     */
    private Handler messageHandler = new Handler() {
        // A Handler built with no arguments binds to the looper of the thread that creates it. As
        // a field initializer of the activity, that is the main thread, so handleMessage may
        // update views.
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 10:
                    // Only the edit label's second tap sets pendingAction to 1, so only that path
                    // restores the main list and the 编辑 label here.
                    if (pendingAction == 1) {
                        mainListShown = true;
                        buyLineLayout.setVisibility(View.VISIBLE);
                        selectAllIcon.setVisibility(View.VISIBLE);
                        selectAllView.setVisibility(View.VISIBLE);
                        editToggleView.setText("编辑");
                        editListView.setVisibility(View.GONE);
                        mainListView.setVisibility(View.VISIBLE);
                    }
                    // The current list is emptied at once, and the asynchronous reload later
                    // replaces it.
                    cartItems.clear();
                    loadCart(userId, token);
                    Toast.makeText(ReturnCartActivity.this, "编辑成功！", Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                case 2:
                case 3:
                    cartAdapter.notifyDataSetChanged();
                    buyHeadLayout.setVisibility(View.GONE);
                    buyLineLayout.setVisibility(View.GONE);
                    Intent intent = new Intent("com.galtavex.buy008");
                    sendBroadcast(intent);
                    break;
                case 4:
                case 5:
                    Toast.makeText(ReturnCartActivity.this, (String) message.obj, Toast.LENGTH_SHORT).show();
                    break;
                case 99:
                    Intent loginIntent = new Intent("com.galtavex.dealer.login");
                    sendBroadcast(loginIntent);
                    break;
            }
        }
    };

    /**
     * Sets up the title bar.
     */
    @Override
    public void initViews() {
        initTitle(true, "退货车");
        // selectedCount is set by loadCart, which marks every item selected; until the cart has
        // come there is nothing to submit.
        selectedCount = 0;
    }

    @Override
    public void initData() {

    }

    @Override
    public void bindListeners() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_return_cart;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_main_buy_make:
                // Taps that ViewUtils.isFastClick rejects are ignored.
                if (!ViewUtils.isFastClick()) {
                    if (mainListShown) {
                        mainListShown = false;
                        buyLineLayout.setVisibility(View.INVISIBLE);
                        selectAllIcon.setVisibility(View.INVISIBLE);
                        selectAllView.setVisibility(View.INVISIBLE);
                        editToggleView.setText("完成");
                        mainListView.setVisibility(View.GONE);
                        editListView.setVisibility(View.VISIBLE);
                        // The edit adapter is handed the same list as the main adapter, so both
                        // lists show the same item objects.
                        savedItems = cartItems;
                        editAdapter = new PurchaseCartAdapter(this);
                        editAdapter.setItems(cartItems);
                        editAdapter.notifyDataSetChanged();
                        editListView.setAdapter(editAdapter);
                    } else {
                        // A second tap submits. The list is serialized into jsonBack before the
                        // task is queued, because the task reads that field when it runs. The
                        // screen returns to the main list only when messageHandler gets message
                        // 10.
                        pendingAction = 1;
                        jsonBack = DateUtils.buildReturnJson(savedItems);
                        TaskExecutor.getInstance().execute(requestTask);
                    }
                }
                break;
            case R.id.iv_main_buy_all:
            case R.id.tv_main_buy_all:
                // The flag flips first, so applySelectionState writes the new state. The
                // main_home_buy_all icon means every item is now unselected.
                if (allSelected) {
                    allSelected = false;
                    applySelectionState(cartItems);
                    selectAllIcon.setImageResource(R.drawable.main_home_buy_all);
                } else {
                    allSelected = true;
                    applySelectionState(cartItems);
                    selectAllIcon.setImageResource(R.drawable.main_home_buy_all_over);
                }
                // This is the same recomputation as in loadCart, but it counts only items flagged
                // "1".
                totalPrice = 0;
                totalNum = 0;
                selectedCount = 0;
                for (int i = 0; i < cartItems.size(); i++) {
                    if ("1".equals(cartItems.get(i).getMtype())) {
                        totalPrice = totalPrice + cartItems.get(i).getPrice();
                        totalNum = totalNum + cartItems.get(i).getNum();
                        selectedCount++;
                    }
                }
                String formattedTotal = new DecimalFormat("##0.00").format(totalPrice);
                totalMoneyView.setText("" + formattedTotal);
                totalCountView.setText("" + totalNum);
                selectedCountView.setText("" + selectedCount);
                cartAdapter.notifyDataSetChanged();
                break;
            case R.id.btn_main_buy_go:
                if (!ViewUtils.isFastClick()) {
                    // A selectedCount of 0 (nothing loaded, or every item deselected) makes the
                    // tap do nothing.
                    if (selectedCount != 0) {
                        Intent intent = new Intent(this, SubmitApplicationActivity.class);
                        Bundle bundle = new Bundle();
                        // The whole cartItems list, selected and unselected items together, goes
                        // to SubmitApplicationActivity, and each item carries its mtype flag. The
                        // cast throws ClassCastException if the list's runtime class does not
                        // implement Serializable.
                        bundle.putSerializable("MSPANSCOMMIT", (Serializable) cartItems);
                        bundle.putFloat("user_owe", userOwe);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // This pairs with the registration in onResume, so the receiver is active only while the
        // screen is resumed. Unregistering a receiver that is not registered throws
        // IllegalArgumentException.
        unregisterReceiver(refreshReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter("com.galtavex.return");
        registerReceiver(refreshReceiver, intentFilter);

        // initCartViews replaces the lists and the adapter, so the flags and totals are reset
        // after it and before loadCart.
        initCartViews();
        allSelected = true;
        mainListShown = true;
        cartItems.clear();
        totalPrice = 0;
        loadCart(userId, token);
        // The listener reads the cartItems field at tap time, so it follows whichever list
        // loadCart later assigns.
        mainListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
                // Any row tap clears allSelected, so the next select-all tap selects every item.
                allSelected = false;
                // Only "1" and "0" toggle. Any other mtype stays as it is and is never counted.
                if ("1".equals(cartItems.get(position).getMtype())) {
                    cartItems.get(position).setMtype("0");
                } else if ("0".equals(cartItems.get(position).getMtype())) {
                    cartItems.get(position).setMtype("1");
                }
                totalPrice = 0;
                totalNum = 0;
                selectedCount = 0;
                for (int j = 0; j < cartItems.size(); j++) {
                    if ("1".equals(cartItems.get(j).getMtype())) {
                        totalPrice = totalPrice + cartItems.get(j).getPrice();
                        totalNum = totalNum + cartItems.get(j).getNum();
                        selectedCount++;
                    }
                }
                String formattedTotal = new DecimalFormat("##0.00").format(totalPrice);
                totalMoneyView.setText("" + formattedTotal);
                totalCountView.setText("" + totalNum);
                selectedCountView.setText("" + selectedCount);
                // allSelected was cleared above, so this branch always sets main_home_buy_all.
                if (allSelected) {
                    selectAllIcon.setImageResource(R.drawable.main_home_buy_all_over);
                } else {
                    selectAllIcon.setImageResource(R.drawable.main_home_buy_all);
                }
                cartAdapter.notifyDataSetChanged();
            }
        });
    }
}
