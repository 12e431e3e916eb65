/*
 * Shows a dealer's account tab: store details, wallet and order-status counts, plus entry points
 * to order lists, wallet, points, messages, sharing, update checks and support contact. Each
 * onResume runs loadTask through TaskExecutor; it posts the store-info request and passes the
 * parsed reply to handleResponse, which turns the reply code into a Message for resultHandler. On
 * the handler's thread, case 0 fills the views and caches servicePhone, integral and logoUrl,
 * which onClick later puts into intents. Version checks follow a separate path: checkUpdate's
 * thread fills updateChecker and updateInfo, then signals updateHandler, which shows the dialog
 * that can start downloadApk.
 */
package com.galtavex.dealer.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.facebook.drawee.view.SimpleDraweeView;
import com.galtavex.dealer.R;
import com.galtavex.dealer.session.PrefsHelper;
import com.galtavex.dealer.ui.afterSales.AfterSalesActivity;
import com.galtavex.dealer.utils.ApkUpdater;
import com.galtavex.dealer.utils.ApiUrls;
import com.galtavex.dealer.utils.CircleProgressView;
import com.galtavex.dealer.utils.ConnectionChecker;
import com.galtavex.dealer.utils.HttpUtil;
import com.galtavex.dealer.utils.ImageConstants;
import com.galtavex.dealer.utils.TaskExecutor;
import com.galtavex.dealer.utils.VersionInfo;
import com.galtavex.dealer.View.ShareDialog;
import com.galtavex.dealer.wxapi.WeChatPayHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class MeFragment extends Fragment implements OnClickListener {

	/**
	 * Text views filled from the "data" object in resultHandler case 0; they stay at their layout
	 * defaults until a load succeeds.
	 */
	private TextView numberText;
	private TextView nameText;
	private TextView integralText;
	private TextView sellTargetText;
	private TextView paymentText;
	private TextView undeliveredText;
	private TextView receiptText;
	private TextView completedText;
	private TextView addressText;
	private TextView balanceText;
	private TextView oweText;
	/**
	 * Cached from "service_phone" on each successful load and null before the first one; the
	 * after-sales intent and the dial intent both read it.
	 */
	private String servicePhone;

	private TextView versionText;
	private TextView sumMoneyText;
	private TextView buyNumText;
	private TextView realMoneyText;
	private TextView refundRateText;
	/**
	 * Click targets that bindViews registers with this fragment; onClick picks the action by view
	 * id.
	 */
	private RelativeLayout meOneLayout;
	private RelativeLayout meTwoLayout;
	private RelativeLayout meThreeLayout;
	private RelativeLayout meFourLayout;
	private RelativeLayout meFiveLayout;
	private RelativeLayout meAllLayout;
	private RelativeLayout meMsgLayout;
	private RelativeLayout meRetellLayout;
	private RelativeLayout meServiceLayout;
	private RelativeLayout meHeroLayout;
	private RelativeLayout meShopLayout;
	private RelativeLayout meMoneyLayout;
	private RelativeLayout meShareLayout;
	private RelativeLayout meChangeLayout;
	private RelativeLayout meBaitiaoLayout;
	private RelativeLayout meVersionLayout;
	private RelativeLayout meKefuLayout;
	/**
	 * Red-dot badge on the shop row; its starting visibility comes from the "flag" argument, and
	 * setRedDotVisible or a tap on the support row can change it later.
	 */
	private RelativeLayout shopRedDotLayout;
	/**
	 * Containers around the payment, undelivered and receipt counts, set INVISIBLE when the count
	 * is "0"; completedLayout is never toggled.
	 */
	private RelativeLayout payLayout;
	private RelativeLayout deliverLayout;
	private RelativeLayout receiptLayout;
	private RelativeLayout completedLayout;
	/**
	 * Assigned on the checkUpdate thread; updateHandler and downloadApk both read it, so neither
	 * may run before a check has created it.
	 */
	ApkUpdater updateChecker;
	private CircleProgressView progressView;
	private SimpleDraweeView shopLogo;
	/**
	 * Filled by fetchVersionInfo before updateHandler is signalled; showUpdateDialog reads its
	 * text and download URL.
	 */
	private VersionInfo updateInfo;
	private ProgressDialog progressDialog;
	private ShareDialog shareDialog;
    private View rootView;
	/**
	 * Start empty and are replaced on each successful load, so opening the shop screen before the
	 * first reply passes empty strings.
	 */
	private String integral = "";
	private String logoUrl = "";

	/**
	 * Dismisses the share dialog, then shares with no thumbnail when pic is empty; otherwise
	 * Picasso fetches a 128x128 thumbnail first. The index comes from the dialog callbacks, 2 for
	 * the timeline option and 1 for friends.
	 */
	private void share(int index, String pic, final String title, final String url, final String description) {

		dismissShareDialog();

		if (TextUtils.isEmpty(pic)) {
			new WeChatPayHelper(getActivity()).shareWebpage(url, title, description, null, index);
		} else {
			
			// The share happens inside the Target callbacks, so it runs only after Picasso reports
			// success or failure; either way, the page is still shared.
			Picasso.with(getActivity()).load(pic).resize(128, 128).into(new Target() {
				@Override
				public void onPrepareLoad(Drawable drawable) {
				}

				// 缩略图加载成功，带图分享
				@Override
				public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
					new WeChatPayHelper(getActivity()).shareWebpage(url, title, description, bitmap, index);
				}

				// 缩略图加载失败，不带图分享
				@Override
				public void onBitmapFailed(Drawable drawable) {
					new WeChatPayHelper(getActivity()).shareWebpage(url, title, description, null, index);
				}
			});
		}
	}

	/**
	 * Lets the host clear its own badge when the user opens the support chat.
	 */
	public interface BadgeListener {
		void clearBadge();
	}

	public BadgeListener badgeListener;

	/**
	 * Must run after rootView is inflated, because every lookup goes through it. Registering this
	 * fragment as the listener routes all row taps to onClick.
	 */
	private void bindViews() {

		progressView = (CircleProgressView) rootView.findViewById(R.id.circleProgressbar);
		progressView.setProgress(0);
        
		meOneLayout = (RelativeLayout) rootView.findViewById(R.id.re_me_one);
		meTwoLayout = (RelativeLayout) rootView.findViewById(R.id.re_me_two);
		meThreeLayout = (RelativeLayout) rootView.findViewById(R.id.re_me_three);
		meFourLayout = (RelativeLayout) rootView.findViewById(R.id.re_me_four);
		meFiveLayout = (RelativeLayout) rootView.findViewById(R.id.re_me_five);
		meAllLayout = (RelativeLayout) rootView.findViewById(R.id.re_me_all);
		meMsgLayout = (RelativeLayout) rootView.findViewById(R.id.re_me_msg);
		meRetellLayout = (RelativeLayout) rootView.findViewById(R.id.re_me_retell);
		meServiceLayout = (RelativeLayout) rootView.findViewById(R.id.re_me_service);
		meShopLayout = (RelativeLayout) rootView.findViewById(R.id.re_me_shop);
		meHeroLayout = (RelativeLayout) rootView.findViewById(R.id.re_me_hero);
		meChangeLayout = (RelativeLayout) rootView.findViewById(R.id.re_me_change);
		meBaitiaoLayout = (RelativeLayout) rootView.findViewById(R.id.re_me_baitiao);
		meVersionLayout = (RelativeLayout) rootView.findViewById(R.id.re_me_version);
		numberText = (TextView) rootView.findViewById(R.id.tv_me_number);
		nameText = (TextView) rootView.findViewById(R.id.tv_home_name);
		integralText = (TextView) rootView.findViewById(R.id.tv_home_core);
		versionText = (TextView) rootView.findViewById(R.id.tv_me_version);
		addressText = (TextView) rootView.findViewById(R.id.tv_home_address);
		balanceText = (TextView) rootView.findViewById(R.id.tv_me_money);
		oweText = (TextView) rootView.findViewById(R.id.tv_me_baitiao);
		meMoneyLayout = (RelativeLayout) rootView.findViewById(R.id.re_me_money);
		meKefuLayout = (RelativeLayout) rootView.findViewById(R.id.re_me_kefu);
		paymentText = (TextView) rootView.findViewById(R.id.tv_me_num1);
		undeliveredText = (TextView) rootView.findViewById(R.id.tv_me_num2);
		receiptText = (TextView) rootView.findViewById(R.id.tv_me_num3);
		completedText = (TextView) rootView.findViewById(R.id.tv_me_num4);
		payLayout = (RelativeLayout) rootView.findViewById(R.id.re_me_num1);
		deliverLayout = (RelativeLayout) rootView.findViewById(R.id.re_me_num2);
		receiptLayout = (RelativeLayout) rootView.findViewById(R.id.re_me_num3);
		completedLayout = (RelativeLayout) rootView.findViewById(R.id.re_me_num4);
		sellTargetText = (TextView) rootView.findViewById(R.id.tv_me_num);
		shopLogo = (SimpleDraweeView) rootView.findViewById(R.id.iv_main_me_dian);
		shopRedDotLayout = (RelativeLayout) rootView.findViewById(R.id.re_me_dian5);
		sumMoneyText = (TextView) rootView.findViewById(R.id.sum_money_tv);
		buyNumText = (TextView) rootView.findViewById(R.id.buynum_tv);
		realMoneyText = (TextView) rootView.findViewById(R.id.real_money_tv);
		refundRateText = (TextView) rootView.findViewById(R.id.refund_rate_tv);
		meShareLayout = (RelativeLayout) rootView.findViewById(R.id.re_me_share);
		meShareLayout.setOnClickListener(this);
		meOneLayout.setOnClickListener(this);
		meTwoLayout.setOnClickListener(this);
		meFourLayout.setOnClickListener(this);
		meThreeLayout.setOnClickListener(this);
		meFiveLayout.setOnClickListener(this);
		meFiveLayout.setOnClickListener(this);
		meAllLayout.setOnClickListener(this);
		meMsgLayout.setOnClickListener(this);
		meRetellLayout.setOnClickListener(this);
		meServiceLayout.setOnClickListener(this);
		meShopLayout.setOnClickListener(this);
		meHeroLayout.setOnClickListener(this);
		meChangeLayout.setOnClickListener(this);
		meMoneyLayout.setOnClickListener(this);
		meBaitiaoLayout.setOnClickListener(this);
		meVersionLayout.setOnClickListener(this);
		meKefuLayout.setOnClickListener(this);

		// Requires the fragment to have been created with an arguments Bundle, or this call fails.
		// getBoolean returns false for a missing "flag" key, which hides the red dot.
		Bundle args = getArguments();
		Boolean flag = args.getBoolean("flag");

		if (flag == null || !flag) {
			shopRedDotLayout.setVisibility(View.GONE);
		} else {
			shopRedDotLayout.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Fetches store info with the saved uid and key. Any failure, including a bad reply, posts
	 * what=2 to resultHandler; that handler has no case for 2, so the default branch ignores it.
	 */
	private Runnable loadTask = new Runnable() {

		@Override
		public void run() {

			Bundle params = new Bundle();
			params.putString("uid", PrefsHelper.getId(getActivity()));
			params.putString("key", PrefsHelper.getKey(getActivity()));
			try {

				String response = HttpUtil.request(ApiUrls.storeInfo2, params);
				// Logs the raw reply; if the request returned null, this call throws, and the
				// catch below handles it.
				Log.e("mjJsonObject", response);

				JSONObject result = new JSONObject(response);
				handleResponse(result);

			} catch (Exception e) {
				Message msg = new Message();
				msg.what = 2;
				msg.obj = "网络连接超时";
				resultHandler.sendMessage(msg);
			}
		}
	};

	/**
	 * Inflates without attaching, since the fragment manager adds the returned view itself;
	 * bindViews must follow inflation, and the installed versionName then fills the version row.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.main_tab_04, container, false);
        bindViews();

		try {
			PackageManager pm = getActivity().getPackageManager();
			PackageInfo pi;

			pi = pm.getPackageInfo(getActivity().getPackageName(), 0);
			String version = pi.versionName;
			versionText.setText(version);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return rootView;
	}

	/**
	 * Reloads on every resume, so counts and balances refresh after the user returns from an order
	 * or wallet screen.
	 */
	@Override
	public void onResume() {

		super.onResume();
		TaskExecutor.getInstance().execute(loadTask);
	}

	/**
	 * Row taps open other screens. The order rows pass "type" values "1" to "4", and the
	 * all-orders row passes "0", to the same order-list activity.
	 */
	@Override
	public void onClick(View v) {

		Intent intent;
		Bundle bundle;
		switch (v.getId()) {

		case R.id.re_me_one:
			// 跳到待付款
			intent = new Intent(getActivity(), MainTab2Activity.class);
			bundle = new Bundle();
			bundle.putString("type", "1");
			intent.putExtras(bundle);
			getActivity().startActivity(intent);

			break;

		case R.id.re_me_two:
			// 跳到待发货
			intent = new Intent(getActivity(), MainTab2Activity.class);
			bundle = new Bundle();
			bundle.putString("type", "2");
			intent.putExtras(bundle);
			getActivity().startActivity(intent);
			break;

		case R.id.re_me_three:
			// 跳到待收货
			intent = new Intent(getActivity(), MainTab2Activity.class);
			bundle = new Bundle();
			bundle.putString("type", "3");
			intent.putExtras(bundle);
			getActivity().startActivity(intent);
			break;

		case R.id.re_me_four:
			// 跳到已完成
			intent = new Intent(getActivity(), MainTab2Activity.class);
			bundle = new Bundle();
			bundle.putString("type", "4");
			intent.putExtras(bundle);
			getActivity().startActivity(intent);
			break;

		case R.id.re_me_five:
			// 售后服务
			intent = new Intent(getActivity(), AfterSalesActivity.class);
			bundle = new Bundle();
			// Carries servicePhone, which is still null if no load has succeeded yet.
			bundle.putString("tell", servicePhone);
			intent.putExtras(bundle);
			getActivity().startActivity(intent);
			break;

		case R.id.re_me_all:
			// 跳到全部
			intent = new Intent(getActivity(), MainTab2Activity.class);
			bundle = new Bundle();
			bundle.putString("type", "0");
			intent.putExtras(bundle);
			getActivity().startActivity(intent);
			break;

		case R.id.re_me_money:
			// 跳到钱包
			intent = new Intent(getActivity(), ChargeActivity.class);
			getActivity().startActivity(intent);
			break;

		case R.id.re_me_baitiao:
			// 跳到白条的页面
			intent = new Intent(getActivity(), BaitiaoActivity.class);
			getActivity().startActivity(intent);
			break;

		case R.id.re_me_change:
			// 跳到积分兑换
			intent = new Intent(getActivity(), ChangeActivity.class);
			getActivity().startActivity(intent);
			break;

		case R.id.re_me_hero:
			// 跳到荣誉等级
			intent = new Intent(getActivity(), MeHeroActivity.class);
			getActivity().startActivity(intent);
			break;

		case R.id.re_me_msg:
			// 跳到消息
			intent = new Intent(getActivity(), MeMessageInfoActivity.class);
			getActivity().startActivity(intent);
			break;

		case R.id.re_me_retell:
			// 跳到返单
			intent = new Intent(getActivity(), MeFanActivity.class);
			getActivity().startActivity(intent);

			break;

		case R.id.re_me_share:
			// Both options share the same fixed title, link and description with an empty picture
			// string, so share always takes the no-thumbnail path here.
			showShareDialog(new ShareDialog.ShareListener() {

				@Override
				public void onShareToTimeline() {
					share(2, "", "示例商城", "http://a.app.qq.com/o/simple.jsp?pkgname=com.galtavex.dealer",
							"示例商城是示例公司专门为图书经销商开发的一款用于进货、退货的APP");
				}

				@Override
				public void onShareToFriends() {
					share(1, "", "示例商城", "http://a.app.qq.com/o/simple.jsp?pkgname=com.galtavex.dealer",
							"示例商城是示例公司专门为图书经销商开发的一款用于进货、退货的APP");
				}
			});
			break;

		case R.id.re_me_shop:
			// 跳到店铺管理
			intent = new Intent(getActivity(), MeShopActivity.class);
			bundle = new Bundle();
			bundle.putString("integral", integral);
			bundle.putString("logo", logoUrl);
			intent.putExtras(bundle);
			getActivity().startActivity(intent);
			break;

		case R.id.re_me_version:
			// 检查更新
			if (ConnectionChecker.isNetworkAvailable(getActivity())) {
				checkUpdate();
			}
			break;

		case R.id.re_me_service:
			// 跳到服务电话拨打
			Intent callIntent = new Intent();
			callIntent.setAction("android.intent.action.CALL");
			callIntent.setData(Uri.parse("tel:" + servicePhone));
			startActivity(callIntent);
			break;

		case R.id.re_me_kefu:
			// 跳到客服
			try {
				startActivity(new Intent("android.intent.action.VIEW",
						Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=123456789")));
			} catch (ActivityNotFoundException e) {
				Toast.makeText(getActivity(), "未安装QQ，无法联系客服", Toast.LENGTH_SHORT).show();
			}
			// The badge is cleared and the listener notified after the try, whether or not the
			// chat opened.
			shopRedDotLayout.setVisibility(View.GONE);
			if (badgeListener != null) {
				badgeListener.clearBadge();
			}
			Log.e("TAG", "消除小红点");
			break;
		}
	}

	// 判断是否有新的版本
	private void checkUpdate() {

		// Runs the version fetch on a new thread, then passes control back through updateHandler
		// so the dialog or toast is shown on the handler's thread. Errors are only printed, so a
		// failed check shows nothing.
		new Thread() {
			@Override
			public void run() {

				try {
					updateChecker = new ApkUpdater(getActivity());

					// 获取远程版本信息
					updateInfo = updateChecker.fetchVersionInfo();
					// 判断是否有新的版本
					updateHandler.sendEmptyMessage(0);
				} catch (Exception e) {

					e.printStackTrace();
				}
			}
		}.start();
	}

	// 升级提示框
	private void showUpdateDialog() {

		// Not cancelable, so the user must pick a button. Both buttons call clearUpdate, and only
		// the positive one downloads, and only while external storage is mounted.
		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(updateInfo.getContent());
		builder.setCancelable(false);

		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				PrefsHelper.clearUpdate(getActivity());
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					downloadApk(updateInfo.getDownUrl());
				} else {
					Toast.makeText(getActivity(), "SD卡不可用，请插入SD卡", Toast.LENGTH_SHORT).show();
				}
			}

		});

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				PrefsHelper.clearUpdate(getActivity());
			}

		});

		builder.create().show();
	}

	/**
	 * Built without an explicit Looper, so it delivers on the looper of the thread that constructs
	 * the fragment; this is what lets loadTask hand its results over for view updates. It acts on
	 * what 0 and 99 only.
	 */
	private Handler resultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Intent intent = null;

			switch (msg.what) {

			case 0:
				String json = (String) msg.obj;
				JSONObject jsonObject;
				try {
					// Each getString throws if its key is missing, so one absent field stops the
					// remaining updates. If "area" were missing, the name, points and balance
					// would already show, but the money totals and counts would keep their old
					// values.
					jsonObject = new JSONObject(json);
					nameText.setText(jsonObject.getString("title"));
					PrefsHelper.setName(getActivity(), jsonObject.getString("title"));
					PrefsHelper.setMePhone2(getActivity(), jsonObject.getString("phone"));
					integralText.setText(jsonObject.getString("integral"));
					integral = jsonObject.getString("integral");
					sellTargetText.setText(jsonObject.getString("selltatget"));
					numberText.setText(jsonObject.getString("service_phone"));
					// Balance is wrapped as "¥" + value + "元", so a balance of 12.5 shows as
					// "¥12.5元"; the totals below get only the "¥" prefix.
					balanceText.setText("¥" + jsonObject.getString("balance") + "元");
					oweText.setText(jsonObject.getString("user_owe"));
					addressText.setText(jsonObject.getString("area"));
					sumMoneyText.setText("¥" + jsonObject.getString("sum_money"));
					realMoneyText.setText("¥" + jsonObject.getString("real_money"));
					buyNumText.setText(jsonObject.getString("buynum"));
					refundRateText.setText(jsonObject.getString("refund_rate"));
					servicePhone = jsonObject.getString("service_phone");
					logoUrl = jsonObject.getString("logo");

					ImageConstants.serviceQq = jsonObject.getString("qq");
					PrefsHelper.setAvatar(getActivity(), jsonObject.getString("logo"));
					// Fresco loads the logo from this URI; the same string is also saved as the
					// avatar and passed to the shop screen.
					Uri logoUri = Uri.parse(logoUrl);
					shopLogo.setImageURI(logoUri);

					// 待付款
					paymentText.setText(jsonObject.getString("payment"));
					undeliveredText.setText(jsonObject.getString("undelivered"));
					receiptText.setText(jsonObject.getString("receipt"));
					completedText.setText(jsonObject.getString("completed"));
					PrefsHelper.setPhone(getActivity(), jsonObject.getString("service_phone"));
					PrefsHelper.setOnePhone(getActivity(), jsonObject.getString("phone"));

					// INVISIBLE rather than GONE keeps each zero-count container's space, so the
					// neighbouring counts stay in place.
					if ("0".equals(jsonObject.getString("payment"))) {
						// 隐藏
						payLayout.setVisibility(View.INVISIBLE);
					} else {
						payLayout.setVisibility(View.VISIBLE);
					}

					if ("0".equals(jsonObject.getString("undelivered"))) {
						// 隐藏
						deliverLayout.setVisibility(View.INVISIBLE);
					} else {
						deliverLayout.setVisibility(View.VISIBLE);
					}

					if ("0".equals(jsonObject.getString("receipt"))) {
						// 隐藏
						receiptLayout.setVisibility(View.INVISIBLE);
					} else {
						receiptLayout.setVisibility(View.VISIBLE);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

				break;

			// An expired session is reported by broadcasting a login action for some other
			// component to handle; this fragment only sends it.
			case 99:
				// 通知重新登录
				intent = new Intent("com.galtavex.dealer.login");
				getActivity().sendBroadcast(intent);
				break;

			default:
				break;
			}
		}
	};

	/**
	 * It ignores msg.what, so any message it gets, including any that updateChecker.downloadApk
	 * posts through it, runs the version comparison again.
	 */
	@SuppressLint("HandlerLeak")
	private Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			if (updateChecker.hasNewVersion()) {

				showUpdateDialog();
			} else {

				Toast.makeText(getActivity(), "当前最新版本", Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * The dialog is shown, then made non-cancelable so the download cannot be dismissed;
	 * updateChecker must already exist, which holds only after a checkUpdate run.
	 */
	void downloadApk(String downUrl) {

		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setTitle("正在下载");
		progressDialog.setMessage("请稍候...");
		progressDialog.setProgress(0);
		progressDialog.show();
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		updateChecker.downloadApk(downUrl, progressDialog, updateHandler);
	}

	// 接口处理返回值
	public void handleResponse(JSONObject responseValue) {

		try {
			if (responseValue.has("code")) {

				int status_code = responseValue.getInt("code");
				// Taken from the shared message pool instead of allocated; a code outside the
				// switch leaves it unsent.
				Message msg = Message.obtain();

				switch (status_code) {

				case 0:
					msg.what = 0;
					msg.obj = responseValue.getString("data");
					resultHandler.sendMessage(msg);
					break;

				case 1:
					msg.what = 1;
					msg.obj = responseValue.getString("msg");
					resultHandler.sendMessage(msg);

					break;

				case 2:
					msg.what = 2;
					msg.obj = responseValue.getString("msg");
					resultHandler.sendMessage(msg);
					break;

				case 3:
					msg.what = 3;
					msg.obj = responseValue.getString("msg");
					resultHandler.sendMessage(msg);
					break;

				case 99:

					msg.what = 99;
					msg.obj = responseValue.getString("msg");
					resultHandler.sendMessage(msg);

					break;

				}
			}
		} catch (JSONException e) {

			e.printStackTrace();

		}
	}

	/**
	 * Usable only after bindViews has run, since shopRedDotLayout is null before then.
	 */
	public void setRedDotVisible(boolean visible) {
		if (visible) {
			shopRedDotLayout.setVisibility(View.VISIBLE);
		} else {
			shopRedDotLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Created lazily on first use and then reused, so dismissShareDialog also creates one if none
	 * exists yet.
	 */
	public ShareDialog getShareDialog() {
		if (shareDialog == null) {
			shareDialog = new ShareDialog(getActivity(), R.style.dialog_share);
		}
		return shareDialog;
	}

	public void dismissShareDialog() {
		getShareDialog().dismiss();
	}

	/**
	 * Replaces any earlier listener before showing, so only the latest callbacks receive the
	 * choice.
	 */
	public void showShareDialog(ShareDialog.ShareListener listener) {
		getShareDialog().setShareListener(listener);
		getShareDialog().show();
	}

	/**
	 * Same effect as assigning the public field; a null listener just skips the badge callback.
	 */
	public void setBadgeListener(BadgeListener badgeListener) {
		this.badgeListener = badgeListener;
	}

}
