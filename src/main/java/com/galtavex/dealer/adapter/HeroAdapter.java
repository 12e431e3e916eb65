/*
 * Shows a ranking list of shops in list order: the position decides the rank, the first three rows
 * get a medal image and a highlighted score colour, and later rows show their rank number. Each
 * row also shows a title, an area, a score and a logo loaded by Fresco's SimpleDraweeView.
 */
package com.galtavex.dealer.adapter;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.galtavex.dealer.R;
import com.galtavex.dealer.model.HeroModel;

import java.util.List;

/**
 * 英雄榜列表
 */
public class HeroAdapter extends BaseAdapter {
    private String rank="";
    private String integral="";
    private Context context;
    private List<HeroModel> items;

    public HeroAdapter( Context context, List<HeroModel> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Replaces the list without notifying; the caller has to call notifyDataSetChanged for the
     * change to show.
     */
    public void setItems(List<HeroModel> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        // items must not be null; the result always equals items.size().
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
        HeroViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.activity_me_hero_item, null);
            holder = new HeroViewHolder();
            holder.numView = (TextView) convertView.findViewById(R.id.tv_me_hero_num);
            //名字
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_me_hero_name);
            //金额
            holder.moneyView = (TextView) convertView.findViewById(R.id.tv_me_hero_money);
            //地址
            holder.addressView = (TextView) convertView.findViewById(R.id.tv_me_hero_address);
            //前三名
            holder.rankImage = (ImageView) convertView.findViewById(R.id.iv_me_hero);
            //店铺图
            holder.shopImage=(SimpleDraweeView) convertView.findViewById(R.id.iv_me_hero_shop);
            //金币
            holder.moneyIcon=(ImageView) convertView.findViewById(R.id.iv_me_hero_money);
            convertView.setTag(holder);
        } else {
            holder = (HeroViewHolder) convertView.getTag();
        }
        // Rank is the one-based position as text, so position 0 gives "1" and position 9 gives
        // "10"; the branches compare these strings.
        String rankText = (position + 1) + "";
        //排名
        if("1".equals(rankText)){
            // Each branch sets both views' visibility and the score colour, since a recycled row
            // may still carry another rank's state.
            holder.rankImage.setVisibility(View.VISIBLE);
            holder.numView.setVisibility(View.INVISIBLE);
            holder.rankImage.setImageResource(R.drawable.icon_me_hero_1);
            holder.moneyView.setTextColor(context.getResources().getColor(R.color.main_home));
        }else if("2".equals(rankText)){
            holder.rankImage.setVisibility(View.VISIBLE);
            holder.rankImage.setImageResource(R.drawable.icon_me_hero_2);
            holder.numView.setVisibility(View.INVISIBLE);
            holder.moneyView.setTextColor(context.getResources().getColor(R.color.main_home));
        }else if("3".equals(rankText)){
            holder.rankImage.setVisibility(View.VISIBLE);
            holder.rankImage.setImageResource(R.drawable.icon_me_hero_3);
            holder.numView.setVisibility(View.INVISIBLE);
            holder.moneyView.setTextColor(context.getResources().getColor(R.color.main_home));
        }else{
            // A row reused from a top-three position gets its medal hidden and the number shown
            // again, e.g. position 0's view reused at position 7 shows "8".
            holder.rankImage.setVisibility(View.INVISIBLE);
            holder.numView.setVisibility(View.VISIBLE);
            // numView text is set only here; in the top three it is invisible, so its leftover
            // text does not show.
            holder.numView.setText(rankText);
            holder.moneyView.setTextColor(context.getResources().getColor(R.color.main_colar_868686));
        }

        holder.nameView.setText(items.get(position).getTitle());
        holder.addressView.setText(items.get(position).getArea());
        // The score is getAllmoney with a fixed prefix.
        holder.moneyView.setText("积分："+items.get(position).getAllmoney());

        Uri mUri=Uri.parse(items.get(position).getLogo());
        holder.shopImage.setImageURI(mUri);


        // Logs every bind at error level with the position.
        Log.e("123pp", "==========英雄榜---------="+position);
        return convertView;
    }
    /**
     * Holder cached in the row's tag so findViewById runs once per inflated view.
     */
    static class HeroViewHolder {
        TextView numView;
        //名字
        TextView nameView;
        //金额
        TextView moneyView;
        //地址
        TextView addressView;
        //前三名
        ImageView rankImage;
        //店铺图
        SimpleDraweeView shopImage;
        //金币
        ImageView moneyIcon;

    }
}
