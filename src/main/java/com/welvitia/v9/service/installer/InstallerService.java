/*
 * Service contract for fetching, removing, aborting and wiping per-EAN book installs, with
 * listeners registered to hear progress, errors and completion.
 */
package com.welvitia.v9.service.installer;

import com.welvitia.v9.Service;
import com.welvitia.v9.service.javascriptinterface.InstallOptions;

public interface InstallerService extends Service
{
    void install(InstallOptions options);

    void uninstall(String ean);

    void cleanUp();

    void cleanUp(String ean);

    void abortInstall(String ean);

    void addListener(InstallerServiceListener listener);

    void removeListener(InstallerServiceListener listener);
}
