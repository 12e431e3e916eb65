/*
 * Lists purchasable books page by page, filtered by five criteria that the user picks from popup
 * menus. A tap on a filter label sets menuType and opens a popup. The popup's entries are fetched
 * on a TaskExecutor thread for that menuType and handed back through messageHandler. Picking an
 * entry stores its id, goes back to page 1 and reloads. loadPurchases is shared by the first load,
 * pull-down, pull-up, scroll-to-end and filter changes, and each of them sends the current five
 * filter ids with page. The loading flag is set by loadPurchases and read only by the pull-up and
 * scroll paths. RefreshTask hides the pull indicator about a second after it is started.
 */
package com.galtavex.dealer.ui.purchase;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.galtavex.dealer.R;
import com.galtavex.dealer.adapter.PopMenuAdapter;
import com.galtavex.dealer.adapter.PurchaseAdapter;
import com.galtavex.dealer.model.MenuModel;
import com.galtavex.dealer.model.PurchaseModel2;
import com.galtavex.dealer.network.HttpClient2;
import com.galtavex.dealer.network.ParamBuilder;
import com.galtavex.dealer.network.inteface.UniversalCallback;
import com.galtavex.dealer.session.PrefsHelper;
import com.galtavex.dealer.utils.ApiUrls;
import com.galtavex.dealer.utils.HttpUtil;
import com.galtavex.dealer.utils.TaskExecutor;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购课列表
 */

@SuppressLint("InflateParams")
public class PurchaseListFragment extends Fragment implements View.OnClickListener {
    // ===========================================================
    // Fields
    // ===========================================================

    private TextView bookNameView;
    private TextView gradeView;
    private TextView subjectView;
    private TextView subjectOnView;
    private TextView pressedView;
    private TextView anchorView;
    private PullToRefreshListView listView;
    private GridView gridView;
    /**
     * Entries of the open popup menu. The list is rebuilt each time a popup opens and filled on
     * the main thread by messageHandler.
     */
    private List<MenuModel> menuItems;
    private ImageView arrowBookName, arrowGrade, arrowSubject, arrowSubjectOn, arrowPressed, emptyView;
    private View rootView;
    private PopupWindow popupWindow;
    private PopMenuAdapter menuAdapter;
    private PurchaseAdapter purchaseAdapter;
    private List<PurchaseModel2.DataBean> purchaseItems;
    /**
     * Current filter ids sent with every list request. An id is reset to empty when the menu's "0"
     * entry is picked.
     */
    private String bookId = "", gradeId = "", subjectId = "", subjectOnId = "", pressedId = "";
    private String sortType = "1";

    /**
     * Selects the menu: 1 book name, 2 grade, 3 subject, 4 subjectOn, 5 pressed. fetchRunnable
     * reads it on a worker thread to choose the URL, and the item click reads it to choose which
     * filter to set.
     */
    private int menuType;
    /**
     * Page number sent with the latest request. loadedPage is set alongside it on every path, so
     * the two stay equal. For example both become 3 after loading page 3, and both go back to 2 if
     * the page 3 reply has code 2.
     */
    private int page = 1;
    private int loadedPage = 1; // 当前总共加载页数
    /** True while a list request is under way: scrolling or pulling up then asks for nothing more. */
    private boolean loading;
    public ParamBuilder apiManager;

    // ===========================================================
    // Methods
    // ===========================================================

    private void bindViews() {
        bookNameView = (TextView) rootView.findViewById(R.id.Tv_bookname);
        gradeView = (TextView) rootView.findViewById(R.id.Tv_grade);
        subjectView = (TextView) rootView.findViewById(R.id.tv_subject);
        subjectOnView = (TextView) rootView.findViewById(R.id.tv_subjecton);
        pressedView = (TextView) rootView.findViewById(R.id.tv_pressed);
        anchorView = (TextView) rootView.findViewById(R.id.ly_line);
        emptyView = (ImageView) rootView.findViewById(R.id.icon_me_buy_no1);

        arrowBookName = (ImageView) rootView.findViewById(R.id.iv_main_pur_down1);
        arrowGrade = (ImageView) rootView.findViewById(R.id.iv_main_pur_down2);
        arrowSubject = (ImageView) rootView.findViewById(R.id.iv_main_pur_down3);
        arrowSubjectOn = (ImageView) rootView.findViewById(R.id.iv_main_pur_down4);
        arrowPressed = (ImageView) rootView.findViewById(R.id.iv_main_pur_down5);

        gradeView.setOnClickListener(this);
        bookNameView.setOnClickListener(this);
        subjectView.setOnClickListener(this);
        subjectOnView.setOnClickListener(this);
        pressedView.setOnClickListener(this);

        purchaseItems = new ArrayList<>();
        listView = (PullToRefreshListView) rootView.findViewById(R.id.li_main_purchase);
        purchaseAdapter = new PurchaseAdapter(getActivity());
        listView.setAdapter(purchaseAdapter);
        // BOTH enables pull-down to reload and pull-up to load the next page.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        setupLoadingLabels();
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                Log.e("TAG", "onPullDownToRefresh");
                purchaseItems.clear();
                // Pull-down restarts at page 1 with the current filters and does not check
                // loading. A later page still pending is then dropped by handleResult, because its
                // page is above 1.
                page = 1;
                loadedPage = page;
                if (purchaseItems.size() == 0) {
                    loadPurchases(PrefsHelper.getId(getActivity()), PrefsHelper.getKey(getActivity()), bookId, gradeId, subjectId, pressedId, subjectOnId, "" + page);
                }
                // Hides the indicator after about a second, whether or not the request has
                // finished.
                new RefreshTask().execute();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                Log.e("TAG", "onPullUpToRefresh");
                // While a request is pending, pull-up only hides its indicator and does not
                // advance the page.
                if (loading) {
                    new RefreshTask().execute();
                    return;
                }
                // Example: after page 2, pull-up asks for page 3.
                page++;
                loadedPage = page;
                loadPurchases(PrefsHelper.getId(getActivity()), PrefsHelper.getKey(getActivity()), bookId, gradeId, subjectId, pressedId, subjectOnId, "" + page);
                new RefreshTask().execute();
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                synchronized (this) {
                    // Loads the next page once scrolling stops with the last row visible and no
                    // request pending. For example, with 20 rows and row 19 the last visible, page
                    // goes from 2 to 3.
                    if (scrollState == SCROLL_STATE_IDLE && !loading) {
                        if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
                            Log.e("LOADMORE==========", "loading...");
                            loadedPage++;
                            page = loadedPage;
                            loadPurchases(PrefsHelper.getId(getActivity()), PrefsHelper.getKey(getActivity()), bookId, gradeId, subjectId, pressedId, subjectOnId, "" + page);
                        }
                    }
                }

            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    // 设置刷新文字
    private void setupLoadingLabels() {
        // The first proxy targets the top (pull-down) layout and the second the bottom (pull-up)
        // layout, so both sets of labels are replaced.
        final ILoadingLayout startLabels = listView.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("");
        startLabels.setRefreshingLabel("");
        startLabels.setReleaseLabel("");

        // Now update the pull-to-refresh loading layout.
        final ILoadingLayout endLabels = listView.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("");
        endLabels.setRefreshingLabel("");
        endLabels.setReleaseLabel("");
    }


    private void showFilterPopup() {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        @SuppressLint("InflateParams")
        View popupWindow_view = inflater.inflate(R.layout.popuplayout3, null, false);

        // The popup fills the screen below its anchor.
        popupWindow = new PopupWindow(popupWindow_view);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        gridView = (GridView) popupWindow_view.findViewById(R.id.lvGroup);
        // A new list and adapter are made for each popup, so entries from an earlier menu never
        // appear; they arrive later through messageHandler.
        menuItems = new ArrayList<>();
        menuAdapter = new PopMenuAdapter(getActivity(), menuItems);
        gridView.setAdapter(menuAdapter);

        // The menu request runs off the main thread and reads menuType when it runs, so onClick
        // sets menuType before calling this method.
        TaskExecutor.getInstance().execute(fetchRunnable);

        TextView popCancelView = (TextView) popupWindow_view.findViewById(R.id.tv_pop);
        popCancelView.setOnClickListener(this);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // The popup opens below anchorView.
        popupWindow.showAsDropDown(anchorView);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, final View view, final int position, long id) {
                // A pick turns every arrow back to the down icon.
                resetFilterArrows();
                switch (menuType) {
                    case 1:
                        // Example: id "0" clears the label and the filter, while any other id
                        // shows its title and keeps the id. The same pattern repeats for each
                        // menuType below.
                        bookId = menuItems.get(position).getId();
                        if ("0".equals(bookId)) {
                            bookNameView.setText("");
                            bookId = "";
                        } else {

                            bookNameView.setText(menuItems.get(position).getTitle());
                        }
                        // Any filter change returns to page 1 with an empty list and reloads with
                        // all five filters.
                        page = 1;
                        loadedPage = page;
                        purchaseItems.clear();
                        loadPurchases(PrefsHelper.getId(getActivity()), PrefsHelper.getKey(getActivity()), bookId, gradeId, subjectId, pressedId, subjectOnId, "" + page);
                        break;
                    case 2:
                        gradeId = menuItems.get(position).getId();
                        if ("0".equals(gradeId)) {
                            gradeView.setText("");
                            gradeId = "";
                        } else {
                            gradeView.setText(menuItems.get(position).getTitle());
                        }
                        page = 1;
                        loadedPage = page;
                        purchaseItems.clear();
                        loadPurchases(PrefsHelper.getId(getActivity()), PrefsHelper.getKey(getActivity()), bookId, gradeId, subjectId, pressedId, subjectOnId, "" + page);
                        break;
                    case 3:
                        subjectId = menuItems.get(position).getId();
                        if ("0".equals(subjectId)) {
                            subjectView.setText("");
                            subjectId = "";
                        } else {
                            subjectView.setText(menuItems.get(position).getTitle());
                        }
                        page = 1;
                        loadedPage = page;
                        purchaseItems.clear();
                        loadPurchases(PrefsHelper.getId(getActivity()), PrefsHelper.getKey(getActivity()), bookId, gradeId, subjectId, pressedId, subjectOnId, "" + page);
                        break;
                    case 4:
                        subjectOnId = menuItems.get(position).getId();
                        if ("0".equals(subjectOnId)) {
                            subjectOnView.setText("");
                            subjectOnId = "";
                        } else {
                            subjectOnView.setText(menuItems.get(position).getTitle());
                        }
                        page = 1;
                        loadedPage = page;
                        purchaseItems.clear();
                        loadPurchases(PrefsHelper.getId(getActivity()), PrefsHelper.getKey(getActivity()), bookId, gradeId, subjectId, pressedId, subjectOnId, "" + page);
                        break;
                    case 5:
                        pressedId = menuItems.get(position).getId();
                        if ("0".equals(pressedId)) {
                            pressedView.setText("");
                            pressedId = "";
                        } else {
                            pressedView.setText(menuItems.get(position).getTitle());
                        }
                        page = 1;
                        loadedPage = page;
                        purchaseItems.clear();
                        loadPurchases(PrefsHelper.getId(getActivity()), PrefsHelper.getKey(getActivity()), bookId, gradeId, subjectId, pressedId, subjectOnId, "" + page);
                        break;
                }
                // The popup closes after every pick, including one whose menuType matches no case.
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });
    }

    /**
     * 重置筛选图标
     */
    private void resetFilterArrows() {
        arrowBookName.setImageResource(R.drawable.icon_main_buy_down1);
        arrowGrade.setImageResource(R.drawable.icon_main_buy_down1);
        arrowSubject.setImageResource(R.drawable.icon_main_buy_down1);
        arrowSubjectOn.setImageResource(R.drawable.icon_main_buy_down1);
        arrowPressed.setImageResource(R.drawable.icon_main_buy_down1);
    }


    private Runnable fetchRunnable = new Runnable() {

        @Override
        public void run() {
            // Every menu request carries the stored user id and key.
            Bundle bundle = new Bundle();
            bundle.putString("uid", PrefsHelper.getId(getActivity()));
            bundle.putString("key", PrefsHelper.getKey(getActivity()));
            try {
                String result = null;
                switch (menuType) {
                    case 1:
                        result = HttpUtil.request(ApiUrls.bookNameList, bundle);
                        break;
                    case 2:
                        result = HttpUtil.request(ApiUrls.gradeList, bundle);
                        break;
                    case 3:
                        result = HttpUtil.request(ApiUrls.disciplineList, bundle);
                        break;
                    case 4:
                        result = HttpUtil.request(ApiUrls.measureList, bundle);
                        break;
                    case 5:
                        result = HttpUtil.request(ApiUrls.pressList, bundle);
                        break;
                }

                // Any exception in the request or in parsing the body is caught below and posts a
                // message with what 2 in place of a menu.
                JSONObject json = new JSONObject(result);
                handleResponse(json);
            } catch (Exception e) {
                Message message = new Message();
                message.what = 2;
                message.obj = "网络连接超时";
                messageHandler.sendMessage(message);
            }
        }
    };

    /**
     * Turns the reply's code into a Message for messageHandler. Code 0 carries the "data" string,
     * and codes 1, 2, 3 and 99 carry "msg". Other codes, or a reply without "code", send nothing.
     * A JSONException is only printed.
     */
    public void handleResponse(JSONObject jsonObject) {
        try {
            if (jsonObject.has("code")) {
                int code = jsonObject.getInt("code");
                Message msg = Message.obtain();
                switch (code) {
                    case 0:
                        msg.what = 0;
                        msg.obj = jsonObject.getString("data");
                        messageHandler.sendMessage(msg);
                        break;
                    case 1:
                        msg.what = 1;
                        msg.obj = jsonObject.getString("msg");
                        messageHandler.sendMessage(msg);
                        break;
                    case 2:
                        msg.what = 2;
                        msg.obj = jsonObject.getString("msg");
                        messageHandler.sendMessage(msg);
                        break;
                    case 3:
                        msg.what = 3;
                        msg.obj = jsonObject.getString("msg");
                        messageHandler.sendMessage(msg);
                        break;
                    case 99:
                        msg.what = 99;
                        msg.obj = jsonObject.getString("msg");
                        messageHandler.sendMessage(msg);
                        break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    String result = (String) msg.obj;
                    try {
                        JSONArray jArray = new JSONArray(result);
                        // Each menu starts with an entry whose id is "0"; picking it clears that
                        // filter in onItemClick.
                        MenuModel menuModel = new MenuModel("0", "");
                        menuItems.add(menuModel);
                        // Every element of the array becomes a menu entry after the leading "0"
                        // entry, titled by its "name" field.
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject jObject = jArray.getJSONObject(i);
                            MenuModel itemModel = new MenuModel(jObject.getString(""), jObject.getString("name"));
                            menuItems.add(itemModel);
                        }
                        menuAdapter.notifyDataSetChanged();
                        Log.e("dd", "ddd" + menuItems.size());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 99:
                    // Code 99 only sends a broadcast through the hosting activity; the menu stays
                    // empty.
                    Intent intent = new Intent("");
                    getActivity().sendBroadcast(intent);
                    break;
            }
        }
    };

    /**
     * 加载购课列表
     *
     * @param userId
     * @param key
     * @param bookId
     * @param grade
     * @param disciplineId
     * @param pressedId
     * @param subjectOnId
     */
    public void loadPurchases(String userId, String key, String bookId, String grade, String disciplineId, String pressedId, String subjectOnId, final String page) {
        // Set before the request and cleared in onFinished; the pull-up and scroll paths skip
        // loading while it is true.
        loading = true;
        HttpClient2.request(ApiUrls.buyBookList, apiManager.buildBookSearchParams(userId, key, bookId, grade, disciplineId, pressedId, subjectOnId, page), new UniversalCallback<PurchaseModel2>(getActivity()) {

            public void handleResult(PurchaseModel2 purchaseModel2) {
                super.onSuccess(purchaseModel2);
                Log.e("result", "" + purchaseModel2.toString());
                List<PurchaseModel2.DataBean> purchases = purchaseModel2.getData();
                // A filter or pull-down went back to page 1 after this later page was asked for:
                // its rows belong to the list before, so they are dropped.
                if (Integer.parseInt(page) > PurchaseListFragment.this.page) {
                    // Example: page "3" was asked for, then a pull-down set page to 1; since 3 >
                    // 1, this reply only hides the indicator.
                    new RefreshTask().execute();
                    return;
                }

                if (purchases != null) {

                    for (int i = 0; i < purchases.size(); i++) {
                        // Each row's num2 starts as its balenum before the rows are shown.
                        purchases.get(i).setNum2(purchases.get(i).getBalenum());
                    }

                    // Page 1 replaces the list with the reply's own list object, so later pages
                    // are appended to that object.
                    if (PurchaseListFragment.this.page == 1){
                        purchaseItems = purchaseModel2.getData();
                    } else {
                        purchaseItems.addAll(purchaseModel2.getData());
                        // Code 2 on a later page still appends whatever rows came back before the
                        // page is rolled back.
                        if (purchaseModel2.getCode() == 2){
                            Toast.makeText(getActivity(),purchaseModel2.getMsg() , Toast.LENGTH_SHORT).show();
                            // There is no such page: the counters go back to the last page shown.
                            PurchaseListFragment.this.page--;
                            loadedPage = PurchaseListFragment.this.page;
                        }
                    }

                    purchaseAdapter.setPurchaseList(purchaseItems);
                    purchaseAdapter.notifyDataSetChanged();
                } else {
                    // A reply without data empties the list only on page 1; later pages keep the
                    // rows already loaded.
                    if (PurchaseListFragment.this.page == 1){
                        purchaseItems.clear();
                    }
                    // The empty image becomes the list's empty view, so it shows whenever the
                    // adapter has no rows.
                    listView.setEmptyView(emptyView);
                    purchaseAdapter.notifyDataSetChanged();

                }
                new RefreshTask().execute();
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                super.onError(throwable, b);
                Log.e("result", "" + b);
                // A failed request still hides the pull indicator.
                new RefreshTask().execute();
            }

            @Override
            public void onFinished() {
                loading = false;
            }

            @Override
            public void onSuccess(PurchaseModel2 data) {
                handleResult(data);
            }
        });
    }

    /**
     * Sleeps about a second on a background thread, then calls onRefreshComplete on the main
     * thread to hide the pull indicator; an interruption just ends the wait early.
     */
    private class RefreshTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            // Simulates a background job.
            try {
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

    // ===========================================================
    // Override methods
    // ===========================================================

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Any click first closes the open popup, so a new filter popup replaces it and tv_pop only
        // closes it.
        if (null != popupWindow) {
            popupWindow.dismiss();
        }
        switch (id) {
            case R.id.Tv_bookname:
                // menuType must be set before showFilterPopup, since the menu request started
                // there reads it. The arrows are reset afterwards, and then only this label's
                // arrow points up.
                menuType = 1;
                showFilterPopup();
                resetFilterArrows();
                arrowBookName.setImageResource(R.drawable.icon_main_buy_up1);
                break;
            case R.id.Tv_grade:
                menuType = 2;
                showFilterPopup();
                resetFilterArrows();
                arrowGrade.setImageResource(R.drawable.icon_main_buy_up1);
                break;
            case R.id.tv_subject:
                menuType = 3;
                showFilterPopup();
                resetFilterArrows();
                arrowSubject.setImageResource(R.drawable.icon_main_buy_up1);
                break;
            case R.id.tv_pressed:
                // The pressed label uses type 5 and the subjectOn label type 4, matching the URLs
                // in fetchRunnable.
                menuType = 5;
                showFilterPopup();
                resetFilterArrows();
                arrowPressed.setImageResource(R.drawable.icon_main_buy_up1);
                break;
            case R.id.tv_subjecton:
                menuType = 4;
                showFilterPopup();
                resetFilterArrows();
                arrowSubjectOn.setImageResource(R.drawable.icon_main_buy_up1);
                break;
            case R.id.tv_pop:
                popupWindow.dismiss();
                break;
        }
    }

    //返回创建的view
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.main_tab_02, container, false);
        // apiManager must be set before bindViews and the first loadPurchases, because
        // loadPurchases builds its parameters with it.
        apiManager = ParamBuilder.getInstance();
        bindViews();
        // The first load asks for page 1 with every filter empty.
        loadPurchases(PrefsHelper.getId(getActivity()), PrefsHelper.getKey(getActivity()), bookId, gradeId, subjectId, pressedId, subjectOnId, "" + page);
        return rootView;

    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes an open filter popup when the fragment pauses.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }
}
