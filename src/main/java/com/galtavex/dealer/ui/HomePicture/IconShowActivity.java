/*
 * Lists a book's photo groups. Each row shows a title, a photo count and a grid of at most nine
 * thumbnails. initViews reads the book id from the intent and calls loadIcons, whose success
 * callback replaces bookList and has bindAdapter build a new row adapter over it. Tapping a
 * thumbnail opens ImageBrowserActivity on that group's full photo list. The row's "all" view opens
 * AllPictureActivity for the book and the group's type. initData and bindListeners do nothing, so
 * all loading starts from initViews.
 */
package com.galtavex.dealer.ui.HomePicture;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galtavex.dealer.R;
import com.galtavex.dealer.View.DisScrollGridView;
import com.galtavex.dealer.adapter.CommonViewHolder;
import com.galtavex.dealer.adapter.ViewHolderListAdapter;
import com.galtavex.dealer.base.BaseActivity;
import com.galtavex.dealer.model.NewBookImgBean;
import com.galtavex.dealer.model.NewBookImgData;
import com.galtavex.dealer.network.HttpClient2;
import com.galtavex.dealer.network.inteface.UniversalCallback;
import com.galtavex.dealer.session.PrefsHelper;
import com.galtavex.dealer.utils.ApiUrls;
import com.galtavex.dealer.utils.ImageUtils;

import java.util.ArrayList;
import java.util.List;

public class IconShowActivity extends BaseActivity {

    private ListView listView;
    private ViewHolderListAdapter adapter;
    private String bookId;
    /**
     * Starts empty and is replaced, not appended to, by each successful load.
     */
    private List<NewBookImgData> bookList=new ArrayList<>();

    /**
     * Each call builds a fresh adapter over the current bookList and sets it on the list view, so
     * calling it again after a reload shows the new data.
     */
    private void bindAdapter(){
        if (bookList != null && !bookList.isEmpty()) {
            Log.e("2",bookList.get(0).getTitle());
        }
        adapter = new ViewHolderListAdapter(IconShowActivity.this, R.layout.item_iconshow, bookList) {
            @Override
            protected void bindViewHolder(CommonViewHolder holder, Object item) {
                TextView allTV= (TextView) holder.findView(R.id.is_all_tv);
                TextView allCountTV= (TextView) holder.findView(R.id.is_alls_tv);
                TextView nameTV= (TextView) holder.findView(R.id.is_tv);
                DisScrollGridView gridView= (DisScrollGridView) holder.findView(R.id.item_is_gv);
                if (item instanceof NewBookImgData){
                    final NewBookImgData data= (NewBookImgData) item;
                    // count comes from the content list, while the row's count text comes from
                    // getCount(); the two are read independently.
                    int count=data.content.size();
                    final List<NewBookImgData.ContentBean> beanList=data.content;
                    allCountTV.setText(data.getCount()+"张");
                    nameTV.setText(data.getTitle());

                    // the grid shows at most the first nine images
                    List<NewBookImgData.ContentBean> cBeanList=new ArrayList<>();
                    // For example, a group of 12 images copies the first nine into a new list,
                    // while a group of 5 uses content itself.
                    if (count>9){
                        for (int i=0;i<9;i++){
                            cBeanList.add(beanList.get(i));
                        }
                    }else {
                        cBeanList=beanList;
                    }

                    // Each bind sets a new inner adapter and a new click listener, so a recycled
                    // row shows the group it is now bound to.
                    gridView.setAdapter(new ViewHolderListAdapter(IconShowActivity.this, R.layout.item_guide_detail_picture, cBeanList) {
                        @Override
                        protected void bindViewHolder(CommonViewHolder holder, Object item) {
                            ImageView imageView= (ImageView) holder.findView(R.id.iv_guide_pic);
                            if (item instanceof NewBookImgData.ContentBean){
                                NewBookImgData.ContentBean contentBean = (NewBookImgData.ContentBean) item;
                                // As in the photo grid of AllPictureActivity, only the first
                                // "origin" is swapped for "320x180"; the browser gets the
                                // unchanged URLs.
                                String imgUrl=contentBean.getImg().replaceFirst("origin","320x180");
                                ImageUtils.loadImage(IconShowActivity.this,imageView,imgUrl);
                            }
                        }
                    });
                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            ArrayList<String> strings = new ArrayList<>();
                            ArrayList<String> subtitles = new ArrayList<>();
                            // Builds from the whole group, not just the nine shown. A tapped
                            // thumbnail's position is therefore also its index here, and the
                            // browser can page past the ninth image.
                            for (int i=0;i<beanList.size();i++){
                                strings.add(beanList.get(i).getImg());
                                subtitles.add(beanList.get(i).getSubtitle());
                            }

                            Intent intent = new Intent(IconShowActivity.this, ImageBrowserActivity.class);
                            intent .putExtra("position", position);
                            intent.putStringArrayListExtra("photos", strings);
                            intent.putStringArrayListExtra("subtitle", subtitles);
                            startActivity(intent);
                        }
                    });
                    allTV.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ArrayList<String> strings = new ArrayList<>();
                            ArrayList<String> subtitles = new ArrayList<>();
                            for (int i=0;i<beanList.size();i++){
                                strings.add(beanList.get(i).getImg());
                                subtitles.add(beanList.get(i).getSubtitle());
                            }

                            // Only the book id and this group's type are passed;
                            // AllPictureActivity fetches the photos itself.
                            Intent intent = new Intent(IconShowActivity.this, AllPictureActivity.class);
                            intent.putExtra("sbid", bookId);
                            intent.putExtra("type", data.getType());
                            startActivity(intent);
                        }
                    });
                }

            }
        };
        listView.setAdapter(adapter);
    }

    public void loadIcons(final String id, final String key, final String bookid){
        HttpClient2.request(ApiUrls.showPhotoList,ParamBuilder.buildShowPhotoListParams(id,key,bookid),new UniversalCallback<NewBookImgBean>(this){

            @Override
            public void onSuccess(NewBookImgBean result) {
                super.onSuccess(result);

                Log.e("result",result.toString());

                // The list is rebuilt only on success. An error leaves the previous rows in place,
                // or none on the first load.
                bookList=result.getData();
                bindAdapter();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                Log.e("result",""+isOnCallback);
            }
        });
    }

    @Override
    public void initViews() {
        Bundle bundle=getIntent().getExtras();
        // Without a "sbid" extra, bookId stays null and is passed to the request as it is.
        if (bundle!=null) {
            if (bundle.containsKey("sbid"))
                bookId = bundle.getString("sbid");
        }
        setupTopBar(true, "图书展示");

        listView = (ListView) findViewById(R.id.lsa_look_lv);
        // PrefsHelper supplies the id and key sent with the request.
        loadIcons(PrefsHelper.getId(this),PrefsHelper.getKey(this),bookId);
    }

    @Override
    public void initData() {
    }

    @Override
    public void bindListeners() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_iconshow;
    }

}
