/*
 * Checks that the queue passes items to its listener in order on one worker thread and never
 * passes a null item. It also checks that the first items take at least three seconds to arrive.
 * After that worker ends when idle, a new worker delivers the next item without that wait.
 */
package com.cm.base.infoc.base;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class BackgroundQueueTest {

    @Test(timeout = 10000)
    public void consumesInOrderOnOneWorkerThatEndsWhenIdle() throws Exception {
        List<String> items = new CopyOnWriteArrayList<>();
        List<Thread> threads = new CopyOnWriteArrayList<>();
        BackgroundQueue.Builder<String> builder = new BackgroundQueue.Builder<>();
        builder.listener = item -> {
            items.add(item);
            threads.add(Thread.currentThread());
        };
        BackgroundQueue<String> queue = builder.build();
        // A 200 ms idle timeout lets the worker end soon after the queue empties, so the later
        // wait for a null consumerThread stays short.
        queue.idleTimeout = 200;
        long start = System.currentTimeMillis();
        queue.enqueue("a");
        queue.enqueue(null);
        queue.enqueue("b");
        while (items.size() < 2) Thread.sleep(10);
        assertTrue(System.currentTimeMillis() - start >= 3000);
        assertSame(threads.get(0), threads.get(1));

        while (queue.consumerThread != null) Thread.sleep(10);
        start = System.currentTimeMillis();
        queue.enqueue("c");
        while (items.size() < 3) Thread.sleep(10);
        assertTrue(System.currentTimeMillis() - start < 3000);
        assertEquals(Arrays.asList("a", "b", "c"), items);
        // A different thread here shows that the second enqueue started a new worker and did not
        // reuse the ended one.
        assertNotSame(threads.get(0), threads.get(2));
    }
}
