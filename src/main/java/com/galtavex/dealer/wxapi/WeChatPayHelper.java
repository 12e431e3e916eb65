/*
 * Wraps a WeChat SDK handle, registered with the app id at construction, to share images and web
 * pages and to start payments. Share methods build a WXMediaMessage with a thumbnail and send it
 * as a SendMessageToWX request. Payment runs in two stages. startPay stores its arguments in
 * instance fields and the static PayConfig.partnerId, then starts PrepayTask. PrepayTask shows a
 * progress dialog and fetches a result map in the background, then on the main thread calls
 * sendPayRequest, which copies the stored values into the reused PayReq and sends it.
 */
package com.galtavex.dealer.wxapi;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.galtavex.dealer.R;

import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

@SuppressLint("DefaultLocale")
public class WeChatPayHelper {

	private Context context;
	private com.tencent.mm.opensdk.openapi.IWXAPI api;
	/**
	 * One PayReq is reused, its fields overwritten by each sendPayRequest.
	 */
	private PayReq payReq;
	private Map<String, String> prepayResult;
	private StringBuffer logBuffer;
	/**
	 * Written by startPay and read only when PrepayTask finishes, so a second startPay on this
	 * helper before then replaces what the first payment sends.
	 */
	private String prepayId,nonceStr,timestamp,sign;

	/**
	 * 传context就行,初始化实例
	 * 
	 * @param context
	 */
	public WeChatPayHelper(Context context) {
		this.context = context;
		logBuffer = new StringBuffer();
		api = com.tencent.mm.opensdk.openapi.WXAPIFactory.createWXAPI(context, null);
		payReq = new PayReq();
		api.registerApp("YOUR_WECHAT_APP_ID");// 这里提前注册
	}

	/**
	 * 分享本地图片到微信
	 * 
	 * @param imagePath
	 *            图片文件路径
	 * @param scence
	 *            分享场景
	 */
	public void shareImageFile(String imagePath, int scence) {
		WXImageObject imageObject = new WXImageObject();
		imageObject.setImagePath(imagePath);

		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = imageObject;
		// decodeFile returns null for a missing or unreadable path: nothing is shared and the
		// user is told.
		Bitmap bmp = BitmapFactory.decodeFile(imagePath);
		if (bmp == null) {
			ToastUtil.showToast(context, "分享失败");
			return;
		}
		// Scales to exactly 150×100 whatever the aspect ratio, e.g. a 3000×3000 photo becomes a
		// stretched 150×100 thumbnail; the full bitmap is then recycled.
		Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 100, true);
		bmp.recycle();
		msg.thumbData = BitmapUtil.bitmapToPngBytes(thumbBmp, true);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		// Only scence == 1 picks a chat session; any other value, e.g. 0 or 2, posts to the
		// timeline.
		req.scene = (scence == 1) ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
		api.sendReq(req);
	}

	/**
	 * 分享图片到微信
	 * 
	 * @param title
	 *            标题，未使用
	 * @param bitmap
	 *            图片
	 * @param scence
	 *            分享场景
	 */
	public void shareImageBitmap(String title, Bitmap bitmap, int scence) {
		// Any exception, e.g. from a null bitmap, is printed and the share is dropped.
		try {
			WXImageObject imageObject = new WXImageObject(bitmap);

			WXMediaMessage msg = new WXMediaMessage();
			msg.mediaObject = imageObject;
			Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, 150, 100, true);
			// The caller's bitmap is recycled here, so it cannot be used after this call.
			bitmap.recycle();
			msg.thumbData = BitmapUtil.bitmapToPngBytes(thumbBmp, true);

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = String.valueOf(System.currentTimeMillis());
			req.message = msg;
			req.scene = (scence == 1) ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
			api.sendReq(req);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 *  分享网页到微信
	 * @param url 链接地址
	 * @param title 标题
	 * @param description 描述
	 * @param bitmap 图标，为空时使用应用图标
	 * @param scence 分享场景
	 */
	public void shareWebpage(String url, String title, String description,
			Bitmap bitmap, int scence) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		msg.description = description;
		// With no bitmap given, the launcher icon is decoded and used as the thumbnail.
		if (bitmap!=null) {
			msg.setThumbImage(bitmap);
		}else{
			Bitmap thumb=BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
			msg.setThumbImage(thumb);
		}
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		req.scene = (scence == 1) ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
		this.api.sendReq(req);
	}

	/**
	 * 微信支付
	 * 
	 * @param prepayId
	 *            预支付码
	 * @param sign
	 *            签名
	 * @param partnerId
	 *            财付通请求发放的商户id
	 * @param nonceStr
	 *            随机字符串
	 * @param timestamp
	 *            时间戳
	 */
	public void  startPay(String prepayId,String sign,String partnerId,String nonceStr,String timestamp) {
		// Below PAY_SUPPORTED_SDK_INT no fields are set and no task runs; only a toast is shown.
		if(api.getWXAppSupportAPI()>=Build.PAY_SUPPORTED_SDK_INT){
		this.prepayId = prepayId;
		// Stored in the static PayConfig field, so it is shared by every helper instance and read
		// back by sendPayRequest.
		PayConfig.partnerId = partnerId;
		this.nonceStr = nonceStr;
		this.timestamp = timestamp;
		this.sign = sign;
		// startPay returns before the request is sent; sending happens in
		// PrepayTask.onPostExecute.
		new PrepayTask().execute();
	} else {
		ToastUtil.showToast(context, "您没有使用微信");
	}
}

	/**
	 * 生成相关信息，并且掉起微信支付模块
	 */
	private void sendPayRequest() {
		// packageValue is the fixed literal Sign=WXPay; the rest come from startPay's stored
		// values.
		payReq.appId = "YOUR_WECHAT_APP_ID";
		payReq.partnerId = PayConfig.partnerId;
		payReq.prepayId = prepayId;
		payReq.packageValue = "Sign=WXPay";
		payReq.nonceStr = nonceStr;
		payReq.timeStamp = timestamp;
		// This alphabetically ordered list is only logged; it plays no part in payReq.sign, which
		// is taken unchanged from startPay.
		List<NameValuePair> signParams = new LinkedList<NameValuePair>();
		signParams.add(new BasicNameValuePair("appid", payReq.appId));
		signParams.add(new BasicNameValuePair("noncestr", payReq.nonceStr));
		signParams.add(new BasicNameValuePair("package", payReq.packageValue));
		signParams.add(new BasicNameValuePair("partnerid", payReq.partnerId));
		signParams.add(new BasicNameValuePair("prepayid", payReq.prepayId));
		signParams.add(new BasicNameValuePair("timestamp", payReq.timeStamp));

		payReq.sign =sign;
		logBuffer.append("sign\n" + payReq.sign + "\n\n");
		Log.i("orion", signParams.toString());
		api.registerApp("YOUR_WECHAT_APP_ID");
		api.sendReq(payReq);
	}

	/**
	 * 显示进度框，处理预支付结果后发起支付
	 */
	private class PrepayTask extends AsyncTask<Void, Void, Map<String, String>> {
		private ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(context,
					context.getString(R.string.app_tip),
					context.getString(R.string.getting_prepayid));
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected Map<String, String> doInBackground(Void... params) {
			return requestPrepayId();
		}

		/**
		 * 返回空的预支付结果
		 */
		protected Map<String, String> requestPrepayId() {
			// The map is empty, so each get below returns null: the log shows prepay_id as null,
			// no toast appears and the payment is still sent.
			return new Hashtable<String, String>();

		}

		@Override
		protected void onPostExecute(Map<String, String> result) {
			handlePrepayResult(result);
		}

		/**
		 * 处理预支付码
		 * 
		 * @param result
		 */
		private void handlePrepayResult(Map<String, String> result) {
			if (progressDialog != null)
				progressDialog.dismiss();
			logBuffer.append("prepay_id\n" + result.get("prepay_id") + "\n\n");
			prepayResult = result;
			Log.i("mx", "The WeChatPay Map<String,String> result"+result.entrySet()+"----->>"+result);
			// isEmpty treats a missing key and an empty string alike; payment proceeds whether or
			// not the description is shown.
			if (!TextUtils.isEmpty(result.get("err_code_des"))) {
				ToastUtil.showToast(context, result.get("err_code_des"));
			}
			sendPayRequest();
		}
	}

}
