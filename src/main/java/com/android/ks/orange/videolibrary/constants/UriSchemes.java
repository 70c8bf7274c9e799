package com.android.ks.orange.videolibrary.constants;

/**
 * Contains URI schemes.
 */
public interface UriSchemes {
	/** Http scheme constant. */
	String SCHEME_HTTP = "http";

	/** Android resource scheme constant. */
	String SCHEME_ANDROID_RESOURCE = "android.resource";
}
