/*
 * Lifecycle contract that ServiceProvider drives for every registered service.
 */
package com.welvitia.service;

public interface Service {

    void initialize();

    void uninitialize();
}
