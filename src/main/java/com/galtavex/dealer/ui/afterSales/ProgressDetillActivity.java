/*
 * Shows the processing log of one return order as a timeline under a header row. initData builds
 * the adapter and the header, then loadProgress fetches the log. On success it replaces logList,
 * fills the header and refreshes the list. ProgressAdapter reads logList directly and picks one of
 * three row layouts: first entry, last entry or middle. The type extra decides what both the
 * toolbar back button and the hardware back key do.
 */
package com.galtavex.dealer.ui.afterSales;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtavex.dealer.R;
import com.galtavex.dealer.base.BaseActivity;
import com.galtavex.dealer.model.BackCarOrder;
import com.galtavex.dealer.model.BackCarOrderLogBean;
import com.galtavex.dealer.network.HttpClient2;
import com.galtavex.dealer.network.inteface.UniversalCallback;
import com.galtavex.dealer.utils.ApiUrls;

import java.util.ArrayList;
import java.util.List;

/**
 * 进度详情界面
 */
public class ProgressDetillActivity extends BaseActivity{

    private ListView progressListView;
    private TextView headerOrderText;
    private TextView headerTimeText;
    private TextView headerStatusText;
    private ProgressAdapter adapter;

    private String backOrderId;
    /**
     * Starts empty so the adapter reports no rows until the response arrives. The list is then
     * replaced whole, not appended to.
     */
    private List<BackCarOrder> logList = new ArrayList<>();
    private RelativeLayout headerLayout;
    /**
     * Back-navigation mode: 0 finishes this screen, 1 opens QueryProgressActivity and 2 opens
     * ReturnGoodsActivity, both with refresh=true. BackOrderApplyActivity passes 1; a missing
     * extra gives 0.
     */
    private int type = 0;

    public class ProgressAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return logList.size();
        }

        @Override
        public Object getItem(int position) {
            return logList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, since rows are never looked up by id.
            return 0;
        }

        /** The three row layouts: a recycled row is handed back only for a row of its own kind. */
        @Override
        public int getViewTypeCount() {
            return 3;
        }

        @Override
        public int getItemViewType(int position) {
            // Position 0 is type 0. The last position is type 1 unless it is also the first, and
            // everything else is type 2. With 3 entries the types are 0, 2, 1; with 1 entry only
            // type 0 is used. getView branches on the same tests, so a recycled view always
            // carries a Holder for its own layout ids.
            return position == 0 ? 0 : getCount() != 1 && position == getCount() - 1 ? 1 : 2;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            View view;
            BackCarOrder backCarOrder = logList.get(position);
            // Each branch inflates its own layout only when no recycled view is given, and keeps a
            // Holder in the view tag. On reuse, it takes the Holder back from the tag and rebinds
            // note, date and user name.
            if(position == 0) {
                if (convertView == null) {
                    view = LayoutInflater.from(ProgressDetillActivity.this).inflate(R.layout.item_progressdetillone,null);
                    holder = new Holder();
                    view.setTag(holder);
                    holder.noteView = (TextView) view.findViewById(R.id.text_one_progress_item_tv);
                    holder.dateView = (TextView) view.findViewById(R.id.date_one_progress_item_tv);
                    holder.peopleView = (TextView) view.findViewById(R.id.people_one_progress_item_tv);
                } else {
                    view = convertView;
                    holder = (Holder) view.getTag();
                }
                holder.noteView.setText(backCarOrder.getNote()+"");
                holder.dateView.setText(backCarOrder.getCreate_time()+"");
                holder.peopleView.setText(backCarOrder.getUsername()+"");

            }else if(getCount() != 1 && position == getCount()-1){
                if (convertView == null) {
                    view = LayoutInflater.from(ProgressDetillActivity.this).inflate(R.layout.item_progressdetillend,null);
                    holder = new Holder();
                    view.setTag(holder);
                    holder.noteView = (TextView) view.findViewById(R.id.text_end_progress_item_tv);
                    holder.dateView = (TextView) view.findViewById(R.id.date_end_progress_item_tv);
                    holder.peopleView = (TextView) view.findViewById(R.id.people_end_progress_item_tv);
                } else {
                    view = convertView;
                    holder = (Holder) view.getTag();
                }
                holder.noteView.setText(backCarOrder.getNote()+"");
                holder.dateView.setText(backCarOrder.getCreate_time()+"");
                holder.peopleView.setText(backCarOrder.getUsername()+"");
            }else{
                if (convertView == null) {
                    view = LayoutInflater.from(ProgressDetillActivity.this).inflate(R.layout.item_progressdetillother,null);
                    holder = new Holder();
                    view.setTag(holder);
                    holder.noteView = (TextView) view.findViewById(R.id.text_other_progress_item_tv);
                    holder.dateView = (TextView) view.findViewById(R.id.date_other_progress_item_tv);
                    holder.peopleView = (TextView) view.findViewById(R.id.people_other_progress_item_tv);
                } else {
                    view = convertView;
                    holder = (Holder) view.getTag();
                }
                holder.noteView.setText(backCarOrder.getNote()+"");
                holder.dateView.setText(backCarOrder.getCreate_time()+"");
                holder.peopleView.setText(backCarOrder.getUsername()+"");
            }
            return view;
        }
    }

    /**
     * Caches a row's three text views so a reused row needs no further findViewById calls.
     */
    static class Holder{
        TextView noteView;
        TextView dateView;
        TextView peopleView;
    }

    public void loadProgress(String account,String token,String backorderid){
        HttpClient2.get(ApiUrls.backCarOrderLog, QueryParams.buildBackOrderLogParams(account, token,backorderid),
                new UniversalCallback<BackCarOrderLogBean>(this ) {
                    @Override
                    public void onSuccess(BackCarOrderLogBean result) {
                        super.onSuccess(result);
                        // The response is used only when it is non-null, has data and has code 0;
                        // otherwise the list and header keep their current content.
                        if(result!=null && result.getData()!=null && result.getCode() == 0){
                            logList = result.getData();
                            // The header time is taken from the last log entry in the list.
                            headerTimeText.setText(logList.get(logList.size() - 1).getCreate_time() + "");
                            headerOrderText.setText(backorderid + "");
                            headerStatusText.setVisibility(View.VISIBLE);
                            // Needed because the adapter reads logList directly and has no other
                            // way to learn that the list was replaced.
                            adapter.notifyDataSetChanged();
                        }
                    }

                });
    }

    @Override
    public void initViews() {
        // type is read here because the back listener set up below depends on it.
        type = getIntent().getIntExtra("type",0);
        // The top bar is set up without its own back handling, and backButton, an inherited field,
        // is shown with a listener that follows type.
        setupTopBar(false, "进度详情");
        progressListView = (ListView) findViewById(R.id.progress_lv);
        backButton = (LinearLayout) findViewById(R.id.ly_main_back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (type){
                    case 0:
                        finish();
                        break;
                    case 1:
                        Intent intent = new Intent(ProgressDetillActivity.this,QueryProgressActivity.class);
                        intent.putExtra("refresh",true);
                        startActivity(intent);
                        break;
                    case 2:
                        Intent returnGoodsIntent = new Intent(ProgressDetillActivity.this,ReturnGoodsActivity.class);
                        returnGoodsIntent.putExtra("refresh",true);
                        startActivity(returnGoodsIntent);
                        break;
                }
            }
        });
    }

    @Override
    public void initData() {
        backOrderId = getIntent().getStringExtra("backorderid");
        // The header is added as a list row, so ListView shifts positions and ProgressAdapter's
        // position 0 is the first log entry, not the header.
        adapter = new ProgressAdapter();
        progressListView.setAdapter(adapter);
        headerLayout = (RelativeLayout) View.inflate(this,R.layout.progress_head,null);
        headerOrderText = (TextView) headerLayout.findViewById(R.id.order_after_tv);
        headerTimeText = (TextView) headerLayout.findViewById(R.id.time_after_tv);
        headerStatusText = (TextView) headerLayout.findViewById(R.id.order1_after_tv);
        progressListView.addHeaderView(headerLayout);
        // The load starts only after the header views exist, because the success callback writes
        // into them.
        loadProgress(userId, token, backOrderId);

    }

    @Override
    public void bindListeners() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_progressdetill;
    }

    //重写手机得返回键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The hardware back key mirrors the toolbar back button for each type. Any other type
        // value takes no action here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            switch (type){
                case 0:
                    finish();
                    break;
                case 1:
                    Intent intent = new Intent(ProgressDetillActivity.this,QueryProgressActivity.class);
                    intent.putExtra("refresh",true);
                    startActivity(intent);
                    break;
                case 2:
                    Intent returnGoodsIntent = new Intent(ProgressDetillActivity.this,ReturnGoodsActivity.class);
                    returnGoodsIntent.putExtra("refresh",true);
                    startActivity(returnGoodsIntent);
                    break;
            }
        }

        // The key is still passed to the base class, so the platform's default back handling also
        // applies after the branch above.
        return super.onKeyDown(keyCode, event);
    }
}
