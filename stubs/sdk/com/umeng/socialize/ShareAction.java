// Stand-in for UMeng share's ShareAction: a share without the share board or the platforms' apps.
// open() shares to the first platform of the display list: onStart at once, then onResult on the main
// looper, or onError when that platform has no keys or there is nothing to share.
package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private SHARE_MEDIA[] displayList = new SHARE_MEDIA[0];
	private String title;
	private String text;
	private UMWeb web;
	private UMImage image;
	private String targetUrl;
	private UMShareListener callback;

	public ShareAction(Activity activity) {
	}

	public ShareAction setDisplayList(SHARE_MEDIA... platforms) {
		displayList = platforms == null ? new SHARE_MEDIA[0] : platforms.clone();
		return this;
	}

	public ShareAction withTitle(String title) {
		this.title = title;
		return this;
	}

	public ShareAction withText(String text) {
		this.text = text;
		return this;
	}

	public ShareAction withMedia(UMWeb web) {
		this.web = web;
		return this;
	}

	public ShareAction withMedia(UMImage image) {
		this.image = image;
		return this;
	}

	public ShareAction withTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
		return this;
	}

	public ShareAction setCallback(UMShareListener callback) {
		this.callback = callback;
		return this;
	}

	public void open() {
		if (displayList.length == 0) {
			return;
		}
		final SHARE_MEDIA platform = displayList[0];
		final UMShareListener listener = callback;
		final String problem;
		if (!PlatformConfig.isConfigured(platform)) {
			problem = "no app key set for " + platform + " (PlatformConfig)";
		} else if (isEmpty(title) && isEmpty(text) && web == null && image == null && isEmpty(targetUrl)) {
			problem = "nothing to share";
		} else {
			problem = null;
		}
		if (listener == null) {
			return;
		}
		listener.onStart(platform);
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (problem == null) {
					listener.onResult(platform);
				} else {
					listener.onError(platform, new Throwable(problem));
				}
			}
		});
	}

	private static boolean isEmpty(String s) {
		return s == null || s.isEmpty();
	}
}
