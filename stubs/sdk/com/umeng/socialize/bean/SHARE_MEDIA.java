// Stand-in for UMeng share's SHARE_MEDIA: the social platforms the app signs in with and shares to.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	QQ,
	QZONE,
	WEIXIN,
	WEIXIN_CIRCLE
}
