/*
 * Shows the details of one entry whose id arrives as the "sbid" extra: ad text, type, count, a
 * grid of labels, an image carousel and a list of ten button models. initViews reads the extras,
 * binds views and adapters and sends the detail request. initData fills the button list. The
 * response handler then fills the text views, the labels, the first button's url and the carousel.
 * Tapping the carousel opens IconShowActivity and the quest button opens ApplyOneActivity, each
 * given the same sbid.
 */
package com.galtavex.dealer.ui.HomePage;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galtavex.dealer.R;
import com.galtavex.dealer.adapter.HomeButtonAdapter;
import com.galtavex.dealer.adapter.MiddleItemAdapter;
import com.galtavex.dealer.base.BaseActivity;
import com.galtavex.dealer.model.BookButtomModel;
import com.galtavex.dealer.model.NavingModel;
import com.galtavex.dealer.model.NewBookData;
import com.galtavex.dealer.model.NewBookDataBean;
import com.galtavex.dealer.network.HttpClient2;
import com.galtavex.dealer.network.inteface.UniversalCallback;
import com.galtavex.dealer.session.PrefsHelper;
import com.galtavex.dealer.ui.HomePicture.IconShowActivity;
import com.galtavex.dealer.utils.ApiUrls;
import com.galtavex.dealer.utils.MyGridView1;
import com.galtavex.dealer.utils.MyListView;
import com.galtavex.dealer.utils.RollHeaderView2;
import com.galtavex.dealer.wxapi.WeChatPayHelper;

import java.util.ArrayList;
import java.util.List;

public class NewBookActivity extends BaseActivity implements View.OnClickListener{


    private MyGridView1 tagGrid;
    private HomeButtonAdapter buttonAdapter;
    private List<BookButtomModel> buttons;
    private MiddleItemAdapter tagAdapter;
    private MyListView buttonList;
    private TextView adText,styleText,numText,questButton;
    private List<String> labels;
    private String bookId,bookTitle;

    private RollHeaderView2 headerView;
    private List<NavingModel> imageList;
    private LinearLayout deltLayout;
    private NewBookData bookData;
    /**
     * The response handler writes into views and lists created in initViews and reads
     * buttons.get(0), so initViews and initData must both have run before the response arrives.
     */
    public void loadBookData(String userId, String token, String sbid){

        HttpClient2.request(ApiUrls.showListInfo, RequestParams.buildBookParams(userId, token, sbid), new UniversalCallback<NewBookDataBean>(NewBookActivity.this) {

            public void handleData(NewBookDataBean response) {
                super.onSuccess(response);
                Log.e("result",response.toString());
                bookData = response.getData();
                // Concatenating with an empty string hands each value to setText as text whatever
                // its type, and a null value shows as "null".
                adText.setText(""+bookData.getAdcontent());
                styleText.setText(""+bookData.getAgency_type());
                numText.setText(""+bookData.getCount()+"");
                labels = bookData.getLabel();
                // Only the first button model takes a url from the response; the other nine keep
                // the values set in initData.
                buttons.get(0).setUrl(bookData.getUrl());
                tagAdapter.setItems(labels);
                tagAdapter.notifyDataSetChanged();

                Log.e("result",""+bookData.getImglist().size());
                // Each image string becomes one carousel model; imageList is added to here, not
                // replaced.
                for (int i = 0; i < bookData.getImglist().size(); i++) {
                    NavingModel model = new NavingModel("0", bookData.getImglist().get(i), "0","0","0","0");
                    Log.e("result",bookData.getImglist().get(i));
                    imageList.add(model);
                }
                // The carousel gets data only when there is at least one image, so an empty image
                // list leaves it as it was.
                if(imageList.size()>0) {
                    headerView.setImgUrlData(imageList);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
            }

            @Override
            public void onSuccess(NewBookDataBean response) {
                handleData(response);
            }

        });
    }

    @Override
    public void initViews() {
        Bundle b = getIntent().getExtras();
        // Without an sbid extra, bookId and bookTitle stay null, and the request, the button
        // models and the top bar title carry null.
        if(b!=null&&b.containsKey("sbid")) {
            bookId = b.getString("sbid");
            bookTitle = b.getString("title");
        }

        deltLayout = (LinearLayout) findViewById(R.id.ly_main_delt);
        adText = (TextView)findViewById(R.id.tv_new_home_ad);
        styleText = (TextView)findViewById(R.id.tv_new_home_style);
        numText = (TextView)findViewById(R.id.tv_new_home_num);
        deltLayout.setVisibility(View.VISIBLE);
        tagGrid = (MyGridView1)findViewById(R.id.gv_new_home_tag);
        buttonList = (MyListView)findViewById(R.id.li_new_home_tag);
        questButton = (TextView) findViewById(R.id.tv_new_home_quest);
        labels = new ArrayList<String>();
        buttons = new ArrayList<BookButtomModel>();
        // Both adapters are attached while their lists are still empty; the tag adapter later gets
        // labels through setItems, and the button adapter shares the buttons list that initData
        // fills.
        tagAdapter = new MiddleItemAdapter(this);
        buttonAdapter = new HomeButtonAdapter(this,buttons);
        tagGrid.setAdapter(tagAdapter);
        buttonList.setAdapter(buttonAdapter);
        imageList = new ArrayList<>();
        headerView = (RollHeaderView2) findViewById(R.id.vpp);
        deltLayout.setVisibility(View.INVISIBLE);

        headerView.setOnHeaderViewClickListener(new RollHeaderView2.OnHeaderViewClickListener() {
            @Override
            public void onHeaderViewClick(int position) {
                Intent intent = new Intent(NewBookActivity.this, IconShowActivity.class);
                Bundle b = new  Bundle();
                b.putString("sbid",bookId);
                intent.putExtras(b);
                startActivity(intent);
            }
        });

        // Sent last, after every view the response handler touches has been found.
        loadBookData(PrefsHelper.getId(this), PrefsHelper.getKey(this), bookId);
    }

    @Override
    public void initData() {


        this.setupTopBar(true, bookTitle);
        // Ten models are added in this fixed order, each carrying bookId; the first one is the
        // model whose url the response sets.
        BookButtomModel model1 = new BookButtomModel("1",bookId,"","0");
        BookButtomModel model2 = new BookButtomModel("2",bookId,"","0");
        BookButtomModel model3 = new BookButtomModel("3",bookId,"","0");
        BookButtomModel model4 = new BookButtomModel("99",bookId,"","0");

        BookButtomModel model5 = new BookButtomModel("4",bookId,"","0");
        BookButtomModel model6 = new BookButtomModel("5",bookId,"","0");
        BookButtomModel model7 = new BookButtomModel("96",bookId,"","0");
        BookButtomModel model8 = new BookButtomModel("97",bookId,"","0");

        BookButtomModel model9 = new BookButtomModel("6",bookId,"","0");
        BookButtomModel model10 = new BookButtomModel("7",bookId,"","0");
        buttons.add(model1);
        buttons.add(model2);
        buttons.add(model3);
        buttons.add(model4);
        buttons.add(model5);
        buttons.add(model6);
        buttons.add(model7);
        buttons.add(model8);
        buttons.add(model9);
        buttons.add(model10);

        // The adapter holds this same buttons list, so one notify after all ten adds is enough.
        buttonAdapter.notifyDataSetChanged();

    }

    @Override
    public void bindListeners() {
        questButton.setOnClickListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_home_new_book;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Only the sbid is passed on to ApplyOneActivity.
            case R.id.tv_new_home_quest:
                Intent intent = new Intent(NewBookActivity.this,ApplyOneActivity.class);
                Bundle b = new Bundle();
                b.putString("sbid",bookId);
                intent.putExtras(b);
                startActivity(intent);
                break;

            case R.id.ly_main_delt:
                Toast.makeText(this,"",Toast.LENGTH_SHORT).show();
                WeChatPayHelper wxHelper = new WeChatPayHelper(this);
                wxHelper.shareWebpage("","123","456",null, 0);
                break;
        }
    }
}
