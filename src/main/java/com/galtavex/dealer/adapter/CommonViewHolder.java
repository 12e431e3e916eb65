/*
 * Inflates a row layout once and stores itself as the root view's tag. Child views are cached by
 * id in a SparseArray, so repeated lookups skip findViewById. obtain builds a new holder, or takes
 * the existing one from a recycled view and updates its position.
 */
package com.galtavex.dealer.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * ViewHolder
 */
public class CommonViewHolder {
	private final SparseArray<View> views;
	private final Context context;
	private int position;

	private View rootView;
	Object tag;

	protected CommonViewHolder(Context context, ViewGroup parent, int layoutId,
			int position) {
		this.context = context;
		this.position = position;
		this.views = new SparseArray<View>();

		rootView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		rootView.setTag(this);
	}

	/**
	 * A non-null convertView must have been inflated through this class, because its tag is cast
	 * to CommonViewHolder.
	 */
	static CommonViewHolder obtain(Context context, View convertView,
			ViewGroup parent, int layoutId, int position) {
		if (convertView == null) {
			return new CommonViewHolder(context, parent, layoutId, position);
		} else {
			CommonViewHolder holder = (CommonViewHolder) convertView.getTag();
			holder.position = position;
			return holder;
		}
	}

	public View getRootView() {
		return rootView;
	}

	public <T extends View> T findView(int id) {
		return findCachedView(id);
	}

	public void setTag(Object tag) {
		this.tag = tag;
	}

	protected <T extends View> T findCachedView(int viewId) {
		View view = views.get(viewId);

		if (view == null) {
			view = rootView.findViewById(viewId);
			views.put(viewId, view);
		}
		return (T) view;
	}
}
