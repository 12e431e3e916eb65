/*
 * Shows a paged, pull-to-refresh list of orders of type "3" and loads it one page at a time from
 * the order-list API. fetchTask sends the stored uid and key with the page number, handleResponse
 * turns the reply's code into a Message, and messageHandler parses a page into the static orders
 * and orderItems, appends rows through buildOrderItems and starts RefreshTask to close the refresh
 * indicator. requestedPage and currentPage gate loading: a next page is asked for only when the
 * two are equal, and the error branches of messageHandler set requestedPage back to currentPage.
 * onCreateView, pull-down and the broadcast receiver, which is registered between onResume and
 * onPause, all reset to page 1.
 */
package com.galtavex.dealer.ui;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.galtavex.dealer.R;
import com.galtavex.dealer.adapter.OrderListAdapter;
import com.galtavex.dealer.adapter.OrderListAdapter.OrderInfo2;
import com.galtavex.dealer.model.OrderMainModel;
import com.galtavex.dealer.session.PrefsHelper;
import com.galtavex.dealer.utils.ApiUrls;
import com.galtavex.dealer.utils.HttpUtil;
import com.galtavex.dealer.utils.TaskExecutor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderType3Fragment extends Fragment implements OnClickListener {
	
	
	/**
	 * Inflated in onCreateView; initViews looks up listView and emptyImage inside it, so it has to
	 * be set first.
	 */
	private View rootView = null;
	private PullToRefreshListView listView;
	private ImageView emptyImage;
	
	/**
	 * requestedPage is sent as "p" and currentPage is the last page shown (0 before the first).
	 * They differ while a page is on its way, and only then is no next page asked for.
	 */
	private int currentPage = 0;
	private int requestedPage = 1;
	/**
	 * Created with the order type "3", the same value fetchTask sends as "ordertype";
	 * buildOrderItems appends to the list its getOrders() returns.
	 */
	private OrderListAdapter adapter;
	/**
	 * Set to adapter.getOrders() by buildOrderItems on the first page that parses; until then it
	 * is null, which is why every clear checks it first.
	 */
	List<OrderInfo2> items;
	
	private List<OrderMainModel> orderMainModels;
    
    /**
     * Static, so every instance of this class shares it. It holds only the orders of the page last
     * parsed, since messageHandler clears it before each parse.
     */
    public static List<Map<String, Object>> orders = new ArrayList<Map<String, Object>>();  
	/**
	 * Maps an order's 1-based position in its page, as a string such as "2", to that order's item
	 * list. Keys start again from "1" on each page, so after a page of 10 orders and then one of
	 * 4, keys "1" to "4" are replaced and the size stays 10; case 2 reads the size to tell whether
	 * anything has loaded since the last reset.
	 */
	public static Map<String, List<Map<String, Object>>> orderItems = new HashMap<String,  
			List<Map<String, Object>>>();
    
    /**
     * Triggered by "com.galtavex.order003": discards all loaded data and reloads from page 1.
     */
    BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
    	
		@Override
		public void onReceive(Context context, Intent intent) {
			if (orderMainModels != null) {
                orderMainModels.clear();
            }
            if (items != null) {
                items.clear();
            }
            if( items != null ){
            	items.clear();
            }
            // Reset the page before queuing fetchTask, since the task reads requestedPage only
            // when it runs.
            requestedPage = 1;
            currentPage = 0;
            orderItems.clear();
            orders.clear();
            // Redraws the list right after the clears, before the reload's first page comes back.
            adapter.notifyDataSetChanged();
            
            TaskExecutor.getInstance().execute(fetchTask);
		}
	};
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		// attachToRoot is false because the fragment manager adds the returned view to container
		// itself.
		rootView = inflater.inflate(R.layout.main_tab_2_two, container,false);//加载布局 
		initViews();
		// A new view starts from page 1, whatever an earlier view left in the counters and statics.
		requestedPage = 1;
		currentPage = 0;
		orderItems.clear();
		orders.clear();
		
		TaskExecutor.getInstance().execute(fetchTask);
		
		// BOTH enables pulling down at the top, which calls onPullDownToRefresh, and pulling up at
		// the bottom, which calls onPullUpToRefresh.
		listView.setMode(Mode.BOTH);
		setupLoadingLabels();
		listView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
		        @Override
		        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		        	Log.e("TAG", "onPullDownToRefresh");
		        	// Pull-down drops the shown rows and starts again from page 1, as the
		        	// broadcast receiver does, so the list is rebuilt from the first page.
		        	if	(items	!=	null)	{
		                items.clear();
		            }
		            adapter.notifyDataSetChanged();
		            requestedPage = 1;
		            currentPage = 0;
		            orderItems.clear();
		            orders.clear();
		            
		            TaskExecutor.getInstance().execute(fetchTask);
		        }

		        @Override
		        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		        	Log.e("TAG", "onPullUpToRefresh");
		        	
		        	// Pull-up asks for the page after the one shown, not while a page is on its way;
		        	// after page 2 the request carries p=3.
		        	if (requestedPage == currentPage) {
		        		requestedPage = currentPage + 1;
		        		TaskExecutor.getInstance().execute(fetchTask);
		        	}
		        }
		    });
		
		listView.setOnScrollListener(new OnScrollListener() {
			@Override
            public void	onScrollStateChanged(AbsListView view, int state) {
				synchronized (this) {

                    // Coming to rest on the last row asks for the next page as well, as pull-up
                    // does, and not while a page is on its way.
                    if (state == SCROLL_STATE_IDLE) {
                    	// With getCount() at 20, the check passes when position 19 is the last
                    	// visible one and currentPage has caught up with requestedPage.
                    	if (view.getLastVisiblePosition()==(view.getCount()-1) && requestedPage == currentPage) {
                       		Log.e("LOADMORE==========", "loading...");
                       		requestedPage = currentPage + 1;
                          	TaskExecutor.getInstance().execute(fetchTask);
                        }
                    }

                }
            }

            // Nothing is done on each scroll step; loading waits until the list comes to rest.
            @Override
            public void	onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int
                    totalItemCount) {
            	
            }
        });
		
		return rootView;
	}

	/**
	 * Assigns emptyImage, listView and adapter, so it must run before onCreateView touches
	 * listView.
	 */
	private void initViews() {
		emptyImage = (ImageView) rootView.findViewById(R.id.iv_me_oreder_no);
		listView = (PullToRefreshListView) rootView.findViewById(R.id.li_tab2_main_order);
		adapter = new OrderListAdapter(getActivity(), "3");
		listView.setAdapter(adapter);
    }

	/**
	 * getLoadingLayoutProxy(true, false) gives the header shown on pull-down and (false, true) the
	 * footer shown on pull-up, so each direction gets its own pull, refreshing and release labels.
	 */
	private void setupLoadingLabels() {
        ILoadingLayout	startLabels	=	listView.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("下拉刷新...");
        startLabels.setRefreshingLabel("正在载入...");
        startLabels.setReleaseLabel("放开刷新...");

        ILoadingLayout	endLabels =	listView.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("上拉刷新...");      
        endLabels.setRefreshingLabel("正在载入...");           
        endLabels.setReleaseLabel("放开刷新..."); 
    }

	@Override
	public void onPause() {
		super.onPause();
		// Paired with the registration in onResume, so the receiver gets broadcasts only while the
		// fragment is resumed; unregistering a receiver that was never registered would throw.
		getActivity().unregisterReceiver(refreshReceiver);
	}
    
    
	@Override
    public void onClick(View view) {
    	
        // Every id falls to default, so a click has no effect here.
        int id = view.getId();
        switch (id) {  
             default:  
                 break;  
        }
	}


	 
	 @Override  
	 public void onResume() {  
		  super.onResume();  
		  // Each resume builds a new filter and registers again, matched by the unregister in
		  // onPause.
		  IntentFilter intentFilter = new IntentFilter("com.galtavex.order003");
		  getActivity().registerReceiver(refreshReceiver, intentFilter);  
	 } 
	
    /**
     * Any failure, in the request or the JSON, is posted as what=1 with a timeout text and is shown
     * like a refused request.
     */
    private Runnable fetchTask = new Runnable() {
        @Override
        public void run() {

        	// uid and key come from PrefsHelper for the current activity; ordertype is fixed to
        	// "3" and p carries requestedPage as text, such as "2" for the second page.
        	Bundle data = new Bundle();
    		data.putString("uid", PrefsHelper.getUid(getActivity()));
    		data.putString("key", PrefsHelper.getKey(getActivity()));
    		data.putString("ordertype", "3");
    		data.putString("p", "" + requestedPage);
	        String	response = "";
			try {
				// A failed request, or a reply that is not a JSON object, goes to the catch below
				// before handleResponse runs.
				response = HttpUtil.request(ApiUrls.ORDER_LIST, data);
				JSONObject jsonObj = new JSONObject(response.toString());
				
				handleResponse(jsonObj);
			} catch( Exception e ){
				// Posted as what=1 so that messageHandler rolls requestedPage back to currentPage
				// and closes the refresh indicator.
				Message	msg	=	new Message();
		        msg.what	=	1;
		        msg.obj	=	"网络连接超时";
		        messageHandler.sendMessage(msg);
			}
        }
    };
    
    

    /**
     * Maps the server code to a message for messageHandler. A reply without "code" posts nothing
     * and leaves the refresh indicator open.
     */
    public void handleResponse(JSONObject jsonObj) {

		Message msg;
		int code;
		try {
			if (jsonObj.has("code")) {
				code = jsonObj.getInt("code");

				// Codes other than 0, 1, 2, 3 and 99 fall through the switch and post nothing,
				// just as a missing code does.
				switch (code) {
				case 0:
					msg = Message.obtain();
					msg.what = 0;
					// The data value is passed on as text and parsed into a JSONArray only in
					// messageHandler. A missing "data" or "msg" key throws, is only logged by the
					// catch below, and posts nothing.
					msg.obj = jsonObj.getString("data");
					messageHandler.sendMessage(msg);
					break;
				case 1:

					msg = Message.obtain();
					msg.what = 1;
					msg.obj = jsonObj.getString("msg");
					messageHandler.sendMessage(msg);
					
					break;
				case 2:
					msg = Message.obtain();
					msg.what = 2;
					msg.obj = jsonObj.getString("msg");
					messageHandler.sendMessage(msg);
					
					break;
				case 3:

					msg = Message.obtain();
					msg.what = 3;
					msg.obj = jsonObj.getString("msg");
					messageHandler.sendMessage(msg);
					
					break;
				case 99:

					msg = Message.obtain();
					msg.what = 99;
					msg.obj = jsonObj.getString("msg");
					messageHandler.sendMessage(msg);
					
					break;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
    /**
     * Built with no Looper argument, so it runs on the thread that constructed the fragment;
     * fetchTask posts to it, and every list and view change happens here.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A reply that comes after the fragment has left its activity has no screen to go to.
            if (getActivity() == null) {
                return;
            }
            switch (msg.what) {
            case 0:
            	
            	// A page with data shows the list again and hides the placeholder that case 2 may
            	// have shown.
            	listView.setVisibility(View.VISIBLE);
            	emptyImage.setVisibility(View.GONE);
            	
            	String data = (String) msg.obj;
            	// Cleared so that orders, and the ids given below, cover only this page;
            	// buildOrderItems then appends just these rows.
            	orders.clear();
				try {
					JSONArray orderArray = new JSONArray(data);
					Map<String, Object> map;
					for (int i = 0; i < orderArray.length(); i++) {
						JSONObject obj = orderArray.getJSONObject(i);
						map = new HashMap<String, Object>(); 
						
						map.put("orderid", obj.getString("orderid"));
						map.put("uid", obj.getString("uid"));
						map.put("address_id", obj.getString("address_id"));
						map.put("create_time", obj.getString("create_time"));
						map.put("freight", obj.getString("freight"));
						map.put("note", obj.getString("note"));
						map.put("shopnum", obj.getString("shopnum"));
						map.put("money", obj.getString("money"));
						map.put("type", obj.getString("type"));
						map.put("paytype", obj.getString("paytype"));
						map.put("status", obj.getString("status"));
						// The id is the position plus one, so the first order of any page gets 1;
						// it is the key that links this map to its entry in orderItems.
						map.put("id", i + 1);
						orders.add(map);
						
						JSONArray itemArray = obj.getJSONArray("orderinfo");  
						List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();  
	                    Map<String, Object> itemMap;  
	                    for (int y = 0; y < itemArray.length(); y++) {  
                            JSONObject itemObject = itemArray.getJSONObject(y);  
                            itemMap = new HashMap<String, Object>(); 
                            
                            itemMap.put("num", itemObject.getString("num"));
                            itemMap.put("bookid", itemObject.getString("bookid"));
                            itemMap.put("title", itemObject.getString("title"));
                            itemMap.put("price", itemObject.getString("price"));
                            itemMap.put("unitprice", itemObject.getString("unitprice"));
                            itemMap.put("discount", itemObject.getString("discount"));
                            itemMap.put("type", itemObject.getString("type"));
                            // is_iou is optional and an item without it has no such key; every
                            // other key read here is required and throws if absent.
                            if( itemObject.has("is_iou") ){
	                            itemMap.put("is_iou", itemObject.getString("is_iou"));
                            }
                            list.add(itemMap);  
	                     }  
						
						// (i+1)+"" yields the same string that buildOrderItems gets from the
						// Integer id, for example 3 and "3".
						orderItems.put((i+1)+"", list);
					}
					
					// Rows are appended before currentPage moves, and moving it last reopens the
					// gate for the next page; with requestedPage at 2 both become 2.
					buildOrderItems(); 		
					currentPage = requestedPage;
					
					// Closes the refresh indicator about a second later.
					new RefreshTask().execute();
				} catch (JSONException e) {
					// A missing required key ends the page here. orders can be partly filled, and
					// neither buildOrderItems nor RefreshTask runs; the page is asked for again.
					e.printStackTrace();
					requestedPage = currentPage;
				}
            	break;
            case 1:
            case 3:
            	// A refused or failed request shows its message and closes the refresh indicator;
            	// the page is asked for again next time.
            	Toast.makeText(getActivity(), (String) msg.obj, Toast.LENGTH_SHORT).show();
            	requestedPage = currentPage;
            	new RefreshTask().execute();
            	break;
            case 2:
            	// Nothing loaded since the last reset means the list is empty, so the placeholder
            	// image is shown. Otherwise what=2 means every page has been loaded, and the next
            	// page is asked for again next time.
            	requestedPage = currentPage;
            	if( orderItems.size() == 0 ){
            		emptyImage.setVisibility(View.VISIBLE);
             	    listView.setVisibility(View.GONE);
            	} else {
                    Toast.makeText(getActivity(), "已经加载全部", Toast.LENGTH_LONG).show();
            	}
                
                new RefreshTask().execute();
            	break;
            	case 99:
              	  // Broadcasts the login action to whatever listens for it, rolls the page back
              	  // and closes the refresh indicator without showing the message.
              	  Intent intent = new Intent("com.galtavex.dealer.login");
              	  getActivity().sendBroadcast(intent);
              	  requestedPage = currentPage;
              	  new RefreshTask().execute();
            	break;
            }
        }
    };
    
    /**
     * Turns each map in orders into an OrderInfo2 and appends it to the adapter's list, so pages
     * pile up in the adapter while orders holds one page. Each key read here was put by
     * messageHandler; displayTime and createTime both take create_time, orderStatus takes "type"
     * and closedFlag takes "status".
     */
    private void buildOrderItems() {
    	
    	items = adapter.getOrders();
		for( int i=0; i<orders.size(); i++ ){
			OrderListAdapter.OrderInfo2	item =	new OrderInfo2();
			item.uid	=	orders.get(i).get("uid").toString();
			item.orderId = orders.get(i).get("orderid").toString();
			item.addressId = orders.get(i).get("address_id").toString();
			item.displayTime = orders.get(i).get("create_time").toString();
			item.shippingFee = orders.get(i).get("freight").toString();
			item.note = orders.get(i).get("note").toString();
			item.itemCount = orders.get(i).get("shopnum").toString();
			item.payMoney = orders.get(i).get("money").toString();
			item.orderStatus = orders.get(i).get("type").toString();
			item.payType = orders.get(i).get("paytype").toString();
			item.closedFlag = orders.get(i).get("status").toString();
			// The items are found by the id turned back into a string; for the first order, id 1
			// gives key "1".
			item.items = orderItems.get(orders.get(i).get("id").toString());
			item.createTime = orders.get(i).get("create_time").toString();
			
			items.add(item);
		}
		
		adapter.notifyDataSetChanged();
	}
    
	/**
	 * Waits about one second off the UI thread, then calls onRefreshComplete on it to close the
	 * pull header or footer. An interrupt ends the wait early and the indicator still closes.
	 */
	private class RefreshTask	extends	AsyncTask<Void, Void, Void> {
	
	    protected Void sleepOneSecond(Void... noparam) {
	        try {
	            Thread.sleep(1000);
	        } catch	(InterruptedException	e)	{
	
	        }
	        return	null;
	    }
	
	    protected void finishRefresh(Void result) {
	        listView.onRefreshComplete();
	    }
	
	    @Override
	    protected Void doInBackground(Void... noparam) {
	        return sleepOneSecond(noparam);
	    }
	
	    @Override
	    protected void onPostExecute(Void result) {
	        finishRefresh(result);
	    }
	}
    
}
