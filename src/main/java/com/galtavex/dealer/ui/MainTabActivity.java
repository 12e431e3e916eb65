/*
 * Hosts a bottom bar of five tabs whose fragments share one container. It swaps them by hiding
 * every fragment already created and then adding or showing the chosen one, while currentTab
 * records the selection so repeat clicks do nothing. At startup it checks for an app update on a
 * background thread and hands the result to updateHandler on the main thread, which may show a
 * dialog that downloads the package. While resumed it listens for two app broadcasts, reloads the
 * cart count for the badge, and registers with the chat manager. New or offline messages then
 * reach messageHandler, which lights the red dot.
 */
package com.galtavex.dealer.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMConnectionListener;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.helpdeskdemo.DemoHelper;
import com.easemob.helpdeskdemo.ui.ChatActivity;
import com.galtavex.dealer.R;
import com.galtavex.dealer.base.BaseActivity;
import com.galtavex.dealer.base.MApplication;
import com.galtavex.dealer.model.BuyCartModel;
import com.galtavex.dealer.network.HttpClient2;
import com.galtavex.dealer.network.inteface.UniversalCallback;
import com.galtavex.dealer.session.PrefsHelper;
import com.galtavex.dealer.ui.HomePage.HomeFragment;
import com.galtavex.dealer.ui.buycart.BuyCartFragment;
import com.galtavex.dealer.ui.purchase.PurchaseListFragment;
import com.galtavex.dealer.utils.ApiUrls;
import com.galtavex.dealer.utils.ApkUpdater;
import com.galtavex.dealer.utils.ConnectionChecker;
import com.galtavex.dealer.utils.VersionInfo;
import com.galtavex.dealer.utils.ViewUtils;

import java.util.List;

public class MainTabActivity extends BaseActivity implements View.OnClickListener, EMEventListener {
	private HomeFragment homeFragment;
    private PurchaseListFragment purchaseFragment;
    private SellTabFragment sellFragment;
    private BuyCartFragment buyFragment;
	private MeFragment settingFragment;
	private LinearLayout homeTab, purchaseTab, sellTab;
    private RelativeLayout cartBadge, buyTab;
	private RelativeLayout settingTab;
	private ImageView newMessageDot;
	private TextView tvTabHome, tvTabPurchase, tvTabBuy, tvHomeNum, tvTabSell, tvTabSetting;
	private FragmentManager fragmentManager;
    private List<BuyCartModel.DataBean> cartItems;
	/**
	 * Tab index shown now: 0 home, 1 purchase, 2 sell, 3 me, 4 cart. The value 99 matches no tab,
	 * and initViews shows tab 0 without setting this field, so a first click on home still runs
	 * showTab(0).
	 */
	public int currentTab = 99;
	private ConnectionListener connectionListener = null;
	/**
	 * Set by messageHandler when a chat message arrives. Cleared when the me tab is shown or when
	 * its fragment calls clearBadge.
	 */
	public boolean hasNewMessage;
    private VersionInfo updateInfo;
    private ProgressDialog progressDialog;

    /**
     * Registered in onResume and unregistered in onPause, so actions arrive only while the
     * activity is in the foreground. One action refreshes the cart badge and the other switches to
     * the purchase tab.
     */
    BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.galtavex.buy008")) {
                loadCartCount(userId, token);
            }else if(action.equals("com.galtavex.buy009")) {
                // currentTab is set before the switch, so a later click on the purchase tab is
                // ignored as already selected.
                currentTab= 1;
                showTab(1);
            }
        }
    };

    /**
	 * Fragment切换显示
	 *
	 */
	@SuppressLint("NewApi")
	private void showTab(int idx) {
        // Every icon and label returns to normal and every created fragment is hidden in the same
        // transaction, so only the chosen tab ends up highlighted and visible.
        resetTabs();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		hideFragments(transaction);
		switch (idx) {
		// 点击首页
		case 0:
			((ImageButton) homeTab.findViewById(R.id.btn_tab_bottom_weixin))
					.setImageResource(R.drawable.tab_home_pressed);
			tvTabHome.setTextColor(getResources()
					.getColor(R.color.main_tab_text_pressed));
			// Fragments are created on their first visit and kept afterwards. Later visits only
			// show them, so their state survives tab switches.
			if (homeFragment == null) {
				homeFragment = new HomeFragment();
				transaction.add(R.id.id_content, homeFragment);
			} else {
				
				transaction.show(homeFragment);
			}
			break;
		case 1:
			((ImageButton) purchaseTab.findViewById(R.id.btn_tab_bottom_friend))
					.setImageResource(R.drawable.tab_pur_pressed);
			tvTabPurchase.setTextColor(getResources().getColor(
					R.color.main_tab_text_pressed));
			if (purchaseFragment == null) {
				purchaseFragment = new PurchaseListFragment();
				transaction.add(R.id.id_content, purchaseFragment);
			} else {
				transaction.show(purchaseFragment);
			}
			break;
			// Index 4 is the cart tab, matching the index used in onClick; the order of the cases
			// has no effect.
			case 4:
                ((ImageButton) buyTab.findViewById(R.id.btn_tab_bottom_buy))
                        .setImageResource(R.drawable.tab_buy_pressed);
                tvTabBuy.setTextColor(getResources().getColor(
                    R.color.main_tab_text_pressed));
                if (buyFragment == null) {
                    buyFragment = new BuyCartFragment();
                    transaction.add(R.id.id_content, buyFragment);
                } else {
                    transaction.show(buyFragment);
                }
                break;
		case 2:
			((ImageButton) sellTab.findViewById(R.id.btn_tab_bottom_contact))
					.setImageResource(R.drawable.tab_sell_pressed);
			tvTabSell.setTextColor(getResources().getColor(
					R.color.main_tab_text_pressed));
			if (sellFragment == null) {
				sellFragment = new SellTabFragment();
				transaction.add(R.id.id_content, sellFragment);
			} else {
				transaction.show(sellFragment);
			}
			break;
		case 3:
			((ImageButton) settingTab.findViewById(R.id.btn_tab_bottom_setting))
					.setImageResource(R.drawable.tab_me_pressed);
			tvTabSetting.setTextColor(getResources().getColor(
					R.color.main_tab_text_pressed));
			if (settingFragment == null) {
				// On the first visit the pending-message flag travels to the fragment in its
				// arguments. The listener lets the fragment hide the bar dot and clear the flag
				// later.
				Log.e("mTab04", "如果SettingFragment为空，则创建一个并添加到界面上");
				Log.e("mTab04", "" + hasNewMessage);
				settingFragment = new MeFragment();
				Bundle bundle = new Bundle();
				bundle.putBoolean("flag", hasNewMessage);
				settingFragment.setArguments(bundle);
				settingFragment.setBadgeListener(new MeFragment.BadgeListener() {
					@Override
					public void clearBadge() {
						newMessageDot.setVisibility(View.GONE);
						hasNewMessage = false;
					}
				});
				// The flag is cleared once handed over, so the next visit shows no dot unless a
				// new message arrives first.
				hasNewMessage = false;
				transaction.add(R.id.id_content, settingFragment);
			} else {
				Log.e("mTab04", "如果SettingFragment不为空，则直接将它显示出来");
				Log.e("mTab04", "" + hasNewMessage);
				// An existing fragment gets the flag directly, and the badge listener is replaced
				// on each visit.
				settingFragment.setRedDotVisible(hasNewMessage);
				settingFragment.setBadgeListener(new MeFragment.BadgeListener() {
					@Override
					public void clearBadge() {
						newMessageDot.setVisibility(View.GONE);
						hasNewMessage = false;
					}
				});
				hasNewMessage = false;
				transaction.show(settingFragment);
			}
			break;
		}
		// The hide, add and show steps all take effect together when this commit runs.
		transaction.commit();
	}

	/**
	 * 隐藏所有的Fragment
	 *
	 */
	@SuppressLint("NewApi")
	private void hideFragments(FragmentTransaction transaction) {
		// Only fragments already created are hidden; a null field means that tab was never added.
		if (homeFragment != null) {
			transaction.hide(homeFragment);
		}
		if (purchaseFragment != null) {
			transaction.hide(purchaseFragment);
		}
		if (sellFragment != null) {
			transaction.hide(sellFragment);
		}
        if (settingFragment != null) {
            transaction.hide(settingFragment);
        }
        if (buyFragment != null) {
            transaction.hide(buyFragment);
        }
	}

    /**
	 * 切换tab时，重置Tab状态
	 *
	 */
	private void resetTabs() {
		((ImageButton) homeTab.findViewById(R.id.btn_tab_bottom_weixin))
				.setImageResource(R.drawable.tab_home_normal);
		((ImageButton) purchaseTab.findViewById(R.id.btn_tab_bottom_friend))
				.setImageResource(R.drawable.tab_pur_normal);
		((ImageButton) buyTab.findViewById(R.id.btn_tab_bottom_buy))
            .setImageResource(R.drawable.tab_buy_normal);
		((ImageButton) sellTab.findViewById(R.id.btn_tab_bottom_contact))
				.setImageResource(R.drawable.tab_sell_normal);
		((ImageButton) settingTab.findViewById(R.id.btn_tab_bottom_setting))
				.setImageResource(R.drawable.tab_me_normal);
		// Text colours are reset together with the icons, so showTab only has to apply the pressed
		// state to one tab.
		tvTabHome.setTextColor(getResources().getColor(R.color.main_tab_text));
		tvTabPurchase.setTextColor(getResources().getColor(
				R.color.main_tab_text));
        tvTabBuy.setTextColor(getResources().getColor(
            R.color.main_tab_text));
		tvTabSell.setTextColor(getResources().getColor(
				R.color.main_tab_text));
		tvTabSetting.setTextColor(getResources().getColor(
				R.color.main_tab_text));
	}

    ApkUpdater updateManager;

    /**
     * The network fetch runs off the main thread. On success updateHandler is always messaged, so
     * the dialog decision is made on the main thread. If anything throws, nothing is sent and no
     * dialog appears.
     */
    private void checkUpdate() {
        new Thread() {
            @Override
            public void run() {
                try {
                    // The updater kept here is used later by updateHandler and downloadApk.
                    updateManager = new ApkUpdater(MainTabActivity.this);
                    updateInfo = updateManager.fetchVersionInfo();
                    updateHandler.sendEmptyMessage(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    private void showUpdateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(updateInfo.getContent());
        // The dialog cannot be cancelled and has only a confirm button, so it stays up until the
        // user accepts.
        builder.setCancelable(false);
        builder.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The stored update state is cleared before the storage check, whether or
                        // not the download can start.
                        PrefsHelper.clearUpdate(MainTabActivity.this);
                        boolean sdCardExist = Environment.getExternalStorageState()
                                .equals(android.os.Environment.MEDIA_MOUNTED);
                        if (sdCardExist){
                            downloadApk(updateInfo.getDownUrl());
                        } else {
                            Toast.makeText(MainTabActivity.this, "SD卡不可用，请插入SD卡", Toast.LENGTH_SHORT).show();
                        }

                    }
                });

        builder.create().show();
    }

    void downloadApk(String url) {
        // A horizontal progress dialog starts at 0 and ignores back presses and outside touches.
        // It goes to the updater together with updateHandler.
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setTitle("正在下载");
        progressDialog.setMessage("请稍候...");
        progressDialog.setProgress(0);
        progressDialog.show();
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        updateManager.downloadApk(url, progressDialog, updateHandler);
    }

    @SuppressLint("HandlerLeak")
    private Handler updateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Any message triggers this check, whatever its fields. updateManager must already be
            // set by checkUpdate.
            if (updateManager.hasNewVersion()) {
                showUpdateDialog();
            }
        }
    };

    @SuppressWarnings("static-access")
    public void loadCartCount(String userId, String token) {
        // Posts the user id and token to the cart list endpoint. The number of returned items
        // drives the badge.
        HttpClient2.post(ApiUrls.shoppingCartList, RequestParams.build(userId, token), new UniversalCallback<BuyCartModel>(this) {
            public void onCartLoaded(BuyCartModel data) {
                Log.e("result", data.toString());
                cartItems = data.getData();
                // A null or empty list hides the badge with INVISIBLE. Otherwise the badge shows
                // the item count, so three items display "3".
                if (cartItems != null) {
                    if (cartItems.size() == 0) {
                        cartBadge.setVisibility(View.INVISIBLE);
                    } else {
                        cartBadge.setVisibility(View.VISIBLE);
                        tvHomeNum.setText(cartItems.size()+"");
                    }
                } else {
                    cartBadge.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onError(Throwable error, boolean isOnCallback) {
                super.onError(error, isOnCallback);
            }

            @Override
            public void onSuccess(BuyCartModel t) {
                // Success delegates to onCartLoaded; errors get only the base callback's handling.
                onCartLoaded(t);
            }
        });
    }

	@Override
	public void initViews() {
        // The activity is registered in the application's activity lists before its views are
        // built.
        MApplication.getInstance().addPendingActivity(this);
        MApplication.getInstance().addLoginActivity(this);

		// Linear
		homeTab = (LinearLayout) findViewById(R.id.id_tab_bottom_weixin);
		purchaseTab = (LinearLayout) findViewById(R.id.id_tab_bottom_friend);
		buyTab = (RelativeLayout) findViewById(R.id.id_tab_bottom_buy);
        cartBadge = (RelativeLayout) findViewById(R.id.re_me_dian);
        newMessageDot = (ImageView) findViewById(R.id.iv_home_bar);
		sellTab = (LinearLayout) findViewById(R.id.id_tab_bottom_contact);
		settingTab = (RelativeLayout) findViewById(R.id.id_tab_bottom_setting);
		// TextView
		tvTabHome = (TextView) findViewById(R.id.tv_tab_bottom_weixin);
		tvTabPurchase = (TextView) findViewById(R.id.tv_tab_bottom_friend);
        tvTabBuy = (TextView) findViewById(R.id.tv_tab_bottom_buy);
        tvHomeNum = (TextView) findViewById(R.id.tv_home_num);
		tvTabSell = (TextView) findViewById(R.id.tv_tab_bottom_contact);
		tvTabSetting = (TextView) findViewById(R.id.tv_tab_bottom_setting);
		// 获取FragentManager实例
		fragmentManager = getFragmentManager();
		// Tab切换显示效果
		showTab(0);
        // The update check runs only when a connection is present at startup.
        if (ConnectionChecker.isConnected(this)) {
            checkUpdate();
        }

		// The listener added here is removed in onDestroy.
		connectionListener = new ConnectionListener();
		EMChatManager.getInstance().addConnectionListener(connectionListener);
	}

	/**
	 * Receives messages posted from onEvent and switches on arg1: 0 for a live message, 1 for
	 * offline messages.
	 */
	public Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.arg1) {
			case 0:
				hasNewMessage = true;
				if (settingFragment !=null){
					settingFragment.setRedDotVisible(hasNewMessage);
				}
				newMessageDot.setVisibility(View.VISIBLE);
				Log.e("mTab04", "处理在线消息");
				Log.e("mTab04", "" + hasNewMessage);
				break;
			case 1:
				Log.e("mTab04", "处理离线消息");
				// The offline case lights only the bar dot and leaves an existing me fragment's
				// red dot unchanged.
				hasNewMessage = true;
				Log.e("mTab04", "" + hasNewMessage);
				newMessageDot.setVisibility(View.VISIBLE);
				break;
			}

		}
	};

	@Override
	public void initData() {

	}

	@Override
	public void bindListeners() {
		// All five tabs route to onClick, which maps each view id to a tab index.
		homeTab.setOnClickListener(this);
		purchaseTab.setOnClickListener(this);
		buyTab.setOnClickListener(this);
		sellTab.setOnClickListener(this);
		settingTab.setOnClickListener(this);
	}

	@Override
	public int getLayoutId() {
		return R.layout.fragment_main;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.id_tab_bottom_weixin: // 主页
			// A click on the tab that is already selected does nothing.
			if (currentTab != 0) {
				showTab(0);
				currentTab = 0;
			}
			break;
		case R.id.id_tab_bottom_friend: // 采购货源页
			if (currentTab != 1) {
				showTab(1);
				currentTab = 1;
			}
			break;
            case R.id.id_tab_bottom_buy:
                // Rapid repeat taps on the cart tab are dropped before anything else runs.
                if(ViewUtils.isFastClick())
                    return;
                if (currentTab != 4) {
                // A broadcast is sent before the cart fragment is shown.
                Intent intent = new Intent("com.galtavex.buy");
                Log.e("","123");
                sendBroadcast(intent);


                showTab(4);
                currentTab = 4;
            }
            break;
		case R.id.id_tab_bottom_contact: // 卖货页
			if (currentTab != 2) {
				showTab(2);
				currentTab = 2;
			}
			break;
		case R.id.id_tab_bottom_setting: // 我的页
			// The bar dot is hidden on every click of the me tab, even when that tab is already
			// selected.
			newMessageDot.setVisibility(View.GONE);
			if (currentTab != 3) {
				showTab(3);
				currentTab = 3;
			}
			break;
		}
	}

	@Override
	public void onEvent(EMNotifierEvent event) {
		switch (event.getEvent()) {
		case EventNewMessage: {
			// Each event is notified and then turned into a Message with arg1 set, so the UI
			// changes happen in messageHandler.
			EMMessage message = (EMMessage) event.getData();
			// 提示新消息
			DemoHelper.getInstance().getNotifier().onNewMsg(message);
			// Message.obtain takes a message from the shared pool instead of allocating a new one.
			Message msg = Message.obtain();
			msg.arg1 = 0;
			messageHandler.sendMessage(msg);
			break;
		}
		case EventOfflineMessage: {
			List<EMMessage> messages = (List<EMMessage>) event.getData();
			DemoHelper.getInstance().getNotifier().onNewMesg(messages);
			Message msg = Message.obtain();
			msg.arg1 = 1;
			messageHandler.sendMessage(msg);
			break;
		}
		default:
			break;
		}
	}

	/**
	 * The body is empty and does not call super, so nothing is put into outState.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}

    private long lastBackPressTime = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
            // lastBackPressTime starts at 0, so the first press always shows the toast. A second
            // press within 2000 ms finishes and exits the process. With presses at 0 and 1500 ms
            // the app exits; with presses at 0 and 2500 ms the toast shows again.
            if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                Toast.makeText(getApplicationContext(), "再按一次退出万向会员店", Toast.LENGTH_SHORT).show();
                lastBackPressTime = System.currentTimeMillis();

            } else {
                finish();
                System.exit(0);

            }
			// Back is consumed in both branches, so the default handling never runs.
			return true;

		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the connection listener added in initViews.
		EMChatManager.getInstance().removeConnectionListener(connectionListener);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Undoes the pushActivity and registerEventListener calls made in onResume.
		DemoHelper.getInstance().popActivity(this);
		EMChatManager.getInstance().unregisterEventListener(this);
	}

	/**
	 * Handles chat disconnections only; onConnected does nothing.
	 */
	public class ConnectionListener implements EMConnectionListener {
		@Override
		public void onConnected() {

		}

		@Override
		public void onDisconnected(final int error) {
			// The callback may arrive off the UI thread, so the work is posted to it.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// Both codes take the same path: log out and close any open chat screen. Other
					// codes are ignored.
					if (error == -1023) {
						// 帐号已被移除
						DemoHelper.getInstance().logout(true, null);
						if (ChatActivity.activityInstance != null) {
							ChatActivity.activityInstance.finish();
						}
						
					} else if (error == -1014) {
						// 帐号在其他设备登录
						DemoHelper.getInstance().logout(true, null);
						if (ChatActivity.activityInstance != null) {
							ChatActivity.activityInstance.finish();
						}
					}
				}
			});
		}
	}

	@Override
	public void onResume() {
		super.onResume();
        // The receiver registered here is unregistered in onPause.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.galtavex.buy008");
        intentFilter.addAction("com.galtavex.buy009");
        registerReceiver(actionReceiver, intentFilter);
        // The cart count is refreshed on every resume.
        loadCartCount(userId, token);
		DemoHelper.getInstance().pushActivity(this);
		EMChatManager.getInstance().registerEventListener(
				this,
				new EMNotifierEvent.Event[] {
						EMNotifierEvent.Event.EventNewMessage,
						EMNotifierEvent.Event.EventOfflineMessage });

	}

    @Override
    public void onPause() {
        super.onPause();
        unregisterReceiver(actionReceiver);
    }
}
