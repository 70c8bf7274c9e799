// Stand-in for UMeng share's PlatformConfig: keeps the app keys of each platform. UMShareAPI and
// ShareAction answer with an error for a platform whose keys were never set, as the SDK does.
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.EnumMap;
import java.util.Map;

public class PlatformConfig {

	private static final Map<SHARE_MEDIA, String[]> KEYS = new EnumMap<>(SHARE_MEDIA.class);

	private PlatformConfig() {
	}

	public static void setWeixin(String appId, String appSecret) {
		synchronized (KEYS) {
			KEYS.put(SHARE_MEDIA.WEIXIN, new String[] { appId, appSecret });
			KEYS.put(SHARE_MEDIA.WEIXIN_CIRCLE, new String[] { appId, appSecret });
		}
	}

	public static void setQQZone(String appId, String appKey) {
		synchronized (KEYS) {
			KEYS.put(SHARE_MEDIA.QQ, new String[] { appId, appKey });
			KEYS.put(SHARE_MEDIA.QZONE, new String[] { appId, appKey });
		}
	}

	static boolean isConfigured(SHARE_MEDIA platform) {
		synchronized (KEYS) {
			return KEYS.containsKey(platform);
		}
	}
}
