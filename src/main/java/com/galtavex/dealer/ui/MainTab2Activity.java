/*
 * Hosts five order tabs over one content container, each made of a TextView label, an underline
 * view and a fragment created on first use. showTab resets every label and underline, hides every
 * fragment already added, then highlights the chosen tab and adds or shows its fragment in one
 * FragmentTransaction. A "type" extra picks the starting tab. Later taps go through onClick, which
 * sends a per-tab broadcast before switching and tracks the selection in currentTab.
 */
package com.galtavex.dealer.ui;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galtavex.dealer.R;
import com.galtavex.dealer.base.BaseActivity;
import com.galtavex.dealer.base.MApplication;
import com.galtavex.dealer.ui.buycart.OrderListFragment;

@SuppressWarnings("deprecation")
public class MainTab2Activity extends BaseActivity implements View.OnClickListener {


    private TextView tabOne;
    private TextView tabTwo;
    private TextView tabThree;
    private TextView tabFour;
    private TextView tabFive;


    private FragmentManager fragmentManager;

    private TextView tabOneLine;
    private TextView tabTwoLine;
    private TextView tabThreeLine;
    private TextView tabFourLine;
    private TextView tabFiveLine;


    /**
     * Each fragment is null until its tab is first shown. After that it stays added to id_content
     * and is only hidden or shown, so the same instance is reused across tab switches.
     */
    private OrderFirstTabFragment tabOneFragment;
    private OrderListFragment tabTwoFragment;
    private OrderTypeListFragment tabThreeFragment;
    private OrderType3Fragment tabFourFragment;
    private OrderType4Fragment tabFiveFragment;
    /**
     * Index of the starting tab; it stays 0 when no type extra is given.
     */
    private int tab_num = 0;
    private String tab_type;
    /**
     * Starts at 99, which matches no tab, and showTab does not update it. So the first tap on any
     * tab, including the one shown at start, still broadcasts and switches.
     */
    public int currentTab=99;
    @Override
    public void initViews() {
        // The same activity is passed to three separate MApplication registration calls.
        MApplication.getInstance().addLoginActivity(this);
        MApplication.getInstance().addOtherActivity(this);
        MApplication.getInstance().addMainActivity(this);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.containsKey("type")) {
            tab_type = bundle.getString("type");
            // The extra must be a decimal integer string such as "2"; anything else makes parseInt
            // throw NumberFormatException during initViews. Values outside 0 to 4 reach showTab's
            // default branch, which leaves every tab plain and shows no fragment.
            tab_num = Integer.parseInt(tab_type);
        }
        tabOne = (TextView) findViewById(R.id.tv_main_tab_one);
        tabTwo = (TextView) findViewById(R.id.tv_main_tab_two);
        tabThree = (TextView) findViewById(R.id.tv_main_tab_three);
        tabFour = (TextView) findViewById(R.id.tv_main_tab_four);
        tabFive = (TextView) findViewById(R.id.tv_main_tab_five);


        tabOneLine = (TextView) findViewById(R.id.tv_main_tab_line_one);
        tabTwoLine = (TextView) findViewById(R.id.tv_main_tab_line_two);
        tabThreeLine = (TextView) findViewById(R.id.tv_main_tab_line_three);
        tabFourLine = (TextView) findViewById(R.id.tv_main_tab_line_four);
        tabFiveLine = (TextView) findViewById(R.id.tv_main_tab_line_five);

        fragmentManager = getFragmentManager();
        showTab(tab_num);
    }

    @Override
    public void initData() {

    }

    @Override
    public void bindListeners() {
        tabOne.setOnClickListener(this);
        tabTwo.setOnClickListener(this);
        tabThree.setOnClickListener(this);
        tabFour.setOnClickListener(this);
        tabFive.setOnClickListener(this);

    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_main2;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_main_tab_one:
                // Re-tapping the selected tab does nothing. A different tab first sends its
                // broadcast (order000 to order004 for tabs 0 to 4) and then switches.
                if(currentTab!=0) {
                    sendBroadcast(new Intent("com.galtavex.order000"));
                    showTab(0);
                    currentTab=0;
                }
                break;
            case R.id.tv_main_tab_two:
                if(currentTab!=1) {
                    sendBroadcast(new Intent("com.galtavex.order001"));
                    showTab(1);
                    currentTab=1;
                }
                break;
            case R.id.tv_main_tab_three:
                if(currentTab!=2) {
                    sendBroadcast(new Intent("com.galtavex.order002"));
                    showTab(2);
                    currentTab=2;
                }
                break;
            case R.id.tv_main_tab_four:
                if(currentTab!=3) {
                    sendBroadcast(new Intent("com.galtavex.order003"));
                    showTab(3);
                    currentTab=3;
                }
                break;
            case R.id.tv_main_tab_five:
                if(currentTab!=4) {
                    sendBroadcast(new Intent("com.galtavex.order004"));
                    showTab(4);
                    currentTab=4;
                }
                break;

            default:
                break;
        }
    }

    /**
     * 根据点击的选项，设置响应导航菜单的颜色
     *
     * @param i 点击的项
     */
    private void showTab(int i) {
        /**
         * 重置导航菜单的颜色
         */
        resetTabColors();
        // All changes go into one transaction committed at the end, so hiding the old fragment and
        // adding or showing the new one apply together.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        hideFragments(transaction);
        switch (i) {
            case 0:
                tabOneLine.setVisibility(View.VISIBLE);
                tabOne.setTextColor(getResources().getColor(R.color.main_tab_text_pressed));
                // On the first visit the fragment is created and added; on later visits the
                // existing instance is shown again.
                if (tabOneFragment == null) {
                    tabOneFragment = new OrderFirstTabFragment();
                    transaction.add(R.id.id_content, tabOneFragment);
                } else {
                    transaction.show(tabOneFragment);
                }
                break;
            case 1:
                tabTwoLine.setVisibility(View.VISIBLE);
                tabTwo.setTextColor(getResources().getColor(R.color.main_tab_text_pressed));
                if (tabTwoFragment == null) {
                    tabTwoFragment = new OrderListFragment();
                    transaction.add(R.id.id_content, tabTwoFragment);
                } else {
                    transaction.show(tabTwoFragment);
                }
                break;
            case 2:
                tabThreeLine.setVisibility(View.VISIBLE);
                tabThree.setTextColor(getResources().getColor(R.color.main_tab_text_pressed));
                if (tabThreeFragment == null) {
                    tabThreeFragment = new OrderTypeListFragment();
                    transaction.add(R.id.id_content, tabThreeFragment);
                } else {
                    transaction.show(tabThreeFragment);
                }
                break;
            case 3:
                tabFourLine.setVisibility(View.VISIBLE);
                tabFour.setTextColor(getResources().getColor(R.color.main_tab_text_pressed));
                if (tabFourFragment == null) {
                    tabFourFragment = new OrderType3Fragment();
                    transaction.add(R.id.id_content, tabFourFragment);
                } else {
                    transaction.show(tabFourFragment);
                }
                break;
            case 4:
                tabFiveLine.setVisibility(View.VISIBLE);
                tabFive.setTextColor(getResources().getColor(R.color.main_tab_text_pressed));
                if (tabFiveFragment == null) {
                    tabFiveFragment = new OrderType4Fragment();
                    transaction.add(R.id.id_content, tabFiveFragment);
                } else {
                    transaction.show(tabFiveFragment);
                }
                break;
            default:
                break;
        }
        // commit() schedules the transaction on the main thread rather than applying it at once.
        transaction.commit();
    }

    /**
     * 将所有的Fragment都置为隐藏状态
     *
     * @param transaction 用于对Fragment执行操作的事务
     */
    private void hideFragments(FragmentTransaction transaction) {
        // Only fragments created so far are hidden; a null field means that tab's fragment was
        // never added.
        if (tabOneFragment != null) {
            transaction.hide(tabOneFragment);
        }
        if (tabTwoFragment != null) {
            transaction.hide(tabTwoFragment);
        }
        if (tabThreeFragment != null) {
            transaction.hide(tabThreeFragment);
        }
        if (tabFourFragment != null) {
            transaction.hide(tabFourFragment);
        }
        if (tabFiveFragment != null) {
            transaction.hide(tabFiveFragment);
        }
    }
    /**
     * 将导航菜单文字设置为默认文字颜色
     */
    private void resetTabColors() {
        tabOneLine.setVisibility(View.INVISIBLE);
        tabTwoLine.setVisibility(View.INVISIBLE);
        tabThreeLine.setVisibility(View.INVISIBLE);
        tabFourLine.setVisibility(View.INVISIBLE);
        tabFiveLine.setVisibility(View.INVISIBLE);

        tabOne.setTextColor(getResources().getColor(R.color.main_tab_text));
        tabTwo.setTextColor(getResources().getColor(R.color.main_tab_text));
        tabThree.setTextColor(getResources().getColor(R.color.main_tab_text));
        tabFour.setTextColor(getResources().getColor(R.color.main_tab_text));
        tabFive.setTextColor(getResources().getColor(R.color.main_tab_text));
    }



    /**
     * The body is empty and does not call super, so the framework's default state saving for this
     * activity does not run.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onStop() {
        super.onStop();
    }

}
