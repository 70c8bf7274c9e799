// Stand-in for Mob SMSSDK: phone verification codes without the SMS service. getVerificationCode
// makes a random 4-digit code for the phone and writes it to the log (tag "SMSSDK") instead of
// texting it; submitVerificationCode accepts only the code last made for that phone, once. Outcomes
// reach every registered EventHandler on a background thread, as the SDK delivers them; errors carry
// the SDK's status codes (457 bad phone number, 468 wrong code).
package cn.smssdk;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class SMSSDK {

	public static final int RESULT_COMPLETE = -1;
	public static final int RESULT_ERROR = 0;
	public static final int EVENT_GET_VERIFICATION_CODE = 2;
	public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;

	private static final String TAG = "SMSSDK";
	private static final int STATUS_BAD_PHONE = 457;
	private static final int STATUS_WRONG_CODE = 468;

	private static final List<EventHandler> HANDLERS = new ArrayList<>();
	/** The pending code per "country phone". */
	private static final Map<String, String> CODES = new HashMap<>();
	private static final SecureRandom RANDOM = new SecureRandom();
	private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "SMSSDK");
			thread.setDaemon(true);
			return thread;
		}
	});

	private static String appKey;

	private SMSSDK() {
	}

	public static synchronized void initSDK(Context context, String key, String secret) {
		appKey = key;
	}

	public static void registerEventHandler(EventHandler handler) {
		synchronized (HANDLERS) {
			if (handler != null && !HANDLERS.contains(handler)) {
				HANDLERS.add(handler);
			}
		}
	}

	public static void unregisterEventHandler(EventHandler handler) {
		synchronized (HANDLERS) {
			HANDLERS.remove(handler);
		}
	}

	public static void getVerificationCode(String country, String phone) {
		checkInit();
		if (!isValidPhone(country, phone)) {
			deliver(EVENT_GET_VERIFICATION_CODE, RESULT_ERROR, error(STATUS_BAD_PHONE, "invalid phone number"));
			return;
		}
		String code = String.format(Locale.US, "%04d", RANDOM.nextInt(10000));
		synchronized (CODES) {
			CODES.put(country + " " + phone, code);
		}
		Log.i(TAG, "verification code for +" + country + " " + phone + ": " + code);
		// false: not verified by the "smart" path, the user must type the code in.
		deliver(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, Boolean.FALSE);
	}

	public static void submitVerificationCode(String country, String phone, String code) {
		checkInit();
		boolean accepted;
		synchronized (CODES) {
			String expected = CODES.get(country + " " + phone);
			accepted = expected != null && expected.equals(code);
			if (accepted) {
				CODES.remove(country + " " + phone);
			}
		}
		if (!accepted) {
			deliver(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_ERROR, error(STATUS_WRONG_CODE, "wrong verification code"));
			return;
		}
		HashMap<String, Object> data = new HashMap<>();
		data.put("country", country);
		data.put("phone", phone);
		deliver(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_COMPLETE, data);
	}

	private static synchronized void checkInit() {
		if (appKey == null) {
			throw new IllegalStateException("SMSSDK.initSDK has not been called");
		}
	}

	/** Mainland China numbers (country 86) have 11 digits starting with 1; others 4 to 15 digits. */
	private static boolean isValidPhone(String country, String phone) {
		if (phone == null) {
			return false;
		}
		if ("86".equals(country)) {
			return phone.matches("1\\d{10}");
		}
		return phone.matches("\\d{4,15}");
	}

	private static Throwable error(int status, String detail) {
		JSONObject json = new JSONObject();
		try {
			json.put("status", status);
			json.put("detail", detail);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return new Throwable(json.toString());
	}

	private static void deliver(final int event, final int result, final Object data) {
		final List<EventHandler> targets;
		synchronized (HANDLERS) {
			targets = new ArrayList<>(HANDLERS);
		}
		WORKER.execute(new Runnable() {
			@Override
			public void run() {
				for (EventHandler handler : targets) {
					handler.afterEvent(event, result, data);
				}
			}
		});
	}
}
