/*
 * Wraps a Play services GoogleApiClient object and drives it through reflection. Builder creates
 * the Play builder, hands it dynamic proxies that forward Play callbacks to the local
 * ConnectionCallbacks and OnConnectionFailedListener, adds an API object and wraps the built
 * client. Each Method handle is looked up on first use and cached in a field of that wrapper or
 * builder. Reflective failures are printed and swallowed: isConnected then answers false, build
 * answers null, and the other calls do nothing.
 */
package com.zalvilor.android.browser.location.googleplay;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Proxy of
 * {@link com.google.android.gms.common.api.GoogleApiClient}
 */
class GoogleApiClient {
    /**
     * The raw Play client object; every wrapper call is invoked on it.
     */
    private Object client;
    /**
     * Read from the holder when each wrapper is created; null if the Play classes failed to load.
     */
    private Class<?> clientClass = GoogleClassHolder.getInstance().getGoogleApiClientClass();
    private Method isConnectedMethod;
    private Method connectMethod;
    private Method disconnectMethod;
    private Method reconnectMethod;

    public GoogleApiClient(Object client) {
        this.client = client;
    }

    public Object getClient() {
        return client;
    }

    /**
     * Any reflective failure reads as not connected, so the provider takes its queue-and-connect
     * path instead.
     */
    public boolean isConnected() {
        try {
            if (isConnectedMethod == null) {
                isConnectedMethod = clientClass.getMethod("isConnected");
            }
            return (boolean) isConnectedMethod.invoke(client);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns as soon as the invoke does; the outcome arrives later through the proxies that
     * Builder registered.
     */
    public void connect() {
        try {
            if (connectMethod == null) {
                connectMethod = clientClass.getMethod("connect");
            }
            connectMethod.invoke(client);
        } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    public void disconnect() {
        try {
            if (disconnectMethod == null) {
                disconnectMethod = clientClass.getMethod("disconnect");
            }
            disconnectMethod.invoke(client);
        } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    public void reconnect() {
        try {
            if (reconnectMethod == null) {
                reconnectMethod = clientClass.getMethod("reconnect");
            }
            reconnectMethod.invoke(client);
        } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Local mirror of the Play ConnectionCallbacks; Builder's proxy passes onConnected and
     * onConnectionSuspended calls through to an implementation of it.
     */
    interface ConnectionCallbacks {
        int CAUSE_SERVICE_DISCONNECTED = 1;
        int CAUSE_NETWORK_LOST = 2;

        void onConnected(@Nullable Bundle bundle);
        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(@NonNull ConnectionResult connectionResult);
    }

    /**
     * Each Builder wraps one Play builder created in the constructor; the add methods return this
     * so calls chain, and build wraps the result.
     */
    static class Builder {
        private Class<?> builderClass = GoogleClassHolder.getInstance().getBuilderClass();
        private Class<?> connectionCallbacksClass = GoogleClassHolder.getInstance().getConnectionCallbacksClass();
        private Class<?> onConnectionFailedListenerClass = GoogleClassHolder.getInstance().getOnConnectionFailedListenerClass();
        private Constructor builderConstructor;
        private Method addOnConnectionFailedListenerMethod;
        private Method addApiMethod;
        private Method buildMethod;
        private Object builder;

        /**
         * If the Play builder cannot be constructed, builder stays null and the later invoke calls
         * on it throw NullPointerException, which their catches do not cover.
         */
        public Builder(Context context) {
            try {
                if (builderConstructor == null) {
                    builderConstructor = builderClass.getConstructor(Context.class);
                }
                builder = builderConstructor.newInstance(context);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Wraps the local callbacks in a proxy implementing the Play ConnectionCallbacks
         * interface, created in that interface's class loader, and registers it. Unlike the other
         * add methods, this one looks up its Method again on each call.
         */
        public Builder addConnectionCallbacks(ConnectionCallbacks connectionCallbacks) {
            try {
                builderClass.getMethod("addConnectionCallbacks", connectionCallbacksClass)
                        .invoke(builder, createConnectionCallbacksProxy(connectionCallbacksClass.getClassLoader(), connectionCallbacksClass, connectionCallbacks));
            } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
                e.printStackTrace();
            }
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener onConnectionFailedListener) {
            try {
                if (addOnConnectionFailedListenerMethod == null) {
                    addOnConnectionFailedListenerMethod = builderClass.getMethod("addOnConnectionFailedListener", onConnectionFailedListenerClass);
                }
                Object proxy = createOnConnectionFailedListenerProxy(onConnectionFailedListenerClass.getClassLoader(), onConnectionFailedListenerClass, onConnectionFailedListener);
                addOnConnectionFailedListenerMethod.invoke(builder, proxy);
            } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
                e.printStackTrace();
            }
            return this;
        }

        /**
         * The addApi Method is found by the argument's runtime class and cached after the first
         * call. A null api throws NullPointerException out of this method, since only reflective
         * exceptions are caught.
         */
        public Builder addApi(Object api) {
            try {
                if (addApiMethod == null) {
                    addApiMethod = builderClass.getMethod("addApi", api.getClass());
                }
                addApiMethod.invoke(builder, api);
            } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
                e.printStackTrace();
            }
            return this;
        }

        /**
         * Returns null on a reflective failure, so the caller's client field can end up null.
         */
        public GoogleApiClient build() {
            try {
                if (buildMethod == null) {
                    buildMethod = builderClass.getMethod("build");
                }
                return new GoogleApiClient(buildMethod.invoke(builder));
            } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Dispatches by method name only; any call on the proxy whose name matches neither
         * callback, such as an Object method, returns null without reaching the wrapped object.
         */
        static class ConnectionCallbacksHandler implements InvocationHandler {
            private ConnectionCallbacks connectionCallbacksObject;

            public ConnectionCallbacksHandler(ConnectionCallbacks connectionCallbacksObject) {
                this.connectionCallbacksObject = connectionCallbacksObject;
            }

            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                if ("onConnected".equals(method.getName())) {
                    connectionCallbacksObject.onConnected((Bundle) args[0]);
                }
                if ("onConnectionSuspended".equals(method.getName())) {
                    // The boxed Integer cause is unboxed by the cast and passed on unchanged.
                    connectionCallbacksObject.onConnectionSuspended((int) args[0]);
                }
                return null;
            }
        }

        /**
         * Turns each Play onConnectionFailed call into one on the local listener, first wrapping
         * the raw result with toConnectionResult.
         */
        public static class OnConnectionFailedListenerHandler implements InvocationHandler {
            private OnConnectionFailedListener onConnectionFailedListenerObject;

            public OnConnectionFailedListenerHandler(OnConnectionFailedListener onConnectionFailedListenerObject) {
                this.onConnectionFailedListenerObject = onConnectionFailedListenerObject;
            }

            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                if ("onConnectionFailed".equals(method.getName())) {
                    onConnectionFailedListenerObject.onConnectionFailed(toConnectionResult(args[0]));
                }
                return null;
            }
        }

        /**
         * Both factories build a proxy for exactly one interface, clazz, which must be loadable by
         * classLoader; Builder passes the Play interface and its own loader.
         */
        public static Object createConnectionCallbacksProxy(ClassLoader classLoader, Class clazz, ConnectionCallbacks object) {
            return Proxy.newProxyInstance(classLoader, new Class[]{clazz}, new ConnectionCallbacksHandler(object));
        }

        public static Object createOnConnectionFailedListenerProxy(ClassLoader classLoader, Class clazz, OnConnectionFailedListener object) {
            return Proxy.newProxyInstance(classLoader, new Class[]{clazz}, new OnConnectionFailedListenerHandler(object));
        }

        /**
         * Proxy accepts only interfaces, so the local ConnectionResult type must be one; each call
         * on the result goes to ConnectionResultHandler.
         */
        public static ConnectionResult toConnectionResult(Object object) {
            return (ConnectionResult) Proxy.newProxyInstance(
                ConnectionResult.class.getClassLoader(),
                new Class[]{ConnectionResult.class},
                new ConnectionResultHandler(object));
        }

        /**
         * Forwards every call on the local ConnectionResult proxy to the public Play
         * ConnectionResult method with the same name and parameter types, returning its result. A
         * method missing on the Play class makes the proxy call throw.
         */
        static class ConnectionResultHandler implements InvocationHandler {
            private Object connectionResultObject;
            public ConnectionResultHandler(Object connectionResultObject) {
                this.connectionResultObject = connectionResultObject;
            }

            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                // Looked up again on every call; nothing here is cached.
                Class<?> connectionResultClass = GoogleClassHolder.getInstance().getConnectionResultClass();
                Method m = connectionResultClass.getMethod(method.getName(), method.getParameterTypes());
                return m.invoke(connectionResultObject, args);
            }
        }
    }
}
