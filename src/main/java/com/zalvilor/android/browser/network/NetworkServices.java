/*
 * Runs UpdateHandler requests on a scheduled pool of three threads through one shared instance.
 * submit either parks a handler in waitingQueue or puts it into readyQueue. It parks when
 * ConfigUtils.isConfigDue() is false and the handler asks to wait for a token. Otherwise it starts
 * a drain pass. The idle flag keeps at most one drain pass queued at a time. Each drained handler
 * is scheduled after its own delay, and goes through prepare, canUpdate, beforeRequest,
 * sendRequest and then one result callback. When a TokenHandler succeeds, tokenListener adds the
 * token to every parked handler and resubmits it.
 */
package com.zalvilor.android.browser.network;

import com.zalvilor.android.browser.Browser;
import com.zalvilor.android.browser.util.ConfigUtils;
import com.zalvilor.android.browser.util.log.Logger;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public final class NetworkServices implements Runnable {

    private static final String logTag = "NetworkServices";
    private static NetworkServices instance;

    private ConcurrentLinkedQueue<UpdateHandler> readyQueue =
            new ConcurrentLinkedQueue<UpdateHandler>();

    private ConcurrentLinkedQueue<UpdateHandler> waitingQueue =
            new ConcurrentLinkedQueue<UpdateHandler>();

    /**
     * Runs on the pool thread that handled the successful TokenHandler. Each parked handler gets
     * its tk parameter before being passed back through submit.
     */
    private TokenHandler.OnTokenGetListener tokenListener = new TokenHandler.OnTokenGetListener() {
        @Override
        public void onTokenGet() {
            Logger.debug("upgrade", "Exec cache handler after get token .  --> " + waitingQueue.size());
            for (UpdateHandler handler : waitingQueue) {
                handler.addTokenParam();
                submit(handler);
            }
            waitingQueue.clear();
        }
    };


    private final ScheduledExecutorService executor;
    /**
     * True means no drain pass is queued or running. Only the caller that flips it to false may
     * start one.
     */
    private AtomicBoolean idle;

    private NetworkServices() {
        executor = Executors.newScheduledThreadPool(3);
        idle = new AtomicBoolean(true);
    }

    /**
     * Creates the instance lazily on first use; every caller after that shares its queues and
     * thread pool.
     */
    public static NetworkServices getInstance() {
        if (instance == null) {
            instance = new NetworkServices();
        }
        return instance;
    }

    /**
     * Does nothing while ConfigUtils.isConfigDue() is true. A null handler is replaced by a new
     * TokenHandler built on the application context. TokenHandler never waits for a token, so it
     * always goes to readyQueue.
     */
    public void requestToken(TokenHandler handler) {
        if (!ConfigUtils.isConfigDue()) {
            if (handler == null) {
                handler = new TokenHandler(Browser.getContext());
            }
            submit(handler);
            Logger.debug("upgrade", "Send request of get token .");
        }
    }

    public void submit(UpdateHandler handler) {
        if (handler == null) {
            return;
        }

        // Handlers that need a token are held back until the token has been fetched
        if (!ConfigUtils.isConfigDue() && handler.shouldWaitForToken()) {
            Logger.debug("upgrade", "join wait execute ." + handler);
            waitingQueue.add(handler);
            return;
        }

        // The listener is attached on every submit, including retries, so a retried token request
        // still releases the parked handlers.
        if (handler instanceof TokenHandler) {
            TokenHandler tokenHandler = (TokenHandler) handler;
            tokenHandler.setOnTokenGetListener(tokenListener);
        }
        Logger.debug("upgrade", "now execute ." + handler);
        readyQueue.add(handler);
        // Only the submit that moves idle from true to false starts a drain pass. Concurrent
        // submits just enqueue and rely on that pass.
        if (idle.compareAndSet(true, false)) {
            executor.execute(this);
        }
    }

    @Override
    public void run() {
        while (true) {
            if (readyQueue.isEmpty()) {
                break;
            }

            UpdateHandler handler = readyQueue.poll();
            // schedule returns at once, so the pass only hands handlers to the pool. Up to three
            // requests then run concurrently, each after getDelay() milliseconds.
            executor.schedule(new UpdatorRunnable(handler), handler.getDelay(), TimeUnit.MILLISECONDS);
        }
        idle.set(true);
        // A handler added after the empty check above would otherwise wait for the next submit.
        if (!readyQueue.isEmpty() && idle.compareAndSet(true, false)) {
            executor.execute(this);
        }
    }

    /**
     * Runs one handler's lifecycle on a pool thread. If canUpdate is false, onCheckFail runs and
     * no request is sent. Any exception from beforeRequest, sendRequest or onUpdateSuccess leads
     * to onUpdateFail. So when onUpdateSuccess throws, both result callbacks run.
     */
    private class UpdatorRunnable implements Runnable {
        private UpdateHandler handler = null;

        public UpdatorRunnable(UpdateHandler hand) {
            this.handler = hand;
        }

        @Override
        public void run() {
            handler.prepare();

            if (handler.canUpdate()) {
                try {
                    handler.beforeRequest();
                    if (handler.sendRequest()) {
                        Logger.debug("network", "Curr ActionHandler update success :" + handler);
                        handler.onUpdateSuccess();
                    } else {
                        Logger.debug("network", "Curr ActionHandler update fail :" + handler);
                        handler.onUpdateFail();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    handler.onUpdateFail();
                    Logger.debug("network", "Curr ActionHandler update exception :" + handler);
                }
            } else {
                handler.onCheckFail();
            }
        }
    }
}
