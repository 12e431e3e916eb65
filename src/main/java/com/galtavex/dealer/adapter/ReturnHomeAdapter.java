/*
 * Shows ReturnModel results as rows with a title, a price after a yen sign, a quantity after "x "
 * and a status icon chosen from mtype. Rows reuse their views through a ReturnItemHolder kept in
 * the view's tag. The list comes from setResults, and no rows show until it is set.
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

public class ReturnHomeAdapter extends BaseAdapter {
    private Context context;
    private List<ReturnModel.ResultsBean> results;

    public ReturnHomeAdapter(Context context) {
        this.context = context;
    }

    public void setResults(List<ReturnModel.ResultsBean> results) {
        // Only stores the reference; nothing is refreshed here.
        this.results = results;
    }


    @Override
    public int getCount() {
        int count = 0;
        if (results != null) {
            count = results.size();
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        return results.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ReturnItemHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.main_home_return_item, null);
            holder = new ReturnItemHolder();
            holder.title = (TextView) convertView.findViewById(R.id.iv_main_buy_name);
            holder.money = (TextView) convertView.findViewById(R.id.tv_main_buy_money);
            holder.numText = (TextView) convertView.findViewById(R.id.tv_main_buy_num);
            holder.statusIcon = (ImageView) convertView.findViewById(R.id.iv_main_buy_search);
            convertView.setTag(holder);
        } else {
            holder = (ReturnItemHolder) convertView.getTag();
        }

        // mtype "1" and "0" each pick an icon. Any other value sets nothing, so a recycled view
        // keeps the icon of the row it showed before.
        if ("1".equals(results.get(position).getMtype())) {
            holder.statusIcon.setImageResource(R.drawable.icon_main_buy_over);
        } else if ("0".equals(results.get(position).getMtype())) {
            holder.statusIcon.setImageResource(R.drawable.icon_main_buy_no);
        }

        holder.title.setText(results.get(position).getTitle());
        holder.money.setText("¥ " + results.get(position).getPrice());
        holder.numText.setText("x " + results.get(position).getNum());

        return convertView;
    }

    static class ReturnItemHolder {
        ImageView statusIcon;
        TextView title;
        TextView money;
        TextView numText;
    }
}
