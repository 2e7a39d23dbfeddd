package com.elnoren.core.util;

import android.app.Dialog;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Keeps the dialogs that the app shows, as long as something else holds them.
 */
public class DialogManager {

    private static final DialogManager INSTANCE = new DialogManager();

    private final Set<Dialog> dialogs = Collections.newSetFromMap(new WeakHashMap<Dialog, Boolean>());

    private DialogManager() {
    }

    public static DialogManager getInstance() {
        return INSTANCE;
    }

    public synchronized void addDialog(Dialog dialog) {
        dialogs.add(dialog);
    }
}
