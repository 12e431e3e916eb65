/*
 * Shows a paged, pull-to-refresh list of entries for the activity's "sbid" extra and opens
 * CommentActivity for a tapped row. onCreateView wires the list and asks for page 1. Pull-down
 * resets page to 1, while pull-up and an idle scroll to the end raise page and call loadBooks
 * again. The page, loading and noMore fields are shared by these listeners and the reply callback,
 * which replaces or appends rows. RefreshTask then closes the pull indicator.
 */
package com.galtavex.dealer.ui.HomePage;

import android.app.Fragment;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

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

/**
 * Second tab of BookScanActivity ("wenda"): the same ApiUrls.listBooks list as NewBookFragment2,
 * with "2" instead of "1" in the num slot. Layout and adapter are NewBookFragment2's.
 */
public class NewBookFragment extends Fragment {
    private PullToRefreshListView listView;
    private ImageView emptyView;
    /**
     * Null until the first reply that carries data; after that, later pages are appended into the
     * same list object that the reply handed over.
     */
    private List<NewBookShow.DataBean> books;
    private NewBookAdapter adapter;
    /**
     * The 1-based page asked for last; it is raised before loadBooks runs, so the reply sees the
     * new value.
     */
    private int page = 1;
    /** A page is on its way; the last page has been passed (scroll-to-end then loads nothing). */
    private boolean loading, noMore;
    /**
     * Stays null when the extras hold no "sbid"; it is then sent as null both in the request and
     * to CommentActivity.
     */
    private String bookId;

    /**
     * Page 1 replaces the rows, later pages append; null data changes nothing.
     */
    private void loadBooks() {
        // A copy of the requested page, because page can move on through another pull or scroll
        // before this reply arrives.
        final int asked = page;
        loading = true;
        // The fourth argument is fixed at "2" for this tab, and the fifth is the page number as a
        // string, e.g. "3".
        HttpClient2.request(ApiUrls.listBooks, ParamBuilder.getInstance().buildGoodsPageParams(PrefsHelper.getId(getActivity()),
                PrefsHelper.getKey(getActivity()), bookId, "2", "" + page), new UniversalCallback<NewBookShow>(getActivity()) {
            @Override
            public void onSuccess(NewBookShow result) {
                super.onSuccess(result);
                loading = false;
                if (result.getData() != null) {
                    if (page == 1 || books == null) {
                        books = result.getData();
                    } else {
                        books.addAll(result.getData());
                    }
                    adapter.setBooks(books);
                    adapter.notifyDataSetChanged();
                }
                // Set only once a reply has come, so the empty image cannot appear while the first
                // page is still loading.
                listView.setEmptyView(emptyView);
                // Code 2 on a later page steps page back to the last page that had rows, e.g.
                // asked 4 gives page 3; noMore then blocks scroll loading until a pull-down clears
                // it.
                if (asked > 1 && result.getCode() == 2) {
                    page = asked - 1;
                    noMore = true;
                }
                // Runs after every reply, with or without data, so a pull gesture always ends.
                new RefreshTask().execute();
            }

            @Override
            public void onError(Throwable error, boolean isOnCallback) {
                super.onError(error, isOnCallback);
                // Only loading is cleared here; page and noMore keep whatever values they had.
                loading = false;
                new RefreshTask().execute();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home_newbook, parent, false);
        Bundle bundle = getActivity().getIntent().getExtras();
        if (bundle != null && bundle.containsKey("sbid")) {
            bookId = bundle.getString("sbid");
        }
        listView = (PullToRefreshListView) rootView.findViewById(R.id.li_home_active_list);
        emptyView = (ImageView) rootView.findViewById(R.id.empty_imageview_iv);
        adapter = new NewBookAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        // Same extras as NewBookFragment2: the entry's web page with the session appended.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), CommentActivity.class);
                Bundle bundle = new Bundle();
                String url = "";
                // position - 1 maps the clicked list position onto books, whose first entry sits
                // at position 1. With books null, the url stays empty and no id or title is added.
                if (books != null && books.get(position - 1) != null) {
                    // The session is appended as path segments, e.g. url + "/uid/7/key/abc".
                    url = books.get(position - 1).getUrl() + "/uid/" + PrefsHelper.getId(getActivity()) + "/key/" + PrefsHelper.getKey(getActivity());
                    bundle.putString("sblid", books.get(position - 1).getId());
                    bundle.putString("title", books.get(position - 1).getTitle());
                }
                bundle.putString("sbid", bookId);
                bundle.putString("URL", url);
                intent.putExtras(bundle);
                getActivity().startActivity(intent);
            }
        });
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Starts over: the reply to page 1 replaces all rows, and clearing noMore lets
                // scroll loading run again.
                page = 1;
                noMore = false;
                loadBooks();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Unlike the scroll listener, pull-up does not check loading or noMore before
                // asking for the next page.
                page++;
                loadBooks();
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Reaching the last row at rest loads the next page, unless a page is on its way or
                // the last page has been passed.
                if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1 && !loading && !noMore) {
                    page++;
                    loadBooks();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        // The first request for page 1 is made as soon as the view is built.
        loadBooks();
        return rootView;
    }

    /**
     * Ends the pull indicator about a second after a reply.
     */
    private class RefreshTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            try {
                // A fixed one-second wait off the main thread; onPostExecute then closes the
                // indicator on the main thread.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            listView.onRefreshComplete();
        }
    }
}
