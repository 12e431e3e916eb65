/*
 * Lists NewBookShow.DataBean entries for one book id, fetched page by page from ApiUrls.listBooks,
 * and opens CommentActivity for a tapped entry. The entry's URL is extended with the user's id and
 * key before it is passed on. onCreateView reads the book id from the host activity's "sbid"
 * extra, then builds the views and listeners and requests page 1; onResume resets to page 1 and
 * requests it again. page is the number sent with each request, and loadedPage is the counter that
 * scroll-to-end advances; both pulls keep the two equal. Each reply and each pull gesture starts a
 * RefreshTask that ends the indicator a second later.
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

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.galtavex.dealer.R;
import com.galtavex.dealer.adapter.NewBookAdapter;
import com.galtavex.dealer.model.NewBookShow;
import com.galtavex.dealer.network.HttpClient2;
import com.galtavex.dealer.network.ParamBuilder;
import com.galtavex.dealer.network.inteface.UniversalCallback;
import com.galtavex.dealer.session.PrefsHelper;
import com.galtavex.dealer.utils.ApiUrls;

import java.util.List;

public class NewBookFragment2 extends Fragment {
    private View rootView;
    private PullToRefreshListView listView;
    /**
     * Null until a response carries data. Then page 1 replaces it and later pages append to it.
     */
    private  List<NewBookShow.DataBean> books;
    private NewBookAdapter adapter;
    public ImageView emptyView;
    private int page=1;
    /**
     * Counter that scroll-to-end increments before copying it into page. Both pulls, onResume and
     * a code-2 reply keep it equal to page.
     */
    private int loadedPage=1;
    /** A page is on its way; the last page has been passed (scroll-to-end then loads nothing). */
    private boolean loading, noMore;
    public ParamBuilder api;
    /**
     * Taken from the activity intent's sbid extra. It stays null when the extra is absent and is
     * then passed as null into the request parameters and the click bundle.
     */
    private String bookId;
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
     * Unlike the home lists, the adapter is created without data; books reaches it only through
     * setBooks.
     */
    private void initViews()
    {
        listView = (PullToRefreshListView)rootView.findViewById(R.id.li_home_active_list);
        emptyView = (ImageView)rootView.findViewById(R.id.empty_imageview_iv);
        adapter= new NewBookAdapter(getActivity());
        listView.setAdapter(adapter);

    }

    /**
     * Sends uid, key, bkid, the fixed value "1" and pageNo as a string to listBooks. Both
     * callbacks clear loading.
     */
    public void loadBooks(final String uid, final String key,final String bkid, final int pageNo, final String type) {
        loading = true;
        HttpClient2.request(ApiUrls.listBooks , api.buildGoodsPageParams(uid, key,bkid, "1", "" + pageNo), new UniversalCallback<NewBookShow>(getActivity()) {
            @Override
            public void onSuccess(NewBookShow result) {
                super.onSuccess(result);
                loading = false;
                Log.e("resudlt",result.toString());
                // Null data changes nothing on later pages. On page 1 it still attaches the empty
                // image. A later page after a page 1 without data starts the list.
                if(result.getData()!=null){
                    // This tests the field page as it stands when the reply arrives, not pageNo.
                    if(page==1 || books==null){
                        books= result.getData();


                    }
                    else{
                        books.addAll(result.getData());
                    }
                    // Attached whenever data arrives, so the image shows if the returned list is
                    // empty.
                    listView.setEmptyView(emptyView);
                    adapter.setBooks(books);
                    adapter.notifyDataSetChanged();
                }
                else{
                    if(page==1){
                        listView.setEmptyView(emptyView);
                    }
                }



                // A code 2 on a later page moves both counters back one and sets noMore; for
                // example, pageNo 3 leaves page and loadedPage at 2. Unlike the home lists, no
                // message is shown. This runs after the list update, so any data in that reply has
                // already been appended.
                if(pageNo>1 && result.getCode()==2){
                    page=loadedPage=pageNo-1;
                    noMore=true;
                }
                new RefreshTask().execute();
            }

            @Override
            public void onError(Throwable error, boolean isOnCallback) {
                super.onError(error, isOnCallback);
                loading = false;
                new RefreshTask().execute();
            }
        });


    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState)
    {
        rootView=inflater.inflate(R.layout.fragment_home_newbook, parent, false);
        // Extras come from the host activity's intent, so the book id depends on how that activity
        // was started.
        Bundle bundle=getActivity().getIntent().getExtras();

        if(bundle!=null && bundle.containsKey("sbid")){
            bookId=bundle.getString("sbid");
        }

        Log.e("11",String.valueOf(bookId));
        initViews();
        api = ParamBuilder.getInstance();


        listView.setMode(PullToRefreshBase.Mode.BOTH);
        setupLoadingLabels();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                Intent intent=new Intent(getActivity(), CommentActivity.class);
                Bundle bundle=new Bundle();
                String url="";
                // position is one ahead of books: position 2 reads books[1]. Its url gets
                // /uid/<id>/key/<key> appended, and its id goes out as sblid. With books null,
                // only sbid and an empty URL are sent.
                if(books!=null && books.get(position-1)!=null){
                    url= books.get(position-1).getUrl()+"/uid/"+ PrefsHelper.getId(getActivity())+"/key/"+PrefsHelper.getKey(getActivity());
                    bundle.putString("sblid",books.get(position-1).getId());
                    bundle.putString("title",books.get(position-1).getTitle());

                }
                bundle.putString("sbid",bookId);
                bundle.putString("URL",url);

                intent.putExtras(bundle);
                getActivity().startActivity(intent);

            }
        });
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                Log.e("TAG", "onPullDownToRefresh");
                // Resets both counters and noMore and clears books at once. A RefreshTask is also
                // started here, besides the one the callback starts, so the indicator closes a
                // second after the pull even if the reply is still pending.
                page=1;
                loadedPage=page;
                noMore=false;
                if(books!=null){
                    books.clear();
                }
                adapter.notifyDataSetChanged();
                loadBooks( PrefsHelper.getId(getActivity()),PrefsHelper.getKey(getActivity()),bookId,page,"1");
                new  RefreshTask().execute();

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                Log.e("TAG", "onPullUpToRefresh");

                // Keeps loadedPage in step with page, so a later scroll-to-end continues from the
                // same number.
                page++;
                loadedPage=page;
                loadBooks(PrefsHelper.getId(getActivity()),PrefsHelper.getKey(getActivity()),bookId,page,"1");
                new  RefreshTask().execute();


            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            public void onScrollStateChanged(AbsListView view, int scrollState) {
                synchronized(this) {
                    // State 0 is idle. Reaching the last row at rest loads the next page through
                    // loadedPage, unless a page is on its way or the last page has been passed.
                    if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount()-1 && !loading && !noMore) {

                        Log.e("LOADMORE==========", "loading...");
                        // Example: with loadedPage at 2, this requests page 3 and leaves both
                        // counters at 3.
                        loadedPage++;
                        page=loadedPage;
                        loadBooks( PrefsHelper.getId(getActivity()),PrefsHelper.getKey(getActivity()),bookId,page,"1");
                    }

                }
            }


            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

            }

        });

        loadBooks(PrefsHelper.getId(getActivity()),PrefsHelper.getKey(getActivity()),bookId,page,"1");

        return rootView;
    }
    @Override
    public void onResume() {

        // This reloads the list from page 1 on every resume. On first display it repeats the
        // request made in onCreateView.
        page=1;
        loadedPage=page;
        noMore=false;
        loadBooks(PrefsHelper.getId(getActivity()),PrefsHelper.getKey(getActivity()),bookId,page,"1");
        super.onResume();
    }

    /**
     * Sleeps one second on a background thread, then ends the pull indicator on the UI thread.
     * Tasks start after every reply and every pull, so several may overlap, each calling
     * onRefreshComplete.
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
