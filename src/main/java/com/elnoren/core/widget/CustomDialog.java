/*
 * Wraps AlertDialog.setButton so that each setter returns the dialog, which lets a caller chain
 * the buttons in one expression.
 */
package com.elnoren.core.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * The app's message dialog, with chained button setters.
 */
public class CustomDialog extends AlertDialog {

    public CustomDialog(Context context) {
        super(context);
    }

    public CustomDialog setPositiveButton(String text, DialogInterface.OnClickListener listener) {
        setButton(BUTTON_POSITIVE, text, listener);
        return this;
    }

    public CustomDialog setNegativeButton(String text, DialogInterface.OnClickListener listener) {
        // Calling a setter again for the same button replaces its text and listener.
        setButton(BUTTON_NEGATIVE, text, listener);
        return this;
    }
}
