/*
 * Loads a URL into an ImageView with Picasso, using one drawable as placeholder, as error image
 * and for an empty URL. loadPhoto only delegates, and loadImageOrDefault has the same body as
 * loadImage.
 */
package com.galtavex.dealer.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.galtavex.dealer.R;

/**
 * 加载图片的工具类
 * 
 */
public class ImageUtils {

	/**
	 * 加载图片，若url为空，显示默认图片
	 */
	public static void loadImage(final Context context, final ImageView iv_book, final String url) {
		// TextUtils.isEmpty treats both null and "" as empty; in that case the drawable is set
		// directly without starting a Picasso request.
		if (!TextUtils.isEmpty(url)) {
			Picasso.with(context).load(url).placeholder(R.drawable.icon_index3).error(R.drawable.icon_index3).into(iv_book);
		} else {
			iv_book.setImageResource(R.drawable.icon_index3);
		}
	}

	public static void loadPhoto(final Context context, final ImageView iv_book, final String url) {
		loadImage(context, iv_book, url);
	}

	/**
	 * 功能描述:加载图片，若url为空，显示默认图片
	 */
	public static void loadImageOrDefault(final Context context, final ImageView iv_book, final String url) {
		// Behaves the same as loadImage.
		if (!TextUtils.isEmpty(url)) {
			Picasso.with(context).load(url).placeholder(R.drawable.icon_index3).error(R.drawable.icon_index3).into(iv_book);
		} else {
			iv_book.setImageResource(R.drawable.icon_index3);
		}
	}

}
