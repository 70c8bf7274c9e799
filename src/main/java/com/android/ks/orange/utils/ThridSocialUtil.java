/*
 * Opens the Umeng share board with one title, text, image and link, and reports the outcome in a
 * toast.
 */
package com.android.ks.orange.utils;

import android.app.Activity;
import android.widget.Toast;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ThridSocialUtil {
    public static String QQAPPID = "YOUR_QQ_APP_ID";
    public static String QQAPPKEY = "YOUR_QQ_APP_KEY";
    public static String WXAPPID = "YOUR_WX_APP_ID";
    public static String WXAPPKEY = "YOUR_WX_APP_KEY";


    public static void setShareContent(final Activity context,String firstPic,String title,String content,String strLink) {

        // Only QQ, QZone, WeChat and WeChat Moments appear on the board; the content below goes to
        // whichever one the user picks.
        new ShareAction(context).setDisplayList(SHARE_MEDIA.QQ,
                SHARE_MEDIA.QZONE,SHARE_MEDIA.WEIXIN,SHARE_MEDIA.WEIXIN_CIRCLE)
                .withTitle(title)
                .withText(content)
                .withMedia(new UMImage(context, firstPic))
                .withTargetUrl(strLink)
                .setCallback(new UMShareListener() {

                    @Override
                    public void onResult(SHARE_MEDIA platform) {
                        Toast.makeText(context,platform + " 分享成功啦", Toast.LENGTH_SHORT).show();

                    }

                    @Override
                    public void onError(SHARE_MEDIA platform, Throwable t) {
                        Toast.makeText(context,platform + " 分享失败啦", Toast.LENGTH_SHORT).show();

                    }

                    @Override
                    public void onCancel(SHARE_MEDIA platform) {
                        Toast.makeText(context,platform + " 分享取消了", Toast.LENGTH_SHORT).show();

                    }
                }).open();

    }
}
