/*
 * Supplies createViewHolder for BaseListAdapter by delegating to CommonViewHolder.obtain. It
 * passes the inherited context and layoutId together with the row's convertView, parent and
 * position, and stays abstract for its subclasses.
 */
package com.galtavex.dealer.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/** 基于ViewHolder模式的列表适配器 */
public abstract class ViewHolderListAdapter<T> extends BaseListAdapter<T, CommonViewHolder> {
	
	public ViewHolderListAdapter(Context context, int layoutId, List<T> data) {
		super(context, layoutId, data);
	}
	
	@Override
	protected CommonViewHolder createViewHolder(int position, View convertView, ViewGroup parent) {
		return CommonViewHolder.obtain(context, convertView, parent,
                layoutId, position);
	}
}
