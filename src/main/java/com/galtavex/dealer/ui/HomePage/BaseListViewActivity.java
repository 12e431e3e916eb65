/*
 * Shows a paged, pull-to-refresh list of book names for the sbid passed in the launching intent,
 * and opens a tapped book in MainWebActivity. Pages come from loadBookList, which is called by
 * initData and pull-down with page 1, and by pull-up and an idle stop on the last row with the
 * next page. Page 1 replaces bookList and later pages are appended to it. pageIndex and
 * requestPage track the last page requested, and loading and noMore gate the scroll loads. After
 * each response or error, a BookNameRefreshTask closes the refresh indicator a second later.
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
import com.galtavex.dealer.adapter.BookListAdapter;
import com.galtavex.dealer.base.BaseActivity;
import com.galtavex.dealer.model.BookBean;
import com.galtavex.dealer.model.BookNameBean;
import com.galtavex.dealer.network.HttpClient2;
import com.galtavex.dealer.network.inteface.UniversalCallback;
import com.galtavex.dealer.ui.MainWebActivity;
import com.galtavex.dealer.utils.ApiUrls;

import java.util.List;

public class BaseListViewActivity extends BaseActivity {
	private PullToRefreshListView listView;
	private BookListAdapter adapter;
	public ImageView emptyView;
	private String title;
	private String bookType;
	private String sbid;
	private List<BookBean> bookList;
	/**
	 * Both counters hold the page last requested, and every load path updates them together.
	 */
	private int pageIndex = 1;
	private int requestPage = pageIndex;
	/** A page is on its way; the last page has been passed (scroll-to-end then loads nothing). */
	private boolean loading, noMore;

	private void initLoadingLabels() {
		ILoadingLayout startLabels = listView
				.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("下拉刷新...");
		startLabels.setRefreshingLabel("正在载入...");
		startLabels.setReleaseLabel("放开刷新...");

		ILoadingLayout endLabels = listView
				.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("上拉刷新...");
		endLabels.setRefreshingLabel("正在载入...");
		endLabels.setReleaseLabel("放开刷新...");
	}

	public void loadBookList(final String userid, String token, String sbid,
			final int page) {
		// Blocks scroll-triggered loads until the success or error callback clears it.
		loading = true;
		HttpClient2.send(ApiUrls.showBookNameList, RequestParams.buildBooks(
				userid, token, sbid, page + ""),
				new UniversalCallback<BookNameBean>(BaseListViewActivity.this) {

					@Override
					public void onSuccess(BookNameBean result) {
						handleBookNames(result);
					}

					private void handleBookNames(BookNameBean response) {
						super.onSuccess(response);
						loading = false;
						Log.e("result", response.toString());
						// Code 2 on any page after the first ends paging, whether or not data came
						// back. Both counters step back one, e.g. page 4 leaves them at 3, and
						// noMore holds until a pull-down clears it.
						if (page > 1 && 2 == response.getCode()) {
							Toast.makeText(BaseListViewActivity.this, response.getMsg(), Toast.LENGTH_SHORT)
									.show();
							pageIndex = requestPage = page - 1;
							noMore = true;
						}
						if (response.getData() != null) {
							// A first page, or any page while nothing is held yet, replaces the
							// list; later pages extend it, e.g. 10 rows plus a page of 8 gives 18.
							if (page == 1 || bookList == null) {
								bookList = response.getData();
							} else {
								// bookList holds the earlier pages here.
								bookList.addAll(response.getData());
								// An appended page with code 2 shows the server message here as
								// well as in the check above.
								if (response.getCode() == 2) {
									Toast.makeText(BaseListViewActivity.this,
											response.getMsg(), Toast.LENGTH_SHORT)
											.show();
								}
							}

						}
						// Runs on every success, so the adapter receives null if no page with data
						// has arrived yet.
						adapter.setBooks(bookList);
						adapter.notifyDataSetChanged();
						// The empty image appears while the adapter has no rows.
						listView.setEmptyView(emptyView);
						new BookNameRefreshTask().execute();
					}

					// Errors are logged and leave the list as it is; the refresh indicator is closed
					// as after a response.
					@Override
					public void onError(Throwable error, boolean isOnCallback) {
						super.onError(error, isOnCallback);
						Log.e("result", isOnCallback + "");
						loading = false;
						new BookNameRefreshTask().execute();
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
				sbid = extras.getString("sbid");
			}
		}
		setupTopBar(true, title);
		listView = (PullToRefreshListView) findViewById(R.id.li_new_home_base_list);

		adapter = new BookListAdapter(BaseListViewActivity.this);
		emptyView = (ImageView) findViewById(R.id.empty_imageview_iv);
		listView.setAdapter(adapter);
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		initLoadingLabels();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(BaseListViewActivity.this, MainWebActivity.class);
				// position is one past the row's index. The URL appends uid, key and the book's
				// id, e.g. item URL u with id 7 becomes u/uid/<userId>/key/<token>/bnid/7.
				String URL = bookList.get(position - 1).getUrl()
						+ "/uid/" + userId + "/key/" + token + "/bnid/"
						+ bookList.get(position - 1).getId();
				Bundle bundle = new Bundle();
				bundle.putString("title", bookList.get(position - 1).getTitle());
				bundle.putString("URL", URL);

				String shareurl = "";
				if (bookList != null) {
					if (bookList.get(position - 1) != null) {
						shareurl = bookList.get(position - 1).getUrl();
					}
				}
				// The share URL is the bare item URL, or empty if the row is null.
				bundle.putString("shareurl",shareurl);
				bundle.putInt("type", 1);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				Log.e("TAG", "onPullDownToRefresh");
				pageIndex = 1;
				requestPage = pageIndex;
				noMore = false;
				// Requests in this class take the userId and token fields as they stand at call
				// time.
				loadBookList(userId, token, sbid, pageIndex);

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				Log.e("TAG", "onPullUpToRefresh");

				// Pull-up requests the next page without checking loading or noMore.
				pageIndex++;
				requestPage = pageIndex;
				loadBookList(userId, token, sbid, pageIndex);

			}

		});

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				synchronized (this) {
					// An idle stop on the last row increments requestPage and loads that page, unless
					// a page is on its way or the last page has been passed.
					if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
							&& view.getLastVisiblePosition() == (view.getCount() - 1) && !loading && !noMore) {
						Log.e("LOADMORE==========", "loading...");
						// Raising requestPage first and copying it keeps pageIndex equal to the
						// page being requested, e.g. 2 becomes 3.
						requestPage++;
						pageIndex = requestPage;
						loadBookList(userId, token, sbid, pageIndex);
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});

	}

	@Override
	public void initData() {
		loadBookList(userId, token, sbid, pageIndex);
	}

	@Override
	public void bindListeners() {
	}

	/**
	 * Waits one second off the UI thread, then onRefreshComplete closes the indicator on the UI
	 * thread; an interrupt just shortens the wait.
	 */
	private class BookNameRefreshTask extends AsyncTask<Void, Void, Void> {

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

}
