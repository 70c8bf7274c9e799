package com.android.ks.orange.net;

import com.android.ks.orange.KSApplication;
import com.android.ks.orange.R;

import org.json.JSONObject;

public class ErrorHandler {

	/**
	 * A parse error on a 401 or 400 body, or a 401 body with no "error" field, lands in the empty catch, so no toast
	 * is shown. A null body is skipped in the same way.
	 */
	public static void showErrorToast(int statusCode, String content) {
		try {
			if (null != content) {
				JSONObject response = (statusCode == GameCodes.errorCode401 || statusCode == GameCodes.errorCode400) ? new JSONObject(content) : null;
				if (statusCode == GameCodes.errorCode401) {
					if (response.opt("error").equals("invalid_token")) {
						KSApplication.ShowToastNotMain(KSApplication.applicationContext.getString(R.string.operation_failed));

					}
				} else if (statusCode == GameCodes.errorCode400) {
					String value = ErrorMessages.errorMessage(response.optInt("status"));
					// An empty message means no toast.
					if (!"".equals(value)) {
						KSApplication.ShowToastNotMain(value);
					}
				} else {
					String value = ErrorMessages.serviceErrorMessage(statusCode);
					if (!"".equals(value)) {
						KSApplication.ShowToastNotMain(value);
					}
				}
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Like showErrorToast, but with ShowToast and with the codes written out. A 400 toast is shown
	 * even when the mapped message is empty.
	 */
	public static void showTokenErrorToast(int statusCode, String content) {
		try {
			if (null != content) {
				JSONObject response = new JSONObject(content);
				if (statusCode == 401) {
					if (response.opt("error").equals("invalid_token")) {
						KSApplication.ShowToast(KSApplication.applicationContext.getString(R.string.token_expired));

					}
				} else if (statusCode == 400) {
					KSApplication.ShowToast(ErrorMessages.errorMessage(response.optInt("status")));
				}
			}
		} catch (Exception e) {

		}
	}
}
