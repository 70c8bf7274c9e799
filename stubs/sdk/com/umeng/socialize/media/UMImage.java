// Stand-in for UMeng share's UMImage: an image to share, given by its URL.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

	final String imageUrl;

	public UMImage(Context context, String imageUrl) {
		this.imageUrl = imageUrl;
	}
}
