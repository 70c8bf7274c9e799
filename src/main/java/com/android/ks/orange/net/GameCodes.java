/*
 * Holds the numeric result codes that the network layer compares against, as public static ints
 * read by ErrorMessages. They fall into three groups: the long business codes that have fixed
 * messages, plain three-digit codes from 100 to 505, and the 456–478 codes used by the SMS lookup.
 * The fields are not final, so any class can reassign them, and lookups see the new value.
 */
package com.android.ks.orange.net;

public class GameCodes {

    /**
     * ErrorMessages.errorMessage gives a string for every code in this block except resourceOther.
     */
    public static int phoneRegistered = 101001001;//手机号已注册
    public static int messageError = 101001002;//验证码错误
    public static int originalPwdError = 101001003;//原密码错误
    public static int newPwdEmpty = 101001004;//新密码不能为空
    public static int thirdAccountRegistered =101001005;//第三方帐号已注册
    public static int phoneError= 101001006;//手机号错误
    public static int accountOrPwdEmpty = 101001007;//用户名或密码不能为空
    public static int pwdRequired = 101001008;//请填写密码
    public static int pwdMismatch = 101001009;//两次输入的密码不一致
    /**
     * This value has ten digits, unlike its neighbours, and still fits in an int (limit
     * 2147483647). accountOrPwdErrorAlt maps to the same message.
     */
    public static int accountOrPwdError = 1010010010;//帐号或密码错误
    public static int accountOrPwdErrorAlt = 101002001;//帐号或密码错误
    public static int accountFrozen = 101002002;//帐号已被冻结
    public static int macExists = 102001001;//MAC地址已存在
    public static int uuidExists = 102001002;//uuid已存在
    public static int treadmillBound = 102002001;//跑步机已经被绑定
    public static int notSport = 102002002;//您还没有运动过
    public static int weekNotSport = 102002003;//您本周还没有进行过运动
    public static int resourceOther = 4000;
    public static int resourceNotFound = 4001;//未找到资源

    /**
     * ErrorMessages does not compare against these fields by name. serviceErrorMessage instead
     * treats every value from 300 to 505 alike, which covers errorCode300 through errorCode505.
     */
    public static int errorCode100 = 100;
    public static int errorCode101 = 101;
    public static int errorCode200 = 200;
    public static int errorCode201= 201;
    public static int errorCode202= 202;
    public static int errorCode203= 203;
    public static int errorCode204= 204;
    public static int errorCode205= 205;
    public static int errorCode206= 206;
    public static int errorCode300= 300;
    public static int errorCode301= 301;
    public static int errorCode302= 302;
    public static int errorCode303= 303;
    public static int errorCode304= 304;
    public static int errorCode305= 305;
    public static int errorCode307= 307;
    public static int errorCode400= 400;
    public static int errorCode401= 401;
    public static int errorCode403= 403;
    public static int errorCode404= 404;
    public static int errorCode405= 405;
    public static int errorCode406= 406;
    public static int errorCode407= 407;
    public static int errorCode408= 408;
    public static int errorCode409= 409;
    public static int errorCode410= 410;
    public static int errorCode411= 411;
    public static int errorCode412= 412;
    public static int errorCode413= 413;
    public static int errorCode414= 414;
    public static int errorCode415= 415;
    public static int errorCode416= 416;
    public static int errorCode417= 417;
    public static int errorCode500= 500;
    public static int errorCode501= 501;
    public static int errorCode502= 502;
    public static int errorCode503= 503;
    public static int errorCode504= 504;
    public static int errorCode505= 505;

    /**
     * Used by smsErrorMessage. These values also lie in 300–505, so serviceErrorMessage matches
     * them as well.
     */
    public static int phoneInvalid = 456;
    public static int phoneInvalidAlt = 457;
    public static int smsFrequent462 = 462;
    public static int smsFrequent463 = 463;
    public static int smsFrequent464 = 464;
    public static int smsFrequent465 = 465;
    public static int smsFrequent467 = 467;
    public static int identityError = 468;
    public static int smsFrequent472 = 472;
    public static int smsFrequent476 = 476;
    public static int smsFrequent477 = 477;
    public static int smsFrequent478 = 478;
}
