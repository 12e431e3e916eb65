/*
 * Shows a list of order records. setItems supplies the list and getCount reports its size, or zero
 * while no list is set. getView inflates or recycles a row, fills four text fields from the record
 * at that position, and wires the row's button to open OrderDetailsActivity for that order. Child
 * views are looked up once per inflated row and kept in a holder stored as the row's tag.
 */
package com.galtavex.dealer.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galtavex.dealer.R;
import com.galtavex.dealer.model.BaitiaoOrderidModel;
import com.galtavex.dealer.ui.OrderDetailsActivity;

import java.util.List;

public class BaitiaoOrderAdapter extends BaseAdapter {
    private Context context;

    public BaitiaoOrderAdapter(Context context) {
        this.context = context;
    }

    /**
     * Null until setItems is called. getCount treats null as empty, while getItem and getView
     * expect a non-null list and a valid position.
     */
    private List<BaitiaoOrderidModel.DataBean> items;

    /**
     * Keeps the caller's list reference. Nothing here calls notifyDataSetChanged, so refreshing
     * the list view is left to the caller.
     */
    public void setItems(List<BaitiaoOrderidModel.DataBean> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so an id follows the slot rather than the record.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BaitiaoOrderHolder holder;
        // With no recycled row, a new row is inflated and its views are cached in a holder.
        // Otherwise the holder attached to the recycled row is reused.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.activity_me_baitiao_dai_item3, null);
            holder = new BaitiaoOrderHolder();

            holder.orderNoText = (TextView) convertView.findViewById(R.id.tv_baitiao_order);
            holder.contentText = (TextView) convertView.findViewById(R.id.tv_baitiao_content);
            holder.arrearsText = (TextView) convertView.findViewById(R.id.tv_baitiao_content2);


            holder.moneyText = (TextView) convertView.findViewById(R.id.tv_baitiao_money);
            holder.actionButton = (TextView) convertView.findViewById(R.id.tv_baitiao_btn);


            convertView.setTag(holder);
        } else {
            holder = (BaitiaoOrderHolder) convertView.getTag();
        }


        // Every text is rewritten on each bind, because a recycled row still shows the values of
        // the record it held before.
        holder.orderNoText.setText("订单号：" + items.get(position).getOrderid());
        holder.contentText.setText("已还：¥" + items.get(position).getOvermoney() + "元  完成：" + items.get(position).getRatio());
        holder.moneyText.setText("¥" + items.get(position).getMoney() + "元");
        holder.arrearsText.setText("还欠："+"¥" +items.get(position).getArrears() + "元");

        // A new listener replaces the old one on each bind, so a recycled row opens the record at
        // its current position.
        holder.actionButton.setOnClickListener(new View.OnClickListener(){
                                                   /**
                                                    * 跳转到详情界面
                                                    * */


                                                   @Override
                                                   public void onClick(View v) {
                                                       Intent intent = new Intent(context, OrderDetailsActivity.class);
                                                       Bundle bundle = new Bundle();
                                                       // The detail screen receives the order id under
                                                       // "orderid" and the fixed string "0" under "type1".
                                                       bundle.putString("orderid", items.get(position).getOrderid());
                                                       bundle.putString("type1", "0");
                                                       intent.putExtras(bundle);
                                                       context.startActivity(intent);
                                                   }
                                               }

        );
        return convertView;
    }

    static class BaitiaoOrderHolder {
        TextView orderNoText;
        TextView contentText;
        TextView arrearsText;
        TextView moneyText;
        TextView actionButton;
    }
}
