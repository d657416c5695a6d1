/*
 * Base for upgrade tasks. onRegister runs init, the UpgradeAction methods forward to the abstract
 * steps, and the trigger time comes from getNextUpdateTime.
 */
package com.zalvilor.android.browser.upgrade;

/**
 * Maps UpgradeAction onto the subclasses' steps: due = needsUpdate, finished = enabled (no request
 * in flight), perform = execute, cancel = reset.
 */
public abstract class AbsUpgradeAction implements UpgradeAction {

    /**
     * Package-visible and left null by the no-argument constructor; subclasses that rely on it
     * must be built with the other constructor.
     */
    UpgradeController controller;

    public AbsUpgradeAction() {
    }

    public AbsUpgradeAction(UpgradeController controller) {
        this.controller = controller;
    }

    public void onRegister() {
        init();
    }

    @Override
    public long getTriggerTime() {
        return getNextUpdateTime();
    }

    @Override
    public boolean isDue() {
        return needsUpdate();
    }

    @Override
    public boolean isFinished() {
        return isEnabled();
    }

    @Override
    public void perform() {
        execute();
    }

    @Override
    public void cancel() {
        reset();
    }

    public abstract void init();

    public abstract void execute();

    public abstract boolean needsUpdate();

    public abstract long getNextUpdateTime();

    public abstract boolean isEnabled();

    public abstract void reset();

    /**
     * Not called by this class; subclasses decide when to record the time.
     */
    public abstract void saveUpdateTime();
}
