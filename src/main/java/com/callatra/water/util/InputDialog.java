/*
 * Single-method callback that AlertDialogGeneral calls with the pressed button's word, or with
 * null for No.
 */
package com.callatra.water.util;

/**
 * Callback of AlertDialogGeneral's dialogs.
 */
public interface InputDialog {
    void displayInput(String input);
}
