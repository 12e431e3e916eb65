/*
 * Shows each SellModel in the list as a row of the frament_sell_listview_item layout: book name,
 * price, seller title, quantity, area, distance, time, a unit-price line, a member price and a
 * logo image. Each row also has a button that starts a phone call to that row's number. Child
 * views are found once per inflated row and kept in a BuyItemHolder stored as the view's tag.
 * Every bind then rewrites all fields and the button listener. The list is kept by reference, not
 * copied.
 */
package com.galtavex.dealer.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.galtavex.dealer.R;
import com.galtavex.dealer.model.SellModel;

import java.util.List;

public class BuyListAdapter extends BaseAdapter {
    private Context context;
    private List<SellModel> sells;

    public BuyListAdapter(Context context, List<SellModel> sells) {
        this.context = context;
        this.sells = sells;
    }

    @Override
    public int getCount() {
        // Gives the same result as sells.size(), since a size is never negative.
        int num = 0;
        if (sells.size() > 0) {
            num = sells.size();
        }
        return num;
    }

    @Override
    public Object getItem(int position) {
        return sells.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        BuyItemHolder holder;
        if (convertView == null) {
            // Inflates with no parent, and only when no recycled view is offered; otherwise the
            // holder is read back from the view's tag.
            convertView = LayoutInflater.from(context).inflate(R.layout.frament_sell_listview_item, null);
            holder = new BuyItemHolder();

            holder.bookName = (TextView) convertView.findViewById(R.id.tv_main_sell_book);
            holder.discount = (TextView) convertView.findViewById(R.id.tv_main_sell_discount);
            holder.sellerName = (TextView) convertView.findViewById(R.id.tv_main_sell_name);
            holder.vipText = (TextView) convertView.findViewById(R.id.tv_main_sell_vip);
            holder.numText = (TextView) convertView.findViewById(R.id.tv_main_sell_num);
            holder.address = (TextView) convertView.findViewById(R.id.tv_main_sell_address);
            holder.address2 = (TextView) convertView.findViewById(R.id.tv_main_sell_address2);
            holder.tellButton = (Button) convertView.findViewById(R.id.btn_main_sell_tell);
            holder.timeText = (TextView) convertView.findViewById(R.id.tv_main_sell_time);
            holder.wanText = (TextView) convertView.findViewById(R.id.tv_main_sell_wan);
            holder.bookImage = (SimpleDraweeView) convertView.findViewById(R.id.iv_main_sell_bookImg);
            convertView.setTag(holder);
        } else {
            holder = (BuyItemHolder) convertView.getTag();
        }

        // Every field is rewritten on each bind, because a recycled view still shows the values of
        // the row it held before.
        holder.bookName.setText(sells.get(position).getBook_name());
        // The view named discount shows the price, and vipText below shows the discount. The label
        // on vipText is the only text that differs from SellListAdapter's rows.
        holder.discount.setText("定价：" + sells.get(position).getPrice());
        holder.sellerName.setText(sells.get(position).getTitle());
        holder.numText.setText("数量：" + sells.get(position).getNum());
        holder.address.setText(sells.get(position).getArea());
        holder.address2.setText(sells.get(position).getDistance());
        holder.timeText.setText(sells.get(position).getAddtime());
        holder.vipText.setText("求购单价：" + sells.get(position).getDiscount());
        holder.wanText.setText("万向会员价：" + sells.get(position).getVip_price());
        // A new listener is set on each bind, so the position it captures matches the row this
        // recycled view now shows.
        holder.tellButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                // ACTION_CALL places the call directly instead of opening the dialer, and it needs
                // the CALL_PHONE permission.
                intent.setAction(Intent.ACTION_CALL);
                intent.setData(Uri.parse("tel:" + sells.get(position).getPhone()));
                context.startActivity(intent);
            }
        });

        // The logo string is parsed as a URI and handed to the Fresco view to load.
        Uri uri = Uri.parse(sells.get(position).getLogo());
        holder.bookImage.setImageURI(uri);
        return convertView;
    }

    /**
     * Caches the row's child views so findViewById runs once per inflated view.
     */
    static class BuyItemHolder {
        TextView bookName;
        TextView discount;
        TextView sellerName;
        TextView numText;
        TextView address;
        TextView address2;
        Button tellButton;
        TextView vipText;
        SimpleDraweeView bookImage;
        TextView timeText;
        TextView wanText;

    }
}
