/*
 * Wraps AlertDialog.Builder so callers give a title, message and context once and then pick one of
 * three dialog shapes; the two choice dialogs report the pressed button through InputDialog. Each
 * call builds and shows a new dialog and keeps nothing afterwards, so one instance can show the
 * same text more than once.
 */
package com.callatra.water.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Shows a titled message: with OK only, with OK and a callback, or as a Yes/No choice.
 */
public class AlertDialogGeneral {
    private String title;
    private String message;
    private Context context;

    public AlertDialogGeneral(String title, String message, Context context) {
        this.title = title;
        this.message = message;
        // The context has to be able to host a dialog, which is why callers pass their activity,
        // such as LoginActivity.this.
        this.context = context;
    }

    public void DisplayOkAlert() {
        // A null listener makes OK simply dismiss the dialog.
        new AlertDialog.Builder(context).setTitle(title).setMessage(message).setPositiveButton("OK", null).show();
    }

    /**
     * Calls back with "OK" when OK is pressed.
     */
    public void displayConfirmDialog(final InputDialog inputDialog) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the OK button calls back, so a dialog dismissed with Back or an
                        // outside tap never reaches inputDialog.
                        inputDialog.displayInput("OK");
                    }
                }).show();
    }

    /**
     * Calls back with "Yes" for Yes and null for No.
     */
    public void displayChoiceDialog(final InputDialog inputDialog) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        inputDialog.displayInput("Yes");
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Refusal is signalled by null rather than "No", so callers compare input
                        // with "Yes" or test for null; dismissing with Back gives no callback at
                        // all.
                        inputDialog.displayInput(null);
                    }
                }).show();
    }
}
