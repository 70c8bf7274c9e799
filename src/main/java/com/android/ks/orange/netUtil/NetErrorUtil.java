/*
 * Turns a failed HTTP response into a toast by parsing the body as JSON. A 401 whose "error" is
 * "invalid_token" is reported as an expired token. A 400 is matched on its numeric "status" field
 * against a fixed table of messages. showFailed also reports 500 and requests a fresh
 * password-grant token on 401. showFailedinMain shows its messages through ShowToast instead and
 * does neither of those things. Exceptions from parsing or lookup are caught and dropped, so a
 * malformed body produces no message.
 */
package com.android.ks.orange.netUtil;

import com.android.ks.orange.AccessTokenManage;
import com.android.ks.orange.KSApplication;
import com.android.ks.orange.db.PreferencesUtil;

import org.json.JSONObject;

/**
 * 网络错误异常的处理
 */
public class NetErrorUtil {

    /**
     * A null body returns before any status check, so even a 401 or 500 with no body shows
     * nothing.
     */
    public static void showFailed(int code, String responseString) {
        try {
            if (responseString == null) {
                return;
            }
            // A body that is not a JSON object, such as an HTML error page, throws here and is
            // silently dropped by the catch.
            JSONObject jsonObject = new JSONObject(responseString);
            if (code == 401) {
                // opt returns null when "error" is absent; the equals call then throws, and the
                // catch ends handling with no toast.
                if (jsonObject.opt("error").equals("invalid_token")) {
                    // The token request uses the stored mobile number and password and is issued
                    // before the toast is shown.
                    AccessTokenManage.getPwdToken(PreferencesUtil.getInstance().getMobile(), PreferencesUtil.getInstance().getAccessPwd());
                    KSApplication.ShowToastNotMain("Token过期，请尝试");
                }
            } else if (code == 400) {
                // optInt yields 0 when "status" is missing or non-numeric, which matches no
                // branch. Status 4000 is matched but shows nothing here, while showFailedinMain
                // reports it.
                int stuats = jsonObject.optInt("status");
                if (stuats == 101001001) {
                    KSApplication.ShowToastNotMain("手机号码已经注册过");
                } else if (stuats == 101001002) {
                    KSApplication.ShowToastNotMain("短信校验失败,请重新校验");
                } else if (stuats == 101001003) {
                    KSApplication.ShowToastNotMain("原密码错误");
                } else if (stuats == 101001004) {
                    KSApplication.ShowToastNotMain("新密码不能为空");
                } else if (stuats == 101001005) {
                    KSApplication.ShowToastNotMain("该第三方账户已经注册过");
                } else if (stuats == 101001006) {
                    KSApplication.ShowToastNotMain("电话号码的格式不正确");
                } else if (stuats == 101001007) {
                    KSApplication.ShowToastNotMain("用户名或密码不能为空");
                } else if (stuats == 101001008) {
                    KSApplication.ShowToastNotMain("新密码和旧密码必填");
                } else if (stuats == 101001009) {
                    KSApplication.ShowToastNotMain("新旧密码不能相同");
                } else if (stuats == 1010010010) {
                    KSApplication.ShowToastNotMain("账户或密码不正确或者用户已冻结");
                } else if (stuats == 101002001) {
                    // This shares its message with the ten-digit status code above it.
                    KSApplication.ShowToastNotMain("账户或密码不正确或者用户已冻结");
                } else if (stuats == 101002002) {
                    KSApplication.ShowToastNotMain("password模式必须有username和password传参");
                } else if (stuats == 102001001) {
                    KSApplication.ShowToastNotMain("Mac已存在,无法注册");
                } else if (stuats == 102001002) {
                    KSApplication.ShowToastNotMain("UUID已存在,无法注册");
                } else if (stuats == 102002001) {
                    KSApplication.ShowToastNotMain("不存在绑定的跑步机,请绑定跑步机");
                } else if (stuats == 102002002) {
                    KSApplication.ShowToastNotMain("您还没有运动");
                } else if (stuats == 102002003) {
                    KSApplication.ShowToastNotMain("您本周还没有运动");
                } else if (stuats == 4000) {
                } else if (stuats == 4001) {
                    KSApplication.ShowToastNotMain("你查找的资源不存在或者已删除");
                }
            } else if (code == 500) {
                // Only this method reports 500; codes other than 401, 400 and 500 fall through
                // silently.
                KSApplication.ShowToastNotMain("服务器异常请稍后重试");
            }
        } catch (Exception e) {
        }
    }


    /**
     * This uses the same status table as showFailed, with these differences. A 401 shows a toast
     * without requesting a new token. Status 4000 gets a message. 500 and other codes show
     * nothing. The 101001008 message also names the expected fields.
     */
    public static void showFailedinMain(int code, String responseString) {
        try {
            if (responseString == null) {
                return;
            }
            JSONObject jsonObject = new JSONObject(responseString);
            if (code == 401) {
                // A missing "error" field makes this comparison throw, and the catch suppresses
                // the toast.
                if (jsonObject.opt("error").equals("invalid_token")) {
                    KSApplication.ShowToast("Token过期，请尝试");
                }
            } else if (code == 400) {
                int stuats = jsonObject.optInt("status");
                if (stuats == 101001001) {
                    KSApplication.ShowToast("手机号码已经注册过");
                } else if (stuats == 101001002) {
                    KSApplication.ShowToast("短信校验失败,请重新校验");
                } else if (stuats == 101001003) {
                    KSApplication.ShowToast("原密码错误");
                } else if (stuats == 101001004) {
                    KSApplication.ShowToast("新密码不能为空");
                } else if (stuats == 101001005) {
                    KSApplication.ShowToast("该第三方账户已经注册过");
                } else if (stuats == 101001006) {
                    KSApplication.ShowToast("电话号码的格式不正确");
                } else if (stuats == 101001007) {
                    KSApplication.ShowToast("用户名或密码不能为空");
                } else if (stuats == 101001008) {
                    KSApplication.ShowToast("新密码和旧密码必填(newPassword,oldPassword)");
                } else if (stuats == 101001009) {
                    KSApplication.ShowToast("新旧密码不能相同");
                } else if (stuats == 1010010010) {
                    KSApplication.ShowToast("账户或密码不正确或者用户已冻结");
                } else if (stuats == 101002001) {
                    KSApplication.ShowToast("账户或密码不正确或者用户已冻结");
                } else if (stuats == 101002002) {
                    KSApplication.ShowToast("password模式必须有username和password传参");
                } else if (stuats == 102001001) {
                    KSApplication.ShowToast("Mac已存在,无法注册");
                } else if (stuats == 102001002) {
                    KSApplication.ShowToast("UUID已存在,无法注册");
                } else if (stuats == 102002001) {
                    KSApplication.ShowToast("不存在绑定的跑步机,请绑定跑步机");
                } else if (stuats == 102002002) {
                    KSApplication.ShowToast("您还没有运动");
                } else if (stuats == 102002003) {
                    KSApplication.ShowToast("您本周还没有运动");
                } else if (stuats == 4000) {
                    KSApplication.ShowToast("传参校验错误");
                } else if (stuats == 4001) {
                    KSApplication.ShowToast("你查找的资源不存在或者已删除");
                }
            }
        } catch (Exception e) {
        }
    }
}
