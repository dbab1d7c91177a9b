package com.welvitia.v9.service.download;

/**
 * Evénement de progression du téléchargement d'un fichier de livre.
 */
public class DownloadProgressEvent extends DownloadEvent {
    // Constants.

    public static final int TYPE_DOWNLOAD  = 0;
    public static final int TYPE_UNZIP   = 1;
    public static final int TYPE_RESOURCES = 2;

    // Fields.

    private final int type;

    private final double progress;

    /**
     * Vrai si alternatif et faux sinon.
     */
    private boolean alternative;

    // Constructor.

    /**
     * Constructeur.
     *
     * @param ean      EAN du livre téléchargé.
     * @param type     Type de l'événement.
     * @param progress Progression du téléchargement.
     */
    public DownloadProgressEvent(String ean, int type, double progress) {
        super(ean);
        // Progress is a fraction from 0 to 1 inclusive, e.g. 0.5 at half way; any value outside
        // that range throws.
        if ((progress < 0) | (progress > 1)) {
            throw new IllegalArgumentException("value");
        }

        // Type is not checked; any int is accepted.
        this.type = type;
        this.progress = progress;
    }

    // Properties.

    public int getType() {
        return this.type;
    }

    public double getProgress() {
        return this.progress;
    }

    /**
     * False unless setAlternative is called after construction.
     */
    public boolean isAlternative() {
        return this.alternative;
    }

    public void setAlternative(boolean alternative) {
        this.alternative = alternative;
    }
}
