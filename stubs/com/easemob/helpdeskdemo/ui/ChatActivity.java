// Stand-in for the Easemob help-desk demo module (no registry serves it): the chat screen is
// never opened, so its running instance stays null.
package com.easemob.helpdeskdemo.ui;

import android.app.Activity;

public class ChatActivity extends Activity {
    public static ChatActivity activityInstance;
}
