/*
 * Stores string preferences in the app's default shared preferences. It fetches the Android
 * context from ContextService on each call, so that service must be registered before put or get.
 */
package com.welvitia.service.preference;

import android.content.Context;
import android.preference.PreferenceManager;

import com.welvitia.service.Service;
import com.welvitia.service.ServiceProvider;
import com.welvitia.service.context.ContextService;

public class PreferenceServiceImpl implements PreferenceService, Service {

    @Override
    public void put(String key, String value) {

        Context context = ServiceProvider.get(ContextService.class).getContext();

        // A null value removes the key, so a later get returns null; commit writes synchronously.
        if (value == null) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().remove(key).commit();
        }
        else {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).commit();
        }
    }

    @Override
    public String get(String key) {

        Context context = ServiceProvider.get(ContextService.class).getContext();

        // Absent keys yield null.
        String value = PreferenceManager.getDefaultSharedPreferences(context).getString(key, null);

        return value;
    }

    @Override
    public void initialize() {
    }

    @Override
    public void uninitialize() {
    }
}
