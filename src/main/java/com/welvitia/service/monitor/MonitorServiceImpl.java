/*
 * Polls network availability on a background thread every 30 seconds and notifies listeners when
 * connectivity is gained or lost. initialize sets the started flag and spawns the worker. When a
 * poll differs from the cached connected flag, the worker calls setConnected, which stores the
 * type and fires the matching event on the worker thread. uninitialize only clears the flag, so
 * the worker stops after its current sleep.
 */
package com.welvitia.service.monitor;

import android.content.Context;

import com.welvitia.service.ServiceProvider;
import com.welvitia.service.context.ContextService;
import com.dralavio.utils.ConnectionUtils;
import com.welvitia.utils.ThreadUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MonitorServiceImpl implements MonitorService {

    /**
     * Copy-on-write, so the worker can iterate while other threads add or remove listeners.
     */
    private final List<MonitorServiceListener> listeners = new CopyOnWriteArrayList<>();

    /** The thread that currently owns the check loop. Any other worker thread exits. */
    private volatile Thread workerThread;

    private boolean connected = false;

    /**
     * Starts at -1, which is no type code, so the first setConnected call always fires an event.
     */
    private int connectionType = -1;

    @Override
    public void initialize() {
        setStarted(true);
        startBackgroundCheck();
    }

    @Override
    public void uninitialize() {
        setStarted(false);
    }

    @Override
    public void addListener(MonitorServiceListener listener) {
        if (listener == null)
            throw new IllegalArgumentException("listener");

        // Duplicates are ignored, so a listener registered twice is notified once per event.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void removeListener(MonitorServiceListener listener) {
        if (listener == null)
            throw new IllegalArgumentException("listener");

        listeners.remove(listener);
    }

    /**
     * Iterates a snapshot of the list. Listeners added or removed during iteration take effect on
     * the next event.
     */
    private void fireOnConnectionChanged(int connectionType) {
        for (MonitorServiceListener listener : listeners) {
            listener.onConnectionChanged(connectionType);
        }
    }

    private void fireOnConnectionLost() {
        for (MonitorServiceListener listener : listeners) {
            listener.onConnectionLost();
        }
    }

    private boolean started = false;

    /*package*/ synchronized boolean isStarted() {
        return started;
    }

    /*package*/ synchronized void setStarted(boolean started) {
        this.started = started;
    }

    /*package*/ void setConnected(int networkType) {

        // Only a different type fires an event: going from -1 to WIFI fires
        // onConnectionChanged(1), and a repeated WIFI then fires nothing.
        if (this.connectionType != networkType) {
            this.connectionType = networkType;

            if (connectionType == CONNECTION_TYPE_NONE) {
                connected = false;
                fireOnConnectionLost();
            }
            else {
                connected = true;
                fireOnConnectionChanged(connectionType);
            }
        }
    }

    /*package*/ synchronized boolean isConnected() {
        return connected;
    }

    /*package*/ void startBackgroundCheck() {
        // Publishing the new thread as workerThread makes any earlier worker leave its loop at its
        // next condition check.
        Thread thread = new Thread(worker);
        workerThread = thread;
        thread.start();
    }

    Runnable worker = new Runnable() {

        @Override
        public void run() {

            while(isStarted() && Thread.currentThread() == workerThread) {
                Context context = ServiceProvider.get(ContextService.class).getContext();
                boolean connected = ConnectionUtils.isNetworkAvailable(context);
                // The Wi-Fi test runs only when availability differs from the cached flag, so a
                // switch between Wi-Fi and cellular while connected is not reported. With no
                // network on the first pass nothing fires, since connected starts false.
                if (connected != isConnected()) {
                    if (connected == false) {
                        setConnected(CONNECTION_TYPE_NONE);
                    } else {
                        boolean wifi = ConnectionUtils.isWifi(context);
                        setConnected(wifi ? CONNECTION_TYPE_WIFI : CONNECTION_TYPE_CELLPHONE);
                    }
                }

                ThreadUtils.sleep(30000L);
            }
        }
    };
}
