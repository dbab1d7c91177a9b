/*
 * Mutable bus event carrying the short preferences summary that loadSyncInfo receives from the
 * server.
 */
package com.welvitia.sync.network.event;

import com.welvitia.sync.model.ShortUserPreferencesEntity;

public class SyncInfoLoadedEvent {
    /**
     * Taken from the short response's jsonContainer.
     */
    private ShortUserPreferencesEntity userPreferences;

    public SyncInfoLoadedEvent(ShortUserPreferencesEntity userPreferences) {
        this.userPreferences = userPreferences;
    }

    public ShortUserPreferencesEntity getUserPreferences() {
        return userPreferences;
    }

    public void setUserPreferences(ShortUserPreferencesEntity userPreferences) {
        this.userPreferences = userPreferences;
    }
}
