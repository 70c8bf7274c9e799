// Stand-in for UMeng share's UMShareListener: receives the outcome of a ShareAction. onStart has a
// default (older SDKs lacked it, and some callers do not implement it).
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

public interface UMShareListener {

	default void onStart(SHARE_MEDIA platform) {
	}

	void onResult(SHARE_MEDIA platform);

	void onError(SHARE_MEDIA platform, Throwable t);

	void onCancel(SHARE_MEDIA platform);
}
