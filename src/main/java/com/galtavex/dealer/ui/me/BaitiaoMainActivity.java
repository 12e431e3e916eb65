/*
 * Hosts two order tabs, pending repayment and completed, by switching BaitiaoDaiFragment and
 * BaitiaoOverFragment in the sell_content container. Each fragment is created and added the first
 * time its tab is chosen. After that it is only shown or hidden, so it keeps its views and loaded
 * list while the other tab is visible. onCreate reads an optional "type" extra; when it is 2, the
 * completed tab is selected after the pending tab has been set up. Tab clicks first update the
 * label colours and underline visibility, then call selectTab, which forwards to showFragment.
 */
package com.galtavex.dealer.ui.me;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtavex.dealer.R;
import com.galtavex.dealer.base.MApplication;

// 白条订单：待还款 / 已完成
public class BaitiaoMainActivity extends Activity implements View.OnClickListener {

    // 返回按钮布局
    private LinearLayout backLayout;


    // 待还款按钮布局
    private RelativeLayout daiLayout;

    // 待还款button
    private TextView daiTextView;

    // 已完成按钮布局
    private RelativeLayout overLayout;

    // 已完成textview
    private TextView overTextView;

    // 待还款下面线条
    private TextView daiLine;

    // 已完成下面线条
    private TextView overLine;

    // 待还款fragment界面
    private BaitiaoDaiFragment daiFragment;

    // 已完成fragment界面
    private BaitiaoOverFragment overFragment;

    // 当前fragment的标记
    public int currentFragmentType = -1;

    // title标题
    private TextView titleText;


    /**
     * Raw "type" extra from the launching intent. It is parsed into initialType, which stays 1
     * when the extra is absent. A non-numeric value makes Integer.parseInt throw
     * NumberFormatException during onCreate.
     */
    private String typeValue;
    private int initialType = 1;

    // 控件初始化
    private void initViews() {
        // All of these views come from activity_baitiao_main, so setContentView must run before
        // initViews.
        backLayout = (LinearLayout) findViewById(R.id.ly_main_back);
        daiTextView = (TextView) findViewById(R.id.tv_main_baitiao_dai);
        overTextView = (TextView) findViewById(R.id.tv_main_baitiao_over);
        daiLine = (TextView) findViewById(R.id.tv_main_sell_line1);
        overLine = (TextView) findViewById(R.id.tv_main_sell_line2);

        overLayout = (RelativeLayout) findViewById(R.id.re_main_baitiao_over);
        daiLayout = (RelativeLayout) findViewById(R.id.re_main_baitiao_dai);

        titleText = (TextView) findViewById(R.id.tv_main_top_title);
        titleText.setText("");


        // Both tab areas and the back area are routed to this activity's onClick.
        overLayout.setOnClickListener(this);
        daiLayout.setOnClickListener(this);

        backLayout.setOnClickListener(this);
    }

    /**
     * 选择要显示的子Fragment
     *
     * @param index 1:待还款 2:已完成
     */
    private void selectTab(int index) {
        // Any index other than 1 or 2 does nothing, so no transaction is opened.
        switch (index) {

            case 1: // "待还款"：1
                showFragment(1);
                break;
            case 2: // "已完成"：2
                showFragment(2);
                break;
        }
    }

    /**
     * 显示Fragment<br>
     * 1:待还款<br>
     * 2.已完成
     */
    private void showFragment(int fragmentIndex) {

        // Each call opens and commits its own transaction, so one tab switch is applied as a
        // single add/show/hide step.
        FragmentManager fragmentManager = getFragmentManager();

        // 开启Fragment事务
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        // Index 1 selects the pending fragment. Any other value falls into the completed branch,
        // for example showFragment(3) shows BaitiaoOverFragment.
        if (fragmentIndex == 1) {
            // Adding happens only once per fragment; later calls use show, so the container never
            // holds two copies and the fragment keeps its loaded orders.
            if (daiFragment == null) {
                daiFragment = new BaitiaoDaiFragment();
                transaction.add(R.id.sell_content, daiFragment, "");
            } else {
                transaction.show(daiFragment);
            }
            // The other fragment is hidden only if it already exists. On the first call
            // overFragment is still null.
            if (overFragment != null) {
                transaction.hide(overFragment);
            }


            currentFragmentType = 2;
        } else {
            if (overFragment == null) {
                overFragment = new BaitiaoOverFragment();
                transaction.add(R.id.sell_content, overFragment, "");
            } else {
                transaction.show(overFragment);
            }

            if (daiFragment != null) {
                transaction.hide(daiFragment);

            }

            currentFragmentType = 1;
        }
        // commitAllowingStateLoss does not throw when called after the activity state has been
        // saved, but such a transaction may not be restored later.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.re_main_baitiao_dai:// 待还款

                daiTextView.setTextColor(Color.parseColor(""));
                // The chosen tab's underline becomes visible. The other becomes INVISIBLE rather
                // than GONE, so both tabs keep the same layout space.
                daiLine.setVisibility(View.VISIBLE);
                overLine.setVisibility((View.INVISIBLE));
                overTextView.setTextColor(Color.parseColor(""));

                selectTab(1);

                break;
            case R.id.re_main_baitiao_over:// 已完成
                overTextView.setTextColor(Color.parseColor(""));
                overLine.setVisibility(View.VISIBLE);
                daiLine.setVisibility(View.INVISIBLE);
                daiTextView.setTextColor(Color.parseColor(""));
                selectTab(2);
                break;

            // Back simply closes this activity.
            case R.id.ly_main_back:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_baitiao_main);
        // Registers this activity with all three of MApplication's activity lists.
        MApplication.getInstance().addLoginActivity(this);
        MApplication.getInstance().addMainActivity(this);
        MApplication.getInstance().addOtherActivity(this);

        // getExtras returns null when the activity was started without extras, so the null check
        // keeps initialType at 1.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("type")) {
                typeValue = bundle.getString("type");
                initialType = Integer.parseInt(typeValue);
            }
        }

        initViews();
        FragmentManager fragmentManager = getFragmentManager();
        // 恢复之前保存的状态
        if (savedInstanceState != null) {

            // getInt returns 0 when the key is missing, and the currentType > 0 check then skips
            // tab selection.
            int currentType = savedInstanceState.getInt(
                    "currentFragmentType");

            // If a fragment is registered under the tag "news", it becomes daiFragment, so
            // showFragment shows it instead of adding a new one.
            daiFragment = (BaitiaoDaiFragment) fragmentManager.findFragmentByTag("news");

            if (currentType > 0) {
                selectTab(currentType);
            }
        } else {
            // 首次启动
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // On a fresh start, an existing "news" fragment replaces the container content.
            // Otherwise the pending tab is created through showFragment(1).
            Fragment fragment = fragmentManager.findFragmentByTag("news");
            if (fragment != null)// app重启 fragment不为null
            {
                transaction.replace(R.id.sell_content, fragment);
                transaction.commit();
            } else { // 第一次启动app
                showFragment(1);
            }
        }

        // This runs after both the restore path and the first-launch path, so a "type" of 2 always
        // ends with the completed tab shown and styled.
        if (initialType == 2) {
            overTextView.setTextColor(Color.parseColor(""));
            overLine.setVisibility(View.VISIBLE);
            daiLine.setVisibility(View.INVISIBLE);
            daiTextView.setTextColor(Color.parseColor(""));
            selectTab(2);
        }

    }


    @Override
    public void onPause() {
        super.onPause();
        // StatsAgent's pause and resume calls are paired with this activity's own lifecycle
        // callbacks.
        com.stats.agent.StatsAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        com.stats.agent.StatsAgent.onResume(this);
    }

}
