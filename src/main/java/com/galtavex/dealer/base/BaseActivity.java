/*
 * Supplies a template for screens: onCreate loads the shared request helper and the saved id and
 * key from PrefsHelper, sets the layout from getLayoutId, then calls initViews, initData and
 * bindListeners in that order. It also wires an optional top bar with a title and back button, a
 * lazily built share dialog reused across calls, and a two-button common dialog, and reports every
 * pause and resume to StatsAgent.
 */
package com.galtavex.dealer.base;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.stats.agent.StatsAgent;
import com.galtavex.dealer.R;
import com.galtavex.dealer.View.ShareDialog;
import com.galtavex.dealer.network.ParamBuilder;
import com.galtavex.dealer.session.PrefsHelper;

/**
 * 每一个activity都要必现继承的activity
 *
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Set by setupTopBar; stays null until that runs or when the layout has no back view.
     */
    public LinearLayout backButton;
    public ParamBuilder apiManager;
    /**
     * Read once in onCreate from PrefsHelper, like token below; nothing in this class refreshes
     * them afterwards.
     */
    public String userId;
    public String token;
    public TextView titleView;
    protected Context context;
    private ShareDialog shareDialog;
    /**
     * Holds the dialog from the latest showCommonDialog call so subclasses can reach it.
     */
    protected Dialog commonDialog = null;


    /**
     * The listener is set before show, and the same dialog instance is reused, so each call
     * replaces the previous listener.
     */
    public void showShare(ShareDialog.ShareListener shareListener) {
        getShareDialog().setShareListener(shareListener);
        getShareDialog().show();
    }

    /**
     * Builds a new dialog on each call using context, so it needs onCreate to have run; sTitle
     * fills the title, sBtn and sLogin label the two buttons, and only the second button is wired
     * to listener.
     */
    protected void showCommonDialog(String sTitle, String sBtn, String sLogin, View.OnClickListener listener) {
        commonDialog = new Dialog(context, R.style.CommonMyDialog);
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_common_my2, null);
        TextView topText = (TextView) dialogView.findViewById(R.id.top_title);
        topText.setText(sTitle);
        Button btnFou = (Button) dialogView.findViewById(R.id.fou_button);
        btnFou.setText(sBtn);
        Button btnLogin = (Button) dialogView.findViewById(R.id.go_login);
        btnLogin.setText(sLogin);
        commonDialog.setContentView(dialogView);
        btnFou.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        btnLogin.setOnClickListener(listener);
        commonDialog.show();
    }

    /**
     * Delegates unchanged to setupTopBar.
     */
    public void initTitle(boolean hasBack, String title) {
        setupTopBar(hasBack, title);
    }

    /**
     * Must run after setContentView, from initViews or later, because it looks up R.id.top in the
     * inflated layout; without that view nothing changes and titleView and backButton keep earlier
     * values.
     */
    public void setupTopBar(boolean hasBack, String title) {
        View top = findViewById(R.id.top);
        if (top != null) {
            titleView = (TextView) top.findViewById(R.id.tv_main_top_title);
            // A null title leaves whatever text the layout already has.
            if (titleView != null && title != null) {
                titleView.setText(title);
            }

            backButton = (LinearLayout) top.findViewById(R.id.ly_main_back);
            if (backButton != null) {
                if (hasBack) {
                    backButton.setVisibility(View.VISIBLE);
                    backButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            BaseActivity.this.finish();
                        }
                    });
                } else {
                    backButton.setVisibility(View.GONE);
                    // Clears a listener set by an earlier call with hasBack true, so the hidden
                    // view no longer finishes the activity.
                    backButton.setOnClickListener(null);
                }
            }
        }
    }

    /**
     * Called right after setContentView, so findViewById works here.
     */
    public abstract void initViews();

    public abstract void initData();

    public abstract void bindListeners();

    public abstract int getLayoutId();

    /**
     * Created on first use and kept for later calls.
     */
    public ShareDialog getShareDialog() {
        if (shareDialog == null)
            shareDialog = new ShareDialog(this, R.style.dialog_share);
        return shareDialog;
    }

    public void dismissShareDialog() {
        getShareDialog().dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        apiManager = ParamBuilder.getInstance();
        userId = PrefsHelper.getId(this);
        token = PrefsHelper.getKey(this);
        // Order matters: the layout must exist before initViews looks up views, and bindListeners
        // runs last so listeners attach to views and data already set up.
        setContentView(getLayoutId());
        initViews();
        initData();
        bindListeners();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Subclasses overriding onPause or onResume must call super to keep these StatsAgent
        // reports.
        StatsAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        StatsAgent.onResume(this);
    }
}
