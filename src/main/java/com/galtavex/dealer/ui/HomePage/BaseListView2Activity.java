/*
 * Shows a paged, pull-to-refresh list of catalog entries for the book id and type taken from the
 * launching intent, and opens a tapped entry in MainWebActivity. Pages load through loadBookList,
 * which is called by initData, onResume and pull-down with page 1, and by pull-up and an idle stop
 * on the last row with the next page. Page 1 replaces dataList and later pages are appended to it.
 * pageIndex and requestPage track the page just requested, while loading and noMore decide whether
 * a scroll stop may load. Each response or error starts a BookListRefreshTask, which closes the
 * refresh indicator a second later.
 */
package com.galtavex.dealer.ui.HomePage;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.galtavex.dealer.R;
import com.galtavex.dealer.adapter.BookCatalogAdapter;
import com.galtavex.dealer.base.BaseActivity;
import com.galtavex.dealer.model.BookCataLog;
import com.galtavex.dealer.network.HttpClient2;
import com.galtavex.dealer.network.inteface.UniversalCallback;
import com.galtavex.dealer.session.PrefsHelper;
import com.galtavex.dealer.ui.MainWebActivity;
import com.galtavex.dealer.utils.ApiUrls;

import java.util.List;

public class BaseListView2Activity extends BaseActivity {
	private PullToRefreshListView listView;
	private BookCatalogAdapter adapter;
	private String title;
	private String bookType;
	private ImageView emptyView;
	private String bookId;
	/**
	 * pageIndex and requestPage both hold the last page asked for, and every load path sets them
	 * together before it calls loadBookList.
	 */
	private int pageIndex = 1;
	/**
	 * Sent as the list type; initViews switches it to "2" for book types 4 and 5.
	 */
	private String listType = "1";
	private int requestPage = pageIndex;
	/** A page is on its way; the last page has been passed (scroll-to-end then loads nothing). */
	private boolean loading, noMore;
	private List<BookCataLog.DataBean> dataList;

	/**
	 * Sets the texts shown while pulling, refreshing and releasing, first for the top end of the
	 * list and then for the bottom end.
	 */
	private void initLoadingLabels() {
		ILoadingLayout startLabels = listView.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("下拉刷新...");
		startLabels.setRefreshingLabel("正在载入...");
		startLabels.setReleaseLabel("放开刷新...");

		ILoadingLayout endLabels = listView.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("上拉刷新...");
		endLabels.setRefreshingLabel("正在载入...");
		endLabels.setReleaseLabel("放开刷新...");
	}

	public void loadBookList(final String uid, String key, String sbid, String listType, String type,
			final int page) {
		// Set before sending so that the scroll listener does not ask for another page while this
		// one is pending; both callbacks clear it.
		loading = true;
		// page is final because the callbacks read it later to decide between replacing and
		// appending the rows.
		HttpClient2.send(ApiUrls.bookCatalog, RequestParams.build(uid, key, sbid, listType, type, page + ""),
				new UniversalCallback<BookCataLog>(this) {

					@Override
					public void onSuccess(BookCataLog result) {
						handleBooks(result);
					}

					private void handleBooks(BookCataLog response) {
						super.onSuccess(response);
						loading = false;
						Log.e("result", response.toString());
						if (response.getData() != null) {
							// Page 1 always replaces the rows, as does any page while nothing is
							// held yet; e.g. page 1 with 10 items gives 10 rows, and page 2 with
							// 10 more gives 20.
							if (page == 1 || dataList == null) {
								dataList = response.getData();
							} else {
								// dataList holds the earlier pages here.
								dataList.addAll(response.getData());
								// Code 2 on a later page shows the server's message as a toast
								// after the rows are appended.
								if(response.getCode() == 2){
									Toast.makeText(BaseListView2Activity.this, response.getMsg(), Toast.LENGTH_SHORT).show();
									// Steps both counters back one page, e.g. a page-3 response
									// with code 2 leaves both at 2; noMore then blocks scroll
									// loads until a pull-down or onResume clears it.
									pageIndex = requestPage = page - 1;
									noMore = true;
									
								}
							}
							adapter.setBooks(dataList);
							adapter.notifyDataSetChanged();
						}
						// Set on every success, so the empty image appears whenever the adapter
						// has no rows.
						listView.setEmptyView(emptyView);
						// Closes the pull indicator after a one-second delay, whatever the
						// response held.
						new BookListRefreshTask().execute();
					}

					@Override
					public void onError(Throwable error, boolean isOnCallback) {
						super.onError(error, isOnCallback);
						// Clearing the flag on failure lets the next idle stop on the last row try
						// again.
						loading = false;
						Log.e("result", isOnCallback + "");
						new BookListRefreshTask().execute();
					}
				});
	}

	@Override
	public void initViews() {
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			if (extras.containsKey("title")) {
				title = extras.getString("title");
				bookType = extras.getString("booktype");
				bookId = extras.getString("sbid");
			}
		}
		// Types 4 and 5 request list type 2, and any other type, or none, keeps 1; the single bar
		// evaluates both tests but gives the same result as ||.
		if ("4".equals(bookType) | "5".equals(bookType)) {
			listType = "2";
		}
		setupTopBar(true, title);
		listView = (PullToRefreshListView) findViewById(R.id.li_new_home_base_list);
		emptyView = (ImageView) findViewById(R.id.empty_imageview_iv);
		adapter = new BookCatalogAdapter(this);
		listView.setAdapter(adapter);

		listView.setMode(PullToRefreshBase.Mode.BOTH);
		initLoadingLabels();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String url = "";
				if (dataList != null) {
					// position is one past the row's index in dataList, so position 1 reads
					// element 0.
					if (dataList.get(position - 1) != null) {
						// The opened URL appends uid and key path segments to the item URL, e.g.
						// item URL u becomes u/uid/<userId>/key/<token>; the share URL stays bare.
						url = dataList.get(position - 1).getUrl() + "/uid/" + userId + "/key/" + token;
					}
				}
				String shareurl = "";
				if (dataList != null) {
					if (dataList.get(position - 1) != null) {
						shareurl = dataList.get(position - 1).getUrl();
					}
				}
				Intent intent = new Intent(BaseListView2Activity.this, MainWebActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("title", dataList.get(position - 1).getTitle());
				bundle.putString("URL", url);
				bundle.putString("shareurl", shareurl);
				bundle.putString("imageurl", dataList.get(position - 1).getTitleimg());
				bundle.putInt("type", 1);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				Log.e("TAG", "onPullDownToRefresh");
				// Pull-down restarts from page 1 and clears noMore, so scroll loads work again
				// after the end was reached.
				pageIndex = 1;
				requestPage = pageIndex;
				noMore = false;
				loadBookList(PrefsHelper.getId(BaseListView2Activity.this), PrefsHelper.getKey(BaseListView2Activity.this),
						bookId, listType, bookType, pageIndex);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				Log.e("TAG", "onPullUpToRefresh");
				// Pull-up moves to the next page without checking loading or noMore.
				pageIndex++;
				requestPage = pageIndex;
				loadBookList(PrefsHelper.getId(BaseListView2Activity.this), PrefsHelper.getKey(BaseListView2Activity.this),
						bookId, listType, bookType, pageIndex);
			}

		});

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Stopping on the last row asks for the next page, for example from 2 to 3, unless a
				// page is on its way or the last page has been passed.
				synchronized (this) {
					if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
							&& view.getLastVisiblePosition() == (view.getCount() - 1) && !loading && !noMore) {
						Log.e("LOADMORE==========", "loading...");
						// requestPage goes up first and pageIndex copies it, keeping both equal to
						// the page being requested, e.g. 2 becomes 3.
						requestPage++;
						pageIndex = requestPage;
						loadBookList(PrefsHelper.getId(BaseListView2Activity.this), PrefsHelper.getKey(BaseListView2Activity.this),
								bookId, listType, bookType, pageIndex);
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});

	}

	@Override
	public void initData() {
		loadBookList(PrefsHelper.getId(this), PrefsHelper.getKey(this), bookId, listType, bookType, pageIndex);
	}

	@Override
	public void bindListeners() {
	}

	/**
	 * Waits one second off the UI thread, then calls onRefreshComplete on the UI thread to close
	 * the header or footer indicator; an interrupt only ends the wait early.
	 */
	private class BookListRefreshTask extends AsyncTask<Void, Void, Void> {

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
			listView.onRefreshComplete();
		}
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_base_list_view;
	}

	@Override
	public void onResume() {
		// Reloads the list from page 1, which replaces the current rows.
		pageIndex = 1;
		requestPage = pageIndex;
		noMore = false;
		loadBookList(PrefsHelper.getId(BaseListView2Activity.this), PrefsHelper.getKey(BaseListView2Activity.this), bookId,
				listType, bookType, pageIndex);
	super.onResume();
}
  
}
