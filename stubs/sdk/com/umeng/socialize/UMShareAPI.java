// Stand-in for UMeng share's UMShareAPI: third-party sign-in without the platforms' apps. Each
// platform has one stand-in user whose ids derive from the platform's name, so repeated sign-ins
// give the same account. onStart comes at once, the outcome later on the main looper, as when the
// SDK returns from the platform's app.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.android.ks.orange.net.ServerConfig;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.nio.charset.StandardCharsets;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class UMShareAPI {

	// The SDK's action codes passed to UMAuthListener.
	private static final int ACTION_AUTHORIZE = 0;
	private static final int ACTION_DELETE = 1;
	private static final int ACTION_GET_PROFILE = 2;

	private static UMShareAPI instance;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final Set<SHARE_MEDIA> authorized = EnumSet.noneOf(SHARE_MEDIA.class);

	private UMShareAPI() {
	}

	public static synchronized UMShareAPI get(Context context) {
		if (instance == null) {
			instance = new UMShareAPI();
		}
		return instance;
	}

	public void doOauthVerify(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
		Map<String, String> data = null;
		if (PlatformConfig.isConfigured(platform)) {
			synchronized (authorized) {
				authorized.add(platform);
			}
			data = new HashMap<>();
			putToken(data, platform);
		}
		answer(platform, ACTION_AUTHORIZE, data, listener);
	}

	public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
		Map<String, String> data = null;
		if (PlatformConfig.isConfigured(platform)) {
			synchronized (authorized) {
				authorized.add(platform);
			}
			data = profile(platform);
		}
		answer(platform, ACTION_GET_PROFILE, data, listener);
	}

	public void deleteOauth(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
		synchronized (authorized) {
			authorized.remove(platform);
		}
		answer(platform, ACTION_DELETE, null, listener);
	}

	/** The stand-in starts no platform app, so there is no result to take back. */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/**
	 * onStart now; later onComplete, or onError when the platform has no keys (data is then null for
	 * sign-in and profile requests).
	 */
	private void answer(final SHARE_MEDIA platform, final int action, final Map<String, String> data,
			final UMAuthListener listener) {
		if (listener == null) {
			return;
		}
		listener.onStart(platform);
		final boolean failed = action != ACTION_DELETE && data == null;
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (failed) {
					listener.onError(platform, action,
							new Throwable("no app key set for " + platform + " (PlatformConfig)"));
				} else {
					listener.onComplete(platform, action, data);
				}
			}
		});
	}

	private static String idFor(String kind, String owner) {
		return UUID.nameUUIDFromBytes((kind + ":" + owner).getBytes(StandardCharsets.UTF_8)).toString()
				.replace("-", "").toUpperCase(Locale.US);
	}

	private static boolean isWeixin(SHARE_MEDIA platform) {
		return platform == SHARE_MEDIA.WEIXIN || platform == SHARE_MEDIA.WEIXIN_CIRCLE;
	}

	private static void putToken(Map<String, String> data, SHARE_MEDIA platform) {
		String openid = idFor("openid", platform.name());
		data.put("openid", openid);
		data.put("uid", openid);
		data.put("access_token", idFor("access_token", platform.name()));
		data.put("expires_in", "7776000");
		if (isWeixin(platform)) {
			// WeChat's unionid is the same for every WeChat entry of one user.
			data.put("unionid", idFor("unionid", SHARE_MEDIA.WEIXIN.name()));
		}
	}

	/**
	 * The stand-in user's profile under the keys each platform's SDK answers with (QQ: screen_name,
	 * gender as 男/女, profile_image_url; WeChat: name/nickname, sex as 1/2, headimgurl), plus the
	 * unified name, gender and iconurl keys.
	 */
	private static Map<String, String> profile(SHARE_MEDIA platform) {
		Map<String, String> data = new HashMap<>();
		putToken(data, platform);
		String name = "橙子骑手" + data.get("openid").substring(0, 4);
		String server = ServerConfig.server(); // an image of the stand-in server, or none without one
		String avatar = server == null ? "" : server + "/images/avatar_" + platform.name().toLowerCase(Locale.US) + "_"
				+ data.get("openid") + ".png";
		data.put("name", name);
		data.put("gender", "男");
		data.put("iconurl", avatar);
		data.put("profile_image_url", avatar);
		data.put("city", "深圳");
		data.put("province", "广东");
		if (isWeixin(platform)) {
			data.put("nickname", name);
			data.put("sex", "1");
			data.put("headimgurl", avatar);
		} else {
			data.put("screen_name", name);
		}
		return data;
	}
}
