/*
 * Feeds a list view from catalog beans handed in through setBooks, inflating a row per item and
 * reusing rows through a view holder kept in each row's tag. Each row shows a title, a view count,
 * a like count, a like icon and an image loaded from the bean's image URI at a fixed aspect ratio.
 * The icon's enabled state and picture follow the bean's thumb flag. Tapping an enabled icon
 * raises the bean's count, marks the bean liked and sends the like through OrderSubmitter with the
 * id and key that PrefsHelper reads for the host activity.
 */
package com.galtavex.dealer.adapter;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.galtavex.dealer.R;
import com.galtavex.dealer.model.BookCataLog;
import com.galtavex.dealer.network.OrderSubmitter;
import com.galtavex.dealer.network.ParamBuilder;
import com.galtavex.dealer.session.PrefsHelper;
import com.galtavex.dealer.ui.HomePage.BaseListView2Activity;

import java.util.List;

public class BookCatalogAdapter extends BaseAdapter {
    /**
     * Set from ParamBuilder.getInstance() in the constructor, and public so callers can reach it.
     */
    public ParamBuilder client;
    private BaseListView2Activity activity;
    /**
     * Null until setBooks runs, and getCount reports zero rows while it is null, so the list asks
     * for no views.
     */
    private List<BookCataLog.DataBean> books;
    private String keyword = "";
    private String sortOrder = "";


    /**
     * Constructor
     *
     * @param activity The activity that hosts this adapter.
     */
    public BookCatalogAdapter(BaseListView2Activity activity) {
        super();
        this.activity = activity;
        client = ParamBuilder.getInstance();
    }

    /**
     * Keeps the caller's list reference as given; the list view redraws only after
     * notifyDataSetChanged is called on this adapter.
     */
    public void setBooks(List<BookCataLog.DataBean> books) {
        this.books = books;
    }

    @Override
    public int getCount() {
        return books != null ? books.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Indexes the list directly, so setBooks must already have supplied a list that holds this
        // position.
        return books.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id changes when items before it are added
        // or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        BookCatalogViewHolder holder = null;

        // Only a new row inflates its layout and looks up its children. A recycled row gets its
        // holder back from the tag stored on this path.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.home_base2_item_view, null);
            holder = new BookCatalogViewHolder();
            holder.title = convertView.findViewById(R.id.main_home_title);
            holder.time = convertView.findViewById(R.id.main_home_time);
            holder.num = convertView.findViewById(R.id.main_home_num);
            holder.zanIcon = convertView.findViewById(R.id.iv_home_new_zan);
            holder.zanCount = convertView.findViewById(R.id.main_home_zan);
            holder.image = convertView.findViewById(R.id.iv_main_home_news);
            convertView.setTag(holder);
        } else {
            holder = (BookCatalogViewHolder) convertView.getTag();
        }
        holder.title.setText(books.get(position).getTitle());
        holder.time.setText(books.get(position).getTitle());
        holder.num.setText(books.get(position).getLooknum());
        holder.zanCount.setText(books.get(position).getThumbnum());
        // "1" disables the icon and "2" enables it again, each with its image. Any other value
        // leaves the recycled row's icon as it was.
        if ("1".equals(books.get(position).getThumb())) {
            holder.zanIcon.setEnabled(false);
            holder.zanIcon.setImageResource(R.drawable.icon_new_book_ping_zan);
        } else if ("2".equals(books.get(position).getThumb())) {
            holder.zanIcon.setEnabled(true);
            holder.zanIcon.setImageResource(R.drawable.icon_home_ziliao_zan);
        }
        // The anonymous listener needs a final reference. Because a new listener is attached on
        // every bind, a recycled row's click always acts on the position it was last bound to.
        final BookCatalogViewHolder clickHolder = holder;
        holder.zanIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Thumbnum must parse as an int or parseInt throws. The display and the model
                // take the count plus one, e.g. "12" becomes 13, and the model is marked liked.
                int num = Integer.parseInt(books.get(position).getThumbnum()) + 1;
                clickHolder.zanCount.setText(num + "");
                books.get(position).setThumbnum(num + "");
                books.get(position).setThumb("1");
                OrderSubmitter submitter = new OrderSubmitter();
                // The fourth argument is "1" here, where ReplyAdapter passes "3" for reply likes.
                submitter.addThumb(PrefsHelper.getId(activity), PrefsHelper.getKey(activity), books.get(position).getId(), "1", activity);
                // Disabling the icon blocks a second tap while the row shows this item. Because
                // thumb was just set to "1", the next bind of this position keeps it disabled.
                clickHolder.zanIcon.setEnabled(false);
                clickHolder.zanIcon.setImageResource(R.drawable.icon_new_book_ping_zan);
            }
        });
        Uri uri = Uri.parse(books.get(position).getTitleimg());
        // The ratio is width over height, so a 356 px wide image is drawn 200 px tall.
        holder.image.setAspectRatio((float) 1.78);
        holder.image.setImageURI(uri);
        return convertView;
    }

    /**
     * Caches the row's child views so that rebinding a recycled row needs no findViewById calls.
     */
    static class BookCatalogViewHolder {
        TextView title;
        TextView time;
        TextView num;
        TextView zanCount;
        SimpleDraweeView image;
        ImageView zanIcon;
    }
}
