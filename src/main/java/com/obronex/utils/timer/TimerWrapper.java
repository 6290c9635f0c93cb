/*
 * Process-wide one-shot timers that run on a single daemon scheduler thread. Expiry callbacks
 * therefore run one at a time on that thread, and a slow observer delays the others. startTimer
 * returns a fresh integer handle, and the map of pending futures lets stopTimer cancel by handle.
 * An expired timer removes itself before calling its observer, so stopping it afterwards does
 * nothing.
 */
package com.obronex.utils.timer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One-shot timers in seconds; an expired timer calls its observer with its data.
 */
public class TimerWrapper {
    private static final TimerWrapper INSTANCE = new TimerWrapper();
    private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "TimerWrapper");
        thread.setDaemon(true);
        return thread;
    });
    private final Map<Integer, ScheduledFuture<?>> timers = new ConcurrentHashMap<>();
    private final AtomicInteger next = new AtomicInteger();

    public static TimerWrapper getInstance() {
        return INSTANCE;
    }

    public int startTimer(int timeoutSeconds, Object data, TimerObserver observer) {
        int handle = next.incrementAndGet();
        timers.put(handle, scheduler.schedule(() -> {
            timers.remove(handle);
            observer.handleTimerExpiryCB(data);
        }, timeoutSeconds, TimeUnit.SECONDS));
        return handle;
    }

    public void stopTimer(int handle) {
        ScheduledFuture<?> timer = timers.remove(handle);
        // cancel(false) does not interrupt an observer that is already running.
        if (timer != null) timer.cancel(false);
    }
}
