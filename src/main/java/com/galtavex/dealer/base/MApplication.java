/*
 * Initializes libraries at process start and keeps four lists of activities so groups of screens
 * can be finished together. onCreate stores itself in instance and appContext, then sets up
 * xUtils, Fresco, JPush with an alias from the saved user id when one exists, the EMChat app key
 * from help-desk preferences, and DemoHelper. Screens register through an add method, and the
 * matching finish method finishes each non-null entry of that list; addActivity and
 * finishActivities map to the main list, addPayActivity and finishPayActivities to the other list.
 */
package com.galtavex.dealer.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.easemob.chat.EMChat;
import com.easemob.helpdeskdemo.DemoHelper;
import com.easemob.helpdeskdemo.utils.HelpDeskPreferenceUtils;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.galtavex.dealer.session.PrefsHelper;
import com.galtavex.dealer.utils.DateUtils;

import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.xutils.x;

public class MApplication extends Application {
    /**
     * Assigned in onCreate to the application object the framework creates.
     */
    private static MApplication instance;
    //应用程序上下文
    public static Context appContext;

    //待finish的activity
    private List<Activity> pendingActivities = new LinkedList<Activity>();
    //主节点activity
    private List<Activity> mainActivities = new LinkedList<Activity>();
    //登录activity
    private List<Activity> loginActivities = new LinkedList<Activity>();
    //其他activity
    private List<Activity> otherActivities = new LinkedList<Activity>();

    /**
     * 获得当前app运行的AppContext
     */
    public static synchronized MApplication getInstance() {
        if (null == instance) {
            instance = new MApplication();
        }
        return instance;
    }


    public void addMainActivity(Activity activity) {
        mainActivities.add(activity);
    }

    // 遍历所有Activity并finish
    public void finishMainActivities() {
        // An exception from one finish stops the loop and is only printed, not passed to the
        // caller.
        try {
            for (Activity activity : mainActivities) {
                if (activity != null) {
                    activity.finish();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void addOtherActivity(Activity activity) {
        otherActivities.add(activity);
    }

    // 遍历所有Activity并finish
    public void finishOtherActivities() {
        try {
            for (Activity activity : otherActivities) {
                if (activity != null) {
                    activity.finish();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void addPendingActivity(Activity activity) {
        pendingActivities.add(activity);
    }

    // 遍历所有Activity并finish
    public void finishPendingActivities() {
        try {
            for (Activity activity : pendingActivities) {
                if (activity != null) {
                    activity.finish();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void addLoginActivity(Activity activity) {
        loginActivities.add(activity);
    }

    /**
     * Same list as addMainActivity.
     */
    public void addActivity(Activity activity) {
        addMainActivity(activity);
    }

    public void finishActivities() {
        finishMainActivities();
    }

    /**
     * Goes into otherActivities, so finishPayActivities also finishes anything added with
     * addOtherActivity.
     */
    public void addPayActivity(Activity activity) {
        addOtherActivity(activity);
    }

    public void finishPayActivities() {
        finishOtherActivities();
    }


    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;
        instance = this;
        //异步加载图片初始化
        x.Ext.init(this);
        Fresco.initialize(this);
        x.Ext.init(this);
        //极光推送初始化
        JPushInterface.setDebugMode(true);
        JPushInterface.init(this);
        // The alias is only set when a user id is saved; an id of "42" gives the alias "shop_42".
        if (!DateUtils.isEmpty(PrefsHelper.getId(this))) {
            JPushInterface.setAlias(this, "shop_" + PrefsHelper.getId(this), new TagAliasCallback() {
                @Override
                public void gotResult(int responseCode, String alias, Set<String> tags) {
                }
            });
        }


        //环信初始化
        String appKey = HelpDeskPreferenceUtils.getInstance(this).getSettingCustomerAppkey();
        // The key is set on EMChat before DemoHelper.init runs below.
        EMChat.getInstance().setAppkey(appKey);

        // 程序一开始启动就init
        DemoHelper.getInstance().init(appContext);
    }


    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Only requests a garbage collection; nothing is released here.
        System.gc();
    }

}
