/*
 * Lists transfer records and lets the user delete one or open it for changing. Delete goes through
 * a confirm dialog, drops the row locally and queues requestTask on TaskExecutor; the task posts
 * the user id, key and selectedId to the delete endpoint and passes the JSON answer to
 * handleResponse. handleResponse turns the response code into a Message for handler, which shows
 * toasts, redraws the list or broadcasts a login request. The change button opens SellMainActivity
 * with the row's id and a type derived from the row.
 */
package com.galtavex.dealer.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.galtavex.dealer.R;
import com.galtavex.dealer.model.ChangModel;
import com.galtavex.dealer.session.PrefsHelper;
import com.galtavex.dealer.ui.SellMainActivity;
import com.galtavex.dealer.utils.ApiUrls;
import com.galtavex.dealer.utils.HttpUtil;
import com.galtavex.dealer.utils.TaskExecutor;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 调货列表
 *
 *
 */
public class ChangeAdapter extends BaseAdapter {
    private Context context;
    private List<ChangModel> items;
    /**
     * Single slot shared between the confirm click, which writes it, and requestTask, which reads
     * it when the task runs.
     */
    private String selectedId="";//待删除的调货id
    /**
     * Overwritten by every bind and every change click, so it holds the type of whichever row
     * touched it last.
     */
    private String changeType="";//调货类型

    public ChangeAdapter(Context context, List<ChangModel> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Does no view work itself; every outcome goes out as a Message to handler.
     */
    private Runnable requestTask = new Runnable() {

        @Override
        public void run() {
            JSONObject json;
            Bundle bundle = new Bundle();
            bundle.putString("uid", PrefsHelper.getId(context));
            bundle.putString("key", PrefsHelper.getKey(context));
            // selectedId is read when the task runs, after the confirm click has set it.
            bundle.putString("id", selectedId);

            try {
                String response = HttpUtil.request(ApiUrls.delScheduling,
                        bundle);

                json = new JSONObject(response);
                Log.e("www", response);
                handleResponse(json);
            } catch (Exception e) {
                // Any failure, including a request error or a reply that is not JSON, is reported
                // as message 2 with the timeout text.
                Message msg = new Message();
                msg.what = 2;
                msg.obj = "网络连接超时";
                handler.sendMessage(msg);
            }
        }
    };
    protected Dialog dialog = null;
    /**
     * A Handler built without a Looper binds to the thread that creates the adapter, so the toasts
     * and notifyDataSetChanged below run there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Code 0 means the delete succeeded; the row is already gone locally, so this
                // redraw only repeats it.
                case 0://删除调货信息成功
                    String status = (String) msg.obj;
                    Toast.makeText(context, status, Toast.LENGTH_LONG).show();
                    Log.e("www",status);
                    notifyDataSetChanged();
                    break;
                case 1:
                case 2:
                case 3:
                    String str = (String) msg.obj;
                    Toast.makeText(context, str, Toast.LENGTH_LONG).show();
                    break;
                // Code 99 ignores the message text and only sends the login action broadcast.
                case 99:// 通知重新登录
                    Intent intent = new Intent( "com.galtavex.dealer.login");
                    context.sendBroadcast(intent);
                    break;
                default:
                    break;
            }
        }
    };

    // 显示自定义的dialog
    protected void showDialog(String msg, String cancel, String confirm,
                              View.OnClickListener click) {
        // The dialog is kept in a field so the confirm listener passed in can dismiss it; each
        // call replaces the previous reference.
        dialog = new Dialog(context,R.style.CommonMyDialog);
        View layout = LayoutInflater.from(context).inflate(
                R.layout.dialog_common_my2, null);
        TextView top_title = (TextView) layout.findViewById(R.id.top_title);
        top_title.setText(msg);
        Button cancel_button = (Button) layout.findViewById(R.id.fou_button);
        cancel_button.setText(cancel);
        Button confirm_button = (Button) layout.findViewById(R.id.go_login);
        confirm_button.setText(confirm);
        dialog.setContentView(layout);
        cancel_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // The caller's listener has to dismiss the dialog itself; only cancel dismisses it here.
        confirm_button.setOnClickListener(click);
        dialog.show();
    }

    public void handleResponse(JSONObject json) {
        try {

            // A reply without code sends nothing, as does any code other than 0, 1, 2, 3 or 99.
            if (json.has("code")) {
                int code = json.getInt("code");
                // The pooled Message is obtained before the switch and left unused when no case
                // matches.
                Message msg = Message.obtain();
                switch (code) {
                    case 0:
                        msg.what = 0;
                        msg.obj = json.getString("msg");
                        handler.sendMessage(msg);
                        break;
                    case 1:
                        msg.what = 1;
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
                    default:
                        break;
                }
            }
        } catch (JSONException e) {
            // A code present without msg throws, so no toast appears and the error is only
            // printed.
            e.printStackTrace();

        }
    }


    @Override
    public int getCount() {
        // items must not be null; for any list the result equals items.size().
        return items.size() > 0 ? items.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ChangeViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.activity_change_listview_item, null);
            holder = new ChangeViewHolder();
            holder.bookView = (TextView) convertView.findViewById(R.id.tv_main_sell_book);
            holder.discountView = (TextView) convertView.findViewById(R.id.tv_main_sell_discount);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_main_sell_name);
            holder.numView = (TextView) convertView.findViewById(R.id.tv_main_sell_num);
            holder.addressView = (TextView) convertView.findViewById(R.id.tv_main_sell_address);
            holder.changeButton = (TextView) convertView.findViewById(R.id.btn_main_sell_change);
            holder.deleteButton = (TextView) convertView.findViewById(R.id.btn_main_sell_delte);
            holder.timeView = (TextView) convertView.findViewById(R.id.tv_main_sell_time);
            holder.vipView =(TextView) convertView.findViewById(R.id.tv_main_sell_vip);
            holder.logoImage = (SimpleDraweeView) convertView.findViewById(R.id.iv_main_sell_bookImg);
            holder.cornerImage =(ImageView) convertView.findViewById(R.id.iv_main_sell_bookjiao);
            convertView.setTag(holder);
        } else {
            holder = (ChangeViewHolder) convertView.getTag();
        }
        holder.bookView.setText(items.get(position).getBook_name());//书名
        holder.discountView.setText("定价："+items.get(position).getPrice());//定价
        holder.nameView.setText(items.get(position).getTitle());//商品名
        holder.numView.setText("数量："+items.get(position).getNum());//数量
        holder.addressView.setText(items.get(position).getArea());//地区
        holder.timeView.setText(items.get(position).getAddtime());//时间
        //A.求购书籍角标：2   b.出售书籍角标：1
        if("0".equals(items.get(position).getType())){
            // Type "0" is treated as a sell record with the auction-price label and corner icon 1;
            // any other type counts as a purchase.
            changeType="1";
            holder.vipView.setText("拍卖价："+items.get(position).getDiscount());
            holder.cornerImage.setImageResource(R.drawable.icon_me_change_jiao1);
        }else{
            changeType="2";
            holder.vipView.setText("求购价："+items.get(position).getDiscount());
            holder.cornerImage.setImageResource(R.drawable.icon_me_change_jiao2);
        }

       // The logo string becomes a Uri that the SimpleDraweeView loads itself.
       Uri mUri=Uri.parse(items.get(position).getLogo());
       holder.logoImage.setImageURI(mUri);

        // Listeners are replaced on each bind so their captured position matches the row the
        // recycled view now shows.
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialog("删除调货信息", "取消", "确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The id is read before the local remove, because the remove shifts
                        // positions. The row disappears before the server answers and is not put
                        // back on failure; the list redraws at once, so rows keep their positions.
                        selectedId=items.get(position).getId();
                        TaskExecutor.getInstance().execute(requestTask);
                        items.remove(position);
                        notifyDataSetChanged();
                        dialog.dismiss();

                    }
                });
            }
        });

        holder.changeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The type is worked out again here because the changeType field holds whichever
                // row was bound last, not the clicked one.
                if("0".equals(items.get(position).getType())){
                    changeType="1";
                }else{
                    changeType="2";
                }
                Intent intent = new Intent(context, SellMainActivity.class);
                Bundle bundle = new Bundle();
                // SellMainActivity receives the record id and type "1" for a sell record or "2"
                // otherwise.
                bundle.putString("id", items.get(position).getId());
                bundle.putString("type",changeType);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });

        return convertView;
    }

    /**
     * Views looked up once per inflated row and reused through the tag.
     */
    static class ChangeViewHolder {

        //书名
        TextView bookView;
        //定价
        TextView discountView;
        //商品名
        TextView nameView;
        //数量
        TextView numView;
        //地址
        TextView addressView;
        //时间
        TextView timeView;
        //求购价
        TextView vipView;
        //--调货和删除
        TextView changeButton;
        TextView deleteButton;
        //logo
        SimpleDraweeView logoImage;
        //角标
        ImageView cornerImage;

    }
}
