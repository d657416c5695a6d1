/*
 * Runs the controller's due actions once on a single background thread, ten seconds after start.
 * The task is scheduled at a fixed rate, but it calls stop after its first run and shuts the
 * executor down. A later start builds a new executor, and the running flag keeps start from
 * scheduling twice while a run is pending.
 */
package com.zalvilor.android.browser.upgrade;

import com.zalvilor.android.browser.util.log.Logger;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class TimeAxis {

    /**
     * One day in seconds, 86,400.
     */
    private static final int DEFAULT_PERIOD_SECONDS = 60 * 60 * 24;

    private static final int INITIAL_DELAY_SECONDS = 10;

    private AtomicBoolean running = new AtomicBoolean(false);

    private ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();

    private UpgradeController controller;

    private int periodSeconds;

    private Runnable task = new Runnable() {
        @Override
        public void run() {
            Logger.debug("upgrade", " TimeAxis toggle ");
            controller.runDueActions();
            stop();
        }
    };

    TimeAxis(int periodSeconds, UpgradeController controller) {
        this.periodSeconds = periodSeconds;
        this.controller = controller;
    }

    TimeAxis(UpgradeController controller) {
        this(DEFAULT_PERIOD_SECONDS, controller);
    }

    public void start() {
        if (running.get()) {
            return;
        }
        // A shut-down executor rejects new tasks, so it is replaced before scheduling.
        if (executor.isShutdown()) {
            executor = Executors.newSingleThreadScheduledExecutor();
        }
        executor.scheduleAtFixedRate(task, INITIAL_DELAY_SECONDS, periodSeconds, TimeUnit.SECONDS);
        running.set(true);
    }

    public void stop() {
        Logger.debug("upgrade", " Task thread shutdown .");
        executor.shutdown();
        running.set(false);
    }


}
