package com.zalvilor.android.browser.upgrade;

/**
 * A task that UpgradeController runs when it is due.
 */
public interface UpgradeAction {

    long getTriggerTime();

    boolean isDue();

    /**
     * False while the last run is still in progress.
     */
    boolean isFinished();

    void perform();

    void cancel();
}
