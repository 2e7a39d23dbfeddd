package com.elnoren.document;

import java.io.Serializable;

/**
 * A book of the user's library.
 */
public class Book implements Serializable {

    private static final long serialVersionUID = 1L;

    public String ssid;
    public String title;
    /** The book's file. */
    public String path;
}
