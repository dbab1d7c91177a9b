package com.welvitia.v9.service.download;

import com.welvitia.v9.Service;

/**
 * Interface du service de téléchargement de fichiers.
 */
public interface DownloadService extends Service {
    /**
     * Statut inconnu.
     */
    static final int STATUS_UNKNOWN = 0;

    /**
     * Statut en attente.
     */
    static final int STATUS_PENDING = 1;

    /**
     * Statut téléchargement en cours.
     */
    static final int STATUS_RUNNING = 2;

    /**
     * Statut téléchargement en pause.
     */
    static final int STATUS_PAUSED = 4;

    /**
     * Statut téléchargement réussi.
     */
    static final int STATUS_SUCCESSFUL = 8;

    /**
     * Statut téléchargement échoué.
     */
    static final int STATUS_FAILED = 16;

    /**
     * Statut dépaquetage en cours.
     */
    static final int STATUS_UNZIPPING = 32;

    /**
     * Statut terminé.
     */
    static final int STATUS_COMPLETED = 64;

    /**
     * Type de téléchargement : données utilisateurs.
     */
    static final int TYPE_USER_DATA = 0;

    /**
     * Type de téléchargement : données livre (PDF, ...).
     */
    static final int TYPE_EPUB = 2;
    
    /**
     * Type de téléchargement : fichier simple.
     */
    static final int TYPE_DOWNLOAD = 4;

    /**
     * Ajoute un écouteur des événements du service de téléchargement.
     *
     * @param listener Ecouteur à ajouter.
     */
    void addListener(DownloadServiceListener listener);

    /**
     * Enlève un écouteur des événements du service de téléchargement.
     *
     * @param listener Ecouteur à enlever.
     */
    void removeListener(DownloadServiceListener listener);

    /**
     * Met en file d'attente une requête de téléchargement.
     *
     * @param request Requête.
     * @return Vrai si la requête a été mise en file d'attente, faux sinon.
     */
    boolean queue(DownloadRequest request);
    
    /**
     * Met en file d'attente le téléchargement d'un livre.
     *
     * @param ean Ean du livre.
     * @return Vrai si le téléchargement a été mis en file d'attente, faux sinon.
     */
    boolean queue(String ean);

    /**
     * Enlève de la file d'attente la requête de téléchargement ayant l'ean spécifié.
     *
     * @param ean Ean de la requête à enlever de la file d'attente.
     */
    void dequeue(String ean);

    /**
     * Retourne le statut du téléchargement ayant l'ean spécifié.
     *
     * @param ean Ean du téléchargement.
     * @return Le statut de téléchargement.
     */
    int getStatus(String ean);

    /**
     * Recherche les fichiers de données du livre ayant l'ean spécifié et, si besoin, les télécharge.
     *
     * @param ean                Ean du livre.
     * @param type               Type de fichier pour l'écoute.
     * @param password           Mot de passe permettant le dézippage du fichier.
     * @param progressCallback   Gère l'avancée du dézippage du fichier.
     * @return Vrai si les fichiers du livre ont été dépaquetés et faux sinon.
     */
    boolean updateData(String ean, int type, String password, DownloadProgressCallback progressCallback);
}
