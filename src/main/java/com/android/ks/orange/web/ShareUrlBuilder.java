/*
 * Builds a share link by appending query parameters to shareUrl in a fixed order: account id,
 * device id, the cached nickname and image URL (URL-encoded), and the share type. For example,
 * device "D1" with type 2 ends in "DeviceId=D1&...&share=2".
 */
package com.android.ks.orange.web;

import android.content.Context;

import com.android.ks.orange.KSApplication;
import com.android.ks.orange.storage.AppPrefs;
import com.android.ks.orange.storage.CacheManager;
import com.android.ks.orange.net.ServerConfig;

import java.net.URLEncoder;

public class ShareUrlBuilder {
    /**
     * Public and mutable, and read on each build, so changing it redirects later links.
     */
    public static String shareUrl = ServerConfig.host("https://rest.share-service.example/share/?");
    private ShareUrlBuilder() { throw new Error("Do not need instantiate!"); }
    private static Context appContext = KSApplication.getAppContext();
    public static String buildShareUrl(String deviceId, int type) throws Exception {
        StringBuilder builder = new StringBuilder();
        builder.append(shareUrl);
        builder.append("User_Id=" + AppPrefs.getInstance().getAccountId() + "&");
        builder.append("DeviceId=" + deviceId + "&");

        String nickname = CacheManager.getInstance().getString("nickName");
        // Only the nickname and image URL are UTF-8 encoded; the account and device ids go in as
        // they are. Encoding errors propagate to the caller.
        String encodedNickname = URLEncoder.encode(nickname, "utf-8");
        builder.append("Nickname=" + encodedNickname + "&");

        String imageUrl = CacheManager.getInstance().getString("imageUrl");
        String encodedImageUrl = URLEncoder.encode(imageUrl, "utf-8");
        builder.append("ImageUrl=" + encodedImageUrl + "&");

        builder.append("share="+type);

        return builder.toString();
    }
}
