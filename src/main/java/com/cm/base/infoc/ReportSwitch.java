package com.cm.base.infoc;

/**
 * Gates the activity-time report. On until the app turns it off.
 */
public final class ReportSwitch {

    private static volatile boolean enabled = true;

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean on) {
        enabled = on;
    }
}
