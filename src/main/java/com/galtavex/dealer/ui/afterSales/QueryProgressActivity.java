/*
 * Shows a paged list of back orders requested for userId and token, and lets the user act on each
 * one. Pages are fetched by loadProgress: page 1 replaces the adapter's rows and later pages are
 * appended. Pull-down, pull-up, scrolling to the last row and onResume all give it a page number.
 * The pageIndex, loadedPageIndex and loading fields are shared between these triggers and the
 * response callback, which moves the counters back when a later page is refused. Each row's
 * buttons start the apply, detail, progress or cancel flows, and getStatusText decides which of
 * those buttons a row shows.
 */
package com.galtavex.dealer.ui.afterSales;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.galtavex.dealer.R;
import com.galtavex.dealer.adapter.CommonViewHolder;
import com.galtavex.dealer.adapter.ViewHolderListAdapter;
import com.galtavex.dealer.base.BaseActivity;
import com.galtavex.dealer.model.BackOrderInfo;
import com.galtavex.dealer.model.QueryBean;
import com.galtavex.dealer.model.QueryProgressBean;
import com.galtavex.dealer.network.BaseResponse;
import com.galtavex.dealer.network.HttpClient2;
import com.galtavex.dealer.network.inteface.UniversalCallback;
import com.galtavex.dealer.utils.ApiUrls;
import com.galtavex.dealer.utils.ViewUtils;
import com.galtavex.dealer.wxapi.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class QueryProgressActivity extends BaseActivity {

    /**
     * Built in initData; the loadProgress and cancelSend callbacks call into it, so they assume
     * initData has already run.
     */
    private ViewHolderListAdapter adapter;
    private PullToRefreshListView refreshListView;
    /**
     * Page last requested, counted from 1. The error branch of loadProgress compares against it to
     * tell whether a refused page is still the newest request.
     */
    private int pageIndex = 1;
    /**
     * Kept equal to pageIndex by every handler; the scroll handler counts the next page from this
     * one.
     */
    private int loadedPageIndex = 1;
    /** True while a list request is under way: scrolling or pulling up then asks for nothing more. */
    private boolean loading;
    /**
     * Becomes the list's empty view only when page 1 comes back with no data list or is refused.
     */
    private ImageView emptyView;

    /**
     * Initial backing list handed to the adapter; rows are then changed only through the adapter's
     * replace, add and remove calls.
     */
    private List<QueryBean> queryList = new ArrayList<>();

    /**
     * 我的退货单列表
     */
    private void loadProgress(String uid, String token,final int page) {

        // The callback captures page, so each response is matched to the page it asked for even if
        // pageIndex has moved on since.
        loading = true;
        // The page number goes to QueryParams as text, so page 3 is sent as "3".
        HttpClient2.request(ApiUrls.backOrderList, QueryParams.backOrderListParams(uid, token, "" + page), new UniversalCallback<QueryProgressBean>(this) {
            @Override
            public void onSuccess(QueryProgressBean result) {
                super.onSuccess(result);
                if (result != null &&result.getCode() == 0) {
                    List<QueryBean> datas=result.getData();
                    // Page 1 replaces every row, which is how pull-down and onResume drop stale
                    // entries. A null data list leaves the old rows in place and only sets the
                    // empty view.
                    if(page==1){
                        if(datas!=null){
                            adapter.replaceItems(result.getData());
                        } else {
                            refreshListView.setEmptyView(emptyView);
                        }
                    } else if (datas != null) {
                        // Later pages append. A null list on a later page changes neither the rows
                        // nor the counters.
                        adapter.addItems(result.getData());
                    }
                } else {
                    // Reached on a null result or a non-zero code. For example, a refused page 4
                    // while pageIndex is 4 leaves both counters at 3. If a pull-down has already
                    // reset pageIndex to 1, the counters are left alone.
                    if(page==1){
                        refreshListView.setEmptyView(emptyView);
                    } else if (page == pageIndex) {
                        // No such page (past the last one): the counters go back to the last page
                        // shown, so the next load-more asks for this page again.
                        pageIndex = page - 1;
                        loadedPageIndex = pageIndex;
                    }
                }
                // Runs after every success callback, whatever the page or outcome, so the pull
                // indicator is closed about a second later.
                new RefreshTask().execute();

            }

            @Override
            public void onFinished() {
                // Clears the flag, so pull-up and end-of-list scrolling can ask for the next page
                // again.
                loading = false;
            }
        });
    }

    /**
     * 退货订单详情
     */
    private void openBackOrderDetail(String uid, String token, String backorderid) {

        // The detail screen opens only once this request answers, with the fetched data rather
        // than the id.
        HttpClient2.request(ApiUrls.backOrderInfo2, QueryParams.backOrderInfoParams(uid, token, backorderid), new UniversalCallback<BackOrderInfo>(this) {
            @Override
            public void onSuccess(BackOrderInfo result) {
                super.onSuccess(result);
                if (result.getCode() == 0 && result.getData() != null) {

                    Intent intent = new Intent(QueryProgressActivity.this, AfterOrderDetillActivity.class);
                    Bundle bundle = new Bundle();
                    // The whole BackOrderInfo response, not the id, is stored as a Parcelable
                    // under the key "backorderid". AfterOrderDetillActivity has to read it back
                    // with that key and type.
                    bundle.putParcelable("backorderid", result);
                    intent.putExtras(bundle);
                    startActivity(intent);

                } else {
                    // Shown when the code is non-zero or the data is null; no screen is opened.
                    ToastUtil.showToast(QueryProgressActivity.this, "暂无退货订单信息");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);

            }
        });
    }

    // Ends the refresh animation after a short delay
    private class RefreshTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // The one-second wait runs off the UI thread. onPostExecute then runs on the UI
                // thread, where touching the list view is allowed. An interrupt only shortens the
                // wait.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            refreshListView.onRefreshComplete();
        }
    }

    private void initRefreshLabels() {

        // (true, false) selects the pull-down header and (false, true) the pull-up footer, so each
        // end gets its own labels.
        ILoadingLayout startLabels = refreshListView.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("下拉刷新...");// 刚下拉时，显示的提示
        startLabels.setRefreshingLabel("正在载入...");// 刷新时
        startLabels.setReleaseLabel("放开刷新...");// 下拉达到一定距离时，显示的提示

        ILoadingLayout endLabels = refreshListView.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("上拉刷新...");// 刚上拉时，显示的提示
        endLabels.setRefreshingLabel("正在载入...");// 刷新时
        endLabels.setReleaseLabel("放开刷新...");// 上拉达到一定距离时，显示的提示
    }

    /*
     * type
            1=审核中
            2=等待客户发货
            3=等待仓库收货
            4=仓库已收货
            5=等待财务退款
            6=已退款
            7=审核不通过
     */
    public String getStatusText(int type, TextView tvSend, TextView tvCancel) {

        String text = "";

        // Every branch sets both buttons, because a list row may be reused for another order and
        // must not keep the earlier visibility. INVISIBLE keeps the button's space, while GONE in
        // case 1 removes it. For example, type 2 returns the waiting-for-customer-shipment text
        // with send and cancel both shown. An unlisted type such as 0 returns the no-status text
        // with both hidden.
        switch (type) {
            case 1:
                text = "审核中";
                tvSend.setVisibility(View.GONE);
                tvCancel.setVisibility(View.VISIBLE);
                break;

            case 2:
                text = "等待客户发货";
                tvSend.setVisibility(View.VISIBLE);
                tvCancel.setVisibility(View.VISIBLE);

                break;
            case 3:
                text = "等待仓库收货";
                tvSend.setVisibility(View.INVISIBLE);
                tvCancel.setVisibility(View.INVISIBLE);

                break;
            case 4:
                text = "仓库已收货";
                tvSend.setVisibility(View.INVISIBLE);
                tvCancel.setVisibility(View.INVISIBLE);

                break;
            case 5:
                text = "等待财务退款";
                tvSend.setVisibility(View.INVISIBLE);
                tvCancel.setVisibility(View.INVISIBLE);

                break;
            case 6:
                text = "已退款";
                tvSend.setVisibility(View.INVISIBLE);
                tvCancel.setVisibility(View.INVISIBLE);

                break;
            case 7:
                text = "审核不通过";
                tvSend.setVisibility(View.INVISIBLE);
                tvCancel.setVisibility(View.INVISIBLE);

                break;

            default:
                text = "暂无状态";
                tvSend.setVisibility(View.INVISIBLE);
                tvCancel.setVisibility(View.INVISIBLE);
                break;
        }


        return text;
    }

    public void cancelSend(String uid, String token, String orderid, final QueryBean queryBean) {
        // On code 0 the row's own QueryBean is removed from the adapter, and the page is not
        // reloaded. Any other code leaves the row as it was.
        HttpClient2.submit(ApiUrls.delBackCarOrder, QueryParams.cancelBackOrderParams(uid, token, orderid), new UniversalCallback<BaseResponse>(this) {
            @Override
            public void onSuccess(BaseResponse result) {
                super.onSuccess(result);
                if (result.getCode() == 0) {
                    adapter.removeItem(queryBean);
                }

            }
        });
    }

    @Override
    public void initViews() {
        setupTopBar(true, "进度查询");

        refreshListView = (PullToRefreshListView) findViewById(R.id.queryprogress_lv);

        emptyView = (ImageView) findViewById(R.id.empty_imageview_iv);

        // BOTH enables pulling at either end, so both OnRefreshListener2 callbacks set in
        // bindListeners can fire.
        refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        // Must follow the findViewById above, since it reads refreshListView.
        initRefreshLabels();
    }

    @Override
    public void initData() {

        // bindViewHolder runs for each row the list shows, inflating item_queryprogress and
        // filling it from the QueryBean at that position.
        adapter = new ViewHolderListAdapter(QueryProgressActivity.this, R.layout.item_queryprogress, queryList) {

            @Override
            protected void bindViewHolder(CommonViewHolder holder, Object item) {
                TextView tvNumber = (TextView) holder.findView(R.id.number_progress_item_tv);
                TextView tvTime = (TextView) holder.findView(R.id.time_progress_item_tv);
                TextView tvStat = (TextView) holder.findView(R.id.stat_progress_item_tv);
                TextView tvName = (TextView) holder.findView(R.id.name_item_queryprogress_tv);
                TextView tvNumberText = (TextView) holder.findView(R.id.number_tv);
                TextView tvMoney = (TextView) holder.findView(R.id.money_tv);
                TextView tvSend = (TextView) holder.findView(R.id.send_tv);
                TextView tvDetill = (TextView) holder.findView(R.id.detill_tv);
                TextView tvSearch = (TextView) holder.findView(R.id.search_tv);
                TextView tvCancelSend = (TextView) holder.findView(R.id.cancel_send_tv);

                final QueryBean query = (QueryBean) item;

                // A null item leaves the row's text and listeners exactly as they were.
                if (query != null) {

                    // Captured by the click listeners below, so each button acts on the order
                    // bound to this row.
                    final String backOrderId = query.getBackorderid();
                    tvNumber.setText("" + query.getBackorderid());
                    tvTime.setText("" + query.getCreate_time());
                    // getStatusText returns the label and also sets the send and cancel visibility
                    // for this row.
                    tvStat.setText("" + getStatusText(query.getType(), tvSend, tvCancelSend));
                    tvName.setText("" + query.getShoptypenum());
                    tvNumberText.setText("" + query.getShopallnum());
                    tvMoney.setText("" + query.getAllmoney());


                    //click listeners
                    tvSend.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(QueryProgressActivity.this, BackOrderApplyActivity.class);
                            intent.putExtra("backorderid", backOrderId);
                            // The address extras and "Time" are sent only when addressinfo is
                            // present, whereas the search action always sends "Time".
                            if (query.getAddressinfo() != null) {
                                intent.putExtra("pcaaddress", query.getAddressinfo().getPcaaddress());
                                intent.putExtra("consignee", query.getAddressinfo().getConsignee());
                                intent.putExtra("phone", query.getAddressinfo().getPhone());
                                intent.putExtra("Time", query.getCreate_time() + "");
                            }
                            startActivity(intent);
                        }
                    });
                    tvCancelSend.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // userId and token are inherited fields, not declared in this class.
                            cancelSend(userId, token, backOrderId,query);
                        }
                    });
                    tvDetill.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A tap for which ViewUtils.isFastClick() reports true starts no
                            // detail request.
                            if(!ViewUtils.isFastClick()){
                                openBackOrderDetail(userId, token, backOrderId);
                            }
                        }
                    });

                    tvSearch.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            Intent intent = new Intent(QueryProgressActivity.this, ProgressDetillActivity.class);
                            intent.putExtra("backorderid", backOrderId);
                            intent.putExtra("Time", query.getCreate_time() + "");
                            startActivity(intent);
                        }
                    });

                }
            }
        };
        refreshListView.setAdapter(adapter);
        // The first page is requested only after the adapter is attached, because the callback
        // writes into that adapter.
        loadProgress(userId, token, pageIndex);
    }

    @Override
    public void bindListeners() {

        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down does not check loading; it resets both counters and asks for page 1
                // again.
                pageIndex = 1;
                loadedPageIndex = pageIndex;
                loadProgress(userId, token, pageIndex);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A request still under way brings the next rows; none is asked for again.
                if (loading) {
                    new RefreshTask().execute();
                    return;
                }
                // For example, with pageIndex at 2 a pull-up requests page 3 and leaves both
                // counters at 3.
                pageIndex = pageIndex + 1;
                loadedPageIndex = pageIndex;
                loadProgress(userId, token, pageIndex);
            }
        });

        refreshListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                synchronized (this) {
                    // Reaching the last row while idle loads the next page, unless a request is
                    // still under way. loadedPageIndex is advanced first and then copied into
                    // pageIndex, so both counters stay equal, as they do in the pull handlers.
                    if (!loading && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1) {
                        Log.e("LOADMORE==========", "loading...");
                        loadedPageIndex = loadedPageIndex + 1;
                        pageIndex = loadedPageIndex;
                        // For example, with both counters at 2 and the last row resting on screen,
                        // page 3 is requested and both counters become 3.
                        loadProgress(userId, token, pageIndex);
                    }
                }
            }
        });
    }

    @Override
    public int getLayoutId() {
        // The activity's content layout, which must contain queryprogress_lv and
        // empty_imageview_iv for initViews.
        return R.layout.activity_queryprogress;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Loading page 1 replaces the rows, so coming back from the apply, detail or progress
        // screens shows the current statuses; the counters start again from page 1 with it.
        pageIndex = 1;
        loadedPageIndex = pageIndex;
        loadProgress(userId, token, pageIndex);
    }
}
