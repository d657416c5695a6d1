package com.zalvilor.android.browser.util;

/**
 * Server addresses; each can be changed with the system property named beside it.
 */
public class Constants {

    public static final String TOKEN_URL =
            System.getProperty("browser.token.url", "https://config.example/api/v1/token");

    public static final String UPDATE_CHECK_URL =
            System.getProperty("browser.update.url", "https://update.example/api/v1/update");

    public static final String UPDATE_CONFIGURATION_URL =
            System.getProperty("browser.config.url", "https://config.example/api/v1/config");
}
