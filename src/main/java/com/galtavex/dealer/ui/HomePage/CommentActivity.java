/*
 * Loads an item's web page into a WebView and, under it, a paged reply list and like and view
 * counts, fetched by two HTTP requests. Setup happens in onResume, which looks up the views,
 * starts the page load and calls loadInfo for the counts. Each page start and each header pull set
 * pageNum back to 1 and call loadComments. The callback of loadComments replaces the reply list
 * for page 1 and appends to it for later pages; a footer pull raises pageNum before calling it.
 * The item ids and the URL come from the launching intent in initViews, and a like tap is posted
 * through OrderSubmitter.
 */
package com.galtavex.dealer.ui.HomePage;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.galtavex.dealer.utils.MyListView;
import com.galtavex.dealer.utils.PullToRefreshView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Shows a web page for one item plus its reply list. A header pull reloads the replies and a
 * footer pull adds their next page.
 */
public class CommentActivity extends BaseActivity implements View.OnClickListener, PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener{
    private TextView viewCountText, zanCountText, messageText, jingText;
    private ImageView zanIcon;
    private RelativeLayout zanLayout, liuyanLayout, jingLayout;
    private WebView webView;
    private MyListView listView;
    private PullToRefreshView refreshView;

    private ReplyAdapter adapter;

    /**
     * Filled from the intent extras in initViews, and only when the extras hold "sbid"; otherwise
     * they stay null and are passed on like that to the requests and to loadUrl.
     */
    private String title;
    private String url;
    private String shopId;
    private String shopLineId;
    /** The replies shown: page 1 replaces them, later pages are appended. */
    private List<ReplyCommentBean.DataBean> replies = new ArrayList<ReplyCommentBean.DataBean>();
    private InfoReplyBean.DataBean replyInfo;
    /**
     * pageNum is the page last asked for, and loadComments' callback checks it to choose between
     * replacing and appending; every assignment in this class sets loadedPage to the same value.
     */
    private int pageNum = 1;
    private int loadedPage = 1;

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // postDelayed runs the reload on the UI thread after 2000 ms. The header is marked
        // complete before the request is sent, so the indicator does not wait for the response.
        refreshView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Shows the current time in the device's locale as the last-update label.
                refreshView.setUpdatedText("更新于:" + Calendar.getInstance().getTime().toLocaleString());
                refreshView.onHeaderRefreshComplete();

                pageNum = 1;
                loadedPage = pageNum;
                loadComments(PrefsHelper.getId(CommentActivity.this), PrefsHelper.getKey(CommentActivity.this),
                        shopId, shopLineId, ""+pageNum);
            }
        }, 2000);
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // Posted on the list view but ends the footer state of refreshView. Because pageNum is
        // raised before the request, the callback sees a value above 1 and appends.
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshView.onFooterRefreshComplete();
                // A footer pull asks for the next page, which is appended to the replies.
                pageNum += 1;
                loadedPage = pageNum;
                loadComments(PrefsHelper.getId(CommentActivity.this), PrefsHelper.getKey(CommentActivity.this),
                        shopId, shopLineId, ""+pageNum);
            }
        }, 2000);
    }

    @Override
    public void initViews() {
        // All four extras are read only when "sbid" is present; the other three are read without
        // their own key check, so a missing key leaves that value null.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.containsKey("sbid")){
            shopId = bundle.getString("sbid");
            shopLineId = bundle.getString("sblid");
            title = bundle.getString("title");
            url = bundle.getString("URL");

        }
        setupTopBar(true, title);

    }

    /**
     * The response fills the like count, the view count and the like icon, and is kept in
     * replyInfo for onClick. The icon changes only for the thumb values "1" and "2"; any other
     * value leaves it as it is.
     */
    public void loadInfo(String userId, String key, String shopLineId){
        HttpClient2.request(ApiUrls.infoReply, RequestParams.infoReply(userId, key, shopLineId), new UniversalCallback<InfoReplyBean>(CommentActivity.this) {
            @Override
            public void onSuccess(InfoReplyBean resultBean) {
                super.onSuccess(resultBean);
                Log.e("result", resultBean.toString());
                replyInfo = resultBean.getData();
                zanCountText.setText("" + replyInfo.getThumbnum());
                viewCountText.setText(replyInfo.getLooknum());
                if ("1".equals(replyInfo.getThumb())){
                    zanIcon.setImageResource(R.drawable.icon_new_book_ping_zan);
                } else if ("2".equals(replyInfo.getThumb())){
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
     * The pageNum argument is only the string sent to the server. The callback chooses between
     * replacing and appending from the field CommentActivity.this.pageNum, which matches the
     * argument unless another load changed the field while this one was in flight.
     */
    public void loadComments(String userId, String key, String shopId, String shopLineId, String pageNum){
        HttpClient2.request(ApiUrls.replyComment, RequestParams.replyComment(userId, key, shopLineId, shopId ,pageNum), new UniversalCallback<ReplyCommentBean>(this) {
            @Override
            public void onSuccess(ReplyCommentBean resultBean) {
                super.onSuccess(resultBean);
                Log.e("result", resultBean.toString());
                // replies is null only after an earlier response replaced it with null data;
                // taking the replace branch then means addAll is never called on null.
                if (CommentActivity.this.pageNum == 1 || replies == null){
                    replies = resultBean.getData();
                } else if (resultBean.getData() != null) {
                    replies.addAll(resultBean.getData());
                }
                adapter.setReplies(replies);
                adapter.notifyDataSetChanged();
                // Past the last page a footer pull asks for the same next page again.
                if (resultBean.getCode() == 2 && CommentActivity.this.pageNum > 1) {
                    // Example: a footer pull sets pageNum to 3; a code 2 answer sets pageNum and
                    // loadedPage back to 2, and the next pull raises them to 3 again.
                    CommentActivity.this.pageNum = loadedPage = CommentActivity.this.pageNum - 1;
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
            }

        });
    }



    @Override
    public void initData() {

    }

    @Override
    public void bindListeners() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_home_comment;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.re_home_new_zan:
                // replyInfo is set only by a successful loadInfo: a tap before that response
                // arrives, or after it failed, does nothing. Thumb "2" raises the shown count by
                // one and switches the icon locally.
                if (replyInfo == null) {
                    break;
                }
                if ("2".equals(replyInfo.getThumb())){
                    int num = replyInfo.getThumbnum() + 1;
                    zanCountText.setText("" + num);
                    zanIcon.setImageResource(R.drawable.icon_new_book_ping_zan);}
                    // The request is sent whatever the thumb value, always with type "2"; only the
                    // shown count and the icon depend on it. replyInfo is not updated, so each
                    // later tap counts up from the same stored number.
                    new OrderSubmitter().addThumb(PrefsHelper.getId(CommentActivity.this),PrefsHelper.getKey(CommentActivity.this),replyInfo.getId(),"2", this);
                break;

            // Opens BookLiuyanActivity with both ids, under the same keys that initViews reads
            // them from.
            case R.id.tv_new_home_liuyan:
                Intent intent = new Intent(CommentActivity.this, BookLiuyanActivity.class);
                Bundle bund = new Bundle();
                bund.putString("sbid", shopId);
                bund.putString("sblid", shopLineId);
                intent.putExtras(bund);
                startActivity(intent);
                break;
        }
    }

    /**
     * All of this runs on every resume. The views are looked up again, a new adapter replaces the
     * old one, the URL is loaded again and loadInfo runs again. Coming back to the screen
     * therefore fetches the counts again and, through onPageStarted, the first reply page.
     */
    @Override
    public void onResume() {
        super.onResume();
        webView = (WebView) findViewById(R.id.iv_new_book_shop);
        messageText = (TextView) findViewById(R.id.tv_new_home_liuyan);
        viewCountText = (TextView) findViewById(R.id.main_home_num);
        zanCountText = (TextView) findViewById(R.id.main_home_zan);
        jingText = (TextView) findViewById(R.id.tv_new_home_jing);
        zanIcon = (ImageView) findViewById(R.id.iv_home_new_zan);
        zanLayout = (RelativeLayout) findViewById(R.id.re_home_new_zan);
        liuyanLayout = (RelativeLayout) findViewById(R.id.re_new_home_liu);
        jingLayout = (RelativeLayout) findViewById(R.id.lkj);
        // The reply area and the two related views stay hidden until a page starts loading;
        // onPageStarted shows them.
        liuyanLayout.setVisibility(View.GONE);
        jingText.setVisibility(View.GONE);
        jingLayout.setVisibility(View.GONE);
        refreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
        // JavaScript is enabled for whatever page url points to.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setSaveEnabled(true);
        webView.loadUrl(url);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Every page start reveals the reply section and fetches the first page of
                // comments again.
                super.onPageStarted(view, url, favicon);
                liuyanLayout.setVisibility(View.VISIBLE);
                jingText.setVisibility(View.VISIBLE);
                jingLayout.setVisibility(View.VISIBLE);
                pageNum = 1;
                loadedPage = pageNum;
                loadComments(PrefsHelper.getId(CommentActivity.this), PrefsHelper.getKey(CommentActivity.this),
                        shopId, shopLineId, "" + pageNum);
            }
        });


        listView = (MyListView) findViewById(R.id.li_home_active_list);

        // The new adapter gets the reply list only when the next loadComments response calls
        // setReplies.
        adapter = new ReplyAdapter(this);
        listView.setAdapter(adapter);
        refreshView.setOnHeaderRefreshListener(this);
        refreshView.setOnFooterRefreshListener(this);
        // Sets the label before any pull, using the current time in the device's locale.
        refreshView.setLastUpdated(new Date().toLocaleString());
        loadInfo(PrefsHelper.getId(CommentActivity.this), PrefsHelper.getKey(CommentActivity.this), shopLineId);
        messageText.setOnClickListener(this);
        zanLayout.setOnClickListener(this);

    }
}
