/*
 * Hosts two tabs, sale and purchase, that show SellFragment3 or SellFragment2 in sell_content by
 * hiding and showing them, so neither fragment is rebuilt on a switch. The "type" intent extra
 * picks the starting tab, and 2 opens on purchase. After recreation, the fragments are found again
 * by their tags. The tab rows restyle their text and icons, then call switchTab. StatsAgent is
 * told about each pause and resume.
 */
package com.galtavex.dealer.ui;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.stats.agent.StatsAgent;
import com.galtavex.dealer.R;
import com.galtavex.dealer.base.MApplication;

public class SellMainActivity extends Activity {
	private LinearLayout backLayout;
	private LinearLayout saleLayout, purchaseLayout;
	private ImageView  saleIcon, purchaseIcon;
	private TextView titleView,purchaseTab,saleTab;
	private SellFragment2 qaFragment;
	private SellFragment3 knowledgeFragment;
	private String type;
	/**
	 * Defaults to 1. A "type" extra that is not numeric makes Integer.parseInt throw out of
	 * onCreate.
	 */
	private int sellType= 1;
	public int currentFragmentType = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sell_main);
		MApplication.getInstance().addLoginActivity(this);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null && bundle.containsKey("type")) {
			type = bundle.getString("type");
			sellType = Integer.parseInt(type);
		}
		initView();
		FragmentManager fm = getFragmentManager();
		// Looks up the fragments by tag so that showFragment reuses them instead of adding
		// duplicates; a fragment is shown only when the saved type is positive.
		if (savedInstanceState != null) {
			int type = savedInstanceState.getInt("currentFragmentType");
			knowledgeFragment = (SellFragment3) fm.findFragmentByTag("zhishi");
			qaFragment = (SellFragment2) fm.findFragmentByTag("wenda");
			if (type > 0) {
				showFragment(type);
			}
		} else {
			// On a fresh start, a fragment tagged "news" replaces the content if one exists;
			// otherwise the sale fragment is added.
			FragmentTransaction ft = fm.beginTransaction();
			Fragment newsFragment = fm.findFragmentByTag("news");
			if (newsFragment != null) {
				ft.replace(R.id.sell_content, newsFragment);
				ft.commit();
			} else {
				showFragment(1);
			}
		}
		// For type 2, the sale fragment has already been added above, so this switch adds the
		// purchase fragment and hides the sale one, leaving both in the manager.
		if(sellType==2){
			purchaseTab.setTextColor(Color.parseColor("#51C2C8"));
			purchaseIcon.setImageResource(R.drawable.icon_sell_yes);
			saleIcon.setImageResource(R.drawable.icon_sell_no);
			saleTab.setTextColor(Color.parseColor("#151515"));
			switchTab(2);//切换2
		}
	}

	private void initView() {
		saleTab = (TextView) findViewById(R.id.tv_main_sell_sell);
		purchaseTab = (TextView) findViewById(R.id.tv_main_sell_purchase);
		saleLayout = (LinearLayout) findViewById(R.id.ly_main_sell_sell);
		purchaseLayout = (LinearLayout) findViewById(R.id.ly_main_sell_purchase);
		saleIcon = (ImageView) findViewById(R.id.iv_main_sell_sell);
		purchaseIcon = (ImageView) findViewById(R.id.iv_main_sell_purchase);
		backLayout = (LinearLayout) findViewById(R.id.ly_main_back);
		titleView= (TextView) findViewById(R.id.tv_main_top_title);
		titleView.setText("调货");
		backLayout.setOnClickListener(clickListener);
		saleLayout.setOnClickListener(clickListener);
		purchaseLayout.setOnClickListener(clickListener);
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ly_main_back:
				SellMainActivity.this.finish();
				break;

			case R.id.ly_main_sell_sell:
				saleTab.setTextColor(Color.parseColor("#51C2C8"));
				saleIcon.setImageResource(R.drawable.icon_sell_yes);
				purchaseIcon.setImageResource(R.drawable.icon_sell_no);
				purchaseTab.setTextColor(Color.parseColor("#151515"));
				switchTab(1);
				break;

			case R.id.ly_main_sell_purchase:
				purchaseTab.setTextColor(Color.parseColor("#51C2C8"));
				purchaseIcon.setImageResource(R.drawable.icon_sell_yes);
				saleIcon.setImageResource(R.drawable.icon_sell_no);
				saleTab.setTextColor(Color.parseColor("#151515"));
				switchTab(2);
				break;

			case R.id.btn_main_sell_me:
				Intent intent=new Intent(SellMainActivity.this,SellMainActivity.class);
				startActivity(intent);
				break;
			default:
				break;
			}
		}
	};


	/**
	 * Values other than 1 and 2 do nothing here, while showFragment treats any value other than 1
	 * as the purchase tab.
	 */
	private void switchTab(int index) {
		switch (index) {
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
	 * Each fragment is added once under its tag and afterwards only shown or hidden, so its views
	 * and state survive tab switches. commitAllowingStateLoss lets this run even after the state
	 * has been saved, but such a change may then be lost on restore.
	 */
	private void showFragment(int type) {
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		if(type == 1) {
			if (knowledgeFragment == null) {
				knowledgeFragment = new SellFragment3();
				ft.add(R.id.sell_content, knowledgeFragment, "zhishi");
			} else {
				ft.show(knowledgeFragment);
			}
			if (qaFragment != null) {
				ft.hide(qaFragment);
			}
			currentFragmentType = 2;

		}else{
			if (qaFragment == null) {
				qaFragment = new SellFragment2();
				ft.add(R.id.sell_content, qaFragment, "wenda");
			} else {
				ft.show(qaFragment);
			}
			if (knowledgeFragment != null) {
				ft.hide(knowledgeFragment);
			}
			currentFragmentType = 1;

		}
		ft.commitAllowingStateLoss();

	}
	@Override
	public void onPause() {
		super.onPause();
		// StatsAgent pause and resume are called in matching pairs from the lifecycle callbacks.
		StatsAgent.onPause(SellMainActivity.this);
	}

	@Override
	public void onResume() {
		super.onResume();
		StatsAgent.onResume(SellMainActivity.this);
	}

}
