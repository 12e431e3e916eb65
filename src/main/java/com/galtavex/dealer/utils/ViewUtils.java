/*
 * Sizes a ListView to the full height of its rows so it can sit inside a scrolling parent, and
 * throttles clicks through one static timestamp.
 */
package com.galtavex.dealer.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 与View相关的工具方法
 * 
 */
public class ViewUtils {

	/**
	 * Shared by both click checks, so a click accepted by either one starts the window for the
	 * other.
	 */
	private static long lastClickTime;

	/**
	 * 重新计算ListView的高度，解决ScrollView和ListView两个View都有滚动的效果，在嵌套使用时起冲突的问题
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}

		int totalHeight = 0;
		for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
			View listItem = listAdapter.getView(i, null, listView);
			// Passing 0 for both specs measures in UNSPECIFIED mode, so each row reports its
			// natural height regardless of the list's width.
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Example: three rows of 100 px with a 2 px divider give 300 + 2 × 2 = 304.
		params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		listView.setLayoutParams(params);
	}

	/**
	 * * 防止快速点击
	 */
	public static boolean isFastDoubleClick() {
		return isFastClick();
	}

	public synchronized static boolean isFastClick() {
		long time = System.currentTimeMillis();
		// A rejected click does not move the timestamp, so the window counts from the last
		// accepted click: taps at 0, 300 and 600 ms are accepted, rejected and accepted.
		if (time - lastClickTime < 500) {
			return true;
		}
		
		lastClickTime = time;
		return false;
	}
	
	
	
	public synchronized static boolean isQuickDoubleClick() {
		long time = System.currentTimeMillis();
		if (time - lastClickTime < 3000) {

			return true;
		}
		
		lastClickTime = time;
		return false;
	}
	
}
