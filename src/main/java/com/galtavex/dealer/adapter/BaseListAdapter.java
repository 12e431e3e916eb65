/*
 * Adapts a list of items for an AdapterView, with each row's views built and filled by a subclass
 * through createViewHolder and bindViewHolder. When hasFooter is set, one extra position after the
 * last item shows a ProgressBar. That footer has its own view type, reports no item and cannot be
 * clicked. The methods that change the list edit a private copy and then call
 * notifyDataSetChanged.
 */
package com.galtavex.dealer.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.List;

/**
 * Base list adapter with an optional loading footer row.
 */

public abstract class BaseListAdapter<T, H extends CommonViewHolder> extends BaseAdapter {
    protected static final String TAG = BaseListAdapter.class.getSimpleName();
    protected final Context context;
    protected final List<T> items;
    protected final int layoutId;
    protected boolean hasFooter = false;

    public BaseListAdapter(Context context, int layoutId, List<T> items) {
        // Copies the given list, so later changes to the caller's list are not seen here; null
        // starts an empty list.
        this.items = items == null ? new ArrayList<T>() : new ArrayList<>(items);
        this.context = context;
        this.layoutId = layoutId;
    }

    /**
     * Builds the footer only when there is no view to reuse; footer positions have view type 1, so
     * a recycled view passed in here was itself a footer.
     */
    private View createFooterView(View view, ViewGroup parent) {
        if (view == null) {
            FrameLayout layout = new FrameLayout(context);
            view = layout;
            layout.setForegroundGravity(Gravity.CENTER);
            layout.addView(new ProgressBar(context));
        }

        return view;
    }

    protected abstract H createViewHolder(int position, View convertView, ViewGroup parent);

    protected abstract void bindViewHolder(H viewHolder, T item);

    public void removeItem(T item) {
        items.remove(item);
        notifyDataSetChanged();
    }

    public void addItems(List<T> newArrivals) {
        items.addAll(newArrivals);
        notifyDataSetChanged();
    }

    public void replaceItems(List<T> newList) {
        items.clear();
        items.addAll(newList);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // For example, 10 items with hasFooter set give 11 positions, and position 10 is the
        // footer.
        return items.size() + (hasFooter ? 1 : 0);
    }

    @Override
    public T getItem(int position) {
        // The footer position has no item, so it gets null.
        if (position >= items.size()) {
            return null;
        }

        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 marks item rows and type 1 the footer, so a recycled footer view is never passed
        // to createViewHolder.
        return position >= items.size() ? 1 : 0;
    }

    @Override
    public boolean isEnabled(int position) {
        // Keeps the footer row from being clicked or selected.
        return position < items.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (getItemViewType(position) == 0) {
            H holder = createViewHolder(position, convertView, parent);
            T item = getItem(position);
            holder.setTag(item);
            bindViewHolder(holder, item);
            return holder.getRootView();
        } else {
            return createFooterView(convertView, parent);
        }
    }
}
