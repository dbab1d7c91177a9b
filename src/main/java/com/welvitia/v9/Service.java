/*
 * Contract for services with a setup call and a teardown call.
 */
package com.welvitia.v9;

public interface Service
{
	public void initialize();
	public void uninitialize();
}
