package com.welvitia.service.javascriptinterface;

import java.io.File;

/**
 * Interface d'écoute du JavascriptInterfaceService
 */

public interface JavascriptInterfaceServiceListener {

    /**
     * Appelé par le JavascriptInterfaceServiceImpl, à partir de
     * requestPermission(String permission).
     *
     * @return 0 si la permission est accordée, 2 si la demande est en attente,
     * toute autre valeur si elle est refusée
     */
    int requestPermission(String permission);

    /**
     * Demande de téléchargement
     *
     * @param ean
     */
    void onDownload(String ean);

    String onCapture();

    /**
     * Demande d'installation
     *
     * @param options
     */
    void onInstall(InstallOptions options);

    /**
     *
     * @param ean
     */
    void onAbort(String ean);

    void onUninstall(String bookId);

    /**
     * Demande d'installation depuis la carte SD
     */
    void onSdInstall();

    File onStartAudioRecording();

    boolean onCancelAudioRecording(String path);

    boolean onStopAudioRecording(String path);

    /**
     * Demande de remise à l'échelle de la vue
     */
    void onResetScale();

    /**
     * Le front a signalé son état de chargement
     */
    void onReadyStateChange(boolean isFrontLoaded);

}
