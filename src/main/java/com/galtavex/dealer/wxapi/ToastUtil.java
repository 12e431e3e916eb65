/*
 * Shows the given text as a short Toast, used for payment and share feedback.
 */
package com.galtavex.dealer.wxapi;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

	public static void showToast(Context context, String content) {
		Toast.makeText(context, content, Toast.LENGTH_SHORT).show();
	}
}
