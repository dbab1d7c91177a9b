package com.welvitia.v9.service.hermione;

import com.welvitia.v9.Service;

/**
 * Marker service type with no members beyond Service.
 */
interface HermioneService extends Service {

}
