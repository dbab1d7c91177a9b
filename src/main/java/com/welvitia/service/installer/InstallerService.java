package com.welvitia.service.installer;

import com.welvitia.service.Service;

/**
 * Declares nothing beyond the Service lifecycle.
 */
public interface InstallerService extends Service {
}
