package com.welvitia.v9.service.context;

import android.content.Context;

import com.welvitia.v9.Service;

/**
 * Interface du service gérant le contexte.
 */
public interface ContextService extends Service {
    /**
     * Retourne le contexte.
     *
     * @return Le contexte.
     */
    Context getContext();
}
