/*
 * Shows a four-page intro pager with four indicator dots and then opens LoginActivity, passing on
 * any "mdata" extra it was started with. BaseActivity.onCreate drives setup: initViews reads the
 * extra, finds the views and builds the pages, and bindListeners attaches the click handler for
 * the advertise image. The screen is left either when the user keeps dragging on the last page,
 * which also records the intro as seen, or when message 100 posted by DelayedTask reaches the
 * handler; navigated keeps the handler from launching twice. Tapping the advertise image before
 * navigation cancels the timer and only finishes the activity.
 */
package com.galtavex.dealer.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.galtavex.dealer.R;
import com.galtavex.dealer.session.PrefsHelper;
import com.galtavex.dealer.ui.LoginActivity;

import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

/**
 * 启动画面
 *
 */
public class WelcomeActivity extends BaseActivity implements View.OnClickListener {
    private ViewPager pager;
    private ImageView advertiseImage;
    private ImageView dotImage1;
    private ImageView dotImage2;
    private ImageView dotImage3;
    private ImageView dotImage4;
    private WelcomePagerAdapter pagerAdapter = null;
    /**
     * Holds the inflated pages in order; the adapter hands them out by position.
     */
    private Vector<View> pageViews = new Vector<View>();
    private String extraData;
    private RelativeLayout[] pageLayouts = null;
    /**
     * One background per page; its length sets the page count of four, and updateIndicator and
     * resetIndicators assume exactly four dots.
     */
    private int[] bgResIds = new int[]{R.drawable.bg_login_1, R.drawable.bg_login_2,
            R.drawable.bg_login_3, R.drawable.bg_login_4};
    /**
     * Set once the handler has launched LoginActivity so a later message 100 does nothing; onClick
     * also checks it.
     */
    private boolean navigated = false;
    private Timer timer = null;
    /**
     * Set by goToLogin so the last-page counting stops after the first launch.
     */
    private boolean loginRequested = false;
    /**
     * Counts consecutive scroll callbacks that report page 3 with zero pixel offset.
     */
    private int swipeCount = 0;

    class DelayedTask extends TimerTask {

        @Override
        public void run() {
            // Posts to the handler instead of navigating here because a TimerTask runs on the
            // timer's own thread, while the handler was created on the main thread.
            handler.sendEmptyMessage(100);
        }
    }

    final Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    if (!navigated) {
                        navigated = true;
                        startLoginActivity();
                    }
                    break;
            }

            // Runs for any message, so the timer is cancelled even when navigation already
            // happened.
            cancelTimer();
        }
    };

    /**
     * Lights only the dot for pageIndex; the caller clears all dots first with resetIndicators,
     * and an index outside 0 to 3 leaves them all off.
     */
    private void updateIndicator(int pageIndex) {
        switch (pageIndex) {
            case 0:
                dotImage1.setBackgroundResource(R.drawable.circle_over);
                break;
            case 1:
                dotImage2.setBackgroundResource(R.drawable.circle_over);
                break;
            case 2:
                dotImage3.setBackgroundResource(R.drawable.circle_over);
                break;
            case 3:
                dotImage4.setBackgroundResource(R.drawable.circle_over);
                break;
        }
    }

    /**
     * Records the intro as seen before leaving, which the handler path does not do.
     */
    private void goToLogin() {
        loginRequested = true;
        PrefsHelper.setAlreadyWelcome(this);
        startLoginActivity();
    }

    private void startLoginActivity() {
        Intent intent = new Intent(WelcomeActivity.this, LoginActivity.class);
        Bundle b = new Bundle();
        // extraData is null when the activity was started without "mdata" and is passed on as is.
        b.putString("mdata", extraData);
        intent.putExtras(b);
        startActivity(intent);
        // Finishing removes the intro from the back stack, so Back from the login screen does not
        // return here.
        finish();
    }

    private void initPager() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Sized from bgResIds so pages and backgrounds stay in step; clearing pageViews keeps a
        // second call from appending duplicates.
        pageLayouts = new RelativeLayout[bgResIds.length];
        pageViews.clear();
        for (int i = 0; i < bgResIds.length; i++) {
            pageLayouts[i] = (RelativeLayout) inflater
                    .inflate(R.layout.pager_welcome, null);
            ImageView ivImage = (ImageView) pageLayouts[i].findViewById(R.id.iv_image);
            Log.e("WelcomeActivity", i + "");
            ivImage.setBackgroundResource(bgResIds[i]);
            // Only the last page shows btn_login; every other page hides it.
            if (i == bgResIds.length - 1) {
                LinearLayout btnLogin = (LinearLayout) pageLayouts[i]
                        .findViewById(R.id.btn_login);
                pageLayouts[i].findViewById(R.id.btn_login).setVisibility(View.VISIBLE);
                btnLogin.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                    }
                });
            } else {
                pageLayouts[i].findViewById(R.id.btn_login).setVisibility(View.GONE);
            }
            pageViews.add(pageLayouts[i]);
        }
        pagerAdapter = new WelcomePagerAdapter(this.getApplicationContext());
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
                // position is the page at the left edge, so while dragging from page 0 toward page
                // 1 the first dot stays lit until page 1 is fully reached.
                resetIndicators();
                updateIndicator(position);
                // Counting only happens on the last page, index 3, before login has been
                // requested.
                if (pager.getCurrentItem() == 3 && !loginRequested) {
                    // Each callback reporting position 3 with zero pixel offset adds one, so the
                    // fifth in a row (swipeCount 5 > 4) calls goToLogin.
                    if (position == 3 && positionOffsetPixels == 0) {
                        // 滑动第四页的时候计算
                        swipeCount++;
                        if (swipeCount > 4) {
                            // 如果停滞在第四页，意味着用户允许要跳过引导页，进入登录画面
                            goToLogin();
                        }
                    } else {
                        // Any partial offset, such as dragging back toward page 2, restarts the
                        // count.
                        swipeCount = 0;
                    }
                } else {
                    swipeCount = 0;
                }
            }

            @Override
            public void onPageSelected(int position) {

            }
        });
    }

    private void resetIndicators() {
        dotImage1.setBackgroundResource(R.drawable.circle_image);
        dotImage2.setBackgroundResource(R.drawable.circle_image);
        dotImage3.setBackgroundResource(R.drawable.circle_image);
        dotImage4.setBackgroundResource(R.drawable.circle_image);
    }

    private class WelcomePagerAdapter extends PagerAdapter {

        public WelcomePagerAdapter(Context context) {
        }

        @Override
        public int getCount() {
            return bgResIds.length;
        }

        @Override
        public Object instantiateItem(View container, int position) {
            // Positions past the built pages fall back to page 0; with getCount equal to
            // bgResIds.length and one page per background this does not occur.
            if (position >= pageViews.size()) {
                position = 0;
            }
            // The stored view is reused, so destroyItem must remove it before it is added again,
            // because a View can have only one parent.
            View item = pageViews.get(position);
            ((ViewGroup) container).addView(item);
            return item;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged rebuild every page.
            return POSITION_NONE;
        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View container) {
        }

    }

    /**
     * The null check lets the handler, onClick and onDestroy all call this in any order.
     */
    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
        new DelayedTask().cancel();
    }

    @Override
    public void initViews() {

        // A missing bundle or key leaves extraData null.
        Bundle bd = getIntent().getExtras();
        if (bd != null) {
            if (bd.containsKey("mdata"))
                extraData = bd.getString("mdata");
        }


        pager = (ViewPager) findViewById(R.id.pager);
        navigated = false;
        advertiseImage = (ImageView) findViewById(R.id.advertiseImg);
        dotImage1 = (ImageView) findViewById(R.id.advertiseImg1);
        dotImage2 = (ImageView) findViewById(R.id.advertiseImg2);
        dotImage3 = (ImageView) findViewById(R.id.advertiseImg3);
        dotImage4 = (ImageView) findViewById(R.id.advertiseImg4);
        // initPager needs pager and the four dot views found above, because its scroll listener
        // uses them.
        initPager();
    }

    @Override
    public void initData() {

    }

    @Override
    public void bindListeners() {
        // Only the advertise image uses this activity as its click listener; the pager's listener
        // is set in initPager.
        advertiseImage.setOnClickListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_welcome;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.advertiseImg:
                // 如果还没尝试导航，那么就停止定时器，并且结束自身
                if (!navigated) {
                    cancelTimer();
                    this.finish();
                }
                break;

        }

    }


    @Override
    protected void onDestroy() {
        // Stops the timer when the activity is destroyed so its task posts no further messages.
        cancelTimer();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
