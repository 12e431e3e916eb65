/*
 * Feeds a ListView with book rows from a list of NewBookShow.DataBean given through setBooks,
 * showing title, like count, view count and a cover image, and lets the user like each book once.
 * getView binds each row through a cached NewBookViewHolder. It also attaches a click listener
 * that updates the row's views and its bean before sending the like through OrderSubmitter, so
 * later rebinds show the same state.
 */
package com.galtavex.dealer.adapter;

import android.app.Activity;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.galtavex.dealer.R;
import com.galtavex.dealer.model.NewBookShow;
import com.galtavex.dealer.network.OrderSubmitter;
import com.galtavex.dealer.session.PrefsHelper;

import java.util.List;

public class NewBookAdapter extends BaseAdapter {
    private Activity activity;
    private List<NewBookShow.DataBean> books;

    public NewBookAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * Stores the caller's list as is; the ListView shows the new data only after
     * notifyDataSetChanged is called on this adapter.
     */
    public void setBooks(List<NewBookShow.DataBean> books) {
        this.books = books;
    }

    @Override
    public int getCount() {
        // A null list shows as an empty list, while getItem and getView still expect a non-null
        // list for any position below this count.
        return books!=null?books.size():0;
    }

    @Override
    public Object getItem(int position) {
        return books.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        NewBookViewHolder holder=null;
        final NewBookViewHolder finalHolder;
        // Rows are inflated once and then recycled: the holder keeps the found child views in the
        // row's tag, so a reused row skips findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.main_home_listview_item,null);
            holder = new NewBookViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.main_home_title);
            holder.time = (TextView) convertView.findViewById(R.id.main_home_time);
            holder.thumbCount = (TextView) convertView.findViewById(R.id.main_home_num);
            holder.zanLayout= (RelativeLayout) convertView.findViewById(R.id.re_newbook_zan);
            holder.zanIcon= (ImageView) convertView.findViewById(R.id.iv_new_book_zan);
            holder.coverImage = (SimpleDraweeView) convertView.findViewById(R.id.iv_main_home_news);
            convertView.setTag(holder);
        }else {
            holder = (NewBookViewHolder) convertView.getTag();
        }
        holder.title.setText(books.get(position).getTitle());
        holder.thumbCount.setText(books.get(position).getThumbnum());
        // The view named time shows the bean's looknum value.
        holder.time.setText(books.get(position).getLooknum());

        Uri uri=Uri.parse(books.get(position).getTitleimg());
        // SimpleDraweeView, from the Fresco library, loads the image for this URI itself.
        holder.coverImage.setImageURI(uri);
        // Both branches set the enabled state and the icon because a recycled row may still carry
        // the state of an earlier book.
        if ("1".equals(books.get(position).getThumb())){
            holder.zanIcon.setEnabled(false);
            holder.zanIcon.setImageResource(R.drawable.icon_new_book_ping_zan);
        }else {
            holder.zanIcon.setEnabled(true);
            holder.zanIcon.setImageResource(R.drawable.icon_home_ziliao_zan);
        }

        // The anonymous listener needs a final copy of the holder; the listener is replaced on
        // every bind, so it always acts on this position.
        finalHolder = holder;
        holder.zanLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A row already liked sends no second like.
                if ("1".equals(books.get(position).getThumb())) {
                    return;
                }
                //点赞数加一
                int thumbCount=Integer.parseInt(books.get(position).getThumbnum())+1;
                        // thumbnum must be decimal integer text, or parseInt throws. The row's
                        // model takes the like too, e.g. "12" becomes 13, so a rebind keeps it.
                        finalHolder.thumbCount.setText(thumbCount+"");
                        books.get(position).setThumbnum(thumbCount+"");
                        books.get(position).setThumb("1");
                       //提交点赞
                new OrderSubmitter().addThumb(PrefsHelper.getId(activity), PrefsHelper.getKey(activity),books.get(position).getId(), "2", activity);

                // The listener sits on zanLayout, so disabling the icon does not stop clicks on
                // the layout; the thumb check at the top of onClick is what blocks repeats.
                finalHolder.zanIcon.setEnabled(false);
                finalHolder.zanIcon.setImageResource(R.drawable.icon_new_book_ping_zan);
            }
        });

        return convertView;
    }

    /**
     * Holds the child views of one inflated row, stored as that row's tag.
     */
    static  class NewBookViewHolder {
        public TextView title;
        public TextView time;
        public TextView thumbCount;
        public SimpleDraweeView coverImage;
        public RelativeLayout zanLayout;
        public ImageView zanIcon;
    }
}
