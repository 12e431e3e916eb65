/*
 * Shows purchasable books as list rows where the user picks a quantity and adds it to the shopping
 * cart. The quantity lives in each item's num2, which the +/- views and a TextWatcher on the edit
 * box change. The buy button checks num2 against the item's minimum, queues the id and quantity,
 * and runs submitTask on TaskExecutor. submitTask posts to the cart API with the stored uid and
 * key, and handleResponse turns the JSON code into a Message for resultHandler, which shows a
 * toast or sends a broadcast on the thread that created the adapter.
 */
package com.galtavex.dealer.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.galtavex.dealer.R;
import com.galtavex.dealer.model.PurchaseModel2;
import com.galtavex.dealer.session.PrefsHelper;
import com.galtavex.dealer.utils.ApiUrls;
import com.galtavex.dealer.utils.HttpUtil;
import com.galtavex.dealer.utils.TaskExecutor;

import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseAdapter extends BaseAdapter {
	private List<PurchaseModel2.DataBean> purchaseList;
    /**
     * The request parameters are kept in fields rather than passed in. Each buy click sets them
     * and adds them to requests just before submitTask is queued; each run of submitTask sends
     * one click's pair from requests, so a quick second click cannot change the first request.
     */
    private String bookId = "";
    private String quantityText = "";
    private final ConcurrentLinkedQueue<String[]> requests = new ConcurrentLinkedQueue<String[]>();
    int selectedNum = 0;
	private Context context;
    /**
     * Set to the list size each time getCount runs with a list; it keeps its old value while the
     * list is null.
     */
    int itemCount;

	public PurchaseAdapter(Context c) {
		this.context = c;
	}

	public void setPurchaseList(List<PurchaseModel2.DataBean> purchaseList) {
		this.purchaseList = purchaseList;
	}

    /**
     * Runs on a TaskExecutor thread and takes exactly one queued pair per run, so every execute
     * call must follow exactly one requests.add, as the buy click does.
     */
    private Runnable submitTask = new Runnable() {
        public void run() {
            Bundle params = new Bundle();
            params.putString("uid", PrefsHelper.getUid(context));
            params.putString("key", PrefsHelper.getKey(context));
            String[] request = requests.poll();
            params.putString("bid", request[0]);
            params.putString("num", request[1]);
            // Any failure from the HTTP call, or from parsing a body that is not JSON, is reported
            // as code 2 with the network-timeout text. JSON errors inside handleResponse are
            // caught there and never reach this catch.
            try {
                String result = HttpUtil.request(ApiUrls.addShoppingCart, params);
                JSONObject resultJson = new JSONObject(result);
                Log.e("www", result);
                handleResponse(resultJson);
            } catch (Exception e) {
                Message msg = new Message();
                msg.what = 2;
                msg.obj = "网络连接超时";
                resultHandler.sendMessage(msg);
            }
        }
    };

    /**
     * Built with no Looper argument, so handleMessage runs on the Looper of the thread that
     * constructs the adapter; submitTask relies on this to show toasts outside its worker thread.
     */
    private Handler resultHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Only success is followed by a broadcast after the toast; codes 1 to 3 just toast
                // the server's msg text.
                case 0:
                    Toast.makeText(context, (String) msg.obj, Toast.LENGTH_LONG).show();
                    Intent intent = new Intent("com.galtavex.buy008");
                    context.sendBroadcast(intent);
                    break;
                case 1:
                case 2:
                case 3:
                    Toast.makeText(context, (String) msg.obj, Toast.LENGTH_LONG).show();
                    break;
                // Code 99 shows no toast and sends the login broadcast instead, ignoring the msg
                // text.
                case 99:
                    Intent loginIntent = new Intent("com.galtavex.dealer.login");
                    context.sendBroadcast(loginIntent);
                    break;
            }
        }

    };

    /**
     * Maps the server's code field one-to-one onto Message.what, with msg as the payload. A body
     * without code, or with a code other than 0, 1, 2, 3 or 99, sends nothing. A missing msg
     * throws JSONException, which is only printed, so in these cases the user sees no feedback.
     */
    public void handleResponse(JSONObject json) {
        try {
            if (json.has("code")) {
                int code = json.getInt("code");
                Message msg = Message.obtain();
                switch (code) {
                    case 0:
                        msg.what = 0;
                        msg.obj = json.getString("msg");
                        resultHandler.sendMessage(msg);
                        break;
                    case 1:
                        msg.what = 1;
                        msg.obj = json.getString("msg");
                        resultHandler.sendMessage(msg);
                        break;
                    case 2:
                        msg.what = 2;
                        msg.obj = json.getString("msg");
                        resultHandler.sendMessage(msg);
                        break;
                    case 3:
                        msg.what = 3;
                        msg.obj = json.getString("msg");
                        resultHandler.sendMessage(msg);
                        break;
                    case 99:
                        msg.what = 99;
                        msg.obj = json.getString("msg");
                        resultHandler.sendMessage(msg);
                        break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
	public int getCount() {
		if (purchaseList != null) { // 列表不为空就返回集合个数，否则集合个数为0
			itemCount = purchaseList.size();
			return purchaseList.size();
		} else {
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		return purchaseList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Rebinds all text from the item at position and replaces every listener, because a recycled
	 * row still holds the previous item's listeners and watcher.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final PurchaseViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.main_purchase_list_item, null);
			holder = new PurchaseViewHolder();
			convertView.setTag(holder);
            holder.titleView = (TextView) convertView.findViewById(R.id.tv_pur_bookname);
            holder.vipPriceView = (TextView) convertView.findViewById(R.id.tv_pur_discount);
            holder.priceView = (TextView) convertView.findViewById(R.id.tv_pur_discount1);
            holder.numView = (TextView) convertView.findViewById(R.id.tv_pur_num);
            holder.allNumView = (TextView) convertView.findViewById(R.id.tv_pur_num1);
            holder.addView = (TextView) convertView.findViewById(R.id.tv_pur_add);
            holder.deleteView = (TextView) convertView.findViewById(R.id.tv_pur_dele);
            holder.buyButton = (Button) convertView.findViewById(R.id.btn_pur_buy);
            holder.numEdit = (EditText) convertView.findViewById(R.id.et_pur_num);
		} else {
			holder = (PurchaseViewHolder) convertView.getTag(); // 直接通过holder快速定位控件
		}

        holder.titleView.setText(purchaseList.get(position).getTitle() + " (" + purchaseList.get(position).getBalenum() + "册/包)");
        holder.vipPriceView.setText("" + purchaseList.get(position).getVip_price());
        holder.priceView.setText("" + purchaseList.get(position).getPrice());
        holder.numView.setText("" + purchaseList.get(position).getNum());
        holder.allNumView.setText("" + purchaseList.get(position).getAllnum());
        // The box shows num2, which the list starts at the per-pack count (balenum). num2 changes
        // only through the +/- buttons or by typing. The watcher of the row this view showed
        // before goes first, so it writes into no other item.
        holder.numEdit.removeTextChangedListener(holder.numWatcher);
        holder.numEdit.setText("" + purchaseList.get(position).getNum2());

        // The plus view sets no upper bound. Setting the text fires this row's watcher, which
        // writes the same value back into num2.
        holder.addView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int am = purchaseList.get(position).getNum2();
                am = am + 1;
                purchaseList.get(position).setNum2(am);
                holder.numEdit.setText("" + am);
            }
        });
        // The minus view stops at zero: from 1 it goes to 0, and from 0 the click changes nothing.
        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int am = purchaseList.get(position).getNum2();
                int decreased = am - 1;
                if (decreased >= 0) {
                    purchaseList.get(position).setNum2(decreased);
                    holder.numEdit.setText("" + decreased);
                }
            }
        });
        // The minimum is checked against num2 at click time. Example: with min_num 10, a num2 of 8
        // shows the toast and queues nothing, while a num2 of 10 queues the pair and starts one
        // submitTask.
        holder.buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int min;
                bookId = purchaseList.get(position).getId();
                selectedNum = purchaseList.get(position).getNum2();
                quantityText = "" + selectedNum;
                    min = purchaseList.get(position).getMin_num();
                    if (selectedNum < min) {
                        Toast.makeText(context, "选购的数量不低于" + min + "本", Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        requests.add(new String[] {bookId, quantityText});
                        TaskExecutor.getInstance().execute(submitTask);
                    }
            }
        });

        // Attached only after the box text is set, so binding itself writes nothing back into
        // num2. It is stored in the holder so the next bind of this view can remove it first.
        holder.numEdit.addTextChangedListener(holder.numWatcher = new TextWatcher() {

            // init sets flag to 0 and maxNum to the item's num at bind time; afterTextChanged
            // writes only while neither is -1.
            int flag;
            int maxNum;
            // Called once, right at construction, to fix this watcher to the position of the
            // current bind.
            public TextWatcher init(int position) {
                flag = 0;
                maxNum = purchaseList.get(position).getNum();
                return this;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // The text is parsed only when the change starts after the second character, and
                // text that is not a number returns early.
                if (start>1) {
                    if(flag!=-1&&maxNum!=-1){
                        // 判断输入的数量是否超过最大值
                        String countStr = s.toString();
                        int count2;
                        try {
                            count2 = Integer.parseInt(countStr);
                        } catch (NumberFormatException e) {
                            return;
                        }
                        if (count2 > maxNum) {
                            String maxStr = "" + maxNum;
                        }
                    }
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // 输入有效时更新选购数量
                if(s!=null&&!s.equals("")&&flag!=-1&&maxNum!=-1){
                    // Empty or non-numeric text becomes 0. Clearing the box therefore sets num2 to
                    // 0, and a later buy click fails the minimum check unless min_num is 0 or
                    // less.
                    int selectedNumber = 0;
                    try {
                        selectedNumber = Integer.parseInt(s.toString());
                    } catch (NumberFormatException e) {
                        selectedNumber = 0;
                    }

                    // Guards against the list having shrunk since this row was bound, where get
                    // would otherwise throw.
                    if(position<purchaseList.size()){
                        purchaseList.get(position).setNum2(selectedNumber);
                    }
                }
            }
        }.init(position));

		return convertView;
	}

    // 设置静态类，用于缓存需要的控件
    static class PurchaseViewHolder {
        TextView titleView;
        TextView vipPriceView;
        TextView priceView;
        TextView numView;
        TextView allNumView;
        TextView addView;
        TextView deleteView;
        Button buyButton;
        EditText numEdit;
        /**
         * The watcher of the current bind, kept so getView can remove it before attaching the next
         * one.
         */
        TextWatcher numWatcher;
    }

}
