package com.android.ks.orange.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.LinearLayout;

/**
 * Two wheels for a weight in kilograms with one decimal, 20.0 to 200.9: whole kilos and tenths.
 * The weight is handed over as e.g. "60.5".
 */
public class WeightPickerDialog extends AlertDialog {

    public interface OnWeightSelectedListener {
        void onWeightSelected(String weight);

        void onCancel();
    }

    private final String[] values = new String[2];
    private OnWeightSelectedListener listener;

    /**
     * @param current the weight to start on in kg, e.g. "60.0"; an unreadable value starts on 60.0
     * @param onClick told of every OK (BUTTON_POSITIVE) and cancel (BUTTON_NEGATIVE) click; may be null
     */
    public WeightPickerDialog(Context context, String current, final DialogInterface.OnClickListener onClick) {
        super(context);
        int tenths = 600;
        try {
            tenths = Math.round(Float.parseFloat(current.trim()) * 10);
        } catch (RuntimeException e) {
            // keeps 60.0
        }
        LinearLayout row = new LinearLayout(context);
        BirthdayPickerDialog.addWheel(row, values, 0, 20, 200, tenths / 10, "%d");
        BirthdayPickerDialog.addWheel(row, values, 1, 0, 9, tenths % 10, "%d");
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
                    listener.onWeightSelected(values[0] + "." + values[1]);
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
     * Shows the dialog; the listener hears the chosen weight or the cancel.
     */
    public void show(OnWeightSelectedListener listener) {
        this.listener = listener;
        show();
    }
}
