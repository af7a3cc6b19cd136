/*
 * Moves a Robolectric activity through pause and resume with a LifecycleTracker registered, and
 * checks what reaches a local HTTP server. It covers the activity-time record sent on pause, the
 * switch muting it, when the session id changes, and a record cached while no server URL is set
 * being sent later. drain waits until every task posted before it has run.
 */
package com.cm.base.infoc.base;

import static org.junit.Assert.*;

import android.app.Activity;

import com.cm.base.infoc.ReportSwitch;
import com.sun.net.httpserver.HttpServer;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;

import java.net.InetSocketAddress;
import java.util.Scanner;
import java.util.concurrent.*;

@RunWith(RobolectricTestRunner.class)
public class LifecycleTrackerTest {
    private final BlockingQueue<String> received = new LinkedBlockingQueue<>();
    private final InfocClient client = InfocClient.getInstance();
    private HttpServer server;
    private ActivityController<Activity> activity;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Only the first line of the body is read, and it holds the whole encoded query.
            received.add(new Scanner(exchange.getRequestBody()).nextLine());
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        client.serverUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        client.queue.startupDelay = false;
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new LifecycleTracker());
        activity = Robolectric.buildActivity(Activity.class).setup();
    }

    @After
    public void tearDown() throws Exception {
        // The client and the switch are shared statics, so the switch is reset and pending tasks
        // are drained before the next test runs.
        ReportSwitch.setEnabled(true);
        drain();
        server.stop(0);
    }

    private void drain() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        client.post(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    @Test
    public void pauseReportsActivityTimeUnlessSwitchedOff() throws Exception {
        activity.pause();
        assertEquals("table=86&type=7&activity_name=android.app.Activity&resume_time=" + client.resumeTime
                + "&pause_time=" + client.pauseTime + "&session_id=" + client.sessionId,
                received.poll(10, TimeUnit.SECONDS));
        ReportSwitch.setEnabled(false);
        activity.resume().pause();
        drain();
        assertNull(received.poll());
    }

    @Test
    public void newSessionOnlyAfterMoreThan30sAway() {
        String first = client.sessionId;
        activity.pause().resume();
        assertEquals(first, client.sessionId);
        activity.pause();
        // Moving the pause time back by 30001 ms fakes an absence just over 30 s without sleeping.
        client.pauseTime -= 30001;
        activity.resume();
        assertNotEquals(first, client.sessionId);
    }

    @Test
    public void recordKeptWhileServerDownIsSentOnLaterPause() throws Exception {
        String url = client.serverUrl;
        // With a null URL every send fails, so the record stays in the cache.
        client.serverUrl = null;
        activity.pause();
        drain();
        assertEquals(1, client.cache.size());
        // With the switch off, the later pause reports nothing new, so the single record that
        // arrives must be the cached one.
        ReportSwitch.setEnabled(false);
        client.serverUrl = url;
        activity.resume().pause();
        assertTrue(received.poll(10, TimeUnit.SECONDS).startsWith("table=86"));
        drain();
        assertTrue(client.cache.isEmpty());
    }
}
