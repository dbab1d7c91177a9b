/*
 * Service contract for network monitoring: connection type codes and listener registration for
 * change events.
 */
package com.welvitia.service.monitor;

import com.welvitia.service.Service;

public interface MonitorService extends Service {

    int CONNECTION_TYPE_NONE = 0;
    int CONNECTION_TYPE_WIFI = 1;
    int CONNECTION_TYPE_CELLPHONE = 2;

    void addListener(MonitorServiceListener listener);
    void removeListener(MonitorServiceListener listener);
}
