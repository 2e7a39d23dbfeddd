package com.elnoren.util;

import android.os.Environment;

import java.io.File;

/**
 * The signed-in credentials and the app's storage roots.
 */
public class AppCredentials {

    public static String username;
    public static String password;

    public static String ROOT_PATH = new File(Environment.getExternalStorageDirectory(), "elnoren").getAbsolutePath();
    public static String basePath = ROOT_PATH;
}
