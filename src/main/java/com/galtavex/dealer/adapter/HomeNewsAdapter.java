/*
 * Binds news models to rows that show ad content, agency type, title, subtitle and an image loaded
 * from the model's image URI. Rows are reused through a view holder kept in each row's tag. The
 * list comes in at construction or through setNews, and a null list gives zero rows.
 */
package com.galtavex.dealer.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.galtavex.dealer.R;
import com.galtavex.dealer.model.HomeNewsModel2;

import java.util.List;

public class HomeNewsAdapter extends BaseAdapter {

    /**
     * Some field names differ from the views they hold: adContent holds main_home_title, subtitle
     * holds main_home_time and title holds main_home_subtitle.
     */
    public static class HomeNewsViewHolder {
        TextView adContent;
        TextView subtitle;
        TextView numView;
        TextView title;
        TextView agency;
        SimpleDraweeView image;
    }

    private List<HomeNewsModel2> news;
    private Context context;
    private String keyword = "";
    private String sortOrder = "";

    public HomeNewsAdapter(Context context, List<HomeNewsModel2> news) {
        this.context = context;
        this.news = news;
    }

    /**
     * Replaces the list reference; the list view redraws only after notifyDataSetChanged is
     * called.
     */
    public void setNews(List<HomeNewsModel2> news) {
        this.news = news;
    }


    @Override
    public int getCount() {
        return null != news ? news.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Assumes a non-null list that holds this position.
        return news.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HomeNewsViewHolder holder;
        if (convertView == null) {
            // New rows only; a recycled row takes its holder from the tag set below.
            convertView = LayoutInflater.from(context).inflate(R.layout.main_home_new_item, null);
            holder = new HomeNewsViewHolder();
            holder.adContent = convertView.findViewById(R.id.main_home_title);
            holder.subtitle = convertView.findViewById(R.id.main_home_time);
            holder.numView = convertView.findViewById(R.id.main_home_num);
            holder.agency = convertView.findViewById(R.id.main_home_agency);
            holder.title = convertView.findViewById(R.id.main_home_subtitle);
            holder.image = convertView.findViewById(R.id.iv_main_home_news);
            convertView.setTag(holder);

        } else {
            holder = (HomeNewsViewHolder) convertView.getTag();
        }
        holder.adContent.setText(news.get(position).getAdcontent());
        holder.agency.setText(news.get(position).getAgency_type());
        holder.title.setText(news.get(position).getTitle());
        holder.subtitle.setText(news.get(position).getSubtitle());

         // The image string is parsed with Uri.parse. At a 1.78 ratio the image is drawn with its
         // height equal to its width divided by 1.78, so a 356 px wide image is 200 px tall.
         Uri uri = Uri.parse(news.get(position).getTitleimg());
        holder.image.setAspectRatio((float)1.78);
        holder.image.setImageURI(uri);
        return convertView;
    }
}
