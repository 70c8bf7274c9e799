package com.android.ks.orange.bean;

/**
 * errorCode values of the game server's userError and warningError frames (RequestError), as the
 * game screens test them. Each constant's value is the number in its name.
 */
public class GameErrorCode {
    public static final int userErrorCode_104 = 104;
    public static final int userErrorCode_111 = 111;
    public static final int userErrorCode_204 = 204;
    public static final int userErrorCode_206 = 206;
    public static final int userErrorCode_211 = 211;
    public static final int userErrorCode_307 = 307;
    public static final int userErrorCode_310 = 310;
    public static final int userErrorCode_314 = 314;
    public static final int userErrorCode_316 = 316;
    public static final int userErrorCode_609 = 609;

    public static final int warnErrorCode_1001 = 1001;
    public static final int warnErrorCode_1002 = 1002;
    public static final int warnErrorCode_1003 = 1003;
    public static final int warnErrorCode_2002 = 2002;
    public static final int warnErrorCode_2003 = 2003;
    public static final int warnErrorCode_2004 = 2004;
    public static final int warnErrorCode_2005 = 2005;
    public static final int warnErrorCode_3001 = 3001;
    public static final int warnErrorCode_4001 = 4001;
    public static final int warnErrorCode_4002 = 4002;
    public static final int warnErrorCode_4003 = 4003;
    public static final int warnErrorCode_4004 = 4004;
    public static final int warnErrorCode_5001 = 5001;
    public static final int warnErrorCode_5002 = 5002;
    public static final int warnErrorCode_5003 = 5003;
    public static final int warnErrorCode_5004 = 5004;
    public static final int warnErrorCode_8001 = 8001;
}
