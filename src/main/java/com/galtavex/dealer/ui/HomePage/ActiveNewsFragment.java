/*
 * Shows a paged, pull-to-refresh list of news entries requested with type "4", and opens
 * NewBookActivity for a tapped entry with its id as "sbid" and its title. Every load (view
 * creation, pull down, pull up, scrolling to the end) goes through loadNews with the page in
 * currentPage. The callback replaces newsList on page 1 or appends to it, hands it to the adapter
 * and starts FeedRefreshTask to close the refresh indicator. The loading and noMore flags, written
 * by loadNews and its callback, decide whether the scroll listener asks for another page.
 */
package com.galtavex.dealer.ui.HomePage;

import android.app.Fragment;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.galtavex.dealer.R;
import com.galtavex.dealer.adapter.HomeNewsAdapter;
import com.galtavex.dealer.model.HomeNewsData;
import com.galtavex.dealer.model.HomeNewsModel2;
import com.galtavex.dealer.network.HttpClient2;
import com.galtavex.dealer.network.ParamBuilder;
import com.galtavex.dealer.network.inteface.UniversalCallback;
import com.galtavex.dealer.session.PrefsHelper;
import com.galtavex.dealer.utils.ApiUrls;

import java.util.ArrayList;
import java.util.List;

public class ActiveNewsFragment extends Fragment {
    private View rootView;//缓存Fragment view
    private PullToRefreshListView listView;
    public ImageView emptyImage;
    private int currentPage = 1;
    /** A page is on its way; the last page has been passed (scroll-to-end then loads nothing). */
    private boolean loading, noMore;
    private HomeNewsAdapter newsAdapter;
    private List<HomeNewsModel2> newsList;
    public ParamBuilder apiHelper;

    /**
     * The first proxy covers only the start (pull-down) layout and the second only the end
     * (pull-up) layout, so both get the same empty pull, refreshing and release text.
     */
    private void configureLoadingLabels() {
        ILoadingLayout startLabels = listView.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("");
        startLabels.setRefreshingLabel("");
        startLabels.setReleaseLabel("");

        ILoadingLayout endLabels = listView.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("");
        endLabels.setRefreshingLabel("");
        endLabels.setReleaseLabel("");
    }

    /**
     * Must run after rootView is inflated. The adapter starts out holding the same empty list
     * object as newsList; handleNews may later swap newsList for the server's list and pass it in
     * through setNews.
     */
    private void bindViews() {
        listView = (PullToRefreshListView) rootView.findViewById(R.id.li_home_active_list);
        emptyImage = (ImageView) rootView.findViewById(R.id.empty_imageview_iv);
        newsList = new ArrayList<HomeNewsModel2>();
        newsAdapter = new HomeNewsAdapter(getActivity(), newsList);
        listView.setAdapter(newsAdapter);
    }

    /**
     * loading goes true before the request leaves and is cleared on both success and error, so the
     * scroll listener cannot start a second request in between. The callback compares the captured
     * page with 1 to choose between replacing and appending.
     */
    public void loadNews(String userId, String token, int page, String type){
        loading = true;
        HttpClient2.request(ApiUrls.showBooksList, apiHelper.buildTypePageParams(userId, token, "" + page, type), new UniversalCallback<HomeNewsData>(getActivity()) {

            public void handleNews(HomeNewsData response) {
                super.onSuccess(response);
                loading = false;
                Log.e("result",response.toString());
                // A code of 2 on a later page is treated as the end of the data: the message is
                // shown, currentPage is moved back to the last page shown and noMore stops scroll
                // loads. Example: page 3 returns code 2, so currentPage becomes 2.
                if (page > 1) {
                    if (2 == response.getCode()) {
                        Toast.makeText(getActivity(), response.getMsg(), Toast.LENGTH_SHORT).show();
                        currentPage = page - 1;
                        noMore = true;
                    }
                }
                // Page 1 replaces the list with the response data, which may be null, while later
                // pages append only non-null data. If an earlier page-1 response left newsList
                // null, the next page replaces it instead, so addAll never runs on null.
                if (page == 1 || newsList == null)
                    newsList = response.getData();
                else if (response.getData() != null)
                    newsList.addAll(response.getData());

                newsAdapter.setNews(newsList);
                newsAdapter.notifyDataSetChanged();
                listView.setEmptyView(emptyImage);
                // Success and error both end here, so the pull header or footer is closed after
                // each request.
                new FeedRefreshTask().execute();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                // Clears loading so the scroll listener can request again after a failure.
                loading = false;
                new FeedRefreshTask().execute();
            }

            @Override
            public void onSuccess(HomeNewsData response) {
                handleNews(response);
            }

        });
    }


    /**
     * Waits one second on a background thread, then calls onRefreshComplete from onPostExecute on
     * the UI thread, so the indicator closes no sooner than a second after the response.
     */
    private class FeedRefreshTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... unused) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException ex) {
                // Interrupted while waiting; ignore
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            onRefreshDone(unused);
        }

        protected void onRefreshDone(Void unused) {
            listView.onRefreshComplete();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.main_home_frament_active, container, false);
        bindViews();
        // Must be set before the loadNews call at the end of this method, which uses it to build
        // the request parameters.
        apiHelper = ParamBuilder.getInstance();
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        configureLoadingLabels();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), NewBookActivity.class);
                Bundle b = new Bundle();
                // Positions are read as one past the index in newsList, so row 0 is not taken as
                // an entry: tapping position 5 opens the entry at index 4.
                b.putString("sbid",newsList.get(position-1).getId());
                b.putString("title",newsList.get(position-1).getTitle());
                intent.putExtras(b);
                getActivity().startActivity(intent);
            }
        });
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                Log.e("TAG", "onPullDownToRefresh");
                // A pull down starts over: page 1, end flag cleared and the shown list emptied
                // before the request, whose page-1 result then replaces newsList.
                currentPage = 1;
                noMore = false;
                if (newsList != null)
                    newsList.clear();
                newsAdapter.notifyDataSetChanged();
                loadNews(PrefsHelper.getId(getActivity()), PrefsHelper.getKey(getActivity()), currentPage, "4");
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                Log.e("TAG", "onPullUpToRefresh");
                // Unlike the scroll listener, this path checks neither loading nor noMore.
                currentPage++;
                loadNews(PrefsHelper.getId(getActivity()), PrefsHelper.getKey(getActivity()), currentPage, "4");
            }

        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                synchronized (this) {
                    //滑到底部后自动加载，判断listview已经停止滚动并且最后可视的条目等于adapter的条目
                    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1
                            && !loading && !noMore) {
                        Log.e("LOADMORE==========", "loading...");
                        currentPage++;
                        loadNews(PrefsHelper.getId(getActivity()), PrefsHelper.getKey(getActivity()), currentPage, "4");
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

            }
        });

        loadNews(PrefsHelper.getId(getActivity()), PrefsHelper.getKey(getActivity()), currentPage, "4");

        return rootView;
    }

}
