package com.lanmeren.utils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Runs a task now and then every PERIOD_MS on a timer thread until paused. A TimerTask can be
 * scheduled only once, so each start schedules a fresh task that calls the given one.
 */
public class TimerSender {
    private static final long PERIOD_MS = 5000;
    private final TimerTask task;
    private Timer timer;

    public TimerSender(TimerTask task) {
        this.task = task;
    }

    /**
     * Does nothing while already running.
     */
    public synchronized void startTimer() {
        if (timer == null) {
            timer = new Timer("TimerSender", true);
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    task.run();
                }
            }, 0, PERIOD_MS);
        }
    }

    public synchronized void pause() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Runs the task now and starts the period again from here. Nothing is sent while paused.
     */
    public synchronized void send() {
        if (timer != null) {
            pause();
            startTimer();
        }
    }
}
