/*
 * Contract for recording usage events against an ean and uploading stored statistics; the event
 * code selects which counter changes.
 */
package com.welvitia.v9.service.statistics;

import com.welvitia.v9.Service;

public interface StatisticsService extends Service {

    int EVENT_DOWNLOAD = 0;
    int EVENT_INSTALL = 1;
    int EVENT_UNINSTALL = 2;
    int EVENT_INSTALL_OR_DOWNLOAD_FAILED = 3;
    int EVENT_VIEW_CONNECTED = 4;
    int EVENT_VIEW_DISCONNECTED= 5;

    void recordEvent(int event, String ean);

    void submit();

}
