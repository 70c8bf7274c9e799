/*
 * Builds a share-page URL by appending query parameters to a base address resolved once through
 * ServerConfig.host. The parameters are the stored user ID, a device address, the URL-encoded
 * nickname and avatar URL, and a share flag.
 */
package com.android.ks.orange.impl;

import android.content.Context;

import com.android.ks.orange.KSApplication;
import com.android.ks.orange.db.PreferencesUtil;
import com.android.ks.orange.net.ServerConfig;

import java.net.URLEncoder;

public class HtmlUrlUtils {
    private static Context context = KSApplication.getContext();

    /**
     * This value ends in '?', so ShareSpinningSport appends the first parameter with no separator.
     */
    public static String HTMLURL = ServerConfig.host("https://rest.company.example/share/?");

    /**
     * Throwing here means that even a constructor reached through reflection cannot create an
     * instance.
     */
    private HtmlUrlUtils() {
        throw new Error("Do not need instantiate!");
    }

    /**
     * Only the nickname and image URL pass through URLEncoder as UTF-8; the user ID, device
     * address and flag are appended as given. Encoding failures propagate to the caller.
     */
    public static String ShareSpinningSport(String mDeviceAddress,int isShowDownload) throws Exception {
        StringBuilder sb = new StringBuilder();
        sb.append(HTMLURL).append(
                "User_Id=" + PreferencesUtil.getInstance().getUserID() + "&DeviceId="
                        + mDeviceAddress
                        + "&Nickname="
                        + URLEncoder.encode(PreferencesUtil.getInstance().getUserNickname(), "utf-8")
                        + "&ImageUrl="
                        + URLEncoder.encode(PreferencesUtil.getInstance().getUserImageUrl(),
                        "utf-8")+ "&share=" + isShowDownload);
        return sb.toString();
    }

}
