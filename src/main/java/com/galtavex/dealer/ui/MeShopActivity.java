/*
 * Shows the shop's profile: points and logo arrive as intent extras when the screen opens, the
 * phone number is read from preferences, and the logo is fetched again from the server on every
 * resume. loadShopTask posts the stored uid and key and passes the JSON reply to handleResponse.
 * The handler applies code 0 by loading the new logo URL into the image view, and relays code 99
 * as a broadcast. The rows open the password, shop-name and picture screens, and the quit button
 * signs the user out and returns to login.
 */
package com.galtavex.dealer.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.helpdeskdemo.DemoHelper;
import com.facebook.drawee.view.SimpleDraweeView;
import com.galtavex.dealer.R;
import com.galtavex.dealer.base.BaseActivity;
import com.galtavex.dealer.base.MApplication;
import com.galtavex.dealer.session.PrefsHelper;
import com.galtavex.dealer.utils.ApiUrls;
import com.galtavex.dealer.utils.DateUtils;
import com.galtavex.dealer.utils.HttpUtil;
import com.galtavex.dealer.utils.TaskExecutor;

import org.json.JSONException;
import org.json.JSONObject;

public class MeShopActivity extends BaseActivity implements View.OnClickListener
{
    private SimpleDraweeView logoImage;
    private TextView integralText;
    private TextView numberText;
    private RelativeLayout changePwdLayout;
    private RelativeLayout shopNameLayout;
    private RelativeLayout phoneLayout;
    private RelativeLayout shopLayout;
    private TextView quitButton;
    private LinearLayout backLayout;
    private TextView titleText;
    /**
     * Points text from the intent extras; stays null when the screen was opened without them.
     */
    private String integral;
    /**
     * Starts empty so the isNotEmpty check in initViews skips the image when no logo extra was
     * given; each successful server reply overwrites it.
     */
    private String logoUrl="";
    private Runnable loadShopTask;
    private Handler handler;


    public MeShopActivity()
    {
        super();
        // Requests the store info by POST; an exception from the request or from JSON parsing is
        // turned into what 2.
        this.loadShopTask = new Runnable()
        {
            @Override
            public void run() {
                final Bundle map = new Bundle();
                map.putString("uid", PrefsHelper.getId(MeShopActivity.this));
                map.putString("key", PrefsHelper.getKey(MeShopActivity.this));
                try
                {
                    final String response = HttpUtil.post(ApiUrls.storeInfo2, map);

                    final JSONObject jsonObject = new JSONObject(response);

                    handleResponse(jsonObject);
                }
                catch (Exception e)
                {
                    final Message msg = new Message();
                    msg.what = 2;
                    msg.obj = "网络连接超时";
                    MeShopActivity.this.handler.sendMessage(msg);
                }
            }
        };
        this.handler = new Handler()
        {
            @Override
            public void handleMessage(final Message message) {
                switch (message.what) {
                    case 0: {
                        final String data = (String)message.obj;
                        try {
                            // data is the JSON text of the store object; only its logo field is
                            // used, and a missing logo key drops into the catch, leaving the
                            // current image in place.
                            final JSONObject json = new JSONObject(data);
                            MeShopActivity.this.logoUrl = json.getString("logo");
                                Uri uri = Uri.parse(MeShopActivity.this.logoUrl);
                                MeShopActivity.this.logoImage.setImageURI(uri);
                        }
                        catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                    case 99: {
                        final Intent intent = new Intent("com.galtavex.dealer.login");
                        MeShopActivity.this.sendBroadcast(intent);
                        break;
                    }
                    default:
                        break;
                }
            }
        };
    }

    @Override
    public void initViews() {
        // Joins the registry that the quit branch later asks MApplication to finish.
        MApplication.getInstance().addPendingActivity(this);
        MApplication.getInstance().addLoginActivity(this);
        final Bundle bundle = this.getIntent().getExtras();
        // Both extras are read only when integral is present, so a caller that passes logo without
        // integral gets no initial logo.
        if (bundle != null && bundle.containsKey("integral")) {
            this.integral = bundle.getString("integral");
            this.logoUrl = bundle.getString("logo");
        }
        this.backLayout = (LinearLayout)this.findViewById(R.id.ly_main_back);
        this.titleText = (TextView)this.findViewById(R.id.tv_main_top_title);
        this.quitButton = (TextView)this.findViewById(R.id.tv_me_quit);
        this.integralText = (TextView)this.findViewById(R.id.tv_main_me_jifen);
        this.numberText = (TextView)this.findViewById(R.id.tv_me_number);
        this.changePwdLayout = (RelativeLayout)this.findViewById(R.id.re_me_changepwd);
        this.shopNameLayout = (RelativeLayout)this.findViewById(R.id.re_me_shopname);
        this.shopLayout = (RelativeLayout)this.findViewById(R.id.re_me_shop);
        this.phoneLayout = (RelativeLayout)this.findViewById(R.id.re_me_phone);
        this.logoImage = (SimpleDraweeView)this.findViewById(R.id.iv_me_shop);
        this.titleText.setText("店铺信息");
        setupTopBar(true,"店铺信息");
        // setText with a null integral shows an empty view rather than failing.
        this.integralText.setText(this.integral);
        // The logo from the extras is shown at once, so the image is not blank while the resume
        // request is pending.
        if (DateUtils.isNotEmpty(this.logoUrl)) {
                Uri uri = Uri.parse(this.logoUrl);
                this.logoImage.setImageURI(uri);
        }
    }

    @Override
    public void initData() {
    }

    @Override
    public void bindListeners() {
        this.backLayout.setOnClickListener(this);
        this.changePwdLayout.setOnClickListener(this);
        this.shopNameLayout.setOnClickListener(this);
        this.phoneLayout.setOnClickListener(this);
        this.quitButton.setOnClickListener(this);
        this.shopLayout.setOnClickListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_me_shop;
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.ly_main_back: {
                this.finish();
                break;
            }
            // LoginActivity is started before finishPendingActivities runs, so a screen is already
            // on its way when the pending screens, this one included, are finished; stored name
            // and user info are cleared last.
            case R.id.tv_me_quit: {
                PrefsHelper.logout(this);
                final Intent intent = new Intent();
                intent.setClass(this, LoginActivity.class);
                this.startActivity(intent);
                MApplication.getInstance().finishPendingActivities();
                DemoHelper.getInstance().logout(true, null);
                PrefsHelper.setName(this, "");
                PrefsHelper.clearUserInfo(this);
                break;
            }
            case R.id.re_me_changepwd: {
                this.startActivity(new Intent(this, ChangePwdActivity.class));
                break;
            }
            case R.id.re_me_shopname: {
                // MeShopInfoActivity picks its length limit by matching this title, sends k as the
                // field name to the server and shows content as the input hint, so these three
                // strings must stay in step with that screen.
                final Intent intent = new Intent(this, MeShopInfoActivity.class);
                final Bundle bundle = new Bundle();
                bundle.putString("title", "修改店铺名称");
                bundle.putString("k", "title");
                bundle.putString("content", "输入新的店铺名称");
                intent.putExtras(bundle);
                this.startActivity(intent);
                break;
            }
            case R.id.re_me_shop: {
                final Intent intent = new Intent();
                intent.setClass(this, PicActivity.class);
                this.startActivity(intent);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onResume()  {
        super.onResume();
        // Runs on every resume, not only at creation, so the logo is reloaded each time the user
        // returns from a screen opened here.
        TaskExecutor.getInstance().execute(this.loadShopTask);
        // Read here rather than in initViews, so a phone that MeShopInfoActivity saved to the same
        // preference shows when the user comes back.
        this.numberText.setText(PrefsHelper.getOnePhone(this));
    }

    // Passes the server's result code and payload on to the handler.
    public void handleResponse(JSONObject json) {
        try
        {
            // Without a code nothing is sent; the handler acts only on what 0 and 99, so the other
            // codes and the what 2 failure message leave the screen unchanged.
            if (json.has("code"))
            {
                final int code = json.getInt("code");

                final Message message = Message.obtain();
                switch (code)
                {
                    case 0:
                        message.what = 0;
                        // getString hands over the data object as JSON text, which the handler's
                        // branch 0 parses again; a missing data key ends in the catch and nothing
                        // is sent.
                        message.obj = json.getString("data");
                        this.handler.sendMessage(message);
                        break;

                    case 1:
                        message.what = 1;
                        message.obj = json.getString("msg");
                        this.handler.sendMessage(message);
                        break;

                    case 2:
                        message.what = 2;
                        message.obj = json.getString("msg");
                        this.handler.sendMessage(message);
                        break;

                    case 3:
                        message.what = 3;
                        message.obj = json.getString("msg");
                        this.handler.sendMessage(message);
                        break;

                    case 99:
                        message.what = 99;
                        message.obj = json.getString("msg");
                        this.handler.sendMessage(message);
                        break;
                    default:
                        break;
                }
            }

        }
        catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
