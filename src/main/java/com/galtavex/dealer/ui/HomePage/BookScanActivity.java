/*
 * Hosts two tabs on one screen, each backed by a fragment that is created on first use and placed
 * in the sell_content container. A tap on either tab layout recolours both tab labels and
 * underlines, then goes through selectTab to showFragment. showFragment adds the chosen fragment
 * the first time and otherwise shows it, hiding the other one. onSaveInstanceState stores
 * currentFragmentType; onCreate reads it back, re-finds both fragments by their tags and shows the
 * saved tab again. The title from the launching intent goes into the top bar, and pause and resume
 * are reported to StatsAgent.
 */
package com.galtavex.dealer.ui.HomePage;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.stats.agent.StatsAgent;
import com.galtavex.dealer.R;
import com.galtavex.dealer.base.MApplication;

public class BookScanActivity extends Activity {
    private TextView sellSellText, sellPurchaseText;
    private TextView sellSellLine, sellPurchaseLine;
    private TextView titleText;
    private LinearLayout sellSellLayout, sellPurchaseLayout;
    private LinearLayout backLayout;
    private String title;
    /**
     * Created on the first switch to tab 1 and kept afterwards, so going back to the tab shows the
     * same instance; after recreation it is looked up again by the tag "zhishi".
     */
    private NewBookFragment2 knowledgeFragment;
    /**
     * Same as knowledgeFragment, but for tab 2 and the tag "wenda".
     */
    private NewBookFragment qaFragment;

    /**
     * Stays -1 until the first fragment is shown. After that, showFragment sets it to the tab shown
     * (1 or 2) on every call; it is kept in the saved instance state.
     */
    public int currentFragmentType = -1;

    /**
     * Needs setContentView to have run, and title to be read from the extras first, because title
     * is written into the top bar here; the back layout and both tab layouts share
     * tabClickListener.
     */
    private void initViews() {
        sellSellLine = (TextView) findViewById(R.id.line_main_sell_sell);
        sellPurchaseLine = (TextView) findViewById(R.id.line_main_sell_purchase);

        sellSellText = (TextView) findViewById(R.id.tv_main_sell_sell);
        sellPurchaseText = (TextView) findViewById(R.id.tv_main_sell_purchase);

        sellSellLayout = (LinearLayout) findViewById(R.id.ly_main_sell_sell);
        sellPurchaseLayout = (LinearLayout) findViewById(R.id.ly_main_sell_purchase);

        backLayout = (LinearLayout) findViewById(R.id.ly_main_back);
        titleText = (TextView) findViewById(R.id.tv_main_top_title);
        titleText.setText(title);
        backLayout.setOnClickListener(tabClickListener);

        sellSellLayout.setOnClickListener(tabClickListener);
        sellPurchaseLayout.setOnClickListener(tabClickListener);
    }

    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ly_main_back:
                    finish();
                    break;
                // Each tab case sets the highlight of both tabs before switching fragments, so the
                // labels and the visible fragment change together.
                case R.id.ly_main_sell_sell:
                    sellSellLine.setVisibility(View.VISIBLE);
                    sellPurchaseLine.setVisibility(View.INVISIBLE);
                    sellSellText.setTextColor(Color.parseColor("#51C2C8"));
                    sellPurchaseText.setTextColor(Color.WHITE);
                    selectTab(1);
                    break;

                case R.id.ly_main_sell_purchase:
                    sellSellLine.setVisibility(View.INVISIBLE);
                    sellPurchaseLine.setVisibility(View.VISIBLE);
                    sellPurchaseText.setTextColor(Color.parseColor("#51C2C8"));
                    sellSellText.setTextColor(Color.WHITE);
                    selectTab(2);
                    break;

                case R.id.btn_main_sell_me:
                    Intent intent = new Intent(BookScanActivity.this, BookScanActivity.class);
                    startActivity(intent);
                    break;

            }
        }
    };

    /**
     * Only 1 and 2 reach showFragment and any other value does nothing, so showFragment's else
     * branch is reached from here only with 2.
     */
    private void selectTab(int tabId) {
        switch (tabId) {
            case 1:
                showFragment(1);
                break;

            case 2:
                showFragment(2);
                break;

            default:
                break;
        }
    }

    /**
     * One transaction both reveals the chosen fragment and hides the other, so only one is visible
     * at a time. A null field means that fragment was never added, so add is used instead of show,
     * and hide is skipped for a fragment not yet created. Any value other than 1 takes the tab-2
     * branch.
     */
    private void showFragment(int fragmentType) {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        if (fragmentType == 1) {
            if (knowledgeFragment == null) {
                knowledgeFragment = new NewBookFragment2();
                fragmentTransaction.add(R.id.sell_content, knowledgeFragment, "zhishi");
            } else {
                fragmentTransaction.show(knowledgeFragment);
            }
            if (qaFragment != null) {
                fragmentTransaction.hide(qaFragment);
            }
            currentFragmentType = 1;

        } else {
            if (qaFragment == null) {
                qaFragment = new NewBookFragment();
                fragmentTransaction.add(R.id.sell_content, qaFragment, "wenda");
            } else {
                fragmentTransaction.show(qaFragment);
            }
            if (knowledgeFragment != null) {
                fragmentTransaction.hide(knowledgeFragment);
            }

            currentFragmentType = 2;
        }
        // commitAllowingStateLoss lets the switch go ahead even after the activity's state has
        // been saved; the change may then be missing from that saved state.
        fragmentTransaction.commitAllowingStateLoss();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_bookscan);
        MApplication.getInstance().addLoginActivity(this);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.containsKey("title")) {
            title = bundle.getString("title");

        }
        initViews();
        FragmentManager fragmentManager = getFragmentManager();
        // On recreation the fragment manager has restored the fragments, so the fields are bound
        // to them by tag instead of new ones being created. index is -1 when no tab was shown
        // before saving, or 0 when the key is absent, and in either case no tab is shown here.
        if (savedInstanceState != null) {
            int index = savedInstanceState.getInt("currentFragmentType");
            knowledgeFragment = (NewBookFragment2) fragmentManager.findFragmentByTag("zhishi");
            qaFragment = (NewBookFragment) fragmentManager.findFragmentByTag("wenda");
            if (index > 0) {
                showFragment(index);
            }
        } else {
            // On a fresh start a fragment tagged "news" is reused if the manager already holds
            // one; otherwise tab 1 is shown. The recolouring lives only in the click listener, so
            // on this path the tab labels keep the look set in the layout.
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            Fragment fragment = fragmentManager.findFragmentByTag("news");
            if (fragment != null) {
                fragmentTransaction.replace(R.id.sell_content, fragment);
                fragmentTransaction.commit();
            } else {
                selectTab(1);
            }
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the key that onCreate reads back.
        outState.putInt("currentFragmentType", currentFragmentType);
    }

    /**
     * StatsAgent.onPause and StatsAgent.onResume are called from the matching lifecycle methods,
     * each after the framework call.
     */
    @Override
    public void onPause() {
        super.onPause();
        StatsAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        StatsAgent.onResume(this);
    }

}
