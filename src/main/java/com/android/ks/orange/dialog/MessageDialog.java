/*
 * Shows a confirm dialog with a title, a message, an ok button and a cancel button, at 75% of the
 * screen width. Both button taps are passed only to the current ConfirmListener, and neither
 * button closes the dialog itself. The listener must call dismiss, and with no listener set the
 * taps do nothing. Touching outside cancels the dialog unless setOutsideCancelable(false) is
 * called.
 */
package com.android.ks.orange.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.TextView;

import com.android.ks.orange.R;
import com.android.ks.orange.util.AppUtils;

/**
 * 自定义Dialog
 * 
 * 
 */
public class MessageDialog extends Dialog {

	private TextView titleView;
	private TextView messageView;
	private TextView okButton;
	private TextView cancelButton;
	
	private ConfirmListener listener;
	
	private Context context;

	/**
	 * Uses R.style.customWidthDialog as the default theme.
	 */
	public MessageDialog(Context context) {
		this(context, R.style.customWidthDialog);
	}

	public MessageDialog(Context context, int theme) {
		super(context, theme);
		this.setCanceledOnTouchOutside(true);
		setContentView(R.layout.dialog_model);
		this.context = context;
		Window window = getWindow();
		window.setLayout((int) (AppUtils.getScreenWidth(context) * 0.75f), LayoutParams.WRAP_CONTENT);
		
		titleView = findViewById(R.id.title);
		messageView = findViewById(R.id.message);
		okButton = findViewById(R.id.tv_ok);
		cancelButton = findViewById(R.id.tv_cancel);
		

		okButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (listener != null) {
					listener.onConfirm();
				}
			}
		});
		
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (listener != null) {
					listener.onCancel();
				}
			}
		});
		
		setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
			}
		});
	}
	
	/**
	 * Controls whether the back key can cancel the dialog.
	 */
	public void setBackCancelable(boolean backCancelable) {
		this.setCancelable(backCancelable);
	}
	
	public void setOutsideCancelable(boolean outsideCancelable) {
		this.setCanceledOnTouchOutside(outsideCancelable);
	}
	
	public void setMessage(String content) {
		messageView.setText(content);
	}
	
	public void setCancelText(String content) {
		cancelButton.setText(content);
	}
	public void setOkText(String content) {
		okButton.setText(content);
	}
	
	/**
	 * Writes into the layout's title view instead of the window title.
	 */
	@Override
	public void setTitle(int titleId) {
		titleView.setText(titleId);
	}
	
	public void setTitleText(String title) {
		titleView.setText(title);
	}
	
	public void setOkText(int resId) {
		if(okButton != null)
			okButton.setText(resId);
	}
	
	/**
	 * Replaces any earlier listener; only one is kept.
	 */
	public void setConfirmListener(ConfirmListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Callback for the two buttons; each method is called on the tap alone, with no dismiss.
	 */
	public interface ConfirmListener {
		public void onConfirm();
		public void onCancel();
	}
}
