/*
 * Builds themed Android alert dialogs in five shapes: an OK/Cancel confirmation, a plain item
 * list, a message with one finish button, a single-choice list, and a multi-choice list with OK
 * and Cancel. Each constructor first passes the context through wrapContext, so the builder and
 * every dialog it creates use the platform light theme where one exists. The setters and show then
 * all act on that one builder.
 */
package com.android.ks.orange.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.ContextThemeWrapper;

import com.android.ks.orange.R;

/**
 * Wraps an AlertDialog.Builder. Configure it through a constructor and the setters, then call
 * show, which creates and shows a new dialog on every call.
 */
public class AlertDialogHelper {
	/**
	 * Set once by whichever constructor runs. Because show creates a dialog from it each time,
	 * settings changed after a show only reach dialogs from later show calls.
	 */
	AlertDialog.Builder builder;

	public AlertDialogHelper(Context context, String title, String message,
			DialogInterface.OnClickListener yesClick,
			DialogInterface.OnClickListener noClick) {
		builder = new AlertDialog.Builder(wrapContext(context));
		builder.setTitle(title).setMessage(message);
		// Button labels are resolved from the caller's context, not the theme-wrapped one.
		builder.setPositiveButton(context.getString(R.string.ok), yesClick);
		builder.setNegativeButton(context.getString(R.string.cancel), noClick);
	}

	public AlertDialogHelper(Context context, String title, String[] items,
			DialogInterface.OnClickListener itemClick) {
		builder = new AlertDialog.Builder(wrapContext(context));
		builder.setTitle(title);
		builder.setItems(items, itemClick);
	}
	
	public AlertDialogHelper(Context context, String title, String message,
			DialogInterface.OnClickListener itemClick) {
		builder = new AlertDialog.Builder(wrapContext(context));
		builder.setTitle(title).setMessage(message);
		builder.setPositiveButton(R.string.finish, itemClick);
	}
	
	public AlertDialogHelper(Context context, String title, String[] items, int checkItem,
			DialogInterface.OnClickListener itemClick) {
		builder = new AlertDialog.Builder(wrapContext(context));
		builder.setTitle(title).setSingleChoiceItems(items, checkItem, itemClick);
	}
	
	public AlertDialogHelper(Context context, String title, String[] items, boolean[] checkedItems,
			DialogInterface.OnMultiChoiceClickListener itemsMultiChoiceClick, 
			DialogInterface.OnClickListener yesClick) {
		builder = new AlertDialog.Builder(wrapContext(context));
		builder.setTitle(title);
		builder.setMultiChoiceItems(items, checkedItems, itemsMultiChoiceClick);
		builder.setPositiveButton(context.getString(R.string.ok), yesClick);
		// Cancel gets no listener, so tapping it only closes the dialog.
		builder.setNegativeButton(context.getString(R.string.cancel), null);
	}
	
	public void setIconRes(int res) {
		builder.setIcon(res);
	}
	
	public void show() {
		AlertDialog dlg = builder.create();
		dlg.show();
	}

	/**
	 * The Boolean is unboxed for the builder, so it must not be null.
	 */
	public void setCancelable(Boolean cancelable) {
		builder.setCancelable(cancelable);
	}

	public Context wrapContext(Context context) {
		// API 21 and up gets Material Light, API 11 to 20 gets Holo Light, and older versions get
		// the context back unchanged.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			context = new ContextThemeWrapper(context,
					android.R.style.Theme_Material_Light);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			context = new ContextThemeWrapper(context,
					android.R.style.Theme_Holo_Light);
		}
		return context;
	}
}
