package com.welvitia.v9.service.download;

import android.content.Context;

import com.welvitia.v9.ServiceProvider;
import com.welvitia.v9.service.context.ContextService;
import com.welvitia.v9.utils.StringUtils;
import com.welvitia.hereaderepubv2.R;

import java.io.File;
import java.util.Random;

/**
 * Requête de téléchargement d'un fichier.
 */
public class DownloadRequest {
    // Fields.

    /**
     * Code ean du téléchargement.
     */
    private final String ean;
    /**
     * Url de téléchargement.
     */
    private       String url;
    /**
     * Titre du téléchargement.
     */
    private       String title;
    /**
     * Chemin final du fichier téléchargé.
     */
    private final String destFilePath;

    /**
     * Suffixe aléatoire ajouté au chemin final du fichier téléchargé.
     */
    private String randomString;
    
    /**
     * Source du fichier.
     */
    private File sourceFile;

    // Constructor.

    /**
     * Constructeur.
     *
     * @param ean          Code ean du téléchargement.
     * @param url          Url de téléchargement.
     * @param destFilePath Chemin final du fichier téléchargé.
     */
    public DownloadRequest(String ean, String url, String destFilePath) {
        // Each request draws a suffix from 0 to 99999, appended with no separator, e.g.
        // "/books/a.zip" plus 4217 gives "/books/a.zip4217".
        randomString=String.valueOf(new Random().nextInt(100000));

        // No argument is checked, and sourceFile stays null, so isDownloadEmulatedromSdCard
        // returns false.
        this.ean = ean;
        this.url = url;
        this.destFilePath = destFilePath;
    }

    /**
     * Constructeur.
     *
     * @param ean          Code ean du téléchargement.
     * @param url          Url de téléchargement.
     * @param title        Titre du téléchargement.
     * @param destFilePath Chemin final du fichier téléchargé.
     */
    public DownloadRequest(String ean, String title, String url, String destFilePath) {
        randomString=String.valueOf(new Random().nextInt(100000));

        this.ean = ean;
        this.title = title;
        this.url = url;
        this.destFilePath = destFilePath;
    }


    /**
     * Constructeur.
     *
     * @param ean          Code ean du téléchargement.
     * @param sourceFile   Source du fichier à copier
     * @param destFilePath Chemin final du fichier téléchargé.
     */
    public DownloadRequest(String ean, File sourceFile, String destFilePath) {
        // The url stays null here; every constructor draws its own suffix.
        randomString=String.valueOf(new Random().nextInt(100000));
        this.ean = ean;
        this.sourceFile = sourceFile;
        this.destFilePath = destFilePath;
    }

    /**
     * Constructeur.
     *
     * @param ean          Code ean du téléchargement.
     * @param title        Titre du téléchargement.
     * @param sourceFile   Source du fichier à copier
     * @param destFilePath Chemin final du fichier téléchargé.
     */
    public DownloadRequest(String ean, String title, File sourceFile, String destFilePath) {
        randomString=String.valueOf(new Random().nextInt(100000));
        this.ean = ean;
        this.title = title;
        this.sourceFile = sourceFile;
        this.destFilePath = destFilePath;
    }
    // Properties.

    /**
     * Retourne le code ean du téléchargement.
     *
     * @return Le code ean du téléchargement.
     */
    public String getEan() {
        return this.ean;
    }

    /**
     * Retourne l'url de téléchargement.
     *
     * @return L'url de téléchargement.
     */
    public String getUrl() {
        return this.url;
    }
    
    /**
     * Retourne la source de téléchargement.
     *
     * @return La source de téléchargement.
     */
    public File getSourceFile(){
    	return sourceFile;
    }

    /**
     * True only when a source file was given and it exists at the time of the call.
     */
    public boolean isDownloadEmulatedromSdCard(){
    	return sourceFile != null && sourceFile.exists();
    }

    /**
     * Retourne le chemin final du fichier téléchargé.
     *
     * @return Le chemin final du fichier téléchargé.
     */
    public String getDestFilePath() {
        // The suffix is fixed per instance, so this path and getDestFile always agree; two
        // requests for the same path usually differ.
        return this.destFilePath+randomString;
    }

    /**
     * Retourne le titre. Si aucun titre n'a été spécifié, le nom de l'application et le code ean sont utilisés.
     *
     * @return Le titre.
     */
    public String getTitle() {
        if (StringUtils.isSet(this.title)) {
            return this.title;
        }

        // Fallback title: the app name, a space, then the EAN.
        return getAppName() + " " + this.ean;
    }

    public File getDestFile(){
    	return new File(this.destFilePath+randomString);
    }

    // Methods.

    /**
     * Retourne le nom de l'application.
     *
     * @return Le nom de l'application.
     */
    public static String getAppName() {
        // Needs a ContextService registered with ServiceProvider whose context has not been
        // collected.
        Context context = ServiceProvider.get(ContextService.class).getContext();
        return context.getString(R.string.app_name);
    }
}
