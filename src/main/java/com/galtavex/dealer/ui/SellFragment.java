/*
 * Shows a paged list of sell entries fetched from the server and narrowed by six filter menus.
 * Tapping a header sets menuType and opens a popup, which menuLoader fills through
 * handleMenuResult and menuHandler. Picking an entry stores a filter id, goes back to page 1 and
 * queues sellLoader, whose reply reaches sellHandler through handleSellResult and is appended to
 * sellList. The filter ids, menuType, page and lastPage are shared fields. The loaders read them
 * only when they run, so callers set them before queuing a loader. Pull-down, pull-up,
 * scroll-to-bottom and onResume each reset or advance the page, and RefreshTask ends the pull
 * indicator.
 */
package com.galtavex.dealer.ui;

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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.galtavex.dealer.R;
import com.galtavex.dealer.adapter.BuyListAdapter;
import com.galtavex.dealer.adapter.PopMenuAdapter;
import com.galtavex.dealer.model.MenuModel;
import com.galtavex.dealer.model.SellModel;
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
 * Acts as the click listener for the six filter headers and for the popup's close view, and
 * onClick sorts these by view id.
 */
public class SellFragment extends Fragment implements View.OnClickListener {
    private TextView tvBookName;
    private TextView tvGrade;
    private TextView tvSubject;
    private TextView tvSubjectOn;
    private TextView tvPress;
    private TextView tvOrder;
    private List<MenuModel> menuList;
    private PopupWindow popupWindow;
    private ListView popupList;
    private PopMenuAdapter menuAdapter;
    private TextView lineView;
    /**
     * These are the filter ids that every list request sends. "0" is both the starting value and
     * the id of the entry that menuHandler puts first in each menu, so picking that entry returns
     * a filter to its start.
     */
    private String bookId = "0";
    private String gradeId = "0";
    private String disId = "0";
    private String ceshuId = "0";
    /**
     * Selects the open menu: 1 bookId, 2 gradeId, 3 disId, 4 ceshuId, 5 bpressId, 6 sortId.
     * onClick sets it, menuLoader reads it to pick the endpoint, and the item click reads it to
     * pick the filter. All three switches must keep the same numbering.
     */
    private int menuType;
    private String bpressId = "0";
    private String sortId = "0";
    private String typeId = "1";
    private ImageView bookNameArrow;
    private ImageView gradeArrow;
    private ImageView subjectArrow;
    private ImageView volumeArrow;
    private ImageView versionArrow;
    private ImageView sortArrow;
    private ImageView emptyIcon;
    /**
     * page is the number that sellLoader sends as p. lastPage is the counter that the
     * scroll-to-bottom path advances, so both are reset together whenever the list is rebuilt.
     */
    private int page = 1;
    private int lastPage = 1;
    private View rootView;
    /**
     * sellHandler only appends to this list. Any path that starts again at page 1 must clear it
     * first, or old rows would stay above the new ones.
     */
    private List<SellModel> sellList;
    private BuyListAdapter sellAdapter;
    private PullToRefreshListView sellListView;

    /**
     * Sets the pull, refreshing and release labels of the top layout (start proxy) and the bottom
     * layout (end proxy). sellListView must already be bound, which onCreateView ensures by
     * calling initViews first.
     */
    private void initRefreshLayout() {
        ILoadingLayout startLabels = sellListView.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("下拉刷新...");
        startLabels.setRefreshingLabel("正在载入...");
        startLabels.setReleaseLabel("放开刷新...");

        ILoadingLayout endLabels = sellListView.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("上拉刷新...");
        endLabels.setRefreshingLabel("正在载入...");
        endLabels.setReleaseLabel("放开刷新...");
    }

    /**
     * Binds the header labels, their arrow icons, the popup anchor line, the empty icon and the
     * list, and routes the headers to onClick. The adapter holds this same sellList, so later
     * clear and add calls show up after notifyDataSetChanged.
     */
    private void initViews() {
        tvBookName = (TextView) rootView.findViewById(R.id.Tv_bookname);
        tvGrade = (TextView) rootView.findViewById(R.id.Tv_grade);
        tvSubject = (TextView) rootView.findViewById(R.id.tv_subject);
        tvSubjectOn = (TextView) rootView.findViewById(R.id.tv_subjecton);
        tvPress = (TextView) rootView.findViewById(R.id.tv_pressed);
        tvOrder = (TextView) rootView.findViewById(R.id.tv_order);
        lineView = (TextView) rootView.findViewById(R.id.ly_line);
        bookNameArrow = (ImageView) rootView.findViewById(R.id.iv_main_pur_down1);
        gradeArrow = (ImageView) rootView.findViewById(R.id.iv_main_pur_down2);
        subjectArrow = (ImageView) rootView.findViewById(R.id.iv_main_pur_down3);
        volumeArrow = (ImageView) rootView.findViewById(R.id.iv_main_pur_down4);
        versionArrow = (ImageView) rootView.findViewById(R.id.iv_main_pur_down5);
        sortArrow = (ImageView) rootView.findViewById(R.id.iv_main_pur_down6);
        emptyIcon = (ImageView) rootView.findViewById(R.id.icon_me_buy_no1);

        tvGrade.setOnClickListener(this);
        tvBookName.setOnClickListener(this);
        tvSubject.setOnClickListener(this);
        tvSubjectOn.setOnClickListener(this);
        tvPress.setOnClickListener(this);
        tvOrder.setOnClickListener(this);

        sellList = new ArrayList<>();
        sellListView = (PullToRefreshListView) rootView.findViewById(R.id.li_main_sell);
        sellAdapter = new BuyListAdapter(getActivity(), sellList);
        sellListView.setAdapter(sellAdapter);
    }

    /**
     * Builds a new full-screen popup and an empty menuList on each call, queues menuLoader for the
     * current menuType and shows the popup below lineView. The list stays empty until menuHandler
     * handles a code 0 reply.
     */
    private void showPopup() {
        View popView = LayoutInflater.from(getActivity()).inflate(R.layout.popuplayout, null);
        popupWindow = new PopupWindow(popView);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        popupList = (ListView) popView.findViewById(R.id.lvGroup);
        menuList = new ArrayList<MenuModel>();
        menuAdapter = new PopMenuAdapter(getActivity(), menuList);
        popupList.setAdapter(menuAdapter);
        TaskExecutor.getInstance().execute(menuLoader);
        TextView tvPop = (TextView) popView.findViewById(R.id.tv_pop);
        tvPop.setOnClickListener(this);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.showAsDropDown(lineView);

        // Each case stores the chosen id, shows the chosen title or the header's default label
        // when the id is "0", restarts at page 1 with an empty list and queues sellLoader. For
        // example, picking a grade entry with id "7" sets gradeId to "7", and the request then
        // sends grade_id=7 with p=1.
        popupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The open menu's arrow was turned up in onClick, so all arrows go back to down
                // before the popup closes.
                resetArrows();
                switch (menuType) {
                    case 1:
                        bookId = menuList.get(position).getId();
                        if ("0".equals(bookId)) {
                            tvBookName.setText("书名");
                            bookId = "0";
                        } else {
                            tvBookName.setText(menuList.get(position).getTitle());
                        }
                        page = 1;
                        sellList.clear();
                        TaskExecutor.getInstance().execute(sellLoader);
                        break;
                    case 2:
                        gradeId = menuList.get(position).getId();
                        if ("0".equals(gradeId)) {
                            tvGrade.setText("年级");
                            gradeId = "0";
                        } else {
                            tvGrade.setText(menuList.get(position).getTitle());
                        }
                        page = 1;
                        sellList.clear();
                        TaskExecutor.getInstance().execute(sellLoader);
                        break;
                    case 3:
                        disId = menuList.get(position).getId();
                        if ("0".equals(disId)) {
                            tvSubject.setText("学科");
                            disId = "0";
                        } else {
                            tvSubject.setText(menuList.get(position).getTitle());
                        }
                        page = 1;
                        sellList.clear();
                        TaskExecutor.getInstance().execute(sellLoader);
                        break;
                    case 4:
                        ceshuId = menuList.get(position).getId();
                        if ("0".equals(ceshuId)) {
                            tvSubjectOn.setText("册次");
                            ceshuId = "0";
                        } else {
                            tvSubjectOn.setText(menuList.get(position).getTitle());
                        }
                        page = 1;
                        sellList.clear();
                        TaskExecutor.getInstance().execute(sellLoader);
                        break;
                    case 5:
                        bpressId = menuList.get(position).getId();
                        if ("0".equals(bpressId)) {
                            tvPress.setText("版本");
                            bpressId = "0";
                        } else {
                            tvPress.setText(menuList.get(position).getTitle());
                        }
                        page = 1;
                        sellList.clear();
                        TaskExecutor.getInstance().execute(sellLoader);
                        break;
                    case 6:
                        sortId = menuList.get(position).getId();
                        if ("0".equals(sortId)) {
                            tvOrder.setText("排序");
                            sortId = "0";
                        } else {
                            tvOrder.setText(menuList.get(position).getTitle());
                        }
                        page = 1;
                        sellList.clear();
                        TaskExecutor.getInstance().execute(sellLoader);
                        break;
                }
                // Keeps lastPage equal to page, now 1, so the next scroll to the bottom asks for
                // page 2.
                lastPage = page;
                // Shows the cleared list at once. The new rows appear when sellHandler handles the
                // reply.
                sellAdapter.notifyDataSetChanged();
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }

        });
    }

    /**
     * Turns all six arrows to the down icon. onClick calls it before raising one arrow, and both
     * the item click and onPause call it.
     */
    private void resetArrows() {
        bookNameArrow.setImageResource(R.drawable.icon_main_buy_down);
        gradeArrow.setImageResource(R.drawable.icon_main_buy_down);
        subjectArrow.setImageResource(R.drawable.icon_main_buy_down);
        volumeArrow.setImageResource(R.drawable.icon_main_buy_down);
        versionArrow.setImageResource(R.drawable.icon_main_buy_down);
        sortArrow.setImageResource(R.drawable.icon_main_buy_down);
    }

    /**
     * Requests the options for menuType with the stored uid and key. It parses the reply as a JSON
     * object and hands it to handleMenuResult. A failed request or parse lands in the catch below.
     */
    private Runnable menuLoader = new Runnable() {
        @Override
        public void run() {
            Bundle queryMap = new Bundle();
            queryMap.putString("uid", PrefsHelper.getId(getActivity()));
            queryMap.putString("key", PrefsHelper.getKey(getActivity()));
            try {
                String strResult = null;
                switch (menuType) {
                    case 1:
                        strResult = HttpUtil.request(ApiUrls.bookNameList, queryMap);
                        break;
                    case 2:
                        strResult = HttpUtil.request(ApiUrls.gradeList, queryMap);
                        break;
                    case 3:
                        strResult = HttpUtil.request(ApiUrls.disciplineList, queryMap);
                        break;
                    case 4:
                        strResult = HttpUtil.request(ApiUrls.measureList, queryMap);
                        break;
                    case 5:
                        strResult = HttpUtil.request(ApiUrls.pressList, queryMap);
                        break;
                    case 6:
                        strResult = HttpUtil.request(ApiUrls.schedulingSortList, queryMap);
                        break;

                }
                JSONObject object = new JSONObject(strResult);
                handleMenuResult(object);
            } catch (Exception e) {
                // menuHandler shows this message as a toast, and the popup list stays as it is.
                Message msg = new Message();
                msg.what = 2;
                msg.obj = "网络连接超时";
                menuHandler.sendMessage(msg);
            }
        }
    };
    private Handler menuHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A reply that comes after the screen has closed is dropped.
            if (getActivity() == null) {
                return;
            }
            // Code 0 fills the menu, 1 and 2 (request failures too) show their message and 99
            // sends the login broadcast. Code 3 reaches this switch but is not handled.
            switch (msg.what) {

                // Puts an entry with id "0" ahead of the server items, each read from its id and
                // name. If a field is missing, the loop stops in the catch. Items added before
                // that stay in menuList, but notifyDataSetChanged is skipped.
                case 0:
                    String data = (String) msg.obj;
                    JSONArray jsonArray = null;
                    try {
                        jsonArray = new JSONArray(data);
                        MenuModel menu = new MenuModel("0", "全部");
                        menuList.add(menu);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject item = jsonArray.getJSONObject(i);
                            MenuModel menuModel = new MenuModel(item.getString("id"),
                                    item.getString("name"));
                            menuList.add(menuModel);
                        }
                        menuAdapter.notifyDataSetChanged();
                        Log.e("dd", "ddd" + menuList.size());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;
                case 1:
                case 2:
                    Toast.makeText(getActivity(), (String) msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                case 99: {
                    // Server code 99 becomes the "com.galtavex.dealer.login" broadcast.
                    Intent intent = new Intent("com.galtavex.dealer.login");
                    getActivity().sendBroadcast(intent);
                    break;
                }
            }
        }

    };

    /**
     * Maps the server's code field onto the message code for menuHandler. Code 0 carries the data
     * string, and codes 1, 2, 3 and 99 carry msg. A reply with no code, with another code, or
     * without the needed field sends nothing, so the popup list stays empty.
     */
    public void handleMenuResult(JSONObject jObj) {
        try {
            if (jObj.has("code")) {
                int code = jObj.getInt("code");
                Message msg = Message.obtain();
                switch (code) {
                    case 0:
                        msg.what = 0;
                        msg.obj = jObj.getString("data");
                        menuHandler.sendMessage(msg);
                        break;
                    case 1:
                        msg.what = 1;
                        msg.obj = jObj.getString("msg");
                        menuHandler.sendMessage(msg);
                        break;
                    case 2:
                        msg.what = 2;
                        msg.obj = jObj.getString("msg");
                        menuHandler.sendMessage(msg);
                        break;
                    case 3:
                        msg.what = 3;
                        msg.obj = jObj.getString("msg");
                        menuHandler.sendMessage(msg);
                        break;
                    case 99:
                        msg.what = 99;
                        msg.obj = jObj.getString("msg");
                        menuHandler.sendMessage(msg);
                        break;
                }
            }

        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // The open popup, if any, is closed first, so only one menu shows at a time. menuType is
        // set before showPopup because showPopup queues menuLoader, which reads it. The arrows are
        // reset after that so only the chosen arrow points up. tv_pressed maps to 5 and
        // tv_subjecton to 4.
        int id = v.getId();
        if (popupWindow != null) {
            popupWindow.dismiss();
        }

        switch (id) {
            case R.id.Tv_bookname:
                menuType = 1;
                showPopup();
                resetArrows();
                bookNameArrow.setImageResource(R.drawable.icon_main_buy_up);
                break;
            case R.id.Tv_grade:
                menuType = 2;
                showPopup();
                resetArrows();
                gradeArrow.setImageResource(R.drawable.icon_main_buy_up);
                break;
            case R.id.tv_subject:
                menuType = 3;
                showPopup();
                resetArrows();
                subjectArrow.setImageResource(R.drawable.icon_main_buy_up);
                break;
            case R.id.tv_pressed:
                menuType = 5;
                showPopup();
                resetArrows();
                versionArrow.setImageResource(R.drawable.icon_main_buy_up);
                break;
            case R.id.tv_subjecton:
                menuType = 4;
                showPopup();
                resetArrows();
                volumeArrow.setImageResource(R.drawable.icon_main_buy_up);
                break;
            case R.id.tv_order:
                menuType = 6;
                showPopup();
                resetArrows();
                sortArrow.setImageResource(R.drawable.icon_main_buy_up);
                break;
            // tv_pop lives in the popup layout, so it can only be clicked after showPopup has
            // created popupWindow.
            case R.id.tv_pop:
                popupWindow.dismiss();
                break;

        }
    }

    /**
     * Inflates the layout, binds the views and wires the refresh and scroll listeners. The first
     * load is left to onResume, which the lifecycle runs after this method.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.main_sell_frament_sell, container,
                false);
        initViews();
        // Mode.BOTH turns on both the pull-down and the pull-up callbacks below.
        sellListView.setMode(PullToRefreshBase.Mode.BOTH);
        initRefreshLayout();
        sellListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // Starts again from page 1. The list is cleared and shown empty before
                        // sellLoader is queued, so the size check just after the clear always
                        // passes.
                        Log.e("TAG", "onPullDownToRefresh");
                        sellList.clear();
                        sellAdapter.notifyDataSetChanged();
                        page = 1;
                        lastPage = page;
                        if (sellList.size() == 0) {
                            TaskExecutor.getInstance().execute(sellLoader);
                        }
                        // RefreshTask closes the indicator after about one second, whether or not
                        // the load has finished.
                        new RefreshTask().execute();
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        Log.e("TAG", "onPullUpToRefresh");
                        // Asks for the next page, for example going from page 2 to 3. lastPage is
                        // set to match so the scroll path carries on from the same number, and the
                        // new rows are appended.
                        page++;
                        lastPage = page;
                        TaskExecutor.getInstance().execute(sellLoader);
                        new RefreshTask().execute();
                    }
                });
        sellListView
                .setOnScrollListener(new AbsListView.OnScrollListener() {


                    @Override
                    public void onScrollStateChanged(AbsListView view,
                                                     int scrollState) {
                        // Loads the next page when scrolling stops with the last item in view.
                        // Starting from page 1, lastPage becomes 2, page follows it and p=2 is
                        // requested. The lock is taken on the listener object itself.
                        synchronized (this) {
                            // 滚动到底部
                            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                                    && view.getLastVisiblePosition() == view.getCount() - 1) {
                                // 加载更多功能的代码
                                Log.e("LOADMORE==========", "loading...");
                                lastPage++;
                                page = lastPage;
                                TaskExecutor.getInstance().execute(sellLoader);
                            }
                        }
                    }

                    @Override
                    public void onScroll(AbsListView view,
                                         int firstVisibleItem, int visibleItemCount,
                                         int totalItemCount) {

                    }
                });
        return rootView;
    }

    /**
     * Waits about one second in doInBackground, then calls onRefreshComplete in onPostExecute to
     * end the pull indicator. It does not wait for sellLoader. If the wait is interrupted, it just
     * finishes early.
     */
    private class RefreshTask extends AsyncTask<Void, Void, Void> {

        protected Void waitOneSecond(Void... params) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                // Ignore
            }
            return null;
        }

        @Override
        protected Void doInBackground(Void... params) {

            return waitOneSecond(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            onRefreshDone(result);
        }

        protected void onRefreshDone(Void result) {
            sellListView.onRefreshComplete();
        }
    }

    /**
     * Builds the list request from the stored uid and key, the current page and the six filter
     * ids, all read when it runs, with type fixed at "1". On any failure it sends code 2 to
     * sellHandler.
     */
    private Runnable sellLoader = new Runnable() {
        @Override
        public void run() {
            Bundle queryMap = new Bundle();
            queryMap.putString("uid", PrefsHelper.getId(getActivity()));
            queryMap.putString("key", PrefsHelper.getKey(getActivity()));
            queryMap.putString("type", "1");
            queryMap.putString("p", page + "");
            queryMap.putString("book_id", bookId);
            queryMap.putString("grade_id", gradeId);
            queryMap.putString("dis_id", disId);
            queryMap.putString("bpress_id", bpressId);
            queryMap.putString("ceshu_id", ceshuId);
            queryMap.putString("sort_id", sortId);
            try {
                String strResult = HttpUtil.request(ApiUrls.schedulingList, queryMap);
                JSONObject object = new JSONObject(strResult);
                handleSellResult(object);
            } catch (Exception e) {
                Message msg = new Message();
                msg.what = 2;
                msg.obj = "网络连接超时";
                sellHandler.sendMessage(msg);
            }
        }
    };

    /**
     * Uses the same code mapping as handleMenuResult but sends to sellHandler. A reply with no
     * code, with an unknown code, or missing its field sends nothing, so the refresh indicator is
     * left to the RefreshTask the caller started.
     */
    public void handleSellResult(JSONObject jObj) {
        try {
            if (jObj.has("code")) {
                int code = jObj.getInt("code");
                Message msg = Message.obtain();
                switch (code) {
                    case 0:
                        msg.what = 0;
                        msg.obj = jObj.getString("data");
                        sellHandler.sendMessage(msg);
                        break;
                    case 1:
                        msg.what = 1;
                        msg.obj = jObj.getString("msg");
                        sellHandler.sendMessage(msg);
                        break;
                    case 2:
                        msg.what = 2;
                        msg.obj = jObj.getString("msg");
                        sellHandler.sendMessage(msg);
                        break;
                    case 3:
                        msg.what = 3;
                        msg.obj = jObj.getString("msg");
                        sellHandler.sendMessage(msg);
                        break;
                    case 99:
                        msg.what = 99;
                        msg.obj = jObj.getString("msg");
                        sellHandler.sendMessage(msg);
                        break;
                }
            }

        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    private Handler sellHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Replies that arrive after the fragment is detached are dropped. Code 0 appends rows,
            // 2 ends loading, 1 shows the server message and 99 sends the login broadcast. Code 3
            // is not handled.
            if (getActivity() == null) {
                return;
            }
            switch (msg.what) {

                // Each page's rows are appended after the rows already loaded. Every item needs
                // all sixteen fields, or the loop stops in the catch with the earlier items kept
                // and the adapter not notified.
                case 0:
                    sellListView.setVisibility(View.VISIBLE);
                    emptyIcon.setVisibility(View.GONE);
                    String data = (String) msg.obj;
                    JSONArray jsonArray = null;
                    try {
                        jsonArray = new JSONArray(data);
                        Log.e("dd", data);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject item = jsonArray.getJSONObject(i);
                            SellModel sellModel = new SellModel(item.getString("id"),
                                    item.getString("uid"), item.getString("inventory_id"), item.getString("num"),
                                    item.getString("discount"), item.getString("type"), item.getString("addtime"), item.getString("phone"),
                                    item.getString("book_name"), item.getString("logo"), item.getString("areaid"), item.getString("title"),
                                    item.getString("area"), item.getString("distance"), item.getString("price"), item.getString("vip_price"));
                            sellList.add(sellModel);
                        }
                        sellAdapter.notifyDataSetChanged();
                        Log.e("dd", "ddd0" + sellList.size());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;
                // Code 2, whether from the server or from a failed request, ignores msg.obj. An
                // empty list is swapped for the empty icon, and otherwise a fixed toast is shown.
                // RefreshTask then ends the indicator.
                case 2:
                    sellAdapter.notifyDataSetChanged();
                    if (sellList.size() == 0) {
                        emptyIcon.setVisibility(View.VISIBLE);
                        sellListView.setVisibility(View.GONE);
                    } else
                        Toast.makeText(getActivity(), "已经加载全部", Toast.LENGTH_LONG)
                                .show();
                    new RefreshTask().execute();
                    break;
                case 1:
                    Toast.makeText(getActivity(), (String) msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                case 99: {
                    Intent intent = new Intent("com.galtavex.dealer.login");
                    getActivity().sendBroadcast(intent);
                    break;
                }
            }
        }
    };

    /**
     * Closes the popup and resets the arrows once a popup has been created. menuType and the
     * filter ids are kept, so onResume reloads with the same filters.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (popupWindow != null) {
            resetArrows();
            popupWindow.dismiss();
        }
    }

    /**
     * Reloads page 1 with the current filters each time the fragment resumes. The list is cleared
     * first so the new rows are not added to old ones. sellList is null only if initViews has not
     * run.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (sellList != null) {
            sellList.clear();
            sellAdapter.notifyDataSetChanged();
        }
        page = 1;
        lastPage = page;
        TaskExecutor.getInstance().execute(sellLoader);
        new RefreshTask().execute();
    }
}
