/*
 * Shows a list of plain strings, one per row, supplied through setItems after construction. The
 * count is zero until then. Rows are reused through a view holder, kept in the row's tag, that
 * holds a single label.
 */
package com.galtavex.dealer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galtavex.dealer.R;

import java.util.List;

public class MiddleItemAdapter extends BaseAdapter{
    private Context context;
    private List<String> items;

    public MiddleItemAdapter(Context context) {
        super();
        this.context = context;
    }

    /**
     * Keeps the reference as given; the list view redraws only after notifyDataSetChanged is
     * called.
     */
    public void setItems(List<String> items){
        this.items = items;
    }

    @Override
    public int getCount() {
        return null !=items?items.size():0;
    }

    @Override
    public Object getItem(int position) {
        // Indexes the list directly, so setItems must have supplied a list that holds this
        // position.
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MiddleItemViewHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.home_middle_item_view,null);
            holder = new MiddleItemViewHolder();
            convertView.setTag(holder);
            holder.label = convertView.findViewById(R.id.groupItem);
        } else {
            holder = (MiddleItemViewHolder) convertView.getTag();
        }
        // The string is shown as it is, with no formatting.
        holder.label.setText(items.get(position));
        return convertView;
    }

    static class MiddleItemViewHolder{
        TextView label;
    }
}
