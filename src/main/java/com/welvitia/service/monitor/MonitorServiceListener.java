/*
 * Callbacks for connectivity events, invoked on the monitor's polling thread.
 */
package com.welvitia.service.monitor;

public interface MonitorServiceListener {
    void onConnectionChanged(int connectionType);
    void onConnectionLost();
}
