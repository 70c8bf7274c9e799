package com.android.ks.orange.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Counts down a number of seconds from show() on. When the count runs out the dialog closes and
 * the listener hears onFinish; the cancel button or the back key stop the count and report
 * onCancel.
 */
public class CountDownDialog extends Dialog {

    public interface CountDownListener {
        void onFinish();

        void onCancel();
    }

    private final int seconds;
    private final TextView countText;
    private CountDownTimer timer;
    private CountDownListener listener;

    public CountDownDialog(Context context, int seconds, int themeResId) {
        this(context, seconds, themeResId, 0);
    }

    /**
     * @param messageResId a string shown above the count, or 0 for none
     */
    public CountDownDialog(Context context, int seconds, int themeResId, int messageResId) {
        super(context, themeResId);
        this.seconds = seconds;
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        content.setPadding(padding, padding, padding, padding);
        if (messageResId != 0) {
            TextView message = new TextView(context);
            message.setText(messageResId);
            content.addView(message);
        }
        countText = new TextView(context);
        countText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 48);
        countText.setText(String.valueOf(seconds));
        content.addView(countText);
        Button cancelButton = new Button(context);
        cancelButton.setText(android.R.string.cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        content.addView(cancelButton);
        setContentView(content);
        setCanceledOnTouchOutside(false);
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                stopTimer();
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
    }

    public void setCountDownListener(CountDownListener listener) {
        this.listener = listener;
    }

    @Override
    public void show() {
        super.show();
        stopTimer();
        timer = new CountDownTimer(seconds * 1000L, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounded up, so the first tick still shows the full count.
                countText.setText(String.valueOf((millisUntilFinished + 999) / 1000));
            }

            @Override
            public void onFinish() {
                timer = null;
                countText.setText("0");
                dismiss();
                if (listener != null) {
                    listener.onFinish();
                }
            }
        };
        timer.start();
    }

    /**
     * Stops the count and closes the dialog without telling the listener; the caller handles
     * the state itself.
     */
    public void stopCountDown() {
        stopTimer();
        if (isShowing()) {
            dismiss();
        }
    }

    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
