/*
 * Shows a paged list of goods for return, narrowed by five filters (book name, grade, subject,
 * volume, version), and shows the number of return-cart entries on a header button. Each goods
 * request goes through loadReturnGoods with the current filter ids and a page number. Its callback
 * replaces the list when pageNumber is 1, appends otherwise, and drops replies for pages above
 * pageNumber. Page 1 is requested from onResume, a "com.galtavex.return" broadcast, pull-down and
 * every filter choice; later pages come from pull-up and from the scroll stopping on the last row.
 * Filter options are fetched by dataLoader off the UI path and passed back through handleResponse
 * to messageHandler, which fills the popup grid.
 */
package com.galtavex.dealer.ui.afterSales;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.galtavex.dealer.R;
import com.galtavex.dealer.adapter.PopMenuAdapter;
import com.galtavex.dealer.adapter.ReturnGoodsAdapter;
import com.galtavex.dealer.base.BaseActivity;
import com.galtavex.dealer.model.MenuModel;
import com.galtavex.dealer.model.ReturnGoodsModel;
import com.galtavex.dealer.model.ReturnModel;
import com.galtavex.dealer.model.ReturnModelNew;
import com.galtavex.dealer.network.HttpClient2;
import com.galtavex.dealer.network.inteface.UniversalCallback;
import com.galtavex.dealer.utils.ApiUrls;
import com.galtavex.dealer.utils.HttpUtil;
import com.galtavex.dealer.utils.TaskExecutor;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 退货商品列表
 *
 */
public class ReturnGoodsActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Arrow icons beside each filter label: resetArrows turns all five down and onClick turns the
	 * tapped one up. emptyIcon becomes the list's empty view when a goods reply has no data.
	 */
	private ImageView arrowGrade, arrowBookName, arrowSubject;
	private ImageView arrowVolume, arrowVersion, emptyIcon;
	private TextView subjectText;
	private TextView gradeText;
	private TextView bookNameText;
	private TextView anchorLine;
	private TextView volumeText;
	private TextView versionText;
	private TextView returnCartButton;

	/**
	 * Rebuilt on every filter tap by showFilterPopup and null until the first one, hence the null
	 * checks before dismiss.
	 */
	private PopupWindow popupWindow;
	private GridView popupGrid;
	private PopMenuAdapter menuAdapter;
	/**
	 * Options of the open popup: a new empty list for each popup, filled by messageHandler with a
	 * 全部 entry of id "0" first, then the server's items.
	 */
	private List<MenuModel> menuItems;
	private ReturnGoodsAdapter returnAdapter;
	/**
	 * Rows shown by returnAdapter: replaced by the reply's list on page 1 and appended to on later
	 * pages.
	 */
	private List<ReturnGoodsModel.DataBean> goodsList;
	private PullToRefreshListView pullToRefreshListView;

	/**
	 * Return-cart entries from the last loadReturnCount reply; only their count is used.
	 */
	private List<ReturnModel.ResultsBean> results;


	// 网络请求参数
	private String bookId = "0";
    /**
     * These filter ids, and bookId above, start as "0", the id of the 全部 option. Every goods
     * request passes all of them, so choices in different filters combine.
     */
    private String gradeId = "0";
    private String subjectId = "0";
    private String volumeId = "0";
	private String versionId = "0";
	private String statusId = "1";

	/**筛选*/
	private int filterType;

	// 分页
	private int pageNumber = 1;
	/**
	 * pageNumber is the page most recently asked for and the one the goods callback compares
	 * against; lastPage mirrors it and is what scroll load-more advances. Every reload to page 1
	 * resets both together.
	 */
	private int lastPage = 1;
	/** True while a goods request is under way: scrolling or pulling up then asks for nothing more. */
	private boolean loading;

	@Override
	public void initViews() {
		setupTopBar(true,"退货列表");
		initListViews();
	}

	@Override
	public void initData() { }

	@Override
	public void bindListeners() {
		// The views come from initListViews; these calls throw if it has not run first.
		gradeText.setOnClickListener(this);
		bookNameText.setOnClickListener(this);
		subjectText.setOnClickListener(this);
		volumeText.setOnClickListener(this);
		versionText.setOnClickListener(this);
		returnCartButton.setOnClickListener(this);
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_return_goods;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		// Any open popup is closed before the tap is handled, so tapping another filter replaces
		// it instead of stacking a second window.
		if (popupWindow != null)
			popupWindow.dismiss();

		switch (id) {
		case R.id.Tv_bookname: // 书名
			// filterType is set before showFilterPopup because that method starts dataLoader,
			// which reads it to choose the options URL, and the grid's item click reads it to
			// choose which id to set.
			filterType = 1;
			showFilterPopup();
			// All arrows go down first, so only the tapped filter shows the up arrow.
			resetArrows();
			arrowBookName.setImageResource(R.drawable.icon_main_buy_up);
			break;

		case R.id.Tv_grade: // 年级
			filterType = 2;
			showFilterPopup();
			resetArrows();
			arrowGrade.setImageResource(R.drawable.icon_main_buy_up);
			break;

		case R.id.tv_subject: // 学科
			filterType = 3;
			showFilterPopup();
			resetArrows();
			arrowSubject.setImageResource(R.drawable.icon_main_buy_up);
			break;

		case R.id.tv_pressed: // 版本
			filterType = 5;
			showFilterPopup();
			resetArrows();
			arrowVersion.setImageResource(R.drawable.icon_main_buy_up);
			break;

		case R.id.tv_subjecton: // 册次
			filterType = 4;
			showFilterPopup();
			resetArrows();
			arrowVolume.setImageResource(R.drawable.icon_main_buy_up);
			break;

		case R.id.tv_return_button_go: // 退货车
			startActivity(new Intent(this, ReturnCartActivity.class));
			break;

		// tv_pop is the close label inside the popup layout, whose clicks showFilterPopup routes
		// here; the check above has already dismissed the window.
		case R.id.tv_pop:
			popupWindow.dismiss();
			break;
		}
	}

	@Override
    public void onPause() {
        super.onPause();
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
		// While paused, no refresh broadcast reaches the list; the next onResume reloads page 1
		// anyway.
		unregisterReceiver(refreshReceiver);

    }

	/**
	 * Reloads from page 1, which replaces the list, and registers refreshReceiver. onPause
	 * unregisters it, so each register is matched by exactly one unregister.
	 */
	@Override
	public void onResume() {
		// 根据最新的筛选项加载数据
		pageNumber = 1;
		// Keeping lastPage equal to pageNumber makes the next scroll load-more ask for page 2.
		lastPage = pageNumber;
		loadReturnGoods(userId, token, bookId, gradeId, subjectId,
				versionId, volumeId, "" + pageNumber);

		// 加载退货车数量
		loadReturnCount(userId, token);

		// 注册广播接收器
		IntentFilter intentFilter = new IntentFilter("com.galtavex.return");
		registerReceiver(refreshReceiver, intentFilter);

		super.onResume();
	}

	/**
	 * 初始化视图组件
	 */
	private void initListViews() {
		// 内容栏
		bookNameText = (TextView) findViewById(R.id.Tv_bookname);
		gradeText = (TextView) findViewById(R.id.Tv_grade);
		subjectText = (TextView) findViewById(R.id.tv_subject);
		volumeText = (TextView) findViewById(R.id.tv_subjecton);
		versionText = (TextView) findViewById(R.id.tv_pressed);
		anchorLine = (TextView) findViewById(R.id.ly_line);
		returnCartButton = (TextView) findViewById(R.id.tv_return_button_go);

		emptyIcon = (ImageView) findViewById(R.id.icon_me_buy_no1);
		arrowBookName = (ImageView) findViewById(R.id.iv_main_pur_down1);
		arrowGrade = (ImageView) findViewById(R.id.iv_main_pur_down2);
		arrowSubject = (ImageView) findViewById(R.id.iv_main_pur_down3);
		arrowVolume = (ImageView) findViewById(R.id.iv_main_pur_down4);
		arrowVersion = (ImageView) findViewById(R.id.iv_main_pur_down5);

		// 退货列表
		goodsList = new ArrayList<>();
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.li_main_purchase);
		// returnAdapter receives its rows through setData in the goods callback.
		returnAdapter = new ReturnGoodsAdapter(this);

		/* 设置列表视图的适配器 */
		pullToRefreshListView.setAdapter(returnAdapter);
		// BOTH enables the header and the footer: pulling down restarts at page 1, pulling up asks
		// for the next page.
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);// 设置上拉和下拉都可刷新;
		setLoadingLabels();

		/* 为列表视图注册分页监听器 */
		pullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						Log.e("TAG", "onPullDownToRefresh");
						/* 下拉刷新 */
						goodsList.clear();
						pageNumber = 1;
						lastPage = pageNumber;
						if (goodsList.size() == 0) {
							loadReturnGoods(userId, token, bookId, gradeId, subjectId,
									versionId, volumeId, "" + pageNumber);
						}
						// RefreshTask closes the pull header about a second later, whether or not
						// the reply has come.
						new RefreshTask().execute();

					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						Log.e("TAG", "onPullUpToRefresh");
						/* 上拉加载 */
						// A request still under way brings the next rows; none is asked for again.
						if (loading) {
							new RefreshTask().execute();
							return;
						}
						// Example: with pages 1 and 2 loaded, pull-up sets pageNumber and lastPage
						// to 3 and requests "3".
						pageNumber += 1;
						lastPage = pageNumber;
						loadReturnGoods(userId, token, bookId, gradeId, subjectId,
								versionId, volumeId, "" + pageNumber);
						new RefreshTask().execute();

					}
				});

		// 为列表视图添加滚动监听器
		pullToRefreshListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			// 列表滚动状态改变时调用
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				synchronized (this) {
					// Nothing more is asked for while a request is under way.
					if (scrollState == SCROLL_STATE_IDLE && !loading) {
						// Load-more fires when the scroll comes to rest with the last item on
						// screen.
						if (view.getLastVisiblePosition() == view.getCount() - 1) {
							/* 底部加载 */
							Log.e("LOADMORE==========", "loading...");
							// lastPage is advanced first and then copied into pageNumber; from 2,
							// both become 3 and page "3" is requested.
							lastPage = lastPage + 1;
							pageNumber = lastPage;
							loadReturnGoods(userId, token, bookId, gradeId, subjectId,
									versionId, volumeId, "" + pageNumber);
						}
					}
				}
			}
			// 列表滚动时调用
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
	}

	/**
	 * 设置刷新时的提示语
	 */
	private void setLoadingLabels(){

		// The (true, false) proxy changes only the pull-down header's labels; the (false, true)
		// proxy changes only the pull-up footer's.
		ILoadingLayout headerProxy = pullToRefreshListView
				.getLoadingLayoutProxy(true, false);
		headerProxy.setPullLabel("下拉刷新...");
		headerProxy.setRefreshingLabel("正在载入...");
		headerProxy.setReleaseLabel("放开刷新...");

		ILoadingLayout footerProxy = pullToRefreshListView
				.getLoadingLayoutProxy(false, true);
		footerProxy.setPullLabel("上拉刷新...");
		footerProxy.setRefreshingLabel("正在载入...");
		footerProxy.setReleaseLabel("放开刷新...");
	}

	/**
	 * 显示弹出菜单的方法"showFilterPopup"
	 */
	private void showFilterPopup() {
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.popuplayout3, null);
		// A new window and view are built on each call; onClick has already dismissed the previous
		// one.
		popupWindow = new PopupWindow(view);
		popupWindow.setWidth(LayoutParams.MATCH_PARENT);
		popupWindow.setHeight(LayoutParams.MATCH_PARENT);

		popupGrid = (GridView) view.findViewById(R.id.lvGroup);
		// The grid starts empty. Options arrive later through dataLoader and messageHandler, which
		// add them to this list and notify menuAdapter.
		menuItems = new ArrayList<>();

		menuAdapter = new PopMenuAdapter(this, menuItems);
		popupGrid.setAdapter(menuAdapter);

		// 加载商品细分筛选项
		TaskExecutor.getInstance().execute(dataLoader);
		
		((TextView) view.findViewById(R.id.tv_pop)).setOnClickListener(this);

		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// Shown below the anchorLine view.
		popupWindow.showAsDropDown(anchorLine);

		popupGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Turns the up arrow that onClick set back down once a choice is made.
				resetArrows();

				// filterType still holds the filter that opened this popup, since each filter tap
				// sets it and then builds a new popup.
				switch (filterType) {
					case 1:
						// Choosing 全部 gives id "0", which restores the default label; any other id
						// shows the option's title.
						bookId = menuItems.get(position).getId();
						if ("0".equals(bookId)) {
							bookNameText.setText("书名");
							bookId = "0";
						} else {
							bookNameText.setText(menuItems.get(position)
									.getTitle());
						}
						// Each choice restarts paging: counters back to 1, old rows cleared, and
						// page 1 requested with all current ids.
						pageNumber = 1;
						lastPage = pageNumber;
						goodsList.clear();
						loadReturnGoods(userId, token, bookId, gradeId, subjectId,
								versionId, volumeId, "" + pageNumber);

						break;

					case 2:
						// Example: a grade option with id "7" sets gradeId to "7" and the grade
						// label to its title, then reloads page 1 with the other four ids
						// unchanged.
						gradeId = menuItems.get(position).getId();

						if ("0".equals(gradeId)) {
							gradeText.setText("年级");
							gradeId = "0";
						} else {
							gradeText.setText(menuItems.get(position).getTitle());
						}
						pageNumber = 1;
						lastPage = pageNumber;
						goodsList.clear();
						loadReturnGoods(userId, token, bookId, gradeId, subjectId,
								versionId, volumeId, "" + pageNumber);
						break;

					case 3:
						subjectId = menuItems.get(position).getId();
						if ("0".equals(subjectId)) {
							subjectText.setText("学科");
							subjectId = "0";
						} else {
							subjectText.setText(menuItems.get(position)
									.getTitle());
						}
						pageNumber = 1;
						lastPage = pageNumber;
						goodsList.clear();
						loadReturnGoods(userId, token, bookId, gradeId, subjectId,
								versionId, volumeId, "" + pageNumber);
						break;

					case 4:
						volumeId = menuItems.get(position).getId();
						if ("0".equals(volumeId)) {
							volumeText.setText("册次");
							volumeId = "0";
						} else {
							volumeText.setText(menuItems.get(position)
									.getTitle());
						}
						pageNumber = 1;
						lastPage = pageNumber;
						goodsList.clear();
						loadReturnGoods(userId, token, bookId, gradeId, subjectId,
								versionId, volumeId, "" + pageNumber);
						break;

					case 5:
						versionId = menuItems.get(position).getId();
						if ("0".equals(versionId)) {
							versionText.setText("版本");
							versionId = "0";
						} else {
							versionText.setText(menuItems.get(position)
									.getTitle());
						}
						pageNumber = 1;
						lastPage = pageNumber;
						goodsList.clear();
						loadReturnGoods(userId, token, bookId, gradeId, subjectId,
								versionId, volumeId, "" + pageNumber);
						break;

				}
				if (popupWindow != null)
					popupWindow.dismiss();
			}
		});
	}

	/**
	 * 将筛选项的箭头图标恢复为收起状态的方法"resetArrows"
	 */
	private void resetArrows() {
		arrowBookName.setImageResource(R.drawable.icon_main_buy_down);
		arrowGrade.setImageResource(R.drawable.icon_main_buy_down);
		arrowSubject.setImageResource(R.drawable.icon_main_buy_down);
		arrowVolume.setImageResource(R.drawable.icon_main_buy_down);
		arrowVersion.setImageResource(R.drawable.icon_main_buy_down);
	}

	/**
	 * 下拉刷新异步任务"RefreshTask"
	 *
	 */
	private class RefreshTask extends AsyncTask<Void, Void, Void>{

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Only a delay: after about a second, onPostExecute calls onRefreshComplete on the
				// UI thread to close the header or footer. An interrupt ends the wait early and
				// the refresh still completes.
				Thread.sleep(1000);
			} catch (InterruptedException e) {}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			pullToRefreshListView.onRefreshComplete();
		}
	}

	/**
	 * 退货数量加载器
	 */
	public void loadReturnCount(String uid, String key) {
		// GET with the user's id and key. The reply's results list gives the count on the
		// return-cart button: three results show 退货车(3), and missing data or results show the
		// plain label.
		HttpClient2.get(ApiUrls.returnCartList, QueryParams.userParams(uid, key), new UniversalCallback<ReturnModelNew>(this) {
			public void handleReturnCount(ReturnModelNew response) {
				Log.e("result",response.toString());
				if (response.getData() != null) {
					results = response.getData().getResults();
					if (results != null) {
						returnCartButton.setText("退货车(" + results.size() + ")");
					}else {
						returnCartButton.setText("退货车");
					}
				} else {
					returnCartButton.setText("退货车");
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				super.onError(ex, isOnCallback);
			}

			@Override
			public void onSuccess(ReturnModelNew result) {
				handleReturnCount(result);
			}
		});
	}

	/**
	 * 退货商品加载器
	 */
	public void loadReturnGoods(String uid, String key, String bookId,
								String gradeId, String curriculumId, String versionId,
								String volumeId, String page) {
		// Set before the request goes out and cleared in the callback's onFinished. Pull-up and
		// scroll load-more check it, while page-1 reloads are sent regardless.
		loading = true;
		HttpClient2.post(ApiUrls.returnGoodsList, QueryParams.returnGoodsParams(uid, key, bookId, gradeId, curriculumId,
				versionId, volumeId, page), new UniversalCallback<ReturnGoodsModel>(this) {
			public void handleReturnGoods(ReturnGoodsModel response) {

				// super.onSuccess runs first, before the stale-page check and the list update.
				super.onSuccess(response);
				Log.e("result",response.toString());
				// A filter, pull-down or reload went back to page 1 after this later page was asked
				// for: its rows belong to the list before, so they are dropped.
				if (Integer.parseInt(page) > pageNumber) {
					new RefreshTask().execute();
					return;
				}
				if (response.getData() != null) {
					if (pageNumber == 1) {
						// On page 1 the reply's list replaces goodsList, so rows from before a
						// reload or filter change are gone.
						goodsList = response.getData();
					} else {
						goodsList.addAll(response.getData());
						// Code "2" shows the server message as a toast only on pages after the
						// first. There is no such page, so the counters go back to the last page
						// shown and the next load-more asks for this page again.
						if (response.getCode() == 2) {
							Toast.makeText(ReturnGoodsActivity.this, response.getMsg(), Toast.LENGTH_SHORT).show();
							pageNumber = pageNumber - 1;
							lastPage = pageNumber;
						}
					}
					returnAdapter.setData(goodsList);
					returnAdapter.notifyDataSetChanged();
				} else {
					// With no data, page 1 is emptied and emptyIcon is set as the empty view; on
					// later pages the rows already shown stay.
					if (pageNumber == 1) {
						goodsList.clear();
					}
					pullToRefreshListView.setEmptyView(emptyIcon);
					returnAdapter.notifyDataSetChanged();
				}
				// Closes any pull indicator still showing, after about a second.
				new RefreshTask().execute();
			}
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				super.onError(ex, isOnCallback);
				Log.e("result",""+isOnCallback);
				// The pull indicator is closed on failure too.
				new RefreshTask().execute();
			}

			@Override
			public void onFinished() {
				loading = false;
			}

			@Override
			public void onSuccess(ReturnGoodsModel result) {
				handleReturnGoods(result);
			}
		});
	}

	/**
	 * 接口返回数据处理器
	 */
	private Runnable dataLoader = new Runnable() {
		public void run() {
			// Started through TaskExecutor by showFilterPopup; its results reach the grid only as
			// messageHandler messages.
			Bundle params = new Bundle();
			params.putString("uid", userId);
			params.putString("key", token);

			String responseStr = null;
			// 筛选类型：1——书名，2——年级，3——学科，4——册次，5——版本
			try {
				switch (filterType) {
					case 1:
						// 书名数据请求
						responseStr = HttpUtil.request(ApiUrls.bookNameList,
								params);
						break;

					case 2:
						// 年级数据请求
						responseStr = HttpUtil.request(ApiUrls.gradeList,
								params);
						break;

					case 3:
						// 学科数据请求
						responseStr = HttpUtil.request(
								ApiUrls.disciplineList, params);
						break;

					case 4:
						// 册次数据请求
						responseStr = HttpUtil.request(
								ApiUrls.measureList, params);
						break;

					case 5:
						// 版本数据请求
						responseStr = HttpUtil.request(ApiUrls.pressList,
								params);
						break;
				}
				JSONObject resultJson = new JSONObject(responseStr);
				handleResponse(resultJson);
			} catch (Exception e) {
				// Any failure, from the request or from the JSON parse, becomes a what-2 message
				// carrying a timeout text.
				Message msg = new Message();
				msg.what = 2;
				msg.obj = "网络连接超时";
				messageHandler.sendMessage(msg);
			}
		}
	};

	/**
	 * 状态码处理的方法"handleResponse"
	 */
	public void handleResponse(JSONObject resultJson) {

		try {
			// A reply without "code", or with a code not listed below, sends no message.
			if (resultJson.has("code")) {
				int responseCode = resultJson.getInt("code");
				Message msg = Message.obtain();
				switch (responseCode) {
					case 0:
						msg.what = 0;
						// Code 0 passes the "data" field as a string, which messageHandler parses
						// as a JSON array; the other codes pass "msg".
						msg.obj = resultJson.getString("data");
						messageHandler.sendMessage(msg);
						break;

					case 1:
						msg.what = 1;
						msg.obj = resultJson.getString("msg");
						messageHandler.sendMessage(msg);
						break;
					case 2:
						msg.what = 2;
						msg.obj = resultJson.getString("msg");
						messageHandler.sendMessage(msg);
						break;

					case 3:
						msg.what = 3;
						msg.obj = resultJson.getString("msg");
						messageHandler.sendMessage(msg);
						break;

					case 99:
						msg.what = 99;
						msg.obj = resultJson.getString("msg");
						messageHandler.sendMessage(msg);
						break;
				}
			}
		} catch (JSONException e) { e.printStackTrace(); }
	}

	/**
	 * 消息处理器
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only what values 0 and 99 have a case here; messages with other values arrive and
			// change nothing.
			switch (msg.what) {
				case 0:
					String data = (String) msg.obj;
					try {
						JSONArray subObject = new JSONArray(data);
						// The 全部 entry with id "0" goes first, so grid position 0 clears the
						// filter. Example: data [{"id":"3","name":"A"}] gives two options, 全部 with
						// "0" and A with "3".
						MenuModel item = new MenuModel("0", "全部");
						menuItems.add(item);

						for (int i = 0; i < subObject.length(); i++) {
							JSONObject jsonObject = subObject.getJSONObject(i);

							MenuModel itemData = new MenuModel(
									jsonObject.getString("id"),
									jsonObject.getString("name"));
							menuItems.add(itemData);
						}
						menuAdapter.notifyDataSetChanged();
						Log.e("dd","ddd"+menuItems.size());
					} catch (JSONException e) { e.printStackTrace(); }
					break;

				case 99:
					// 通知重新登录
					Intent intent = new Intent("com.galtavex.dealer.login");
					// Code 99 sends the login action as a broadcast; this screen changes nothing
					// else.
					ReturnGoodsActivity.this.sendBroadcast(intent);
					break;
			}
		}
	};

	/**
	 * A broadcast reloads page 1 with the current filters and refreshes the cart count: the same
	 * loads as onResume, without registering again.
	 */
	BroadcastReceiver refreshReceiver = new BroadcastReceiver()
	{
		public void onReceive(Context context, Intent intent) {
			// 根据最新的筛选项加载数据，从第一页起
			pageNumber = 1;
			lastPage = pageNumber;
			loadReturnGoods(userId, token, bookId, gradeId, subjectId,
					versionId, volumeId, "1");

			// 加载退货车数量
			loadReturnCount(userId, token);

		}
	};
}
