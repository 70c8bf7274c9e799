package com.android.ks.orange.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.LinearLayout;

/**
 * A wheel of heights in whole centimetres, 100 to 250, with OK and cancel buttons.
 */
public class HeightPickerDialog extends AlertDialog {

    public interface OnHeightSelectedListener {
        void onHeightSelected(String height);

        void onCancel();
    }

    private final String[] values = new String[1];
    private OnHeightSelectedListener listener;

    /**
     * @param current the height to start on in cm, e.g. "170"; an unreadable value starts on 170
     * @param onClick told of every OK (BUTTON_POSITIVE) and cancel (BUTTON_NEGATIVE) click; may be null
     */
    public HeightPickerDialog(Context context, String current, final DialogInterface.OnClickListener onClick) {
        super(context);
        int height = 170;
        try {
            height = Math.round(Float.parseFloat(current.trim()));
        } catch (RuntimeException e) {
            // keeps 170
        }
        LinearLayout row = new LinearLayout(context);
        BirthdayPickerDialog.addWheel(row, values, 0, 100, 250, height, "%d");
        setView(row);

        DialogInterface.OnClickListener buttons = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (onClick != null) {
                    onClick.onClick(dialog, which);
                }
                if (listener == null) {
                    return;
                }
                if (which == BUTTON_POSITIVE) {
                    listener.onHeightSelected(values[0]);
                } else {
                    listener.onCancel();
                }
            }
        };
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), buttons);
        setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), buttons);
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
    }

    /**
     * Shows the dialog; the listener hears the chosen height or the cancel.
     */
    public void show(OnHeightSelectedListener listener) {
        this.listener = listener;
        show();
    }
}
