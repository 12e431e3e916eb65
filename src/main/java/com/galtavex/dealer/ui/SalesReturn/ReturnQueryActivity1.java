/*
 * A second return-query screen, the same as ReturnQueryActivity except that it shows the
 * activity_returnquery1 layout; its data and listener hooks do nothing.
 */
package com.galtavex.dealer.ui.SalesReturn;

import com.galtavex.dealer.R;
import com.galtavex.dealer.base.BaseActivity;

public class ReturnQueryActivity1 extends BaseActivity {


	@Override
	public void initViews() {
		setupTopBar(true, "退货查询");
	}

	@Override
	public void initData() {
		
	}

	@Override
	public void bindListeners() {
		
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_returnquery1;
	}

}
