/*
 * Shows the details of one return order, which arrives as a BackOrderInfo parcelable in the
 * intent. initViews looks up every view and initData fills them, so initData must run after
 * initViews. initData fills the header, the refund rows, the address, the logistics block, the
 * goods list, the reason and the totals in turn. Any block whose data is missing is either hidden
 * or left with its layout text. getStatusLabel turns the numeric order type into the status text.
 */
package com.galtavex.dealer.ui.afterSales;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtavex.dealer.R;
import com.galtavex.dealer.View.DisScrollListView;
import com.galtavex.dealer.adapter.CommonViewHolder;
import com.galtavex.dealer.adapter.ViewHolderListAdapter;
import com.galtavex.dealer.base.BaseActivity;
import com.galtavex.dealer.model.AddressInfo;
import com.galtavex.dealer.model.BackOrderInfo;
import com.galtavex.dealer.model.BackOrderInfoData;
import com.galtavex.dealer.model.Logistics;
import com.galtavex.dealer.model.OrderInfo;

import java.util.List;

/**
 * 售后订单详情界面
 */
public class AfterOrderDetillActivity extends BaseActivity{
    private TextView orderText;
    private TextView orderStatText;
    private TextView timeText;
    private TextView addressText;
    private TextView peopleText;
    private TextView telText;
    private TextView companyText;
    private TextView waybillText;
    private TextView phoneText;
    private TextView messageText;
    private DisScrollListView detailListView;
    private TextView reasonText;
    private TextView allMoneyText;
    private TextView numBookText;
    private TextView numText;
    private RelativeLayout returnAfterLayout;
    private TextView returnBaitiaoText;
    private TextView backMoneyText;
    private RelativeLayout returnCarriageLayout;
    private TextView returnCarriageText;

    private BackOrderInfo backOrderInfo;
    private BackOrderInfoData backOrderData;
    private LinearLayout logisticsLayout;
    private AddressInfo addressInfo;
    private Logistics logistics;
    private List<OrderInfo> orderInfos;
    private ViewHolderListAdapter orderAdapter;

    /**
     * Maps status codes 1 to 7 to their labels; any other value, including 0 or a negative number,
     * gives the "暂无状态" label. For example, 6 gives "已退款", which is also the only type for which
     * initData shows the refund rows.
     */
    public String getStatusLabel(int status) {
        String label = "";
        switch (status) {
            case 1:
                label = "审核中";
                break;
            case 2:
                label = "等待客户发货";
                break;
            case 3:
                label = "等待仓库收货";
                break;
            case 4:
                label = "仓库已收货";
                break;
            case 5:
                label = "等待财务退款";
                break;
            case 6:
                label = "已退款";
                break;
            case 7:
                label = "审核不通过";
                break;
            default:
                label = "暂无状态";
        }
        return label;
    }

    @Override
    public void initViews() {
        setupTopBar(true, "退货订单详情");
        orderText = (TextView) findViewById(R.id.order_after_tv);
        orderStatText = (TextView) findViewById(R.id.order_stat_after_tv);
        timeText = (TextView) findViewById(R.id.time_after_tv);
        addressText = (TextView) findViewById(R.id.address_after_tv);
        peopleText = (TextView) findViewById(R.id.people_after_tv);
        telText = (TextView) findViewById(R.id.tel_after_tv);
        companyText = (TextView) findViewById(R.id.company_after_tv);
        waybillText = (TextView) findViewById(R.id.waybill_after_tv);
        phoneText = (TextView) findViewById(R.id.phone_after_tv);
        messageText = (TextView) findViewById(R.id.message_after_tv);
        detailListView = (DisScrollListView) findViewById(R.id.detill_after_lv);
        reasonText = (TextView) findViewById(R.id.reason_after_tv);
        allMoneyText = (TextView) findViewById(R.id.allmoney_tv);
        numBookText = (TextView) findViewById(R.id.numbook_after_tv);
        numText = (TextView) findViewById(R.id.num_after_tv);
        logisticsLayout = (LinearLayout) findViewById(R.id.logistics_ll);
        returnBaitiaoText = (TextView) findViewById(R.id.return_baitiao_tv);
        backMoneyText = (TextView) findViewById(R.id.back_money_tv);
        returnAfterLayout = (RelativeLayout) findViewById(R.id.return_after_rl);
        returnCarriageLayout = (RelativeLayout) findViewById(R.id.return_carriage_rl);
        returnCarriageText = (TextView) findViewById(R.id.return_carriage_tv);
    }

    @Override
    public void initData() {
        // The extra key is "backorderid" but it carries the whole BackOrderInfo parcelable. If it
        // is missing or has no data, nothing below runs and every view keeps its layout default.
        backOrderInfo= getIntent().getParcelableExtra("backorderid");
        if(backOrderInfo!=null && backOrderInfo.getData()!=null){
            backOrderData = backOrderInfo.getData();
            // Concatenating with "" turns numbers into text; a null field shows as the literal
            // "null".
            orderText.setText(backOrderData.getBackorderid()+"");
            orderStatText.setText(getStatusLabel(backOrderData.getType()));
            timeText.setText(backOrderData.getCreate_time()+"");
            addressInfo = backOrderData.getAddressinfo();
            // Only type 6 shows the refund rows, with the IOU amount, user money and carriage.
            // Every other type hides both layouts, so stale values never show.
            if(backOrderData.getType() == 6){
                returnAfterLayout.setVisibility(View.VISIBLE);
                returnCarriageLayout.setVisibility(View.VISIBLE);
                returnBaitiaoText.setText(backOrderData.getTo_iou()+"");
                backMoneyText.setText(backOrderData.getUser_money()+"");
                returnCarriageText.setText(backOrderData.getCarriage()+"");
            }
            else{
                returnAfterLayout.setVisibility(View.GONE);
                returnCarriageLayout.setVisibility(View.GONE);
            }
            // With no address info, the address, consignee and phone views keep their layout text
            // rather than being hidden.
            if(addressInfo!=null){
                addressText.setText(addressInfo.getPcaaddress()+"");
                peopleText.setText(addressInfo.getConsignee()+"");
                telText.setText(addressInfo.getPhone()+"");
            }
            logistics = backOrderData.getLogistics();
            // The logistics block is shown only when a logistics record exists and is hidden
            // otherwise.
            if(logistics!=null){
                logisticsLayout.setVisibility(View.VISIBLE);
                companyText.setText(logistics.getCompanyname()+"");
                waybillText.setText(logistics.getLogisticsorderid()+"");
                phoneText.setText(logistics.getPhone()+"");
                messageText.setText(logistics.getMessage()+"");
            }
            else {
                logisticsLayout.setVisibility(View.GONE);
            }
            orderInfos = backOrderData.getOrderinfo();
            if(orderInfos!=null){
                // Each OrderInfo row shows its title, its price after "￥" and its quantity after
                // "X". A price of 12.5 and a quantity of 3 show as "￥12.5" and "X3". The local
                // numText inside bindViewHolder is the row's view and shadows the activity's
                // numText field.
                orderAdapter = new ViewHolderListAdapter(this,R.layout.tab2_main_one_item_dei,orderInfos) {
                    @Override
                    protected void bindViewHolder(CommonViewHolder detailHolder, Object data) {
                        TextView titleText = (TextView) detailHolder.findView(R.id.tv_tab2_main_name);
                        TextView priceText = (TextView) detailHolder.findView(R.id.tv_tab2_main_orderdet);
                        TextView numText = (TextView) detailHolder.findView(R.id.tv_tab2_main_num);
                        OrderInfo goodsInfo = (OrderInfo) data;
                        titleText.setText(goodsInfo.getTitle()+"");
                        priceText.setText("￥"+goodsInfo.getPrice());
                        numText.setText("X"+goodsInfo.getNum());

                    }
                };
                // If orderinfo is null, no adapter is set and the goods list stays empty.
                detailListView.setAdapter(orderAdapter);
            }

            reasonText.setText("退货原因："+backOrderData.getNote());
            // The span is built from the plain text of the TextView after the prefix is set. The
            // end index 5 matches the length of the five-character prefix, so changing the prefix
            // means changing that index too.
            SpannableStringBuilder style=new SpannableStringBuilder(reasonText.getText().toString());
            // 前5个字符（"退货原因："）使用深色显示
            style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.main_colar_3d3d3d)),0,5,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            reasonText.setText(style);
            // The three totals are copied straight from the data object as text.
            allMoneyText.setText(backOrderData.getAllmoney()+"");
            numBookText.setText(backOrderData.getShopallnum()+"");
            numText.setText(backOrderData.getShoptypenum()+"");
        }


    }

    /**
     * The screen is display-only, so it has no listeners to bind.
     */
    @Override
    public void bindListeners() {

    }

    @Override
    public int getLayoutId() {
        // Supplies the layout that holds every view id looked up in initViews.
        return R.layout.activity_afterorderdetill;
    }
}
