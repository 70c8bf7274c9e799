/*
 * Callback that receives one string message per call.
 */
package com.android.ks.orange.tbs;

public interface MessageCallback {
	void onMessage(String message);
}
