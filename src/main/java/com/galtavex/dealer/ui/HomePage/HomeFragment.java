/*
 * Hosts four child fragments under one row of tab texts. onCreateView inflates the row, wires each
 * text to showTab, and takes back any children the child manager restored by tag. showTab restyles
 * the row, hides every existing child, and either adds the chosen one under its tag or shows it.
 * It then commits a single transaction.
 */
package com.galtavex.dealer.ui.HomePage;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galtavex.dealer.R;

/**
 * 首页 (MainTabActivity tab 0). A row of four tabs over R.id.home_content; each tab is one of the
 * showBooksList fragments: NewsFragment (type "1"), HomeActiveAltFragment ("2"),
 * HomeActiveFragment ("3"), ActiveNewsFragment ("4").
 */
public class HomeFragment extends Fragment {
    private View rootView;
    private TextView[] tabViews;
    /**
     * Slot i belongs to tab view i and TAGS[i]; a slot stays null until its tab is first shown.
     */
    private Fragment[] tabFragments = new Fragment[4];
    /**
     * The tag lets findFragmentByTag in onCreateView find each child again after re-creation.
     */
    private static final String[] TAGS = {"news", "active_alt", "active", "active_news"};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_home_tabs, container, false);
        initViews();
        // After a re-creation the child manager restores the children itself; find them by tag
        // so they are shown and hidden instead of added twice.
        FragmentManager fragmentManager = getChildFragmentManager();
        for (int i = 0; i < TAGS.length; i++) {
            // On a first creation every lookup returns null, so showTab creates each child lazily.
            tabFragments[i] = fragmentManager.findFragmentByTag(TAGS[i]);
        }
        // Tab 0 is selected on every onCreateView, even when another tab was showing before.
        showTab(0);
        return rootView;
    }

    private void initViews() {
        tabViews = new TextView[]{
                (TextView) rootView.findViewById(R.id.tv_home_tab_one),
                (TextView) rootView.findViewById(R.id.tv_home_tab_two),
                (TextView) rootView.findViewById(R.id.tv_home_tab_three),
                (TextView) rootView.findViewById(R.id.tv_home_tab_four)};
        for (int i = 0; i < tabViews.length; i++) {
            // A final copy is needed so each listener keeps its own tab index.
            final int index = i;
            tabViews[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTab(index);
                }
            });
        }
    }

    /**
     * The tapped tab gets white text on the main colour, the others dark text on white. Each child
     * is added once, then only shown or hidden, so its list and page survive tab switches.
     */
    private void showTab(int index) {
        for (int i = 0; i < tabViews.length; i++) {
            // Only the tapped index gets the selected look, so exactly one tab is highlighted.
            tabViews[i].setTextColor(i == index ? Color.WHITE : Color.parseColor("#151515"));
            tabViews[i].setBackgroundResource(i == index ? R.color.main_home : R.color.white);
        }
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        for (Fragment f : tabFragments) {
            if (f != null) {
                // Every existing child is hidden first, and the chosen one is then shown or added
                // in the same transaction.
                transaction.hide(f);
            }
        }
        if (tabFragments[index] == null) {
            switch (index) {
                case 0:
                    tabFragments[0] = new NewsFragment();
                    break;
                case 1:
                    tabFragments[1] = new HomeActiveAltFragment();
                    break;
                case 2:
                    tabFragments[2] = new HomeActiveFragment();
                    break;
                // index comes only from the four listeners and the initial 0, so this branch is
                // reached only for index 3.
                default:
                    tabFragments[3] = new ActiveNewsFragment();
                    break;
            }
            // The tag given here is the one onCreateView uses to find the child again.
            transaction.add(R.id.home_content, tabFragments[index], TAGS[index]);
        } else {
            transaction.show(tabFragments[index]);
        }
        // The commit still goes ahead after the host has saved its state, but a change made then
        // may be missing if the fragment is restored.
        transaction.commitAllowingStateLoss();
    }
}
