/*
 * Uses activity lifecycle callbacks to keep session state on the shared InfocClient singleton.
 * Resume stamps resumeTime and starts a new session id when more than 30 s have passed since the
 * last pause. Pause stamps pauseTime, reports a record holding both timestamps and the activity
 * name when reporting is enabled, and then posts a cache check. The other callbacks do nothing.
 */
package com.cm.base.infoc.base;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.os.Bundle;

import com.cm.base.infoc.ReportSwitch;
import com.cm.base.infoc.data.InfocRecord;
import com.cm.base.infoc.util.InfocLog;
import com.cm.base.infoc.util.SessionUtil;

public final class LifecycleTracker implements Application.ActivityLifecycleCallbacks {
    private long lastPauseTime;

    @Override
    public final void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public final void onActivityDestroyed(Activity activity) {
    }

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public final void onActivityStarted(Activity activity) {
    }

    @Override
    public final void onActivityStopped(Activity activity) {
    }

    @Override
    public final void onActivityResumed(Activity activity) {
        InfocLog.log(" onActivityResumed name:" + activity.getLocalClassName());
        InfocClient client = InfocClient.getInstance();
        InfocLog.log("======== onResume name:" + activity.getLocalClassName());
        client.resumeTime = System.currentTimeMillis();
        // More than 30 s since the last pause starts a new session.
        if (client.resumeTime - client.pauseTime > 30000L) {
            client.sessionId = SessionUtil.newSessionId();
            InfocLog.log("setSessionid:" + client.sessionId);
        }
    }

    @Override
    public final void onActivityPaused(Activity activity) {
        InfocLog.log(" onActivityPaused name:" + activity.getLocalClassName());
        lastPauseTime = System.currentTimeMillis();
        InfocClient client = InfocClient.getInstance();
        String localClassName = activity.getLocalClassName();
        InfocLog.log("======== onPause name:" + localClassName);
        // pauseTime is set before the record is built, so the record pairs this pause with the
        // most recent resume, which gives the time the activity was on screen.
        client.pauseTime = System.currentTimeMillis();
        if (ReportSwitch.isEnabled()) {
            ContentValues values = new ContentValues();
            values.put("resume_time", client.resumeTime);
            values.put("pause_time", client.pauseTime);
            values.put("activity_name", localClassName);
            InfocRecord record = new InfocRecord();
            record.type = 7;
            record.values = values;
            record.table = "86";
            client.report(record);
        }
        InfocLog.log("onPause 事件尝试检查缓存数据:" + localClassName);
        // The cache check is posted on every pause, whether or not reporting is enabled.
        client.post(new InfocClient.CheckCacheTask(client));
    }
}
