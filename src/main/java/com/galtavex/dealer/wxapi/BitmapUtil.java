package com.galtavex.dealer.wxapi;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class BitmapUtil {

	/**
	 * Convert the bitmap to png image bytes that can be transmit to weixin
	 *
	 * @param bitmap
	 *            the bitmap will be convert
	 * @param needRecycle
	 *            whether the bitmap should be recycled after compressing
	 * @return the bytes
	 */
	public static byte[] bitmapToPngBytes(Bitmap bitmap, boolean needRecycle) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		//此处为转换点
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
		// The bytes are already in baos, so recycling does not change the result, but the caller's
		// bitmap cannot be used afterwards.
		if (needRecycle) {
			bitmap.recycle();
		}
		byte[] retVal = baos.toByteArray();
		try {
			// Closing a ByteArrayOutputStream has no effect.
			baos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return retVal;
	}
}
