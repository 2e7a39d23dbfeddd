package com.elnoren.core.util;

import android.app.Dialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the dialogs that the app shows.
 */
public class DialogManager {

    private static final DialogManager INSTANCE = new DialogManager();

    private final List<Dialog> dialogs = new ArrayList<Dialog>();

    private DialogManager() {
    }

    public static DialogManager getInstance() {
        return INSTANCE;
    }

    public synchronized void addDialog(Dialog dialog) {
        dialogs.add(dialog);
    }
}
