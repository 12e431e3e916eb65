/*
 * Hosts two child fragments in the sell_content container and switches between them. Tab 1 shows a
 * SellListFragment tagged "zhishi", and any other tab shows a SellFragment tagged "wenda". Each
 * fragment is added on first selection and after that is only shown or hidden, so its state
 * survives tab switches. onCreate picks the starting tab before the view exists. onCreateView then
 * wires two tab labels, which recolor themselves and call selectTab, and a button that opens
 * SellMainActivity.
 */
package com.galtavex.dealer.ui;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.galtavex.dealer.R;

public class SellTabFragment extends Fragment {
    /**
     * Starts at -1 until showTabFragment runs. That method stores 2 after showing the list
     * fragment and 1 after showing the other one, so the stored number is not the tabType
     * argument.
     */
    public int currentTab=-1; // 1是问答模块 2 是知识库模块
    private SellFragment qaFragment;
    private SellListFragment knowledgeFragment;
    private TextView sellTab;
    private TextView purchaseTab;
    private Button meButton;
    private View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FragmentManager fragmentManager = getFragmentManager();
        // On recreation the fragment manager restores the fragments it held, so both are found by
        // tag instead of being created again. New instances here would be added on top of the
        // restored ones in the container.
        if (savedInstanceState != null) {
            // getInt returns 0 when the key is absent, which fails the check below and leaves the
            // tab choice untouched.
            int fragmentType = savedInstanceState.getInt("currentFragmentType");

            knowledgeFragment = (SellListFragment) fragmentManager.findFragmentByTag("zhishi");
            qaFragment = (SellFragment) fragmentManager.findFragmentByTag("wenda");

            if (fragmentType > 0) {
                showTabFragment(fragmentType);
            }
        } else {
            FragmentTransaction ft = fragmentManager.beginTransaction();

            // A fragment already tagged "news" takes over the whole container through replace.
            // Otherwise the first tab is shown by default.
            Fragment f = fragmentManager.findFragmentByTag("news");

            if (f != null) {
                ft.replace(R.id.sell_content, f);
                ft.commit();
            } else {
                showTabFragment(1);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container, because the framework attaches the returned
        // root itself.
        rootView = inflater.inflate(R.layout.main_tab_03, container, false);
        initViews();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Runs from onCreateView, after rootView is inflated. All three views share one listener,
     * which dispatches on the view id.
     */
    private void initViews() {
        sellTab = (TextView) rootView.findViewById(R.id.tv_main_sell_sell);
        purchaseTab = (TextView) rootView.findViewById(R.id.tv_main_sell_purchase);
        meButton = (Button) rootView.findViewById(R.id.btn_main_sell_me);
        meButton.setOnClickListener(tabClickListener);
        sellTab.setOnClickListener(tabClickListener);
        purchaseTab.setOnClickListener(tabClickListener);
    }

    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_main_sell_sell:
                    // The tapped label gets white text on main_home, and the other label is reset
                    // to dark text on white, before the fragments are switched.
                    purchaseTab.setTextColor(Color.parseColor("#151515"));
                    purchaseTab.setBackgroundResource(R.color.white);
                    sellTab.setTextColor(Color.WHITE);
                    sellTab.setBackgroundResource(R.color.main_home);
                    selectTab(1);
                    break;
                case R.id.tv_main_sell_purchase:
                    sellTab.setTextColor(Color.parseColor("#151515"));
                    sellTab.setBackgroundResource(R.color.white);
                    purchaseTab.setTextColor(Color.WHITE);
                    purchaseTab.setBackgroundResource(R.color.main_home);
                    selectTab(2);
                    break;
                case R.id.btn_main_sell_me:
                    Intent intent = new Intent(getActivity(), SellMainActivity.class);
                    startActivity(intent);
                    break;
            }
        }
    };

    /**
     * Only 1 and 2 reach showTabFragment, and any other value does nothing. showTabFragment itself
     * treats every value other than 1 like 2.
     */
    private void selectTab(int tabType) {
        switch (tabType) {
            case 2:
                showTabFragment(2);
                break;
            case 1:
                showTabFragment(1);
                break;
            default:
                break;
        }
    }

    /**
     * Builds one transaction. It adds the target fragment with its tag on first use, or shows it
     * if it already exists, and it hides the other fragment if that one exists. Example: the first
     * tap on tab 2 while tab 1 is showing adds a SellFragment tagged "wenda" and hides the
     * SellListFragment.
     */
    private void showTabFragment(int tabType) {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (tabType == 1) {
            if (knowledgeFragment == null) {
                knowledgeFragment = new SellListFragment();
                transaction.add(R.id.sell_content, knowledgeFragment, "zhishi");
            } else {
                transaction.show(knowledgeFragment);
            }
            if (qaFragment != null) {
                transaction.hide(qaFragment);
            }
            currentTab = 2;
        } else {
            if (qaFragment == null) {
                qaFragment = new SellFragment();
                transaction.add(R.id.sell_content, qaFragment, "wenda");
            } else {
                transaction.show(qaFragment);
            }
            if (knowledgeFragment != null) {
                transaction.hide(knowledgeFragment);
            }
            currentTab = 1;
        }
        // commitAllowingStateLoss does not throw the IllegalStateException that commit would raise
        // after the host's state is saved. The change can be lost in that case.
        transaction.commitAllowingStateLoss();
    }
}
