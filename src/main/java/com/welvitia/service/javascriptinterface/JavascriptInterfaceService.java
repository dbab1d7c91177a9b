package com.welvitia.service.javascriptinterface;

import com.welvitia.service.Service;

/**
 * Service de "JavaScript Interface", permettant l'intégration hermione, avec
 * écouteurs.
 */

public interface JavascriptInterfaceService extends Service {

    /**
     * Ajoute un écouteur
     *
     * @param listener
     */
    void addListener(JavascriptInterfaceServiceListener listener);

    /**
     * Supprime un écouteur
     *
     * @param listener
     */
    void removeListener(JavascriptInterfaceServiceListener listener);

}
