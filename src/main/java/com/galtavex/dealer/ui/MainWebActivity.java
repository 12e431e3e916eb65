/*
 * Shows a web page whose title, URL, type and share data come from intent extras, and keeps link
 * navigation inside the WebView. When the type is 1, a share button opens a dialog that passes the
 * page to WeChatPayHelper with a target of 1 or 2. If an image URL is given, a 128 by 128
 * thumbnail is loaded first. The WebView is reloaded and paused in onPause and destroyed in
 * onDestroy.
 */
package com.galtavex.dealer.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.galtavex.dealer.R;
import com.galtavex.dealer.View.ShareDialog;
import com.galtavex.dealer.base.BaseActivity;
import com.galtavex.dealer.base.MApplication;
import com.galtavex.dealer.wxapi.WeChatPayHelper;

public class MainWebActivity extends BaseActivity {
    private TextView titleText;
    private LinearLayout backButton2;
    private LinearLayout shareButton;
    private WebView webView;
    private String pageTitle;
    private String pageUrl;
    private ImageView shareIcon;
    private String shareImageUrl;
    private String shareUrl;
    private int pageType;
    

    /**
     * With no image URL the page is shared at once without a thumbnail. Otherwise Picasso loads
     * and resizes the image, and both success and failure end in a share, the failure path without
     * a bitmap.
     */
    private void shareContent(final int toWhere, final String imgURL, final String title, final String URL, final String summary) {
        // The share dialog is closed before any sharing starts.
        dismissShareDialog();
        if (TextUtils.isEmpty(imgURL)){
            WeChatPayHelper weChatPayHelper = new WeChatPayHelper(MainWebActivity.this);
            weChatPayHelper.shareWebpage(URL, title, summary, null, toWhere);
        }else{
            Picasso.with(this).load(imgURL).resize(128, 128).into(new Target() {

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {


                }

                @Override
                public void onBitmapLoaded(Bitmap bitmap,
                                           Picasso.LoadedFrom from) {
                    WeChatPayHelper weChatPayHelper = new WeChatPayHelper(MainWebActivity.this);
                    weChatPayHelper.shareWebpage(URL, title, summary, bitmap, toWhere);
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {
                    WeChatPayHelper weChatPayHelper = new WeChatPayHelper(MainWebActivity.this);
                    weChatPayHelper.shareWebpage(URL, title, summary, null, toWhere);
                }
            });
        }
    }

    @Override
    public void initViews() {
        MApplication.getInstance().addLoginActivity(this);
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null){
            // Extras are read only when a title key is present. Otherwise the strings stay null
            // and pageType stays 0, so no share button appears.
            if (bundle.containsKey("title")) {
                pageTitle = bundle.getString("title");
                pageUrl = bundle.getString("URL");
                // getInt returns 0 when the key is missing.
                pageType = bundle.getInt("type");
                shareImageUrl = bundle.getString("imageurl");
                shareUrl = bundle.getString("shareurl");
            }
        }
        webView = (WebView) findViewById(R.id.web_home_ziliao);
        titleText = (TextView) findViewById(R.id.tv_main_top_title);
        titleText.setText(pageTitle);
        shareIcon = (ImageView) findViewById(R.id.iv_main_right);
        shareButton = (LinearLayout) findViewById(R.id.ly_main_delt);
        if (pageType == 1){
            shareButton.setVisibility(View.VISIBLE);
            shareIcon.setImageDrawable(getResources().getDrawable(R.drawable.share_btn));
            // The icon is disabled; the click handler is on the enclosing layout.
            shareIcon.setEnabled(false);
            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showShare(new ShareDialog.ShareListener() {
                        @Override
                        public void onShareSession() {
                            // Target 1 is used here and 2 for the timeline. In both, the share
                            // link gets the /islogin/2 suffix and the page title becomes the
                            // summary.
                            shareContent(1, shareImageUrl, "万向会员店", shareUrl + "/islogin/2", pageTitle);
                        }

                        @Override
                        public void onShareTimeline() {
                            shareContent(2, shareImageUrl, "万向会员店", shareUrl + "/islogin/2", pageTitle);
                        }
                    });
                }
            });
        }
        backButton2 = (LinearLayout) findViewById(R.id.ly_main_back);
        backButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The page starts loading before the client and settings below are applied.
        webView.loadUrl(pageUrl);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // Every link opens in this WebView instead of an external browser.
                webView.loadUrl(url);
                return true;
            }
        });
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
    }

    @Override
    public void initData() {

    }

    @Override
    public void bindListeners() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_ziliao_others_web;
    }

    @Override
    protected void onDestroy() {
        // Loading is stopped and the WebView destroyed before super.onDestroy runs.
        webView.stopLoading();
        webView.destroy();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // The page reloads each time the activity pauses, and then the WebView is paused.
        webView.reload();
        webView.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
