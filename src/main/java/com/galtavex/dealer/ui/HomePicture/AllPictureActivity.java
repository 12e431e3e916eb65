/*
 * Shows one book's photos of one type in a pull-to-refresh grid, fetched page by page and opened
 * full-screen on tap. initData reads the book id and type from the launching intent, binds the
 * adapter and requests page 1. bindListeners wires three ways to load: pull-down restarts at page
 * 1, pull-up asks for the next page, and stopping a scroll at the last item asks for loadedPage +
 * 1. All three go through loadPhotos, whose callback updates photos and the adapter together, sets
 * the paging flags and ends the refresh indicator. photos is also the list handed to the image
 * browser, so it must stay in step with the grid.
 */
package com.galtavex.dealer.ui.HomePicture;

import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.galtavex.dealer.R;
import com.galtavex.dealer.adapter.CommonViewHolder;
import com.galtavex.dealer.adapter.ViewHolderListAdapter;
import com.galtavex.dealer.base.BaseActivity;
import com.galtavex.dealer.model.PhotoData;
import com.galtavex.dealer.model.PhotolistBean;
import com.galtavex.dealer.network.HttpClient2;
import com.galtavex.dealer.network.inteface.UniversalCallback;
import com.galtavex.dealer.utils.ApiUrls;
import com.galtavex.dealer.utils.ImageUtils;

import java.util.ArrayList;
import java.util.List;

public class AllPictureActivity extends BaseActivity {

    private PullToRefreshGridView pictureGrid;
    private ViewHolderListAdapter adapter;
    private String sbId;
    private String pictureType;
    /**
     * Sent as the sort parameter of every request; nothing here changes it.
     */
    private String sortType = "1";
    private List<PhotoData> photos = new ArrayList<>();
    /**
     * Page number of the request last sent. Every loader keeps loadedPage equal to it, and a code
     * 2 answer sets both back by one page.
     */
    private int page = 1;
    private int loadedPage=1;
    /** A page is on its way; the last page has been passed (scroll-to-end then loads nothing). */
    private boolean loading, noMore;

    /**
     * The header proxy (true, false) and the footer proxy (false, true) each get their own pull,
     * refreshing and release labels.
     */
    private void setupPullLabels() {
        // load头部分
        ILoadingLayout startLabels = pictureGrid.getLoadingLayoutProxy(
                true, false);
        startLabels.setPullLabel("下拉刷新...");
        startLabels.setRefreshingLabel("正在载入...");
        startLabels.setReleaseLabel("放开刷新...");
        // load底部分
        ILoadingLayout endLabels = pictureGrid.getLoadingLayoutProxy(
                false, true);
        endLabels.setPullLabel("上拉刷新...");
        endLabels.setRefreshingLabel("正在载入...");
        endLabels.setReleaseLabel("放开刷新...");
    }

    /**
     * Waits about one second off the UI thread, then clears the grid's refresh indicator on the UI
     * thread, so the indicator stays up a moment after each response. An interrupted sleep is
     * ignored, and the indicator is still cleared.
     */
    private class RefreshTask extends AsyncTask<Void, Integer, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            try {
                Thread.sleep(1 * 1000);
            } catch (InterruptedException e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            pictureGrid.onRefreshComplete();
        }

    }

    /**
     * pageNo == 1 replaces the adapter's items, and any other page appends them. A null result, a
     * non-zero code or null data leaves the grid unchanged. The refresh indicator is still cleared
     * after every response or failure.
     */
    public void loadPhotos(String id, String key, String sbid, String type, String sort, int pageNo) {
        // Set before the request so that the scroll listener will not start another page while
        // this one is pending; both callbacks clear it.
        loading = true;
        HttpClient2.request(ApiUrls.photoList, ParamBuilder.buildPhotoListParams(id, key, sbid, type, sort,pageNo + ""), new UniversalCallback<PhotolistBean>(this) {

            @Override
            public void onSuccess(PhotolistBean result) {
                loading = false;
                // Code 2 for a page past the first means that page is past the end. page and
                // loadedPage fall back one, and noMore stops scroll loading until a pull-down
                // clears it. For example, a pull-up to page 4 answered with code 2 sets both back
                // to 3. A later pull-up still tries page 4, because it does not check noMore.
                if (result != null && result.getCode() == 2 && pageNo > 1) {
                    AllPictureActivity.this.page = loadedPage = pageNo - 1;
                    noMore = true;
                }
                if (result != null && result.getCode()==0) {
                    // photos holds every photo the grid shows, page after page
                    List<PhotoData> page = result.getData();
                    if (null!=page){
                        // Page 1 starts the list over from a fresh copy of the data, so results
                        // from before a pull-down do not linger.
                        if (pageNo==1){
                            photos = new ArrayList<>(page);
                            adapter.replaceItems(page);
                        }else{
                            photos.addAll(page);
                            adapter.addItems(page);
                        }
                    }

                }
                // Runs on every success, whatever the code, so the indicator is cleared even when
                // nothing was added.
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
        setupTopBar(true, "图书展示");

        pictureGrid = (PullToRefreshGridView) findViewById(R.id.allpicture_gv);
        setupPullLabels();
        // BOTH turns on pull-down and pull-up, each routed to the refresh listener set in
        // bindListeners.
        pictureGrid.setMode(PullToRefreshBase.Mode.BOTH);
    }

    @Override
    public void initData() {
        sbId = getIntent().getStringExtra("sbid");
        pictureType = getIntent().getStringExtra("type");

        // photos is still empty here. The first page arrives later through loadPhotos.
        adapter = new ViewHolderListAdapter(
                this, R.layout.item_guide_detail_picture, photos) {
            @Override
            protected void bindViewHolder(CommonViewHolder holder, Object item) {
                ImageView picIV = (ImageView) holder.findView(R.id.iv_guide_pic);
                if (item instanceof PhotoData) {
                    PhotoData data = (PhotoData) item;
                    // Only the first "origin" in the URL is swapped for "320x180"; the browser
                    // later gets the unchanged URL from photos. An item that is not a PhotoData
                    // leaves the recycled ImageView as it was.
                    String img = data.getImg().replaceFirst("origin", "320x180");
                    ImageUtils.loadImage(AllPictureActivity.this, picIV, img);
                }
            }
        };
        pictureGrid.setAdapter(adapter);

        // userId and token are inherited fields, sent with every request here.
        loadPhotos(userId, token, sbId, pictureType, sortType, page);
    }

    @Override
    public void bindListeners() {
        pictureGrid.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                // Resets paging, clears noMore and empties the grid before page 1 arrives.
                page = 1;
                loadedPage = page;
                noMore = false;
                if (null != photos) {
                    photos.clear();
                    adapter.replaceItems(photos);
                }
                loadPhotos(userId, token, sbId, pictureType, sortType, page);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                // Pull-up always moves to the next page, even while a load is pending or noMore is
                // set; a code 2 answer rolls it back.
                page++;
                loadedPage = page;

                loadPhotos(userId, token, sbId, pictureType, sortType, page);

            }
        });

        pictureGrid.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                synchronized (this) {

                    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                        // Fires once scrolling stops with the last item in view, unless a page (a
                        // pull-up's too) is still on its way or the last page has been passed.
                        if (view.getLastVisiblePosition() == view.getCount() - 1 && !loading && !noMore) {
                            Log.e("LOADMORE==========", "loading...");

                            // Advances from loadedPage rather than page and keeps the two equal.
                            // For example, loadedPage 3 requests page 4.
                            loadedPage++;
                            page = loadedPage;

                            loadPhotos(userId, token, sbId, pictureType, sortType, page);
                        }

                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {


            }

        });

        pictureGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The browser gets the full image URLs and subtitles of every loaded photo, in
                // grid order, and position picks the photo it opens on.
                Intent intent = new Intent(AllPictureActivity.this, ImageBrowserActivity.class);
                intent.putExtra("position", position);
                ArrayList<String> strings = new ArrayList<>();
                ArrayList<String> subtitles = new ArrayList<>();
                for (PhotoData photoBean : photos) {
                    strings.add(photoBean.getImg());
                    subtitles.add(photoBean.getSubtitle());
                }
                intent.putStringArrayListExtra("photos", strings);
                intent.putStringArrayListExtra("subtitle", subtitles);
                startActivity(intent);
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_allpicture;
    }

}
