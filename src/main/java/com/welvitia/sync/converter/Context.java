/*
 * Empty marker interface that fills the context type parameter of the converters and their
 * service.
 */
package com.welvitia.sync.converter;

public interface Context {

}
