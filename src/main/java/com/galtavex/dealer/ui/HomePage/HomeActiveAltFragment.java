/*
 * Shows a pull-to-refresh list of HomeNewsModel2 entries loaded page by page from
 * ApiUrls.showBooksList with type "2", and opens NewBookActivity for a tapped entry. onCreateView
 * inflates the layout and binds an adapter to an empty list. onResume then resets paging, installs
 * the click, refresh and scroll listeners and requests page 1, so each resume reloads from the
 * top. Pull-down, pull-up, scroll-to-end and the loadNews callback share page, loading and noMore.
 * Every response, success or error, starts a RefreshTask that closes the pull indicator about a
 * second later.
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

public class HomeActiveAltFragment extends Fragment {
    private View rootView;
    private PullToRefreshListView listView;
    /**
     * Each page-1 response replaces this list and later pages append to it, so it becomes null
     * after a page-1 response without data.
     */
    private List<HomeNewsModel2> items;
    private HomeNewsAdapter adapter;
    public ImageView emptyView;
    /**
     * Last page number requested. Pull-down and onResume set it to 1, pull-up and scroll-to-end
     * add one, and a code 2 on a later page steps it back.
     */
    private int page=1;
    /** A page is on its way; the last page has been passed (scroll-to-end then loads nothing). */
    private boolean loading, noMore;
    public ParamBuilder api;
    /**
     * Gives the top indicator (proxy true, false) and the bottom one (false, true) their own pull,
     * refreshing and release texts, because Mode.BOTH shows both.
     */
    private void setupLoadingLabels()
    {
        ILoadingLayout startLabels = listView
                .getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("下拉刷新...");// 刚下拉时，显示的提示
        startLabels.setRefreshingLabel("正在载入...");// 刷新时
        startLabels.setReleaseLabel("放开刷新...");// 下来达到一定距离时，显示的提示

        ILoadingLayout endLabels = listView
                .getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("上拉刷新...");// 刚上拉时，显示的提示
        endLabels.setRefreshingLabel("正在载入...");// 刷新时
        endLabels.setReleaseLabel("放开刷新...");// 上拉达到一定距离时，显示的提示

    }
    /**
     * Needs rootView inflated first. The adapter starts over an empty list, which loadNews later
     * hands it again through setNews.
     */
    private void initViews()
    {
        listView = (PullToRefreshListView)rootView.findViewById(R.id.li_home_active_list);
        emptyView = (ImageView)rootView.findViewById(R.id.empty_imageview_iv);
        items=new ArrayList<HomeNewsModel2>();
        adapter= new HomeNewsAdapter(getActivity(),items);
        listView.setAdapter(adapter);

    }

    /**
     * Sends uid, key, the page number as a string and type. Both callbacks clear loading, which is
     * what lets scroll-to-end request again.
     */
    public void loadNews(final String uid, final String key, final int pageNo, final String type) {
        loading = true;
        HttpClient2.request(ApiUrls.showBooksList, api.buildTypePageParams(uid, key, ""+pageNo, type), new UniversalCallback<HomeNewsData>(getActivity()) {
            @Override
            public void onSuccess(HomeNewsData result) {
                super.onSuccess(result);
                loading = false;
                Log.e("result",result.toString());
                // Only a later page checks code 2: it shows the server message, moves page back to
                // the one before and sets noMore. For example, code 2 for page 4 leaves page at 3,
                // so the next pull-up asks for 4 again.
                if(pageNo>1)
                    if(2==result.getCode()){Toast.makeText(getActivity(),result.getMsg(),Toast.LENGTH_SHORT).show();page=pageNo-1;noMore=true;}

                // Page 1 replaces the list and a later page appends to it. A null list left by an
                // empty page 1 is replaced rather than appended to, and null data on a later page
                // leaves items as they were.
                if(pageNo==1 || items==null){
                    items= result.getData();


                }
                else if(result.getData()!=null){
                    items.addAll(result.getData());
                }

                // The adapter is given items again because the page-1 branch may have swapped in a
                // different list object.
                adapter.setNews(items);
                adapter.notifyDataSetChanged();
                listView.setEmptyView(emptyView);
                new RefreshTask().execute();
            }

            @Override
            public void onError(Throwable error, boolean isOnCallback) {
                super.onError(error, isOnCallback);
                loading = false;
                // Failure leaves items untouched and page at the number just requested.
                new RefreshTask().execute();
            }


        });


    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState)
    {
        rootView=inflater.inflate(R.layout.main_home_frament_active, parent, false);
        initViews();
        api = ParamBuilder.getInstance();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs on every resume. Listeners are replaced each time and the list is loaded
        // again from page 1.
        page=1;
        noMore=false;
        // Mode.BOTH allows pulling down from the top for page 1 and pulling up from the bottom for
        // the next page.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        setupLoadingLabels();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                Intent intent=new Intent(getActivity(), NewBookActivity.class);
                Bundle bundle=new Bundle();
                // position is one ahead of items: position 1 opens items[0], passing its id as
                // sbid along with its title.
                bundle.putString("sbid",items.get(position-1).getId());
                bundle.putString("title",items.get(position-1).getTitle());


                intent.putExtras(bundle);
                getActivity().startActivity(intent);

            }
        });
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                Log.e("TAG", "onPullDownToRefresh");
                // Clearing items first empties the visible list while page 1 loads, and resetting
                // noMore lets scroll-to-end request again.
                page=1;
                noMore=false;
                if(items!=null){
                    items.clear();
                }
                adapter.notifyDataSetChanged();
                loadNews( PrefsHelper.getId(getActivity()),PrefsHelper.getKey(getActivity()),page,"2");

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                Log.e("TAG", "onPullUpToRefresh");
                // Unlike scroll-to-end, pull-up checks neither loading nor noMore before advancing
                // page and sending a request.
                page++;
                loadNews(PrefsHelper.getId(getActivity()),PrefsHelper.getKey(getActivity()),page,"2");


            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            public void onScrollStateChanged(AbsListView view, int scrollState) {
                synchronized(this) {
                    // State 0 is idle. Coming to rest with the last row visible requests the next
                    // page on the same counter as pull-up, unless a page is still on its way or
                    // the last page has been passed.
                    if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount()-1 && !loading && !noMore) {

                        Log.e("LOADMORE==========", "loading...");
                        page++;
                        loadNews(PrefsHelper.getId(getActivity()),PrefsHelper.getKey(getActivity()),page,"2");
                    }

                }
            }


            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

            }

        });

        loadNews(PrefsHelper.getId(getActivity()),PrefsHelper.getKey(getActivity()),page,"2");
    }

    /**
     * Sleeps one second off the UI thread, then calls onRefreshComplete on the UI thread, so the
     * indicator closes about a second after each response. An interrupt just ends the wait early.
     */
    private class RefreshTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... pars) {
            try {
                Thread.sleep(1000);
            }
            catch (InterruptedException e) {

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void res) {
            listView.onRefreshComplete();
        }

    }

}
