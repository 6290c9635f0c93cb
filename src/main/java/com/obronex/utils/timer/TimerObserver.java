/*
 * Called on the timer thread when a TimerWrapper timer expires.
 */
package com.obronex.utils.timer;

public interface TimerObserver {
    void handleTimerExpiryCB(Object data);
}
