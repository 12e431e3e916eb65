/*
 * Shows a paged, pull-to-refresh list of orders of type "4", loaded one page at a time from the
 * order-list API. fetchTask posts the reply's code through handleResponse to messageHandler, which
 * parses a page into the static orders and orderItems, appends rows with buildOrderItems and runs
 * RefreshTask to close the refresh indicator. requestedPage and currentPage act as a gate: a next
 * page is asked for only when they are equal, and the error branches of messageHandler set
 * requestedPage back to currentPage. onCreateView, pull-down and the "com.galtavex.order004"
 * broadcast, received only between onResume and onPause, all start again from page 1.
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

public class OrderType4Fragment extends Fragment implements OnClickListener {
	
	
	/**
	 * Set in onCreateView before initViews, which finds listView and emptyImage inside it.
	 */
	private View rootView = null;
	private PullToRefreshListView listView;
	private ImageView emptyImage;
	
	/**
	 * fetchTask sends requestedPage as "p"; currentPage is the last page shown (0 before the
	 * first). They differ while a page is on its way, and only then is no next page asked for.
	 */
	private int currentPage = 0;
	private int requestedPage = 1;
	/**
	 * Created with the order type "4", matching the "ordertype" that fetchTask sends;
	 * buildOrderItems appends to the list its getOrders() returns.
	 */
	private OrderListAdapter adapter;
	/**
	 * Taken from adapter.getOrders() by buildOrderItems on the first page that parses, and null
	 * before that, hence the null checks around every clear.
	 */
	List<OrderInfo2> items;
	
	private List<OrderMainModel> orderMainModels;
    
    /**
     * Runs on the "com.galtavex.order004" broadcast. It drops all loaded rows and order data,
     * then reloads from page 1.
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
            // Here the adapter is told before the counters and statics are reset; the clears it
            // reflects are already done.
            adapter.notifyDataSetChanged();
            // The page must be back at 1 before fetchTask runs, because the task reads
            // requestedPage when it executes, not when it is queued.
            requestedPage = 1;
            currentPage = 0;
            orderItems.clear();
            orders.clear();
            
            TaskExecutor.getInstance().execute(fetchTask);
		}
	};
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		// attachToRoot is false because the fragment manager attaches the returned view to
		// container.
		rootView = inflater.inflate(R.layout.main_tab_2_two, container,false);//加载布局 
		initViews();
		// A new view starts from page 1, whatever an earlier view left in the counters and statics.
		requestedPage = 1;
		currentPage = 0;
		orderItems.clear();
		orders.clear();
		
		TaskExecutor.getInstance().execute(fetchTask);
		
		// BOTH turns on pull-down at the top for onPullDownToRefresh and pull-up at the bottom for
		// onPullUpToRefresh.
		listView.setMode(Mode.BOTH);
		setupLoadingLabels();
		listView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
		        @Override
		        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		        	Log.e("TAG", "onPullDownToRefresh");
		        	// Pull-down empties the shown rows, resets the counters and statics and
		        	// fetches page 1, as the broadcast receiver does.
		        	if	(items	!=	null)	{
		                items.clear();
		            }
		            if( orderMainModels != null ){
		            	orderMainModels.clear();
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
		        	
		        	// Pull-up asks for the next page, not while a page is on its way; after pages 1
		        	// and 2 have loaded it sends p=3.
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

                    // Coming to rest on the last row also asks for the next page, as pull-up does,
                    // and not while a page is on its way.
                    if (state == SCROLL_STATE_IDLE) {
                    	// For example, with getCount() at 15, resting with position 14 as the last
                    	// visible row passes the check, provided no page is on its way.
                    	if (view.getLastVisiblePosition()==(view.getCount()-1) && requestedPage == currentPage) {
                       		Log.e("LOADMORE==========", "loading...");
                       		requestedPage = currentPage + 1;
                          	TaskExecutor.getInstance().execute(fetchTask);
                        }
                    }

                }
            }

            // Scroll steps do nothing; loading waits for the list to stop.
            @Override
            public void	onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int
                    totalItemCount) {
            	
            }
        });
		
		return rootView;
	}

	/**
	 * Assigns emptyImage, listView and adapter, so onCreateView must call it before using
	 * listView.
	 */
	private void initViews() {
		emptyImage = (ImageView) rootView.findViewById(R.id.iv_me_oreder_no);
		listView = (PullToRefreshListView) rootView.findViewById(R.id.li_tab2_main_order);
		adapter = new OrderListAdapter(getActivity(), "4");
		listView.setAdapter(adapter);
    }

	/**
	 * getLoadingLayoutProxy(true, false) is the header used on pull-down and (false, true) the
	 * footer used on pull-up, each with its own pull, refreshing and release labels.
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
		// Matches the registration in onResume, so broadcasts reach the receiver only while the
		// fragment is resumed; unregistering one that was never registered would throw.
		getActivity().unregisterReceiver(refreshReceiver);
	}
    
    
	@Override
    public void onClick(View view) {
    	
        // No id has its own case, so a click does nothing here.
        int id = view.getId();
        switch (id) {  
             default:  
                 break;  
        }
	}


	 
	 @Override  
	 public void onResume() {  
		  super.onResume();  
		  // A fresh filter and registration on every resume, undone by onPause.
		  IntentFilter intentFilter = new IntentFilter("com.galtavex.order004");
		  getActivity().registerReceiver(refreshReceiver, intentFilter);  
	 } 
	
    /**
     * Builds the request from the stored uid and key and the current page. Any exception, from the
     * request or from parsing, is posted as what=1 with a timeout text, which messageHandler
     * shows like a refused request.
     */
    private Runnable fetchTask = new Runnable() {
        @Override
        public void run() {

        	Bundle data = new Bundle();
    		data.putString("uid", PrefsHelper.getUid(getActivity()));
    		data.putString("key", PrefsHelper.getKey(getActivity()));
    		// ordertype is fixed to "4", and p is requestedPage as text, for instance "3" for the
    		// third page.
    		data.putString("ordertype", "4");
    		data.putString("p", "" + requestedPage);
	        String	response = "";
			try {
				// Any failure of the request, or a reply that is not a JSON object, goes to the
				// catch below before handleResponse runs.
				response = HttpUtil.request(ApiUrls.ORDER_LIST, data);
				JSONObject jsonObj = new JSONObject(response.toString());
				
				handleResponse(jsonObj);
			} catch( Exception e ){
				// Sent as what=1, so messageHandler rolls requestedPage back and closes the
				// refresh indicator.
				Message	msg	=	new Message();
		        msg.what	=	1;
		        msg.obj	=	"网络连接超时";
		        messageHandler.sendMessage(msg);
			}
        }
    };
    
   
	/**
	 * Static, so every instance of this class shares it. It holds only the last parsed page, since
	 * messageHandler clears it before each parse.
	 */
	public static List<Map<String, Object>> orders = new ArrayList<Map<String, Object>>();  
	/**
	 * Keyed by an order's 1-based position in its page as a string, such as "1"; each page reuses
	 * keys from "1", so a page of 3 after a page of 8 replaces keys "1" to "3" and the size stays
	 * 8. case 2 uses that size to tell whether anything has loaded since the last reset.
	 */
	public static Map<String, List<Map<String, Object>>> orderItems = new HashMap<String,  
			List<Map<String, Object>>>();
	

    /**
     * Turns the server code into a message for messageHandler. A reply without "code" posts
     * nothing, so no RefreshTask runs for it.
     */
    public void handleResponse(JSONObject jsonObj) {

		Message msg;
		int code;
		try {
			if (jsonObj.has("code")) {
				code = jsonObj.getInt("code");

				// Codes other than 0, 1, 2, 3 and 99 match no case and post nothing, like a reply
				// without "code".
				switch (code) {
				case 0:
					msg = Message.obtain();
					msg.what = 0;
					// data is passed on as text and parsed as a JSONArray in messageHandler. A
					// missing "data" or "msg" key throws, is only logged below, and nothing is
					// posted.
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
     * Built with no Looper argument, so it handles messages on the thread that constructed the
     * fragment; fetchTask posts to it, and all view and list changes happen here.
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
            	
            	// A page with data brings the list back and hides the placeholder that case 2 may
            	// have shown.
            	listView.setVisibility(View.VISIBLE);
            	emptyImage.setVisibility(View.GONE);
            	
            	String data = (String) msg.obj;
            	// Cleared so that orders and the ids below describe only this page, and
            	// buildOrderItems appends only its rows.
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
						// Position plus one, so every page's first order gets 1; this id links the
						// map to its item list in orderItems.
						map.put("id", i + 1);
						orders.add(map);
						
						JSONArray itemArray = obj.getJSONArray("orderinfo");  
						List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();  
	                    Map<String, Object> itemMap;  
	                    Log.e("ssssss", "jsonObject33.length()="+itemArray.length());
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
                            // is_iou is optional and left out of the map when absent; every other
                            // key read here is required and throws if missing.
                            if( itemObject.has("is_iou") ){
	                            itemMap.put("is_iou", itemObject.getString("is_iou"));
                            }
                            list.add(itemMap);  
	                     }
						
						// (i+1)+"" matches the string buildOrderItems makes from the Integer id,
						// for example 2 and "2".
						orderItems.put((i+1)+"", list);
					}
					
					// Rows are appended first and currentPage moves after, which reopens the gate;
					// with requestedPage at 3 both become 3.
					buildOrderItems(); 		
					currentPage = requestedPage;
					
					// Closes the refresh indicator about a second later.
					new RefreshTask().execute();
				} catch (JSONException e) {
					// A missing required key stops the page here, leaving orders possibly half
					// filled; buildOrderItems and RefreshTask are skipped and the page is asked
					// for again next time.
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
            	// An empty orderItems means nothing has loaded since the last reset, so the empty
            	// image is shown. Otherwise a what=2 reply is taken to mean there are no more
            	// pages, and the next page is asked for again next time.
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
              	  // Broadcasts the login action to its listeners, rolls the page back and closes
              	  // the refresh indicator without showing the message.
              	  Intent intent = new Intent("com.galtavex.dealer.login");
              	  getActivity().sendBroadcast(intent);
              	  requestedPage = currentPage;
              	  new RefreshTask().execute();
            	break;
            }
        }
    };
    
    /**
     * Builds one OrderInfo2 per map in orders and appends it to the adapter's list, so rows from
     * all loaded pages stay shown while orders holds just the last. displayTime and createTime
     * both take create_time, orderStatus takes "type" and closedFlag takes "status".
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
			// The items come from the id turned back into a string; the second order's id 2 gives
			// key "2".
			item.items = orderItems.get(orders.get(i).get("id").toString());
			item.createTime = orders.get(i).get("create_time").toString();
			
			items.add(item);
		}
		
		adapter.notifyDataSetChanged();
	}
    
	/**
	 * Sleeps about one second off the UI thread, then calls onRefreshComplete on it to close the
	 * pull header or footer. An interrupt only cuts the wait short.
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
