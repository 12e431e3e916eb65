/*
 * Shows consumption records as rows of explanation, time and amount, reusing inflated rows through
 * a holder in the view tag and colouring the amount by its sign.
 */
package com.galtavex.dealer.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galtavex.dealer.R;
import com.galtavex.dealer.model.ConsumeModel;

import java.util.List;

/**
 * 消费记录列表
 */
public class ConsumeAdapter extends BaseAdapter {
    private Context context;
    private List<ConsumeModel> items;

    public ConsumeAdapter( Context context, List<ConsumeModel> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // The list from the constructor must not be null; the result always equals items.size().
        return items.size()>0 ? items.size() : 0;
    }

    @Override
    public Object getItem(int i) {

        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ConsumeViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.activity_me_consume_item, null);
            holder = new ConsumeViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_me_hero_name);
            holder.moneyView = (TextView) convertView.findViewById(R.id.tv_me_hero_money);
            holder.timeView = (TextView) convertView.findViewById(R.id.tv_me_hero_time);
            convertView.setTag(holder);
        } else {
            holder = (ConsumeViewHolder) convertView.getTag();
        }

        holder.nameView.setText(items.get(position).getExplain());
        holder.timeView.setText(items.get(position).getCreatetime());

        // 收入与支出用不同颜色显示
        if(Float.parseFloat(items.get(position).getMoney())>0){
            holder.moneyView.setTextColor(Color.parseColor("#50c3c8"));
            holder.moneyView.setText(items.get(position).getMoney());

        }else{
            holder.moneyView.setTextColor(Color.parseColor("#3d3d3d"));
            holder.moneyView.setText(items.get(position).getMoney());
        }


        // Logs every bind at error level with the row position.
        Log.e("123pp", "==========英雄榜---------="+position);
        return convertView;
    }
    /**
     * Holds the three text views so recycled rows skip findViewById.
     */
    static class ConsumeViewHolder {
        TextView nameView;
        TextView moneyView;
        TextView timeView;
    }
}
