package com.dralavio.misc;

/**
 * Fixed values shared by the classroom layer and the web plugins.
 */
public final class Constants {

    private static final String ENE_API_KEY = "API_KEY_PLACEHOLDER";

    private static final String HERMIONE_ID = "hermione";
    private static final String HERMIONE_ASSETS = "hermione.zip";
    /**
     * Version of the Hermione package shipped in the assets; equals Plugin.HERMIONE_ASSETS_VERSION.
     */
    private static final int HERMIONE_ASSETS_VERSION = 108;

    private Constants() {
        throw new UnsupportedOperationException();
    }

    /**
     * Sent in the ApiKey header of every publisher and platform request.
     */
    public static String getEneApiKey() {
        return ENE_API_KEY;
    }

    public static String getHermioneId() {
        return HERMIONE_ID;
    }

    /**
     * Name of the asset archive the Hermione plugin is installed from.
     */
    public static String getHermioneAssets() {
        return HERMIONE_ASSETS;
    }

    public static int getHermioneAssetsVersion() {
        return HERMIONE_ASSETS_VERSION;
    }
}
