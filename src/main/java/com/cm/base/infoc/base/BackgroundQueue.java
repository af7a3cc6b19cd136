/*
 * Delivers queued items, one at a time and in order, to a listener on a worker thread that is
 * started only when needed. enqueue adds an item under the queue's monitor, starts a worker if
 * none is running, and notifies it. The worker waits 3 s only the first time, then loops: it waits
 * on an empty queue, takes one item under the lock, and calls the listener outside the lock. The
 * queue monitor guards both the queue and consumerThread, and the worker clears consumerThread
 * itself when it exits.
 */
package com.cm.base.infoc.base;

import com.cm.base.infoc.util.InfocLog;

import java.util.LinkedList;
import java.util.Queue;

/**
 * Queue whose items are handed one by one to a {@link Consumer} on a worker thread.
 * The worker ends once the queue stays empty for {@code idleTimeout} milliseconds.
 */
public final class BackgroundQueue<E> {

    /**
     * Milliseconds the worker waits on an empty queue before exiting, so 17000 means a 17 s idle
     * period.
     */
    int idleTimeout = 17000;

    boolean startupDelay = true;

    /**
     * Null means no worker is running, so the next enqueue starts one.
     */
    Thread consumerThread = null;

    final Queue<E> queue = new LinkedList<>();

    final Consumer<E> listener;

    private BackgroundQueue(Builder<E> builder) {
        listener = builder.listener;
    }

    /**
     * Enqueue an {@code item} for consuming.
     *
     * @param item The item to enqueue.
     */
    public final void enqueue(E item) {
        // A null item is dropped without touching the queue or starting a worker.
        if (item == null) return;

        synchronized (queue) {

            queue.offer(item);
            // The worker sets this field to null only while holding the same lock, so an item
            // added here is either taken by the running worker or triggers a new one.
            if (consumerThread == null) {
                consumerThread = new Thread() {
                    @Override
                    public final void run() {
                        InfocLog.log("创建消费队列线程");
                        E item;
                        // Only the first worker waits before consuming.
                        if (startupDelay) {
                            startupDelay = false;
                            try {
                                sleep(3000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        while (true) {
                            synchronized (queue) {
                                // The wait releases the lock so enqueue can add and notify, and
                                // there is one recheck afterwards. An empty queue after waking, or
                                // an interrupt, ends the worker.
                                if (queue.isEmpty()) try {
                                    queue.wait(idleTimeout);
                                    if (queue.isEmpty()) {
                                        consumerThread = null;
                                        break;
                                    }
                                } catch (InterruptedException ignored) {
                                    consumerThread = null;
                                    break;
                                }
                                // The item is taken inside the lock, but onConsume runs outside
                                // it, so enqueue is never blocked by a slow consumer.
                                item = queue.poll();
                            }
                            // With no listener, items are taken and discarded.
                            if (listener != null) listener.onConsume(item);
                        }
                    }
                };
                consumerThread.start();
            }
            // Wakes a worker blocked in wait; with no waiter this has no effect.
            queue.notify();
        }
    }

    public interface Consumer<E> {
        /**
         * @see BackgroundQueue#enqueue
         */
        void onConsume(E item);
    }

    /**
     * Only the listener is passed on, so built queues keep the default idle timeout and startup
     * delay.
     */
    static final class Builder<E> {

        Consumer<E> listener = null;

        BackgroundQueue<E> build() {
            return new BackgroundQueue<>(this);
        }
    }
}
