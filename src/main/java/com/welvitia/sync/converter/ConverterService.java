/*
 * Converter service specialised to the empty Context; it adds nothing beyond what it inherits.
 */
package com.welvitia.sync.converter;

import com.welvitia.reader.annotations.converter.AbstractConverterService;

public class ConverterService extends AbstractConverterService<Context>{

    public ConverterService() {
        super();
    }

}
