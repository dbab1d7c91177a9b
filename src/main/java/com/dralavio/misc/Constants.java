package com.dralavio.misc;

/**
 * Fixed values shared by the classroom layer and the web plugins.
 */
public final class Constants {

    private static final String ENE_API_KEY = "API_KEY_PLACEHOLDER";

    private static final String HERMIONE_ID = "hermione";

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
}
