/*
 * Shows a full-width share sheet at the bottom of the screen. It routes the friends and timeline
 * buttons to every matching ShareListener method. Only the cancel button closes the sheet. Callers
 * set a listener after construction, and that listener decides what sharing does.
 */
package com.galtavex.dealer.View;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.galtavex.dealer.R;

/**
 * 底部弹出的分享框：微信好友 / 朋友圈。
 * 点击后只回调监听器，关闭由调用方在分享方法开头自己做。
 */
public class ShareDialog extends Dialog implements View.OnClickListener {

    /**
     * 各页面的监听器覆写的方法名不一样，所以全部是空的默认方法，
     * 按钮会把同一目标的几个方法都调一遍。
     */
    public interface ShareListener {
        /** 微信好友 */
        default void onShareToFriends() {
        }

        /** 微信好友（会话） */
        default void onShareSession() {
        }

        /** 朋友圈 */
        default void onShareTimeline() {
        }

        /** 朋友圈 */
        default void onShareToMoments() {
        }

        /** 朋友圈 */
        default void onShareToTimeline() {
        }
    }

    private ShareListener shareListener;

    public ShareDialog(Context context, int themeResId) {
        super(context, themeResId);
        // The layout must be set before the findViewById calls below, which look up the buttons
        // inside it.
        setContentView(R.layout.dialog_share);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            // The window spans the full screen width and is only as tall as its content.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        findViewById(R.id.btn_share_friends).setOnClickListener(this);
        findViewById(R.id.btn_share_timeline).setOnClickListener(this);
        findViewById(R.id.btn_share_cancel).setOnClickListener(this);
    }

    public void setShareListener(ShareListener shareListener) {
        this.shareListener = shareListener;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_share_cancel) {
            dismiss();
        } else if (shareListener != null) {
            if (id == R.id.btn_share_friends) {
                shareListener.onShareToFriends();
                shareListener.onShareSession();
            } else if (id == R.id.btn_share_timeline) {
                // All three timeline methods run in turn, so a listener that overrides more than
                // one of them shares more than once.
                shareListener.onShareTimeline();
                shareListener.onShareToMoments();
                shareListener.onShareToTimeline();
            }
        }
    }
}
