/*
 * Shows a paged list of sell listings under six dropdown filters, with pull-to-refresh in both
 * directions. List and menu requests run on TaskExecutor threads and post their results to two
 * Handlers. The Handlers parse the JSON on the thread that built the fragment and update the
 * adapters there. The filter ids and page counters are fields that the request Runnables read when
 * they run, so callers must set them before queuing a request. Choosing a filter, pulling down or
 * resuming clears the list and reloads page 1; pulling up or scrolling to the end appends the next
 * page.
 */
package com.galtavex.dealer.ui;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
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
import com.galtavex.dealer.adapter.SellListAdapter;
import com.galtavex.dealer.model.MenuModel;
import com.galtavex.dealer.model.SellModel;
import com.galtavex.dealer.session.PrefsHelper;
import com.galtavex.dealer.utils.ApiUrls;
import com.galtavex.dealer.utils.HttpUtil;
import com.galtavex.dealer.utils.TaskExecutor;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SellListFragment extends Fragment implements View.OnClickListener {
	private PullToRefreshListView sellListView;
	private PopupWindow popupWindow;
	private ListView popupList;
	private PopMenuAdapter menuAdapter;
	private SellListAdapter sellAdapter;
	private List<MenuModel> menuItems;
	private List<SellModel> sellItems;
	private View rootView;
	private TextView bookNameView;
	private TextView gradeView;
	private TextView subjectView;
	private TextView volumeView;
	private TextView versionView;
	private TextView sortView;
	private ImageView bookNameArrow;
	private ImageView gradeArrow;
	private ImageView subjectArrow;
	private ImageView volumeArrow;
	private ImageView versionArrow;
	private ImageView sortArrow;
	private ImageView emptyView;
	private TextView lineView;
	// 当前弹出的筛选菜单：1书名 2年级 3学科 4册次 5版本 6排序
	private int filterType;
	/**
	 * Each filter id starts at "0", the same id as the "all" entry the menu handler puts first, so
	 * a fresh screen requests unfiltered listings.
	 */
	private String bookId = "0";
	private String gradeId = "0";
	private String subjectId = "0";
	private String volumeId = "0";
	private String pressId = "0";
	private String sortId = "0";
	private String orderType = "1";
	/**
	 * pageNum is the page sellRequest sends as "p"; loadedPage mirrors it. Every path that changes
	 * one copies it into the other, e.g. after a reset both are 1, a pull-up makes both 2, and a
	 * scroll to the end makes both 3.
	 */
	private int pageNum = 1;
	private int loadedPage = 1;

	/**
	 * Runs off the UI thread. It reads filterType when it runs, so onClick sets filterType before
	 * showFilterPopup queues this task. Any exception from the request or the JSON parse ends in
	 * the same timeout message.
	 */
	private Runnable menuRequest = new Runnable() {
		public void run() {
			Bundle bundle = new Bundle();
			bundle.putString("uid", PrefsHelper.getId(getActivity()));
			bundle.putString("key", PrefsHelper.getKey(getActivity()));
			try {
				String result = null;
				switch (filterType) {
				case 1:
					result = HttpUtil.request(ApiUrls.bookNameList, bundle);
					break;
				case 2:
					result = HttpUtil.request(ApiUrls.gradeList, bundle);
					break;
				case 3:
					result = HttpUtil.request(ApiUrls.disciplineList, bundle);
					break;
				case 4:
					result = HttpUtil.request(ApiUrls.measureList, bundle);
					break;
				case 5:
					result = HttpUtil.request(ApiUrls.pressList, bundle);
					break;
				case 6:
					result = HttpUtil.request(ApiUrls.schedulingSortList,
							bundle);
					break;
				}
				// If filterType is outside 1–6, result stays null and this constructor throws. The
				// catch then posts what=2, which menuHandler shows as a toast; the popup stays empty.
				JSONObject json = new JSONObject(result);
				handleMenuResult(json);
			} catch (Exception e) {
				Message msg = new Message();
				msg.what = 2;
				msg.obj = "网络连接超时";
				menuHandler.sendMessage(msg);
			}
		}
	};
	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the fragment, so
	 * handleMessage can touch views while the Runnables post from worker threads.
	 */
	private Handler menuHandler = new Handler() {
		public void handleMessage(Message msg) {
			// A reply that comes after the screen has closed is dropped.
			if (getActivity() == null)
				return;
			// Code 0 fills the menu; codes 1 and 2 and request failures show their message and
			// leave the popup list as it is.
			switch (msg.what) {
			case 0:
				// handleMenuResult passes the "data" value as a string, so it is parsed again here
				// as an array of objects, each with "id" and "name".
				String result = (String) msg.obj;
				JSONArray array;
				try {
					array = new JSONArray(result);
					// The "all" entry with id "0" is added first, so list position 0 always clears
					// the filter and server items start at position 1.
					MenuModel allitem = new MenuModel("0", "全部");
					menuItems.add(allitem);
					for (int i = 0; i < array.length(); i++) {
						JSONObject obj = array.getJSONObject(i);
						MenuModel item = new MenuModel(obj.getString("id"),
								obj.getString("name"));
						menuItems.add(item);
					}
					menuAdapter.notifyDataSetChanged();
					Log.e("dd", "ddd" + menuItems.size());
				} catch (JSONException e) {
					e.printStackTrace();
				}

				break;
			case 1:
			case 2:
				Toast.makeText(getActivity(), (String) msg.obj, Toast.LENGTH_SHORT).show();
				break;
			// A code of 99 from the server sends the login broadcast instead of showing anything.
			case 99:
				Intent intent = new Intent("com.galtavex.dealer.login");
				getActivity().sendBroadcast(intent);
				break;

			}
		};
	};

	/**
	 * Sends the current page and all six filter ids on every call. The "type" parameter is fixed
	 * at "0". Only page 1 requests are preceded by a list clear, so later pages are appended to
	 * what is already shown.
	 */
	private Runnable sellRequest = new Runnable() {
		public void run() {
			Bundle bundle = new Bundle();
			bundle.putString("uid", PrefsHelper.getId(getActivity()));
			bundle.putString("key", PrefsHelper.getKey(getActivity()));
			bundle.putString("type", "0");
			bundle.putString("p", "" + pageNum);
			bundle.putString("book_id", bookId);
			bundle.putString("grade_id", gradeId);
			bundle.putString("dis_id", subjectId);
			bundle.putString("bpress_id", pressId);
			bundle.putString("ceshu_id", volumeId);
			bundle.putString("sort_id", sortId);
			try {
				String result = HttpUtil.request(ApiUrls.schedulingList, bundle);
				JSONObject json = new JSONObject(result);
				handleSellResult(json);
			} catch (Exception e) {
				Message msg = new Message();
				msg.what = 2;
				msg.obj = "网络连接超时";
				sellHandler.sendMessage(msg);
			}

		}
	};

	/**
	 * Unlike menuHandler, what=2 here covers both a server code 2 and any request or parse
	 * failure, and both are treated as "no more rows".
	 */
	private Handler sellHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (getActivity() == null)
				return;
			switch (msg.what) {
			case 0:
				// A page that parses as data brings the list back into view and hides the
				// empty-state image, even if the array turns out to be empty.
				sellListView.setVisibility(View.VISIBLE);
				emptyView.setVisibility(View.GONE);
				String result = (String) msg.obj;
				JSONArray array;
				try {
					array = new JSONArray(result);
					Log.e("dd", result);

					for (int i = 0; i < array.length(); i++) {
						JSONObject obj = array.getJSONObject(i);
						// Every one of these keys must be present. A missing key throws, and the
						// catch leaves rows added before it in sellItems without calling
						// notifyDataSetChanged.
						SellModel item = new SellModel(obj.getString("id"),
								obj.getString("uid"),
								obj.getString("inventory_id"),
								obj.getString("num"),
								obj.getString("discount"),
								obj.getString("type"),
								obj.getString("addtime"),
								obj.getString("phone"),
								obj.getString("book_name"),
								obj.getString("logo"),
								obj.getString("areaid"),
								obj.getString("title"),
								obj.getString("area"),
								obj.getString("distance"),
								obj.getString("price"),
								obj.getString("vip_price"));
						sellItems.add(item);

					}
					sellAdapter.notifyDataSetChanged();

				} catch (JSONException e) {
					e.printStackTrace();
				}

				break;
			// With nothing loaded the empty image replaces the list. Otherwise a toast says all
			// rows are loaded, and the page already shown stays.
			case 2:
				sellAdapter.notifyDataSetChanged();
				if (sellItems.size() == 0) {
					emptyView.setVisibility(View.VISIBLE);
					sellListView.setVisibility(View.GONE);
				} else {
					Toast.makeText(getActivity(), "已经加载全部", Toast.LENGTH_LONG)
							.show();
				}
				// Ends any pull indicator still spinning, about one second later via RefreshTask.
				new RefreshTask().execute();
				break;
			case 1:
				Toast.makeText(getActivity(), (String) msg.obj, Toast.LENGTH_SHORT).show();
				break;

			case 99:
				Intent intent = new Intent("com.galtavex.dealer.login");
				getActivity().sendBroadcast(intent);
				break;

			}
		};
	};

	private void initLoadingLabels() {
		// 设置下拉刷新的标签
		ILoadingLayout startLabels = sellListView.getLoadingLayoutProxy(true,
				false);
		startLabels.setPullLabel("下拉刷新...");
		startLabels.setRefreshingLabel("正在载入...");
		startLabels.setReleaseLabel("放开刷新...");

		// 设置上拉刷新的标签
		ILoadingLayout endLabels = sellListView.getLoadingLayoutProxy(false,
				true);
		endLabels.setPullLabel("上拉刷新...");
		endLabels.setRefreshingLabel("正在载入...");
		endLabels.setReleaseLabel("放开刷新...");
	}

	/**
	 * Wires the six filter labels to onClick and creates sellItems before the adapter, so the
	 * refresh callbacks and handlers always find a list to clear or fill.
	 */
	private void initViews() {
		bookNameView = (TextView) rootView.findViewById(R.id.Tv_bookname);
		gradeView = (TextView) rootView.findViewById(R.id.Tv_grade);
		subjectView = (TextView) rootView.findViewById(R.id.tv_subject);
		volumeView = (TextView) rootView.findViewById(R.id.tv_subjecton);
		versionView = (TextView) rootView.findViewById(R.id.tv_pressed);
		sortView = (TextView) rootView.findViewById(R.id.tv_order);
		lineView = (TextView) rootView.findViewById(R.id.ly_line);
		bookNameArrow = (ImageView) rootView
				.findViewById(R.id.iv_main_pur_down1);
		gradeArrow = (ImageView) rootView.findViewById(R.id.iv_main_pur_down2);
		subjectArrow = (ImageView) rootView
				.findViewById(R.id.iv_main_pur_down3);
		volumeArrow = (ImageView) rootView.findViewById(R.id.iv_main_pur_down4);
		versionArrow = (ImageView) rootView
				.findViewById(R.id.iv_main_pur_down5);
		sortArrow = (ImageView) rootView.findViewById(R.id.iv_main_pur_down6);
		emptyView = (ImageView) rootView.findViewById(R.id.icon_me_buy_no1);
		gradeView.setOnClickListener(this);
		bookNameView.setOnClickListener(this);
		subjectView.setOnClickListener(this);
		volumeView.setOnClickListener(this);
		versionView.setOnClickListener(this);
		sortView.setOnClickListener(this);

		sellItems = new ArrayList<SellModel>();
		sellListView = (PullToRefreshListView) rootView
				.findViewById(R.id.li_main_sell);
		sellAdapter = new SellListAdapter(getActivity(), sellItems);
		sellListView.setAdapter(sellAdapter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.main_sell_frament_sell, container, false);
		initViews();
		// BOTH turns on pull-down and pull-up, and initLoadingLabels then sets labels for each
		// end.
		sellListView.setMode(PullToRefreshBase.Mode.BOTH);
		initLoadingLabels();
		sellListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						Log.e("TAG", "onPullDownToRefresh");
						// Pull-down drops every loaded row and restarts at page 1 with the current
						// filters.
						sellItems.clear();
						sellAdapter.notifyDataSetChanged();
						pageNum = 1;
						loadedPage = pageNum;
						if (sellItems.size() == 0) {
							TaskExecutor.getInstance().execute(sellRequest);
						}
						new RefreshTask().execute();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						Log.e("TAG", "onPullUpToRefresh");
						// Pull-up requests the page after pageNum, e.g. 1 becomes 2, and
						// loadedPage follows so the scroll listener continues from there.
						pageNum = pageNum + 1;
						loadedPage = pageNum;
						TaskExecutor.getInstance().execute(sellRequest);
						new RefreshTask().execute();
					}
				});
		sellListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Locks on the listener object itself. On idle, if the last position is visible,
				// it requests loadedPage + 1 regardless of whether the previous request has
				// returned.
				synchronized (this) {
					if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
						if (view.getLastVisiblePosition() == view.getCount() - 1) {
							// 最后一条可见，加载下一页
							Log.e("LOADMORE==========", "loading...");
							loadedPage += 1;
							pageNum = loadedPage;
							TaskExecutor.getInstance().execute(sellRequest);
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
		return rootView;
	}

	/**
	 * Sleeps about one second on a background thread and then calls onRefreshComplete on the UI
	 * thread, so the pull indicator stays visible for a fixed time rather than until data arrives.
	 */
	private class RefreshTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			sellListView.onRefreshComplete();
		}
	}

	/**
	 * Closes an open filter popup and turns its arrow back down, so no popup stays over the screen
	 * after it is left.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if (popupWindow != null) {
			resetFilterArrows();
			popupWindow.dismiss();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each resume discards loaded pages and reloads page 1 with the filter ids already chosen;
		// the filter fields themselves are not reset.
		if (sellItems != null) {
			sellItems.clear();
			sellAdapter.notifyDataSetChanged();
		}
		pageNum = 1;
		loadedPage = pageNum;
		TaskExecutor.getInstance().execute(sellRequest);
		new RefreshTask().execute();
	}

	/**
	 * Builds a new PopupWindow, menu list and adapter on every call, replacing the previous ones,
	 * and queues menuRequest to fill it. Items arrive later through menuHandler, so the popup
	 * first appears empty.
	 */
	private void showFilterPopup() {
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.popuplayout, null);
		popupWindow = new PopupWindow(view);
		popupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
		popupWindow.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
		popupList = (ListView) view.findViewById(R.id.lvGroup);
		menuItems = new ArrayList<MenuModel>();
		menuAdapter = new PopMenuAdapter(getActivity(), menuItems);
		popupList.setAdapter(menuAdapter);
		TaskExecutor.getInstance().execute(menuRequest);
		TextView otherView = (TextView) view.findViewById(R.id.tv_pop);
		otherView.setOnClickListener(this);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAsDropDown(lineView);
		// Item positions index into menuItems, which stays the list of the popup being shown
		// because each call replaces it.
		popupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				resetFilterArrows();
				switch (filterType) {
				case 1:
					// Id "0" comes from the "all" entry, so the label goes back to its default
					// text and the filter is cleared; any other id shows that item's name.
					bookId = menuItems.get(position).getId();
					if ("0".equals(bookId)) {
						bookNameView.setText("书名");
						bookId = "0";
					} else {
						bookNameView.setText(menuItems.get(position).getTitle());
					}
					// pageNum is reset and sellItems cleared before the request is queued, so rows
					// from the new filter are never appended to rows from the old one.
					pageNum = 1;
					sellItems.clear();
					TaskExecutor.getInstance().execute(sellRequest);
					break;
				case 2:
					gradeId = menuItems.get(position).getId();
					if ("0".equals(gradeId)) {
						gradeView.setText("年级");
						gradeId = "0";
					} else {
						gradeView.setText(menuItems.get(position).getTitle());
					}
					pageNum = 1;
					sellItems.clear();
					TaskExecutor.getInstance().execute(sellRequest);
					break;
				case 3:
					subjectId = menuItems.get(position).getId();
					if ("0".equals(subjectId)) {
						subjectView.setText("学科");
						subjectId = "0";
					} else {
						subjectView.setText(menuItems.get(position).getTitle());
					}
					pageNum = 1;
					sellItems.clear();
					TaskExecutor.getInstance().execute(sellRequest);
					break;
				case 4:
					volumeId = menuItems.get(position).getId();
					if ("0".equals(volumeId)) {
						volumeView.setText("册次");
						volumeId = "0";
					} else {
						volumeView.setText(menuItems.get(position).getTitle());
					}
					pageNum = 1;
					sellItems.clear();
					TaskExecutor.getInstance().execute(sellRequest);
					break;
				case 5:
					pressId = menuItems.get(position).getId();
					if ("0".equals(pressId)) {
						versionView.setText("版本");
						pressId = "0";
					} else {
						versionView.setText(menuItems.get(position).getTitle());
					}
					pageNum = 1;
					sellItems.clear();
					TaskExecutor.getInstance().execute(sellRequest);
					break;
				case 6:
					sortId = menuItems.get(position).getId();
					if ("0".equals(sortId)) {
						sortView.setText("排序");
						sortId = "0";
					} else {
						sortView.setText(menuItems.get(position).getTitle());
					}
					pageNum = 1;
					sellItems.clear();
					TaskExecutor.getInstance().execute(sellRequest);
					break;
				}
				// After the switch loadedPage catches up to the reset pageNum, e.g. both become 1,
				// so a later scroll-to-end asks for page 2.
				loadedPage = pageNum;
				sellAdapter.notifyDataSetChanged();
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
			}

		});
	}

	/**
	 * Sets all six arrows to the down image; callers then set only the active filter's arrow to
	 * the up image.
	 */
	private void resetFilterArrows() {
		bookNameArrow.setImageResource(R.drawable.icon_main_buy_down);
		gradeArrow.setImageResource(R.drawable.icon_main_buy_down);
		subjectArrow.setImageResource(R.drawable.icon_main_buy_down);
		volumeArrow.setImageResource(R.drawable.icon_main_buy_down);
		versionArrow.setImageResource(R.drawable.icon_main_buy_down);
		sortArrow.setImageResource(R.drawable.icon_main_buy_down);
	}

	/**
	 * Runs on the worker thread and maps a server code of 0, 1, 2, 3 or 99 to a message with the
	 * same what. Code 0 carries "data" and the others carry "msg". A missing or other code posts
	 * nothing, and a JSON error is only logged.
	 */
	public void handleMenuResult(JSONObject result) {
		try {
			if (result.has("code")) {
				int code = result.getInt("code");
				Message msg = Message.obtain();
				switch (code) {
				case 0:
					msg.what = 0;
					// getString turns an array value into its JSON text, which menuHandler parses
					// again.
					msg.obj = result.getString("data");
					menuHandler.sendMessage(msg);
					break;
				case 1:
					msg.what = 1;
					msg.obj = result.getString("msg");
					menuHandler.sendMessage(msg);
					break;
				case 2:
					msg.what = 2;
					msg.obj = result.getString("msg");
					menuHandler.sendMessage(msg);
					break;
				case 3:
					msg.what = 3;
					msg.obj = result.getString("msg");
					menuHandler.sendMessage(msg);
					break;
				case 99:
					msg.what = 99;
					msg.obj = result.getString("msg");
					menuHandler.sendMessage(msg);
					break;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same code-to-message mapping as handleMenuResult, but results go to sellHandler.
	 */
	public void handleSellResult(JSONObject result) {
		try {
			if (result.has("code")) {
				int code = result.getInt("code");
				Message msg = Message.obtain();
				switch (code) {
				case 0:
					msg.what = 0;
					msg.obj = result.getString("data");
					sellHandler.sendMessage(msg);
					break;
				case 1:
					msg.what = 1;
					msg.obj = result.getString("msg");
					sellHandler.sendMessage(msg);
					break;
				case 2:
					msg.what = 2;
					msg.obj = result.getString("msg");
					sellHandler.sendMessage(msg);
					break;
				case 3:
					msg.what = 3;
					msg.obj = result.getString("msg");
					sellHandler.sendMessage(msg);
					break;
				case 99:
					msg.what = 99;
					msg.obj = result.getString("msg");
					sellHandler.sendMessage(msg);
					break;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		// Any click first closes the open popup, so tapping a second filter swaps menus instead of
		// stacking popups.
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
		switch (viewId) {
		case R.id.Tv_bookname:
			// filterType must be set before showFilterPopup, because the menu request it queues
			// reads filterType to pick the endpoint. The arrows are reset afterwards and only this
			// filter's arrow points up.
			filterType = 1;
			showFilterPopup();
			resetFilterArrows();
			bookNameArrow.setImageResource(R.drawable.icon_main_buy_up);
			break;
		case R.id.Tv_grade:
			filterType = 2;
			showFilterPopup();
			resetFilterArrows();
			gradeArrow.setImageResource(R.drawable.icon_main_buy_up);
			break;
		case R.id.tv_subject:
			filterType = 3;
			showFilterPopup();
			resetFilterArrows();
			subjectArrow.setImageResource(R.drawable.icon_main_buy_up);
			break;
		// The volume label maps to type 4 and the version label to type 5, even though the switch
		// lists them in the other order.
		case R.id.tv_pressed:
			filterType = 5;
			showFilterPopup();
			resetFilterArrows();
			versionArrow.setImageResource(R.drawable.icon_main_buy_up);
			break;
		case R.id.tv_subjecton:
			filterType = 4;
			showFilterPopup();
			resetFilterArrows();
			volumeArrow.setImageResource(R.drawable.icon_main_buy_up);
			break;
		case R.id.tv_order:
			filterType = 6;
			showFilterPopup();
			resetFilterArrows();
			sortArrow.setImageResource(R.drawable.icon_main_buy_up);
			break;
		case R.id.tv_pop:
			// tv_pop exists only inside the popup layout, so popupWindow has already been created
			// by the time this runs.
			popupWindow.dismiss();
			break;

		}
	}

}
