/*
 * A serializable carrier for a web viewer page's title, url and three further settings, passed
 * between activities in an intent extra. Only title and url have getters.
 */
package com.elnoren.mobile.webapp;

import java.io.Serializable;

/**
 * What the web viewer shows; travels as the "webViewerParams" extra.
 */
public class WebViewerParams implements Serializable {

    /**
     * A fixed version id keeps older serialized forms readable as long as the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    private String title;
    private String url;
    private int useClientTool;
    private int isOffline;
    private String extraUrl;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setUseClientTool(int useClientTool) {
        this.useClientTool = useClientTool;
    }

    public void setIsOffline(int isOffline) {
        this.isOffline = isOffline;
    }

    public void setExtraUrl(String extraUrl) {
        this.extraUrl = extraUrl;
    }
}
