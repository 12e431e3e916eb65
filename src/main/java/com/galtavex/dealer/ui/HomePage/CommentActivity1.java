/*
 * Shows an item's cover image, its like and view counts and a paged reply list in a
 * PullToRefreshListView, loaded by two HTTP requests started at the end of initViews. Pulling down
 * resets to page 1, pulling up raises pageNum, and stopping a scroll at the last row asks for
 * loadedPage + 1. All three go through loadComments, which sets loading and whose callback
 * replaces or appends the replies. Both the success and the error callback clear loading and start
 * RefreshTask. A code 2 answer on a later page moves the page number back and sets noMore, which
 * only a pull-down clears.
 */
package com.galtavex.dealer.ui.HomePage;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.galtavex.dealer.R;
import com.galtavex.dealer.adapter.ReplyAdapter;
import com.galtavex.dealer.base.BaseActivity;
import com.galtavex.dealer.model.InfoReplyBean;
import com.galtavex.dealer.model.ReplyCommentBean;
import com.galtavex.dealer.network.HttpClient2;
import com.galtavex.dealer.network.OrderSubmitter;
import com.galtavex.dealer.network.inteface.UniversalCallback;
import com.galtavex.dealer.session.PrefsHelper;
import com.galtavex.dealer.utils.ApiUrls;
import com.galtavex.dealer.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class CommentActivity1 extends BaseActivity implements View.OnClickListener {
    private TextView  messageText, viewCountText, zanCountText;
    private ImageView zanIcon;
    private RelativeLayout zanLayout;
    private SimpleDraweeView coverImage;
    private PullToRefreshListView listView;

    private ReplyAdapter adapter;

    /**
     * Filled from the intent extras only when "sbid" is present; otherwise they stay null and are
     * sent like that in both requests.
     */
    private String title;
    private String shopId;
    private String shopLineId;
    /** The replies shown: page 1 replaces them, later pages are appended. */
    private List<ReplyCommentBean.DataBean> replies = new ArrayList<ReplyCommentBean.DataBean>();
    private InfoReplyBean.DataBean infoBean;
    /**
     * pageNum is the page last asked for and decides between replacing and appending; loadedPage
     * is the number the scroll listener adds 1 to. Every assignment in this class sets both to the
     * same value.
     */
    private int pageNum = 1;
    private int loadedPage = 1;
    /** A page is on its way; the last page has been passed (scroll-to-end then loads nothing). */
    private boolean loading, noMore;

    /**
     * Gives the header (pull-down) and footer (pull-up) loading views separate texts: the first
     * proxy covers only the start layout, the second only the end layout.
     */
    private void initLoadingLayout() {
        ILoadingLayout headerLayout = listView.getLoadingLayoutProxy(true, false);
        headerLayout.setPullLabel("下拉刷新...");// 刚下拉时，显示的提示
        headerLayout.setRefreshingLabel("正在载入...");// 刷新时
        headerLayout.setReleaseLabel("放开刷新...");// 下拉达到一定距离时，显示的提示

        ILoadingLayout footerLayout = listView.getLoadingLayoutProxy(false, true);
        footerLayout.setPullLabel("上拉刷新...");// 刚上拉时，显示的提示
        footerLayout.setRefreshingLabel("正在载入...");// 刷新时
        footerLayout.setReleaseLabel("放开刷新...");// 上拉达到一定距离时，显示的提示
    }

    /**
     * Besides the counts and the like icon, loads the cover into the Fresco view from the title
     * image address. The icon changes only for the thumb values "1" and "2".
     */
    public void loadInfo(String userId, String key, String shopLineId){
        HttpClient2.request(ApiUrls.infoReply, RequestParams.infoReply(userId, key, shopLineId), new UniversalCallback<InfoReplyBean>(CommentActivity1.this) {
            @Override
            public void onSuccess(InfoReplyBean resultBean) {
                super.onSuccess(resultBean);
                Log.e("result", resultBean.toString());
                infoBean = resultBean.getData();
                Uri uri = Uri.parse(infoBean.getTitleimg());
                coverImage.setImageURI(uri);
                zanCountText.setText("" + infoBean.getThumbnum());
                viewCountText.setText(infoBean.getLooknum());
                if ("1".equals(infoBean.getThumb())){
                    zanIcon.setImageResource(R.drawable.icon_new_book_ping_zan);
                } else if ("2".equals(infoBean.getThumb())){
                    zanIcon.setImageResource(R.drawable.icon_home_ziliao_zan);
                }
            }



            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
            }

        });
    }

    /**
     * pageNum is final so the anonymous callback can read it. The callback uses this string for
     * the roll-back and the field of the same name to choose between replacing and appending.
     */
    public void loadComments(String userId, String key, String shopId, String shopLineId, final String pageNum){
        // Set before the request and cleared in both callbacks; while it is set, the scroll
        // listener asks for no further page.
        loading = true;
        HttpClient2.request(ApiUrls.replyComment, RequestParams.replyComment(userId, key, shopLineId, shopId, pageNum), new UniversalCallback<ReplyCommentBean>(this) {
            @Override
            public void onSuccess(ReplyCommentBean resultBean) {
                super.onSuccess(resultBean);
                Log.e("result", resultBean.toString());
                loading = false;
                if (CommentActivity1.this.pageNum == 1 || replies == null){
                    replies = resultBean.getData();
                } else if (resultBean.getData() != null) {
                    replies.addAll(resultBean.getData());
                }
                adapter.setReplies(replies);
                adapter.notifyDataSetChanged();
                // Example: a request for "4" that gets code 2 sets pageNum and loadedPage to 3 and
                // noMore to true, so scroll-to-end stops asking; a code 2 answer for "1" changes
                // none of them.
                if (resultBean.getCode() == 2 && !"1".equals(pageNum)) {
                    CommentActivity1.this.pageNum = loadedPage = Integer.parseInt(pageNum) - 1;
                    noMore = true;
                }
                // The refreshing state is ended through RefreshTask after every response,
                // including loads started by scrolling, where no pull is running.
                new RefreshTask().execute();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                loading = false;
                new RefreshTask().execute();
            }

        });
    }



    @Override
    public void initViews() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.containsKey("sbid")){
            shopId = bundle.getString("sbid");
            shopLineId = bundle.getString("sblid");
            title = bundle.getString("title");
        }
        setupTopBar(true, title);

        coverImage = (SimpleDraweeView) findViewById(R.id.iv_new_book_shop);
        messageText = (TextView) findViewById(R.id.tv_new_home_liuyan);
        viewCountText = (TextView) findViewById(R.id.main_home_num);
        zanCountText = (TextView) findViewById(R.id.main_home_zan);
        zanIcon = (ImageView) findViewById(R.id.iv_home_new_zan);
        zanLayout = (RelativeLayout) findViewById(R.id.re_home_new_zan);

        ViewGroup.LayoutParams params = coverImage.getLayoutParams();
        // The cover height follows the screen width: a 1080 px wide screen gives (int) 492.48 =
        // 492 px.
        params.height = (int) (0.456 * ScreenUtils.getScreenWidth(context));
        coverImage.setLayoutParams(params);


        listView = (PullToRefreshListView) findViewById(R.id.li_home_active_list);

        adapter = new ReplyAdapter(this);
        listView.setAdapter(adapter);
        // BOTH turns on pulling in both directions, handled by onPullDownToRefresh and
        // onPullUpToRefresh below.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        initLoadingLayout();

        listView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        Log.e("TAG", "onPullDownToRefresh");

                        pageNum = 1;
                        loadedPage = pageNum;
                        // Clearing noMore lets scroll-to-end load pages again after a fresh first
                        // page.
                        noMore = false;
                        loadComments(PrefsHelper.getId(CommentActivity1.this), PrefsHelper.getKey(CommentActivity1.this), shopId, shopLineId, "" + pageNum);

                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        Log.e("TAG", "onPullUpToRefresh");

                        // Unlike scroll-to-end, a pull-up is sent even while loading or noMore is
                        // set; a code 2 answer then moves the number back again.
                        pageNum += 1;
                        loadedPage = pageNum;
                        loadComments(PrefsHelper.getId(CommentActivity1.this), PrefsHelper.getKey(CommentActivity1.this), shopId, shopLineId, "" + pageNum);

                    }
                });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                synchronized (this) {
                    // This fires once scrolling stops with the last row visible. Such a stop
                    // requests one more page, unless a page is on its way or the last page has
                    // been passed.
                    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                        if(view.getLastVisiblePosition()==view.getCount()-1 && !loading && !noMore) {
                            Log.e("LOADMORE==========", "loading...");
                            // Example: with loadedPage at 2 this requests page 3, and pageNum
                            // moves with it, so the callback appends.
                            loadedPage = loadedPage + 1;
                            pageNum = loadedPage;
                            loadComments(PrefsHelper.getId(CommentActivity1.this), PrefsHelper.getKey(CommentActivity1.this), shopId, shopLineId, "" + pageNum);
                       }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        // The first request uses the starting pageNum of 1, so its response replaces the empty
        // list; loadInfo's request is started right after it.
        loadComments(PrefsHelper.getId(CommentActivity1.this), PrefsHelper.getKey(CommentActivity1.this), shopId, shopLineId, "" + pageNum);
        loadInfo(PrefsHelper.getId(CommentActivity1.this), PrefsHelper.getKey(CommentActivity1.this), shopLineId);
    }

    @Override
    public void initData() {

    }

    // Waits briefly, then ends the list's refreshing state
    private class RefreshTask extends AsyncTask<Void, Void, Void> {
        /**
         * Sleeps on a background thread so that onPostExecute, which runs on the UI thread, ends
         * the refresh about one second later. An interrupt only ends the wait early.
         */
        @Override
        protected Void doInBackground(Void... param) {
            try {
                Thread.sleep(1000L);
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
    public void bindListeners() {
        // messageText and zanLayout are assigned in initViews, so this relies on initViews having
        // run first.
        messageText.setOnClickListener(this);
        zanLayout.setOnClickListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_home_comment1;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.re_home_new_zan:
                    // infoBean is filled only by a successful loadInfo: before that, a tap does
                    // nothing. The request always sends type "3" and swaps the icon, without
                    // checking the current thumb state or changing the shown count.
                    if (infoBean == null) {
                        break;
                    }
                    new OrderSubmitter().addThumb(PrefsHelper.getId(CommentActivity1.this),PrefsHelper.getKey(CommentActivity1.this),infoBean.getId(),"3", this);
                    zanIcon.setImageResource(R.drawable.icon_new_book_ping_zan);

                break;

            // Opens BookLiuyanActivity with both ids, under the same keys that initViews reads
            // them from.
            case R.id.tv_new_home_liuyan:
                Intent intent = new Intent(CommentActivity1.this, BookLiuyanActivity.class);
                Bundle bund = new Bundle();
                bund.putString("sbid", shopId);
                bund.putString("sblid", shopLineId);
                intent.putExtras(bund);
                startActivity(intent);
                break;
        }
    }
}
