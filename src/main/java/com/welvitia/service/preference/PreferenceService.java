/*
 * Contract for storing and reading string preferences by key.
 */
package com.welvitia.service.preference;

import com.welvitia.service.Service;

public interface PreferenceService extends Service {
    void put(String key, String value);
    String get(String key);
}
