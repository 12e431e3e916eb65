// Stand-in for the analytics agent SDK (no registry serves it): page hooks that record nothing.
package com.stats.agent;

import android.content.Context;

public class StatsAgent {
    public static void onPause(Context context) {
    }

    public static void onResume(Context context) {
    }
}
