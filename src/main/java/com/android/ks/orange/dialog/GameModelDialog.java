/*
 * Builds a game-styled message dialog from game_model_dialog, with a message, an ok button, a
 * cancel button and a close icon. The two-argument constructor hides both buttons; setOkText,
 * setCancelText, setOkListener and setCancelListener each make their button visible again. The
 * other constructors set text and listeners in one call. All constructors block dismissal by
 * touching outside, and the close icon always dismisses.
 */
package com.android.ks.orange.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.ks.orange.R;

/**
 * 自定义Dialog
 * 
 * 
 */
public class GameModelDialog extends Dialog {

	Button okButton;
	ImageView closeButton;
	Button cancelButton;

	TextView messageView;

	/**
	 * Both buttons start hidden, and ok has no click listener until setOkListener is called; the
	 * cancel button dismisses once it is shown.
	 */
	public GameModelDialog(Context context, int theme) {
		super(context, theme);

		setContentView(R.layout.game_model_dialog);
		setCanceledOnTouchOutside(false);
		okButton = findViewById(R.id.btn_ok);
		messageView = findViewById(R.id.tv_display);
		cancelButton = findViewById(R.id.btn_cancel);
		closeButton = findViewById(R.id.iv_cancel);
		cancelButton.setVisibility(View.GONE);
		okButton.setVisibility(View.GONE);
		closeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();

			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();

			}
		});

	}

	public void setMessage(String content) {
		messageView.setText(content);
	}

	/**
	 * Also makes the ok button visible, so setting the text is enough to reveal it.
	 */
	public void setOkText(int textId) {
		okButton.setVisibility(View.VISIBLE);
		okButton.setText(textId);
	}

	public void setCloseVisible(boolean isVisible) {
		closeButton.setVisibility(isVisible ? View.VISIBLE : View.GONE);
	}

	public void setCancelText(int textId) {
		cancelButton.setVisibility(View.VISIBLE);
		cancelButton.setText(textId);
	}

	/**
	 * The listener does not dismiss on its own; it must call dismiss itself if the dialog should
	 * close.
	 */
	public void setOkListener(View.OnClickListener listener) {
		okButton.setVisibility(View.VISIBLE);
		okButton.setOnClickListener(listener);
	}

	public void setCancelListener(View.OnClickListener listener) {
		cancelButton.setVisibility(View.VISIBLE);
		cancelButton.setOnClickListener(listener);
	}

	/**
	 * Back press is also disabled and both buttons are hidden, so the close icon is the only way
	 * to dismiss.
	 */
	public GameModelDialog(Context context, int theme, String content) {
		super(context, theme);

		setContentView(R.layout.game_model_dialog);
		setCanceledOnTouchOutside(false);
		setCancelable(false);
		okButton = findViewById(R.id.btn_ok);
		messageView = findViewById(R.id.tv_display);
		cancelButton = findViewById(R.id.btn_cancel);
		closeButton = findViewById(R.id.iv_cancel);

		messageView.setText(content);

		okButton.setVisibility(View.GONE);
		cancelButton.setVisibility(View.GONE);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();

			}
		});
		closeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();

			}
		});

	}

	/**
	 * Button visibility is left as the layout sets it. okListener is called without any automatic
	 * dismiss, so callers such as ExploreChestDialog2 dismiss the dialog inside it.
	 */
	public GameModelDialog(Context context, int theme, String content,
			int okTextRes, int cancelTextRes, View.OnClickListener okListener,
			View.OnClickListener cancel) {
		super(context, theme);

		setContentView(R.layout.game_model_dialog);
		setCanceledOnTouchOutside(false);
		okButton = findViewById(R.id.btn_ok);
		messageView = findViewById(R.id.tv_display);
		cancelButton = findViewById(R.id.btn_cancel);
		closeButton = findViewById(R.id.iv_cancel);
		okButton.setText(okTextRes);
		cancelButton.setText(cancelTextRes);

		messageView.setText(content);

		okButton.setOnClickListener(okListener);
		// A null cancel listener falls back to a plain dismiss.
		if (cancel != null) {
			cancelButton.setOnClickListener(cancel);
		} else {
			cancelButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dismiss();

				}
			});
		}
		closeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();

			}
		});

	}

	/**
	 * Same setup as the seven-argument constructor, plus control over whether the close icon
	 * shows.
	 */
	public GameModelDialog(Context context, int theme, String content,
			int okTextRes, int cancelTextRes, View.OnClickListener okListener,
			View.OnClickListener cancel, boolean isCloseVisible) {
		super(context, theme);

		setContentView(R.layout.game_model_dialog);
		setCanceledOnTouchOutside(false);
		setCanceledOnTouchOutside(false);
		okButton = findViewById(R.id.btn_ok);
		messageView = findViewById(R.id.tv_display);
		cancelButton = findViewById(R.id.btn_cancel);
		closeButton = findViewById(R.id.iv_cancel);
		okButton.setText(okTextRes);
		cancelButton.setText(cancelTextRes);

		messageView.setText(content);

		okButton.setOnClickListener(okListener);
		if (cancel != null) {
			cancelButton.setOnClickListener(cancel);
		} else {
			cancelButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dismiss();

				}
			});
		}
		closeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();

			}
		});

		closeButton.setVisibility(isCloseVisible ? View.VISIBLE : View.GONE);

	}

}
