/*
 * Keeps one static registry of services keyed by class simple name. register stores a service, get
 * returns it through an unchecked cast, and initialize and uninitialize call through to every
 * entry.
 */
package com.welvitia.service;

import java.util.HashMap;
import java.util.Map;

public class ServiceProvider {

    static HashMap<String, Service> services = new HashMap<>();

    public static void register( Class c, Service service ) {
        // A later registration under the same simple name replaces the earlier one.
        services.put( c.getSimpleName(), service );
    }

    public static <T> T get( Class<T> c ) {

        String id = c.getSimpleName();
        if ( services.containsKey( id ) )
            return ( T ) services.get( id );

        // Unregistered classes yield null.
        return null;
    }

    public static boolean isInitialized() {
        // True once anything is registered, whether or not initialize has run.
        return ( services.size() > 0 );
    }

    public static void initialize() {

        for ( Map.Entry<String, Service> service : services.entrySet() ) {
            service.getValue().initialize();
        }
    }

    public static void uninitialize() {

        for ( Map.Entry<String, Service> service : services.entrySet() ) {
            service.getValue().uninitialize();
        }
    }
}
