/*
 * Backs a list view of book beans. Each row is an inflated layout that shows only the bean's
 * title, and rows are reused through a view holder kept in the row's tag. The list arrives through
 * setBooks after construction, and the count stays zero until then.
 */
package com.galtavex.dealer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtavex.dealer.R;
import com.galtavex.dealer.model.BookBean;
import com.galtavex.dealer.ui.HomePage.BaseListViewActivity;

import java.util.List;

public class BookListAdapter extends BaseAdapter {
    private Context context;
    private List<BookBean> books;

    /**
     * The constructor takes a BaseListViewActivity but stores it as a plain Context, which is used
     * only to inflate rows.
     */
    public BookListAdapter(BaseListViewActivity context) {
        super();
        this.context = context;
    }

    /**
     * Keeps the reference as given; call notifyDataSetChanged afterwards so the list redraws.
     */
    public void setBooks(List<BookBean> books) {
        this.books = books;
    }

    @Override
    public int getCount() {
        return books != null ? books.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Indexes the list directly, so a list must already have been set.
        return books.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BookListViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.home_base_item_view, null);
            holder = new BookListViewHolder();
            // Tagging the holder before its fields are filled works, because the tag refers to the
            // same holder object that is filled just after.
            convertView.setTag(holder);
            holder.title = convertView.findViewById(R.id.groupItem);
            holder.bottomLayout = convertView.findViewById(R.id.re_new_home_bottom1);
        } else {
            holder = (BookListViewHolder) convertView.getTag();
        }
        holder.title.setText(books.get(position).getTitle());
        return convertView;
    }

    static class BookListViewHolder {
        TextView title;
        RelativeLayout bottomLayout;

    }
}
