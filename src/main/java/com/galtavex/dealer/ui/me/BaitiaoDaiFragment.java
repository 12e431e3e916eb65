/*
 * Shows the pending IOU order list and starts payment for it. onCreateView inflates the layout,
 * creates the adapter and sends the order request with the stored id and key. The callback marks
 * each returned order with type "1", hands the list to the adapter and refreshes the ListView. The
 * payment button reads the same orders field through OrderUtils to get an order-id string and an
 * arrears total, which it passes to PayActivity. The orders field is the only state shared between
 * the network callback and the click handler.
 */
package com.galtavex.dealer.ui.me;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galtavex.dealer.R;
import com.galtavex.dealer.adapter.BaitiaoOrderAdapter2;
import com.galtavex.dealer.model.BaitiaoOrderidModel;
import com.galtavex.dealer.network.HttpClient2;
import com.galtavex.dealer.network.ParamBuilder;
import com.galtavex.dealer.network.inteface.UniversalCallback;
import com.galtavex.dealer.session.PrefsHelper;
import com.galtavex.dealer.ui.PayActivity;
import com.galtavex.dealer.utils.ApiUrls;
import com.galtavex.dealer.utils.DateUtils;
import com.galtavex.dealer.utils.OrderUtils;

import java.util.ArrayList;
import java.util.List;

public class BaitiaoDaiFragment extends Fragment implements View.OnClickListener {
    /**
     * Set from ParamBuilder.getInstance() in onCreateView and used only to build the request
     * parameters in loadOrders.
     */
    public ParamBuilder apiClient;
    private TextView paymentButton;
    private View rootView;
    private ImageView emptyImage;
    private ListView orderList;
    private BaitiaoOrderAdapter2 adapter;
    /**
     * Starts as an empty list so the payment button has a non-null list before any response, then
     * is replaced wholesale by the server's list.
     */
    private List<BaitiaoOrderidModel.DataBean> orders;

    /**
     * rootView must already be inflated; the fragment itself becomes the payment button's click
     * listener and handles it in onClick.
     */
    private void initViews() {
        orderList = (ListView) rootView.findViewById(R.id.li_baitiao_order);
        emptyImage = (ImageView) rootView.findViewById(R.id.iv_baitiao_img);
        paymentButton = (TextView) rootView.findViewById(R.id.tv_baitiao_order_payment);
        paymentButton.setOnClickListener(this);
    }

    /**
     * Asynchronous: the callback runs after the response arrives, so adapter, orderList and
     * emptyImage must already be set when this is called.
     */
    public void loadOrders(String company_id, String token, String type) {
        HttpClient2.request(ApiUrls.iouOrder2, apiClient.buildRepaymentParams(company_id, token, type), new UniversalCallback<BaitiaoOrderidModel>(getActivity()) {
            // Called from onSuccess; it calls super.onSuccess so UniversalCallback's own success
            // handling still runs before the list is processed.
            public void handleOrders(BaitiaoOrderidModel repaymentModel) {
                super.onSuccess(repaymentModel);
                Log.e("", "" + repaymentModel);
                List<BaitiaoOrderidModel.DataBean> data = repaymentModel.getData();
                // When data is null the previous orders list and adapter contents stay as they
                // were, but the empty view is still attached and the list refreshed.
                if (data != null) {
                    orders = data;
                    // Each order is tagged with type "1" before the adapter sees it.
                    for (int i=0;i<orders.size();i++){
                        orders.get(i).setType("1");
                    }
                    adapter.setOrders(orders);
                }
                // The image becomes the ListView's empty view only once a response has arrived,
                // and it shows whenever the adapter has no rows.
                orderList.setEmptyView(emptyImage);
                adapter.notifyDataSetChanged();
            }

            // Only delegates to the base callback; there is no retry and the current list is left
            // unchanged.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
            }

            @Override
            public void onSuccess(BaitiaoOrderidModel response) {
                handleOrders(response);
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_baitiao_order_payment:
                // The id string is built once for this check and again for the bundle. If it comes
                // back empty, a toast asks the user to choose repayment orders instead of opening
                // PayActivity.
                if (DateUtils.isNotEmpty(OrderUtils.joinBaitiaoOrderIds(orders))) {
                    Intent intent = new Intent(getActivity(), PayActivity.class);
                    Bundle bundle = new Bundle();
                    // PayActivity receives the order ids under "orderid" and the total arrears as
                    // a string under "money1".
                    bundle.putString("orderid", OrderUtils.joinBaitiaoOrderIds(orders));
                    bundle.putString("money1", "" + OrderUtils.sumArrears(orders));
                    Log.e("", "" + OrderUtils.sumArrears(orders));
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    Toast.makeText(getActivity(),"请选择还款订单",Toast.LENGTH_SHORT).show();
                }
                return;
            default:
                return;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_baitiao_dai2, container, false);
        apiClient = ParamBuilder.getInstance();
        // Initialised before initViews and loadOrders so onClick never sees a null list.
        orders = new ArrayList<>();
        initViews();
        // The adapter must be attached before loadOrders, because the response callback calls
        // setOrders and notifyDataSetChanged on it.
        adapter = new BaitiaoOrderAdapter2(getActivity());
        orderList.setAdapter(adapter);
        // The request is sent every time the view is created, using the id and key saved in
        // PrefsHelper.
        loadOrders(PrefsHelper.getId(getActivity()), PrefsHelper.getKey(getActivity()), "");
        // Row taps are accepted but do nothing; the payment button is the only action.
        orderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position,
                                    long id) {
            }
        });
        return rootView;
    }
}
