/*
 * Shows a paged, pull-to-refresh list of evaluations of one item, requested with evaluation type
 * "2". Each row shows text, a relative time, a thumb count and a grid of up to six pictures that
 * can be expanded. loadComments requests one page, and its callback replaces the adapter rows on
 * page 1 and appends them on later pages. It is called from initData, from pull-down (page 1), and
 * from pull-up or an idle scroll at the last row (next page). The fields page, loadedPage, loading
 * and noMore carry the paging state between those triggers and the callback.
 */
package com.galtavex.dealer.ui.CommonUI;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.galtavex.dealer.R;
import com.galtavex.dealer.View.DisScrollGridView;
import com.galtavex.dealer.adapter.CommonViewHolder;
import com.galtavex.dealer.adapter.ViewHolderListAdapter;
import com.galtavex.dealer.base.BaseActivity;
import com.galtavex.dealer.model.EvaluateListData;
import com.galtavex.dealer.model.EvaluatelistBean;
import com.galtavex.dealer.model.ImgBean;
import com.galtavex.dealer.network.HttpClient2;
import com.galtavex.dealer.network.OrderSubmitter;
import com.galtavex.dealer.network.inteface.UniversalCallback;
import com.galtavex.dealer.ui.HomePicture.ImageBrowserActivity;
import com.galtavex.dealer.utils.ApiUrls;
import com.galtavex.dealer.utils.DateUtils;
import com.galtavex.dealer.utils.ImageUtils;

import java.util.ArrayList;
import java.util.List;

public class Comment1Activity extends BaseActivity {

   private PullToRefreshListView refreshListView;
    /**
     * Item id sent with every request; it is read from the "sbid" extra in initViews and stays
     * null when that extra is missing.
     */
    private String itemId;
    /**
     * Row adapter; loadComments calls replaceItems on it for page 1 and addItems for later pages.
     */
    private ViewHolderListAdapter adapter;
    /**
     * Data list of the most recent code-0 reply; pull-down clears it before requesting page 1
     * again.
     */
    private List<EvaluateListData> evaluateList;
    public Comment1Activity() {

    }
    /**
     * Set as the list's empty view whenever page 1 comes back without rows.
     */
    private ImageView emptyView;
    /**
     * Evaluation type passed to every request; nothing in this class changes it from "2".
     */
    private String evaluateType="2";
    /**
     * Page number of the latest request; the refresh callbacks and the scroll listener change it
     * together with loadedPage.
     */
    private int page=1;
    private int loadedPage=1; //已经加载的数据页码
    /** A page is on its way; the last page has been passed (scroll-to-end then loads nothing). */
    private boolean loading, noMore;

    /**
     * Sets the texts of the top (pull-down) and bottom (pull-up) loading views; the two boolean
     * arguments of getLoadingLayoutProxy select the start or the end layout.
     */
    private void setupLoadingLayouts() {
        // 下拉刷新提示
        ILoadingLayout startLabels = refreshListView
                .getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("下拉刷新...");// 刚下拉时，显示的提示
        startLabels.setRefreshingLabel("正在载入...");// 刷新时
        startLabels.setReleaseLabel("放开刷新...");// 下来达到一定距离时，显示的提示

        // 上拉刷新提示
        ILoadingLayout endLabels = refreshListView.getLoadingLayoutProxy(false,
                true);
        endLabels.setPullLabel("上拉刷新...");// 刚上拉时，显示的提示
        endLabels.setRefreshingLabel("正在载入...");// 刷新时
        endLabels.setReleaseLabel("放开刷新...");// 上拉达到一定距离时，显示的提示
    }

    //读者评论列表
    public void loadComments(String userId, String token, String itemId, final int page, String evaluateType) {
        // The parameter page shadows the field; it is final so the callback reads the page that
        // was actually requested, even if the field moves on before the reply arrives.
        String paramString = ParamBuilder.buildParams(userId, token, itemId, evaluateType, page + "");
        // Set before sending so the scroll listener starts no second load until this one replies
        // or fails.
        loading = true;
        HttpClient2.request(ApiUrls.evaluateList, paramString, new UniversalCallback<EvaluatelistBean>(Comment1Activity.this) {

            @Override
            public void onSuccess(EvaluatelistBean result) {
                handleEvaluateList(result);
            }

            // Handles every successful reply, including a null one, after first passing it to
            // UniversalCallback's own onSuccess.
            public void handleEvaluateList(EvaluatelistBean evaluatelistBean) {
                super.onSuccess(evaluatelistBean);
                loading = false;
                // A code of 2 on a later page is treated as past the last page: both counters step
                // back one and noMore blocks scroll loads. Example: page 3 replies with 2, so page
                // and loadedPage become 2.
                if (page > 1 && evaluatelistBean != null && evaluatelistBean.getCode() == 2) {
                    Comment1Activity.this.page = loadedPage = page - 1;
                    noMore = true;
                }
                // Only code 0 brings rows; page 1 replaces everything shown, while any later page
                // is appended after the rows already there.
                if (evaluatelistBean != null && evaluatelistBean.getCode() == 0) {
                    evaluateList=evaluatelistBean.getData();
                    if (evaluateList!=null) {
                      if (page==1){
                          adapter.replaceItems(evaluateList);
                      }else{
                          adapter.addItems(evaluateList);
                      }

                    } else if(page==1){
                        // A code-0 reply with no data on page 1 leaves the list showing the empty
                        // image.
                        refreshListView.setEmptyView(emptyView);
                    }
                } else if(page==1){
                    // Any other code, or a null reply, on page 1 also shows the empty image; on a
                    // later page the rows already shown are kept.
                    refreshListView.setEmptyView(emptyView);
                }
                // Started after every reply, whatever its code, so the refresh indicator is always
                // closed.
                new RefreshTask().execute();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                // Clears the flag so a later scroll can load again; page and loadedPage are left
                // at the failed page number.
                loading = false;
                new RefreshTask().execute();
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_comment1;
    }
    @Override
    public void initViews() {
        // Extras may be absent, so the null check comes before the key lookup.
        Bundle bundle = getIntent().getExtras();

        if ((null != bundle) && bundle.containsKey("sbid")) {
            itemId = bundle.getString("sbid");
        }
        this.setupTopBar(true, "读者评价");
        // initData and bindListeners both use refreshListView, so they depend on this lookup
        // having run first.
        refreshListView = (PullToRefreshListView) this.findViewById(R.id.comment1_pv);
        emptyView=(ImageView)this.findViewById(R.id.empty_imageview_iv);
        setupLoadingLayouts();
    }

    @Override
    public void initData() {
        // Row binder for one evaluation; rows reach this adapter later through replaceItems and
        // addItems in loadComments.
        adapter = new ViewHolderListAdapter(this, R.layout.item_comment, evaluateList) {

            @Override
            protected void bindViewHolder(CommonViewHolder viewHolder, Object object) {
                final TextView contentTv = (TextView) viewHolder.findView(R.id.item_comment_tv);
                final DisScrollGridView pictureView = (DisScrollGridView) viewHolder.findView(R.id.item_comment_gv);
                TextView timeTv = (TextView) viewHolder.findView(R.id.item_comment_time_tv);
                final TextView goodTv = (TextView) viewHolder.findView(R.id.item_comment_good_tv);
                final TextView morePicsView = (TextView) viewHolder.findView(R.id.item_comment_all_tv);
                // Objects of any other type leave the found views as they are.
                if (object instanceof EvaluateListData) {
                    final EvaluateListData data = (EvaluateListData) object;
                    // A thumb state of 1 and a state of 2 each get their own icon; any other value
                    // leaves the current drawable in place.
                    if (data.getThumb() == 1) {//已点赞
                        Drawable drawable = getResources().getDrawable(R.drawable.icon_new_book_ping_zan);/// 这里获取图片，这里还可以用代码对图片做一些处理
                        // setCompoundDrawables draws with the bounds already on the drawable, so
                        // they are set to its minimum size first.
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        goodTv.setCompoundDrawables(drawable, null, null, null);
                    } else if (data.getThumb() == 2) {
                        Drawable drawable = getResources().getDrawable(R.drawable.icon_home_ziliao_zan);/// 这里获取图片，这里还可以用代码对图片做一些处理
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        goodTv.setCompoundDrawables(drawable, null, null, null);
                    }
                    // Concatenating with an empty string turns a null content into the text
                    // "null".
                    contentTv.setText(data.getContent() + "");
                    timeTv.setText(DateUtils.toRelativeTime(data.getCreate_time()));
                    goodTv.setText("  " + data.getThumbnum());

                    // Images at indices 0 to 5 go into the grid at once; images from index 6 on
                    // wait in hasMorePicsList for the more-pictures view.
                    List<ImgBean> PicsList = new ArrayList<ImgBean>();
                    final List<ImgBean> hasMorePicsList = new ArrayList<ImgBean>();
                    // With no images the loop below does not run, so the more-pictures view is
                    // hidden here.
                    if (data.getImg().size() <= 0) {
                        morePicsView.setVisibility(View.GONE);
                    }
                    // Each pass sets the visibility, so the last pass decides it. Example: 8
                    // images end at j = 7, which is not below 6, so the view is shown; 5 images
                    // end at j = 4 and it stays hidden.
                    for (int j = 0; j < data.getImg().size(); j++) {
                        if (j < 6) {
                            PicsList.add(data.getImg().get(j));
                            morePicsView.setVisibility(View.GONE);
                        } else {
                            hasMorePicsList.add(data.getImg().get(j));
                            morePicsView.setVisibility(View.VISIBLE);
                        }

                    }

                    // A new picture adapter is built on every bind and holds only this row's first
                    // six images.
                    final ViewHolderListAdapter mPicsAdapter = new ViewHolderListAdapter(Comment1Activity.this, R.layout.item_guide_detail_picture, PicsList) {

                        @Override
                        protected void bindViewHolder(CommonViewHolder viewHolder, Object object) {
                            final ImageView imageView = (ImageView) viewHolder.findView(R.id.iv_guide_pic);
                            if (object instanceof ImgBean) {
                                ImgBean imgBean = (ImgBean) object;
                                Log.e("1", imgBean.getImg());
                                // replaceFirst swaps the first "origin" in the URL for "320x180";
                                // a URL without "origin" is loaded unchanged.
                                String pic = imgBean.getImg().replaceFirst("origin", "320x180");
                                Log.e("1", pic);
                                ImageUtils.loadImageOrDefault(Comment1Activity.this, imageView, pic);
                            }
                        }

                    };
                    pictureView.setAdapter(mPicsAdapter);
                    pictureView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            Intent intent = new Intent(Comment1Activity.this, ImageBrowserActivity.class);
                            intent.putExtra("position", position);
                            ArrayList<String> imageUrls = new ArrayList<>();
                            // The browser gets every image URL of the row, unscaled and in
                            // data.getImg() order, so the clicked grid position points at the same
                            // image in this list.
                            for (ImgBean item : data.getImg()) {
                                imageUrls.add(item.getImg());
                            }
                            intent.putStringArrayListExtra("photos", imageUrls);
                            startActivity(intent);
                        }
                    });

                    morePicsView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Appends images from index 6 on after the first six, so grid
                            // positions still match data.getImg(); the view is then hidden.
                            mPicsAdapter.addItems(hasMorePicsList);
                            morePicsView.setVisibility(View.GONE);
                        }
                    });

                    goodTv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Only a row not in state 1 gets the count plus one and the state-1
                            // icon on screen, e.g. a count of 5 shows 6. data itself is not
                            // changed.
                            if (data.getThumb() != 1) {
                                int good = data.getThumbnum() + 1;
                                goodTv.setText("  " + good);
                                Drawable drawable = getResources().getDrawable(R.drawable.icon_new_book_ping_zan);/// 这里获取图片，这里还可以用代码对图片做一些处理
                                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                                goodTv.setCompoundDrawables(drawable, null, null, null);
                            }
                            OrderSubmitter orderSubmitter = new OrderSubmitter();
                            // The request is sent on every tap, also when the state is already 1,
                            // with the same userId and token fields that loadComments uses.
                            orderSubmitter.addThumb(userId, token, data.getId(), "4", Comment1Activity.this);
                        }
                    });

                }
            }
        };
        refreshListView.setAdapter(adapter);
        // BOTH enables pulling at the top and at the bottom, which drive onPullDownToRefresh and
        // onPullUpToRefresh.
        refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        // First load, using the page field, which starts at 1.
        loadComments(userId, token, itemId, page, evaluateType);
    }

    @Override
    public void bindListeners() {

        // 设置下拉刷新监听器
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down starts over: both counters return to 1, noMore is cleared so scroll
                // loads work again, and the page-1 reply replaces the rows.
                page=1;
                loadedPage=page;
                noMore=false;
                if (evaluateList!=null)
                    evaluateList.clear();
                loadComments(userId, token, itemId, page, evaluateType);
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // Pull-up requests the next page without checking loading or noMore. Example:
                // after page 2 it asks for page 3.
                page++;
                loadedPage=page;
                loadComments(userId, token, itemId, page, evaluateType);
            }
        });
        refreshListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                synchronized (this) {
                    // Fires when scrolling stops with the last row visible, no page is on its way
                    // and the last page has not been passed. Example: with loadedPage 2 it becomes
                    // 3 and page 3 is requested.
                    if (scrollState == SCROLL_STATE_IDLE
                            && view.getLastVisiblePosition() == view.getCount() - 1
                            && !loading && !noMore) {// 加载更多
                        Log.e("LOADMORE==========", "loading...");
                        loadedPage++;
                        page = loadedPage;
                        loadComments(userId, token, itemId, page, evaluateType);
                    }
                }
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
            }
        });

    }


    // 读书列表下拉刷新任务
    private class RefreshTask extends AsyncTask<Void, Void, Void> {

        /**
         * Waits about one second off the main thread; an interrupt only ends the wait early, and
         * onPostExecute still runs.
         */
        @Override
        protected Void doInBackground(Void... params) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
            return null;
        }

        /**
         * Runs on the main thread after the wait and closes whichever pull-to-refresh indicator is
         * open.
         */
        @Override
        protected void onPostExecute(Void result) {
            // 数据刷新完毕后，调用该方法通知刷新完毕
            refreshListView.onRefreshComplete();
        }
    }
}
