/*
 * Shows a paged ranking list from the server, with pull-to-refresh at both ends and automatic
 * loading when the list is scrolled to its last row. The first load in initViews, the two pull
 * callbacks and the scroll listener all call loadHeroes with a page number. currentPage and
 * loadedPage hold the page most recently requested, while loading and allLoaded decide whether the
 * scroll loader may start another request. loadHeroes replaces or extends heroList, hands it to
 * heroAdapter, and ends the refresh indicator on success or on failure.
 */
package com.galtavex.dealer.ui;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.galtavex.dealer.R;
import com.galtavex.dealer.adapter.HeroAdapter;
import com.galtavex.dealer.base.BaseActivity;
import com.galtavex.dealer.base.MApplication;
import com.galtavex.dealer.model.HeroModel;
import com.galtavex.dealer.model.HeroModelData;
import com.galtavex.dealer.model.HeroModelDataBean;
import com.galtavex.dealer.network.HttpClient2;
import com.galtavex.dealer.network.inteface.UniversalCallback;
import com.galtavex.dealer.session.PrefsHelper;
import com.galtavex.dealer.utils.ApiUrls;

import java.util.ArrayList;
import java.util.List;

public class MeHeroActivity extends BaseActivity {

    private LinearLayout backLayout;
    private TextView topTitleView,sortText;
    private PullToRefreshListView refreshListView;
    private List<HeroModel> heroList;
    private HeroAdapter heroAdapter;
    /**
     * Page requested by the pull callbacks. Every loader sets it equal to loadedPage, and
     * loadHeroes steps both back together.
     */
    private int currentPage = 1;
    /**
     * Page counter advanced by the scroll loader.
     */
    private int loadedPage = 1;
    /**
     * loading is true from the start of a request until onFinished. allLoaded is true after a
     * reply with code 2.
     */
    private boolean loading, allLoaded;

    private void initRefreshLabels() {
        // (true, false) gets the header labels shown when pulling down, and (false, true) gets the
        // footer labels shown when pulling up.
        ILoadingLayout startLabels = refreshListView
                .getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("下拉刷新...");// 刚下拉时，显示的提示
        startLabels.setRefreshingLabel("正在载入...");// 刷新时
        startLabels.setReleaseLabel("放开刷新...");// 下拉达到一定距离时，显示的提示
        ILoadingLayout endLabels = refreshListView.getLoadingLayoutProxy(false,
                true);
        endLabels.setPullLabel("上拉刷新...");// 刚上拉时，显示的提示
        endLabels.setRefreshingLabel("正在载入...");// 刷新时
        endLabels.setReleaseLabel("放开刷新...");// 上拉达到一定距离时，显示的提示
    }

    // Waits briefly, then ends the pull-to-refresh animation
    private class RefreshTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {

            try {
                Thread.sleep(1*1000);
            } catch (InterruptedException e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // onPostExecute runs on the main thread, so the list widget can be updated here after
            // the one-second sleep.
            refreshListView.onRefreshComplete();
        }

    }

    /**
     * Page 1 replaces heroList with the server's list and later pages append to it. setItems is
     * called every time because replacing the list leaves the adapter holding the old one.
     * RefreshTask runs after every success, including scroll loads where no refresh indicator is
     * showing. A reply with code 2 (no more rows) stops the scroll loader until a later page comes,
     * and a failed request ends the refresh; both step the counters back, so that page is asked
     * again.
     */
    public void loadHeroes(String user,String key,int page){
        // Set before the request so the scroll listener cannot start a second load while this one
        // is pending.
        loading = true;
        HttpClient2.get(ApiUrls.moneySort, RequestParams.heroParams(user,key,""+page), new UniversalCallback<HeroModelDataBean>(MeHeroActivity.this) {


            @Override
            public void onSuccess(HeroModelDataBean result) {
                super.onSuccess(result);
                Log.e("result",result.toString());
                HeroModelData data = result.getData();
                sortText.setText(data.getSort_str());
                if (page == 1){
                    heroList = data.getMoneylist();
                }else{
                    heroList.addAll(data.getMoneylist());
                }
                heroAdapter.setItems(heroList);
                heroAdapter.notifyDataSetChanged();
                // For example, if a request for page 3 returns code 2, allLoaded becomes true and
                // both counters go back to 2. The next pull-up then asks for page 3 again.
                allLoaded = result.getCode() == 2;
                if (allLoaded && page > 1) {
                    currentPage = loadedPage = page - 1;
                }
                new RefreshTask().execute();
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                // A failure on page 1 sets both counters to 0, so the next pull-up or scroll load
                // asks for page 1 again.
                currentPage = loadedPage = page - 1;
                refreshListView.onRefreshComplete();
            }
            @Override
            public void onFinished() {
                loading = false;
            }

        });
    }


    @Override
    public void initViews() {
        MApplication.getInstance().addLoginActivity(this);
        heroList = new ArrayList<>();
        refreshListView = (PullToRefreshListView) findViewById(R.id.list_me_hero);
        backLayout = (LinearLayout) findViewById(R.id.ly_main_back);
        topTitleView = (TextView) findViewById(R.id.tv_main_top_title);
        sortText = (TextView) findViewById(R.id.tv_me_me);
        setupTopBar(true,"英雄榜");
        refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        initRefreshLabels();
        heroAdapter = new HeroAdapter(this,heroList);
        refreshListView.setAdapter(heroAdapter);

        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                Log.e("TAG", "onPullDownToRefresh");
                // Resets both counters and empties the list before reloading. allLoaded is cleared
                // only when the page-1 reply arrives.
                currentPage = 1;
                loadedPage = currentPage;
                heroList.clear();
                heroAdapter.notifyDataSetChanged();
                loadHeroes(PrefsHelper.getId(MeHeroActivity.this),PrefsHelper.getKey(MeHeroActivity.this),currentPage);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                Log.e("TAG", "onPullUpToRefresh");
                // Unlike the scroll loader, a pull-up is not blocked by loading or allLoaded.
                currentPage++;
                loadedPage = currentPage;
                loadHeroes(PrefsHelper.getId(MeHeroActivity.this),PrefsHelper.getKey(MeHeroActivity.this),currentPage);
            }
        });
        refreshListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The lock object here is the anonymous scroll listener itself.
                synchronized (this){
                    // Runs whenever scrolling settles with the last row visible, unless a load is
                    // pending or the last page has come. It advances
                    // loadedPage first and copies it to currentPage, so both loaders keep counting
                    // from the same page.
                    if (!loading && !allLoaded && scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1) {
                        Log.e("LOADMORE==========","loading...");
                        loadedPage++;
                        currentPage = loadedPage;
                        loadHeroes(PrefsHelper.getId(MeHeroActivity.this),PrefsHelper.getKey(MeHeroActivity.this),currentPage);
                    }
                }

            }

            @Override
            public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
            }
        });

        // First load of page 1, with both counters still at their starting value of 1.
        loadHeroes(PrefsHelper.getId(MeHeroActivity.this),PrefsHelper.getKey(MeHeroActivity.this),currentPage);
    }

    @Override
    public void initData() {

    }

    @Override
    public void bindListeners() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_me_hero;
    }
}
