/*
 * Lists menu models in a pop-up, one title per row. The list is given at construction and can be
 * replaced through setMenus, and rows are reused through a view holder kept in the row's tag.
 */
package com.galtavex.dealer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galtavex.dealer.R;
import com.galtavex.dealer.model.MenuModel;

import java.util.List;

public class PopMenuAdapter extends BaseAdapter {
    private List<MenuModel> menus;
    private Context context;

    public PopMenuAdapter(Context context, List<MenuModel> menus) {
        this.context = context;
        this.menus = menus;
    }

    /**
     * Replaces the reference; call notifyDataSetChanged so the pop-up redraws.
     */
    public void setMenus(List<MenuModel> menus) {
        this.menus = menus;
    }

    @Override
    public int getCount() {
        // Gives the size for a non-empty list and 0 for an empty one. The list must not be null,
        // because size is called on it directly.
        return menus.size() > 0 ? menus.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return menus.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PopMenuViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.main_pop_item_view, null);
            holder = new PopMenuViewHolder();
            convertView.setTag(holder);
            holder.label =  convertView.findViewById(R.id.groupItem);
        } else {
            holder = (PopMenuViewHolder) convertView.getTag();
        }
        holder.label.setText(menus.get(position).getTitle());
        return convertView;
    }

    static class PopMenuViewHolder {
        TextView label;
    }

}
