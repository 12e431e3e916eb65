/*
 * Shows a pull-to-refresh list of HomeNewsModel2 entries loaded page by page from
 * ApiUrls.showBooksList with type "3", and opens NewBookActivity for a tapped entry. Everything is
 * set up once in onCreateView: views and adapter, list mode and labels, the click, refresh and
 * scroll listeners, and finally the page-1 request, which runs after the listeners exist.
 * Pull-down, pull-up, scroll-to-end and the loadNews callback share page, loading and noMore. Each
 * response starts a RefreshTask that ends the pull indicator a second later.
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

public class HomeActiveFragment extends Fragment {
    private View rootView;
    private PullToRefreshListView listView;
    /**
     * Starts as an empty list. Page 1 replaces it with the response data, which may be null, and
     * later pages append to it.
     */
    private List<HomeNewsModel2> items;
    private HomeNewsAdapter adapter;
    public ImageView emptyView;
    /**
     * Page number last requested. A code 2 on a later page steps it back by one.
     */
    private int page=1;
    /** A page is on its way; the last page has been passed (scroll-to-end then loads nothing). */
    private boolean loading, noMore;
    public ParamBuilder api;
    /**
     * Sets the pull, refreshing and release texts separately on the top indicator (true, false)
     * and the bottom one (false, true).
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
    private void initViews()
    {
        listView = (PullToRefreshListView)rootView.findViewById(R.id.li_home_active_list);
        emptyView = (ImageView)rootView.findViewById(R.id.empty_imageview_iv);
        items=new ArrayList<HomeNewsModel2>();
        adapter= new HomeNewsAdapter(getActivity(),items);
        listView.setAdapter(adapter);

    }

    /**
     * Flags a request in flight, then posts uid, key, pageNo as a string and type. loading is
     * cleared in both callbacks.
     */
    public void loadNews(final String uid, final String key, final int pageNo, final String type) {
        loading = true;
        HttpClient2.request(ApiUrls.showBooksList, api.buildTypePageParams(uid, key, ""+pageNo, type), new UniversalCallback<HomeNewsData>(getActivity()) {
            @Override
            public void onSuccess(HomeNewsData result) {
                super.onSuccess(result);
                loading = false;
                Log.e("result",result.toString());
                // Code 2 counts only after page 1: the message is shown, page returns to pageNo -
                // 1, and noMore stops scroll-to-end. With pageNo 3, page becomes 2.
                if(pageNo>1)
                if(2==result.getCode()){Toast.makeText(getActivity(),result.getMsg(),Toast.LENGTH_SHORT).show();page=pageNo-1;noMore=true;}

                // The items == null test covers an earlier page 1 that returned no data: the later
                // page then becomes the whole list instead of being appended.
                if(pageNo==1 || items==null){
                    items= result.getData();


                }
                else if(result.getData()!=null){
                    items.addAll(result.getData());
                }

                adapter.setNews(items);
                adapter.notifyDataSetChanged();
                // Attached after every successful reply, so the image appears whenever the adapter
                // has no rows.
                listView.setEmptyView(emptyView);
                new RefreshTask().execute();
            }

            @Override
            public void onError(Throwable error, boolean isOnCallback) {
                super.onError(error, isOnCallback);
                // On failure items stay as they were, and the indicator is still closed through
                // RefreshTask.
                loading = false;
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


        listView.setMode(PullToRefreshBase.Mode.BOTH);
        setupLoadingLabels();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                Intent intent=new Intent(getActivity(), NewBookActivity.class);
                Bundle bundle=new Bundle();
                // position runs one ahead of items, so position 2 opens items[1] with its id as
                // sbid and its title.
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
                // Resets paging and empties the list at once, so old rows vanish while page 1 is
                // fetched.
                page=1;
                noMore=false;
                if(items!=null){
                    items.clear();
                }
                adapter.notifyDataSetChanged();
                loadNews( PrefsHelper.getId(getActivity()),PrefsHelper.getKey(getActivity()),page,"3");

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                Log.e("TAG", "onPullUpToRefresh");
                // Advances page without any loading or noMore check, unlike scroll-to-end.
                page++;
                loadNews(PrefsHelper.getId(getActivity()),PrefsHelper.getKey(getActivity()),page,"3");


            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            // State 0 is idle. When the list comes to rest with its last row visible, the next
            // page is requested, unless a page is still on its way or the last page has been
            // passed. This advances the same counter as pull-up.
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                synchronized(this) {
                    if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount()-1 && !loading && !noMore) {

                        Log.e("LOADMORE==========", "loading...");
                        page++;
                        loadNews(PrefsHelper.getId(getActivity()),PrefsHelper.getKey(getActivity()),page,"3");
                    }

                }
            }


            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

            }

        });

        // Initial page-1 load, made once the listeners are installed.
        loadNews(PrefsHelper.getId(getActivity()),PrefsHelper.getKey(getActivity()),page,"3");


        return rootView;
    }
    /**
     * Sleeps one second on a background thread, then calls onRefreshComplete on the UI thread. An
     * interrupt only shortens the wait.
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
