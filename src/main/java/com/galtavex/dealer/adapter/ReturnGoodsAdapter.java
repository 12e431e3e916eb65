/*
 * Lists ReturnGoodsModel lines so the user can choose how many copies to return, using plus and
 * minus buttons or by typing, and then submit that count. Whatever is typed or stepped reaches the
 * row's backnum through a TextWatcher. Its afterTextChanged caps the value at num minus backcarnum
 * and redraws the returned total and the percent. Submitting queues the book id and count, then
 * runs submitTask through TaskExecutor. The task posts the server's code and message to a Handler,
 * which shows a toast or sends a broadcast depending on the code. No rows show until setData
 * supplies a list.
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
import com.galtavex.dealer.model.ReturnGoodsModel;
import com.galtavex.dealer.session.PrefsHelper;
import com.galtavex.dealer.utils.ApiUrls;
import com.galtavex.dealer.utils.HttpUtil;
import com.galtavex.dealer.utils.TaskExecutor;

import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONException;
import org.json.JSONObject;

public class ReturnGoodsAdapter extends BaseAdapter {
    private List<ReturnGoodsModel.DataBean> dataList;
    /**
     * Set to the list size each time getCount runs.
     */
    int count;
    private Context context;
    /**
     * bookId and num are written by a row's submit button and added to requests just before
     * submitTask is queued. Each background run sends one click's pair from requests.
     */
    private String bookId = "";
    private String num = "";
    private final ConcurrentLinkedQueue<String[]> requests = new ConcurrentLinkedQueue<String[]>();
    /**
     * A single shared Runnable; each run takes exactly one queued request, so several runs in
     * flight still send each click once.
     */
    private Runnable submitTask;
    private Handler handler;
    /**
     * Shared by all rows. afterTextChanged stores the remaining count of whichever row was edited
     * last, and onTextChanged reads that value.
     */
    int remainNum;
    final int defaultMode = 0;

    public ReturnGoodsAdapter(Context context) {
        submitTask = new Runnable() {
            @Override
            public void run() {

                // The context used here is the constructor parameter, so the field assignment at
                // the end of the constructor does not have to come first.
                Bundle params = new Bundle();
                params.putString("uid", PrefsHelper.getUid(context));
                params.putString("key", PrefsHelper.getKey(context));
                // Takes the oldest pending bookid and num pair queued by a submit click.
                String[] request = requests.poll();
                params.putString("bookid", request[0]);
                params.putString("num", request[1]);

                try {
                    // Any exception from the request, from the JSON parse or thrown out of
                    // handleResponse ends in the catch below, which posts code 2 with a timeout
                    // message.
                    String result = HttpUtil.request(ApiUrls.SUBMIT_RETURN, params);
                    JSONObject json = new JSONObject(result);
                    Log.e("www", result);
                    handleResponse(json);

                } catch (Exception ex) {
                    Message msg = new Message();
                    msg.what = 2;
                    msg.obj = "网络连接超时";
                    handler.sendMessage(msg);
                }
            }
        };
        // Created without a Looper argument, so it handles messages on the thread that built the
        // adapter; the toasts and broadcasts below run there, not on the thread running the task.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                String str;
                switch (msg.what) {
                    // Code 0 is the only case that both shows the message and sends a broadcast.
                    case 0:

                        str = (String) msg.obj;
                        Toast.makeText(context, str, Toast.LENGTH_LONG).show();
                        Intent intent = new Intent("com.galtavex.return");
                        context.sendBroadcast(intent);

                        break;

                    // Case 1 falls through, so codes 1, 2 and 3 all just show the message as a
                    // toast.
                    case 1:

                    case 2:
                    case 3:

                        str = (String) msg.obj;
                        Toast.makeText(context, str, Toast.LENGTH_LONG).show();
                        break;

                    // Code 99 shows no toast and broadcasts the login action instead.
                    case 99:

                        Intent intent99 = new Intent("com.galtavex.dealer.login");
                        context.sendBroadcast(intent99);

                        break;

                }
            }
        };
        this.context = context;
    }

    public void setData(List<ReturnGoodsModel.DataBean> data) {
        // Keeps the caller's list by reference, and row edits write backnum into these same
        // objects. Nothing is refreshed here.
        this.dataList = data;
    }

    // Integer percentage of part in whole, "0%" when whole is zero
    private String percent(int part, int whole) {
        String str = "";
        int percentage = 0;
        if (whole != 0) {
            // Integer division truncates: 3 of 8 gives 300 / 8 = 37, so "37%".
            percentage = (part * 100) / whole;
        }
        str = percentage + "%";
        return str;
    }

    /**
     * Turns the response's code into a Message with the same what and the server's msg text. A
     * missing code, or a code other than 0, 1, 2, 3 or 99, sends nothing. A JSONException, such as
     * one from a missing msg, is only printed.
     */
    public void handleResponse(JSONObject json) {
        try {
            if (json.has("code")) {
                int code = json.getInt("code");
                Message msg = Message.obtain();

                switch (code) {
                    case 1:

                        msg.what = 1;
                        msg.obj = json.getString("msg");
                        handler.sendMessage(msg);
                        break;

                    case 0:

                        msg.what = 0;
                        msg.obj = json.getString("msg");
                        handler.sendMessage(msg);
                        break;

                    case 2:

                        msg.what = 2;
                        msg.obj = json.getString("msg");
                        handler.sendMessage(msg);
                        break;

                    case 3:

                        msg.what = 3;
                        msg.obj = json.getString("msg");
                        handler.sendMessage(msg);
                        break;

                    case 99:

                        msg.what = 99;
                        msg.obj = json.getString("msg");
                        handler.sendMessage(msg);
                        break;
                }
            }

        } catch (JSONException e) {

            e.printStackTrace();
        }


    }

    @Override

    public int getCount() {
        int size = 0;
        if (dataList != null) {
            // Also records the size in count.
            count = dataList.size();
            size = dataList.size();

        }
        return size;
    }

    @Override
    public Object getItem(int i) {
        return dataList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ReturnGoodsHolder holder;
        if (convertView == null) {
            // The watcher below is attached only here, once per inflated view, so a recycled row
            // never collects more than one watcher.
            convertView = LayoutInflater.from(context).inflate(R.layout.main_return_list_item, null);
            holder = new ReturnGoodsHolder();
            holder.bookName = (TextView) convertView.findViewById(R.id.tv_pur_bookname);
            holder.vipPrice = (TextView) convertView.findViewById(R.id.tv_pur_discount);
            holder.price = (TextView) convertView.findViewById(R.id.tv_pur_discount1);
            holder.returnedNum = (TextView) convertView.findViewById(R.id.tv_pur_num);
            holder.remainNum = (TextView) convertView.findViewById(R.id.tv_pur_num1);
            holder.percentText = (TextView) convertView.findViewById(R.id.tv_pur_num2);
            holder.addButton = (TextView) convertView.findViewById(R.id.tv_pur_add);
            holder.deleteButton = (TextView) convertView.findViewById(R.id.tv_pur_dele);
            holder.buyButton = (Button) convertView.findViewById(R.id.btn_pur_buy);
            holder.numEdit = (EditText) convertView.findViewById(R.id.et_pur_num);


            // Keeps the typed return count within the remaining quantity
            class CustomTextWatcher implements TextWatcher {
                /**
                 * The holder is fixed for the watcher's life; the row is looked up on each edit
                 * from numEdit's tag, because the view is reused for other rows.
                 */
                private ReturnGoodsHolder holder;

                public CustomTextWatcher(ReturnGoodsHolder holder) {
                    this.holder = holder;
                }

                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                    // Acts only when the change starts past the second character, and returns if
                    // the text does not parse. The cap itself is applied in afterTextChanged.
                    if (start > 1) {
                        if (remainNum != -1) {
                            int typedNum;
                            try {
                                typedNum = Integer.parseInt(charSequence.toString());
                            } catch (NumberFormatException e) {
                                return;
                            }
                            if (typedNum > remainNum) {
                                String numBig = remainNum + "";
                            }
                        }
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    int position = (int) holder.numEdit.getTag();
                    // Remaining count is num - backcarnum: for example, 10 loaded with 4 already
                    // returned leaves 6.
                    remainNum = dataList.get(position).getNum() - dataList.get(position).getBackcarnum();
                    String res = holder.numEdit.getText().toString().trim();
                    // Empty text leaves backnum as it was. "0" is stored like any other count.
                    if (res == null || res.equals("") || remainNum == -1) {

                    } else {
                        int resInteger;
                        try {
                            resInteger = Integer.parseInt(res.toString());
                        } catch (NumberFormatException e) {
                            // Text that does not parse counts as 0 and is stored as backnum 0.
                            resInteger = 0;
                        }
                        if (position < dataList.size()) {
                            // Over the cap: with 6 remaining and "9" typed, backnum becomes 6 and
                            // the returned total shows 6 + backcarnum. The field is rewritten to
                            // "6", which runs this watcher again and goes to the else branch.
                            if (resInteger > remainNum) {
                                dataList.get(position).setBacknum(remainNum);
                                Log.e(".getNum()", "22222222222222222222");
                                Log.e(".numBig(2)", remainNum + "");
                                holder.returnedNum.setText(remainNum + dataList.get(position).getBackcarnum() + "");
                                holder.percentText.setText(percent(remainNum + dataList.get(position).getBackcarnum(), dataList.get(position).getNum()) + "");
                                holder.numEdit.setText(remainNum + "");
                            } else {
                                // Within the cap the typed count is stored as it is, and the
                                // returned total and percent are redrawn as the typed count plus
                                // backcarnum, out of num.
                                dataList.get(position).setBacknum(resInteger);
                                Log.e("numBig", (dataList.get(position).getNum() - dataList.get(position).getBackcarnum()) + "");
                                Log.e(".getNum(2)", "1111111111111111111");
                                holder.returnedNum.setText(resInteger + dataList.get(position).getBackcarnum() + "");
                                holder.percentText.setText(percent(resInteger + dataList.get(position).getBackcarnum(), dataList.get(position).getNum()) + "");
                            }
                        }
                    }
                }
            }

            CustomTextWatcher textWatcher = new CustomTextWatcher(holder);
            holder.numEdit.addTextChangedListener(textWatcher);
            convertView.setTag(holder);
        } else {
            holder = (ReturnGoodsHolder) convertView.getTag();
        }
        // Has to come before numEdit's setText below, because that call runs afterTextChanged,
        // which reads this tag to find the row; a fresh view with no tag would fail the unboxing
        // there.
        holder.numEdit.setTag(position);
        holder.bookName.setText(dataList.get(position).getTitle() + " (" + dataList.get(position).getBalenum() + "册/包)");
        holder.vipPrice.setText(dataList.get(position).getVip_price());
        holder.price.setText(dataList.get(position).getPrice());
        // This returned count and the percent below are redrawn by the watcher once numEdit's text
        // is set, unless the remaining count is -1.
        holder.returnedNum.setText(dataList.get(position).getBackcarnum() + "");
        // The remaining count is shown from num. The percent below uses num lowered by backnum,
        // kept in a local: a row is bound again and again, so num itself stays as loaded.
        holder.remainNum.setText((dataList.get(position).getNum() - dataList.get(position).getBackcarnum()) + "");
        int lowerNum = dataList.get(position).getNum() - dataList.get(position).getBacknum();
        // With num 10, backnum 2 and backcarnum 4, this gives 4 * 100 / 8, so "50%".
        holder.percentText.setText(percent(dataList.get(position).getBackcarnum(), lowerNum) + "");
        // Setting the text runs the watcher, which stores the value back into backnum, capped at
        // num - backcarnum.
        holder.numEdit.setText(dataList.get(position).getBacknum() + "");
        // A final copy so the click listeners can reach this row's views.
        final ReturnGoodsHolder finalHolder = holder;
        holder.addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button does not change backnum itself: it writes backnum + 1 into numEdit
                // and the watcher stores it. With num 10, backcarnum 4 and backnum 6, the field
                // becomes "7". The watcher then caps it, stores 6 and resets the field to "6".
                if (dataList.get(position).getBacknum() >= 0) {
                    // Compared with num, not with the remaining count; the watcher applies the
                    // tighter cap.
                    if (dataList.get(position).getBacknum() < dataList.get(position).getNum()) {
                        finalHolder.returnedNum.setText(dataList.get(position).getBacknum() + 1 + "");
                        Log.e("1111111", "++++++++++++++w+");
                        finalHolder.percentText.setText(percent(dataList.get(position).getBacknum() + 1 + dataList.get(position).getBackcarnum(), dataList.get(position).getNum()) + "");
                        finalHolder.numEdit.setText(dataList.get(position).getBacknum() + 1 + "");
                    } else {
                        Toast.makeText(context, "退货数不能大于进货数", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Steps down through numEdit in the same way. At backnum 0 only a toast appears,
                // so this button never takes the count below 0.
                if (dataList.get(position).getBacknum() > 0) {
                    finalHolder.returnedNum.setText(dataList.get(position).getBacknum() - 1 + "");
                    Log.e("1111111", "----------------------ooo-");
                    finalHolder.percentText.setText(percent(dataList.get(position).getBacknum() - 1 + dataList.get(position).getBackcarnum(), dataList.get(position).getNum()) + "");
                    finalHolder.numEdit.setText(dataList.get(position).getBacknum() - 1 + "");
                } else {
                    Toast.makeText(context, "退货数不能小于1册", Toast.LENGTH_SHORT).show();
                }

            }
        });
        holder.buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bookId = dataList.get(position).getBookid();
                num = dataList.get(position).getBacknum() + "";
                // Only a positive backnum is queued and submitted; otherwise a toast asks for a
                // valid count.
                if (dataList.get(position).getBacknum() > 0) {
                    requests.add(new String[] {bookId, num});
                    TaskExecutor.getInstance().execute(submitTask);
                } else {
                    Toast.makeText(context, "请填写正确的退货数量", Toast.LENGTH_SHORT).show();
                }
            }
        });
        Log.e(".getNum()", dataList.get(position).getNum() + "");
        Log.e("getBackcarnum", dataList.get(position).getBackcarnum() + "");
        return convertView;
    }

    /**
     * Caches the row's views; numEdit also carries the row position as its tag.
     */
    static class ReturnGoodsHolder {
        TextView bookName;
        TextView vipPrice;//会员价
        TextView price;
        TextView returnedNum;//已退货数
        TextView remainNum;//剩余数量
        TextView percentText;
        TextView addButton;
        TextView deleteButton;
        EditText numEdit;
        Button buyButton;
    }
}
