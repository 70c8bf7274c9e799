package com.android.ks.orange.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;

/**
 * Year, month and day wheels with OK and cancel buttons. The date is handed over as yyyy-MM-dd.
 */
public class BirthdayPickerDialog extends AlertDialog {

    public interface OnBirthdaySelectedListener {
        void onBirthdaySelected(String birthday);

        void onCancel();
    }

    private final String[] values = new String[3];
    private OnBirthdaySelectedListener listener;

    /**
     * @param current the date to start on, yyyy-MM-dd; unreadable parts start on 1990-01-01
     * @param onClick told of every OK (BUTTON_POSITIVE) and cancel (BUTTON_NEGATIVE) click; may be null
     */
    public BirthdayPickerDialog(Context context, String current, final DialogInterface.OnClickListener onClick) {
        super(context);
        int[] date = {1990, 1, 1};
        String[] parts = current == null ? new String[0] : current.trim().split("-");
        for (int i = 0; i < date.length && i < parts.length; i++) {
            try {
                date[i] = Integer.parseInt(parts[i].trim());
            } catch (NumberFormatException e) {
                // keeps the default for this part
            }
        }
        LinearLayout row = new LinearLayout(context);
        addWheel(row, values, 0, 1900, Calendar.getInstance().get(Calendar.YEAR), date[0], "%d");
        addWheel(row, values, 1, 1, 12, date[1], "%02d");
        addWheel(row, values, 2, 1, 31, date[2], "%02d");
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
                    listener.onBirthdaySelected(selectedDate());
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
     * Shows the dialog; the listener hears the chosen date or the cancel.
     */
    public void show(OnBirthdaySelectedListener listener) {
        this.listener = listener;
        show();
    }

    /**
     * The day wheel always runs to 31, so a day past the end of the chosen month becomes its
     * last day (2001-02-31 gives 2001-02-28).
     */
    private String selectedDate() {
        int year = Integer.parseInt(values[0]);
        int month = Integer.parseInt(values[1]);
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, 1);
        int day = Math.min(Integer.parseInt(values[2]), calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        return String.format(Locale.US, "%04d-%02d-%02d", year, month, day);
    }

    /**
     * Adds a 180dp high wheel with the numbers from..to (printed with format) to the row, starting
     * on selected (clamped to the range). values[index] always holds the text the wheel rests on.
     * Also used by HeightPickerDialog and WeightPickerDialog.
     */
    static void addWheel(LinearLayout row, final String[] values, final int index, int from, int to, int selected,
                         String format) {
        Context context = row.getContext();
        int start = Math.max(from, Math.min(to, selected));
        ArrayList<String> items = new ArrayList<>();
        for (int i = from; i <= to; i++) {
            items.add(String.format(Locale.US, format, i));
        }
        // PickerView rests on the middle item of its list, so the list is turned until the
        // starting value sits there.
        Collections.rotate(items, items.size() / 2 - (start - from));
        values[index] = items.get(items.size() / 2);

        PickerView wheel = new PickerView(context);
        wheel.setData(items);
        wheel.setOnSelectListener(new PickerView.OnSelectListener() {
            @Override
            public void onSelectFinished(int id) {
            }

            @Override
            public void onItemSelected(String text, int id) {
                values[index] = text;
            }

            // The wheels loop, so PickerView never asks for further items.
            @Override
            public String provideNext(String nextBorder, int id) {
                return nextBorder;
            }

            @Override
            public String providePrevious(String previousBorder, int id) {
                return previousBorder;
            }
        });
        int height = (int) (180 * context.getResources().getDisplayMetrics().density);
        row.addView(wheel, new LinearLayout.LayoutParams(0, height, 1));
    }
}
