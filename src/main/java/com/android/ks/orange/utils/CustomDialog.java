/*
 * Wraps an AlertDialog.Builder so that each constructor fixes one dialog shape: a message with OK
 * and cancel, a plain item list, a message with one finish button, a single-choice list, or a
 * multi-choice list. Every constructor themes the builder through getThemeContext. setIcon and
 * IsCancle only change the builder, so they must run before show to take effect.
 */
package com.android.ks.orange.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ContextThemeWrapper;

import com.android.ks.orange.R;

public class CustomDialog {
    AlertDialog.Builder dialog;

    public CustomDialog(Context context, String title, String msg, DialogInterface.OnClickListener ok, DialogInterface.OnClickListener cancle) {
        dialog = new AlertDialog.Builder(getThemeContext(context));
        dialog.setTitle(title).setMessage(msg);
        dialog.setPositiveButton(context.getString(R.string.ok), ok);
        dialog.setNegativeButton(context.getString(R.string.cancel), cancle);
    }


    public CustomDialog(Context context, String title, String[] items, DialogInterface.OnClickListener ok) {
        dialog = new AlertDialog.Builder(getThemeContext(context));
        dialog.setTitle(title);
        // Tapping an item dismisses the dialog and passes the tapped index to ok as which; no
        // buttons are added.
        dialog.setItems(items, ok);
    }

    public CustomDialog(Context context, String title, String msg, DialogInterface.OnClickListener ok) {
        dialog = new AlertDialog.Builder(getThemeContext(context));
        dialog.setTitle(title).setMessage(msg);
        dialog.setPositiveButton(R.string.finish, ok);

    }

    public CustomDialog(Context context, String title, String[] items, int resourceId, DialogInterface.OnClickListener ok) {
        dialog = new AlertDialog.Builder(getThemeContext(context));
        // resourceId is used as the index of the item checked at first, where -1 checks none;
        // tapping an item does not dismiss the dialog.
        dialog.setTitle(title).setSingleChoiceItems(items, resourceId, ok);
    }

    public CustomDialog(Context context, String title, String[] items, boolean[] boolSelected, DialogInterface.OnMultiChoiceClickListener ok, DialogInterface.OnClickListener cancel) {
        dialog = new AlertDialog.Builder(getThemeContext(context));
        dialog.setTitle(title);
        dialog.setMultiChoiceItems(items, boolSelected, ok);
        // The positive button gets the listener passed as cancel, and the negative button has no
        // listener, so it only dismisses; boolSelected gives the initial checks.
        dialog.setPositiveButton(context.getString(R.string.ok), cancel);
        dialog.setNegativeButton(context.getString(R.string.cancel), null);
    }

    public void setIcon(int resourceId) {
        dialog.setIcon(resourceId);
    }

    public void show() {
        // Each call creates a new AlertDialog from the same builder, so calling it twice shows two
        // dialogs.
        dialog.create().show();
    }

    public void IsCancle(Boolean mark) {
        this.dialog.setCancelable(mark);
    }

    public Context getThemeContext(Context context) {
        // Holo Light is layered over whatever theme the passed context already has.
        Context newContext = new ContextThemeWrapper(context, android.R.style.Theme_Holo_Light);
        return newContext;
    }
}
