/*
 * Shows full-size photos in a swipeable pager, with an "n/total" title, download and share
 * buttons, and a tap on a photo to close. initViews reads the URL list, subtitle list and start
 * position from the intent, and only then builds the widgets, because the adapter's page count and
 * the initial page both depend on those extras. currentIndex tracks the page that onPageSelected
 * last reported, and the download and share actions use it to pick the URL. Sharing first
 * downloads the image to external storage, then hands the file to WeChatPayHelper.
 */
package com.galtavex.dealer.ui.HomePicture;

import android.content.Context;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galtavex.dealer.R;
import com.galtavex.dealer.View.CustomViewPager;
import com.galtavex.dealer.View.ShareDialog;
import com.galtavex.dealer.base.BaseActivity;
import com.galtavex.dealer.network.HttpClient2;
import com.galtavex.dealer.utils.ImageUtils;
import com.galtavex.dealer.wxapi.ToastUtil;
import com.galtavex.dealer.wxapi.WeChatPayHelper;

import org.xutils.common.Callback;

import java.io.File;
import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 图片大图展示页面
 */
public class ImageBrowserActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
    private ArrayList<String> photoUrls;
    private ArrayList<String> subtitles;
    private CustomViewPager viewPager;
    private PhotoPagerAdapter pagerAdapter;
    /**
     * Index of the shown page. It starts from the "position" extra and is updated by
     * onPageSelected; download and share read photoUrls at this index.
     */
    private int currentIndex;
    private TextView titleText;
    /**
     * Holds the URL of the page that createPage built most recently, which can be a neighbour of
     * the shown page; download and share do not use it.
     */
    private String currentUrl;
    private ImageView downloadButton;
    private ImageView shareButton;

    /**
     * type is 1 for friends and 2 for moments, as passed by the share dialog. An empty url shares
     * imageuri directly as a bitmap. Otherwise the image is downloaded first, and the saved file
     * is shared once the download succeeds.
     */
    private void shareImage(String url, String imageuri, final int type) {
        dismissShareDialog();
        if (TextUtils.isEmpty(url)) {
            new WeChatPayHelper(this).shareImageBitmap(imageuri, null, type);
        } else {
            // The file name is the text after the last slash. For example, ".../img/a.jpg" is
            // saved as "a.jpg" in the external storage root, and a URL with no slash uses the
            // whole URL as the name.
            String path = Environment.getExternalStorageDirectory() + "/" + url.substring(url.lastIndexOf("/") + 1);
            HttpClient2.download(url, path, new Callback.CacheCallback<File>() {
                @Override
                public void onSuccess(File result) {
                    WeChatPayHelper weChatPayHelper = new WeChatPayHelper(ImageBrowserActivity.this);
                    weChatPayHelper.shareImageFile(result.getAbsolutePath(), type);
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    ToastUtil.showToast(ImageBrowserActivity.this, "分享失败");
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {
                }

                @Override
                public void onFinished() {
                }

                @Override
                public boolean onCache(File result) {
                    return false;
                }
            });
        }
    }

    private void readIntentExtras() {
        photoUrls = getIntent().getStringArrayListExtra("photos");
        subtitles = getIntent().getStringArrayListExtra("subtitle");
        currentIndex = getIntent().getIntExtra("position", 0);
        // The title counts from 1: position 2 of 5 photos shows "3/5". The "photos" extra must be
        // present, since its size is read here and by the adapter.
        setupTopBar(true, (currentIndex + 1) + "/" + photoUrls.size());
    }

    private class PhotoPagerAdapter extends PagerAdapter {
        private LayoutInflater inflater;

        public PhotoPagerAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return photoUrls.size();
        }

        @Override
        public Object instantiateItem(ViewGroup view, int position) {
            return createPage(view, position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself, so a view matches its key by identity.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view that instantiateItem added, so pages the pager drops do not pile up
            // in the container.
            container.removeView((View) object);
        }

        public View createPage(ViewGroup container, int position) {
            View view = inflater.inflate(R.layout.item_show_picture, container,
                    false);
            PhotoView photoView = (PhotoView) view.findViewById(R.id.photoview);
            TextView tv_subtitle = (TextView) view.findViewById(R.id.itme_pic);
            photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {

                @Override
                public void onPhotoTap(View view, float x, float y) {
                    // Any tap on the photo closes the browser.
                    finish();
                }
            });
            currentUrl = photoUrls.get(position);
            ImageUtils.loadPhoto(ImageBrowserActivity.this, photoView, currentUrl);
            // subtitles may be absent; when it is present, it needs an entry for every photo
            // position.
            if (subtitles != null)
                tv_subtitle.setText(subtitles.get(position));
            container.addView(view, 0);
            return view;
        }
    }

    @Override
    public void initViews() {
        // readIntentExtras must run first, because initWidgets reads photoUrls and currentIndex.
        readIntentExtras();
        initWidgets();
    }

    @Override
    public void initData() {
    }

    @Override
    public void bindListeners() {
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_showpicture;
    }

    /*
     * 初始化控件
     * */
    protected void initWidgets() {
        viewPager = (CustomViewPager) findViewById(R.id.pagerview);
        downloadButton = (ImageView) findViewById(R.id.down_iv);
        titleText = (TextView) findViewById(R.id.tv_main_top_title);
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same file-name rule as shareImage; on success, the toast shows the
                // saved file's path.
                String url = photoUrls.get(currentIndex);
                String path = Environment.getExternalStorageDirectory() + "/" + url.substring(url.lastIndexOf("/") + 1);
                HttpClient2.download(url, path, new Callback.CacheCallback<File>() {
                    @Override
                    public void onSuccess(File result) {
                        ToastUtil.showToast(ImageBrowserActivity.this, result.toString());
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ToastUtil.showToast(ImageBrowserActivity.this, "下载失败");
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                    }

                    @Override
                    public void onFinished() {
                    }

                    @Override
                    public boolean onCache(File result) {
                        return false;
                    }
                });
            }
        });
        shareButton = (ImageView) findViewById(R.id.share_iv);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShare(new ShareDialog.ShareListener() {
                    @Override
                    public void onShareToFriends() {
                        String imgurl = photoUrls.get(currentIndex);
                        // Passing the URL as both arguments makes shareImage take its download
                        // branch whenever the URL is not empty.
                        shareImage(imgurl, imgurl, 1);
                    }

                    @Override
                    public void onShareToMoments() {
                        String imgurl = photoUrls.get(currentIndex);
                        shareImage(imgurl, imgurl, 2);
                    }
                });
            }
        });
        pagerAdapter = new PhotoPagerAdapter(this);
        viewPager.setAdapter(pagerAdapter);
        // Jumps to the start photo without animation. The page-change listener is attached
        // afterwards, and readIntentExtras has already set the title.
        viewPager.setCurrentItem(currentIndex, false);
        viewPager.setOnPageChangeListener(this);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        currentIndex = position;
        // Keeps the title in the same "n/total" form it had when the page opened.
        titleText.setText((position + 1) + "/" + photoUrls.size());
    }
}
