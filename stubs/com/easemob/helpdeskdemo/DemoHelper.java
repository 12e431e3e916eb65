// Stand-in for the Easemob help-desk demo module (no registry serves it): keeps the activity
// stack; the notifier shows nothing and logout has no server to tell.
package com.easemob.helpdeskdemo;

import android.app.Activity;
import android.content.Context;

import com.easemob.chat.EMMessage;

import java.util.ArrayList;
import java.util.List;

public class DemoHelper {
    private static final DemoHelper INSTANCE = new DemoHelper();
    private final List<Activity> activities = new ArrayList<Activity>();
    private final Notifier notifier = new Notifier();

    public static DemoHelper getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
    }

    public void logout(boolean unbindDeviceToken, Object callback) {
    }

    public Notifier getNotifier() {
        return notifier;
    }

    public void pushActivity(Activity activity) {
        if (!activities.contains(activity)) {
            activities.add(0, activity);
        }
    }

    public void popActivity(Activity activity) {
        activities.remove(activity);
    }

    public static class Notifier {
        public void onNewMsg(EMMessage message) {
        }

        public void onNewMesg(List<EMMessage> messages) {
        }
    }
}
