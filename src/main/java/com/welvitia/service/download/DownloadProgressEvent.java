/*
 * Adds a type code and a progress fraction to the EAN-carrying download event, plus an alternative
 * flag that is set only through its setter after construction.
 */
package com.welvitia.service.download;

public class DownloadProgressEvent extends DownloadEvent {

    public static final int TYPE_DOWNLOAD = 0;
    public static final int TYPE_UNZIP = 1;
    public static final int TYPE_RESOURCES = 2;

    private int type;
    private double progress;

    private boolean alternative;

    public DownloadProgressEvent(String ean, int type, double progress) {
        super(ean);

        // Progress must lie in 0.0 to 1.0 inclusive, so 1.0 passes while 1.01 or -0.1 throws.
        if (progress > 1.0 | progress < 0.0)
            throw new IllegalArgumentException("value");

        // Type is stored unchecked, so values beyond the three constants pass through.
        this.type = type;
        this.progress = progress;
    }

    /**
     * @return 0 = downloading, 1 = unzipping, 2 ebook and resources ready
     */
    public int getType() {
        return type;
    }

    /**
     * @return Progress between 0 and 1
     */
    public double getProgress() {
        return this.progress;
    }

    public boolean isAlternative() {
        return alternative;
    }

    public void setAlternative(boolean isAlternative) {
        this.alternative = isAlternative;
    }
}
