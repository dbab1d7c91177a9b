package com.welvitia.v9.service.download;

import java.io.File;

/**
 * Callback d'informations de progression.
 */
public interface DownloadProgressCallback {
    /**
     * Type de données : téléchargement du fichier.
     */
    public static final int TYPE_DOWNLOAD = 0;
    /**
     * Type de données : dépaquetage du fichier de données.
     */
    public static final int TYPE_EXTRACT  = 1;

    /**
     * Fonction de rappel de changement de progression.
     *
     * @param type     Type de données
     * @param progress Pourcentage de progression.
     * @param ean      Code ean du contenu du livre.
     */
    void onProgressChanged(int type, double progress, String ean);

    /**
     * Fonction de rappel de fin de dépaquetage de livre.
     *
     * @param ean    EAN du livre.
     * @param folder Dossier contenant les fichiers dépaquetés.
     */
    void onSuccess(String ean, File folder);

    /**
     * Erreur lors du dépaquetage du livre.
     *
     * @param e Erreur.
     */
    void onError(int e);
}
