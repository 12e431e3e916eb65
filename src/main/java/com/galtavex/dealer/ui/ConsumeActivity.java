/*
 * Shows a paged, pull-to-refresh list of balance records. loadTask fetches one page on the
 * TaskExecutor and posts the code and payload to handler. handler then runs on the main thread,
 * fills records and the adapter, and ends the refresh animation through RefreshTask. Pulling and
 * scrolling set currentPage before each load, and handler reads it again to decide whether to
 * replace or append.
 */
package com.galtavex.dealer.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.galtavex.dealer.R;
import com.galtavex.dealer.adapter.ConsumeAdapter;
import com.galtavex.dealer.base.BaseActivity;
import com.galtavex.dealer.base.MApplication;
import com.galtavex.dealer.model.ConsumeModel;
import com.galtavex.dealer.session.PrefsHelper;
import com.galtavex.dealer.utils.ApiUrls;
import com.galtavex.dealer.utils.HttpUtil;
import com.galtavex.dealer.utils.TaskExecutor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 消费记录：balance log from ApiUrls.balanceLog {uid, key, p}, rows {explain, money, createtime}.
 * Pages start at 1; pull-down reloads page 1, pull-up and scrolling to the end load the next page.
 */
public class ConsumeActivity extends BaseActivity {

    private PullToRefreshListView refreshListView;
    private TextView emptyView;
    private List<ConsumeModel> records;
    private ConsumeAdapter adapter;
    /**
     * The page that loadTask requests and that handler checks; 1 means replace the rows, higher
     * values append.
     */
    private int currentPage = 1;
    /**
     * Kept equal to currentPage by every trigger, so both always hold the last page requested.
     */
    private int loadedPage = 1;

    private void initRefreshLabels() {
        // The proxy for (true, false) changes the top header only; the one for (false, true) below
        // changes the bottom footer.
        ILoadingLayout startLabels = refreshListView.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("下拉刷新...");// 刚下拉时，显示的提示
        startLabels.setRefreshingLabel("正在载入...");// 刷新时
        startLabels.setReleaseLabel("放开刷新...");// 下拉达到一定距离时，显示的提示
        ILoadingLayout endLabels = refreshListView.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("上拉刷新...");// 刚上拉时，显示的提示
        endLabels.setRefreshingLabel("正在载入...");// 刷新时
        endLabels.setReleaseLabel("放开刷新...");// 上拉达到一定距离时，显示的提示
    }

    // Waits briefly, then ends the pull-to-refresh animation
    private class RefreshTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Delays onRefreshComplete by about one second; an interrupt just ends the wait
                // early.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the main thread after doInBackground, so the list widget is touched only
            // there.
            refreshListView.onRefreshComplete();
        }
    }

    /**
     * Reads currentPage when it runs, so the page requested is the latest one set.
     */
    private Runnable loadTask = new Runnable() {
        @Override
        public void run() {
            Bundle bundle = new Bundle();
            bundle.putString("uid", PrefsHelper.getId(ConsumeActivity.this));
            bundle.putString("key", PrefsHelper.getKey(ConsumeActivity.this));
            // The page is read when the task runs, not when it was queued.
            bundle.putString("p", currentPage + "");
            try {
                // HttpUtil.get returns the body as text on this worker thread, so the UI is
                // updated only through handler.
                String response = HttpUtil.get(ApiUrls.balanceLog, bundle);
                JSONObject json = new JSONObject(response);
                // A reply without a code key sends no message, so handler is not called for it.
                if (json.has("code")) {
                    int code = json.getInt("code");
                    Message msg = Message.obtain();
                    // Code 0 carries "data"; other codes carry "msg".
                    msg.what = code;
                    // getString returns the data array as JSON text, which handler parses again.
                    msg.obj = json.getString(code == 0 ? "data" : "msg");
                    handler.sendMessage(msg);
                }
            } catch (Exception e) {
                Message msg = new Message();
                // Any exception is reported as code 2, so a failed request is handled like an
                // empty page and the timeout text is not shown.
                msg.what = 2;
                msg.obj = "网络连接超时";
                handler.sendMessage(msg);
            }
        }
    };

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Page 1 replaces the rows shown, later pages append.
                    if (currentPage == 1) {
                        // Clearing happens before parsing, so a page-1 reply that fails to parse
                        // leaves the list empty.
                        records.clear();
                    }
                    try {
                        // A missing field throws JSONException and stops the loop, but the rows
                        // added before it stay.
                        JSONArray array = new JSONArray((String) msg.obj);
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject item = array.getJSONObject(i);
                            records.add(new ConsumeModel(item.getString("explain"),
                                    item.getString("money"), item.getString("createtime")));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    adapter.notifyDataSetChanged();
                    // The empty view appears only when records is empty.
                    refreshListView.setEmptyView(emptyView);
                    // Every path that ends loading, except code 99, starts a RefreshTask to close
                    // the pull animation.
                    new RefreshTask().execute();
                    break;
                case 2:
                    // No (more) records: page 1 shows the empty text, later pages a toast.
                    if (currentPage == 1) {
                        records.clear();
                        adapter.notifyDataSetChanged();
                        refreshListView.setEmptyView(emptyView);
                    } else {
                        Toast.makeText(ConsumeActivity.this, "已经加载全部", Toast.LENGTH_SHORT).show();
                    }
                    new RefreshTask().execute();
                    break;
                case 99:
                    // Code 99 broadcasts the login action and starts no RefreshTask.
                    sendBroadcast(new Intent("com.galtavex.dealer.login"));
                    break;
                default:
                    // Any other code shows the server's msg text.
                    Toast.makeText(ConsumeActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
                    new RefreshTask().execute();
                    break;
            }
        }
    };

    @Override
    public void initViews() {
        MApplication.getInstance().addLoginActivity(this);
        records = new ArrayList<ConsumeModel>();
        refreshListView = (PullToRefreshListView) findViewById(R.id.list_me_consume);
        emptyView = (TextView) findViewById(R.id.tv_me_consume_empty);
        setupTopBar(true, "消费记录");
        // BOTH enables pulling down from the top and up from the bottom, which OnRefreshListener2
        // below tells apart.
        refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        initRefreshLabels();
        adapter = new ConsumeAdapter(this, records);
        refreshListView.setAdapter(adapter);
    }

    @Override
    public void initData() {
        // The first load asks for page 1, since both counters start at 1.
        TaskExecutor.getInstance().execute(loadTask);
    }

    @Override
    public void bindListeners() {
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Resetting to 1 makes handler clear the rows before adding the new page.
                currentPage = 1;
                loadedPage = currentPage;
                TaskExecutor.getInstance().execute(loadTask);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // For example, with page 3 shown, a pull-up requests p=4, and handler appends its
                // rows.
                currentPage++;
                loadedPage = currentPage;
                TaskExecutor.getInstance().execute(loadTask);
            }
        });
        refreshListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                synchronized (this) {
                    // Fires when scrolling stops with the last row visible; with an empty list,
                    // count - 1 is -1, which does not match a shown row.
                    if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1) {
                        Log.e("LOADMORE==========", "loading...");
                        // The scroll trigger advances loadedPage first, then copies it into
                        // currentPage, so both triggers end with the same value.
                        loadedPage++;
                        currentPage = loadedPage;
                        TaskExecutor.getInstance().execute(loadTask);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_me_consume;
    }
}
