/*
 * Shows purchased items in a list. setItems supplies the list and getCount returns its size, or
 * zero when unset. getView inflates or recycles a row, then sets a status icon from the item's
 * mtype and fills in its title, price and quantity. Child views are found once per inflated row
 * and kept in a holder stored as the row's tag.
 */
package com.galtavex.dealer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galtavex.dealer.R;
import com.galtavex.dealer.model.ReturnModel;

import java.util.List;

public class MainBuyAdapter extends BaseAdapter {


    private Context context;

    public MainBuyAdapter(Context context) {
        this.context = context;
    }
    private  List<ReturnModel.ResultsBean> items;
    public void setItems(List<ReturnModel.ResultsBean> items) {this.items = items;}

    @Override
    public int getCount() {
        return items!=null?items.size():0;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        MainBuyHolder holder;
        if(convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.main_home_buy_item,null);
            holder = new MainBuyHolder();
            holder.nameText = (TextView) convertView.findViewById(R.id.iv_main_buy_name);
            holder.moneyText = (TextView) convertView.findViewById(R.id.tv_main_buy_money);
            holder.numText = (TextView) convertView.findViewById(R.id.tv_main_buy_num);
            holder.statusImage = (ImageView) convertView.findViewById(R.id.iv_main_buy_search);
            convertView.setTag(holder);
        }else{
            holder = (MainBuyHolder) convertView.getTag();
        }
        // Only mtype "1" and "0" set an icon. Any other value, including null, leaves whatever
        // image the recycled row last showed.
        if ("1".equals(items.get(position).getMtype())){
            holder.statusImage.setImageResource(R.drawable.icon_main_buy_over);
        }else if ("0".equals(items.get(position).getMtype())){
            holder.statusImage.setImageResource(R.drawable.icon_main_buy_no);
        }
        holder.nameText.setText(items.get(position).getTitle());
        // Price and count get a currency prefix and a multiplier prefix: price 12.5 and num 3 show
        // as "¥ 12.5" and "x 3".
        holder.moneyText.setText("¥ "+items.get(position).getPrice());
        holder.numText.setText("x "+items.get(position).getNum());
        return convertView;
    }

    static class MainBuyHolder{
        TextView nameText;
        TextView moneyText;
        TextView numText;
        ImageView statusImage;
    }
}
