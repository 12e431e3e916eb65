// Stand-in for the Easemob help-desk demo module (no registry serves it): the customer app key
// kept in the app's preferences.
package com.easemob.helpdeskdemo.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class HelpDeskPreferenceUtils {
    private static HelpDeskPreferenceUtils instance;
    private final SharedPreferences preferences;

    private HelpDeskPreferenceUtils(Context context) {
        preferences = context.getSharedPreferences("helpdesk", Context.MODE_PRIVATE);
    }

    public static synchronized HelpDeskPreferenceUtils getInstance(Context context) {
        if (instance == null) {
            instance = new HelpDeskPreferenceUtils(context.getApplicationContext());
        }
        return instance;
    }

    public String getSettingCustomerAppkey() {
        return preferences.getString("customer_appkey", "");
    }
}
