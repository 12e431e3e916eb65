/*
 * Shows message models as rows with a title, a creation time and content. New rows are inflated
 * with a LayoutInflater made once in the constructor, and rows are reused through a view holder
 * kept in the row's tag.
 */
package com.galtavex.dealer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galtavex.dealer.R;
import com.galtavex.dealer.model.MeMessageModel;

import java.util.ArrayList;
import java.util.List;

public class MessageAdapter extends BaseAdapter{
    /**
     * The initial empty list is always replaced by the constructor argument, which may be null;
     * getCount treats null as zero rows.
     */
    List<MeMessageModel> messages =new ArrayList<MeMessageModel>();

    private Context context;
    private LayoutInflater inflater;
    public MessageAdapter(Context context , List<MeMessageModel> messages) {
        this.context=context;
        this.messages=messages;
        // The inflater is built once from the context and reused for every new row.
        inflater=LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return null == messages ?0:messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same id, 0.
        return 0;
    }
    /**
     * As a non-static inner class, each holder keeps a reference to its adapter.
     */
    private  class MessageViewHolder{
        TextView title;
        TextView content;
        TextView time;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MessageViewHolder holder;
        if(convertView==null){
            convertView=inflater.inflate(R.layout.activity_me_messageitem,null);
            holder=new MessageViewHolder();
            holder.title=(TextView) convertView.findViewById(R.id.tv_me_message);
            holder.time=(TextView) convertView.findViewById(R.id.tv_me_time);
            holder.content=(TextView)convertView.findViewById(R.id.tv_me_content);
            convertView.setTag(holder);
        }else {
            holder=(MessageViewHolder) convertView.getTag();
        }
        holder.title.setText(messages.get(position).getTitle());
        holder.time.setText(messages.get(position).getCreate_time());
        holder.content.setText(messages.get(position).getContent());
        return convertView;
    }
}
