/*
 * Marker interface tying this package to the generic Service contract, adding no methods.
 */
package com.welvitia.service.hermione;

import com.welvitia.service.Service;

interface HermioneService extends Service {

}
