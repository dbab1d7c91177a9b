package com.welvitia.v9.service.download;

import com.welvitia.v9.utils.StringUtils;

/**
 * Classe de base des événements liés au téléchargement.
 */
public class DownloadEvent {
    // Fields.

    /**
     * EAN du livre.
     */
    private final String ean;

    // Constructor.

    /**
     * Constructeur.
     *
     * @param ean EAN du livre.
     */
    public DownloadEvent(String ean) {
        // EAN must be non-null and non-blank, so getEan never returns null or blank.
        if (StringUtils.isNullOrBlank(ean)) {
            throw new IllegalArgumentException("ean");
        }

        this.ean = ean;
    }

    // Properties.

    /**
     * Retourne l'EAN.
     *
     * @return L'EAN.
     */
    public String getEan() {
        return this.ean;
    }
}
