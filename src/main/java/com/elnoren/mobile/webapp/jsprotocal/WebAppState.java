package com.elnoren.mobile.webapp.jsprotocal;

/**
 * Whether the web app's JS protocol is enabled for the page being shown.
 */
public class WebAppState {

    public static boolean enabled;

    private WebAppState() {
    }
}
