/*
 * Shows the user's shopping cart, where the user can tick items, edit quantities and go on to the
 * address page. loadCart's callback fills cartItems and the cart adapter. Each item's selection is
 * held in its mtype ("1" when ticked, "0" when not), and updateTotals recomputes the footer from
 * those values. Three Runnables call the server through HttpUtil and pass each JSON reply to a
 * handle method, which turns its code into a Message; messageHandler then updates the views.
 * onResume rebuilds the views, registers refreshReceiver and reloads the cart, and onPause
 * unregisters the receiver.
 */
package com.galtavex.dealer.ui.buycart;

import android.app.Dialog;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galtavex.dealer.R;
import com.galtavex.dealer.adapter.BuyCartAdapter;
import com.galtavex.dealer.adapter.BuyCartEditAdapter;
import com.galtavex.dealer.model.BuyCartModel;
import com.galtavex.dealer.network.HttpClient2;
import com.galtavex.dealer.network.ParamBuilder;
import com.galtavex.dealer.network.inteface.UniversalCallback;
import com.galtavex.dealer.session.PrefsHelper;
import com.galtavex.dealer.ui.MainTab2Activity;
import com.galtavex.dealer.ui.MeAddressActivity;
import com.galtavex.dealer.utils.ApiUrls;
import com.galtavex.dealer.utils.DateUtils;
import com.galtavex.dealer.utils.HttpUtil;
import com.galtavex.dealer.utils.OrderUtils;
import com.galtavex.dealer.utils.TaskExecutor;
import com.galtavex.dealer.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BuyCartFragment extends Fragment implements View.OnClickListener {
    private View rootView;
    /**
     * Current cart rows. loadCart replaces this with the server's list, and the all-select
     * control, row clicks and the go button read and change the mtype of its items.
     */
    private List<BuyCartModel.DataBean> cartItems;
    /**
     * Rows bound to the edit list. Entering edit mode assigns it the same list object as
     * cartItems, so quantity edits change the cart's own items.
     */
    private List<BuyCartModel.DataBean> editItems;
    private BuyCartAdapter cartAdapter;
    private BuyCartEditAdapter editAdapter;
    private ListView cartList,editList;
    private LinearLayout buyLineLayout, weixinLayout;
    private RelativeLayout headLayout;
    private Button goButton;
    private TextView totalMoneyView, freightView, allView, makeView, profitView;
    private ImageView allCheckImage,emptyImage;
    /**
     * Set to 1 just before submitBuyTask runs. messageHandler's case 10 checks it before restoring
     * the normal cart layout.
     */
    public  int makeStep;
    private float totalPrice = 0; //总价格
    /**
     * True while every row counts as ticked. applySelection copies it into each item's mtype, and
     * any single row click sets it to false.
     */
    private Boolean allSelected = true;
    /**
     * True while the normal cart list is shown. False while the edit list is shown, where the next
     * tap on the make control submits the edits.
     */
    private Boolean selectMode = true;
    /**
     * Title and button labels for the confirm dialog. They stay empty until a code 0 reply to
     * loadCartTask has been parsed in messageHandler's case 11.
     */
    private String forbidText = "",confirmText="",cancelText="";
    /**
     * Set by the go button to 1, 2 or 3, depending on which OrderUtils check matches the cart.
     */
    public  int buyMode;
    /**
     * Result of DateUtils.joinBookIdsByMtype over cartItems. When it is null the go button does
     * nothing, and payTask sends it as "buyid".
     */
    private String buyId;
    /**
     * Cart JSON built from editItems on the UI thread and read later by submitBuyTask, so it must
     * be assigned before that task is queued.
     */
    private String jsonBuy;
    /**
     * Assigned in onCreateView, and loadCart dereferences it. onResume's loadCart call therefore
     * depends on onCreateView having run first.
     */
    public  ParamBuilder api;

    /**
     * Called on every onResume, so listeners, both lists and the cart adapter are recreated and
     * any earlier rows are dropped until loadCart refills them.
     */
    private void initViews() {

        buyLineLayout = (LinearLayout) rootView.findViewById(R.id.ly_main_buy_line);
        weixinLayout = (LinearLayout) rootView.findViewById(R.id.ly_main_weixin);
        headLayout = (RelativeLayout) rootView.findViewById(R.id.re_buy_head);
        goButton = (Button) rootView.findViewById(R.id.btn_main_buy_go);
        totalMoneyView = (TextView) rootView.findViewById(R.id.tv_main_buy_toalmoney);
        freightView = (TextView) rootView.findViewById(R.id.tv_main_buy_yunmoney);
        makeView = (TextView) rootView.findViewById(R.id.tv_main_buy_make);
        profitView = (TextView) rootView.findViewById(R.id.tv_main_buy_lirun);
        allView = (TextView) rootView.findViewById(R.id.tv_main_buy_all);
        allCheckImage = (ImageView) rootView.findViewById(R.id.iv_main_buy_all);
        emptyImage=(ImageView)rootView.findViewById(R.id.iv_me_buy);
        allCheckImage.setOnClickListener(this);
        allView.setOnClickListener(this);
        makeView.setOnClickListener(this);
        goButton.setOnClickListener(this);
        emptyImage.setOnClickListener(this);
        cartItems = new ArrayList<BuyCartModel.DataBean>();
        editItems=new ArrayList<BuyCartModel.DataBean>();
        cartList = rootView.findViewById(R.id.li_main_buy);
        editList= rootView.findViewById(R.id.li_main_buy3);
        cartAdapter = new BuyCartAdapter(getActivity());
        cartList.setAdapter(cartAdapter);
    }
    /**
     * Writes one mtype to every item: "1" when allSelected is true, "0" otherwise. An empty list
     * is left unchanged.
     */
    private void applySelection(List<BuyCartModel.DataBean> list) {
        for (int i = 0; i < list.size(); i++) {
            if (allSelected) {
                list.get(i).setMtype("1");
            } else {
                list.get(i).setMtype("0");
            }
        }
    }

    /**
     * Recomputes the footer from OrderUtils results. The price sum and the freight come back as
     * strings and are parsed as floats, so a non-numeric value throws NumberFormatException. For
     * example, a sum of "100.5" and freight of "10" show a total of "110.5".
     */
    private void updateTotals(List<BuyCartModel.DataBean> list) {
        // Zero counted items leaves the go button's text blank; otherwise the count is written
        // followed by ")".
        if (OrderUtils.countItems(list) == 0) {
            goButton.setText("");
        } else {
            goButton.setText("" + OrderUtils.countItems(list) + ")");
        }
        String total = "" + (Float.parseFloat(OrderUtils.sumPrice(list)) +
                Float.parseFloat(OrderUtils.calcFreight(list, getActivity())));
        totalMoneyView.setText(total);
        freightView.setText("" + OrderUtils.calcFreight(list, getActivity()) + ")");
        profitView.setText("" + OrderUtils.sumSavings(list)
                + "" + OrderUtils.calcDiscountRate(list) + "%");
    }

    /**
     * Opens MeAddressActivity with type1 "2". The buyid it sends is recomputed from cartItems with
     * the same call the go button uses for buyId.
     */
    private void goToAddress(List<BuyCartModel.DataBean> list) {
        Intent intent = new Intent(getActivity(), MeAddressActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("type1", "2");
        bundle.putString("buyid", DateUtils.joinBookIdsByMtype(cartItems));
        intent.putExtras(bundle);
        getActivity().startActivity(intent);
    }

    /**
     * Requests the cart list for this uid and key. UniversalCallback delivers a BuyCartModel to
     * onSuccess, which passes it on to handleCartModel.
     */
    public void loadCart(String uid, String key) {
        HttpClient2.request(ApiUrls.shoppingCartList, api.buildSimpleParams(uid, key),
                new UniversalCallback<BuyCartModel>(getActivity()) {
            public void handleCartModel(BuyCartModel data) {
                Log.e("result22", data.toString());
                List<BuyCartModel.DataBean>  items=data.getData();
                // A null data list hides the footer and header and leaves the empty image as the
                // list's empty view. Otherwise every row starts ticked and the normal list layout
                // is shown.
                if(items!=null){
                    totalPrice =0;
                    weixinLayout.setVisibility(View.VISIBLE);
                    headLayout.setVisibility(View.VISIBLE);
                    for (int i=0;i<items.size();i++){
                        items.get(i).setMtype("1");
                        // totalPrice is reset above and then accumulates the raw price of every
                        // row, whether or not it is ticked.
                        totalPrice = totalPrice + (float) items.get(i).getPrice();
                    }
                    // cartItems now points at the server's list, which the adapter and later
                    // clicks share.
                    cartItems=data.getData();
                    updateTotals(cartItems);
                    buyLineLayout.setVisibility(View.VISIBLE);
                    allCheckImage.setVisibility(View.VISIBLE);
                    allView.setVisibility(View.VISIBLE);
                    makeView.setText("");
                    editList.setVisibility(View.GONE);
                    cartList.setVisibility(View.VISIBLE);
                    cartAdapter.setItems(cartItems);
                    cartAdapter.notifyDataSetChanged();
                }else{
                    buyLineLayout.setVisibility(View.GONE);
                    headLayout.setVisibility(View.GONE);
                    cartList.setEmptyView(emptyImage);
                }
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
            }
            @Override
            public void onSuccess(BuyCartModel result) {
                handleCartModel(result);
            }
        });
    }


    /**
     * Maps the reply of loadCartTask to a message. Code 0 sends its "data" string as what 11, and
     * codes 1 to 3 send "msg" under the same number. Any other code sends nothing. A missing key
     * or a non-integer code is caught as JSONException, printed, and sends nothing.
     */
    public void handleCartResponse(JSONObject result) {
        try {
            if (result.has("code")) {
                int flag = result.getInt("code");
                Message msg = Message.obtain();
                switch (flag) {
                    case 0:
                        msg.what = 11;
                        msg.obj = result.getString("data");
                        messageHandler.sendMessage(msg);
                        break;
                    case 1:
                        msg.what = 1;
                        msg.obj = result.getString("msg");
                        messageHandler.sendMessage(msg);
                        break;
                    case 2:
                        msg.what = 2;
                        msg.obj = result.getString("msg");
                        messageHandler.sendMessage(msg);
                        break;
                    case 3:
                        msg.what = 3;
                        msg.obj = result.getString("msg");
                        messageHandler.sendMessage(msg);
                        break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Maps the edit-submission reply. Code 0 becomes what 10, which reloads the cart, and codes 1
     * to 3 pass "msg" through unchanged.
     */
    public void handleSubmitResponse(JSONObject result) {
        try {
            if (result.has("code")) {
                int flag = result.getInt("code");
                Message msg = Message.obtain();
                switch (flag) {
                    case 0:
                        msg.what = 10;
                        msg.obj = result.getString("msg");
                        messageHandler.sendMessage(msg);
                        break;
                    case 1:
                        msg.what = 1;
                        msg.obj = result.getString("msg");
                        messageHandler.sendMessage(msg);
                        break;
                    case 2:
                        msg.what = 2;
                        msg.obj = result.getString("msg");
                        messageHandler.sendMessage(msg);
                        break;
                    case 3:
                        msg.what = 3;
                        msg.obj = result.getString("msg");
                        messageHandler.sendMessage(msg);
                        break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps the order reply. Code 0 sends "data" as what 9, which opens MainTab2Activity. Codes 3
     * to 7 all become what 5, so a code of 6 only shows its message as a toast. Code 99 becomes
     * what 99.
     */
    public void handlePayResponse(JSONObject result) {
        try {
            if (result.has("code")) {
                int flag = result.getInt("code");
                Message msg = Message.obtain();
                switch (flag) {
                    case 0:
                        msg.what = 9;
                        msg.obj = result.getString("data");
                        messageHandler.sendMessage(msg);
                        break;
                    case 1:
                        msg.what = 1;
                        msg.obj = result.getString("msg");
                        messageHandler.sendMessage(msg);
                        break;
                    case 2:
                        msg.what = 2;
                        msg.obj = result.getString("msg");
                        messageHandler.sendMessage(msg);
                        break;
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                        msg.what = 5;
                        msg.obj = result.getString("msg");
                        messageHandler.sendMessage(msg);
                        break;
                    case 99:
                        msg.what = 99;
                        msg.obj = result.getString("msg");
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

            // The icon and the label share one toggle. It flips allSelected, rewrites every mtype,
            // swaps the icon, and then refreshes the totals and the rows.
            case R.id.iv_main_buy_all:
            case R.id.tv_main_buy_all:
                if (allSelected) {
                    allSelected = false;
                    applySelection(cartItems);
                    allCheckImage.setImageResource(R.drawable.main_home_buy_all);

                } else {
                    allSelected = true;
                    applySelection(cartItems);
                    allCheckImage.setImageResource(R.drawable.main_home_buy_all_over);
                }
                updateTotals(cartItems);
                cartAdapter.notifyDataSetChanged();
                break;
            case R.id.tv_main_buy_make:
                // A fast repeat tap is ignored, as decided by ViewUtils.isFastClick.
                if (ViewUtils.isFastClick()) {
                    break;
                } else {
                    // The first tap switches to the edit list. The next tap, made while selectMode
                    // is false, validates the quantities and submits them.
                    if (selectMode) {
                        selectMode = false;
                        buyLineLayout.setVisibility(View.INVISIBLE);
                        allCheckImage.setVisibility(View.INVISIBLE);
                        allView.setVisibility(View.INVISIBLE);
                        makeView.setText("");
                        cartList.setVisibility(View.GONE);
                        editList.setVisibility(View.VISIBLE);
                        // editItems and cartItems become the same list, so quantity changes made
                        // in the edit adapter are what buildCartJson serialises.
                        editItems=cartItems;
                        editAdapter = new BuyCartEditAdapter(getActivity());
                        editList.setAdapter(editAdapter);
                        editAdapter.setItems(editItems);
                        // Sizes the edit list to fit all of its rows, and must run after the
                        // adapter has its items.
                        ViewUtils.setListViewHeightBasedOnChildren(editList);
                        editAdapter.notifyDataSetChanged();

                    } else {
                        //检查每件商品是否达到最小购买数量
                        for (int i=0;i<editItems.size();i++){
                            int num = editItems.get(i).getNum();
                            int minNum= editItems.get(i).getMin_num();
                            // The first row below its minimum stops the whole submission. For
                            // example, num 2 with min_num 5 shows a toast and returns before
                            // makeStep, jsonBuy or the task are touched.
                            if(minNum>num){
                                Toast.makeText(getActivity(),
                                        editItems.get(i).getTitle()+""+minNum+"",
                                        Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }
                        makeStep = 1;
                        // jsonBuy is filled before queueing, because submitBuyTask reads the field
                        // and not a parameter.
                        jsonBuy =DateUtils.buildCartJson(editItems);
                        TaskExecutor.getInstance().execute(submitBuyTask);
                    }
                    break;
                }
            case R.id.iv_me_buy://无订单空的图标
                getActivity().sendBroadcast(new Intent(""));
                break;
            // Nothing happens when buyId is null. Otherwise OrderUtils checks choose the mode:
            // isNoIouInCart gives 1, hasMixedIou asks for confirmation first and gives 2, and
            // anything else gives 3.
            case R.id.btn_main_buy_go://跳转到收货地址页面
                if (ViewUtils.isFastClick()) {
                    break;
                } else {
                    buyId = DateUtils.joinBookIdsByMtype(cartItems);
                    if (buyId != null) {
                        if (OrderUtils.isNoIouInCart(cartItems)) {
                            buyMode = 1;
                            goToAddress(cartItems);
                        } else if(OrderUtils.hasMixedIou(cartItems)){
                            // The dialog uses whatever texts case 11 has stored so far. Only the
                            // confirm button sets buyMode 2 and opens the address page, and it
                            // dismisses the dialog through the shared field.
                            showConfirmDialog(forbidText, cancelText,confirmText, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    buyMode = 2;
                                    goToAddress(cartItems);
                                    dialog.dismiss();
                                }
                            });
                        }else {
                            buyMode = 3;
                            goToAddress(cartItems);
                        }
                    }
                }
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // loadCartTask is queued here, before api is assigned, and does not use it.
        rootView = inflater.inflate(R.layout.main_tab_005, container, false);
        TaskExecutor.getInstance().execute(loadCartTask);
        api = ParamBuilder.getInstance();
        return rootView;
    }

    @Override
    public void onPause() {
        // 不要忘记解绑
        super.onPause();
        // This must pair with the registration in onResume. Unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        getActivity().unregisterReceiver(refreshReceiver);
    }

    @Override
    public void onResume() {
        //绑定
        super.onResume();
        IntentFilter intentFilter = new IntentFilter("");
        getActivity().registerReceiver(refreshReceiver, intentFilter);
        // initViews runs again on every resume, so each return to this screen starts with fresh
        // lists and selection flags before reloading.
        initViews();
        allSelected = true;
        selectMode = true;
        if (cartItems != null) {
            cartItems.clear();
        }
        totalPrice = 0;
        loadCart(PrefsHelper.getId(getActivity()), PrefsHelper.getKey(getActivity()));
        //购物选中去掉
        cartList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                allSelected = false;
                // An mtype other than "1" or "0" is left unchanged.
                if ("1".equals(cartItems.get(position).getMtype())) {
                    cartItems.get(position).setMtype("0");
                } else if ("0".equals(cartItems.get(position).getMtype())) {
                    cartItems.get(position).setMtype("1");
                }
                updateTotals(cartItems);
                if (allSelected) {
                    allCheckImage.setImageResource(R.drawable.main_home_buy_all_over);
                } else {
                    allCheckImage.setImageResource(R.drawable.main_home_buy_all);
                }
                cartAdapter.notifyDataSetChanged();
            }
        });
        cartList.setEmptyView(emptyImage);
    }

    /**
     * On any broadcast it receives, it resets both modes, empties cartItems and reloads from the
     * server.
     */
    BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            //刷新购物车数据
            allSelected = true;
            selectMode = true;
            if (cartItems != null) {
                cartItems.clear();
            }
            loadCart(PrefsHelper.getId(getActivity()), PrefsHelper.getKey(getActivity()));
        }
    };

    /**
     * Fetches the dialog texts from the iouMessage endpoint and passes the reply to
     * handleCartResponse. Any failure, including unparsable JSON, becomes what 2 with a timeout
     * message.
     */
    private Runnable loadCartTask = new Runnable() {
        @Override
        public void run() {
            Bundle bundle = new Bundle();
            bundle.putString("uid", PrefsHelper.getId(getActivity()));
            bundle.putString("key", PrefsHelper.getKey(getActivity()));
            try {
                String result = HttpUtil.fetch(ApiUrls.iouMessage, bundle);
                JSONObject jObject = new JSONObject(result);
                handleCartResponse(jObject);
            } catch (Exception e) {
                Message message = new Message();
                message.what = 2;
                message.obj = "网络连接超时";
                messageHandler.sendMessage(message);
            }
        }
    };

    /**
     * Posts jsonBuy for this user to editShoppingCart. The reply goes through
     * handleSubmitResponse, and a failure becomes what 2 just as in loadCartTask.
     */
    private Runnable submitBuyTask = new Runnable() {
        @Override
        public void run() {
            Bundle bundle = new Bundle();
            bundle.putString("uid", PrefsHelper.getId(getActivity()));
            bundle.putString("key", PrefsHelper.getKey(getActivity()));
            bundle.putString("jsonbuy", jsonBuy);
            try {
                String result = HttpUtil.submit(ApiUrls.editShoppingCart, bundle);
                JSONObject jObject = new JSONObject(result);
                Log.e("dd", result);
                handleSubmitResponse(jObject);
            } catch (Exception e) {
                Message message = new Message();
                message.what = 2;
                message.obj = "网络连接超时";
                messageHandler.sendMessage(message);
            }
        }
    };


    /**
     * Posts buyId to addAllOrder2 and passes the reply to handlePayResponse, with the same failure
     * handling as the other tasks.
     */
    private Runnable payTask = new Runnable() {
        @Override
        public void run() {
            Bundle bundle = new Bundle();
            bundle.putString("uid", PrefsHelper.getId(getActivity()));
            bundle.putString("key", PrefsHelper.getKey(getActivity()));
            bundle.putString("buyid", buyId);
            try {
                String result = HttpUtil.submit(ApiUrls.addAllOrder2, bundle);
                JSONObject jObject = new JSONObject(result);
                handlePayResponse(jObject);
                Log.e("dd", result);
            } catch (Exception e) {
                Message message = new Message();
                message.what = 2;
                message.obj = "网络连接超时";
                messageHandler.sendMessage(message);
            }
        }
    };


    /**
     * It is created with the no-argument Handler constructor, so it is bound to the looper of the
     * thread that builds the fragment. The Runnables reach the views only through the messages
     * they send here.
     */
    private Handler messageHandler = new Handler() {
        public void handleMessage(Message msg) {
            // A reply that comes after the fragment has left its activity has nothing to show.
            if (getActivity() == null) {
                return;
            }
            switch (msg.what) {
                case 11:
                    try {
                        // The "data" string must itself be a JSON object with forbid, confirm and
                        // cancel keys. If a later key is missing, the earlier fields have already
                        // been updated and the rest keep their old values.
                        JSONObject dialogTexts=new JSONObject(((String) msg.obj));
                        forbidText=dialogTexts.getString("forbid");
                        confirmText=dialogTexts.getString("confirm");
                        cancelText=dialogTexts.getString("cancel");
                        break;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        break;
                    }
                // Errors hide the header and footer and send a broadcast after the toast.
                case 1:
                case 2:
                case 3:
                    Toast.makeText(getActivity(), (String) msg.obj, Toast.LENGTH_SHORT).show();
                    cartAdapter.notifyDataSetChanged();
                    headLayout.setVisibility(View.GONE);
                    buyLineLayout.setVisibility(View.GONE);
                    getActivity().sendBroadcast(new Intent(""));
                    break;
                case 4:
                    Toast.makeText(getActivity(), (String) msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                case 5:
                    Toast.makeText(getActivity(), (String) msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                case 9:
                    Intent intent = new Intent(getActivity(), MainTab2Activity.class);
                    Bundle extras = new Bundle();
                    extras.putString("type", "1");
                    intent.putExtras(extras);
                    getActivity().startActivity(intent);
                    getActivity().sendBroadcast(new Intent(""));
                    break;
                case 10:
                    // This restores the normal list only when makeStep marks an edit submission,
                    // and the cart is then cleared and reloaded either way.
                    if (makeStep == 1) {
                        selectMode = true;
                        buyLineLayout.setVisibility(View.VISIBLE);
                        allCheckImage.setVisibility(View.VISIBLE);
                        allView.setVisibility(View.VISIBLE);
                        makeView.setText("");
                        editList.setVisibility(View.GONE);
                        cartList.setVisibility(View.VISIBLE);
                    }
                    if (cartItems != null) {
                        cartItems.clear();
                    }
                    loadCart(PrefsHelper.getId(getActivity()), PrefsHelper.getKey(getActivity()));
                    getActivity().sendBroadcast(new Intent(""));
                    Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT).show();
                    break;
                case 99:
                    getActivity().sendBroadcast(new Intent(""));
                    break;
            }
        }
    };
    /**
     * Holds the most recent confirm dialog so that the listener passed to showConfirmDialog can
     * dismiss it. Each call replaces it.
     */
    protected Dialog dialog = null;

    /**
     * Builds a new dialog from dialog_common_my2 with the given title and labels. The cancel
     * button only dismisses it, and the confirm button runs the caller's listener, which must
     * dismiss it itself.
     */
    protected void showConfirmDialog(String title, String cancelLabel, String confirmLabel,
                                     View.OnClickListener listener) {
        dialog = new Dialog(getActivity(), R.style.CommonMyDialog);
        View view = LayoutInflater.from(getActivity()).inflate(
                R.layout.dialog_common_my2, null);
        final TextView titleView = (TextView) view.findViewById(R.id.top_title);
        final Button fouButton = (Button) view.findViewById(R.id.fou_button);
        fouButton.setText(cancelLabel);
        final Button goLogin = (Button) view.findViewById(R.id.go_login);
        goLogin.setText(confirmLabel);
        dialog.setContentView(view);
        titleView.setText(title);
        fouButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        goLogin.setOnClickListener(listener);
        dialog.show();
    }
}
