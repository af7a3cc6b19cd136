/*
 * Sends report records to a collection server over HTTP from one background queue. report stamps
 * the current session id on a record and queues its send. A record whose send fails is kept in
 * cache. CheckCacheTask tries the cached records again and drops each one that now succeeds.
 */
package com.cm.base.infoc.base;

import android.net.Uri;

import com.cm.base.infoc.data.InfocRecord;
import com.cm.base.infoc.util.InfocLog;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public final class InfocClient {

    private static final InfocClient instance = new InfocClient();

    /** The collection server's address, such as {@code http://host:port/}; set by the app. */
    public volatile String serverUrl;

    long resumeTime;

    long pauseTime;

    String sessionId;

    // Records not sent yet, touched only on the queue's worker.
    final List<InfocRecord> cache = new LinkedList<>();

    final BackgroundQueue<Runnable> queue;

    private InfocClient() {
        BackgroundQueue.Builder<Runnable> builder = new BackgroundQueue.Builder<>();
        // The queue's items are tasks, so its listener simply runs each one on the worker.
        builder.listener = Runnable::run;
        queue = builder.build();
    }

    public static InfocClient getInstance() {
        return instance;
    }

    public final void report(final InfocRecord record) {
        // The session id is read now, on the calling thread, not when the task runs, and the put
        // changes the caller's ContentValues.
        record.values.put("session_id", sessionId);
        post(() -> {
            if (!send(record)) cache.add(record);
        });
    }

    /** Runs {@code task} on the queue's worker. */
    public final void post(Runnable task) {
        queue.enqueue(task);
    }

    /**
     * Builds table, type and each value as encoded query pairs (for example table=86&type=7&...),
     * writes them as a POST body, and returns true only on HTTP 200. A null serverUrl makes new
     * URL throw MalformedURLException, an IOException, so the method returns false.
     */
    final boolean send(InfocRecord record) {
        Uri.Builder body = new Uri.Builder()
                .appendQueryParameter("table", record.table)
                .appendQueryParameter("type", String.valueOf(record.type));
        for (String key : record.values.keySet()) {
            body.appendQueryParameter(key, record.values.getAsString(key));
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl).openConnection();
            connection.setDoOutput(true);
            connection.getOutputStream().write(body.build().getEncodedQuery().getBytes("UTF-8"));
            return connection.getResponseCode() == 200;
        } catch (IOException e) {
            InfocLog.log("send failed: " + e);
            return false;
        }
    }

    /** Sends the cached records again, oldest first, and keeps those that still fail. */
    static final class CheckCacheTask implements Runnable {

        final InfocClient client;

        CheckCacheTask(InfocClient client) {
            this.client = client;
        }

        @Override
        public final void run() {
            for (Iterator<InfocRecord> it = client.cache.iterator(); it.hasNext(); ) {
                // Removing through the iterator keeps the order and leaves each record that fails
                // for the next run.
                if (client.send(it.next())) it.remove();
            }
        }
    }
}
