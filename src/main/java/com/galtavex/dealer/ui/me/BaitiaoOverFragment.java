/*
 * Lists the orders from the iouOrder2 request in read-only form, as the second tab of
 * BaitiaoMainActivity. It uses the same layout and request as BaitiaoDaiFragment, but hides the
 * payment button and has no click handling. onCreateView inflates the layout, attaches a
 * BaitiaoOrderAdapter and sends the request with the stored id and key. The callback stamps a type
 * on every returned order and passes the list to the adapter through setItems.
 */
package com.galtavex.dealer.ui.me;

import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galtavex.dealer.R;
import com.galtavex.dealer.adapter.BaitiaoOrderAdapter;
import com.galtavex.dealer.model.BaitiaoOrderidModel;
import com.galtavex.dealer.network.HttpClient2;
import com.galtavex.dealer.network.ParamBuilder;
import com.galtavex.dealer.network.inteface.UniversalCallback;
import com.galtavex.dealer.session.PrefsHelper;
import com.galtavex.dealer.utils.ApiUrls;

import java.util.ArrayList;
import java.util.List;

public class BaitiaoOverFragment extends Fragment {
    public ParamBuilder apiClient;
    private ListView orderList;
    private BaitiaoOrderAdapter adapter;
    private List<BaitiaoOrderidModel.DataBean> orders;
    private View rootView;
    private ImageView emptyImage;
    private TextView paymentButton;

    /**
     * Runs after rootView is inflated and looks up the same view ids as the pending tab, because
     * both fragments share one layout.
     */
    private void initViews() {
        orderList = (ListView) rootView.findViewById(R.id.li_baitiao_order);
        emptyImage = (ImageView) rootView.findViewById(R.id.iv_baitiao_img);
        paymentButton = (TextView) rootView.findViewById(R.id.tv_baitiao_order_payment);
        // GONE removes the button from the layout entirely, so the list can use the space the
        // payment button takes in the pending tab.
        paymentButton.setVisibility(View.GONE);
    }

    public void loadOrders(String company_id, String token, String type) {
        // Asynchronous: the callback uses adapter, orderList and emptyImage, so all three must be
        // set before this call.
        HttpClient2.request(ApiUrls.iouOrder2, apiClient.buildRepaymentParams(company_id, token, type), new UniversalCallback<BaitiaoOrderidModel>(getActivity()) {
            public void handleOrders(BaitiaoOrderidModel repaymentModel) {
                // super.onSuccess is called so UniversalCallback's own success handling still
                // runs.
                super.onSuccess(repaymentModel);
                Log.e("", "" + repaymentModel);
                List<BaitiaoOrderidModel.DataBean> data = repaymentModel.getData();
                // A null data list leaves the previous orders and adapter contents untouched,
                // while the empty view and refresh below still run.
                if (data != null) {
                    orders = data;
                    for (int i=0;i<orders.size();i++){
                        orders.get(i).setType("");
                    }
                    adapter.setItems(orders);
                }
                // The image becomes the ListView's empty view only after a response, and shows
                // whenever the adapter has no rows.
                orderList.setEmptyView(emptyImage);
                adapter.notifyDataSetChanged();
            }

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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_baitiao_dai2, container, false);
        apiClient = ParamBuilder.getInstance();
        orders = new ArrayList<>();
        initViews();
        // This tab uses BaitiaoOrderAdapter, whose setItems takes the list, instead of the pending
        // tab's BaitiaoOrderAdapter2.
        adapter = new BaitiaoOrderAdapter(getActivity());
        orderList.setAdapter(adapter);
        // The request is sent on every view creation, using the id and key from PrefsHelper.
        loadOrders(PrefsHelper.getId(getActivity()), PrefsHelper.getKey(getActivity()), "");
        return rootView;
    }
}
