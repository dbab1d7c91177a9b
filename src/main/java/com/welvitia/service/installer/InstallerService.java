/*
 * Declares installing, uninstalling, aborting and cleaning up epubs keyed by ean, and registering
 * listeners that receive progress, error and finish notifications.
 */
package com.welvitia.service.installer;

import com.welvitia.service.Service;
import com.welvitia.service.javascriptinterface.InstallOptions;

public interface InstallerService extends Service {

    void install(InstallOptions options);

    void uninstall(String ean);

    void cleanUp();

    void cleanUp(String ean);

    void abortInstall(String ean);

    void addListener(InstallerServiceListener listener);

    void removeListener(InstallerServiceListener listener);
}
