/*
 * Keeps a tag-keyed registry of upgrade actions and runs the ones that are due. start and stop
 * delegate to a TimeAxis built once with this controller. runDueActions performs each due action
 * whose previous run has finished. Listeners are kept per action class and called by
 * notifyListeners, which actions can reach through the controller they are given;
 * BrowserRecommendUpgrade, for one, receives this.
 */
package com.zalvilor.android.browser.upgrade;

import android.text.TextUtils;

import com.zalvilor.android.browser.util.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class UpgradeController {

    private static UpgradeController instance;

    private TimeAxis timeAxis;

    /**
     * A concurrent map lets runDueActions iterate while actions are registered or cancelled,
     * without ConcurrentModificationException. The listeners map below is a plain HashMap keyed by
     * exact action class.
     */
    private Map<String, UpgradeAction> actions = new ConcurrentHashMap<String, UpgradeAction>();
    private Map<Class<? extends UpgradeAction>, List<UpgradeListener>> listeners = new HashMap<Class<? extends UpgradeAction>, List<UpgradeListener>>();

    private UpgradeController() {
    }

    public static final UpgradeController getInstance() {
        if (instance == null) {
            instance = new UpgradeController();
        }
        return instance;
    }

    public void start() {
        if (timeAxis == null) {
            timeAxis = new TimeAxis(this);
        }
        Logger.error("upgrade", " upgrade controller start ");
        timeAxis.start();
    }

    /**
     * 注册浏览器推荐升级任务
     */
    public boolean checkRecommend(){
        // Always returns true, even when the recommend tag was already registered and nothing
        // changed.
        scheduleRecommend();
        return true;
    }

    public void stop() {
        if (timeAxis != null) {
            timeAxis.stop();
        }
    }

    public void runDueActions() {
        Logger.error("upgrade", " upgrade count " + actions.size());

        Iterator<Map.Entry<String, UpgradeAction>> iterator = actions.entrySet().iterator();
        long now = System.currentTimeMillis();
        while (iterator.hasNext()) {
            Map.Entry<String, UpgradeAction> entry = iterator.next();
            UpgradeAction action = entry.getValue();

            long triggerTime = action.getTriggerTime();

            // There are three cases. A due, finished action is performed; a due action still
            // running is skipped this round; an action not yet due is only logged with its
            // remaining milliseconds, e.g. trigger 10000 and now 4000 logs Diff 6000. Performing
            // does not unregister an action; only cancelAction removes one.
            if (action.isDue()) {
                if (action.isFinished()) {
                    action.perform();
                } else {
                    Logger.debug("upgrade", " The current action is ignored , because the last unfinished : " + entry.getKey());
                }
                continue;
            }
            Logger.debug("upgrade", String.format("%s  Trigger Time / %d  , Curr Time / %d , Diff / %d", entry.getKey(), triggerTime, now, (triggerTime - now)));
        }
    }

    /**
     * An empty tag or null action throws RuntimeException. For a tag already present the earlier
     * action stays, and the new one is never given onRegister.
     */
    public void registerAction(String actionTag, AbsUpgradeAction action) {
        if (TextUtils.isEmpty(actionTag) || action == null) {
            throw new RuntimeException(" actionTag or action is null ! ");
        }

        if (!hasAction(actionTag)) {
            action.onRegister();
            actions.put(actionTag, action);
        }
    }

    public boolean hasAction(String actionTag) {
        return actions.containsKey(actionTag);
    }

    public void cancelAction(String actionTag) {
        // Removing before cancelling keeps later runDueActions passes from seeing the action.
        // cancel runs only if the tag was registered.
        UpgradeAction action = actions.remove(actionTag);
        if (action != null) {
            action.cancel();
        }
    }

    /**
     * Returns this so scheduling calls can be chained.
     */
    public UpgradeController scheduleConfigCheck() {
        if (!hasAction("com.zalvilor.android.browser.action.checkconfiguration")) {
            registerAction("com.zalvilor.android.browser.action.checkconfiguration", new ConfigUpgrade());
        }
        return this;
    }

    public void scheduleRecommend() {
        // A new BrowserRecommendUpgrade is built on every call but is dropped by registerAction
        // when the tag is already present.
        registerAction("com.zalvilor.android.browser.action.updaterecommend", new BrowserRecommendUpgrade(this));
    }

    public void cancelRecommend() {
        cancelAction("com.zalvilor.android.browser.action.updaterecommend");
    }

    public void notifyListeners(UpgradeAction action) {
        // The lookup uses the exact runtime class, so listeners added for a superclass are not
        // called for subclass actions.
        List<UpgradeListener> actionListeners = listeners.get(action.getClass());
        if (actionListeners == null) {
            return;
        }

        for (UpgradeListener actionListener : actionListeners) {
            actionListener.onUpgradeAction(action);
        }
    }

    public void addListener(Class<? extends UpgradeAction> actionClazz, UpgradeListener listener) {
        List<UpgradeListener> actionListeners = listeners.get(actionClazz);
        if (actionListeners == null) {
            actionListeners = new ArrayList<UpgradeListener>();
            listeners.put(actionClazz, actionListeners);
        }

        // Duplicates are kept, so a listener added twice is called twice per notification.
        actionListeners.add(listener);
    }

    public void removeListener(Class<? extends UpgradeAction> actionClazz) {
        // Drops every listener for that class at once.
        listeners.remove(actionClazz);
    }

    public static interface UpgradeListener {
        void onUpgradeAction(UpgradeAction action);
    }
}
